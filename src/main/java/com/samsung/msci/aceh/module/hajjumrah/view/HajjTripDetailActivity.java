/*
 * Sets up the Hajj trip detail screen: an action bar with an up button, a custom title view in
 * place of the default title, and a content frame that holds the detail fragment. The fragment is
 * added only on a fresh start, and the up button finishes the activity.
 */
package com.samsung.msci.aceh.module.hajjumrah.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.samsung.msci.aceh.features.quran.presentation.ui.component.textView.CustomTextView;
import com.samsung.msci.aceh.module.hajjumrah.R;
import com.samsung.msci.aceh.module.hajjumrah.utility.CommonUtility;
import com.samsung.msci.aceh.module.hajjumrah.utility.Factory;

/**
 * Trip detail screen: hosts {@link HajjTripDetailFragment}, which reads the TRIP_SUB extra of this
 * activity's intent.
 */
public class HajjTripDetailActivity extends BaseActionActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hajj_main);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        // Hides the stock title so only the custom view inflated below appears in the bar.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        LayoutInflater inflator = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so layout parameters on the layout's root are not applied.
        View v = inflator.inflate(R.layout.hajj_actionbar_title, null);
        CustomTextView txtTitle = (CustomTextView) v
                .findViewById(R.id.txt_Hajj_Actionbar_Title);
        CommonUtility.setFont(txtTitle, CommonUtility.robotoBoldCondense);
        getSupportActionBar().setIcon(R.drawable.ic_transparancy);
        getSupportActionBar().setCustomView(v);

        // On recreation the fragment manager restores the earlier fragment itself; adding one here
        // as well would stack a duplicate.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = Factory.getInstance().createFragmentTransaction(this);
            transaction.replace(R.id.fl_hajj_main_activity, new HajjTripDetailFragment());
            transaction.commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // The call reaches the superclass even after finish, so its own handling of the item still
        // runs.
        return super.onOptionsItemSelected(item);
    }
}
