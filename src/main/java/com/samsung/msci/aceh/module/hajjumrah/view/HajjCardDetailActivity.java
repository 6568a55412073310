/*
 * Activity that shows one card's detail. prepareData reads the card fields from the launching
 * intent's extras and shows the category as a custom action bar title. init then puts a
 * HajjCardDetailFragment built from those fields into the container. The custom title view must be
 * created in onCreate before prepareData runs, because prepareData writes into it. The Up button
 * finishes the activity.
 */
package com.samsung.msci.aceh.module.hajjumrah.view;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.samsung.msci.aceh.module.hajjumrah.R;
import com.samsung.msci.aceh.module.hajjumrah.utility.CommonUtility;
import com.samsung.msci.aceh.features.quran.presentation.ui.component.textView.CustomTextView;

public class HajjCardDetailActivity extends BaseActionActivity {

    private Fragment currentFragment;
    private boolean isFavorited;
    private String cardId;
    private String category;
    private String title;
    private String urlDetail;
    private String localAssetUrl;
    private Bundle extras;
    private FragmentTransaction transaction;
    public static final String DEBUG_TAG = "HajjCardDetailActivity";
    private CustomTextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain container_hajj_card, which init fills with the fragment.
        setContentView(R.layout.activity_hajj_card_detail);

        //show back navigation
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        LayoutInflater inflator = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The custom title view replaces the default title, which is hidden just above, and uses
        // the bold condensed font set below.
        View v = inflator.inflate(R.layout.hajj_actionbar_title, null);
        titleView = (CustomTextView) v.findViewById(R.id.txt_Hajj_Actionbar_Title);
         CommonUtility.setFont(titleView,CommonUtility.robotoBoldCondense);
        getSupportActionBar().setIcon(R.drawable.ic_transparancy);
        getSupportActionBar().setCustomView(v);
        prepareData();
        init();

    }

    private void prepareData() {
        // Assumes the intent carries extras; a missing string key reads as null and a missing
        // isFavorited reads as false.
        extras = getIntent().getExtras();
        cardId = extras.getString("cardId");
        isFavorited = extras.getBoolean("isFavorited");

        category = extras.getString("category");
        title = extras.getString("title");
        urlDetail = extras.getString("urlDetail");
        localAssetUrl = extras.getString("localAssetUrl");
        Log.d(DEBUG_TAG, toString());
        titleView.setText(category);
    }

    private void init() {

        // A new transaction is started here because a FragmentTransaction can be committed only
        // once.
        setTransaction(getSupportFragmentManager().beginTransaction());
        setCurrentFragment(HajjCardDetailFragment.getInstance(category, urlDetail, title, cardId,
                localAssetUrl, isFavorited));
        // replace removes any fragment already in the container before adding the new one.
        getTransaction().replace(R.id.container_hajj_card, getCurrentFragment());
        getTransaction().commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // After finishing, the item is still passed to the superclass, and its result is
            // returned.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        Log.e("DEV_TAG","onResume");
        super.onResume();
    }

    //Getter and Setter
    public Bundle getExtras() {
        return extras;
    }

    /**
     * Replacing the bundle does not reload cardId, title or the other fields read in prepareData.
     */
    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    public FragmentTransaction getTransaction() {
        return transaction;
    }

    public void setTransaction(FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    public void setCurrentFragment(Fragment currentFragment) {
        this.currentFragment = currentFragment;
    }

    /**
     * Used by prepareData to log every field read from the extras.
     */
    @Override
    public String toString() {
        return "HajjCardDetailActivity [isFavorited=" + isFavorited
                + ", cardId=" + cardId+ ", category="
                + category + ", title=" + title + ", urlDetail=" + urlDetail + ", localAssetUrl=" + localAssetUrl + "]";
    }
}
