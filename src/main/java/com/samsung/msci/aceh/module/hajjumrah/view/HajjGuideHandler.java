/*
 * Fills the guide fragment's view with category rows when it receives INIT_GUIDE_FRAGMENT with a
 * List of GeneralCategory in msg.obj. A message whose object is not a List, or a failure while
 * rendering, is only logged.
 */
package com.samsung.msci.aceh.module.hajjumrah.view;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.samsung.msci.aceh.module.hajjumrah.model.GeneralCategory;
import com.samsung.msci.aceh.module.hajjumrah.utility.CommonUtility;

import java.util.List;

public class HajjGuideHandler extends Handler {
        private Fragment fragment;
        /**
         * Message code 0; it is also the default what of a Message, so a Message sent without a
         * what set is handled as this code.
         */
        public final static int INIT_GUIDE_FRAGMENT = 0;

        /*
         * (non-Javadoc)
         * 
         * @see android.os.Handler#handleMessage(android.os.Message)
         */
        @Override
        public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                case INIT_GUIDE_FRAGMENT:
                        try {
                                // If obj is not a List, the cast throws and is logged. Element
                                // types are not checked here.
                                List<GeneralCategory> generalCatList = (List<GeneralCategory>) msg.obj;
                                init_guide(generalCatList);
                        } catch (ClassCastException e) {
                                Log.e("DEBUG", "init_guide_fragment");
                        }
                        break;
                default:
                }
        }

        private void init_guide(List<GeneralCategory> generalCatList) {
                try {
                        // Renders into the fragment's activity and root view; a null fragment or a
                        // detached view is caught below and logged.
                        CommonUtility.getInstance().addGeneralCategory(this.fragment.getActivity(), this.fragment.getView(), generalCatList);
                } catch (NullPointerException e) {
                        Log.d("DEBUG", "init_guide has miss data");
                }
        }

        public HajjGuideHandler(Fragment fragment) {
                // Stores the fragment only when CommonUtility.throwNullMessage returns true.
                // Otherwise the field stays null, and init_guide falls into its
                // NullPointerException log.
                if (CommonUtility.throwNullMessage(fragment)) {
                        this.fragment = fragment;
                }
        }

}
