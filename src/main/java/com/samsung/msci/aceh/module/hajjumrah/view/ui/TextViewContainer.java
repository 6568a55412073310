/*
 * Binds a label to a TextView already inside the given group and makes it open the card detail
 * screen when tapped. createView looks the view up by id, applies the regular font and hands it to
 * reinitView, which sets the truncated label and the click listener; views that are not TextViews
 * are left unchanged.
 */
package com.samsung.msci.aceh.module.hajjumrah.view.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.samsung.msci.aceh.basecardadapter.view.ViewContainer;
import com.samsung.msci.aceh.module.hajjumrah.model.HajjCard;
import com.samsung.msci.aceh.module.hajjumrah.utility.CommonUtility;
import com.samsung.msci.aceh.module.hajjumrah.view.BaseActionActivity;
import com.samsung.msci.aceh.module.hajjumrah.view.HajjCardDetailActivity;

public class TextViewContainer implements ViewContainer {
    private String strLabel;
    private int viewId;
    private BaseActionActivity context;
    private HajjCard card;

    public TextViewContainer(BaseActionActivity activity, String strLabel, int id, HajjCard card) {
        this.strLabel = strLabel;
        this.viewId = id;
        this.context = activity;
        this.card = card;
    }

    @Override
    public View createView(Context context, ViewGroup group) {
        // The view is found, not inflated, so the group must already contain viewId.
        TextView v = (TextView) group.findViewById(viewId);
        CommonUtility.setFont(v, CommonUtility.robotoRegular);
        reinitView(v);
        return v;
    }

    @Override
    public void reinitView(View v) {
        if (v instanceof TextView) {
            TextView textView = (TextView) v;
            textView.setText(CommonUtility.setTextTruncated(strLabel, false));
            textView.setOnClickListener(onClickListener);
        }
    }

    /**
     * Reads card and the activity at click time; nothing happens unless the card has a detail URL.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (card != null && card.getDetailUrl() != null) {
                // The stored activity launches the screen, not the context passed to createView.
                Intent intent = new Intent(context, HajjCardDetailActivity.class);
                intent.putExtra("title", card.getTitle());
                intent.putExtra("urlDetail", card.getDetailUrl());
                intent.putExtra("cardId", card.getCardId());
                context.startActivity(intent);
            }
        }
    };
}
