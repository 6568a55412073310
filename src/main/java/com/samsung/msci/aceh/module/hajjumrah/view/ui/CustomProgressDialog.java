/*
 * Download progress dialog bound to a HajjFirstFragment: it shows a progress bar, a percentage
 * text and a cancel button from the hajj_progress_dialog layout. The caller sets the bar's scale
 * with setMax and then pushes values through one of the setProgress forms. The cancel button asks
 * the fragment's controller to cancel the download and then closes the dialog.
 */
package com.samsung.msci.aceh.module.hajjumrah.view.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.samsung.msci.aceh.features.quran.presentation.ui.component.textView.CustomTextView;
import com.samsung.msci.aceh.module.hajjumrah.R;
import com.samsung.msci.aceh.module.hajjumrah.view.HajjFirstFragment;

public class CustomProgressDialog extends Dialog {
	private ProgressBar greenProgressBar;
	/**
	 * Context used to format the percentage text; it is the fragment's activity at construction
	 * time.
	 */
	private Context activity;
	private Button btnYes, btnNo;
	private int maxProgress;
	private CustomTextView tvProgressPercentage;
	private TextView tvDownloadAllRemainingSurah, tvDownloadCancelMessage;
	private LinearLayout llQuranDownloadProgress, llQuranDownloadCancel;
	private HajjFirstFragment fragment;
	private Button btnCancel;

	public CustomProgressDialog(HajjFirstFragment fragment) {
		// The fragment must be attached here, since its activity gives both the dialog context and
		// the font assets.
		super(fragment.getActivity(), R.style.QuranProgressDialog);
		this.activity = fragment.getActivity();
		this.fragment = fragment;
		// Android requires window features to be requested before setContentView and throws
		// otherwise, so this order must stay.
		this.requestWindowFeature(1);
		this.setContentView(R.layout.hajj_progress_dialog);
		this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		// The findViewById lookups work only after setContentView has set the layout.
		greenProgressBar = (ProgressBar) this.findViewById(R.id.ProgressBar);
		greenProgressBar.setProgress(0);
		btnCancel = (Button) this.findViewById(R.id.btnCancel);
		// The listener is a field initializer, and those run before this constructor body, so it
		// is already set here.
		btnCancel.setOnClickListener(viewDismissClickListener);
		
		// The font is loaded from the app's assets on each construction and applied only to the
		// cancel button.
		Typeface typeface = Typeface.createFromAsset(fragment.getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
		btnCancel.setTypeface(typeface);
		
		tvProgressPercentage = (CustomTextView) this.findViewById(R.id.tv_hajj_percentege);
		// Starts at "0%" to match the bar's initial progress of 0.
		tvProgressPercentage.setText("0%");
		llQuranDownloadProgress = (LinearLayout) this.findViewById(R.id.ll_hajj_download_progress);
	}

	/**
	 * Kept for getMaxProgress; the bar scales progress against it.
	 */
	public void setMax(int maxProgress) {
		this.maxProgress = maxProgress;
		greenProgressBar.setMax(maxProgress);
	}

	public void setProgress(int updateProgress) {
		// The same number goes to the text and to the bar position.
		tvProgressPercentage.setText(activity.getString(R.string.download_progress_percent, updateProgress));
		greenProgressBar.setProgress(updateProgress);
	}

	/**
	 * Lets the bar and the text differ; for example, with max 60 the bar can sit at 30 while the
	 * text shows 50.
	 */
	public void setProgress(int updateProgressBar, int updateTextView) {
		tvProgressPercentage.setText(activity.getString(R.string.download_progress_percent, updateTextView));
		greenProgressBar.setProgress(updateProgressBar);
	}

	@Override
	public void setCancelable(boolean flag) {
		super.setCancelable(flag);
	}

	public void show() {
		super.show();
	}

	private final View.OnClickListener viewDismissClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The download is cancelled before the dialog is dismissed, through the fragment held
			// at click time.
			fragment.getController().cancelDownload();
			dismiss();
		}
	};

	public void dismiss() {
		super.dismiss();
	}

	public ProgressBar getCustomProgressBar() {
		return greenProgressBar;
	}

	public Button getBtnCancel() {
		return btnCancel;
	}

	public Button getBtnYes() {
		return btnYes;
	}

	public Button getBtnNo() {
		return btnNo;
	}

	public TextView getTvProgressPercentage() {
		return tvProgressPercentage;
	}

	public TextView getTvDownloadAllRemainingSurah() {
		return tvDownloadAllRemainingSurah;
	}

	public TextView getTvDownloadCancelMessage() {
		return tvDownloadCancelMessage;
	}

	public LinearLayout getLlQuranDownloadProgress() {
		return llQuranDownloadProgress;
	}

	public LinearLayout getLlQuranDownloadCancel() {
		return llQuranDownloadCancel;
	}

	public HajjFirstFragment getFragment() {
		return this.fragment;
	}

	public void setFragment(HajjFirstFragment fragment) {
		this.fragment = fragment;
	}

	public int getMaxProgress() {
		return maxProgress;
	}

}
