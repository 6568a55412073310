/*
 * Fills one action button of a card's button container with a download icon and label. On click it
 * logs an analytics event, clears any pending undo on the main screen, and opens the card's URL
 * with a view intent, unless CardUtility treats the variant as special. adjustLayout must run
 * before initBehaviour, because it picks whether initBehaviour fills the center, left or right
 * button ids.
 */
package com.samsung.msci.aceh.utility;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.msci.aceh.R;
import com.samsung.msci.aceh.utility.analytic.AnalyticUtility;
import com.samsung.msci.aceh.features.main.presentation.main.MainActivity;

public class DownloadCardType implements CardType {

    private String	url			= "";
    private String	cardVariant	= "";

    /**
     * Defaults to the center button, which stays in use when the container holds fewer than two
     * actions.
     */
    private int		viewId		= R.id.bt_viewcontainer_centerbutton;
    private int		iconId		= R.id.iv_viewcontainer_centerbutton_icon;
    private int		labelId		= R.id.tv_viewcontainer_centerlabel;

    public DownloadCardType(String cardVariant, String url, Context context) {
        this.url = url;
        this.cardVariant = cardVariant;
    }

    @Override
    public void adjustLayout(int position, int childCount) {
        // With fewer than two actions the center slot is kept; with two or more, position 0 takes
        // the left slot and position 1 the right, and any other position keeps the current ids.
        if (childCount < 2) {
            return;
        }

        switch (position) {
            case 0:
                viewId = R.id.bt_viewcontainer_leftbutton;
                iconId = R.id.iv_viewcontainer_leftbutton_icon;
                labelId = R.id.tv_viewcontainer_leftlabel;
                break;

            case 1:
                viewId = R.id.bt_viewcontainer_rightbutton;
                iconId = R.id.iv_viewcontainer_rightbutton_icon;
                labelId = R.id.tv_viewcontainer_rightlabel;
                break;
        }
    }

    @Override
    public void initBehaviour(final Context context, View containerView) {
        ViewGroup vg = (ViewGroup) containerView.findViewById(viewId);
        ImageView iv = (ImageView) containerView.findViewById(iconId);
        TextView title = (TextView) containerView.findViewById(labelId);
        Drawable draw = context.getResources().getDrawable(R.drawable.selector_download);

        iv.setImageDrawable(draw);
        title.setText(R.string.card_action_download);

        vg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AnalyticUtility.logAnalytics("CARD_DOWNLOAD", true, context);
            	// The cast works only when the context is the main activity; any other context
            	// throws ClassCastException, which is logged, and the link still opens.
            	try {
            		((MainActivity)context).getFragment().getController().removeUndo();
            	} catch (ClassCastException e) {
            		Log.d("j.smith", "DownloadCardType.java initBehaviour "+e.getLocalizedMessage());
            	}
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // isSpecialCard receives both the variant and the intent; when it returns true,
                // the intent is not started here.
                if (!CardUtility.isSpecialCard(cardVariant, context, intent)) {
                    context.startActivity(intent);
                }
            }
        });

        vg.setVisibility(View.VISIBLE);
    }
}
