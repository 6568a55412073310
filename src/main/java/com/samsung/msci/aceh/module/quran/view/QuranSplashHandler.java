/*
 * Turns messages from the controller into UI steps on QuranSplashActivity. On a start message it
 * shows the activity's progress dialog. On finish it dismisses the dialog and passes the unzipped
 * path back through initDataWebView. A WHAT_VALIDATE_PATH message either asks the controller to
 * download and unzip, or, when arg1 is nonzero, goes straight to the finish step. The default
 * Handler constructor binds it to the creating thread's Looper.
 */
package com.samsung.msci.aceh.module.quran.view;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;

import com.samsung.islamicservicessdk.Logger;
import com.samsung.msci.aceh.module.quran.R;
import com.samsung.msci.aceh.module.quran.model.DownloadModel;
import com.samsung.msci.aceh.module.quran.view.ui.QuranCustomSpinnerProgressDialog;

public class QuranSplashHandler extends Handler {

    /**
     * Set go to main menu
     */
    public static final int SET_GO_TO_MAIN = 0;

    /**
     * Validate Path
     */
    public static final int WHAT_VALIDATE_PATH = 1;

    public static final int WHAT_DISPLAY_ERROR = 3;

    public static final int WHAT_VIEW_DATA_WEBVIEW = 333;

    public static final int WHAT_DOWNLOAD_OTHER_START=32;

    public static final int WHAT_DOWNLOAD_OTHER_FINISH=33;

    /**
     * Shared by the start, finish and error steps. It is only set on a start message, so a finish
     * with no earlier start dismisses nothing.
     */
    private QuranCustomSpinnerProgressDialog dialog;

    // ** VARIABLES *********************************************************************

    /**
     * Main Activity used to call method from this Handler
     */
    private QuranSplashActivity mActivity;

    // ** CONSTRUCTORS ******************************************************************

    /**
     * QuranSplashHandler constructor to initialize Main Activity
     *
     * @param <code>QuranSplashActivity</code> activity
     */
    public QuranSplashHandler(QuranSplashActivity activity) {
        this.setmActivity(activity);
    }

    // ** OVERRIDE METHODS **************************************************************

    /**
     * Receives and handles messages from other threads.
     *
     * @param <code>Message</code> msg
     */
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        switch (msg.what) {

        // obj carries the path, arg1 nonzero means the file is present, and arg2 must be nonzero
        // for anything to happen; a null obj drops the message.
        case WHAT_VALIDATE_PATH:{
            if (msg.obj!= null){
                String pathDownloadUnzipLajnah = (String) msg.obj;
                boolean isFileLajnah = msg.arg1 == 0?false:true;
                downloadOther(isFileLajnah,msg.arg2,pathDownloadUnzipLajnah);
            }
            break;
        }
        // obj is the unzip path and arg1 a menu id.
        case WHAT_VIEW_DATA_WEBVIEW:
            showData((String)msg.obj, msg.arg1);
            break;
        // An error only dismisses the dialog and leaves the WebView as it was.
        case WHAT_DISPLAY_ERROR:
            dismissDialog();
            break;
        case WHAT_DOWNLOAD_OTHER_START:
            startDownloadOther();
            break;
            // A finish with a null obj is ignored, so any dialog stays showing.
            case WHAT_DOWNLOAD_OTHER_FINISH:
            if (msg.obj!= null)
            finishDownloadOther((String)msg.obj);
            break;
            default:
            break;
        }

    }

    public void setmActivity(QuranSplashActivity mActivity) {
        this.mActivity = mActivity;
    }

    /**
     * Example: url 5, isFileLAjnah false and a path containing "lajnah" set path to "lajnah/ID/id"
     * and ask the controller to fetch one DownloadModel into it. A path without "lajnah" keeps
     * path empty, so nothing happens. url 0 skips everything.
     */
    private void downloadOther(boolean isFileLAjnah,int url,String arrayDownload){
        if (url != 0 ){
            if (!isFileLAjnah) {

                String path = "";
                if (arrayDownload.contains(QuranSplashActivity.FILE_TEMP_LAJNAH)){
                    path = QuranSplashActivity.LAJNAH_PATH;
                }
                if (!"".equals(path)){
                    path = String.format(path, "ID","id");
                getmActivity().getController().initDownloadUnzipFileOther(new DownloadModel[]{new DownloadModel(arrayDownload)}, path);
                }
            }   else {
                finishDownloadOther(arrayDownload);
            }
        }
    }

    /**
     * On API level 8 (FROYO) and later it loads the bundled certificate page from assets. Only
     * older versions render pathUnzip as HTML text, prefixed with an XML declaration.
     */
    public void showData(String pathUnzip,int idMenu){
        int whichMenu = QuranSplashActivity.MENU_LAJNAH;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
            getmActivity().getWebview().loadUrl("file:///android_asset/open_source_license/lajnah_certificate.html");
        }else {
            getmActivity().getWebview().loadData(  "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +  pathUnzip  ,"text/html; charset=UTF-8",null);
        }
        // Color 0 is fully transparent ARGB. From API 11 on, the view also switches to a software
        // layer.
        getmActivity().getWebview().setBackgroundColor(0);
        if (Build.VERSION.SDK_INT >= 11)
            getmActivity().getWebview().setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
    }
    /**
     * Shows the activity's dialog only if it still exists; after the activity's onStop it is null
     * and nothing appears.
     */
    private void startDownloadOther(){
        dialog = getmActivity().getDialog();
        if (this.dialog != null)
            this.dialog.showDialog(this.getmActivity().getString(R.string.unzip_progress));
    }

    private void finishDownloadOther(String pathUnzip){
        dismissDialog();
        getmActivity().initDataWebView(pathUnzip);
    }
    /**
     * Only a showing dialog is dismissed and dropped; a dialog that is not showing stays
     * referenced.
     */
    private void dismissDialog() {
        Logger.ilog("dismissDialog()",this);
        if ((this.dialog != null) && (this.dialog.isShowing())) {
            this.dialog.dismissDialog();
            dialog = null;
        }
    }
    // *** GETTER and SETTER *******************************************************

    /**
     * Gets Activity
     *
     * @return <code>Activity</code> activity
     */
    public Activity getActivity() {
        // Returns the field even when it is null, unlike getmActivity.
        return mActivity;
    }

    public QuranSplashActivity getmActivity() {
        // Throws with an explanatory message when no activity was set.
        if (mActivity == null) {
            throw new NullPointerException("initialize the Activity using constructor");
        }
        return mActivity;
    }

}
