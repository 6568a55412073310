package app.quran;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.samsung.msci.aceh.R;

import app.quran.audio.Callback;

import logging.Logger;

/**
 * This class is for the Reciter Fragment. It displays dialog for selecting
 * reciters.
 * 
 */
public class ReciterDialogFragment extends DialogFragment {

	private Callback listener;
	private ListView reciterListView;
	private TextView titleView;
	private Handler reciterHandler;
	private SettingsPresenter  reciterAdapter;

	/**
	 * Set dialog UI when first run the fragment.
	 */
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Logger.log("ONCREATEVIEW", this);
		final View view = inflater.inflate(R.layout.fragment_quran_setting_item,
				container, false);
		// This must run before the dialog's content is set, which has not happened yet at this
		// point.
		this.requireDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		this.requireDialog().getWindow().setGravity(Gravity.BOTTOM);
		this.requireDialog().getWindow().setLayout(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		this.requireDialog().getWindow()
				.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		// Create handler
		this.reciterHandler = new ReciterHandler(this);
		this.reciterAdapter =new SettingsPresenter(this.reciterHandler, this.getActivity());

		// Create view
		this.titleView = (TextView) view
				.findViewById(R.id.tv_custom_list_title);
		this.titleView.setText(R.string.quran_reciters);
		this.reciterListView = (ListView) view
				.findViewById(R.id.lv_quran_setting);
		// The selection is requested before the list, so the handler already holds the selected id
		// when it builds the list adapter.
		this.reciterAdapter.sendReciterSetting();
		this.reciterAdapter.sendReciterList();

		return view;
	}

	/**
	 * Configure screen width and height when creating a dialog.
	 */
	@Override
	public void onResume() {

		// The attributes ask for full height, but the following setLayout call resets the height
		// to WRAP_CONTENT. The result is a full-width, content-height dialog anchored to the
		// bottom.
		super.onResume();

		this.requireDialog().getWindow().setGravity(Gravity.BOTTOM);

		// Set to full screen
		ViewGroup.LayoutParams layoutParams = requireDialog().getWindow()
				.getAttributes();
		layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
		this.requireDialog().getWindow().setAttributes(
				(WindowManager.LayoutParams) layoutParams);

		this.requireDialog().getWindow().setLayout(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Callback listener notified when the dialog is dismissed.
	 * 
	 * @param listener
	 */
	public void setListener(Callback listener) {

		this.listener = listener;
	}

	/**
	 * Call back method for DialogFragment.onDismiss(dialog) will be received
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {

		// The listener, when set, runs before the base dismiss handling.
		if (this.listener != null) {
			this.listener.onResult();
		}

		super.onDismiss(dialog);
	}

	/**
	 * @return the reciterAdapter
	 */
	public SettingsPresenter  getReciterAdapter() {
		return reciterAdapter;
	}

	/**
	 * @return the reciterListView
	 */
	public ListView getReciterListView() {
		return reciterListView;
	}
}
