/*
 * Builds a title-less dialog from the dialog_main layout, looks up its three text views and two
 * buttons, gives the buttons Roboto regular and bold typefaces from assets, and makes the window
 * background transparent. Callers reach the widgets through the getters to fill in text and attach
 * click handlers.
 */
package com.samsung.msci.aceh.view.ui;

import com.samsung.msci.aceh.shared.ui.component.textview.RobotoTextView;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.samsung.msci.aceh.R;

public class MainDialog extends Dialog {
    private RobotoTextView textViewDialog, textViewDialogTitle, textViewDialogVersion;
    private Button buttonA, buttonB;
    private RelativeLayout rlMainSkip;
    
    public MainDialog(Context context) {
        super(context);
        // Window features must be requested before setContentView, which is why this call comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_main);
        
        textViewDialog = (RobotoTextView)findViewById(R.id.tv_main_dialog);
        textViewDialogTitle = (RobotoTextView)findViewById(R.id.tv_main_dialog_title);
        textViewDialogVersion = (RobotoTextView)findViewById(R.id.tv_main_dialog_version);
        
        buttonA = (Button)findViewById(R.id.bt_main_a);
        buttonA.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf"));
        
        buttonB = (Button)findViewById(R.id.bt_main_b);
        buttonB.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Bold.ttf"));
        

        // Clears the default dialog window background so only the layout's own drawing shows
        // around its content.
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

    }
    
    public RobotoTextView getTextViewDialogTitle() {
        return textViewDialogTitle;
    }
    
    /**
     * Each setter replaces only the stored reference returned by its getter; it does not swap the
     * widget shown in the dialog's layout.
     */
    public void setTextViewDialogTitle(RobotoTextView textViewDialogTitle) {
        this.textViewDialogTitle = textViewDialogTitle;
    }
    
    public RobotoTextView getTextViewDialog() {
        return textViewDialog;
    }
    
    public void setTextViewDialog(RobotoTextView textViewDialog) {
        this.textViewDialog = textViewDialog;
    }
    
    public RobotoTextView getTextViewDialogVersion() {
        return textViewDialogVersion;
    }
    
    public void setTextViewDialogVersion(RobotoTextView textViewDialogVersion) {
        this.textViewDialogVersion = textViewDialogVersion;
    }
    
    public Button getButtonA() {
        return buttonA;
    }
    
    public void setButtonA(Button buttonA) {
        this.buttonA = buttonA;
    }
    
    public Button getButtonB() {
        return buttonB;
    }
    
    public void setButtonB(Button buttonB) {
        this.buttonB = buttonB;
    }

    /**
     * Returns null unless setRlMainSkip was called, since the constructor never looks this view
     * up.
     */
    public RelativeLayout getRlMainSkip() {
        return rlMainSkip;
    }

    public void setRlMainSkip(RelativeLayout rlMainSkip) {
        this.rlMainSkip = rlMainSkip;
    }
    
}
