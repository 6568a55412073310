/*
 * Sets up an open-style card action. When clicked, it clears the main screen's pending undo, logs
 * an analytics event carrying the surah and ayah numbers, and asks QuranDownloadUtility to
 * validate the path for that surah and ayah. adjustLayout chooses the center, left or right button
 * ids and must run before initBehaviour.
 */
package com.samsung.msci.aceh.utility;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.msci.aceh.R;
import com.samsung.msci.aceh.module.quran.utility.QuranDownloadUtility;
import com.samsung.msci.aceh.utility.analytic.AnalyticUtility;
import com.samsung.msci.aceh.features.main.presentation.main.MainActivity;

import java.util.HashMap;

public class GotoQuranCardType implements CardType {

    private int surahId = 0;
    private int ayah = 0;
    /**
     * Built in the constructor with the context given there, not the context passed at click time.
     */
    private QuranDownloadUtility util;

    private int viewId = R.id.bt_viewcontainer_centerbutton;
    private int iconId = R.id.iv_viewcontainer_centerbutton_icon;
    private int labelId = R.id.tv_viewcontainer_centerlabel;

    public GotoQuranCardType(int surahId, int ayah, Context context) {
        this.surahId = surahId;
        this.ayah = ayah;
        util = new QuranDownloadUtility(context);

    }

    @Override
    public void adjustLayout(int position, int childCount) {

        // Fewer than two actions keeps the center slot; positions other than 0 or 1 also keep the
        // current ids.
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

        Drawable draw = context.getResources().getDrawable(R.drawable.selector_open);

        iv.setImageDrawable(draw);
        title.setText(R.string.card_action_default);

        vg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // removeUndo and the analytics log share one try block: if the context is not the
                // main activity, the cast throws first and no event is logged, whereas
                // DownloadCardType logs before its cast.
                try {
                    ((MainActivity) context).getFragment().getController().removeUndo();
                    HashMap<String, String> params = new HashMap<String, String>();
                    // Numbers are sent as decimal strings; for example, surah 2 and ayah 255 give
                    // SURAH=2 and AYAH=255.
                    params.put("SURAH", Integer.toString(surahId));
                    params.put("AYAH", Integer.toString(ayah));
                    AnalyticUtility.logAnalytics("CARD_OPEN_QURAN", params, context);
                } catch (ClassCastException e) {
                    Log.d("j.smith", "GoToQuranCardType.java initBehaviour " + e.getLocalizedMessage());
                }

                // Runs whether or not the cast above succeeded.
                util.validatePath(surahId, ayah);

            }
        });

        vg.setVisibility(View.VISIBLE);
    }

}
