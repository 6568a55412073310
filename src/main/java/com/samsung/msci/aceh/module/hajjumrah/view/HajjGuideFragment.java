/*
 * Guide tab of the hajj module. It shows the base hajj layout with guide selected, and links the
 * trip and prayer tabs to swap in their fragments. On creation it logs an analytics event, creates
 * its handler and controller, and starts a CursorLoader for categories whose cat_group is 100.
 * When the loader finishes, CommonUtility maps the cursor onto the stored root view.
 */
package com.samsung.msci.aceh.module.hajjumrah.view;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.samsung.msci.aceh.module.hajjumrah.R;
import com.samsung.msci.aceh.module.hajjumrah.controller.HajjGuideController;
import com.samsung.msci.aceh.module.hajjumrah.database.HajjDatabaseHelper;
import com.samsung.msci.aceh.module.hajjumrah.model.GeneralCategory;
import com.samsung.msci.aceh.module.hajjumrah.utility.CommonUtility;
import com.samsung.msci.aceh.module.hajjumrah.utility.Factory;
import com.samsung.msci.aceh.utility.analytic.AnalyticUtility;

import java.util.HashMap;
import java.util.Map;

public class HajjGuideFragment extends HajjBaseFragment implements
        View.OnClickListener , LoaderManager.LoaderCallbacks<Cursor> {
    //controller related fields
    private HajjGuideHandler handler;
    private HajjGuideController controller;
    private View view;
    
    private LinearLayout llHajjTrip,llHajjDoa,llHajjGuide ;
    
    /**
     * Loader id; onCreateLoader returns null for any other id.
     */
    private static final int URL_LOADER = 0;
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        // The view comes from HajjBaseFragment and is kept in a field, because getView() below
        // returns this field.
        view = super.initBaseView(inflater);
        RelativeLayout l = (RelativeLayout)view.findViewById(R.id.rl_hajj_trip_bigger);
        l.setVisibility(View.VISIBLE);
        
        llHajjTrip = (LinearLayout) view.findViewById(R.id.ll_hajj_trip);
        llHajjDoa = (LinearLayout) view.findViewById(R.id.ll_hajj_doa);
        llHajjGuide = (LinearLayout) view.findViewById(R.id.ll_hajj_guide);
        
        llHajjDoa.setOnClickListener(this);
        llHajjTrip.setOnClickListener(this);
        // Guide marks itself selected and gets no listener, so tapping it does nothing.
        llHajjGuide.setSelected(true);

   		Map<String,String> logEvent = new HashMap<String,String>();
   		logEvent.put("HAJJ_MODULE", "Panduan");
   		AnalyticUtility.logAnalytics("HAJJ_MODULE" , logEvent , this.getActivity().getApplicationContext());

        this.handler = new HajjGuideHandler(this);
        this.controller = new HajjGuideController();
        
        // Started after the view is stored, because onLoadFinished renders into getView().
        getLoaderManager().initLoader(URL_LOADER, null, this);
        
        return this.view;
	}
	
	@Override
	public void onClick(View view) {
		// The transaction is committed only for the trip and doa ids; any other clicked view
		// leaves it unused.
		FragmentTransaction ft = Factory.getInstance().createFragmentTransaction(getActivity());
    	if(view.getId()==R.id.ll_hajj_trip){
    		Fragment frag = new HajjTripFragment();
    		ft.replace(R.id.fl_hajj_main_activity, frag);
            ft.commit();
    	}else if(view.getId()==R.id.ll_hajj_doa){
    		Fragment frag = new HajjDoaFragment();
    		ft.replace(R.id.fl_hajj_main_activity, frag);
            ft.commit();
    	}
    	
    }

	@Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch(id){
		case URL_LOADER:
			// Selects rows of group 100 from the joined hajj content, using
			// GeneralCategory.PROJECTION as the column list.
			return new CursorLoader(getActivity(), HajjDatabaseHelper.HAJJ_JOIN_CONTENT_URI, GeneralCategory.PROJECTION, "cat_group=?" , new String[]{String.valueOf(100)}, null);
	    }
    
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
    	// Rebuilds the category list from each delivered cursor, so it reruns whenever the loader
    	// delivers new data.
    	CommonUtility.getInstance().mapCursorToGeneralCategory2(this.getActivity(), this.getView(), data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    	
    }
	
	@Override
	public void onResume(){
	    super.onResume();
	}
	
	public HajjGuideController getController(){
	  return this.controller;
	}
	
	public HajjGuideHandler getHandler(){
	  return this.handler;
	}

	@Override
	public View getView() {
		return view;
	}

}
