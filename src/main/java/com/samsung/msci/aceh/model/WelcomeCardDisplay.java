/*
 * Renders a welcome card by inflating its own layout and filling the title and content text views
 * from the Card it was built with.
 */
package com.samsung.msci.aceh.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.samsung.msci.aceh.R;
import com.samsung.msci.aceh.view.ui.CardDisplay;
import com.samsung.msci.aceh.view.ui.ClickableTextView;

public class WelcomeCardDisplay extends CardDisplay {
    Context context;
    LayoutInflater inflater;
    Card card;

    public WelcomeCardDisplay(Context context, LayoutInflater inflater, Card card) {
        super(context, inflater, card);
        this.context = context;
        this.inflater = inflater;
        this.card = card;
    }

    @Override
    public View getView(View view,ViewGroup parent, boolean isFrameLayout) {
        // Text is set only when a new view is inflated. A recycled view passed in is returned as
        // is, keeping its earlier text.
        if(view == null){
            view = inflater.inflate(R.layout.viewcontainer_card_welcome, null, false );
            ClickableTextView txtTitle = view.findViewById(R.id.tv_viewcontainer_name);
            ClickableTextView txtContent = view.findViewById(R.id.tv_viewcontainer_label);
            // Removes each occurrence of the localized welcome string followed by a space, so
            // "Welcome Home" becomes "Home". replaceAll reads the pattern as a regular expression.
            txtTitle.setText(this.card.getTitle().
                    replaceAll(context.getResources().getString(R.string.welcome) + " ","" ));
            txtContent.setText(this.card.getContent());
        }
        return view;
    }

}
