/*
 * Drives the first-time hajj screen by turning messages into UI actions on a HajjFirstFragment:
 * confirmation dialogs, starting or stopping the hajj content download, and a modal progress
 * dialog. Codes 10 to 16 are UI requests. Codes below baseID are progress reports, decoded through
 * the inherited parseResponse and the What enum. Progress reports update or reset the dialog
 * through showProgressBar. When a report ends the work and DownloadUtility finds the content, the
 * handler logs analytics and asks the fragment's controller to open the hajj main screen. The
 * fragment holds the shared state (notif dialog, download dialog, download utility), and most
 * paths call getActivity() on it without a null check.
 */
package com.samsung.msci.aceh.module.hajjumrah.view;

import android.app.Activity;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.samsung.msci.aceh.module.hajjumrah.R;
import com.samsung.msci.aceh.module.hajjumrah.utility.CommonUtility;
import com.samsung.msci.aceh.module.hajjumrah.utility.DownloadUtility;
import com.samsung.msci.aceh.module.hajjumrah.utility.PreferenceUtility;
import com.samsung.msci.aceh.module.hajjumrah.view.ui.CustomLoading;
import com.samsung.msci.aceh.module.hajjumrah.view.ui.CustomProgressDialog;
import com.samsung.msci.aceh.module.hajjumrah.view.ui.NotifDialog;
import com.samsung.msci.aceh.utility.analytic.AnalyticUtility;
import com.samsung.msci.aceh.utility.progressiveservice.WorkHandler;

import java.util.HashMap;
import java.util.Map;

public class HajjFirstHandler extends WorkHandler {
        /**
         * Set once through setFragment; every UI action goes through this fragment's getters and
         * setters.
         */
        private HajjFirstFragment fragment;
        /**
         * The progress dialog this handler built most recently; the same object is also stored in
         * the fragment, and showAbortDialog dismisses both references.
         */
        private CustomProgressDialog downloadDialog ;
        
        /**
         * UI request codes, all at or above baseID so they never reach isServiceMessage's decoding
         * branch.
         */
        public final static int INIT_HAJJ = 10;
        public final static int POPUP_DIALOG = 11;
        public final static int CANCEL_DOWNLOAD = 12;
        public final static int SINGLE_CLICK = 13;
        public final static int DOWNLOAD = 14;
        public final static int DISMISS_DIALOG = 15;
        public final static int POP_DIALOG_QURAN_LOOK = 16;
        
        /**
         * Any msg.what below 9 is treated as a service progress report and used as an index into
         * What.values().
         */
        private static final int baseID = 9;
        /**
         * Computed once at class load by the inherited assertNameSpaceCollision from baseID.
         */
        private static final int nameSpaceId = assertNameSpaceCollision(baseID);
        
        public HajjFirstHandler(HajjFirstFragment fragment) {
                this.setFragment(fragment);
        }

        /*
         * (non-Javadoc)
         * @see
         * android.os.Handler#handleMessage(android.os.Message)
         */
        @Override
        public void handleMessage(Message msg) {
                // Known UI codes run their action directly; anything else is offered to
                // isServiceMessage and logged only if that also rejects it.
                switch (msg.what) {
                case INIT_HAJJ:
                        init_hajj();
                        break;
                case POPUP_DIALOG:
                        popupDialog();
                        break;
                case CANCEL_DOWNLOAD:
                        cancelDownload();
                        break;
                case SINGLE_CLICK:
                        singleClick();
                        break;
                case DOWNLOAD:
                        unduh();
                        break;
                case DISMISS_DIALOG:
                        getFragment().dismissNotifDialog();
                        break;
                case POP_DIALOG_QURAN_LOOK:
                	popupDialogQuranDialogLook();
                        break;
                default:
                        // isServiceMessage returns false only for codes at or above baseID, so the
                        // log fires for unknown UI codes such as 9 or 17.
                        if (!isServiceMessage(msg)) {
                                Log.d("DEBUG", "please provide message id in HajjMainHandler");
                        }
                        break;
                }
        }

        /**
         * Handles progress reports and returns whether msg.what was below baseID; for those codes
         * it also decides whether to check for finished content.
         */
        private final boolean isServiceMessage(final Message msg) {
                int id = msg.what;
                boolean thisHandlerMessage = baseID > id;
                if (thisHandlerMessage) {
                        WorkResult wr = this.parseResponse(msg);
                        boolean ok = true;
                        // Depends on the service sending the enum ordinal as msg.what, so What
                        // constants and their order must line up with codes 0 to 8.
                        What what = What.values()[msg.what];
                        switch (what) {
                        
                        case processUpdated:
                                // Ongoing progress only moves the dialog; the finished-content
                                // check is skipped by returning early.
                                showProgressBar(wr.progress); //show monitor-type progress
                                return thisHandlerMessage;
                        
                        case monitorStarted:
                                //show progress only if it is resume type;
                                boolean showProgress = wr.doneType.isResumeType() && !wr.doneType.equals(DoneType.WORK_TYPE_NOT_STARTED);
                                if (showProgress) {
                                	showProgressBar(wr.progress);; //show monitor-type progress
                                	return thisHandlerMessage;
                                } 
                                break;
                        
                        case processCompleted:
                        	// Success and pause keep ok true; only abort-type results set it to
                        	// false, which later triggers showAbortDialog.
                        	ok = wr.doneType.isAbortType() ? false : true; //true means normal situation  either success, or paused activity.
                        	break;
                        // Other report kinds are consumed without touching the UI.
                        default:
                                return thisHandlerMessage;
                        }

                        // otherwise check whether the hajj content is already downloaded
                        try {
                        	// Reached after monitorStarted without resumable progress, or after
                        	// processCompleted; the content on disk decides success, not the
                        	// reported done type.
                        	if(DownloadUtility.isAlreadyDownloadHajj(getFragment().getActivity())){
                        		Toast.makeText(getFragment().getActivity(),getFragment().getActivity().getString(R.string.unduh_berhasil),Toast.LENGTH_LONG).show();
                        		// A value of 1.2 rounds to 120 and is clamped to 100, so an
                        		// existing dialog shows full; if no dialog exists yet, one is
                        		// created at 0 and then dismissed just below.
                        		showProgressBar(1.2);
                        		
                                        if(this.getFragment().getDownloadDialog() != null){
                                                this.getFragment().getDownloadDialog().dismiss();
                                        }
                                        
                                        Map<String,String> logEvent = new HashMap<String,String>();
                                        String email = PreferenceUtility.getInstance().getPreferenceString(getFragment().getActivity(), "email");
                                        logEvent.put("LOGIN_USER", (email == null) ? "UNKNOWN" : email);
                                        AnalyticUtility.logAnalytics("HAJJ_DOWNLOAD_COMPLETE" , logEvent , true , getFragment().getActivity().getApplicationContext());
                        	    // Opening the main screen is the last step, after the toast, the
                        	    // dialog dismissal and the analytics event.
                        	    getFragment().getController().startHajjMain();
                        	    
                        	}
                                	else{
                        		// A negative value takes showProgressBar's reset branch: the
                        		// download button returns and the fragment's dialog reference is
                        		// cleared.
                        		showProgressBar(-1.0); //reset, to not started
                                	    // Paused or successful-but-missing content resets
                                	    // silently; only abort types explain themselves to the
                                	    // user.
                                	    if(!ok){ 	
                                	 	showAbortDialog(wr); //tell the user why the download stopped.
                                	    }
                                	}
                                        
                        } catch (NullPointerException e) {
                                Log.d("SALAAM", e.getMessage());
                        }
                }
                return thisHandlerMessage;
        }
        
        /**
         * Maps the abort reason to a message string; storage errors and network/server errors each
         * have their own string, and every other reason gets the generic failure text.
         */
        private final void showAbortDialog(WorkResult wr) {
                Activity act = this.getFragment().getActivity();
                
                String errorMessage = null;
                switch (wr.doneType) {
                case WORK_TYPE_USER_CANCEL:
                        // User cancellation leaves without a toast, an analytics event or a dialog
                        // dismissal.
                        return ; //user already knew anyway
                case WORK_TYPE_BAD_STORAGE:
                        errorMessage = act.getString(R.string.hajj_download_error_write_file);
                        break;
                case WORK_TYPE_BAD_NETWORK:
                case WORK_TYPE_BAD_SERVER:
                        errorMessage = act.getString(R.string.hajj_download_error_connection);
                        break;
                default:
                          errorMessage = act.getString(R.string.notif_desc_gagal);
                          break;
                }
                
                AnalyticUtility.logAnalytics("HAJJ_DOWNLOAD_INCOMPLETE" , true , getFragment().getActivity().getApplicationContext());
                Toast.makeText(this.getFragment().getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
                
    			// The fragment's dialog and this handler's own field can differ after a reset or a
    			// new dialog, so both are dismissed.
    			if (getFragment().getDownloadDialog() != null) {
    				getFragment().getDownloadDialog().dismiss();
    			}
                
                CustomProgressDialog dia = this.downloadDialog;
                if(dia != null) dia.dismiss();

        }

        /**
         * Builds the download confirmation dialog with an embedded progress bar (max 100, starting
         * at 0) and hands that bar to the fragment. The dialog is shown only when the wifi check
         * passes.
         */
        private void popupDialogQuranDialogLook() {
        	Activity act = this.getFragment().getActivity();
        	LinearLayout l = (LinearLayout)(act.getLayoutInflater().inflate(R.layout.twodp, null));
        	
        	NotifDialog nd = this.prepareNotifDialog();
        	nd.setCustomContentView(l);
        	getFragment().setCustomView(nd.getCustomContentView());
        	        	
        	// Looks up the bar through the fragment's stored custom view, so setCustomView must
        	// run first.
        	ProgressBar pb = (ProgressBar) getFragment().getCustomView().findViewById(R.id.ProgressBar);
        	pb.setProgress(0);
        	pb.setMax(100);
            getFragment().setGreenProgressBar(pb);
            
    		if (CommonUtility.checkInternetConnectionUsingWifi(act)) {
    			nd.show();
    		}
        }
        
		/**
		 * On wifi the download starts with no prompt; without wifi the user is asked first, and
		 * the positive button comes back through the fragment as DOWNLOAD.
		 */
		private void popupDialog() {
    		FragmentActivity act = this.getFragment().getActivity();
    		if (CommonUtility.checkInternetConnectionUsingWifi(act)) {
    			getFragment().getDownloadUtility().downloadHajjStart(act);;
    		} else {
    			NotifDialog nd = this.prepareNotifDialog();
    			nd.show();
    		}
        }

		/**
		 * Builds a two-button NotifDialog from string resources keyed by NotifDialog.KEY_MAP.
		 * Clicks go to the fragment, and the dialog is stored there so DISMISS_DIALOG, DOWNLOAD
		 * and SINGLE_CLICK can dismiss it later.
		 */
		private NotifDialog prepareNotifDialog() {
			Activity act = this.getFragment().getActivity();
			Map<String, String> mapDialogMessage = new HashMap<String, String>();
    		mapDialogMessage.put(NotifDialog.KEY_MAP[NotifDialog.KEY_TITLE_INDEX], act.getString(R.string.notif_title_first));
    		mapDialogMessage.put(NotifDialog.KEY_MAP[NotifDialog.KEY_DESCRIPTION_INDEX], act.getString(R.string.notif_text));
    		mapDialogMessage.put(NotifDialog.KEY_MAP[NotifDialog.KEY_POSITIVE_BUTTON_INDEX], act.getString(R.string.unduh));
    		mapDialogMessage.put(NotifDialog.KEY_MAP[NotifDialog.KEY_NEGATIVE_BUTTON_INDEX], act.getString(R.string.batal));
    		NotifDialog nd = new NotifDialog(act, NotifDialog.show.SHOW_TWO, mapDialogMessage);
    		nd.setCancelable(true);
    	    nd.setClickEvent(this.getFragment());
    	    this.getFragment().setNotifdialog(nd);
			return nd;
		}
		
		/**
		 * Closes the progress dialog before stopping the download so no stale dialog stays up.
		 * Later progress reports still reset the UI.
		 */
		private void cancelDownload() {
			if (getFragment().getDownloadDialog() != null) {
				getFragment().getDownloadDialog().dismiss();
			}
			getFragment().getDownloadUtility().downloadStop(null);
		}
		
		private void unduh(){
    		// The download starts only when the fragment reports that it dismissed a notif dialog.
    		if(getFragment().dismissNotifDialog()){
    			getFragment().getDownloadUtility().downloadHajjStart(getFragment().getActivity());
    		}
		}
		
        /**
         * Takes a fraction, not a percent: 0.456 becomes 46. A negative value resets the screen to
         * its not-started state. Returns true on both paths.
         */
        private boolean showProgressBar(double percentDouble){
                LinearLayout lBtnDownload            = this.getFragment().getButtonDownload();
                
                // Reset path: hides the inline progress container, restores the clickable download
                // button and drops the fragment's dialog reference.
                if (0.0 > percentDouble) {
                        this.getFragment().getHajjProgressbarContainer().setVisibility(View.GONE);
                        lBtnDownload.setBackgroundResource(R.drawable.hajj_single_button_bg_selector);
                        lBtnDownload.setClickable(true);
                        this.getFragment().getHajjButtonUnduh().setVisibility(View.VISIBLE);

                        if (this.getFragment().getDownloadDialog() != null) {
                                this.getFragment().getDownloadDialog().dismiss();
                        }
                        this.getFragment().setDownloadDialog(null);
                        return true;
                }
                
                boolean hasNoProgressDialogYet = this.getFragment().getDownloadDialog() == null;
                
                // The first non-negative report only creates and shows a dialog at 0 of 100; its
                // value is applied from the next report onward.
                if(hasNoProgressDialogYet){
                	this.downloadDialog = new CustomProgressDialog(getFragment());
                	this.getFragment().setDownloadDialog( downloadDialog) ; 
                	// Non-cancelable so the user cannot dismiss it with back; the download is
                	// stopped through CANCEL_DOWNLOAD.
                	this.getFragment().getDownloadDialog().setCancelable(false);
                	this.getFragment().getDownloadDialog().setProgress(0);
                	this.getFragment().getDownloadDialog().setMax(100);
                	
                	/** show dialog progress*/
                	this.getFragment().getDownloadDialog().show();
                }else if(this.getFragment().getDownloadDialog() != null){
                            // Rounded and capped at 100 so values above 1.0, such as the 1.2 sent
                            // on completion, still read as full.
                            int percent = (int) Math.round(percentDouble * 100);
                            percent = Math.min(percent, 100);

                            if(null != this.getFragment().getDownloadDialog()){
                                    this.getFragment().getDownloadDialog().setProgress(percent);
                            }
                }
                return true;
        }

        private void init_hajj() {
        }

		private void singleClick() {
			// Toggles the loading overlay only when a notif dialog was dismissed; the second such
			// click hides it again.
			if(getFragment().dismissNotifDialog()){
				CustomLoading laCustomLoading = getFragment().getCustomLoading();
				if(!laCustomLoading.isShown()){
					laCustomLoading.setVisibility(View.VISIBLE);				
				}else{
					laCustomLoading.setVisibility(View.GONE);
				}
			}	
		}

        public void setFragment(HajjFirstFragment fragment) {
                // Validated through CommonUtility before storing; every handler action assumes a
                // fragment is present.
                CommonUtility.throwNullMessage(fragment, "need to parse not null fragment ");
                this.fragment = fragment;
        }

        public HajjFirstFragment getFragment() {
                return fragment;
        }
        
}
