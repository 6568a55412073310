/*
 * Shows a borderless login dialog with a transparent background and three buttons: Google sign-in,
 * Facebook sign-in and skip. Each button click is forwarded by view id to the registered
 * OnLoginDialogListener. The listener can pass that id back to onLoginDialogClick, which starts
 * the chosen login or dismisses the dialog. With no connection, the dialog stays open and shows a
 * failure message. A listener must be set before any button is clicked.
 */
package com.samsung.msci.aceh.view.ui;

import com.samsung.msci.aceh.shared.ui.component.textview.RobotoTextView;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;

import com.facebook.CallbackManager;

import com.samsung.msci.aceh.R;
import com.samsung.msci.aceh.utility.CommonUtility;
import com.samsung.msci.aceh.utility.LoginFactory;
import com.samsung.msci.aceh.utility.LoginUtility;

public class LoginDialog extends Dialog implements
        View.OnClickListener {

    private OnLoginDialogListener onLoginDialogListener;

    private RobotoTextView tvLoginTitle;
    private RobotoTextView tvLoginError;
    private RobotoTextView rtvLoginSkipText;

    /**
     * Turns a button id into a login type, starts that login and returns the LoginUtility to the
     * caller. It returns null when the id is neither sign-in button (the dialog is dismissed first
     * if showing) or when there is no connection. The activity must also be a FragmentActivity,
     * because it is cast to one.
     */
    public LoginUtility onLoginDialogClick(int id, Activity activity,
            LoginFactory.OnLoginCallback onLoginCallback) {

        LoginUtility loginUtility = null;
        // login type passed to LoginFactory: 1 = Google, 2 = Facebook
        int loginType;

        switch (id) {
            case R.id.bt_sign_in_google:
                loginType = 1;
                break;
            case R.id.bt_sign_in_facebook:
                loginType = 2;
                break;
            default:
                if (isShowing()) {
                    dismiss();
                }
                return null;
        }
        // When offline, the failure text is shown, no login is started and null is returned.
        if (!CommonUtility.checkInternetConnection(activity)) {
            updateDialogTitle(
                    activity.getResources().getString(R.string.main_login_failed),
                    activity.getResources().getString(
                            R.string.main_login_try_again));
        } else {
            loginUtility = LoginFactory.getLoginUtility(activity, (FragmentActivity) activity, loginType,
                    onLoginCallback, CallbackManager.Factory.create(), null);
            loginUtility.loginClick();
        }
        return loginUtility;
    }

    /**
     * Inflates the layout and routes the clicks of all three buttons to this dialog's onClick.
     */
    public LoginDialog(Context context) {
        super(context, R.style.CustomDialogThemeSalaam);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fragment_login_dialog);
        getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.TRANSPARENT));

        tvLoginTitle = (RobotoTextView) findViewById(R.id.tvLoginTitle);
        tvLoginError = (RobotoTextView) findViewById(R.id.tvLoginError);
        rtvLoginSkipText = (RobotoTextView) findViewById(R.id.rtv_login_skip_text);
        findViewById(R.id.bt_sign_in_google).setOnClickListener(this);
        findViewById(R.id.bt_sign_in_facebook).setOnClickListener(this);
        findViewById(R.id.rl_login_skip).setOnClickListener(this);
    }

    public OnLoginDialogListener getOnLoginDialogListener() {
        return onLoginDialogListener;
    }

    public void setOnLoginDialogListener(
            OnLoginDialogListener onLoginDialogListener) {
        this.onLoginDialogListener = onLoginDialogListener;
    }

    public interface OnLoginDialogListener {
        public abstract void onLoginDialogClick(int id);
    }

    /**
     * Throws NullPointerException if no listener has been set.
     */
    @Override
    public void onClick(View v) {
        Log.d("LOGIN_TRACE", "onCLick LoginDialog !~!!");
        onLoginDialogListener.onLoginDialogClick(v.getId());
    }

    /**
     * The skip button is relabelled as cancel, because any id other than the two sign-in buttons
     * dismisses the dialog.
     */
    public void updateDialogTitle(String title, String error) {
        tvLoginTitle.setText(title);
        tvLoginError.setText(error);
        rtvLoginSkipText.setText(R.string.cancel);
    }

}
