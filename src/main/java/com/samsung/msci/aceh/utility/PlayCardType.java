/*
 * Sets up a "play" action button on a card layout that opens the card's URL with ACTION_VIEW. The
 * caller should call adjustLayout with the button's slot before initBehaviour, because
 * initBehaviour looks up views by the ids that adjustLayout chooses.
 */
package com.samsung.msci.aceh.utility;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.samsung.msci.aceh.R;
import com.samsung.msci.aceh.features.main.presentation.main.MainActivity;
import com.samsung.msci.aceh.shared.ui.component.textview.RobotoTextView;

public class PlayCardType implements CardType {

    /**
     * Defaults target the center slot, which is kept when the card has a single action.
     */
    private int viewId = R.id.bt_viewcontainer_centerbutton;
    private int iconId = R.id.iv_viewcontainer_centerbutton_icon;
    private int labelId = R.id.tv_viewcontainer_centerlabel;
    private String url;

    public PlayCardType(String url, Context context){
        this.url = url;
    }

    @Override
    public void adjustLayout(int pos, int maxLen) {
        // With fewer than two actions the center slot stays; pos 0 maps to left, pos 1 to right,
        // and any higher pos keeps center.
        if(maxLen < 2) return;
        switch(pos){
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
            default:
                break;
        }
    }

    @Override
    public void initBehaviour(final Context context, View layout) {
        ViewGroup top = (ViewGroup)layout.findViewById(viewId);
        ImageView icon = (ImageView)layout.findViewById(iconId);
        icon.setImageDrawable(context.getResources().getDrawable(R.drawable.selector_play));

        RobotoTextView label = (RobotoTextView)layout.findViewById(labelId);
        label.setText(R.string.card_action_play);

        top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // cancel undo action
                try{
                    ((MainActivity)context).getFragment().getController().removeUndo();
                }catch(ClassCastException ce){
                    Log.d("dev.tester", "PlayCardType.java initBehaviour " + ce.getLocalizedMessage());
                }
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // The context passed to initBehaviour launches the activity, so it must be able to
                // start activities.
                context.startActivity(intent);
            }

        });

        top.setVisibility(ViewGroup.VISIBLE);
    }

}
