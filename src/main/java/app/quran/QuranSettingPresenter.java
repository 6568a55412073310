/*
 * Keeps the Quran translation and transcription switches in LastReadStore and opens the text-size
 * or reciter dialog for the settings screen. initSetting2 reads both stored booleans, puts them in
 * a HashMap and posts it to the handler as message 31, and sendRefreshMessage takes the same path.
 * clickCheckBox2 only writes the store and posts nothing.
 */
package app.quran;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.DialogFragment;

import app.quran.audio.AppFactory;
import app.quran.audio.LastReadStore;
import logging.Logger;

import com.samsung.msci.aceh.features.quran.presentation.quran.QuranMainSettingFragment;

import java.util.HashMap;

/**
 * Stores the handler, fragment and fragment.getActivity() itself as well as passing them to the base class.
 */
public class QuranSettingPresenter extends BaseSettingPresenter {

    private Context context;
    private Fragment fragment;
    private Handler handler;

    public QuranSettingPresenter(Handler paramHandler, Fragment paramFragment) {
        super(paramHandler, paramFragment);
        this.handler = paramHandler;
        this.fragment = paramFragment;
        // Read once at construction, so a fragment that is not yet attached leaves context null.
        this.context = paramFragment.getActivity();
    }

    @Override
    public void sendRefreshMessage() {
        // The settings handler shows the settings on code 31, which initSetting2 sends.
        initSetting2();
    }

    /**
     * Only the two known keys are stored, each under its own name; any other key is ignored, and a
     * null key throws on equals.
     */
    public void clickCheckBox2(String paramString, Boolean paramBoolean) {
        Logger.debug("clickCheckBox()", this);
        if (paramString.equals("aceh_quran_translation")) {
            LastReadStore.getInstance().putBoolean(getHostActivity(), "aceh_quran_translation", paramBoolean);
            return;
        } else if (paramString.equals("aceh_quran_transcription")) {
            LastReadStore.getInstance().putBoolean(getHostActivity(), "aceh_quran_transcription", paramBoolean);
        }
    }

    @Override
    public Fragment getFragment() {
        return this.fragment;
    }

    @Override
    public Handler getHandler() {
        return this.handler;
    }

    public void initSetting2() {
        Logger.debug("initSetting()", this);
        Boolean localBoolean1 = LastReadStore.getInstance().getBoolean(this.getHostActivity(), "aceh_quran_translation");
        Boolean localBoolean2 = LastReadStore.getInstance().getBoolean(this.getHostActivity(), "aceh_quran_transcription");
        HashMap<String, Boolean> hashMap = new HashMap<>();
        // Map keys differ from store keys: aceh_quran_translation is sent as setting_translation,
        // and aceh_quran_transcription as setting_transcription.
        hashMap.put("setting_translation", localBoolean1);
        hashMap.put("setting_transcription", localBoolean2);
        Message message = new Message();
        message.what = 31;
        message.obj = hashMap;
        this.getHandler().sendMessage(message);
    }

    /**
     * The tag picks which dialog is built and also names it in the fragment manager; for a tag
     * that matches neither, setSettingsListener receives null.
     */
    public void showSettingDialog(QuranMainSettingFragment paramFragment, String paramString) {
        DialogFragment ui = null;
        if (paramString.equals("QURAN_ITEM_SETTING_TEXT_SIZE")) {
            // AppFactory must return an instance of the requested class, or the cast throws
            // ClassCastException.
            TextSizeDialogFragment textSizeDialog = (TextSizeDialogFragment) AppFactory.getInstance().createFragment(TextSizeDialogFragment.class);
            ui = textSizeDialog;
            textSizeDialog.setDismissCallback(paramFragment);
            ui.show(this.getHostActivity().getSupportFragmentManager(), "QURAN_ITEM_SETTING_TEXT_SIZE");
        }
        if (paramString.equals("QURAN_ITEM_SETTING_RECITERS")) {
            ReciterDialogFragment reciterDialog = (ReciterDialogFragment) AppFactory.getInstance().createFragment(ReciterDialogFragment.class);
            ui = reciterDialog;
            reciterDialog.setListener(paramFragment);
            ui.show(this.getHostActivity().getSupportFragmentManager(), "QURAN_ITEM_SETTING_RECITERS");
        }
        paramFragment.setSettingsListener(ui);

    }
}
