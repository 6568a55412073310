/*
 * Drives the Quran main screen by posting messages to the handler it is given: the surah list
 * under what 0 and a bare message under what 36. The constructor takes the activity from the
 * fragment once and registers with the shared CallStateListener, whose idle, off-hook and ring
 * callbacks do nothing here.
 */
package app.quran;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import logging.Logger;
import app.quran.audio.CallStateListener;
import app.quran.audio.NetworkUtils;
import app.quran.audio.QuranUtils;

import com.samsung.msci.aceh.R;
import com.samsung.msci.aceh.features.quran.presentation.quran.QuranMainFragment;

import java.util.ArrayList;

public class QuranMainPresenter implements CallStateListener.CallStateCallback {
    private AppCompatActivity activity;
    private Fragment fragment;
    private Handler handler;
    private final CallStateListener callStateListener;

    public QuranMainPresenter(Handler handler, Fragment fragment) {
        this.handler = handler;
        this.fragment = fragment;
        // The activity is captured once here; if the fragment is not yet attached, this is null.
        activity = (AppCompatActivity) this.fragment.getActivity();
        callStateListener = CallStateListener.getInstance();
        CallStateListener.register(this);
    }

    public AppCompatActivity getActivity() {
        return activity;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public Handler getHandler() {
        return handler;
    }

    public ArrayList getSurahList() {
        return QuranUtils.loadSurahs(false, getActivity());
    }

    public void initSurah() {
        Logger.log("initSurah()", this);
        Message message = Message.obtain();
        message.what = 0;
        // The list is loaded on the calling thread before the message is posted.
        message.obj = getSurahList();
        getHandler().sendMessage(message);
        // The low-storage toast comes after the list is posted and does not stop it.
        if (NetworkUtils.isExternalStorageLow()) {
            Toast.makeText(activity.getApplicationContext(), R.string.toast_no_space, Toast.LENGTH_SHORT).show();
        }

    }

    public void listenForPhoneState() {
        // The fragment must be a QuranMainFragment, since it is cast before use.
        if (((QuranMainFragment) getFragment()).getTelephonyManager() != null) {
            // An event mask of 0 stops phone state updates for the listener.
            ((QuranMainFragment) this.getFragment()).getTelephonyManager().listen(this.callStateListener, 0);
        }
    }

    @Override
    public void onIdle() {
    }

    @Override
    public void onOffhook() {
    }

    @Override
    public void onRing() {
    }

    public void sendRefreshMessage() {
        Message message = Message.obtain();
        message.what = 36;
        this.getHandler().sendMessage(message);
    }
}
