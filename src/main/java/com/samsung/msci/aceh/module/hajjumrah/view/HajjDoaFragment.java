/*
 * Shows the Doa tab of the hajj module. It builds the shared base layout from HajjBaseFragment,
 * marks the Doa tab as selected, and lets the guide and trip tabs swap in their own fragments. A
 * CursorLoader queries the joined hajj content for category group 101. When the cursor arrives,
 * CommonUtility maps its rows into card views inside this fragment's root view. An analytics event
 * naming Doa is logged each time the view is created.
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
import com.samsung.msci.aceh.module.hajjumrah.controller.HajjDoaController;
import com.samsung.msci.aceh.module.hajjumrah.database.HajjDatabaseHelper;
import com.samsung.msci.aceh.module.hajjumrah.model.GeneralCategory;
import com.samsung.msci.aceh.module.hajjumrah.utility.CommonUtility;
import com.samsung.msci.aceh.module.hajjumrah.utility.Factory;
import com.samsung.msci.aceh.utility.analytic.AnalyticUtility;

import java.util.HashMap;
import java.util.Map;

public class HajjDoaFragment extends HajjBaseFragment implements View.OnClickListener,
        LoaderManager.LoaderCallbacks<Cursor> {
    private HajjDoaController controller;
    private HajjDoaHandler handler;
    private View view;
    private LinearLayout llHajjGuide;
    private LinearLayout llHajjTrip;
    private LinearLayout llHajjDoa;
    public static String DEBUG_TAG = "DEBUG";

    /**
     * Loader id. onCreateView starts the loader with the literal 0, which matches this value, and
     * onCreateLoader returns null for any other id.
     */
    private static final int URL_LOADER = 0;

    public HajjDoaFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is kept in a field because getView is overridden to return it, and
        // onLoadFinished hands that view to the card mapper.
        view = super.initBaseView(inflater);
        RelativeLayout rlHajjTripBigger = (RelativeLayout) view.findViewById(R.id.rl_hajj_trip_bigger);
        rlHajjTripBigger.setVisibility(View.VISIBLE);

        llHajjGuide = (LinearLayout) view.findViewById(R.id.ll_hajj_guide);
        llHajjTrip = (LinearLayout) view.findViewById(R.id.ll_hajj_trip);
        llHajjDoa = (LinearLayout) view.findViewById(R.id.ll_hajj_doa);

        llHajjTrip.setOnClickListener(this);
        llHajjGuide.setOnClickListener(this);
        // The Doa tab gets no click listener, so tapping the current tab does nothing; it is only
        // shown as selected.
        llHajjDoa.setSelected(true);

        handler = new HajjDoaHandler(this);
        controller = new HajjDoaController(this);

        Map<String,String> bundle = new HashMap<>();
        bundle.put("HAJJ_MODULE", "Doa");
        AnalyticUtility.logAnalytics("HAJJ_MODULE", bundle, getActivity().getApplicationContext());

        // If a loader with this id already exists, initLoader reuses it, so a recreated view
        // receives the last cursor instead of starting a new query.
        getLoaderManager().initLoader(0, null, this);

        return view;
    }

    @Override
    public void onClick(View v) {
        // Each tab click replaces whatever is in fl_hajj_main_activity with a new fragment
        // instance. A click from any other view creates the transaction but never commits it.
        FragmentTransaction fragmentTransaction = Factory.getInstance()
                .createFragmentTransaction(getActivity());
        if (v.getId() == R.id.ll_hajj_guide) {
            HajjGuideFragment hajjGuideFragment = new HajjGuideFragment();
            fragmentTransaction.replace(R.id.fl_hajj_main_activity, hajjGuideFragment);
            fragmentTransaction.commit();
        } else if (v.getId() == R.id.ll_hajj_trip) {
            HajjTripFragment hajjTripFragment = new HajjTripFragment();
            fragmentTransaction.replace(R.id.fl_hajj_main_activity, hajjTripFragment);
            fragmentTransaction.commit();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        switch (i) {
            case URL_LOADER:
                // Selects rows whose cat_group equals 101, with GeneralCategory.PROJECTION as the
                // columns and no sort order.
                return new CursorLoader(getActivity(),
                        HajjDatabaseHelper.HAJJ_JOIN_CONTENT_URI,
                        GeneralCategory.PROJECTION,
                        "cat_group=?",
                        new String[]{String.valueOf(101)},
                        null
                );
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Runs for each new cursor. The loader owns the cursor, so it is not closed here.
        CommonUtility.getInstance().mapCursorToCardForDoa(getActivity(), getView(), cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public HajjDoaController getController() {
        return controller;
    }

    public HajjDoaHandler getHandler() {
        return handler;
    }

    /**
     * Overridden to return the view built in onCreateView, so it is null until that method has
     * run.
     */
    @Override
    public View getView() {
        return view;
    }
}
