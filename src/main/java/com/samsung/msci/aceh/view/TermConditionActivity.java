/*
 * Hosts TermConditionFragment under an action bar with an up button and a custom title view, and
 * hands the acknowledge_display_policy flag from its intent to the fragment.
 */
package com.samsung.msci.aceh.view;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.samsung.msci.aceh.R;

public class TermConditionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_term_condition);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setIcon(R.drawable.ic_transparancy);


        LayoutInflater inflator = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        View v = inflator.inflate(R.layout.main_actionbar_title, null);

        getSupportActionBar().setCustomView(v);

        if (getIntent().getExtras() != null) {

            // getBoolean yields false when the key is absent, and autoboxing that result means
            // this Boolean is never null.
            Boolean acknowledge_display_policy = getIntent().getExtras().getBoolean("acknowledge_display_policy");

            TermConditionFragment tcFragment = (TermConditionFragment) getSupportFragmentManager().
                    findFragmentById(R.id.content_termcondition_fragment);

            if (acknowledge_display_policy != null) {
                Log.d("DEBUG", "test : " + acknowledge_display_policy);
            }

            // The fragment is looked up in the content layout by id; when none is found, no
            // arguments are passed.
            if (tcFragment != null) {


                Bundle b = new Bundle();
                b.putBoolean("acknowledge_display_policy", acknowledge_display_policy);

                tcFragment.setUIArguments(b);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The up button finishes this activity, returning to whichever activity opened it.
            case android.R.id.home:
                Log.d("DEBUG", "ke klik home");
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
