/*
 * Hosts the Quran bookmark fragment declared in its layout, under a custom action bar title.
 * Leaving by back or by the home arrow calls the fragment controller's onDeleteUnUndo with
 * "removed" and "1". Back does so after the superclass has handled the press, and home does so
 * before finishing.
 */
package com.samsung.msci.aceh.view;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.samsung.msci.aceh.R;
import com.samsung.msci.aceh.module.quran.view.RvmpQuranBookmarkFragment;

public class RvmpQuranBookmarkActivity extends AppCompatActivity{
    Fragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quran_bookmark_layout);
        // Home-as-up shows the arrow whose selection arrives as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setIcon(R.drawable.ic_transparancy);
        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mCustomView = mInflater.inflate(R.layout.main_actionbar_title, null);
        ((TextView) mCustomView.findViewById(R.id.tv_main_title)).setText(R.string.quran_bookmark_list);
        // The fragment comes from the layout, so it can be found only after setContentView.
        if (fragment == null) {
            fragment = getSupportFragmentManager().findFragmentById(R.id.content_quran_bookmark);
        }
        getSupportActionBar().setCustomView(mCustomView);
    }

    @Override
    public void onBackPressed() {
        // The cast that follows assumes the layout's fragment is a RvmpQuranBookmarkFragment.
        super.onBackPressed();
        ((RvmpQuranBookmarkFragment)fragment).getController().onDeleteUnUndo("removed", String.valueOf(1));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
            Log.d("DEBUG", "ke klik home");
            // With no fragment the activity still finishes.
            if (fragment != null) {
                    ((RvmpQuranBookmarkFragment)fragment).getController().onDeleteUnUndo("removed", String.valueOf(1));
            }
            finish();
            return true;
            default:
            return super.onOptionsItemSelected(item);
        }
    }
}
