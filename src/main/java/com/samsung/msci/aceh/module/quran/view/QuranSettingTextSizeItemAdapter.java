/*
 * Backs a list of text-size choices. Each row shows one QuranTextSizeModel's name, styled small,
 * medium or large by its position, and highlights the row whose name equals the stored selection.
 * getView builds or recycles rows through a ViewHolder kept in the view's tag. A tap forwards the
 * model's id to the controller under the key "setting_textsize". setSelectedText only replaces the
 * stored name, so highlighting changes when rows are next redrawn, for example after
 * notifyDataSetChanged.
 */
package com.samsung.msci.aceh.module.quran.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.msci.aceh.module.quran.R;
import com.samsung.msci.aceh.module.quran.controller.QuranItemSettingController;
import com.samsung.msci.aceh.module.quran.model.QuranTextSizeModel;

import java.util.ArrayList;

/**
 * Quran Setting Text Size adapter
 * to make setting list
 */
public class QuranSettingTextSizeItemAdapter extends BaseAdapter {
    private Activity activity;
    private ArrayList<QuranTextSizeModel> quranTextSize;
    private QuranItemSettingController controller;
    /**
     * Name of the chosen size. It must not be null, because getView calls equals on it. An empty
     * string leaves every row's selected state and background as the recycled view had them.
     */
    private String savedTextSize;
    
    /**
     * Private, so instances come from getInstance. The list is kept by reference, so edits to it
     * show on the next redraw.
     */
    private QuranSettingTextSizeItemAdapter(Activity activity, ArrayList<QuranTextSizeModel> quranTextSize,QuranItemSettingController controller, String savedTextSize) {
        this.activity = activity;
        this.quranTextSize = quranTextSize;
        this.controller = controller;
        this.savedTextSize = savedTextSize;
    }

    /**
     * getinstance of quran setting list textsize
     */
    public static QuranSettingTextSizeItemAdapter getInstance(Activity activity,
            ArrayList<QuranTextSizeModel> quranSettingItemsArray,
            QuranItemSettingController controller, String savedTextSize) {
        return new QuranSettingTextSizeItemAdapter(activity, quranSettingItemsArray, controller, savedTextSize);
    }

    @Override
    public int getCount() {
        return quranTextSize.size();
    }

    @Override
    public Object getItem(int position) {
        return quranTextSize.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so use position or getItem to tell rows apart.
        return 0;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder vh;
        final QuranTextSizeModel quranTextSizeModel = (QuranTextSizeModel) quranTextSize
                .get(position);
        // Inflates only when no recycled view is offered; otherwise it reuses the holder from the
        // tag, so each row view runs findViewById once.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(
                    R.layout.row_quran_setting_item, null);
            vh = new ViewHolder();
            vh.nameRB2 = (TextView) convertView
                    .findViewById(R.id.tv_quran_setting_item);
            vh.rlParent = (RelativeLayout) convertView
                    .findViewById(R.id.rl_quran_setting_row_item);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        vh.nameRB2.setText(quranTextSizeModel.getQuranTextSizeName());
        // The style is applied before the color, because a text appearance can also set the text
        // color; the following line then sets the surah-name color again.
        setTextAppearance(vh.nameRB2, position);
        vh.nameRB2.setTextColor(activity.getResources().getColor(R.color.surah_name_text_color));
        
        // The row around the text is made focusable and selected on every bind, and it is the view
        // that receives taps.
        View parentRadio = (View) vh.nameRB2.getParent();
        parentRadio.setFocusable(true);
        parentRadio.setSelected(true);

        // Example: saved "Medium" with rows Small, Medium, Large marks only row 1 and tints it;
        // the other rows are reset, which also clears state left on recycled views.
        if (!savedTextSize.equals("")) {
            if (savedTextSize.equals(quranTextSizeModel
                    .getQuranTextSizeName())) {
                vh.rlParent.setSelected(true);
                vh.rlParent
                        .setBackgroundResource(R.color.surah_list_color_selected);
            } else {
                vh.rlParent.setSelected(false);
                vh.rlParent
                        .setBackgroundResource(R.color.dialog_background);
            }
        }

        // A new listener is set on each bind, so a recycled row reports the model at its current
        // position.
        parentRadio.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                controller.clickSettingItem("setting_textsize",quranTextSizeModel.getQuranTextSizeId());
            }
        });

        return convertView;
    }
    
    protected static class ViewHolder {
        TextView nameRB2 = null;

        RelativeLayout rlParent = null;

    }
    
    /**
     * Set text appearance of the setting item based on its position
     * 
     * @param textView
     * @param position
     */
    @SuppressWarnings("deprecation")
    private void setTextAppearance(TextView textView, int position) {

        // Positions 0, 1 and 2 map to the device-default small, medium and large styles; any other
        // position keeps whatever appearance the recycled view last had.
        switch (position) {
        case 0:
            textView.setTextAppearance(activity, android.R.style.TextAppearance_DeviceDefault_Small);

            break;
        case 1:
            textView.setTextAppearance(activity, android.R.style.TextAppearance_DeviceDefault_Medium);

            break;
        case 2:
            textView.setTextAppearance(activity, android.R.style.TextAppearance_DeviceDefault_Large);

            break;
        default:
            break;
        }

    }
    
    public void setSelectedText(String savedTextSize){
        this.savedTextSize = savedTextSize;
    }

}
