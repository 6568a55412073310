/*
 * Untitled, transparent notification dialog holding a message text, two buttons and a label taken
 * from a fixed layout. Callers reach these views through the getters to fill in text and click
 * handling. They may also register a back-press listener, which runs as though button C had been
 * clicked. Touching outside the dialog does not close it.
 */
package com.samsung.msci.aceh.module.quran.view.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.samsung.msci.aceh.module.quran.R;
import com.samsung.msci.aceh.features.quran.presentation.ui.component.textView.CustomTextView;
import com.samsung.msci.aceh.module.quran.view.QuranMainFragment;

public class QuranCustomNotificationDialog extends Dialog {

    private TextView textViewDialog;
    private QuranCustomButton buttonB;
    private QuranCustomButton buttonC;
    private CustomTextView label;

    private View.OnClickListener backPressListener;

    /**
     * Stored only for callers through getFragment; nothing in this class reads it.
     */
    private QuranMainFragment fragment;

    public QuranCustomNotificationDialog(Context context) {
        super(context, R.style.CustomDialogTheme);
        // Requested before setContentView, because a window feature cannot be added after content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.quran_dialog_notif);

        textViewDialog = (TextView) findViewById(R.id.tv_quran_dialog);
        buttonB = (QuranCustomButton) findViewById(R.id.bt_quran_b);
        buttonC = (QuranCustomButton) findViewById(R.id.bt_quran_c);
        label = (CustomTextView) findViewById(R.id.tv_quran_succeded);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setCanceledOnTouchOutside(false);
    }

    public void setBackPressListener(View.OnClickListener backPressListener) {
        this.backPressListener = backPressListener;
    }

    @Override
    public void onBackPressed() {
        // super runs first, which cancels and dismisses the dialog when it is cancelable. The
        // listener is then called with buttonC as the clicked view, so the back key acts like
        // pressing that button.
        super.onBackPressed();
        if (backPressListener != null) {
            backPressListener.onClick(buttonC);
        }
    }

    public QuranMainFragment getFragment() {
        return fragment;
    }

    public void setFragment(QuranMainFragment fragment) {
        this.fragment = fragment;
    }

    public QuranCustomButton getButtonB() {
        return buttonB;
    }

    /**
     * The setters replace only the field; the views in the layout stay as they were, and
     * onBackPressed passes whatever buttonC currently holds.
     */
    public void setButtonB(QuranCustomButton buttonB) {
        this.buttonB = buttonB;
    }

    public QuranCustomButton getButtonC() {
        return buttonC;
    }

    public void setButtonC(QuranCustomButton buttonC) {
        this.buttonC = buttonC;
    }

    public TextView getTextViewDialog() {
        return textViewDialog;
    }

    public void setTextViewDialog(TextView textViewDialog) {
        this.textViewDialog = textViewDialog;
    }

    public CustomTextView getLabel() {
        return label;
    }
}
