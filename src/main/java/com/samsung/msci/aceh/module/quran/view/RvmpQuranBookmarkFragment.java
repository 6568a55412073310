/*
 * Sets up the bookmark list screen on the state inherited from QuranBookmarkFragment. It creates
 * the handler and controller through Factory, links the controller back to this fragment, and
 * wires the list, empty view, notification dialog and undo bar. It loads the bookmarks only after
 * those views are assigned. A tap on the undo control asks the controller to restore the bookmark
 * removed most recently.
 */
package com.samsung.msci.aceh.module.quran.view;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.samsung.islamicservicessdk.Logger;
import com.samsung.msci.aceh.module.quran.R;
import com.samsung.msci.aceh.module.quran.utility.Factory;
import com.samsung.msci.aceh.module.quran.view.ui.QuranCustomNotificationDialog;

import java.util.Locale;

public class RvmpQuranBookmarkFragment extends QuranBookmarkFragment implements View.OnClickListener{
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		Logger.ilog("ONCREATEVIEW",this);
		View view = inflater.inflate(R.layout.fragment_quran_bookmark_v2, container, false);
		// The controller is built with the inherited handler field, which is read right after
		// setHandler.
		setHandler(Factory.getInstance().createQuranBookmarkHandler(this));
		controller = Factory.getInstance().createQuranBookmarkController(handler, getActivity());
		getController().setFragment(this);
		
	
		
		lvBookmark = (ListView)view.findViewById(R.id.lv_quran_bookmark);
		
		View emptyView  = view.findViewById(R.id.emptyListItem);
		
		lvBookmark.setEmptyView(emptyView);
		
		notifDialog = new QuranCustomNotificationDialog(getActivity());
	
				
		rl_undo = (LinearLayout)view.findViewById(R.id.rl_undo);
		
		tv_undo = (LinearLayout)view.findViewById(R.id.tv_undo);
		
		tv_undo.setClickable(true);
		
		tv_undo.setOnClickListener(this);
		
		// The undo control starts hidden but is already clickable and listening.
		tv_undo.setVisibility(View.GONE);		
		
		
		// Runs after the list and undo views are assigned, so the fragment's views exist when
		// loading starts.
		getController().initBookmarkList();
		
		String in = "in";
		Locale localeIn = new Locale(in);
	    Locale.setDefault(localeIn);
		
		return view;
	}
	
	@Override
	public void onClick(View v) {
		
		if(v.getId() == R.id.tv_undo)
        {
			Log.d("DEBUG", "retrieve back your bookmark undo");
			// Passes the bookmark from getCurrentRemovedBookmark() to the controller's undo.
			getController().onUndo(getCurrentRemovedBookmark());
        }
		
	}
}
