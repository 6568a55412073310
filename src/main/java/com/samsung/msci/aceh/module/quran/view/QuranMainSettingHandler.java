/*
 * Dispatches the Handler messages of the Quran settings screen on the thread whose Looper it was
 * created on, and acts on the QuranMainSettingFragment passed in. One path fills the setting rows
 * from saved preferences, the language list and a reciter string array. The other path handles the
 * extra content files named lajnah, tajwid or transliteration. A path check either asks the
 * controller to resolve the file, opens it, or starts a download and unzip. Start, finish and
 * resolution messages then bring the flow back here. Errors, full storage and a lost connection
 * all close open dialogs and show one reused toast.
 */
package com.samsung.msci.aceh.module.quran.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.samsung.islamicservicessdk.IslamicServices;
import com.samsung.islamicservicessdk.LanguageModel;
import com.samsung.islamicservicessdk.Logger;
import com.samsung.msci.aceh.module.quran.R;
import com.samsung.msci.aceh.module.quran.model.DownloadModel;
import com.samsung.msci.aceh.module.quran.model.QuranReciterModel;
import com.samsung.msci.aceh.module.quran.utility.CommonUtility;
import com.samsung.msci.aceh.module.quran.utility.Factory;
import com.samsung.msci.aceh.module.quran.utility.PreferenceUtility;
import com.samsung.msci.aceh.module.quran.view.ui.CustomProgressDialog;
import com.samsung.msci.aceh.module.quran.view.ui.QuranCustomSpinnerProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class QuranMainSettingHandler extends Handler {

    /**
     * Message codes read by handleMessage. Codes without a case there, such as 14 and 35 to 38,
     * are dropped by the default branch.
     */
    public static final int WHAT_VALIDATE_PATH = 1;
    public static final int WHAT_DISPLAY_ERROR = 3;


    public static final int WHAT_RESOLUTION_START = 14;


    public static final int WHAT_INIT_SETTING = 31;
    public static final int WHAT_DOWNLOAD_OTHER_START = 32;
    public static final int WHAT_DOWNLOAD_OTHER_FINISH = 33;
    public static final int WHAT_RESOLUTION_OTHER_FINISH = 34;
    public static final int WHAT_DIALOG_DISMISS = 35;
    public static final int WHAT_TOAST_DISMISS = 36;
    public static final int WHAT_CONNECTION_CONNECTED = 37;
    public static final int WHAT_CONNECTION_DISCONNECTED = 38;
    public static final int WHAT_STORAGE_FULL = 39;
    public static final int WHAT_SPECIAL_DENSITY = 40;

    /**
     * The owning fragment, reached through getFragment. Activity lookups go through its
     * getActivity, which is null while the fragment is detached.
     */
    private QuranMainSettingFragment actvity;

    /**
     * One toast is kept across errors, so a new message replaces the text of the shown toast
     * instead of stacking a second one.
     */
    private Toast toast = null;
    private CustomProgressDialog dialog;
    /**
     * Progress dialog shown while a content file unzips. startDownloadOther creates it and
     * dismissDialog closes it.
     */
    private QuranCustomSpinnerProgressDialog unzipDialog;
    private AlertDialog alertDialogOnCancel;

    public QuranMainSettingHandler(QuranMainSettingFragment actvity) {
        this.actvity = actvity;
    }

    @Override
    public void handleMessage(Message msg) {

        switch (msg.what) {
            // arg1 is a flag where nonzero means true, arg2 is the resolution status where 0 means
            // not yet resolved, and obj is the file name. A message without a file name is
            // ignored.
            case WHAT_VALIDATE_PATH:
                if (msg.obj != null) {
                    downloadOther(msg.arg1 == 0 ? false : true, msg.arg2, (String) msg.obj);
                }
                break;
            case WHAT_DISPLAY_ERROR:
                showErrorInfo((String) msg.obj);
                break;
            // obj must be a map holding both "setting_translation" and "setting_transcription". A
            // missing key unboxes null and throws.
            case WHAT_INIT_SETTING:
                loadSettingFragment((HashMap<String, Boolean>) msg.obj);
                break;
            case WHAT_DOWNLOAD_OTHER_FINISH:
                if (msg.obj != null) {
                    finishDownloadOther((String) msg.obj);
                }
                break;
            case WHAT_DOWNLOAD_OTHER_START:
                startDownloadOther();
                break;
            case WHAT_RESOLUTION_OTHER_FINISH:
                if (msg.obj != null) {
                    finishResolutionOther((String) msg.obj);
                }
                break;
            case WHAT_CONNECTION_DISCONNECTED:
                isConnectionDisconnected((String) msg.obj);
                break;
            case WHAT_STORAGE_FULL:
                isStorageFull((String) msg.obj);
                break;
            case WHAT_SPECIAL_DENSITY:
                removePaddingRight();
            default:
                break;
        }
    }

    private void removePaddingRight() {
    }

    private void showErrorInfo(String info) {
        Logger.ilog("showErrorInfo()", this);
        // Any open dialog is closed before the toast appears.
        dismissDialog();
        // The toast is shown only while the fragment is attached. The first call creates it; later
        // calls set the new text on the same toast and show it again.
        if (getFragment().getActivity() != null) {
            if (toast == null) {
                toast = CommonUtility.showToastInfo(getFragment().getActivity(), info, Toast.LENGTH_LONG);
            } else {
                toast.setText(info);
                toast.show();
            }
        }
    }

    // region setting data
    private void loadSettingFragment(HashMap<String, Boolean> settingConfiguration) {
        Logger.ilog("loadSettingFragment()", this);

        // Each subtitle is read back from saved preferences, so the rows show what was last
        // stored.
        getFragment().getTvCustomlistSubTitleLanguage().setText(getSelectedLanguage());
        getFragment().getTvCustomlistSubTitleTextsize().setText(getSavedTextSizeValue());
        getFragment().getTvCustomlistSubTitleReciters().setText(getSelectedReciters());
        getFragment().getTvQuranSavingSubtitle().setText(getSavedSavingSelection());
        getFragment().getCbTranslation().setChecked((boolean) settingConfiguration.get("setting_translation"));
        getFragment().getCbTranscription().setChecked((boolean) settingConfiguration.get("setting_transcription"));
    }

    /**
     * Finds the saved language code in the language list and returns that entry's display name.
     * For example, a saved code matching index 2 returns the name of entry 2. The list must hold
     * at least one entry, or get(0) throws.
     */
    private String getSelectedLanguage() {
        ArrayList<LanguageModel> languageList = getIslamicServices().getLanguageInfoList();
        String savedLangValue = getSavedLanguageValue();
        // falls back to the first language when the saved one is not listed
        int position = 0;
        int index = 0;
        for (LanguageModel languageModel : languageList) {
            String openLangValue = languageModel.getLanguageCode();
            // The list's code "in" is compared as "id", so a saved "id" matches an entry coded
            // "in".
            if (openLangValue.equals("in")) {
                openLangValue = "id";
            }
            if (savedLangValue.equals(openLangValue)) {
                position = index;
                break;
            }
            index = index + 1;
        }
        return languageList.get(position).getLanguageName();
    }

    private String getSavedTextSizeValue() {
        return getTransformTextSizeName(PreferenceUtility.getInstance().loadDataString(actvity.getActivity(), "setting_textsize"));
    }

    private String getSavedReciterValue() {
        return PreferenceUtility.getInstance().loadDataString(actvity.getActivity(), "setting_reciter");
    }

    private String getSavedSavingSelection() {
        return PreferenceUtility.getInstance().loadDataString(actvity.getActivity(), "setting_saving");
    }

    /**
     * Same lookup as getSelectedLanguage: matches the saved reciter id against the ids from
     * getRecitersList and returns the matching name. The reciter array must not be empty.
     */
    public String getSelectedReciters() {
        ArrayList<QuranReciterModel> quranReciterModels = getRecitersList();
        String savedReciterValue = getSavedReciterValue();
        // falls back to the first reciter when the saved one is not listed
        int position = 0;
        int index = 0;
        for (QuranReciterModel reciterModel : quranReciterModels) {
            if (savedReciterValue.equals(reciterModel.getReciterId())) {
                position = index;
                break;
            }
            index = index + 1;
        }
        return quranReciterModels.get(position).getReciterName();
    }

    public ArrayList<QuranReciterModel> getRecitersList() {
        String[] recitersSplittedString = actvity.getActivity().getResources().getStringArray(R.array.quran_reciter);
        ArrayList<QuranReciterModel> reciterModels = new ArrayList<QuranReciterModel>();
        for (int i = 0; i < recitersSplittedString.length; i++) {
            // Each array entry is split on ";" and only fields 0 (id) and 2 (name) are kept, so
            // "a;b;c" gives id "a" and name "c". Every entry needs at least three fields, or the
            // indexing throws.
            String[] reciterComponent = recitersSplittedString[i].split(";");
            QuranReciterModel mQuranReciterModel = new QuranReciterModel();
            mQuranReciterModel.setReciterId(reciterComponent[0]);
            mQuranReciterModel.setReciterName(reciterComponent[2]);
            reciterModels.add(mQuranReciterModel);
        }
        return reciterModels;
    }

    /**
     * Maps the stored code "S", "M" or "L" to its localized size label. Any other code gives an
     * empty string, and the value must not be null.
     */
    private String getTransformTextSizeName(String textSizeName) {
        String result = "";
        if (textSizeName.equals("S")) {
            result = actvity.getActivity().getResources().getString(R.string.quran_textsize_small);
        } else if (textSizeName.equals("M")) {
            result = actvity.getActivity().getResources().getString(R.string.quran_textsize_medium);
        } else if (textSizeName.equals("L")) {
            result = actvity.getActivity().getResources().getString(R.string.quran_textsize_large);
        }
        return result;
    }

    /**
     * Reduces a file name to the first of lajnah, tajwid or transliteration it contains, checked
     * in that order. That component goes to the controller's path check; a name containing none of
     * them passes an empty string.
     */
    private void finishResolutionOther(String fileName) {
        String component = "";

        if (fileName.contains("lajnah")) {
            component = "lajnah";
        } else if (fileName.contains("tajwid")) {
            component = "tajwid";
        } else if (fileName.contains("transliteration")) {
            component = "transliteration";
        }
        getFragment().getController().validatePathOther(component);
    }

    private void downloadOther(boolean withStartIconAnim, int resolutionExistStatus, String fileName) {

        // Status 0 means the file is not resolved yet, so the controller is asked to resolve it,
        // and the resolution-finish message later comes back through finishResolutionOther.
        // Otherwise the flag chooses between opening the file at once and starting a download.
        if (resolutionExistStatus == 0) {
            getFragment().getController().validateGetResolutionOther(fileName);
        } else {
            if (withStartIconAnim) {
                finishDownloadOther(fileName);
            } else {
                String FORMAT = "";
                String language = "";
                String country = "";
                String path = "";
                // The path is "<component>/<COUNTRY>/<language>", e.g. country "id" and language
                // "en" give "tajwid/ID/en". Lajnah takes its language from getCurrentLanguage, the
                // others from getCurrentLanguageFromOpenAPI.
                country = Factory.getInstance().getCountryCode(getFragment().getActivity());
                if (fileName.contains("lajnah")) {
                    language = Factory.getInstance().getCurrentLanguage(getFragment().getActivity());
                    FORMAT = "lajnah/%s/%s";
                } else if (fileName.contains("tajwid")) {
                    language = Factory.getInstance().getCurrentLanguageFromOpenAPI(getFragment().getActivity());
                    FORMAT = "tajwid/%s/%s";
                } else if (fileName.contains("transliteration")) {
                    language = Factory.getInstance().getCurrentLanguageFromOpenAPI(getFragment().getActivity());
                    FORMAT = "transliteration/%s/%s";
                }
                // A file name matching none of the three components leaves FORMAT empty, so
                // nothing is downloaded.
                if (!"".equals(FORMAT)) {
                    path = String.format(FORMAT, country.toUpperCase(), language);
                } else {
                    return;
                }
                // The controller receives a one-element array for this file, together with the
                // built path.
                DownloadModel[] downloadModels = {
                        new DownloadModel(fileName),
                };
                getFragment().getController().initDownloadUnzipFileOther(downloadModels, path);
            }
        }
    }

    private void startDownloadOther() {
        // Show a custom spinner progress dialog
        Activity activity = getFragment().getActivity();
        if (activity != null) {
            // Each call replaces the stored dialog, which dismissDialog later closes.
            unzipDialog = new QuranCustomSpinnerProgressDialog(activity);
            unzipDialog.showDialog(activity.getString(R.string.unzip_progress));
        }
    }

    /**
     * Closes open dialogs, then opens QuranImageAboutActivity with the file name under
     * "putExtraKey" and true under "encryptExtraKey". The fragment must be attached here.
     */
    private void finishDownloadOther(String fileName) {
        dismissDialog();
        // The instance is created only to get its class for the intent.
        QuranImageAboutActivity mQuranImageAboutActivity = new QuranImageAboutActivity();
        Intent intent = Factory.getInstance().createIntent(getFragment().getActivity(), mQuranImageAboutActivity.getClass());
        intent.putExtra("putExtraKey", fileName);
        intent.putExtra("encryptExtraKey", true);
        getFragment().getActivity().startActivity(intent);
    }

    /**
     * Clears the fragment's menu-selected flag and closes whichever of the three dialogs is
     * showing. Dialogs that are null or already hidden are left alone.
     */
    private void dismissDialog() {

        Logger.ilog("dismissDialog()", this);
        getFragment().setMenuSelected(false);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (unzipDialog != null && unzipDialog.isShowing()) {
            unzipDialog.dismissDialog();
        }
        if (alertDialogOnCancel != null && alertDialogOnCancel.isShowing()) {
            alertDialogOnCancel.dismiss();
        }
    }
    // endregion

    private void onError(String errorString) {
        // Shared by the storage-full and disconnected messages: close the dialogs, then show the
        // message as a toast.
        Logger.ilog("onError()", QuranMainSettingHandler.class);
        dismissDialog();
        showErrorInfo(errorString);
    }

    private void isStorageFull(String errorString) {
        onError(errorString);
    }

    private void isConnectionDisconnected(String errorString) {
        Logger.ilog("isConnectionDisconnected()", QuranMainHandler.class);
        onError(errorString);
    }


    // region Getter

    public CustomProgressDialog getDialog() {
        return dialog;
    }


    public QuranCustomSpinnerProgressDialog getUnzipDialog() {
        return unzipDialog;
    }


    public AlertDialog getAlertDialogOnCancel() {
        return alertDialogOnCancel;
    }

    public QuranMainSettingFragment getFragment() {
        return actvity;
    }
    /**
     * Builds a new IslamicServices for the fragment's activity on every call.
     */
    public IslamicServices getIslamicServices(){
        return new IslamicServices(actvity.getActivity());
    }

    private String getSavedLanguageValue() {
        return PreferenceUtility.getInstance().loadDataString(actvity.getActivity(), "setting_language");
    }
    // endregion
}
