/*
 * Drives the first screen of the hajj module, where the hajj content is downloaded. onCreateView
 * binds the download button, progress views and cancel button. It then creates a DownloadUtility,
 * a handler and a controller; the handler is wrapped in a Messenger, so messages sent through the
 * utility's messenger reach it. The utility's service is started in onResume and stopped in
 * onPause, bracketing the visible period. Clicks and NotifDialog callbacks go to the controller,
 * and the public getters and setters expose the views and dialogs to other classes.
 */
package com.samsung.msci.aceh.module.hajjumrah.view;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Messenger;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.samsung.msci.aceh.module.hajjumrah.R;
import com.samsung.msci.aceh.module.hajjumrah.controller.HajjFirstController;
import com.samsung.msci.aceh.module.hajjumrah.utility.CommonUtility;
import com.samsung.msci.aceh.module.hajjumrah.utility.DownloadUtility;
import com.samsung.msci.aceh.module.hajjumrah.utility.Factory;
import com.samsung.msci.aceh.module.hajjumrah.view.ui.CheckableLinearLayout;
import com.samsung.msci.aceh.module.hajjumrah.view.ui.CustomLoading;
import com.samsung.msci.aceh.module.hajjumrah.view.ui.CustomProgressDialog;
import com.samsung.msci.aceh.module.hajjumrah.view.ui.NotifDialog;

public class HajjFirstFragment extends Fragment implements View.OnClickListener, NotifDialog.ClickEvent {
	private ProgressBar progressBar;
	private LinearLayout hajjButtonUnduh;
	private RelativeLayout hajjProgressbarContainer;
	private TextView progressDesc;
	private Button cancelButton;
	private CustomLoading customLoading;
	private CheckableLinearLayout buttonDownload;
	private AsyncTask<String, Integer, Boolean> activeDownload;
	private LinearLayout customView;
	private ProgressBar greenProgress;


	private DownloadUtility downloadUtility;

	private HajjFirstController controller;
	private HajjFirstHandler handler;
	private NotifDialog notifDialog;
	private CustomProgressDialog downloadDialog;

	public HajjFirstFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_hajj_main, container, false);

		// init runs before initMVC, so the views are bound before the controller is created with
		// this fragment.
		init(view);
		initMVC();

		return view;
	}

	@Override
	public void onClick(View v) {
		// The download button opens the confirmation popup through the controller, and the X
		// button cancels the download.
		if (v.getId() == R.id.bt_viewcontainer_centerbutton) {
			getController().showPopupDialog();

		} else if (v.getId() == R.id.X_Button) {
			getController().cancelDownload();
		}
	}

	private void init(View view) {
		/*
		 * get UI components based on their resource ID and set click
		 * listeners.
		 */
		CommonUtility.throwNullMessage(view);
		setButtonDownload((CheckableLinearLayout) view.findViewById(R.id.bt_viewcontainer_centerbutton));
		getButtonDownload().setChecked(true);
		getButtonDownload().setOnClickListener(this);

		setCustomLoading((CustomLoading) view.findViewById(R.id.customLoading1));
		setHajjProgressbarContainer((RelativeLayout) view.findViewById(R.id.hajj_progressbar_container));
		setProgressBar((ProgressBar) view.findViewById(R.id.hajj_progressBar));
		setProgressDesc((TextView) view.findViewById(R.id.progress_desc));
		setCancelButton((Button) view.findViewById(R.id.X_Button));
		getCancelButton().setOnClickListener(this);

		// No progress dialog exists at start. Unlike most setters here, setDownloadDialog has no
		// null check, so the dialog can be cleared.
		setDownloadDialog(null);
		setHajjButtonUnduh((LinearLayout) view.findViewById(R.id.hajj_button_unduh));
	}

    private void initMVC() {
        // Order inside this line: the DownloadUtility is created and stored; setHandler stores the
        // Factory handler and returns it; that same handler is wrapped in a Messenger and given to
        // the utility. The controller then receives it from getHandler, so the utility and the
        // controller share one handler.
        setDownloadUtility(new DownloadUtility()).setServiceMessenger(new Messenger(setHandler(Factory.getInstance().createHajjMainHandler(this))));
        setController(Factory.getInstance().createHajjMainController(this, getHandler()));
    }

	@Override
	public void onResume() {
		super.onResume();
		// Starts the service each time the fragment resumes. It is paired with serviceStop in
		// onPause, which runs before super.onPause.
		getDownloadUtility().serviceStart(getActivity());
	}

	@Override
	public void onPause() {
		getDownloadUtility().serviceStop();
		super.onPause();
	}

	/**
	 * Returns true only when a dialog existed and was showing, after dismissing it; returns false
	 * when nothing was open, so callers can tell whether anything was closed.
	 */
	public boolean dismissNotifDialog() {
		NotifDialog dialog = getNotifdialog();
		boolean result = (dialog != null && dialog.isShowing());
		if (result) {
			dialog.dismiss();
		}
		return result;
	}

	@Override
	public void onSingleClick() {
		getController().dismissDialog();
	}

	@Override
	public void onPositiveClick() {
		getController().download();
	}

	@Override
	public void onNegativeClick() {
		getController().dismissDialog();
	}

	public final HajjFirstHandler getHandler() {
		return handler;
	}

	/**
	 * Returns the stored handler so initMVC can pass it straight into the Messenger constructor.
	 */
	public final HajjFirstHandler setHandler(HajjFirstHandler handler) {
		CommonUtility.throwNullMessage(handler);
		this.handler = handler;
		return this.handler;
	}

	public HajjFirstController getController() {
		return controller;
	}

	public void setController(HajjFirstController controller) {
		// Most setters here assign only when CommonUtility.throwNullMessage returns true for the
		// argument; otherwise the field keeps its old value.
		if (CommonUtility.throwNullMessage(controller))
			this.controller = controller;
	}

	final DownloadUtility getDownloadUtility() {
		return downloadUtility;
	}

	/**
	 * Returns the stored utility so initMVC can call setServiceMessenger on it in the same
	 * expression.
	 */
	private final DownloadUtility setDownloadUtility(DownloadUtility downloadUtility) {
		this.downloadUtility = downloadUtility;
		return this.downloadUtility;
	}

	public CustomProgressDialog getDownloadDialog() {
		return downloadDialog;
	}

	public void setDownloadDialog(CustomProgressDialog downloadDialog) {
		this.downloadDialog = downloadDialog;
	}

	public NotifDialog getNotifdialog() {
		return notifDialog;
	}

	public void setNotifdialog(NotifDialog notifdialog) {
		if (CommonUtility.throwNullMessage(notifdialog))
			this.notifDialog = notifdialog;
	}

	public ProgressBar getProgressBar() {
		return progressBar;
	}

	public void setProgressBar(ProgressBar progressBar) {
		if (CommonUtility.throwNullMessage(progressBar))
			this.progressBar = progressBar;
	}

	public LinearLayout getHajjButtonUnduh() {
		return hajjButtonUnduh;
	}

	public void setHajjButtonUnduh(LinearLayout hajjButtonUnduh) {
		if (CommonUtility.throwNullMessage(hajjButtonUnduh))
			this.hajjButtonUnduh = hajjButtonUnduh;
	}

	public RelativeLayout getHajjProgressbarContainer() {
		return hajjProgressbarContainer;
	}

	public void setHajjProgressbarContainer(RelativeLayout hajjProgressbarContainer) {
		if (CommonUtility.throwNullMessage(hajjProgressbarContainer))
			this.hajjProgressbarContainer = hajjProgressbarContainer;
	}

	public TextView getProgressDesc() {
		return progressDesc;
	}

	public void setProgressDesc(TextView progressDesc) {
		if (CommonUtility.throwNullMessage(progressDesc))
			this.progressDesc = progressDesc;
	}

	public Button getCancelButton() {
		return cancelButton;
	}

	public void setCancelButton(Button cancelButton) {
		if (CommonUtility.throwNullMessage(cancelButton))
			this.cancelButton = cancelButton;
	}

	public CustomLoading getCustomLoading() {
		return customLoading;
	}

	public void setCustomLoading(CustomLoading customLoading) {
		if (CommonUtility.throwNullMessage(customLoading))
			this.customLoading = customLoading;
	}

	public CheckableLinearLayout getButtonDownload() {
		return buttonDownload;
	}

	public void setButtonDownload(CheckableLinearLayout buttonDownload) {
		if (CommonUtility.throwNullMessage(buttonDownload))
			this.buttonDownload = buttonDownload;
	}

	public AsyncTask<String, Integer, Boolean> getActiveDownload() {
		return activeDownload;
	}

	public void setActiveDownload(AsyncTask<String, Integer, Boolean> activeDownload) {
		if (CommonUtility.throwNullMessage(activeDownload))
			this.activeDownload = activeDownload;
	}

	public LinearLayout getCustomView() {
		return customView;
	}

	public void setCustomView(LinearLayout customView) {
		if (CommonUtility.throwNullMessage(customView))
			this.customView = customView;
	}

	public ProgressBar getGreenProgressBar() {
		return greenProgress;
	}

	/**
	 * Stores the bar in greenProgress, which getGreenProgressBar reads back.
	 */
	public void setGreenProgressBar(ProgressBar progressBar) {
		if (CommonUtility.throwNullMessage(progressBar))
			this.greenProgress= progressBar;
	}
}
