/*
 * Drives downloading and unpacking of surah asset packages, either for one chosen surah or for a
 * queue of every surah not yet available. Each callback from the download, unzip and resolution
 * workers becomes a Message posted to a QuranDownloadHandler, which shows or dismisses dialogs on
 * its own Looper thread and calls back into the utility for the next step. A single surah goes
 * through validatePath, WHAT_VALIDATE_PATH, initDownloadSura, onFinishDownload,
 * unzipDownloadedFile and onFinishUnzipAll, which may then offer to download all missing surahs. A
 * download-all run keeps its queue in listDownloadSurah: it downloads the head, removes it in
 * finishPartialDownloadAll, unzips it and calls downloadAllSurah again until the queue is empty or
 * canceled. The two static timestamps are shared by every instance, and selectedDownloadSurahId,
 * downloadFile and zip tell later steps which surah and task are active.
 */
package com.samsung.msci.aceh.module.quran.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Toast;

import com.samsung.islamicservicessdk.IslamicServices;
import com.samsung.islamicservicessdk.Logger;
import com.samsung.msci.aceh.module.quran.R;
import com.samsung.msci.aceh.module.quran.controller.QuranMainController;
import com.samsung.msci.aceh.module.quran.model.DownloadModel;
import com.samsung.msci.aceh.module.quran.model.QuranDownloadModel;
import com.samsung.msci.aceh.module.quran.model.QuranModel;
import com.samsung.msci.aceh.module.quran.model.Resolution;
import com.samsung.msci.aceh.features.quran.presentation.quran.QuranVerseActivity;
import com.samsung.msci.aceh.module.quran.view.ui.CustomProgressDialog;
import com.samsung.msci.aceh.module.quran.view.ui.QuranCustomNotificationDialog;
import com.samsung.msci.aceh.module.quran.view.ui.QuranCustomSpinnerProgressDialog;
import app.analytics.AnalyticsLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the listener for the resolution lookup, the file downloads and the unzip worker, so
 * each of their callbacks lands here and is forwarded as a WHAT_ code to downloadHandler instead
 * of touching views directly.
 */
@SuppressWarnings("deprecation")
public class QuranDownloadUtility implements GetResolution.GetResolutionListener, DownloadFile.DownloadFileListener, OnDownloadCancelListener, Zip.ZipListener {

    /**
     * Message codes shared by this class and its handlers; the values only need to be distinct.
     * WHAT_STORAGE_FULL is not in the shared switch of QuranDownloadHandler, and
     * DefaultDownloadHandler handles it before delegating.
     */
    public static final int WHAT_SET_SURAH_DATA = 0;
    public static final int WHAT_VALIDATE_PATH = 1;
    public static final int WHAT_REFRESH_SURAH_LIST = 2;

    public static final int WHAT_DOWNLOAD_START = 4;
    public static final int WHAT_DOWNLOAD_PROGRESS = 5;
    public static final int WHAT_DOWNLOAD_CANCEL = 6;
    public static final int WHAT_DOWNLOAD_FINISH = 7;
    public static final int WHAT_DOWNLOAD_ERROR = 8;

    public static final int WHAT_UNZIP_START = 9;
    public static final int WHAT_UNZIP_FINISH = 11;
    public static final int WHAT_UNZIP_FINISH_ALL = 12;
    public static final int WHAT_UNZIP_ERROR = 13;

    public static final int WHAT_RESOLUTION_START = 14;
    public static final int WHAT_RESOLUTION_PROGRESS = 15;
    public static final int WHAT_RESOLUTION_ERROR = 16;
    public static final int WHAT_RESOLUTION_FINISH = 17;

    public static final int WHAT_DOWNLOAD_ALL_INIT = 19;
    public static final int WHAT_DOWNLOAD_ALL_START = 20;
    public static final int WHAT_DOWNLOAD_ALL_CANCEL = 22;
    public static final int WHAT_DOWNLOAD_ALL_CANCEL_FINISH = 24;
    public static final int WHAT_DOWNLOAD_ALL_FINISH_PARTIAL = 26;
    public static final int WHAT_DOWNLOAD_ALL_FINISH = 27;
    public static final int WHAT_TOAST_ALL_SURAH_DOWNLOADED = 30;
    public static final int WHAT_UPDATE_SURAH_DATA = 33;


    public static final int WHAT_CONNECTION_DISCONNECTED = 38;
    public static final int WHAT_STORAGE_FULL = 39;

    /**
     * Elapsed-realtime deadline before which validatePath(surahId, verseNo) ignores calls, with 0
     * meaning no limit; being static, the deadline applies across all instances.
     */
    private static long timeAllowed2validate;
    /**
     * Wall-clock start of the current unzip, set by the first unzipDownloadedFile call while it is
     * 0 and reset to 0 by onFinishUnzipAll after logging the elapsed time; static, so it is shared
     * between instances.
     */
    private static long timeStartUnzip;
    /**
     * selectedDownloadSurahId is the surah whose download is in progress or pending, or -1 when
     * there is none. countDownloadAll counts the surahs finished in the current download-all run
     * and offsets the progress value sent by QuranDownloadAllListener.
     */
    private int selectedDownloadSurahId, countDownloadAll;
    /**
     * isDownloadAllCanceled makes downloadAllSurah stop dequeuing. offerToDownloadAll decides
     * whether a finished single-surah unzip goes on to offer downloading every missing surah.
     */
    private boolean isDownloadAllCanceled, offerToDownloadAll;
    /**
     * Queue of surahs still to fetch in a download-all run, or null outside one; the head is the
     * surah being downloaded, and getListDownloadSurah hands this same list to the handler and its
     * dialog.
     */
    private ArrayList<QuranModel> listDownloadSurah; // use to dynamicly removed the first item after finish download
    /**
     * Download task currently running or last started; cancelAllTask and the error paths null it,
     * and onFinishUnzipAll reads its canceled flag to decide how a run ends.
     */
    private DownloadFile downloadFile;
    /**
     * Unzip job started by unzipDownloadedFile and cleared in onFinishUnzipAll;
     * cancelDownloadAllSurah treats a non-null value as an unzip still running.
     */
    private Zip zip;
    private DownloadFile.DownloadFileAllListener downloadFileAllListener;
    /**
     * Confirmation dialog created once in the constructor, which initDownloadAll fills in to ask
     * whether all surahs should be downloaded.
     */
    private QuranCustomNotificationDialog notifDialog;
    protected Context context;
    /**
     * Optional callback that refreshListView runs; the refreshAdapter() of DefaultDownloadHandler
     * goes through it.
     */
    private Runnable refreshListViewHandler;

    /**
     * Verse to open once the surah is ready; validatePath stores it and startQuranVerse turns it
     * into intent extras.
     */
    private int selectedVerseId = -1;

    /**
     * Surah of the last single download started, read by the failure analytics in onError after
     * the selection has been cleared.
     */
    private int downloadedSurahId;

    /**
     * Receives every WHAT_ message; the constructor fills it with DefaultDownloadHandler when none
     * is given.
     */
    private QuranDownloadHandler downloadHandler;

    /**
     * Base handler that turns WHAT_ messages into dialog, toast and list updates and calls back
     * into the utility for the next step, while subclasses supply the list-adapter hooks declared
     * at the end. Because it is built with the no-argument Handler constructor, it is bound to the
     * Looper of the thread that created it, so messages posted from worker callbacks are handled
     * on that thread.
     */
    public static abstract class QuranDownloadHandler extends Handler {

        protected QuranDownloadUtility downloadUtility;
        private Toast toast = null;
        /**
         * Surahs left in the current download-all run, shown by the dialog as the remaining count;
         * startDownloadAll sets it, each finished surah decrements it, and dismissDialog resets it
         * to 0.
         */
        private int downloadAllCount;
        /**
         * Set once any surah of a download-all run finishes, and cleared by finishDownloadAll.
         */
        private boolean aSurahDownloaded = false;
        private QuranCustomSpinnerProgressDialog unzipDialog;
        private AlertDialog alertDialogOnCancel;
        protected CustomProgressDialog dialog;

        public QuranDownloadHandler(QuranDownloadUtility utility) {
            super();
            this.downloadUtility = utility;
        }

        public QuranDownloadUtility getDownloadUtility() {
            return downloadUtility;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            // Each case unpacks arg1, arg2 and obj in the layout its sender used, and the casts of
            // obj rely on that layout. WHAT_RESOLUTION_START, WHAT_RESOLUTION_PROGRESS and
            // WHAT_STORAGE_FULL have no case here, so they have no effect unless a subclass
            // handles them first.
            switch (msg.what) {
                case WHAT_SET_SURAH_DATA:
                    // updateSurahData runs only for a non-null list, but setSurahDataView below
                    // still receives obj when it is null.
                    if (msg.obj != null) updateSurahData((ArrayList<QuranModel>) msg.obj);
                    // Blocks the handler thread for 5 ms between updating the data and setting the
                    // view; an interrupt is swallowed and the view is still set.
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                    }
                    setSurahDataView((List<QuranModel>) msg.obj);
                    break;
                case WHAT_VALIDATE_PATH:
                    downloadSelected((List<QuranDownloadModel>) msg.obj, msg.arg1);
                    break;

                case WHAT_REFRESH_SURAH_LIST:
                    refreshAdapter((List<QuranModel>) msg.obj);
                    break;
                case WHAT_DOWNLOAD_START:
                    startDownload(msg.arg1);
                    break;
                case WHAT_DOWNLOAD_PROGRESS:
                    progressDownload(msg.arg1, msg.arg2 > 0);
                    break;

                case WHAT_DOWNLOAD_CANCEL:
                    cancelDownload();
                    break;
                case WHAT_DOWNLOAD_FINISH:
                    finishDownload(msg.arg1, (List<QuranDownloadModel>) msg.obj);
                    break;
                case WHAT_DOWNLOAD_ERROR:
                    errorDownload((String) msg.obj);
                    break;

                case WHAT_UNZIP_START:
                    startUnzip();
                    break;

                case WHAT_UNZIP_FINISH:
                    finishUnzip(msg.arg1, (List<QuranDownloadModel>) msg.obj);
                    break;

                case WHAT_UNZIP_FINISH_ALL:
                    finishUnzipAll(msg.arg1, msg.arg2);
                    break;
                case WHAT_UNZIP_ERROR:
                    errorUnzip((String) msg.obj);
                    break;

                // Resolution errors take the same onError path as download and unzip errors: a
                // toast, then cancelDownload.
                case WHAT_RESOLUTION_ERROR:
                    errorGetResolution((String) msg.obj);
                    break;

                case WHAT_RESOLUTION_FINISH:
                    finishResolution(msg.arg1, (List<QuranDownloadModel>) msg.obj);
                    break;

                case WHAT_DOWNLOAD_ALL_INIT:
                    initDownloadAll((ArrayList<QuranModel>) msg.obj, msg.arg1, msg.arg2);
                    break;
                case WHAT_DOWNLOAD_ALL_START:
                    startDownloadAll((ArrayList<QuranModel>) msg.obj);
                    break;
                case WHAT_DOWNLOAD_ALL_CANCEL:
                    cancelDownloadAll();
                    break;
                case WHAT_DOWNLOAD_ALL_CANCEL_FINISH:
                    if (msg.obj != null) updateSurahData((ArrayList<QuranModel>) msg.obj);
                    cancelDownloadAllFinish();
                    break;
                case WHAT_DOWNLOAD_ALL_FINISH_PARTIAL:
                    finishDownloadAllPartial(msg.arg1, (List<QuranDownloadModel>) msg.obj);
                    break;
                case WHAT_DOWNLOAD_ALL_FINISH:
                    finishDownloadAll();
                    break;
                // Reached from onFinishUnzipAll when nothing new started and every surah is
                // available, or from initDownloadAllSurah when a request started from a single
                // surah finds nothing to queue. The toast is created once and then reused, so
                // repeated messages replace its text instead of stacking toasts.
                case WHAT_TOAST_ALL_SURAH_DOWNLOADED:
                    dismissDialog();
                    if (toast == null) {
                        toast = CommonUtility.showToastInfo(downloadUtility.context, downloadUtility.context.getString(R.string.quran_done_download_all_surah), Toast.LENGTH_LONG);
                    } else {
                        toast.setText(R.string.quran_done_download_all_surah);
                        toast.show();
                    }
                    downloadUtility.refreshSurahList();
                    break;
                case WHAT_CONNECTION_DISCONNECTED:
                    isConnectionDisconnected((String) msg.obj);
                    break;
                case WHAT_UPDATE_SURAH_DATA:
                    dismissDialog();
                    if (downloadUtility.context == null) return;
                    if (msg.obj != null) updateSurahData((ArrayList<QuranModel>) msg.obj);
                    // The availability scan runs only while the stored check flag is false;
                    // ValidateSurahAvailability saves it as true before posting this message, so
                    // after that task this call finds the flag set.
                    boolean run = PreferenceUtility.getInstance().loadDataBoolean(downloadUtility.context, "aceh_quran_availability_check", false);
                    if (!run) {
                        downloadUtility.validateSurahAvailability();
                    }
                    break;
            }
        }

        /**
         * arg1 of WHAT_UNZIP_FINISH carries the value given to onFinishUnzip and is passed on as
         * the surah id, together with the list from onFinishUnzip; an empty list ends in
         * onFinishUnzipAll.
         */
        private void finishUnzip(int surahId, List<QuranDownloadModel> list) {
            Logger.ilog("finishUnzip()", this);
            downloadUtility.unzipDownloadedFile(surahId, list);
        }

        /**
         * Opens the download-all progress dialog and starts the first download, taking
         * downloadAllCount and the maximum from the queue size. The Cancel button goes through
         * onCancelDownloadAllSurah, so cancellation arrives as a message.
         */
        private void startDownloadAll(ArrayList<QuranModel> surahList) {
            Logger.ilog("startDownloadAll()", this);
            downloadAllCount = surahList.size();

            dialog = new CustomProgressDialog(downloadUtility.context, downloadUtility, surahList);
            dialog.setCancelable(false);
            dialog.getBtnCancel().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    downloadUtility.onCancelDownloadAllSurah();
                }
            });
            dialog.setProgress(0);
            // Each surah gets 100 progress units, matching the count*100 + percent value sent by
            // QuranDownloadAllListener; 5 queued surahs give a maximum of 500.
            dialog.setMax(surahList.size() * 100);
            dialog.show();

            downloadUtility.downloadAllSurah();
        }

        /**
         * Decides what happens with a freshly built download-all queue. A negative surahId means
         * the run did not come from a single surah, so it starts without asking; a non-negative id
         * means one surah just finished, and the user is asked first.
         */
        private void initDownloadAll(ArrayList<QuranModel> surahList, int surahId, int initialDownloadedSurahId) {
            Logger.ilog("initDownloadAll()", this);

            // A null or empty queue, which initDownloadAllSurah posts when nothing is missing
            // outside the single-surah path, closes the dialogs and then either re-validates the
            // selected surah or reloads the surah data.
            if (surahList == null || surahList.size() <= 0) {
                dismissDialog();
                clearAdapterClickState();

                int selectedDownloadId = downloadUtility.getSelectedDownloadSurahId();
                if (selectedDownloadId > 0) {
                    downloadUtility.validatePath(selectedDownloadId);
                } else {
                    downloadUtility.initSurah();
                }
            } else {
                boolean fromSingleSurah = surahId >= 0;

                if (fromSingleSurah) {
                    Context act = downloadUtility.context;
                    final QuranCustomNotificationDialog notifDialog1 = downloadUtility.notifDialog ;
                    String msg = act.getString(R.string.quran_download_all_from_menu);
                    msg = act.getString(R.string.quran_download_all);
                    notifDialog1.getTextViewDialog().setText(msg);
                    notifDialog1.getLabel().setText(act.getString(R.string.quran_download_all_title));
                    // Cancel and the back key both dismiss the dialog and fall back to
                    // validatePath for only the surah that triggered the offer.
                    View.OnClickListener onClickADialog = new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            notifDialog1.dismiss();
                            if (surahId >= 0) downloadUtility.validatePath(surahId);
                        }
                    };
                    notifDialog1.getButtonB().setVisibility(View.VISIBLE);
                    notifDialog1.getButtonB().setText(act.getString(R.string.cancel));
                    notifDialog1.getButtonB().setOnClickListener(onClickADialog);
                    notifDialog1.setBackPressListener(onClickADialog);

                    notifDialog1.getButtonC().setVisibility(View.VISIBLE);
                    notifDialog1.getButtonC().setText(act.getString(R.string.ok));
                    // OK posts WHAT_DOWNLOAD_ALL_START with the queue that initDownloadAllSurah
                    // already built.
                    notifDialog1.getButtonC().setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            notifDialog1.dismiss();
                            downloadUtility.startDownloadAllSurah();
                        }
                    });
                    notifDialog1.show();
                } else {
                    downloadUtility.startDownloadAllSurah();
                }
                refreshAdapter();
            }
        }

        private void errorUnzip(String errorMessage) {
            Logger.ilog("errorUnzip()", this);
            onError(errorMessage);
        }

        /**
         * Runs after a single-surah unzip while offerToDownloadAll is set. It removes that surah's
         * temp folder, reloads the list data and builds the download-all queue, passing the surah
         * id along so the user is asked before anything starts.
         */
        private void finishUnzipAll(int surahId, int initialDownloadedSurahId) {
            Logger.ilog("finishUnzipAll()", this);
            downloadUtility.deleteTempFile(surahId);
            dismissDialog();
            downloadUtility.initSurah();
            downloadUtility.initDownloadAllSurah(surahId, initialDownloadedSurahId);
        }

        /**
         * Closes the progress dialog before unzipping; the unzip spinner appears later through
         * WHAT_UNZIP_START.
         */
        private void finishDownload(int surahId, List<QuranDownloadModel> list) {
            Logger.ilog("finishDownload(), surahId = " + surahId, this);
            dismissDialog();
            downloadUtility.unzipDownloadedFile(surahId, list);
        }

        /**
         * Shows a progress dialog with a 0 to 100 range for one surah; the values from
         * onProgressDownload reach it unscaled.
         */
        private void startDownload(int surahId) {
            Logger.ilog("startDownload()", this);
            dialog = new CustomProgressDialog(downloadUtility.context, downloadUtility, surahId);
            dialog.setCancelable(false);
            dialog.getBtnCancel().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Clearing the selection first means the WHAT_DOWNLOAD_CANCEL handling finds
                    // no surah to re-validate, so this download is not restarted.
                    downloadUtility.setSelectedDownloadSurahId(-1);
                    downloadUtility.cancelDownload();
                }
            });
            dialog.setProgress(0);
            dialog.setMax(100);
            dialog.show();
        }

        /**
         * After a download-all cancel, a pending single surah is validated again; otherwise the
         * list is refreshed.
         */
        private void cancelDownloadAllFinish() {
            Logger.ilog("cancelDownloadAllFinish()", this);
            int selectedDownloadId = downloadUtility.getSelectedDownloadSurahId();
            if (selectedDownloadId > 0) {
                downloadUtility.validatePath(selectedDownloadId);
            } else {
                downloadUtility.refreshSurahList();
            }
        }

        /**
         * Shows at most one unzip spinner at a time, after dismissDialog has closed the progress
         * dialog; the context must be an Activity or the cast fails.
         */
        private void startUnzip() {
            Logger.ilog("startUnzip()", this);
            if (unzipDialog != null && unzipDialog.isShowing()) return;
            dismissDialog();
            Activity act = (Activity) getDownloadUtility().context;
            unzipDialog = new QuranCustomSpinnerProgressDialog(act);
            unzipDialog.showDialog(act.getString(R.string.unzip_progress));
        }

        /**
         * Single downloads pass the value straight through. For download-all, arg2 is 1 and arg1
         * is finished*100 + current percent, which is turned into an overall percentage of the
         * dialog maximum; with a maximum of 400, the second surah at 50 percent sends 150, giving
         * floor(150 / 400 * 100) = 37.
         */
        private void progressDownload(int progressValue, boolean isDownloadAll) {
            if (dialog != null) {
                if (dialog.isShowing()) {
                    int progressActual = progressValue;
                    if (isDownloadAll) {
                        progressActual = (int) Math.floor(((double) progressValue / (double) dialog.getMaxProgress()) * 100);
                    }
                    dialog.setProgress(progressValue, progressActual);
                }

            }
        }

        private void errorGetResolution(String errorMessage) {
            Logger.ilog("errorGetResolution(), error = " + errorMessage, this);
            onError(errorMessage);
        }

        private void errorDownload(String errorMessage) {
            Logger.ilog("errorDownload(), error = " + errorMessage, this);
            onError(errorMessage);
        }

        /**
         * Acts only when a progress dialog has been created; otherwise the cancel message is
         * ignored.
         */
        private void cancelDownloadAll() {
            Logger.ilog("cancelDownloadAll()", this);
            if (dialog != null) {
                dismissDialog();
                downloadUtility.cancelDownloadAllSurah();
            }
        }

        /**
         * One surah of a download-all run has downloaded. finishPartialDownloadAll has already
         * dropped it from the queue; here the remaining count shown in the dialog goes down by one
         * and its files are unzipped, after which onFinishUnzipAll continues with the next surah.
         */
        private void finishDownloadAllPartial(int surahId, List<QuranDownloadModel> list) {
            Logger.ilog("finishDownloadAllPartial()", this);
            if (!aSurahDownloaded) aSurahDownloaded = true;
            downloadAllCount--;
            if (dialog != null) dialog.setRemainingSurah(downloadAllCount);
            downloadUtility.unzipDownloadedFile(surahId, list);
        }

        /**
         * End of a download-all run: temp files are deleted and dialogs closed, then a pending
         * single surah is validated or the surah data is reloaded.
         */
        private void finishDownloadAll() {
            Logger.ilog("finishDownloadAll()", this);
            downloadUtility.deleteAllTempFile();
            dismissDialog();
            aSurahDownloaded = false;
            int selectedDownloadId = downloadUtility.getSelectedDownloadSurahId();
            if (selectedDownloadId > 0) {
                downloadUtility.validatePath(selectedDownloadId);
            } else {
                downloadUtility.initSurah();
            }
        }

        /**
         * Handles WHAT_DOWNLOAD_CANCEL for both user cancels and errors. It deletes partial files,
         * resets the list's click state and re-validates the selected surah if one is still set.
         */
        private void cancelDownload() {
            Logger.ilog("cancelDownload()", this);
            downloadUtility.deleteAllTempFile();
            dismissDialog();
            clearAdapterClickState();
            startSingleDownloadedSurah();
        }

        /**
         * A non-negative surah id continues a single-surah download with the resolved models; a
         * negative one resumes the download-all queue, and the list is not used in that case.
         */
        private void finishResolution(int surahId, List<QuranDownloadModel> list) {
            if (surahId >= 0) {
                downloadUtility.initDownloadSura(list, surahId);
            } else {
                downloadUtility.downloadAllSurah();
            }
        }

        private void startSingleDownloadedSurah() {
            Logger.ilog("startSingleDownloadedSurah()", QuranDownloadHandler.class);
            int selectedDownloadId = downloadUtility.getSelectedDownloadSurahId();
            if (selectedDownloadId > 0) {
                downloadUtility.validatePath(selectedDownloadId);
            }
        }

        private void isConnectionDisconnected(String errorMessage) {
            Logger.ilog("isConnectionDisconnected()", QuranDownloadHandler.class);
            onError(errorMessage);
        }

        /**
         * Common error ending: toast the message, then call the utility's cancelDownload, which
         * cancels the task and posts WHAT_DOWNLOAD_CANCEL for the cleanup in this handler.
         */
        protected void onError(String errorMessage) {
            Logger.ilog("onError()", QuranDownloadHandler.class);
            showErrorInfo(errorMessage);
            downloadUtility.cancelDownload();
        }

        /**
         * dismissDialog runs before the context check, so dialogs close even when no toast can be
         * shown; the toast is created once and its text is replaced on later errors.
         */
        private void showErrorInfo(String errorMessage) {
            Logger.ilog("showErrorInfo()", this);
            dismissDialog();
            if (downloadUtility.context == null) return;
            if (toast == null) {
                toast = CommonUtility.showToastInfo(downloadUtility.context, errorMessage, Toast.LENGTH_LONG);
            } else {
                toast.setText(errorMessage);
                toast.show();
            }
        }

        /**
         * Dismiss all dialog. Custom and confirmation dialog
         */
        protected void dismissDialog() {
            // Every dialog close also zeroes downloadAllCount.
            downloadAllCount = 0;
            Logger.ilog("dismissDialog()", this);
            if (dialog != null && dialog.isShowing()) {
                try {
                    dialog.dismiss();
                } catch (IllegalArgumentException e) {
                    Log.e("QuranDownloadUtility", e.getMessage());
                }
            }

            if (unzipDialog != null && unzipDialog.isShowing()) {
                unzipDialog.dismissDialog();
            }

            if (alertDialogOnCancel != null && alertDialogOnCancel.isShowing()) {
                alertDialogOnCancel.dismiss();
            }
            refreshAdapter();

            // Shortens the validatePath ignore window to 99 ms from now, so a new selection is
            // accepted shortly after any dialog closes.
            downloadUtility.setAllowed2validateAfter(99);
        }

        /**
         * A non-empty model list means files are missing, so any running download is canceled and
         * this surah downloads. An empty list means the surah is ready, so its verse screen opens
         * directly.
         */
        public void downloadSelected(List<QuranDownloadModel> list, int surahId) {
            if (list.size() > 0) {
                downloadUtility.cancelAllTask();
                downloadUtility.initDownloadSura(list, surahId);
                refreshAdapter();
            } else {
                clearAdapterClickState();
                downloadUtility.startQuranVerse(surahId);
            }
        }

        public abstract void refreshAdapter(List<QuranModel> list);

        public abstract void refreshAdapter();

        protected abstract void updateSurahData(ArrayList<QuranModel> listSurah);

        public abstract void clearAdapterClickState();

        public abstract void setSurahDataView(List<QuranModel> data);
    }

    /**
     * Fallback used when the constructor receives no handler. Its list hooks do nothing except
     * refreshAdapter(), which runs the runnable from setRefreshListViewHandler.
     */
    private static class DefaultDownloadHandler extends QuranDownloadHandler {

        public DefaultDownloadHandler(QuranDownloadUtility utility) {
            super(utility);
        }

        @Override
        public void handleMessage(Message msg) {
            // A storage failure clears the selection, so later cancel handling does not
            // re-validate the surah, and then takes the common error path.
            if (msg.what == WHAT_STORAGE_FULL) {
                downloadUtility.setSelectedDownloadSurahId(-1);
                onError((String) msg.obj);
                return;
            }
            super.handleMessage(msg);
        }

        @Override
        public void refreshAdapter(List<QuranModel> list) {
        }

        @Override
        public void refreshAdapter() {
            downloadUtility.refreshListView();
        }

        @Override
        public void clearAdapterClickState() {
        }

        @Override
        public void setSurahDataView(List<QuranModel> data) {
        }

        @Override
        protected void updateSurahData(ArrayList<QuranModel> listSurah) {
        }
    }

    public QuranDownloadUtility(Context context) {
        this(context, null);
    }

    /**
     * A null handler installs DefaultDownloadHandler; the notification dialog is created here,
     * once per instance.
     */
    public QuranDownloadUtility(Context context, QuranDownloadHandler handler) {
        super();
        selectedDownloadSurahId = -1;
        countDownloadAll = 0;
        isDownloadAllCanceled = false;
        listDownloadSurah = null;
        downloadFileAllListener = null;
        selectedVerseId = -1;
        downloadedSurahId = 0;
        this.context = context;
        notifDialog = new QuranCustomNotificationDialog(context);
        if (handler == null) {
            this.downloadHandler = new DefaultDownloadHandler(this);
        } else {
            this.downloadHandler = handler;
        }
    }

    /**
     * Stores the ignore deadline. A positive timer becomes now plus timer milliseconds on the
     * elapsed-realtime clock, and 0 is stored as is to lift the limit; called with 9999 at 5000 ms
     * uptime, it stores 14999.
     */
    private final void setAllowed2validateAfter(int timer) {
        // when timer>0 means after "timer" ms we allow to validate again
        // when timer=0 means ready to validate, no time restriction
        // timer==current time + timeout
        long time = timer;
        if (timer > 0) {
            time = timer + SystemClock.elapsedRealtime();
        }
        timeAllowed2validate = time;
    }

    /**
     * Returns false while the deadline lies in the future; once it has passed, the deadline is
     * reset to 0, so later checks skip the clock read.
     */
    boolean isAllowed2validateAgain() {
        if (timeAllowed2validate > 0) {
            if ((timeAllowed2validate - SystemClock.elapsedRealtime()) > 0) return false;
            setAllowed2validateAfter(0);
        }
        return true;
    }

    /**
     * Lifts the ignore window first, so calls through this overload are never dropped by the
     * throttle, and reuses the stored verse id.
     */
    boolean validatePath(int selectedId) {
        setAllowed2validateAfter(0);
        return validatePath(selectedId, this.getSelectedDownloadVerseId());
    }

    /**
     * Throttled entry point. After an accepted call, further calls are ignored for 9999 ms or
     * until dismissDialog or startQuranVerse shortens the window. For example, if a call is
     * accepted at 10000 ms, a call at 12000 ms is ignored; after a dialog closes at 13000 ms, a
     * call at 13200 ms is accepted. Returns false when ignored or when external storage is
     * unavailable.
     */
    public boolean validatePath(int surahId, int verseNo) {
Log.d("yudo.e", "validatePath: (" + surahId+","+verseNo+")");
        if (!isAllowed2validateAgain()) {
            Log.d("yudo.e", "ignoring: (" + surahId+","+verseNo+")");
            return false;
        }

        setAllowed2validateAfter(9999); // each calling will ignore previous until this 9999ms

        Logger.ilog("validatePath(), surahId = " + surahId, this);
        String currentLanguage = Factory.getInstance().getCurrentLanguage(context);

        List<QuranDownloadModel> list = CommonUtility.getListValidatePath(context, surahId);

        // With no missing models there is nothing to download: this surah's per-language
        // availability flag is stored as false, and the empty list is still posted, which leads
        // downloadSelected to open the verses.
        if (list.isEmpty()) {
            PreferenceUtility.getInstance().saveData(context,
                    "aceh_quran_availability_of_surah_" + currentLanguage + "_" + surahId, false);
        } else {
            // Storage is checked only when something must be downloaded; if it is unavailable,
            // WHAT_STORAGE_FULL is posted and the call returns false.
            if (!CommonUtility.isExternalStorageAvailable()) {
                Message msg = Message.obtain();
                msg.what = WHAT_STORAGE_FULL;
                msg.obj = context.getString(R.string.quran_storage_invalid);
                downloadHandler.sendMessage(msg);
                return false;
            }

            // If the download-all offer is armed and this surah passes isPreloadedAsset, the offer
            // is disarmed, so finishing this surah ends with finishAllDownload instead of the
            // download-all prompt.
            if (isOfferToDownloadAll() && QuranDownloadModel.isPreloadedAsset(surahId,
                    null, context)) {
                setOfferToDownloadAll(false);
            }
        }
        // Stored before posting, so startQuranVerse, reached through the handler, reads this
        // call's verse.
        setSelectedDownloadVerseId(verseNo);
        Message message = Message.obtain();
        message.what = WHAT_VALIDATE_PATH;
        message.obj = list;
        message.arg1 = surahId;
        downloadHandler.sendMessage(message);
        return true;
    }

    /**
     * Cancels the running download at once and leaves the UI cleanup to the handler through
     * WHAT_DOWNLOAD_CANCEL; the handler's onError also ends here.
     */
    @Override
    public void cancelDownload() { // cancel status
        Logger.ilog("cancelDownload()", this);
        cancelAllTask();
        Message message = Message.obtain();
        message.what = WHAT_DOWNLOAD_CANCEL;
        downloadHandler.sendMessage(message);
    }

    /**
     * urlResolution is not read; the models are posted as a finished resolution for this surah, so
     * a non-negative id starts its download.
     */
    public void setArabicDownloadUrl(int surahId, List<QuranDownloadModel> list, String urlResolution) {
        Message message = Message.obtain();
        message.what = WHAT_RESOLUTION_FINISH;
        message.obj = list;
        message.arg1 = surahId;
        downloadHandler.sendMessage(message);
    }

    public DownloadFile getDownloadFile() {
        return downloadFile;
    }

    /**
     * Cancels the current download task, if any, and forgets it, so later getDownloadFile checks
     * see no task.
     */
    public void cancelAllTask() {
        if (getDownloadFile() != null) {
            getDownloadFile().cancelAsyncTask();
            downloadFile = null;
        }
    }

    public QuranDownloadHandler getDownloadHandler() {
        return downloadHandler;
    }

    private boolean isOfferToDownloadAll() {
        return offerToDownloadAll;
    }

    public void setOfferToDownloadAll(boolean allow2offerToDownloadAll) {
        this.offerToDownloadAll = allow2offerToDownloadAll;
    }

    int getSelectedDownloadVerseId() {
        return selectedVerseId;
    }

    private void setSelectedDownloadVerseId(int verseId) {
        selectedVerseId = verseId;
    }

    public int getSelectedDownloadSurahId() {
        return selectedDownloadSurahId;
    }

    public void setSelectedDownloadSurahId(int selectedDownloadSurahId) {
        this.selectedDownloadSurahId = selectedDownloadSurahId;
    }

    private File getFile(String path) {
        return new File(path);
    }

    /**
     * Removes the whole temp folder under the storage path, including every per-surah subfolder.
     */
    private void deleteAllTempFile() {
        deleteTempFile(getFile(CommonUtility.getStoragePath(context) + "/Salaam/.quran/temp"));
    }

    /**
     * Deletes depth-first: the folder's files and subfolders first, then the folder itself. A path
     * that is not a folder or does not exist makes listFiles return null and counts as success;
     * failures of inner files are only logged, and the result is that of the final folder delete.
     */
    private boolean deleteTempFile(File file) {
        if (file.listFiles() == null) return true;
        for (File f : file.listFiles()) {
            if (f.isDirectory()) {
                deleteTempFile(f);
            } else {
                if (f.delete()) {
                    Log.d("QuranDownloadUtility", "Deletion succeed.");
                } else {
                    Log.e("QuranDownloadUtility", "Deletion failed.");
                }
            }
        }
        return file.delete();
    }

    /**
     * Removes only the temp subfolder named after one surah id.
     */
    private void deleteTempFile(int surahId) {
        deleteTempFile(getFile(CommonUtility.getStoragePath(context) + "/Salaam/.quran/temp/"
                + surahId));
    }

    /**
     * Starts a single-surah download. If the provider check fails, it posts
     * WHAT_CONNECTION_DISCONNECTED and returns before the selection changes; otherwise it records
     * the surah as selected, runs the download task with this object as listener and logs the
     * analytics event.
     */
    public void initDownloadSura(List<QuranDownloadModel> list, int surahId) {

        if (!QuranDownloadModel.canConnectProvider(surahId, list, context)) {
            Message message = Message.obtain();
            message.what = WHAT_CONNECTION_DISCONNECTED;
            message.obj = context.getString(R.string.download_error_connection);
            downloadHandler.sendMessage(message);
            return;
        }
        setSelectedDownloadSurahId(surahId);
        downloadFile = Factory.getInstance().createDownloadFile(context, list, this, surahId);
        downloadFile.executeAsyncTask();
        // Kept for the failure analytics in onError, which runs after selectedDownloadSurahId has
        // been cleared.
        downloadedSurahId = surahId;

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("SURAH", Integer.toString(surahId));
        AnalyticsLogger.logEventWithParameters("QURAN_DOWNLOAD_SURAH", context, params);
    }

    public ArrayList<QuranModel> getSurahListAvailable() {
        return CommonUtility.getSurahAvailable(false, context);
    }

    /**
     * Builds the download-all queue from every surah whose isAvailable is false and posts
     * WHAT_DOWNLOAD_ALL_INIT. A non-negative surahId marks a run offered after one surah finished;
     * only in that case is the internet checked first and an empty queue answered with the
     * all-downloaded toast instead.
     */
    public void initDownloadAllSurah(int surahId, int initialDownloadedSurahId) {
        Logger.ilog("downloadAllSura(), surahId = " + surahId + ", initialDownloadedSurahId = "
                + initialDownloadedSurahId, this);
        boolean fromSingleSurah = surahId >= 0;
        if (fromSingleSurah) {
            if (!CommonUtility.checkInternetConnection(context)) {
                Message message = Message.obtain(downloadHandler, WHAT_CONNECTION_DISCONNECTED);
                message.obj = context.getString(R.string.download_error_connection);
                downloadHandler.sendMessage(message);
                return;
            }
        }
        setDownloadAllCanceled(false);
        // A fresh queue replaces any earlier one, and the cancel flag is cleared first so that
        // downloadAllSurah will dequeue from it.
        listDownloadSurah = new ArrayList<QuranModel>();

        ArrayList<QuranModel> modelList = getSurahListAvailable();
        for (QuranModel model : modelList) {

            if (!model.isAvailable()) {
                listDownloadSurah.add(model);
            }
        }

        // With nothing missing, the queue becomes null; outside the single-surah path that null is
        // still posted, and initDownloadAll treats it as empty.
        if (listDownloadSurah.size() <= 0) {
            setDownloadAllCanceled(true);
            listDownloadSurah = null;
            countDownloadAll = 0;

            if (fromSingleSurah) {
                Message message = Message.obtain(downloadHandler, WHAT_TOAST_ALL_SURAH_DOWNLOADED);
                message.arg1 = surahId;
                message.arg2 = initialDownloadedSurahId;
                message.obj = getListDownloadSurah();
                downloadHandler.sendMessage(message);
                return;
            }
        }

        Message message = Message.obtain();
        message.what = WHAT_DOWNLOAD_ALL_INIT;
        message.arg1 = surahId;
        message.arg2 = initialDownloadedSurahId;
        message.obj = getListDownloadSurah();
        downloadHandler.sendMessage(message);
    }

    /**
     * Opens the verse screen and ends any download-all bookkeeping. The stored verse is reduced by
     * one unless the surah has the additional Bismillah, and a result below 0 sends only the
     * surah. For a surah without it, the default verse -1 becomes -2, so only quran_surah is set,
     * while verse 5 becomes extra_verse "4".
     */
    public void startQuranVerse(int surahId) {
        Logger.ilog("startQuranVerse(), surahId = " + surahId, this);
        if (listDownloadSurah != null) {
            listDownloadSurah = null;
            countDownloadAll = 0;
        }
        setSelectedDownloadSurahId(-1);
        int verseId = getSelectedDownloadVerseId();
        if (!CommonUtility.isSuraWithAdditionalBismillah(surahId)) {
            verseId--;
        }

        Intent quranIntent = Factory.getInstance().createIntent(context, QuranVerseActivity.class);
        if (verseId >= 0) {
            quranIntent.putExtra("extra_surah", String.valueOf(surahId));
            quranIntent.putExtra("extra_verse", String.valueOf(verseId));
        } else {
            quranIntent.putExtra("quran_surah", surahId);
        }
        context.startActivity(quranIntent);
        // Shortens the validatePath ignore window to 99 ms, so the next selection is not blocked
        // for the full 9999 ms.
        setAllowed2validateAfter(99); // immediately
    }

    /**
     * Zeroes the finished count and posts WHAT_DOWNLOAD_ALL_FINISH for the handler's cleanup.
     */
    public void finishAllDownload() {
        Logger.ilog("finishAllDownload()", this);
        countDownloadAll = 0;
        Message message = Message.obtain();
        message.what = WHAT_DOWNLOAD_ALL_FINISH;
        downloadHandler.sendMessage(message);
    }

    /**
     * Advances the download-all queue. While the run is not canceled and the queue has entries,
     * the head surah is handed to validatePathDownloadAll; otherwise the run is finished. Returns
     * whether the head was handed on, which onFinishUnzipAll uses to hold back the all-downloaded
     * toast.
     */
    public boolean downloadAllSurah() {
        Logger.ilog("downloadAllSurah()", this);
        ArrayList<QuranModel> list = getListDownloadSurah();
        boolean isDownloadStart = false;
        if (!isDownloadAllCanceled() && list != null && list.size() > 0) {
            isDownloadStart = true;
        }
        if (isDownloadStart) {
            validatePathDownloadAll(list.get(0));

        } else {
            finishAllDownload();
        }
        return isDownloadStart;
    }

    /**
     * Checks storage, cancels any running task, then downloads the head surah's missing models
     * through downloadAllSura; when the head yields no models, this call starts no download.
     */
    public void validatePathDownloadAll(QuranModel model) {
        if (!CommonUtility.isExternalStorageAvailable()) {
            Message message = Message.obtain();
            message.what = WHAT_STORAGE_FULL;
            message.obj = context.getString(R.string.quran_storage_invalid);
            downloadHandler.sendMessage(message);
        } else {
            int surahId = model.getSurahId();
            Logger.ilog("validatePathDownloadAll(), surahId = " + surahId, this);
            if (getDownloadFile() != null) {
                getDownloadFile().cancelAsyncTask();
            }
            List<QuranDownloadModel> list = CommonUtility.getListValidatePath(model, context);
            if (list != null && !list.isEmpty()) {
                downloadAllSura(list, surahId);
            }
        }
    }

    /**
     * Download for the queue: callbacks go to a new QuranDownloadAllListener, which scales
     * progress and dequeues on finish, and selectedDownloadSurahId is left unchanged.
     */
    public void downloadAllSura(List<QuranDownloadModel> list, int surahId) {
        if (!CommonUtility.checkInternetConnection(context)) {
            Message message = Message.obtain();
            message.what = WHAT_CONNECTION_DISCONNECTED;
            message.obj = context.getString(R.string.download_error_connection);
            downloadHandler.sendMessage(message);
            return;
        }
        downloadFileAllListener = new QuranDownloadAllListener();
        downloadFile = Factory.getInstance().createDownloadFile(context, list, downloadFileAllListener, surahId);
        getDownloadFile().executeAsyncTask();
    }

    /**
     * Unzips the models of a downloaded surah, or finishes when there are none. The start time is
     * taken only while timeStartUnzip is 0, so repeated calls for one surah measure from the first
     * call. An empty list stores the surah's per-language availability flag as false and goes
     * straight to onFinishUnzipAll.
     */
    public void unzipDownloadedFile(int surahId, List<QuranDownloadModel> list) {
        Logger.ilog("unzipDownloadedFile(), surahId = " + surahId, this);
        Log.d("QuranDownloadUtility", "unzipDownloadedFile " + surahId);
        if (timeStartUnzip == 0) timeStartUnzip = System.currentTimeMillis();
        String currentLanguage = Factory.getInstance().getCurrentLanguage(context);
        boolean canUnzip = list.size() > 0;
        if (canUnzip) {
            zip = Factory.getInstance().createZip(list, context, this, surahId).unzip();
        } else {
            PreferenceUtility.getInstance().saveData(context,
                    "aceh_quran_availability_of_surah_" + currentLanguage + "_" + surahId, false);
            onFinishUnzipAll(surahId);
        }
    }

    /**
     * Decides what follows a finished unzip, in this order: continue the queue if it has entries
     * and its task is not canceled; end the run if the task was canceled; end it if no
     * download-all offer is armed; otherwise post WHAT_UNZIP_FINISH_ALL with arg2 as the selected
     * surah, so the handler offers to download everything. When nothing new started and every
     * surah is available, the all-downloaded toast is posted too.
     */
    public void onFinishUnzipAll(int surahId) {
        Logger.ilog("onFinishUnzipAll(), surahId = " + surahId, this);
        zip = null;
        long elapsed = System.currentTimeMillis() - timeStartUnzip;
        // Formats the elapsed time as whole minutes plus the remaining seconds; 75500 ms gives "1
        // min, 15.500000 sec".
        String hms = String.format("%d min, %f sec", TimeUnit.MILLISECONDS.toMinutes(elapsed),
                (TimeUnit.MILLISECONDS.toMillis(elapsed) - TimeUnit.MINUTES.toMillis(TimeUnit.MILLISECONDS.toMinutes(elapsed))) / 1000.0);
        Log.d("Unzip", "#### time taken to unzip ["+surahId+"] " + hms );
        timeStartUnzip = 0l;
        boolean isDownloadStart = false;
        if (getListDownloadSurah() != null && getListDownloadSurah().size() > 0 && getDownloadFile() != null && !getDownloadFile().isCanceled()) {
            isDownloadStart = downloadAllSurah();
        } else if (getDownloadFile() != null && getDownloadFile().isCanceled()) {
            finishAllDownload();
        } else {
            if (!isOfferToDownloadAll()) {
                finishAllDownload();
            } else {
                Message message = Message.obtain();
                message.what = WHAT_UNZIP_FINISH_ALL;
                message.arg1 = surahId;
                message.arg2 = getSelectedDownloadSurahId();
                downloadHandler.sendMessage(message);
                countDownloadAll = 0;
            }
        }
        if (!isDownloadStart) {
            if (isAllSurahDownloaded()) {
                Message message = Message.obtain();
                message.what = WHAT_TOAST_ALL_SURAH_DOWNLOADED;
                downloadHandler.sendMessage(message);
            }
        }
    }

    /**
     * True only if every surah in the computed list is available; an empty list counts as all
     * available.
     */
    public boolean isAllSurahDownloaded() {
        boolean allAvailable = true;
        ArrayList<QuranModel> list = getSurahListAvailable();
        for (QuranModel model : list) {
            if (!model.isAvailable()) {
                allAvailable = false;
                break;
            }
        }
        return allAvailable;
    }

    public ArrayList<QuranModel> getListDownloadSurah() {
        return listDownloadSurah;
    }

    public boolean isDownloadAllCanceled() {
        return isDownloadAllCanceled;
    }

    public int getCountDownloadAll() {
        return countDownloadAll;
    }

    public void setDownloadAllCanceled(boolean isDownloadAllCanceled) {
        this.isDownloadAllCanceled = isDownloadAllCanceled;
    }

    /**
     * Same lookup as getSurahListAvailable but with the flag set to true; initSurah and
     * refreshSurahList post its result.
     */
    public ArrayList<QuranModel> getSurahListAvailableFromPreference() {
        return CommonUtility.getSurahAvailable(true, context);
    }

    public void setRefreshListViewHandler(Runnable refreshListViewHandler) {
        this.refreshListViewHandler = refreshListViewHandler;
    }

    /**
     * Does nothing until setRefreshListViewHandler has supplied a runnable.
     */
    void refreshListView() {
        if (refreshListViewHandler != null) refreshListViewHandler.run();
    }

    public void refreshSurahList() {
        Logger.ilog("refreshSurahList()", this);
        Message message = Message.obtain();
        message.what = WHAT_REFRESH_SURAH_LIST;
        message.obj = getSurahListAvailableFromPreference();
        downloadHandler.sendMessage(message);
    }

    public void initSurah() {
        Logger.ilog("initSurah()", this);
        Message message = Message.obtain();
        message.what = WHAT_SET_SURAH_DATA;
        message.obj = getSurahListAvailableFromPreference();
        downloadHandler.sendMessage(message);
    }

    /**
     * Called when one queued surah has downloaded. It drops the queue head, counts the surah as
     * finished so later progress values start from count*100, and posts
     * WHAT_DOWNLOAD_ALL_FINISH_PARTIAL to unzip it; after the first of three surahs, the count is
     * 1 and two remain queued.
     */
    public void finishPartialDownloadAll(int surahId, List<QuranDownloadModel> list) {
        Logger.ilog("finishPartialDownloadAll(), surahId = " + surahId, this);
        if ((getListDownloadSurah() != null) && (getListDownloadSurah().size() > 0)) {
            getListDownloadSurah().remove(0);
        }
        countDownloadAll++;
        Message message = Message.obtain();
        message.what = WHAT_DOWNLOAD_ALL_FINISH_PARTIAL;
        message.arg1 = surahId;
        message.obj = list;
        downloadHandler.sendMessage(message);
    }


    /**
     * Posted as a message, so the cancel runs on the handler thread after messages already queued.
     */
    public void onCancelDownloadAllSurah() {
        Logger.ilog("onCancelDownloadAllSurah()", this);
        Message message = Message.obtain();
        message.what = WHAT_DOWNLOAD_ALL_CANCEL;
        downloadHandler.sendMessage(message);
    }

    // sends WHAT_UPDATE_SURAH_DATA upon completion, only once per stored check flag
    public void validateSurahAvailability() {
        boolean run = PreferenceUtility.getInstance().loadDataBoolean(context, "aceh_quran_availability_check", false);
        if (!run) {
            new ValidateSurahAvailability().execute(new String[][]{});
        }
    }

    /**
     * Background availability scan. onPreExecute shows the unzip spinner through WHAT_UNZIP_START,
     * doInBackground computes getSurahListAvailable off the UI thread, and onPostExecute stores
     * the check flag before posting the list.
     */
    private class ValidateSurahAvailability extends AsyncTask<String[], Integer, ArrayList<QuranModel>> {

        @Override
        protected void onPreExecute() {
            Message message = Message.obtain();
            message.what = WHAT_UNZIP_START;
            downloadHandler.sendMessage(message);
        }

        @Override
        protected ArrayList<QuranModel> doInBackground(String[]... params) {
            return getSurahListAvailable();
        }

        @Override
        protected void onPostExecute(ArrayList<QuranModel> list) {
            PreferenceUtility.getInstance().saveData(context, "aceh_quran_availability_check", true);
            Message message = Message.obtain();
            message.what = WHAT_UPDATE_SURAH_DATA;
            message.obj = list;
            downloadHandler.sendMessage(message);
        }
    }

    public Zip getZip() {
        return zip;
    }

    /**
     * Stops a download-all run. A live task is canceled and the queue dropped. With no unzip
     * running, temp files are deleted and the surah data reloaded; with an unzip running and no
     * run left, the unzip spinner is requested instead. WHAT_DOWNLOAD_ALL_CANCEL_FINISH is posted
     * last in every case.
     */
    public void cancelDownloadAllSurah() {
        Logger.ilog("cancelDownloadAllSurah()", this);
        if (getDownloadFile() != null) {
            getDownloadFile().cancelAsyncTask();
            listDownloadSurah = null;
            countDownloadAll = 0;
        }
        if (getZip() == null) {
            deleteAllTempFile();
            initSurah();
        } else if ((getCountDownloadAll() <= 0) || (getListDownloadSurah() == null)
                || (getListDownloadSurah().size() == 0)) {
            Message message = Message.obtain();
            message.what = WHAT_UNZIP_START;
            downloadHandler.sendMessage(message);
        }
        Message message = Message.obtain();
        message.what = WHAT_DOWNLOAD_ALL_CANCEL_FINISH;
        downloadHandler.sendMessage(message);
    }

    /**
     * Posts the current queue; startDownloadAll in the handler opens the dialog and downloads the
     * first surah.
     */
    public void startDownloadAllSurah() {
        Logger.ilog("startDownloadAllSurah()", this);
        Message message = Message.obtain();
        message.what = WHAT_DOWNLOAD_ALL_START;
        message.obj = getListDownloadSurah();
        downloadHandler.sendMessage(message);
    }

    // Interface methods
    @Override
    public void onStartGetResolution() {
        Logger.ilog("onStartGetResolution()", this);
        Message message = Message.obtain();
        message.what = WHAT_RESOLUTION_START;
        downloadHandler.sendMessage(message);
    }

    @Override
    public void onProgressGetResolution(int valueProgress) {
        Message message = Message.obtain();
        message.what = WHAT_RESOLUTION_PROGRESS;
        message.arg1 = valueProgress;
        downloadHandler.sendMessage(message);
    }

    /**
     * Builds Resolution entries from a JSON array of objects whose "resolution" string is also
     * parsed as the width; [{"resolution":"720"}] gives one entry with width 720. A JSONException
     * stops parsing and returns the entries read so far, while a non-numeric value throws
     * NumberFormatException to the caller.
     */
    public static ArrayList<Resolution> createListResolutionFromJSON(String json) {
        ArrayList<Resolution> list = new ArrayList<Resolution>();
        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String resolutionJSON = jsonObject.getString("resolution");
                int width = Integer.parseInt(resolutionJSON);
                Resolution resolution = new Resolution();
                resolution.setResolution(resolutionJSON);
                resolution.setWidth(width);
                list.add(resolution);
            }
        } catch (JSONException e) {
            Logger.elog(e.getMessage(), QuranMainController.class);
        }
        return list;
    }

    /**
     * Casts the context to Activity, so any other context type throws ClassCastException.
     */
    private static Display getDisplay(Context context) {
        return ((Activity) context).getWindowManager().getDefaultDisplay();
    }

    private static int getDisplayWidth(Context context) {
        return getDisplay(context).getWidth();
    }

    private static int getDisplayHeight(Context context) {
        return getDisplay(context).getHeight();
    }

    /**
     * Uses the smaller display side, so portrait and landscape give the same reference; a 1080 by
     * 1920 screen gives "1080". A null context falls back to 480 by 800, giving "480", and skips
     * storing the result.
     */
    public static String determineBestMatchResolution(ArrayList<Resolution> list, Context context) {
        int widthReference = context != null ? getDisplayWidth(context) : 480;
        int heightReference = context != null ? getDisplayHeight(context) : 800;

        int widthOrHeightReference = Math.min(heightReference, widthReference);
        String resolutionReference = String.valueOf(widthOrHeightReference);

        // The factory picks the closest entry from the list, and with a context the choice is
        // stored together with the current time.
        String bestResolution = Factory.getInstance().getClosestResolution(resolutionReference, list);
        if (context != null) {
            PreferenceUtility.getInstance().saveData(context, "aceh_prayingguide_resolution", bestResolution);
            PreferenceUtility.getInstance().saveData(context, "aceh_prayingguide_resolution_datetime", Calendar.getInstance().getTimeInMillis());
        }

        return bestResolution;
    }

    /**
     * Fills the resolution, country code and language into the lajnah, tajwid and transliteration download
     * URL templates of the given models.
     *
     * @param downloadModels list of the quran related assets
     * @param bestResolution String of the resolution best match based on screen resolution
     * @param shortUrlServer string representation of the short url name
     * @param context context used to resolve the country and language
     */
    public static void replaceUrlForSize(List<DownloadModel> downloadModels, String bestResolution, String shortUrlServer, Context context) {
        // Only models whose download URL exactly equals one of the three templates are filled; any
        // other URL is skipped. Lajnah uses getCurrentLanguage, while tajwid and transliteration
        // use getCurrentLanguageFromOpenAPI. The three %s are filled in order with the resolution,
        // the upper-cased country id and the language, so the tajwid template with "720", "ID" and
        // "en" ends in tajwid/720/ID/en.zip.
        String countryCode = new IslamicServices(context).getCurrentCountryID().toUpperCase();
        for (DownloadModel downloadModel : downloadModels) {
            String language = null;
            if ((shortUrlServer + "quran-info/lajnah/%s/%s/%s.zip").equals(downloadModel.getDownloadFrom())) {
                language = Factory.getInstance().getCurrentLanguage(context);
            } else if ((shortUrlServer + "quran-info/tajwid/%s/%s/%s.zip").equals(downloadModel.getDownloadFrom())) {
                language = Factory.getInstance().getCurrentLanguageFromOpenAPI(context);
            } else if ((shortUrlServer + "quran-info/transliteration/%s/%s/%s.zip").equals(downloadModel.getDownloadFrom())) {
                language = Factory.getInstance().getCurrentLanguageFromOpenAPI(context);
            } else {
                continue;
            }
            // The URL is overwritten in place, so a second call no longer matches any template and
            // leaves it unchanged.
            downloadModel.setDownloadFrom(String.format(downloadModel.getDownloadFrom(), bestResolution, countryCode, language));
        }
    }


    @Override
    public void onFinishGetResolution(String bestResolution, int surahId, List<? extends DownloadModel> downloadModels) {
        Logger.ilog("onFinishGetResolution()", this);
        // Only a non-empty resolution continues the flow; null or empty posts nothing, so neither
        // a download nor an error follows from this call.
        if ((bestResolution != null) && (!"".equals(bestResolution))) {
            Message message = Message.obtain();
            message.what = WHAT_RESOLUTION_FINISH;
            message.obj = downloadModels;
            message.arg1 = surahId;
            downloadHandler.sendMessage(message);
        }
    }

    @Override
    public void onErrorGetResolution(String errorMessage) {
        Logger.ilog("onErrorGetResolution(), errorMessage = " + errorMessage, this);
        Message message = Message.obtain();
        message.what = WHAT_RESOLUTION_ERROR;
        message.obj = errorMessage;
        downloadHandler.sendMessage(message);
    }

    /**
     * sizeOfContent travels as arg1 and is handed by the handler to the progress dialog it
     * creates.
     */
    @Override
    public void onStartDownload(int sizeOfContent) {
        Logger.ilog("onStartDownload()", this);
        Message msg = Message.obtain();
        msg.what = WHAT_DOWNLOAD_START;
        msg.arg1 = sizeOfContent;
        downloadHandler.sendMessage(msg);
    }

    /**
     * Posted for every progress step; progressDownload drops it when no dialog is showing.
     */
    @Override
    public void onProgressDownload(int valueProgress) {
        Logger.ilog("onProgressDownload()", this);
        Message msg = Message.obtain();
        msg.what = WHAT_DOWNLOAD_PROGRESS;
        msg.arg1 = valueProgress;
        downloadHandler.sendMessage(msg);
    }

    /**
     * The handler closes the dialog and unzips the list, while the analytics event records this
     * surah as succeeded.
     */
    @Override
    public void onFinishDownload(String filePath, int surahId, List<QuranDownloadModel> list) {
        Logger.ilog("onFinishDownload()", this);
        Message message = Message.obtain();
        message.what = WHAT_DOWNLOAD_FINISH;
        message.arg1 = surahId;
        message.obj = list;
        downloadHandler.sendMessage(message);

        QuranModel model = CommonUtility.getSurahName(surahId, context);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("SURAH_ID", String.valueOf(surahId));
        params.put("SURAH", model.getSurahName());
        params.put("DOWNLOAD_RESULT", "SUCCEED");
        AnalyticsLogger.logEventWithParameters("QURAN_DOWNLOAD_SURAH", context, params);
    }

    /**
     * Single-download failure. It cancels and forgets the task, clears the selection so the later
     * cancel handling does not re-validate, and posts WHAT_DOWNLOAD_ERROR, which leads to the
     * toast and cancelDownload. The analytics event names downloadedSurahId because the selection
     * is already cleared.
     */
    @Override
    public void onError(String errorMessage) {
        Logger.ilog("onError(), error = " + errorMessage, this);

        if (getDownloadFile() != null) {
            getDownloadFile().cancelAsyncTask();
            downloadFile = null;
        }
        setSelectedDownloadSurahId(-1);
        Message message = Message.obtain();
        message.what = WHAT_DOWNLOAD_ERROR;
        message.obj = errorMessage;
        downloadHandler.sendMessage(message);

        QuranModel model = CommonUtility.getSurahName(downloadedSurahId, context);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("SURAH_ID", String.valueOf(downloadedSurahId));
        params.put("SURAH", model.getSurahName());
        params.put("DOWNLOAD_RESULT", "FAILED");
        AnalyticsLogger.logEventWithParameters("QURAN_DOWNLOAD_SURAH", context, params);
    }

    @Override
    public void onStartUnzip() {
        Logger.ilog("onStartUnzip()", this);
        // The spinner is requested only outside a running download-all, meaning no surah has
        // finished yet or the queue is null or empty; during a run the progress dialog stays up.
        // With one surah finished and two queued, for example, no spinner is requested.
        if ((getCountDownloadAll() <= 0) || (getListDownloadSurah() == null)
                || (getListDownloadSurah().size() == 0)) {
            Message msg = Message.obtain();
            msg.what = WHAT_UNZIP_START;
            downloadHandler.sendMessage(msg);
        }
    }

    /**
     * Clears the selection and the finished count, while the handler shows the error and cancels.
     */
    @Override
    public void onErrorUnzip(String errorMessage, int surahId) {
        setSelectedDownloadSurahId(-1);
        Message message = Message.obtain();
        message.what = WHAT_UNZIP_ERROR;
        message.obj = errorMessage;
        downloadHandler.sendMessage(message);
        countDownloadAll = 0;
    }

    /**
     * sizeOfContent travels as arg1, and the handler's finishUnzip uses it as the surah id for
     * unzipDownloadedFile.
     */
    @Override
    public void onFinishUnzip(int sizeOfContent, List<QuranDownloadModel> list) {
        Message message = Message.obtain();
        message.what = WHAT_UNZIP_FINISH;
        message.obj = list;
        message.arg1 = sizeOfContent;
        downloadHandler.sendMessage(message);
    }

    /**
     * Listener for downloads in a download-all run; it reaches the outer utility through
     * getController and reports through the same handler.
     */
    public class QuranDownloadAllListener implements DownloadFile.DownloadFileAllListener {

        @Override
        public void onStartDownloadAll(int sizeOfContent) {
        }

        @Override
        public void onProgressDownloadAll(int valueProgress) {
            Message msg = Message.obtain();
            msg.what = WHAT_DOWNLOAD_PROGRESS;
            // Progress across the whole run: each finished surah counts 100, plus the current
            // percent, and arg2 = 1 marks the value as download-all; two finished surahs and 30
            // percent on the third give 230.
            msg.arg1 = (getController().getCountDownloadAll() * 100) + valueProgress;
            msg.arg2 = 1;
            downloadHandler.sendMessage(msg);
        }

        @Override
        public void onFinishDownloadAll(String filePath, int surahId, List<QuranDownloadModel> list) {
            Logger.ilog("onFinishDownloadAll(), data = " + filePath + "surahId = " + surahId, this);
            // Dequeues the surah and schedules its unzip.
            getController().finishPartialDownloadAll(surahId, list);
        }

        /**
         * When a task exists, it is canceled and the count, queue and task are dropped; the run is
         * then marked canceled and WHAT_DOWNLOAD_ERROR is posted, so the toast and cancel path run
         * as for a single download.
         */
        @Override
        public void onErrorAll(String errorMessage) {
            Logger.ilog("onErrorAll(), error = " + errorMessage, this);

            if (getController().getDownloadFile() != null) {
                getController().getDownloadFile().cancelAsyncTask();
                getController().countDownloadAll = 0;
                getController().listDownloadSurah = null;
                getController().downloadFile = null;
            }
            setDownloadAllCanceled(true);
            Message message = Message.obtain();
            message.what = WHAT_DOWNLOAD_ERROR;
            message.obj = errorMessage;
            downloadHandler.sendMessage(message);
        }

        /**
         * Marks the task as canceled instead of canceling it again and reloads the surah data when
         * a task exists, then posts WHAT_DOWNLOAD_ALL_CANCEL, which the handler turns into
         * cancelDownloadAllSurah if its progress dialog exists.
         */
        @Override
        public void onCancelAll() {
            Logger.ilog("onCancelAll()", this);
            if (getController().getDownloadFile() != null) {
                getController().getDownloadFile().setCanceled(true);
                getController().initSurah();
            }
            setDownloadAllCanceled(true);
            Message message = Message.obtain();
            message.what = WHAT_DOWNLOAD_ALL_CANCEL;
            downloadHandler.sendMessage(message);
        }

        public QuranDownloadUtility getController() {
            return QuranDownloadUtility.this;
        }
    }

    @Deprecated
    public static boolean deprecated(){
        return true;
    }

}
