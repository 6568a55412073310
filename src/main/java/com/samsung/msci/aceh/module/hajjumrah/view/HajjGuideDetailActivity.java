/*
 * Hosts the hajj guide or prayer detail list under a custom action-bar title. The intent's
 * GENERAL_TYPE extra sets the title, 100 for guide and 101 for prayers, and is also passed to the
 * base class. The actual list is a HajjGuideDetailFragment placed into fl_hajj_main_activity.
 */
package com.samsung.msci.aceh.module.hajjumrah.view;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.samsung.msci.aceh.module.hajjumrah.R;
import com.samsung.msci.aceh.module.hajjumrah.utility.CommonUtility;
import com.samsung.msci.aceh.module.hajjumrah.utility.Factory;
import com.samsung.msci.aceh.features.quran.presentation.ui.component.textView.CustomTextView;
import com.samsung.msci.aceh.module.hajjumrah.view.ui.SubContentTextView;

public class HajjGuideDetailActivity extends BaseActionActivity {
        
	@Override
        protected void onCreate(Bundle savedInstanceState) {
                // The layout must be set before the action bar is configured and before init()
                // places a fragment into its container.
                super.onCreate(savedInstanceState);
                setContentView(R.layout.fragment_hajj_guide_detail);
                // ActionBar
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayShowCustomEnabled(true);
                getSupportActionBar().setDisplayShowTitleEnabled(false);

                // The title view is inflated without a parent because the action bar adopts it
                // through setCustomView below.
                LayoutInflater inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                View v = inflator.inflate(R.layout.hajj_actionbar_title, null);

                // If you want to modify any of the view, you can do it here :
                try {
                        CustomTextView tittle = ((CustomTextView) v.findViewById(R.id.txt_Hajj_Actionbar_Title));
                        // Missing extras throw NullPointerException here. The catch below logs it,
                        // leaving the title unset while the action bar is still configured.
                        int typeGeneral = getIntent().getExtras().getInt(SubContentTextView.GENERAL_TYPE);
                        super.setType(typeGeneral);
                        switch (typeGeneral) {
                        // 100 is the guide group, the same cat_group value HajjGuideFragment
                        // queries for.
                        case 100:
                                tittle.setText(getResources().getString(R.string.hajj_guide));
                                break;
                        case 101:
                                tittle.setText(getResources().getString(R.string.hajj_doa));
                                break;
                            default:
                                    // Any other type leaves the title empty and only logs; the
                                    // fragment is still created.
                                    Log.d(HajjDoaFragment.DEBUG_TAG, "switch-case problem for your choice : " + typeGeneral + " --> must be between GeneralCategory.ID_DOA or GeneralCategory.ID_GUIDANCE");
                        }
                        CommonUtility.setFont(tittle, CommonUtility.robotoBoldCondense);
                } catch (NullPointerException e) {
                        Log.d(HajjDoaFragment.DEBUG_TAG, "null in HajjGuideDetailActivity : "+e.getMessage());
                }

                // Transparency
                getSupportActionBar().setIcon(R.drawable.ic_transparancy);
                // Set after the title text and font, so the action bar shows the finished view.
                getSupportActionBar().setCustomView(v);
                // -- ActionBar

                init();
        }

        /**
         * Replaces whatever sits in the container with a new detail fragment. The fragment reads
         * its data from this activity's intent, not from fragment arguments.
         */
        private void init() {
                /* set layout */
                FragmentTransaction ft = Factory.getInstance().createFragmentTransaction(this);
                HajjGuideDetailFragment frag = new HajjGuideDetailFragment();
                ft.replace(R.id.fl_hajj_main_activity, frag);
                ft.commit();
        }
        

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
                switch (item.getItemId()) {
                case android.R.id.home:
                        // Home closes this screen and returns to the caller; the event is still
                        // passed to the base class afterward.
                        finish();
                        break;
                }
                return super.onOptionsItemSelected(item);
        }

}
