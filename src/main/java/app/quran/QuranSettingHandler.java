package app.quran;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import app.dialog.UnzipProgressDialog;

import com.samsung.msci.aceh.R;
import com.samsung.msci.aceh.features.quran.presentation.quran.QuranMainSettingFragment;

import app.quran.audio.LastReadStore;
import app.quran.audio.QuranUtils;

import com.samsung.islamicservicessdk.LanguageModel;
import apiconfig.LanguageHelper;
import logging.Logger;
import app.model.Reciter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * This class is handling all messages from listeners for quran setting.
 */
public class QuranSettingHandler extends Handler {

	private UnzipProgressDialog progressDialog;
	private AlertDialog alertDialog;
	private final String translationKey = "setting_translation";
	private final String transcriptionKey = "setting_transcription";
	private QuranMainSettingFragment settingFragment;
	/**
	 * A single toast is kept and reused, so a new error replaces the text on screen instead of
	 * queuing another toast.
	 */
	private Toast toast = null;

	/**
	 * Constructor
	 * 
	 * @param activity the setting fragment
	 */
	public QuranSettingHandler(QuranMainSettingFragment activity) {
		this.settingFragment = activity;
	}

	/**
	 * Dismisses the progress and alert dialogs.
	 */
	private void dismissDialogs() {
		Logger.log("dismissDialog()", this);
		this.getFragment().setClickLocked(false);

		// Either dialog may be null or already hidden. Each one is dismissed only if it exists and
		// is showing.
		if (this.progressDialog != null && this.progressDialog.isShowing()) {
			this.progressDialog.dismiss();
		}

		if (this.alertDialog != null && this.alertDialog.isShowing()) {
			this.alertDialog.dismiss();
		}
	}

	/**
	 * Get language setting
	 * 
	 * @return language value
	 */
	private String getLanguageSetting() {

		return LastReadStore.getInstance().getString(this.settingFragment.getActivity(),
				"setting_language");
	}

	/**
	 * Get reciter setting
	 * 
	 * @return reciter value
	 */
	private String getReciterSetting() {

		return LastReadStore.getInstance().getString(this.settingFragment.getActivity(), "setting_reciter");
	}

	/**
	 * Get saving setting
	 * 
	 * @return saving value
	 */
	private String getSavingSetting() {

		return LastReadStore.getInstance().getString(this.settingFragment.getActivity(), "setting_saving");
	}

	/**
	 * Get the text size setting value.
	 * 
	 * @return text size string value
	 */
	private String getTextSizeSetting() {

		String textSizeSelection = LastReadStore.getInstance().getString(
				this.settingFragment.getActivity(), "setting_textsize");

		return getTextSizeName(textSizeSelection);
	}

	/**
	 * Get the name of the selected language.
	 * 
	 * @return language string value
	 */
	private String getLanguageName() {
		// Falls back to the first language when no code matches the stored setting, so the
		// language list must not be empty.
		ArrayList<LanguageModel> languageList = getLanguageDataSource().getLanguages();
		String languageSelection = getLanguageSetting();
		int pos = 0;
		int index = 0;

		for (Iterator<LanguageModel> it = languageList.iterator(); it
				.hasNext();) {

			LanguageModel language = (LanguageModel) it.next();

			String languageCode = language.getLanguageCode();

			// A list code of "in" is compared as "id", so a stored setting of "id" still matches
			// it.
			if (languageCode.equals("in")) {
				languageCode = "id";
			}

			if (languageSelection.equals(languageCode)) {
				index = pos;
				break;
			}

			pos++;
		}

		return languageList.get(index).getLanguageName();

	}

	/**
	 * Get the text size name for the selected value.
	 * 
	 * @return text size string value which is got from resources
	 */
	private String getTextSizeName(String textSizeSelection) {

		// Any value other than "S", "M" or "L" yields an empty name. The selection must not be
		// null.
		String textSizeName = "";

		if (textSizeSelection.equals("S")) {
			textSizeName = this.settingFragment.getActivity().getResources()
					.getString(R.string.quran_textsize_small);
		} else if (textSizeSelection.equals("M")) {
			textSizeName = this.settingFragment.getActivity().getResources()
					.getString(R.string.quran_textsize_medium);
		} else if (textSizeSelection.equals("L")) {
			textSizeName = this.settingFragment.getActivity().getResources()
					.getString(R.string.quran_textsize_large);
		}

		return textSizeName;
	}

	/**
	 * Reports a lost connection as an error.
	 * 
	 * @param errMsg
	 */
	private void onConnectionDisconnected(String errMsg) {
		Logger.logStatic("isConnectionDisconnected()", QuranSettingHandler.class);
		this.onError(errMsg);
	}

	/**
	 * Reports an error message.
	 * 
	 * @param errorMsg
	 */
	private void onErrorMessage(String errorMsg) {
		this.onError(errorMsg);
	}

	/**
	 * Load setting fragment
	 * 
	 * @param switchSettings
	 */
	private void loadSettings(HashMap switchSettings) {
		Logger.log("loadSettingFragment()", this);

		this.getFragment().getLanguageSubtitle().setText(this.getLanguageName());
		this.getFragment().getTextSizeSubtitle().setText(this.getTextSizeSetting());
		this.getFragment().getRecitersSubtitle().setText(this.getReciterName());
		this.getFragment().getAudioSavingSubtitle().setText(this.getSavingSetting());

		// Both switch keys must be present with Boolean values. A missing key unboxes null and
		// throws.
		this.getFragment().getTranslationSwitch().setChecked((Boolean) switchSettings
				.get(this.translationKey));

		this.getFragment().getTranscriptionSwitch().setChecked((Boolean) switchSettings
				.get(this.transcriptionKey));
	}

	/**
	 * Show error message when error occurs.
	 */
	private void onError(String errorMessage) {
		Logger.logStatic("onError()", QuranSettingHandler.class);
		this.dismissDialogs();
		this.showErrorInfo(errorMessage);
	}

	/**
	 * show error message
	 * 
	 * @param message
	 */
	private void showErrorInfo(String message) {
		Logger.log("showErrorInfo()", this);
		this.dismissDialogs();

		// Nothing is shown when getFragment().getActivity() returns null.
		if (this.getFragment().getActivity() != null) {

			if (this.toast == null) {
				this.toast = QuranUtils.showToast(this.getFragment().getActivity(),
						message, Toast.LENGTH_LONG);
			} else {
				this.toast.setText(message);
				this.toast.show();
			}
		}
	}

	/**
	 * Show unzip progress
	 */
	private void showUnzipProgress() {
		FragmentActivity currentActivity = this.getFragment().getActivity();

		// No dialog is created when getFragment().getActivity() returns null, so progressDialog keeps its
		// previous value.
		if (currentActivity != null) {
			this.progressDialog = new UnzipProgressDialog(currentActivity);
			this.progressDialog.show(currentActivity
					.getString(R.string.unzip_progress));
		}
	}

	/**
	 * @return the setting fragment
	 */
	public QuranMainSettingFragment getFragment() {
		return this.settingFragment;
	}

	public LanguageHelper getLanguageDataSource() {
		// A new helper is built on every call.
		return new LanguageHelper(this.settingFragment.getActivity());
	}

	/**
	 * Build the reciter list
	 * 
	 * @return reciterList
	 */
	public ArrayList getReciters() {
		// Get from string array resources
		String reciterString[] = this.settingFragment.getActivity().getResources()
				.getStringArray(R.array.quran_reciter);
		Reciter reciter;
		ArrayList reciterList = new ArrayList();

		for (int i = 0; i < reciterString.length; i++) {

			// Each entry is split on ';' and needs at least three fields. Field 0 is the id and
			// field 2 is the name; field 1 is not read.
			String[] data = reciterString[i].split(";");

			reciter = new Reciter();
			reciter.id = data[0];
			reciter.name = data[2];

			reciterList.add(reciter);
		}
		return reciterList;
	}

	/**
	 * Handle messages
	 * 
	 * @param msg
	 */
	@Override
	public void handleMessage(Message msg) {

		// Expected payloads: codes 3, 38 and 39 carry a String message, 31 carries a HashMap of
		// switch states, and 32 carries none. Any other code is ignored.
		switch (msg.what) {
		case 3:
			this.showErrorInfo((String) msg.obj);
			break;
		case 31:

			this.loadSettings((HashMap) msg.obj);
			break;
		case 32:

			this.showUnzipProgress();
			break;
		case 38:

			this.onConnectionDisconnected((String) msg.obj);
			break;
		case 39:

			this.onErrorMessage((String) msg.obj);
			break;
		}
	}

	/**
	 * Get reciter name
	 * 
	 * @return reciter string value
	 */
	public String getReciterName() {
		ArrayList reciterList = getReciters();
		String myReciter = getReciterSetting();

		int pos = 0;
		// Falls back to the first reciter when the stored id matches none, so the reciter array
		// must not be empty.
		int index = 0;

		for (Iterator<Reciter> it = reciterList
				.iterator(); it.hasNext();) {
			Reciter reciter = (Reciter) it
					.next();
			if (myReciter.equals(reciter.id)) {
				index = pos;
				break;
			} else {
				pos++;
			}
		}
		return ((Reciter) reciterList.get(index)).name;
	}
}
