/*
 * Shows the entries of one hajj sub-category in a quick-return list. The sub-category is read from
 * the hosting activity's intent and kept in a field. onCreateView creates a HajjGuideDetailHandler
 * and a controller bound to it, prepares the list, then asks the controller to initialise the
 * detail. The handler later builds a GuideCardAdapter from getSelectedCursor() and sets it on
 * getLvVerse(), so both must be filled in before the handler gets INIT_GUIDE_DETAIL.
 */
package com.samsung.msci.aceh.module.hajjumrah.view;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.samsung.msci.aceh.module.hajjumrah.R;
import com.samsung.msci.aceh.module.hajjumrah.controller.HajjGuideDetailController;
import com.samsung.msci.aceh.module.hajjumrah.model.GeneralSubCategory;
import com.samsung.msci.aceh.module.hajjumrah.utility.Factory;
import com.samsung.msci.aceh.module.hajjumrah.view.ui.CustomQuickReturnListView;
import com.samsung.msci.aceh.module.hajjumrah.view.ui.SubContentTextView;

public class HajjGuideDetailFragment extends Fragment {

        /**
         * Filled from the GENERAL_SUB extra; it stays null when the activity was started without
         * extras.
         */
        private GeneralSubCategory generalSub;

        /**
         * Read by HajjGuideDetailHandler as the data source for the list adapter.
         */
        private Cursor selectedCursor;

        private HajjGuideDetailFragment fragment;

        /**
         * Created in onCreateView before the controller, because the controller is built with it.
         */
        private HajjGuideDetailHandler handler;

        private HajjGuideDetailController controller;

        private CustomQuickReturnListView lvVerse;

        private ViewPager vpHajjTrip;

        /*
         * (non-Javadoc)
         * 
         * @see androidx.fragment.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
                // The handler keeps this fragment and its activity, so it is recreated every time
                // the view is created.
                this.setHandler(Factory.getInstance().createHajjGuideHandler(this));
                this.setController(Factory.getInstance().createHajjGuideController(this, this.getHandler()));
                View rootView = inflater.inflate(R.layout.fragment_hajj_guide_detail_list, container, false);
                
                //get bundle
                Bundle bundle = getActivity().getIntent().getExtras();
                if(bundle!=null){
                	this.setGeneralSubCategory((GeneralSubCategory)bundle.getSerializable(SubContentTextView.GENERAL_SUB));
                }
                
                lvVerse = (CustomQuickReturnListView) rootView.findViewById(R.id.lvHajjGuideDetail);
                
                // The footer is added here, before the handler sets the adapter, so it appears
                // below the last card.
                LinearLayout footer = (LinearLayout) inflater.inflate(R.layout.hajj_empty_footer, null);
        		lvVerse.addFooterView(footer);
  
                lvVerse.setOnScrollListener(new AbsListView.OnScrollListener() {

        			@Override
        			public void onScrollStateChanged(AbsListView view, final int scrollState) {
        			}

        			@Override
        			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
        					int totalItemCount) {
        			}

        		});

                // Runs last so lvVerse and the sub-category are already set when the controller
                // and handler use them.
                if (this.controller != null) {
                        this.controller.initDetailGuide(this);
                }
        	    return rootView;
        }

        public ViewPager getVpHajjTrip() {
                return vpHajjTrip;
        }

        public void setVpHajjTrip(ViewPager vpHajjTrip) {
                this.vpHajjTrip = vpHajjTrip;
        }

        public HajjGuideDetailHandler getHandler() {
                return handler;
        }

        public void setHandler(HajjGuideDetailHandler handler) {
                this.handler = handler;
        }

        public HajjGuideDetailFragment getFragment() {
                return fragment;
        }

        public void setFragment(HajjGuideDetailFragment fragment) {
                this.fragment = fragment;
        }

        public HajjGuideDetailController getController() {
                return controller;
        }

        public void setController(HajjGuideDetailController controller) {
                this.controller = controller;
        }

        public Cursor getSelectedCursor() {
                return selectedCursor;
        }

        public void setSelectedCursor(Cursor selectedCursor) {
                this.selectedCursor = selectedCursor;
        }

        /**
         * Used by the handler to attach the adapter; null until onCreateView has run.
         */
        public CustomQuickReturnListView getLvVerse() {
                return this.lvVerse;
        }

        public void setLvVerse(CustomQuickReturnListView lvVerse) {
                this.lvVerse = lvVerse;
        }

		public GeneralSubCategory getGeneralSubCategory() {
			return generalSub;
		}

		public void setGeneralSubCategory(GeneralSubCategory generalSub) {
			this.generalSub = generalSub;
		}

}
