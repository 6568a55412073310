/*
 * Turns messages posted to it into changes on a feedback screen: filling the default email fields,
 * showing or dismissing that screen's progress dialog, and showing toasts for results and errors.
 * The fragment passed in owns the views and the dialog, and every method reaches them through it,
 * so the fragment's views must exist before a message arrives. Each of the three result codes
 * dismisses the dialog before anything else, so a WHAT_SHOW_PROGRESS followed by any result code
 * leaves no dialog open.
 */
package com.samsung.msci.aceh.module.quran.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.samsung.msci.aceh.module.quran.utility.CommonUtility;

public class QuranFeedbackHandler extends Handler {

	private static final String TAG = QuranFeedbackHandler.class.getSimpleName();

	/**
	 * These values are matched against Message.what, and handleMessage ignores any other value.
	 */
	public static final int WHAT_INIT = 0;
	public static final int WHAT_INVALID_INPUT = 1;
	public static final int WHAT_SEND_SUCCESS = 2;
	public static final int WHAT_ERROR = 3;
	public static final int WHAT_SHOW_PROGRESS = 4;
	
	private QuranFeedbackFragment fragment;
	
    /** Getters **/
	
	public Activity getActivity(){
		return fragment.getActivity();
	}

	public QuranFeedbackFragment getFragment(){
		return fragment;
	}
	
    /** End Getters **/
	
	/**
	 * @param fragment
	 *            feedback fragment whose views this handler updates
	 */
	public QuranFeedbackHandler(QuranFeedbackFragment fragment) {
		this.fragment = fragment;
	}

	
	/**
	 * Handle message
	 */
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// For the three result codes a null obj only dismisses the dialog. A non-null obj must be
		// a String or the cast throws a ClassCastException.
		switch (msg.what) {
		case WHAT_INIT: {
			init();
			break;
		}
		// Invalid input and general errors take the same path: dismiss the dialog, then show obj
		// as a long toast.
		case WHAT_INVALID_INPUT: {
			hideProgressDialog();
			if (msg.obj != null) {
				error((String) msg.obj);
			}
			break;
		}
		case WHAT_ERROR: {
			hideProgressDialog();
			if (msg.obj != null) {
				error((String) msg.obj);
			}
			break;
		}
		case WHAT_SEND_SUCCESS: {
			hideProgressDialog();
			if (msg.obj != null) {
				send((String) msg.obj);
			}
			break;
		}
		case WHAT_SHOW_PROGRESS: {
			showProgressDialog();
			break;
		}
		}
	}

    
	/**
	 * Init email fields with default values
	 */
	private void init(){
		// The sender field gets only a hint, so it stays empty for the user to fill in, while the
		// recipient and subject get real text.
		getFragment().getEtFeedbackFrom().setHint("user@example.com");
		getFragment().getEtFeedbackTo().setText("feedback@mail.example");
		getFragment().getEtFeedbackSubject().setText("Quran");
	}
	
	/**
	 * Show the result of sending the feedback
	 */
	private void send(String message) {
		CommonUtility.showToastInfo(getActivity(), message, Toast.LENGTH_LONG);
	}

	
	/**
	 * Show an error message
	 * 
	 * @param toastMsg
	 *            body of toast to be displayed
	 */
	private void error(String toastMsg) {
		// Dismissing a second time does no harm when the caller already did it, because
		// hideProgressDialog checks isShowing first.
		hideProgressDialog();
		CommonUtility.showToastInfo(getActivity(), toastMsg, Toast.LENGTH_LONG);
	}

	
	/**
	 * Progress Dialog
	 */
	private void showProgressDialog() {
		ProgressDialog progressDialog = getFragment().getDialogProgress();
		// A missing dialog is skipped, and the isShowing check stops a repeated WHAT_SHOW_PROGRESS
		// from calling show twice.
		if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.show();
		}
	}
	
	private void hideProgressDialog() {
		ProgressDialog progressDialog = getFragment().getDialogProgress();
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
	
	
}
