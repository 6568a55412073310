/*
 * Downloads an audio file behind a progress dialog and plays it once the download finishes.
 * DownloadController.showDialog stores the path and activity, builds the dialog around a progress
 * bar, registers a Messenger wrapping a PlayCardTypeHandler for the audio work group, shows the
 * dialog and starts the download. The service's messages reach handleMessage, which turns progress
 * updates into progress-bar changes, and turns completion into closing the dialog followed by
 * either playback or a failure toast with an analytics event. The dialog buttons restart or stop
 * the download, and dismissing the dialog clears the listener so the next showDialog registers a
 * new handler.
 */
package com.samsung.msci.aceh.module.hajjumrah.view.ui;

import android.content.ComponentName;
import android.content.Context;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.samsung.msci.aceh.module.hajjumrah.R;
import com.samsung.msci.aceh.module.hajjumrah.utility.CommonUtility;
import com.samsung.msci.aceh.module.hajjumrah.utility.DownloadUtility;
import com.samsung.msci.aceh.module.hajjumrah.utility.Factory;
import com.samsung.msci.aceh.module.hajjumrah.view.BaseActionActivity;
import com.samsung.msci.aceh.utility.analytic.AnalyticUtility;
import com.samsung.msci.aceh.utility.progressiveservice.WorkHandler;
import com.samsung.msci.aceh.utility.progressiveservice.WorkUtility;

import java.util.HashMap;
import java.util.Map;

/**
 * Receives download-service messages and forwards them to the controller it was built with;
 * mp3Path is used only as the path reported in the completion analytics event.
 */
public class PlayCardTypeHandler extends WorkHandler {
    public static String STOP_ACTION = "STOP_ACTION";
    private final PlayCardTypeHandler.DownloadController controller;
    private String mp3Path;
    private NotifDialog dialog;
    /**
     * True once a progress update has arrived and false again after completion; the
     * monitor-started branch uses it to tell a running download from a fresh one.
     */
    private boolean downloadStarted;

    public PlayCardTypeHandler(PlayCardTypeHandler.DownloadController controller, String mp3Path) {
        this.controller = controller;
        this.mp3Path = mp3Path;
    }

    public PlayCardTypeHandler.DownloadController getController() {
        return this.controller;
    }

    /**
     * msg.what is read as an index into WorkHandler.What, so each value must fall within that
     * enum; the other What values are parsed and logged but change nothing.
     */
    public void handleMessage(Message msg) {
        WorkResult workResult = this.parseResponse(msg);
        Log.d("DEBUG", " PlayCard :  " + workResult.toString());
        if (WorkHandler.What.values()[msg.what] == WorkHandler.What.processCompleted) {
            this.downloadStarted = false;
            boolean isAbort = workResult.doneType.isAbortType();
            // Any negative value makes updateProgressBar dismiss the dialog instead of setting
            // progress, so the dialog closes on success and on failure alike.
            this.getController().updateProgressBar(-1.0D);
            if(isAbort) {
                getController().showAbortDialog(workResult.doneType);
            }else {
                Map<String, String> params = new HashMap<>();
                params.put("AUDIO_PATH", mp3Path);
                AnalyticUtility.logAnalytics("HAJJ_DOWNLOAD_AUDIO_COMPLETE", params, getController().getContext());
                this.getController().audioPlay();
            }
        } else if (WorkHandler.What.values()[msg.what] == WorkHandler.What.monitorStarted) {
            // WORK_TYPE_NOT_STARTED never counts as resumed, whatever isResumeType returns.
            boolean resumed = workResult.doneType.isResumeType() && DoneType.WORK_TYPE_NOT_STARTED != workResult.doneType;
            // An already running download that was not resumed closes the progress dialog
            if (this.downloadStarted && !resumed) {
                this.getController().updateProgressBar(-1.0D);
            }
        } else if (WorkHandler.What.values()[msg.what] == WorkHandler.What.processUpdated) {
            this.downloadStarted = true;
            this.getController().updateProgressBar(workResult.progress);
        }

    }

    public void setDialog(NotifDialog dialog) {
        this.dialog = dialog;
    }

    public NotifDialog getDialog() {
        return this.dialog;
    }

    /**
     * Owns the progress dialog and the listener Messenger, starts and stops the audio download
     * through the inherited DownloadUtility calls, and answers the dialog's button clicks.
     */
    public static class DownloadController extends DownloadUtility implements NotifDialog.ClickEvent {
        private NotifDialog dialog;
        private NotifDialog abortDialog;
        private ProgressBar greenProgress;
        private String audioPath;
        private boolean downloadStarted = false;
        private Messenger downloadListener;
        private BaseActionActivity context;


        public void setContext(BaseActionActivity a) {
            this.context = a;
        }

        BaseActionActivity getContext() {
            return this.context;
        }

        /**
         * Re-registers the current listener for the audio group each time the service connects;
         * after dismissDialog has cleared the listener nothing is registered.
         */
        public void onServiceConnected(ComponentName className, IBinder service) {
            super.onServiceConnected(className, service);
            if (this.downloadListener != null) {
                this.setWorkHandler(DownloadUtility.groupIDaudio, this.downloadListener);
            }

        }

        public void onSingleClick() {
            if (this.getAbortDialog() != null) {
                this.getAbortDialog().dismiss();
            }
        }

        /**
         * The positive button starts the download again for the stored path.
         */
        public void onPositiveClick() {
            this.downloadBegin();
        }

        /**
         * The negative button stops the download; the dialog closes at once only if no progress
         * has arrived yet.
         */
        public void onNegativeClick() {
            this.downloadCancel();
        }

        /**
         * Reports a failed download with a short toast and a HAJJ_DOWNLOAD_AUDIO_INCOMPLETE event
         * rather than a dialog; a user cancel returns before either, and every other type gets the
         * same title.
         */
        void showAbortDialog(DoneType doneType) {
            String strTitle = null;
            Context context = this.getContext();
            switch (doneType) {
                case WORK_TYPE_USER_CANCEL:
                    return;
                case WORK_TYPE_BAD_SERVER:
                case WORK_TYPE_BAD_NETWORK:
                    strTitle = context.getString(R.string.notif_title_gagal);
                    break;
                case WORK_TYPE_BAD_STORAGE:
                default:
                    strTitle = context.getString(R.string.notif_title_gagal);
            }
            // Cause label for analytics, e.g. WORK_TYPE_BAD_STORAGE gives STORAGE ERROR and any
            // type not listed gives UNKNOWN.
            String cause = doneType == DoneType.WORK_TYPE_BAD_SERVER ? "SERVER ERROR" :
                    doneType == DoneType.WORK_TYPE_BAD_NETWORK ? "NETWORK ERROR" :
                            doneType == DoneType.WORK_TYPE_BAD_STORAGE ? "STORAGE ERROR" : "UNKNOWN";
            Map<String, String> params = new HashMap<>();
            params.put("AUDIO_PATH", audioPath);
            params.put("FAILURE_CAUSE", cause);
            AnalyticUtility.logAnalytics("HAJJ_DOWNLOAD_AUDIO_INCOMPLETE", params, this.context);
            Toast.makeText(this.context, strTitle, Toast.LENGTH_SHORT).show();
        }

        /**
         * Without a connection the download is cancelled, which closes the dialog since no
         * progress has come, and is reported as a network failure, returning false; otherwise the
         * result of downloadStart is returned and a refusal is only logged.
         */
        private boolean downloadBegin() {
            CommonUtility.throwNullMessage(this.audioPath);
            if(!WorkUtility.checkInternetConnection(getContext(), false)) {
                downloadCancel();
                showAbortDialog(DoneType.WORK_TYPE_BAD_NETWORK);
                return false;
            }
            boolean isStarted = this.downloadStart(this.audioPath, this.downloadListener);
            if(!isStarted) {
                Log.d("dev.tag", "+uir894ukx89urw89");
            }
            return isStarted;
        }

        /**
         * Once progress has been shown the dialog is not dismissed here, leaving that to the
         * completion branch of handleMessage.
         */
        private boolean downloadCancel() {
            CommonUtility.throwNullMessage(this.audioPath);
            if(!downloadStarted) this.dismissDialog();
            boolean isStopped = this.downloadStop(this.audioPath);
            if(!isStopped) {
                Log.d("dev.tag", "-uir894ukx89urw89");
            }
            return isStopped;
        }

        void audioPlay() {
            this.getContext().audioPlay(this.audioPath, null);
        }

        /**
         * Negative input dismisses the dialog; otherwise the fraction becomes a percentage rounded
         * and capped at 100, e.g. 0.456 gives 46 and 1.2 gives 100, shown on the bar and in the
         * title. Both paths return true.
         */
        boolean updateProgressBar(double progress) {
            boolean broadcast = 0.0D > progress;
            if (broadcast) {
                this.dismissDialog();
                return true;
            } else {
                this.downloadStarted();
                int prog = Math.min((int)Math.round(progress * 100.0D), 100);
                this.getGreenBar().setProgress(prog);
                this.getDialog().getTvLoginTitle().setText("Unduh "+prog+" %");

                return true;
            }
        }

        /**
         * The path and activity are stored before the dialog is built, the listener is created
         * only when none exists so repeat calls reuse it, and the dialog is shown before
         * downloadBegin so a missing connection can dismiss it.
         */
        public void showDialog(String path, BaseActionActivity context) {
            this.audioPath = path;
            this.setContext(context);
            LayoutInflater inflater = (LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout barLayout = (LinearLayout)inflater.inflate(R.layout.twodp, null);
            this.setDialog(Factory.getInstance().createDialog(this.getContext(), this, barLayout));
            this.getDialog().setCancelable(false);
            ProgressBar progressBar = (ProgressBar) this.getDialog().getCustomContentView().findViewById(R.id.ProgressBar);
            this.setGreenBar(progressBar);
            this.getGreenBar().setProgress(0);
            this.getGreenBar().setMax(100);
            this.getDialog().getCustomContentView().setVisibility(View.VISIBLE);
            if (this.downloadListener == null) {
                this.downloadListener = new Messenger(new PlayCardTypeHandler(this, path));
                this.setWorkHandler(DownloadUtility.groupIDaudio, this.downloadListener);
            }

            this.downloadStarted = false;
            this.getDialog().show();
            this.downloadBegin();
        }

        /**
         * Clearing downloadListener makes the next showDialog create and register a fresh handler.
         */
        private void dismissDialog() {
            this.downloadStarted = false;
            this.downloadListener = null;
            this.getDialog().dismiss();
        }

        /**
         * Runs its body only on the first progress update after a reset, hiding the BT2 button and
         * making the progress content visible; the null checks cover a dialog without that button
         * or content.
         */
        private void downloadStarted() {
            if (!this.downloadStarted) {
                this.downloadStarted = true;
                if (this.getDialog() != null) {
                    if (this.getDialog().getButton(NotifDialog.stringLoc.BT2) != null) {
                        this.getDialog().getButton(NotifDialog.stringLoc.BT2).setVisibility(View.GONE);
                    }

                    if (this.getDialog().getCustomContentView() != null) {
                        this.getDialog().getCustomContentView().setVisibility(View.VISIBLE);
                    }
                }
            }

        }

        private void setDialog(NotifDialog dialog) {
            this.dialog = dialog;
        }

        private NotifDialog getDialog() {
            return this.dialog;
        }

        private void setAbortDialog(NotifDialog dialog) {
            this.abortDialog = dialog;
        }

        private NotifDialog getAbortDialog() {
            return this.abortDialog;
        }

        public void setGreenBar(ProgressBar greenBar) {
            this.greenProgress = greenBar;
        }

        public ProgressBar getGreenBar() {
            return this.greenProgress;
        }
    }
}
