/*
 * Sends a CardRequest through NetworkUtility to a local StubServer and waits on the main looper
 * for the listener. It then stores the returned cards and renders one with CardComposer to check
 * its text and its two action buttons. Setup points the server-origin preference at the stub and
 * clears the ArchiveDataStore singleton, so the store opens against this test's activity. Waiting,
 * storing and rendering must run in that order, because the cards exist only after the listener
 * fires.
 */
package com.samsung.msci.aceh.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.samsung.msci.aceh.R;
import com.samsung.msci.aceh.model.Card;
import com.samsung.msci.aceh.view.ui.CardDisplay;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.common.util.CommonPrefs;
import stubs.StubServer;

/** Cards fetched from the server with CardRequest land in the store and render with their actions. */
@RunWith(RobolectricTestRunner.class)
public class CardFetchAndRenderTest {

    private StubServer server;
    private FragmentActivity activity;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        // A set-up FragmentActivity serves as the context and as the host whose started activities
        // the shadow records when the buttons are clicked.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CommonPrefs.getInstance().putString(activity, "SP_KEY_SERVER_ORIGIN", server.origin());
        // Clears the static store instance, which would otherwise still hold a store opened in an
        // earlier test.
        Field instance = ArchiveDataStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void fetchesCurrentCardsStoresAndRendersThem() throws Exception {
        final List<Card> received = new ArrayList<>();
        // A one-element array, so the anonymous listener can set the flag that the polling loop
        // reads.
        final boolean[] done = new boolean[1];
        // the refresh request as the feed builds it
        String url = app.common.util.CommonUtility.serverUrl(activity, String.format(
                "https://api.cards.example/1.4/content/ID?lang=id&contexTime=%s",
                new SimpleDateFormat("yyyyMMddHHmm").format(new Date())));
        // contexTime is the current time formatted as yyyyMMddHHmm, twelve digits from year to
        // minute, and serverUrl builds the request URL from it and the stored origin.
        new NetworkUtility().sendHttpRequest(new CardRequest(null, url, new RemoteCardListener() {
            @Override
            public void onCardReceived(List<Card> result, boolean isFresh, String cardGroupId) {
                received.addAll(result);
                done[0] = true;
            }

            @Override
            public void onError(Exception e, String cardGroupId) {
                done[0] = true;
            }
        }, "TAG_REFRESH"), activity);
        // Up to 500 rounds of idle plus a 10 ms sleep, about five seconds, because the response
        // arrives off the main thread and its callback reaches the main looper.
        for (int i = 0; i < 500 && !done[0]; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        // the expired card is not among the current ones
        assertEquals(2, received.size());
        ArchiveDataStore store = ArchiveDataStore.getDatastore(activity);
        for (Card card : received) {
            store.addCard(card, "ID_SERVER_CARD");
        }
        Card hadits = store.getCard("hadits_001");
        // The stored content keeps the card's action definitions, which the composer reads to
        // build the buttons.
        assertTrue(hadits.getContent().contains("\"action\""));

        CardDisplay display = CardComposer.getComposer().compose(hadits, activity.getLayoutInflater(), activity);
        // A null convertView forces a fresh inflation; the FrameLayout serves only as the parent.
        View view = display.getView(null, new FrameLayout(activity), false);
        assertEquals("Senyum adalah sedekah", ((TextView) view.findViewById(R.id.tv_viewcontainer_title)).getText().toString());
        assertTrue(((TextView) view.findViewById(R.id.tv_viewcontainer_label)).getText().toString()
                .startsWith("Senyummu di hadapan"));

        // share (first) and map (second) actions
        View share = view.findViewById(R.id.bt_viewcontainer_leftbutton);
        assertEquals(View.VISIBLE, share.getVisibility());
        assertEquals(activity.getString(R.string.card_action_share),
                ((TextView) view.findViewById(R.id.tv_viewcontainer_leftlabel)).getText().toString());
        share.performClick();
        // getNextStartedActivity returns the oldest start not yet read, so the share intent and
        // then the map intent are read in click order.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Share wraps an ACTION_SEND intent in a chooser, and its text carries the card's detail
        // page link.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("https://cdn.cards.example/detail/hadits_001.html"));

        // The right button is the card's second action, which is expected to open a map URL built
        // from its coordinates.
        view.findViewById(R.id.bt_viewcontainer_rightbutton).performClick();
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertNotNull(map);
        assertEquals("https://maps.google.com/maps?q=-6.2,106.8", map.getDataString());
    }
}
