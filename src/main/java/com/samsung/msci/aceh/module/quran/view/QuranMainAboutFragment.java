/*
 * Shows the about screen. When its view is created it builds a handler and a controller from the
 * factory, keeps the label view, and asks the controller to load the about data. It also keeps a
 * clicked flag that onResume resets to false each time the fragment comes back to the foreground.
 */
package com.samsung.msci.aceh.module.quran.view;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.samsung.islamicservicessdk.IslamicServices;
import com.samsung.islamicservicessdk.Logger;
import com.samsung.msci.aceh.module.quran.R;
import com.samsung.msci.aceh.module.quran.controller.QuranMainAboutController;
import com.samsung.msci.aceh.module.quran.utility.Factory;
import com.samsung.msci.aceh.features.quran.presentation.ui.component.textView.CustomTextView;

import java.util.Locale;

public class QuranMainAboutFragment extends Fragment{

	private QuranMainAboutController controller;
	private Handler handler;
	private CustomTextView quranCustomFixedLabel;
	private boolean isClicked = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {	
		Logger.ilog("ONCREATEVIEW", this);
		View v = inflater.inflate(R.layout.fragment_quran_about, container, false);
		// The handler is created first because the controller is given it. The label field is set
		// before initData runs, so anything that initData starts can already reach it through
		// getQuranCustomFixedLabel.
		handler = Factory.getInstance().createQuranMainAboutHandler(this);
		controller = Factory.getInstance().createQuranMainAboutController(this, handler);
		quranCustomFixedLabel = (CustomTextView) v.findViewById(R.id.tv_quran_main_about);
		controller.initData();
		// This sets the process-wide default locale to the language code "in" after the data is
		// loaded. It changes later locale-dependent formatting across the whole app, not only in
		// this fragment.
		Locale.setDefault( new Locale("in"));
			
		return v;
	}
	
	@Override
	public void onResume() {
		setClicked(false);
		super.onResume();
	}

	
	/** Getters **/
	public CustomTextView getQuranCustomFixedLabel() {
		return quranCustomFixedLabel;
	}
	
	public IslamicServices getIslamicServices() {
		// Each call builds a new IslamicServices for the current activity. getActivity returns
		// null while the fragment is not attached.
		return new IslamicServices(getActivity());
	}

	public Handler getHandler() {
		return handler;
	}

	public QuranMainAboutController getController() {
		return controller;
	}
	
	public boolean isClicked() {
		return isClicked;
	}
	
	/** Setters **/
	public void setClicked(boolean isClicked) {
		this.isClicked = isClicked;
	}
	
}
