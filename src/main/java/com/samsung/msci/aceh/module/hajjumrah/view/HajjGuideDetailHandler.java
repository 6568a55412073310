/*
 * Message handler for the guide detail screen that attaches a GuideCardAdapter, built from the
 * fragment's selected cursor, to the fragment's list once it gets INIT_GUIDE_DETAIL. The activity
 * is captured at construction as the adapter's context.
 */
package com.samsung.msci.aceh.module.hajjumrah.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.fragment.app.Fragment;

public class HajjGuideDetailHandler extends Handler{
        
        private HajjGuideDetailFragment fragment;
        private Context context;
        
        public final static int CHANGE_PAGE = 0x001;
        public final static int INIT_GUIDE_DETAIL = 0x002;
        /**
         * Accepts a plain Fragment; a wrong type is logged and leaves fragment and context null,
         * while a null one is rejected by setFragment.
         */
        public HajjGuideDetailHandler(Fragment fragment){
                try{
                   this.setFragment((HajjGuideDetailFragment) fragment);
                   this.context = fragment.getActivity();
                }catch(ClassCastException e){
                        Log.d("DEBUG", "HajjGuideDetailHandler(Fragment fragment) : "+e.getLocalizedMessage());
                }
        }
        
        public HajjGuideDetailHandler(HajjGuideDetailFragment fragment){
                this.setFragment(fragment);
                this.context = fragment.getActivity();
        }
        
        @Override
        public void handleMessage(Message msg){
                // Only INIT_GUIDE_DETAIL is acted on; every other code, including CHANGE_PAGE, is
                // just logged.
                switch(msg.what){
                case INIT_GUIDE_DETAIL:
                	initGuideDetail();
                	
                	Log.d("JANE DOE","Message diterima");
                	break;
                default:
                        Log.d("DEBUG", "please provide message id in HajjTripDetailHandler");
                        break;
                }
        }
        
        public void setFragment(HajjGuideDetailFragment fragment){
                // Throws IllegalArgumentException on null.
                if(fragment==null) throw new IllegalArgumentException("need to parse not null fragment ");
                this.fragment = fragment;
        }
        
        private void initGuideDetail(){
        	// Uses the activity captured in the constructor, so the fragment must have been
        	// attached when this handler was created.
        	GuideCardAdapter cursorAdapter = new GuideCardAdapter(context, this.fragment.getSelectedCursor()); 
        	this.fragment.getLvVerse().setAdapter(cursorAdapter);
        }

		public HajjGuideDetailFragment getFragment() {
			return fragment;
		}

}
