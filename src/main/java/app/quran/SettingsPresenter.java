/*
 * Reads and saves the Quran reciter and text size settings through LastReadStore and reports them
 * by posting Handler messages. Options come from string arrays whose entries are split on ';' into
 * ReciterOption and TextSizeOption objects. The send methods post the current value under what 1,
 * or the option list with the selected index in arg1 under what 0, and saveSetting posts what 2
 * after writing a value. Text size is stored as a code but passed through getTextSizeLabel, so
 * list selection matches on labels rather than codes.
 */
package app.quran;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import androidx.fragment.app.FragmentActivity;

import logging.Logger;
import app.quran.audio.LastReadStore;
import app.quran.model.ReciterOption;
import app.quran.model.TextSizeOption;

import com.samsung.msci.aceh.R;

import java.util.ArrayList;
import java.util.Iterator;

public class SettingsPresenter {
    private FragmentActivity activity;
    private Context context;
    private Handler handler;

    public SettingsPresenter(Handler handler, FragmentActivity activity) {
        this.handler = handler;
        this.activity = activity;
        context = activity;
    }

    /**
     * This constructor leaves handler null, so only the getters and list building work; the send
     * methods and the messages in saveSetting need the two-argument form.
     */
    public SettingsPresenter(FragmentActivity activity) {
        this.activity = activity;
        context = activity;
    }

    private String getReciterSetting() {
        return LastReadStore.getInstance().getString(getActivity(), "setting_reciter");
    }

    private String getTextSizeSetting() {
        return getTextSizeLabel(LastReadStore.getInstance().getString(getActivity(), "setting_textsize"));
    }

    /**
     * Maps the stored codes S, M and L to localized labels; any other code gives an empty string,
     * and a null code throws NullPointerException.
     */
    private String getTextSizeLabel(String textSize) {
        if (textSize.equals("S")) {
            return getActivity().getResources().getString(R.string.quran_textsize_small);
        }

        if (textSize.equals("M")) {
            return getActivity().getResources().getString(R.string.quran_textsize_medium);
        }

        if (textSize.equals("L")) {
            return getActivity().getResources().getString(R.string.quran_textsize_large);
        }

        return "";
    }

    public FragmentActivity getActivity() {
        return activity;
    }

    public Context getContext() {
        return context;
    }

    public Handler getHandler() {
        return handler;
    }

    public ArrayList getReciterList() {
        String[] entries = getContext().getResources().getStringArray(R.array.quran_reciter);
        ArrayList reciters = new ArrayList();

        for (int i = 0; i < entries.length; ++i) {
            // Each entry must have the form "id;path;name", as QuranUtils.getReciterField reads
            // it. Fewer parts throw ArrayIndexOutOfBoundsException.
            String[] parts = entries[i].split(";");
            ReciterOption option = new ReciterOption();
            option.id = parts[0];
            option.name = parts[2];
            option.path = parts[1];

            reciters.add(option);
        }

        return reciters;
    }

    public void sendReciterSetting() {
        String reciter = this.getReciterSetting();
        Message message = new Message();
        message.what = 1;
        message.obj = reciter;
        this.getHandler().sendMessage(message);
    }

    public void sendTextSizeSetting() {
        String textSize = this.getTextSizeSetting();
        Message message = new Message();
        message.what = 1;
        message.obj = textSize;
        this.getHandler().sendMessage(message);
    }

    public ArrayList getTextSizeList() {
        String[] entries = getContext().getResources().getStringArray(R.array.quran_textsize);
        ArrayList textSizes = new ArrayList();

        for (int i = 0; i < entries.length; ++i) {
            // Each entry has the form code;size, and the size must parse as an integer or
            // NumberFormatException is thrown.
            String[] parts = entries[i].split(";");
            TextSizeOption option = new TextSizeOption();
            option.value = parts[0];
            option.label = getTextSizeLabel(option.value);
            option.size = Integer.parseInt(parts[1]);
            textSizes.add(option);
        }

        return textSizes;
    }

    public void initFragmentItem(String fragmentName) {
        Logger.log("initFragmentItem(), fragmentName = " + fragmentName, this);

        try {
            // Both fragment names are checked, but neither triggers any action.
            if (!fragmentName.equals("QURAN_ITEM_SETTING_TEXT_SIZE")) {
                fragmentName.equals("QURAN_ITEM_SETTING_RECITERS");
            }
        } catch (NullPointerException e) {
            // A null fragmentName lands here, since equals is called on it directly.
            e.printStackTrace();
        }

    }

    public void saveSetting(String key, String value) {
        Logger.log("clickSettingItem()", this);
        LastReadStore.getInstance().putString(getActivity(), key, value);
        // The value is written before this read, so the message carries the label of the new size.
        if (key.equals("setting_textsize")) {
            Message textSizeMessage = new Message();
            textSizeMessage.what = 2;
            textSizeMessage.obj = getTextSizeSetting();
            getHandler().sendMessage(textSizeMessage);
        }

        if (key.equals("setting_reciter")) {
            Message reciterMessage = new Message();
            // Unlike the text size message, this one carries no obj.
            reciterMessage.what = 2;
            getHandler().sendMessage(reciterMessage);
        }

    }

    public void sendReciterList() {
        ArrayList reciters = getReciterList();
        String currentReciter = getReciterSetting();
        Iterator iterator = reciters.iterator();

        int selectedIndex;
        // Example: with ids a, b, c and saved b, the loop breaks at index 1; with saved z it runs
        // out at 3, equal to the size.
        for (selectedIndex = 0; iterator.hasNext(); ++selectedIndex) {
            // A null saved reciter throws here, as equals is called on it.
            if (currentReciter.equals(((ReciterOption) iterator.next()).id)) {
                break;
            }
        }
        // Fall back to the first entry when the saved setting is not in the list.
        if (selectedIndex == reciters.size()) {
            selectedIndex = 0;
        }

        Message message = new Message();
        message.what = 0;
        message.obj = reciters;
        message.arg1 = selectedIndex;
        getHandler().sendMessage(message);
    }

    public void sendTextSizeList() {
        ArrayList textSizes = getTextSizeList();
        String currentTextSize = getTextSizeSetting();
        Iterator iterator = textSizes.iterator();

        int selectedIndex;
        for (selectedIndex = 0; iterator.hasNext(); ++selectedIndex) {
            // Both sides are labels: the saved code M becomes the medium label and matches the
            // option whose value is M. Unknown codes map to an empty label, so they match the
            // first option that also has an unknown value.
            if (currentTextSize.equals(((TextSizeOption) iterator.next()).label)) {
                break;
            }
        }
        // Fall back to the first entry when the saved setting is not in the list.
        if (selectedIndex == textSizes.size()) {
            selectedIndex = 0;
        }

        Message message = new Message();
        message.what = 0;
        message.obj = textSizes;
        message.arg1 = selectedIndex;
        getHandler().sendMessage(message);
    }
}
