/*
 * Builds the user feedback form and leaves validation and sending to QuranFeedbackController.
 * onCreateView inflates the layout, gets a handler and a controller from Factory, binds the four
 * text fields and the send button, and prepares a progress dialog. It calls controller.init last,
 * and the controller reaches the widgets and dialog through the getters.
 */
package com.samsung.msci.aceh.module.quran.view;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.samsung.islamicservicessdk.Logger;
import com.samsung.msci.aceh.module.quran.R;
import com.samsung.msci.aceh.module.quran.controller.QuranFeedbackController;
import com.samsung.msci.aceh.module.quran.utility.Factory;
import com.samsung.msci.aceh.module.quran.view.ui.QuranCustomButton;

/**
 * Fragment Feedback dari user.
 */
public class QuranFeedbackFragment extends Fragment implements View.OnClickListener {

	private QuranFeedbackController controller = null;

	private Handler handler = null;

	/*
	 * Widgets dalam satu layout yang sama
	 * FOR : { QuranFeedbackActivity }
	 */
	private EditText etFeedbackFrom, etFeedbackTo, etFeedbackSubject, etFeedbackContent;
	private QuranCustomButton btnFeedbackSend;
	private ProgressDialog dialogProgress;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.ilog("ONCREATEVIEW", this);
		View view = inflater.inflate(R.layout.fragment_quran_feedback, container, false);
		// The handler is created first because the controller is built with it.
		handler = Factory.getInstance().createQuranFeedbackHandler(this);
		controller = Factory.getInstance().createQuranFeedbackController(this, handler);

		etFeedbackFrom = (EditText) view.findViewById(R.id.etQuranFeedbackFrom);
		etFeedbackTo = (EditText) view.findViewById(R.id.etQuranFeedbackTo);

		etFeedbackSubject = (EditText) view.findViewById(R.id.etQuranFeedbackSubject);
		etFeedbackContent = (EditText) view.findViewById(R.id.etQuranFeedbackContent);

		btnFeedbackSend = (QuranCustomButton) view.findViewById(R.id.btQuranFeedbackSend);
		btnFeedbackSend.setOnClickListener(this);
		etFeedbackContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					/*
					 * ketika fokus maka text harus di rata
					 * dari paling atas
					 */
					etFeedbackContent.setGravity(Gravity.NO_GRAVITY);
				} else {
					/*
					 * ketika text null / empty maka harus align center
					 * ketika text ada isi maka jgn di rubah lagi 
					 * masih di rata paling atas
					 */
					if ("".equals(etFeedbackContent.getText().toString())) {
						etFeedbackContent.setGravity(Gravity.CENTER);
					} else {
						etFeedbackContent.setGravity(Gravity.NO_GRAVITY);
					}
				}
			}
			
		});
		/* Field tujuan dan subjek tidak dapat diubah */
		etFeedbackTo.setEnabled(false);
		etFeedbackSubject.setEnabled(false);

		dialogProgress = new ProgressDialog(getActivity());
		dialogProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// A spinner dialog that the back button cannot dismiss; the fragment only creates it, and
		// showing and hiding it go through getDialogProgress.
		dialogProgress.setCancelable(false);

		// Runs after every widget and the dialog are assigned, so the controller can use them from
		// its init.
		controller.init();

		return view;
	}

	@Override
	public void onClick(View v) {
		// Only the send button triggers validation; clicks from other views are ignored.
		if (v.getId() == R.id.btQuranFeedbackSend) {
			controller.validateInput();
		}
	}

	public Handler getHandler() {
		return this.handler;
	}

	public QuranFeedbackController getController() {
		return this.controller;
	}

	public EditText getEtFeedbackFrom() {
		return this.etFeedbackFrom;
	}

	public EditText getEtFeedbackTo() {
		return this.etFeedbackTo;
	}

	public EditText getEtFeedbackSubject() {
		return this.etFeedbackSubject;
	}

	public EditText getEtFeedbackContent() {
		return this.etFeedbackContent;
	}

	public ProgressDialog getDialogProgress() {
		return this.dialogProgress;
	}

}
