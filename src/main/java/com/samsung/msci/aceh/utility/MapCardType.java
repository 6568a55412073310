/*
 * Sets up one card action button that opens a map at the card's coordinates. adjustLayout must run
 * before initBehaviour, since it picks whether the centre, left or right button's view, icon and
 * label ids get looked up. A click clears any pending undo and builds a map query from lat and
 * lon. It opens the map unless CardUtility treats the card as special.
 */
package com.samsung.msci.aceh.utility;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.msci.aceh.R;
import com.samsung.msci.aceh.features.main.presentation.main.MainActivity;

/**
 * Map card type implementation for action buttons
 */
public class MapCardType implements CardType {

    /**
     * Starts on the centre button, which is kept when the card has fewer than two actions or a
     * position other than 0 or 1.
     */
    private int viewId = R.id.bt_viewcontainer_centerbutton;
    private int iconId = R.id.iv_viewcontainer_centerbutton_icon;
    private int labelId = R.id.tv_viewcontainer_centerlabel;

    /**
     * Inserted into the query as given: lat "5.55" and lon "95.32" give q=5.55,95.32.
     */
    private String lat;
    private String lon;

    private String cardVariant;

    public MapCardType(String cardVariant, String lat, String lon) {
        this.lat = lat;
        this.lon = lon;
        this.cardVariant = cardVariant;
    }

    /**
     * @see com.samsung.msci.aceh.utility.CardType#adjustLayout(int, int)
     */
    @Override
    public void adjustLayout(int actualPosition, int totalPosition) {
        // With one action the centre slot stays; with two or more, position 0 takes the left slot
        // and position 1 the right.
        if (totalPosition < 2)
            return;
        switch (actualPosition) {
            case 0: { // left
                viewId = R.id.bt_viewcontainer_leftbutton;
                iconId = R.id.iv_viewcontainer_leftbutton_icon;
                labelId = R.id.tv_viewcontainer_leftlabel;
                break;
            }
            case 1: { // right
                viewId = R.id.bt_viewcontainer_rightbutton;
                iconId = R.id.iv_viewcontainer_rightbutton_icon;
                labelId = R.id.tv_viewcontainer_rightlabel;
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * @see com.samsung.msci.aceh.utility.CardType#initBehaviour(Context,
     * android.view.View)
     */
    @Override
    public void initBehaviour(final Context context, View view) {
        ViewGroup btnOpen = (ViewGroup) view.findViewById(viewId);
        ImageView icon = (ImageView) view.findViewById(iconId);
        icon.setImageDrawable(context.getResources().getDrawable(R.drawable.selector_open));
        TextView btnOpenText = (TextView) view.findViewById(labelId);
        btnOpenText.setText(R.string.card_action_default);

        btnOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {//open map

                // Clears a pending undo in the main fragment first; a context that is not
                // MainActivity is only logged, and the map still opens.
                try {
                    ((MainActivity) context).getFragment().getController().removeUndo();
                } catch (ClassCastException ex) {
                    Log.d("CARD_TRACE", "MapCardType.java initBehaviour " + ex.getLocalizedMessage());
                }
                String uri = String.format("https://maps.google.com/maps?q=%s,%s", MapCardType.this.lat, MapCardType.this.lon);
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                // isSpecialCard receives the variant and the intent; when it returns true, the map
                // is not started here.
                if (!CardUtility.isSpecialCard(cardVariant, context, mapIntent)) {
                    context.startActivity(mapIntent);
                }
            }
        });
        btnOpen.setVisibility(View.VISIBLE);
    }
}
