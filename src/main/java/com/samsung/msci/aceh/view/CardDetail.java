package com.samsung.msci.aceh.view;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.samsung.msci.aceh.R;
import com.samsung.msci.aceh.utility.Factory;

/**
 * Hosts a card's detail: the intent extras (title, urlDetail, isFavorited, cardId, or category)
 * become CardDetailFragment's arguments, as ImageDetailActivity does for the image.
 */
public class CardDetail extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_detail_activity);

		if (savedInstanceState == null) {
			FragmentTransaction ft = Factory.getInstance().createFragmentTransaction(this);
			CardDetailFragment frag = new CardDetailFragment();
			frag.setArguments(getIntent().getExtras());
			ft.replace(R.id.fl_card_detail, frag);
			ft.commit();
		}
	}
}
