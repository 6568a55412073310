/*
 * Shows a card's text body. createView inflates the body layout, finds its label, lets reinitView
 * set the text and click callback, and attaches the layout to the given container. reinitView acts
 * only when the view is a ClickableTextView, and a tap opens the card detail screen only when
 * urlDetail is set.
 */
package com.samsung.msci.aceh.view.ui;

import com.samsung.msci.aceh.shared.ui.component.textview.RobotoTextView;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.samsung.msci.aceh.R;
import com.samsung.msci.aceh.model.Card;
import com.samsung.msci.aceh.utility.CardUtility;
import com.samsung.msci.aceh.utility.CommonUtility;
import com.samsung.msci.aceh.view.CardDetail;
import com.samsung.msci.aceh.features.main.presentation.main.MainActivity;

public class TextViewContainer implements ViewContainer {
    private int layout = R.layout.viewcontainer_body_text;
    private Context context;
    private String strLabel, urlDetail;
    private String category, title;
    private String cardId;
    private Card card;

    /**
     * The context kept here is the one the click handler casts and starts activities from, not the
     * one passed to createView.
     */
    public TextViewContainer(String strLabel, Context context, String category, String urlDetail, String title, boolean noCache, String cardId, Card card) {
        this.strLabel = strLabel;
        this.category = category;
        this.context = context;
        this.urlDetail = urlDetail;
        this.title = title;
        this.cardId = cardId;
        this.card = card;
    }

    @Override
    public View createView(Context context, ViewGroup content) {
        ViewGroup view =  (ViewGroup) View.inflate(context, layout, null);
        RobotoTextView instance = ((RobotoTextView) view.findViewById(R.id.tv_viewcontainer_label));
        reinitView(instance);
        content.addView(view);
        // Returns the label rather than the inflated layout, so a later reinitView call receives
        // the text view itself.
        return instance;
    }

    @Override
    public void reinitView(View view) {
        if (view instanceof ClickableTextView) {
            ClickableTextView instance = (ClickableTextView) view;
            // With a detail URL the full label is shown with "..." appended; otherwise
            // setTextTruncated decides the text.
            if (urlDetail != null) {
                instance.setText(strLabel + "...");
            } else {
                instance.setText(CommonUtility.setTextTruncated( strLabel, false));
            }
            instance.setCallback(callback);
        }
    }

    /**
     * The callback reads urlDetail, card and context at click time, so it uses whatever the
     * constructor stored.
     */
    ClickCallback callback = new ClickCallback() {
        @Override
        public void onClick(MotionEvent e) {
            if (urlDetail != null) {
                // Clearing the pending undo only works when context is a MainActivity; otherwise
                // the ClassCastException is logged and the detail screen still opens.
                try {
                    ((MainActivity) context).getFragment().getController().removeUndo();
                } catch (ClassCastException ex) {
                    Log.d("dev.logger", "TextViewContainer.java onClick " + ex.getLocalizedMessage());
                }
                Intent in = new Intent(context, CardDetail.class);
                in.putExtra("title", title);
                in.putExtra("urlDetail", urlDetail);
                in.putExtra("isFavorited", card.isFavorited());
                in.putExtra("cardId", cardId);
                // isSpecialCard receives the card variant and the prepared intent; when it returns
                // true, this method does not start CardDetail.
                if (!CardUtility.isSpecialCard(card.getVariant(), context, in)) {
                    Log.e("tag",category);
                    context.startActivity(in);
                }
            }
        }
    };
}
