/*
 * Sets up a "share" action button on a card layout. adjustLayout picks the slot and marks whether
 * a separator is shown; initBehaviour then binds the icon, label and click handler. A click logs a
 * CARD_SHARE analytic with the card's category. It then opens a share chooser, unless
 * CardUtility.isSpecialCard reports the card as special.
 */
package com.samsung.msci.aceh.utility;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.samsung.msci.aceh.R;
import com.samsung.msci.aceh.model.Card;
import com.samsung.msci.aceh.utility.analytic.AnalyticUtility;

import java.util.HashMap;
import java.util.Map;

public class ShareableCardType implements CardType {

    private int viewId = R.id.bt_viewcontainer_centerbutton;
    private int iconId = R.id.iv_viewcontainer_centerbutton_icon;
    private int labelId = R.id.tv_viewcontainer_centerlabel;
    private FragmentActivity activity;

    private String urlContent = null;
    private String cardTitle = "";
    private Card card;

    /**
     * Set only in two-action layouts, where the left and right buttons need a divider.
     */
    private boolean isNeedSeparator = false;
    
    public ShareableCardType(String urlContent, Card card){
    	// The card must be non-null because its title is read immediately.
    	this.cardTitle = card.getTitle();
    	this.urlContent = urlContent;
        this.card = card;
    }
    @Override
    public void adjustLayout(int pos, int maxLen) {
    	if(maxLen < 2) return;
        switch(pos){
        case 0: 
        	viewId = R.id.bt_viewcontainer_leftbutton;
            iconId = R.id.iv_viewcontainer_leftbutton_icon;
            labelId = R.id.tv_viewcontainer_leftlabel;
            isNeedSeparator = true;
            break;
        case 1: 
    		viewId = R.id.bt_viewcontainer_rightbutton;
            iconId = R.id.iv_viewcontainer_rightbutton_icon;
            labelId = R.id.tv_viewcontainer_rightlabel;
            isNeedSeparator = true;
            break;
        default: break;
        }
    }

    @Override
    public void initBehaviour(final Context context, View layout) {
        // The context must be a FragmentActivity; any other type throws ClassCastException here.
        activity = (FragmentActivity)context;
        ViewGroup top = (ViewGroup)layout.findViewById(viewId);
        ImageView icon = (ImageView)layout.findViewById(iconId);
        icon.setImageDrawable(context.getResources().getDrawable(R.drawable.selector_share));

        TextView label = (TextView)layout.findViewById(labelId);
        label.setText(R.string.card_action_share);

        top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(activity == null)
                    return;

                // The share intent is built before the analytic is logged and is passed to
                // isSpecialCard, which decides whether the chooser is needed.
                final Intent svIntent = Factory.createSCardhareIntent(cardTitle, urlContent, activity);
                Map<String, String> params = new HashMap<String, String>();
                params.put("CARD_CATEGORY", card.getCategoryId());
                AnalyticUtility.logAnalytics("CARD_SHARE", params, context);
                if(!CardUtility.isSpecialCard(card.getVariant(), context, svIntent)){
                    // The chooser title is the app name.
                    activity.startActivity(Intent.createChooser(svIntent, activity.getResources().getText(R.string.app_name)));
                }
            }

        });

        top.setVisibility(ViewGroup.VISIBLE);
        // The separator view is looked up in the whole layout, which may not contain one, so it is
        // null-checked.
        ImageView separator = (ImageView)layout.findViewById(R.id.separator);
        if(isNeedSeparator && separator != null)
        	separator.setVisibility(ImageView.VISIBLE);
    }
}
