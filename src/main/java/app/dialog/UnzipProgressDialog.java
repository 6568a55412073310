/*
 * A progress dialog with no title bar and a text message. showMessage sets the text and shows the
 * dialog in one call, and show(String) is the same call. isVisible wraps isShowing, and close
 * wraps dismiss.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.TextView;

import com.samsung.msci.aceh.R;

/** A spinner with a message, shown while files are being unpacked; it cannot be cancelled. */
public class UnzipProgressDialog extends Dialog {

    private final TextView message;

    public UnzipProgressDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_unzip_progress);
        // The back key and outside taps do not dismiss it, so it stays up until close or dismiss
        // is called.
        setCancelable(false);
        message = findViewById(R.id.tv_unzip_progress_message);
    }

    public void showMessage(String text) {
        message.setText(text);
        show();
    }

    public void show(String text) {
        showMessage(text);
    }

    public boolean isVisible() {
        return isShowing();
    }

    public void close() {
        dismiss();
    }
}
