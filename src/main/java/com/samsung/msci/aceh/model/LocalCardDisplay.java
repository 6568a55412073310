/*
 * Shows the four built-in local cards. A new view is inflated from the layout that matches the
 * card's category, and the greeting and partner-info layouts get clickable text wired to one
 * shared callback. newView asks getView for a fresh view, and bindView passes a recycled one
 * through it. On click, the callback first clears the undo state on MainActivity, then opens
 * CardDetail with the category as an extra.
 */
package com.samsung.msci.aceh.model;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.samsung.msci.aceh.R;
import com.samsung.msci.aceh.view.CardDetail;
import com.samsung.msci.aceh.features.main.presentation.main.MainActivity;
import com.samsung.msci.aceh.view.ui.CardDisplay;
import com.samsung.msci.aceh.view.ui.ClickCallback;
import com.samsung.msci.aceh.view.ui.ClickableTextView;

public class LocalCardDisplay extends CardDisplay{


    private Context context;
    private LayoutInflater inflater;
    private Card card;

    public LocalCardDisplay(Context context, LayoutInflater inflater, Card card) {
        super(context, inflater, card);
        this.context = context;
        this.inflater = inflater;
        this.card = card;
    }


    @Override
    public View getView(View visView, ViewGroup parentViewGroup, boolean expand) {
        View view;

        // A layout is built only when no view is passed in; a recycled view comes back as it is,
        // with nothing rebound.
        if (visView == null) {

            if (Card.CATEGORY_GREETING.equals(card.getCategoryId())) {
                view = inflater.inflate(R.layout.viewcontainer_card_greeting, null, false);
                ((ClickableTextView) view.findViewById(R.id.tv_viewcontainer_title)).setCallback(clickCallback);
                ((ClickableTextView) view.findViewById(R.id.tv_viewcontainer_content)).setCallback(clickCallback);

            } else if (Card.CATEGORY_PARTNER_INFO.equals(card.getCategoryId())) {
                view = inflater.inflate(R.layout.viewcontainer_card_partner_info, null, false);
                ((ClickableTextView) view.findViewById(R.id.tv_viewcontainer_partner_content)).setCallback(clickCallback);

            }
            else if (Card.CATEGORY_GESTURE_AND_ACTION_INFO.equals(card.getCategoryId())) {
                // The gesture and trial-remove layouts get no click callback.
                view = inflater.inflate(R.layout.viewcontainer_card_gesture, null, false);
            }
            else if (Card.CATEGORY_TRIAL_REMOVE.equals(card.getCategoryId())){
                view = inflater.inflate(R.layout.viewcontainer_card_trial_remove, null, false);
            }
            else {
                // Any other category falls through to the null passed in, so the caller gets null.
                view = visView;
            }
        } else {
            view = visView;
        }

        return view;
    }


    @Override
    public void bindView(View visView, boolean expand) {

        // The result is discarded, and getView returns a non-null view unchanged, so binding
        // changes nothing on the view.
        getView(visView, null, expand);
    }

    @Override
    public View newView(ViewGroup parentViewGroup, boolean expand) {

        // Passing null forces a fresh inflate; the parent is not used as the inflate root.
        return getView(null, parentViewGroup, expand);
    }

    private ClickCallback clickCallback = new ClickCallback() {
        @Override
        public void onClick(MotionEvent motionEvent) {
            // Undo UI when open detail
            try {
                // If the context is not a MainActivity, the cast failure is logged and the detail
                // screen still opens.
                MainActivity mainActivity = (MainActivity) context;
                mainActivity.getFragment().getController().removeUndo();
            } catch (ClassCastException e) {
                Log.d("m.normansyah", "ImageViewContainer.java onClick " + e.getLocalizedMessage());
            }

            Intent intent;
            // Only the greeting and partner-info views attach this callback, so every category
            // other than greeting opens as partner info.
            if (Card.CATEGORY_GREETING.equals(card.getCategoryId())) {
                intent = new Intent(context, CardDetail.class);
                intent.putExtra("category", Card.CATEGORY_GREETING);

            } else {
                intent = new Intent(context, CardDetail.class);
                intent.putExtra("category", Card.CATEGORY_PARTNER_INFO);
            }
            context.startActivity(intent);

        }
    };
}
