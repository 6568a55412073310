package app.quran;

import android.os.Handler;
import android.os.Message;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/** A settings screen's presenter: it answers its fragment through the fragment's handler. */
public class BaseSettingPresenter {

    private final Handler handler;
    private final Fragment fragment;

    public BaseSettingPresenter(Handler handler, Fragment fragment) {
        this.handler = handler;
        this.fragment = fragment;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public Handler getHandler() {
        return handler;
    }

    public FragmentActivity getHostActivity() {
        return getFragment().getActivity();
    }

    /** Asks the handler to show the settings again. */
    public void sendRefreshMessage() {
        Message message = Message.obtain();
        message.what = 36;
        getHandler().sendMessage(message);
    }
}
