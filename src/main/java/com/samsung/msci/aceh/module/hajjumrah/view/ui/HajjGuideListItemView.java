/*
 * A text list item that opens a detail screen when tapped. The constructor stores the title, url,
 * card id and category, styles the view through init, and loads the Roboto font from assets. On
 * click, a TripSub set through setTripSub takes priority and is sent to the trip detail screen
 * along with the selected page. Without one, the title, url, card id and any category go to the
 * card detail screen.
 */
package com.samsung.msci.aceh.module.hajjumrah.view.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.samsung.msci.aceh.module.hajjumrah.R;
import com.samsung.msci.aceh.module.hajjumrah.model.TripCategory;
import com.samsung.msci.aceh.module.hajjumrah.view.HajjCardDetailActivity;
import com.samsung.msci.aceh.module.hajjumrah.view.HajjTripDetailActivity;

public class HajjGuideListItemView extends TextView{
	public static String GENERAL_TYPE = "GENERAL_TYPE"; 
	public static String GENERAL_SUB = "GENERAL_SUB";
	/**
	 * Intent extra key under which the trip detail screen receives the TripSub.
	 */
	public static String TRIP_SUB = "TRIP_SUB";
	
	private TripCategory.TripSub mTripSub;
	private String mTitle;
	private String mUrl;
	private String mCardId;
	private String mGeneralCategory;
	
	/**
	 * Stays 0 unless setSelectedPage is called; it only takes effect when a TripSub is set.
	 */
	private int selectedPage = 0;
	
	/*
	 * On click this TextView opens the trip detail when a trip sub is set,
	 * otherwise the card detail screen
	 */
	public HajjGuideListItemView(Context context, String title, String url,
			String cardId, String generaCat) {
		super(context); 
		mTitle = title;
		mUrl = url;
		mCardId = cardId;
		mGeneralCategory = generaCat; 
		setText(title);
		init(context);
		setTypeface(Typeface.createFromAsset(context.getAssets(),
    	        "fonts/Roboto-Regular.ttf"));
	}
	
	public void setTripSub(TripCategory.TripSub tripSub){
		mTripSub = tripSub;
	}
	
	public void setSelectedPage(int selectedPage) {
		this.selectedPage = selectedPage;
	}
	
	private void init(Context context) {
		Resources resources = context.getResources();
		int padding = resources.getDimensionPixelSize(R.dimen.sub_content_hajj_umrah_tv_padding);
		// The size is read in pixels, so it is applied with COMPLEX_UNIT_PX to avoid scaling it
		// twice.
		int textSize = (int) resources.getDimensionPixelSize(R.dimen.sub_content_hajj_umrah_tv_text_size);
		
		setClickable(true);
		// Left padding is doubled: a padding of 8px gives 16px on the left and 8px elsewhere.
		int paddingTo = padding * 2;
		setPadding(paddingTo, padding, padding, padding);
		setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		int selectorId = R.drawable.selector_button_text;
		setTextColor(context.getResources().getColorStateList(selectorId));
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Field initializers run before the constructor body, so onClickListener is already
		// assigned here.
		setOnClickListener(onClickListener);
	}
	
	private OnClickListener onClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (mTripSub != null) {
				Intent intent = new Intent(getContext(), HajjTripDetailActivity.class);
				// Writes the page into the TripSub object itself before it is put in the intent.
				mTripSub.setSelectedPage(selectedPage);
				intent.putExtra(TRIP_SUB, mTripSub);
				getContext().startActivity(intent);
			} else {
				Intent intent = new Intent(getContext(), HajjCardDetailActivity.class);
				intent.putExtra("title", mTitle);
				intent.putExtra("urlDetail", mUrl);
				if (mGeneralCategory != null) {
					intent.putExtra("category", mGeneralCategory);
				}
				intent.putExtra("cardId", mCardId);
				getContext().startActivity(intent);
			}
		}
	};
}
