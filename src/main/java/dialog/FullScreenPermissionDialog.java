/*
 * Wraps a two-button dialog built by CommonUtility.createDialog, where each button dismisses the
 * dialog before calling its listener method. One dialog is kept at a time: show does nothing while
 * the last one built is still showing.
 */
package dialog;

import android.app.Activity;
import android.app.Dialog;

import com.samsung.msci.aceh.R;

import app.common.util.CommonUtility;

/**
 * Asks for full-screen notification access (API 34+): one button opens the system setting, the
 * other goes on without it.
 */
public class FullScreenPermissionDialog {

    public interface FullScreenPermissionDialogListener {
        void onOpenSettingsClicked();

        void onProceedClicked();
    }

    private final Activity activity;
    private final FullScreenPermissionDialogListener listener;
    private Dialog dialog;

    public FullScreenPermissionDialog(Activity activity, FullScreenPermissionDialogListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void show() {
        // Without this guard a second show would build a second dialog on top and lose the
        // reference to the first.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = CommonUtility.INSTANCE.createDialog(activity,
                activity.getString(R.string.full_screen_permission_title),
                activity.getString(R.string.full_screen_permission_message),
                activity.getString(R.string.open_settings), d -> {
                    d.dismiss();
                    listener.onOpenSettingsClicked();
                    // Both lambdas return kotlin.Unit because createDialog takes Kotlin function
                    // types, which Java sees as returning Unit.
                    return kotlin.Unit.INSTANCE;
                },
                activity.getString(R.string.proceed), d -> {
                    d.dismiss();
                    listener.onProceedClicked();
                    return kotlin.Unit.INSTANCE;
                },
                null, null, false, null);
    }
}
