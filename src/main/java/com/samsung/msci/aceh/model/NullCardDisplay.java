/*
 * Fallback display that ignores the card's data and shows a fixed placeholder layout. It inflates
 * only when no recycled view is given and otherwise returns the passed view unchanged.
 */
package com.samsung.msci.aceh.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.samsung.msci.aceh.R;
import com.samsung.msci.aceh.view.ui.CardDisplay;

public class NullCardDisplay extends CardDisplay {

    LayoutInflater inflater;

    public NullCardDisplay(Context context, LayoutInflater inflater, Card card) {
        super(context, inflater, card);
        this.inflater = inflater;
    }

    @Override
    public View getView(View visView, ViewGroup parentViewGroup, boolean expand) {
        View convertView = visView;

        if (visView == null) {
            // Inflated with no parent, so the layout's root layout_ attributes are not applied
            // until a parent adds it.
            convertView = inflater.inflate(R.layout.viewcontainer_card_null, null, false);
        }

        return convertView;
    }
}
