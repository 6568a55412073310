/*
 * Fills the content field, then presses send twice: once with a sender that is not an address,
 * once with a valid one. After each press it checks the toast and the stub server's feedback list.
 * OldQuranTestSupport.server starts the stub once and reuses it, so the list may already hold
 * earlier posts. The test records its size first and counts only new entries.
 */
package com.samsung.msci.aceh.module.quran.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.samsung.msci.aceh.module.quran.OldQuranTestSupport;
import com.samsung.msci.aceh.module.quran.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.OldQuranRoutes;

/** Feedback form: the sender must be an address; a valid form is posted to the CDN. */
@RunWith(RobolectricTestRunner.class)
public class QuranFeedbackActivityTest {

    @Test
    public void sendsOnlyWithASenderAddress() throws Exception {
        OldQuranTestSupport.prepare(androidx.test.core.app.ApplicationProvider.getApplicationContext());
        QuranFeedbackActivity activity = Robolectric.buildActivity(QuranFeedbackActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        EditText from = activity.findViewById(R.id.etQuranFeedbackFrom);
        ((EditText) activity.findViewById(R.id.etQuranFeedbackContent)).setText("Terima kasih");
        // Baseline count, because earlier tests in the run may already have posted to the same
        // list.
        int received = OldQuranRoutes.FEEDBACK.size();

        from.setText("bukan alamat");
        activity.findViewById(R.id.btQuranFeedbackSend).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.quran_main_feedback_invalid_email), ShadowToast.getTextOfLatestToast());
        // An unchanged size shows the invalid sender was rejected before anything was posted.
        assertEquals(received, OldQuranRoutes.FEEDBACK.size());

        from.setText("pembaca@mail.example");
        activity.findViewById(R.id.btQuranFeedbackSend).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.quran_main_feedback_sent), ShadowToast.getTextOfLatestToast());
        // The first post from this test lands at the index equal to the baseline size.
        JSONObject sent = OldQuranRoutes.FEEDBACK.get(received);
        assertEquals("pembaca@mail.example", sent.getString("from"));
        // The recipient and subject are set by the app; only the sender and content come from the
        // form.
        assertEquals("feedback@mail.example", sent.getString("to"));
        assertEquals("Quran", sent.getString("subject"));
        assertEquals("Terima kasih", sent.getString("content"));
    }
}
