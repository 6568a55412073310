package com.samsung.msci.aceh.module.hajjumrah.view.ui;

import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.msci.aceh.basecardadapter.model.BaseCard;
import com.samsung.msci.aceh.basecardadapter.utility.BaseCardDisplay;
import com.samsung.msci.aceh.basecardadapter.view.ViewContainer;
import com.samsung.msci.aceh.module.hajjumrah.R;
import com.samsung.msci.aceh.module.hajjumrah.model.HajjCard;
import com.samsung.msci.aceh.module.hajjumrah.view.BaseActionActivity;
import com.samsung.msci.aceh.module.hajjumrah.view.HajjCardDetailActivity;
import com.samsung.msci.aceh.module.hajjumrah.view.HajjDoaFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * @description This Class is used as parent display of a HajjCard.
 * Display has details toggle button and details information
 */
public class HajjCardDisplay extends BaseCardDisplay implements View.OnClickListener{
	/**
	 * This ViewHolder class is specifically used to hold the reference of 
	 * views that are transient in nature and change their reference through out
	 * the app for the same view.
	 *
	 */
	private static class MagicViewHolder {
	
		private TextView title;
		/*
		 * maintain array list of views from the container associated with this parent
		 */
		private List<View> views = new ArrayList<View>();

		/**
		 * The position is the index of the container in viewContainers. It throws if there are
		 * more containers than views held.
		 */
		public View getHolderView(int position) {
			return views.get(position);
		}

		public void addHolderView(View view) {
			views.add(view);
		}
	}
	private BaseActionActivity context;
	/*
	 * Id of the lower <code>RelativeLayout</code> section consisting of toggle button on the left and
	 * right side. Used to implement the collapsable toggle behavior within the HajjCardDisplay
	 */
	private int[][] btnIds = new int[][]{
		// RelativeLayout id, rlHajjCardCenterButton
		// TextView Id, tvLeft, tvRight
		// ImageAsset Id, ivLeft, ivRight
		{R.id.bt_llHajjCardCenterButton, R.id.tv_llHajjCardCenterButton,
				R.id.iv_llHajjCardCenterButton},
		{R.id.rlHajjCardLeftButton, R.id.tv_rlHajjCardLeftButton,
				R.id.iv_rlHajjCardLeftButton},
		{R.id.llHajjCardRightButton, R.id.tv_llHajjCardRightButton,
				R.id.iv_llHajjCardRightButton},
	};
	
	public HajjCardDisplay(BaseActionActivity context, LayoutInflater inflater,
			BaseCard card) {
		super(context, inflater, card);
		this.context = context;
	}
	
	private void hideMarker(View view) {
		View markView = (View) view.findViewById(R.id.iv_hajj_trip_mark);
		View markSeparator = (View) view.findViewById(R.id.card_mark_separator);
		markView.setVisibility(View.GONE);
		markSeparator.setVisibility(View.GONE);;
		Log.d(HajjDoaFragment.DEBUG_TAG, "mark : "+markView.isShown());
	}
	/**
	 * displays the image at the top of the card and the title of the card on a fixed <i>TextView</i>
	 */
	@Override
	public View initView(ViewGroup convertView) {
		View view;
		
		// Activity type 101 gets the hajj_guide_card layout; every other type gets
		// hajj_real_guide_card. Both layouts must hold the ids looked up below.
		if (context.getTypeOfActivity() == 101) {
			// With a null root, the layout_ attributes on the inflated root are not applied, so
			// the parent sets the size later.
			view = inflater.inflate(R.layout.hajj_guide_card, null, false);
		} else { 
			view = inflater.inflate(R.layout.hajj_real_guide_card, null, false);
		}
		MagicViewHolder holder = new MagicViewHolder();
		ViewGroup llContent = (ViewGroup) view.findViewById(R.id.ll_fragment_hajj_main_content);
		
		ImageView img = (ImageView) view.findViewById(R.id.img_fragment_main_hajj);
		
		TextView tv = (TextView) view
				.findViewById(R.id.txt_title_main_hajj);
		tv.setText(card.getTitle()); // sets the text for the title which is the
										// default value
		tv.setClickable(true);
		// Tapping the title runs onClick, which opens the detail screen only when the card has a
		// detail url.
		tv.setOnClickListener(this);
		holder.title = tv;
		
		// Both layouts must contain the trip mark and its separator, otherwise hideMarker throws a
		// NullPointerException.
		hideMarker(view);
		// Each container adds its view to llContent. The holder keeps them in the same order, and
		// bindView looks them up by that index.
		for (ViewContainer viewContainer : viewContainers) {
			View cView = viewContainer.createView(context, llContent);
			holder.addHolderView(cView);
		}
		
		// Hide image if text is the only content
		if ("TEXT".equals(card.getVariant())) {
			img.setVisibility(View.GONE);
		}
		
		// bindView casts this tag back, so it only accepts views built by initView.
		view.setTag(holder);
		return view;
	}

	@Override
	public void bindView(View view) {
		MagicViewHolder holder = (MagicViewHolder) view
				.getTag();
		
		ImageView img = (ImageView) view.findViewById(R.id.img_fragment_main_hajj);
		TextView tv = holder.title;
		tv.setText(card.getTitle());
		tv.setClickable(true);
		tv.setOnClickListener(this);
		hideMarker(view);
		
		
		// Existing views are reused in place, so viewContainers must have the same size and order
		// as when initView ran.
		for (int i = 0; i < viewContainers.size(); i++) {
			ViewContainer viewContainer = viewContainers.get(i);
			viewContainer.reinitView(holder.getHolderView(i));
		}

		// Hide image if text is the only content
		if ("TEXT".equals(card.getVariant())) {
			img.setVisibility(View.GONE);
		}
	}
	/**
	 * Creators behavior for the lower  <i>RelativeLayout</i> section consisting of toggle
	 * button on the left and right side. Used to implement the collapsable toggle behavior
	 * within the HajjCardDisplay. By default the section is hidden and is displayed on click
	 * of the toggle button.
	 */
	@Override
	public void initBehavour(View baseView) {
		// Initializing lower button. Lower button is made invisible by default as they
		// are not displayed initially

		ViewGroup ibCenter = (ViewGroup) baseView
				.findViewById(btnIds[0][0]);
		ViewGroup ibLeft = (ViewGroup) baseView.findViewById(btnIds[1][0]);
		ViewGroup ibRight = (ViewGroup) baseView
				.findViewById(btnIds[2][0]);
		// If any of the three sections is missing, nothing is hidden and no button behaviour is
		// wired up.
		boolean isInitCorrect = ibCenter != null && ibLeft != null
				&& ibRight != null;
		if (isInitCorrect) {
			// Set all elements to invisible and call card types present for that card
			ibCenter.setVisibility(View.GONE);
			// All sections start hidden. The adjustLayout and initBehaviour calls below decide
			// which ones are shown.
			ibLeft.setVisibility(View.GONE);
			ibRight.setVisibility(View.GONE);
			// CardTypes.size == 1 means only one button is required
			if (cardTypes.size() == 1) {
				Log.d("DEBUG", "container cardType 1 called");
				// Adjust the size of visible buttons
				cardTypes.get(0).adjustLayout(btnIds[0][0],
						btnIds[0][1], btnIds[0][2]);
			} else {
				Log.d("DEBUG", "container cardType with more than 1 called");

				// Adjust the size of both visible buttons
				for (int i = 0; i < cardTypes.size(); i++) {
					// Card type i uses btnIds row i + 1, so at most two card types fit here. A
					// third would index past the three-row table.
					cardTypes.get(i).adjustLayout(
							btnIds[i + 1][0], btnIds[i + 1][1],
							btnIds[i + 1][2]);
					
				}
			}
			// Calling the individual behavior instances for each button of
			// corresponding CardType
			for (int i = 0; i < cardTypes.size(); i++) {
				// This runs after adjustLayout, so each behaviour is attached to the section
				// already assigned to it.
				cardTypes.get(i).initBehaviour(context, baseView);
			}

		} else {
			Log.d("DEBUG", "continue init lower button : "+isInitCorrect);
		}
	}
	/**
	 * Opens the card detail screen when the card has a detail url.
	 */
	@Override
	public void onClick(View view) {
		Intent intent; 
		// The cast assumes the card is a HajjCard. A card without a detail url ignores the click.
		if (getCard() != null && ((HajjCard) getCard()).getDetailUrl() != null) {
			intent = new Intent(context, HajjCardDetailActivity.class);
			
			// These extra keys match the ones HajjGuideListItemView sends to the same activity.
			intent.putExtra("title", getCard().getTitle());
			Log.d("DEBUG", "Detail url Hajj Card Display "+((HajjCard) getCard()).getDetailUrl());
			intent.putExtra("urlDetail", ((HajjCard) getCard()).getDetailUrl());
			intent.putExtra("cardId", getCard().getCardId());
			context.startActivity(intent);
		}
	}
}
