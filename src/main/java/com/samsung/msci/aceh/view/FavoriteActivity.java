package com.samsung.msci.aceh.view;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.samsung.msci.aceh.utility.Factory;

/**
 * The favourite cards of one category (extra key_arg_category_id), listed by FavoriteFragment.
 * A special card opened here keeps its intent while the sign-in screen runs.
 */
public class FavoriteActivity extends FragmentActivity {

	private SeachListener seachListener;
	private boolean mSpecialCard;
	private Intent specialCardIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState == null) {
			FragmentTransaction ft = Factory.getInstance().createFragmentTransaction(this);
			FavoriteFragment frag = new FavoriteFragment();
			frag.setArguments(getIntent().getExtras());
			ft.replace(android.R.id.content, frag);
			ft.commit();
		}
	}

	public void setSeachListener(SeachListener seachListener) {
		this.seachListener = seachListener;
	}

	public void setmSpecialCard(boolean mSpecialCard) {
		this.mSpecialCard = mSpecialCard;
	}

	public void setSpecialCardIntent(Intent specialCardIntent) {
		this.specialCardIntent = specialCardIntent;
	}
}
