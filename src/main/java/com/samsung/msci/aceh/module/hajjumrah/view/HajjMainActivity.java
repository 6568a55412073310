/*
 * Hosts the hajj module screen. onCreate installs a custom action-bar title, then fills the
 * fl_hajj_main_activity container with one of two fragments. It shows the intro fragment when the
 * hajj content is not yet downloaded, and the trip fragment when it is. Later swaps go through
 * onClickMenubar. Every transaction comes from Factory and targets the same container.
 */
package com.samsung.msci.aceh.module.hajjumrah.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.samsung.msci.aceh.module.hajjumrah.R;
import com.samsung.msci.aceh.module.hajjumrah.utility.CommonUtility;
import com.samsung.msci.aceh.module.hajjumrah.utility.DownloadUtility;
import com.samsung.msci.aceh.module.hajjumrah.utility.Factory;
import com.samsung.msci.aceh.features.quran.presentation.ui.component.textView.CustomTextView;

public class HajjMainActivity extends BaseActionBarActivity {

    /**
     * Tags accepted by onClickMenubar; TAG_TRIP is also the fragment-manager tag given to the trip
     * fragment it adds.
     */
    public static final String TAG_TRIP = "TRIP";
    public static final String TAG_GUIDE = "GUIDE";
    public static final String TAG_DOA = "DOA";

    private Bundle extras;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hajj_main);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // Showing the custom view with the title hidden lets the inflated hajj_actionbar_title
        // layout stand in for the normal title.
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        LayoutInflater inflator = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because setCustomView below is what attaches it to the action
        // bar.
        View v = inflator.inflate(R.layout.hajj_actionbar_title, null);

        CustomTextView txtTitle = (CustomTextView) v
                .findViewById(R.id.txt_Hajj_Actionbar_Title);
        CommonUtility.setFont(txtTitle, CommonUtility.robotoBoldCondense);
        getSupportActionBar().setIcon(R.drawable.ic_transparancy);
        getSupportActionBar().setCustomView(v);

        extras = getIntent().getExtras();

        boolean status = false;
        // A NullPointerException from the download check counts as "not downloaded", so the user
        // lands on the intro fragment instead of the screen failing.
        try {
            status = DownloadUtility.isAlreadyDownloadHajj(this);
        } catch(NullPointerException e) {
            status = false;
        }

        // Both paths use replace, so any fragment already in the container is removed first and a
        // re-run of onCreate still leaves a single fragment there.
        if (status) {
            startHajjMain();
        } else {
            init();
        }

    }

    private void init() {
        FragmentTransaction mTransaction = Factory.getInstance().createFragmentTransaction(this);

        HajjFirstFragment mFirstFragment = new HajjFirstFragment();
        mTransaction.replace(R.id.fl_hajj_main_activity, mFirstFragment);

        mTransaction.commit();
    }

    public void startHajjMain() {
        FragmentTransaction mTransaction = Factory.getInstance().createFragmentTransaction(this);

        HajjTripFragment mTripFragment = new HajjTripFragment();

        mTransaction.replace(R.id.fl_hajj_main_activity, mTripFragment);
        mTransaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

        // The up arrow closes the activity; the item is still passed to super, whose result is
        // what gets returned.
        case android.R.id.home:
            HajjMainActivity.this.finish();
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onClickMenubar(String TAG) {
        FragmentTransaction mTransaction = Factory.getInstance().createFragmentTransaction(this);
        // TAG must not be null, because equals is called on it before the transaction is
        // committed.
        if (TAG.equals(TAG_TRIP)) {
            HajjTripFragment mTripFragment = new HajjTripFragment();
            mTransaction.replace(R.id.fl_hajj_main_activity, mTripFragment, TAG_TRIP);
        } else if (TAG.equals(TAG_GUIDE)) {

        } else if (TAG.equals(TAG_DOA)) {

        }
        mTransaction.commit();
    }
}
