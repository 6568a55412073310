/*
 * Builds the trip tab of the hajj screen: it shows the trip section of the shared base layout,
 * marks the trip tab selected, and sends clicks on the guide and doa tabs to swap this fragment
 * out of fl_hajj_main_activity. On creation it logs an analytics event, creates the handler and
 * controller the rest of the module reaches through the getters, and starts a cursor loader over
 * the joined trip content URI. When the cursor arrives, CommonUtility renders it into the layout
 * that getView returns.
 */
package com.samsung.msci.aceh.module.hajjumrah.view;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.samsung.msci.aceh.module.hajjumrah.R;
import com.samsung.msci.aceh.module.hajjumrah.controller.HajjTripController;
import com.samsung.msci.aceh.module.hajjumrah.database.HajjDatabaseHelper;
import com.samsung.msci.aceh.module.hajjumrah.utility.CommonUtility;
import com.samsung.msci.aceh.module.hajjumrah.utility.Factory;
import com.samsung.msci.aceh.utility.analytic.AnalyticUtility;

import java.util.HashMap;

public class HajjTripFragment extends HajjBaseFragment implements View.OnClickListener,
		LoaderManager.LoaderCallbacks<Cursor> {
	
	/**
	 * Created in onCreateView and passed to the controller, so the controller and this fragment
	 * share one handler; both are null before onCreateView runs.
	 */
	private HajjTripHandler handler;
	private HajjTripController controller;
	/**
	 * Guide and doa get this fragment as click listener; the trip tab has no listener and is only
	 * shown as selected, being the current tab.
	 */
	private LinearLayout ll_hajj_guide, ll_hajj_doa, ll_hajj_trip;
	private View view;
	/**
	 * Columns asked of the joined trip and sub-trip query, in this order; the cursor given to
	 * onLoadFinished holds exactly these.
	 */
	public static final String[] PROJECTION = new String[] {
		"tripid",
		"tripname",
		"tripicon",
		"triporder",
		"subtripid",
		"subtripname",
		"subtripdesc",
		"subtripimage",
		"subtriporder",
};

	/**
	 * Id passed to initLoader and matched in onCreateLoader; INIT_CARD_LOADER has no case there.
	 */
	public static final int URL_LOADER = 0;
	public static final int INIT_CARD_LOADER = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Stored so the getView override returns this layout, which the handler and CommonUtility
		// draw into.
		this.view = super.initBaseView(inflater);
		RelativeLayout rl = (RelativeLayout) view
				.findViewById(R.id.rl_hajj_trip_bigger);
		rl.setVisibility(View.VISIBLE);
		
		this.ll_hajj_guide = (LinearLayout) view
				.findViewById(R.id.ll_hajj_guide);
		this.ll_hajj_doa = (LinearLayout) view.findViewById(R.id.ll_hajj_doa);
		this.ll_hajj_trip = (LinearLayout) view.findViewById(R.id.ll_hajj_trip);
		this.ll_hajj_doa.setOnClickListener(this);
		this.ll_hajj_guide.setOnClickListener(this);
		this.ll_hajj_trip.setSelected(true);
		this.handler = new HajjTripHandler(this);
		this.controller = new HajjTripController(this, handler);
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("HAJJ_MODULE", "Trip");
		AnalyticUtility.logAnalytics("HAJJ_MODULE", params, getActivity().getApplicationContext());
		
		// Args are null because onCreateLoader ignores them; when the query ends, onLoadFinished
		// receives the cursor.
		getLoaderManager().initLoader(URL_LOADER, null, this);
		
		return view;
	}

	@Override
	public void onClick(View v) {
		// A transaction is built on every click but committed only when the id matches one of the
		// two tabs below.
		FragmentTransaction transaction = Factory.getInstance()
				.createFragmentTransaction(getActivity());
		if (v.getId() == R.id.ll_hajj_guide) {
			HajjGuideFragment guide = new HajjGuideFragment();
			transaction.replace(R.id.fl_hajj_main_activity, guide);
			transaction.commit();
		} else if (v.getId() == R.id.ll_hajj_doa) {
			HajjDoaFragment doa = new HajjDoaFragment();
			transaction.replace(R.id.fl_hajj_main_activity, doa);
			transaction.commit();
		}

	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Any id other than URL_LOADER gets null instead of a loader.
		switch (id){
			case URL_LOADER:
				// Returns a new CursorLoader
				CursorLoader cursorLoader = new CursorLoader(
						getActivity(), HajjDatabaseHelper.HAJJ_TRIPJOIN_CONTENT_URI,
						PROJECTION,
						null,
						null, null);
				return cursorLoader;
		}
		return null;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		CommonUtility.getInstance().mapCursorToTripCategory(getActivity(),
				getView(), cursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public HajjTripController getController() {
		return controller;
	}

	public HajjTripHandler getHandler() {
		return handler;
	}

	/**
	 * Returns the layout saved in onCreateView rather than the framework's view; before that it is
	 * null.
	 */
	@Override
	public View getView() {
		return view;
	}

}
