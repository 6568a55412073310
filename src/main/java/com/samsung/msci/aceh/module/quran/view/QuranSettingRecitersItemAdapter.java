package com.samsung.msci.aceh.module.quran.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.msci.aceh.module.quran.R;
import com.samsung.msci.aceh.module.quran.controller.QuranItemSettingController;
import com.samsung.msci.aceh.module.quran.model.QuranReciterModel;

import java.util.ArrayList;

/**
 * QuranSettingRecitersItemAdapter : This class responsible on loading and display the list of reciters
 */
public class QuranSettingRecitersItemAdapter extends BaseAdapter {

    // Activity context of the adapter
    private Activity activity;
    // Controller class of the adapter
    private QuranItemSettingController controller;
    // Quran reciter list model
    private ArrayList<QuranReciterModel> quranReciter;
    // String variable that stored the saved reciter from the adapter
    private String savedReciter;

    /**
     * Function to return an instance of the reciter list adapter
     * @param activity: Activity context for the setting setting dialog box items
     * @param quranReciter: Quran reciter list model
     * @param controller: Controller class of the quran setting dialog box
     * @param selectedReciter: selected reciter
     * @return the reciter list adapter
     */
    public static QuranSettingRecitersItemAdapter getInstance(Activity activity, ArrayList<QuranReciterModel> quranReciter, QuranItemSettingController controller, String selectedReciter) {
        // Returns a new adapter on every call.
        return new QuranSettingRecitersItemAdapter(activity, quranReciter, controller, selectedReciter);
    }

    private QuranSettingRecitersItemAdapter(Activity activity, ArrayList<QuranReciterModel> quranReciter, QuranItemSettingController controller, String selectedReciter) {
        this.activity = activity;
        this.quranReciter = quranReciter;
        this.controller = controller;
        this.savedReciter = selectedReciter;
    }

    @Override
    public int getCount() {
        return quranReciter.size();
    }

    @Override
    public Object getItem(int position) {
        return quranReciter.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so row ids cannot tell items apart.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        final QuranReciterModel quranReciterModel = quranReciter.get(position);

        ViewHolder viewHolder = null;
        if (view == null) {
            view = activity.getLayoutInflater().inflate(R.layout.row_quran_setting_item, null);

            viewHolder = new ViewHolder();
            viewHolder.nameRB2      = (TextView) view.findViewById(R.id.tv_quran_setting_item);
            viewHolder.rlParent     = (RelativeLayout) view.findViewById(R.id.rl_quran_setting_row_item);
            view.setTag(viewHolder);
        }

        // Read back from the tag on both paths, so a recycled view reuses its holder.
        viewHolder = (ViewHolder) view.getTag();
        viewHolder.nameRB2.setText(quranReciterModel.getReciterName());
        viewHolder.nameRB2.setTextColor(activity.getResources().getColor(R.color.surah_name_text_color));

        View parentView = (View) viewHolder.nameRB2.getParent();
        // The text's parent is marked focusable and selected on every bind, whatever the saved
        // reciter is.
        parentView.setFocusable(true);
        parentView.setSelected(true);

        // savedReciter must not be null. When it is empty, the background and selection are not
        // reset, so a recycled row keeps its previous look.
        if (!savedReciter.equals("")) {
            // Rows are matched on reciter id, not on the displayed name.
            if (savedReciter.equals(quranReciterModel.getReciterId())) {
                viewHolder.rlParent.setSelected(true);
                viewHolder.rlParent.setBackgroundResource(R.color.surah_list_color_selected);
            }
            else {
                viewHolder.rlParent.setSelected(false);
                viewHolder.rlParent.setBackgroundResource(R.color.dialog_background);
            }
        }

        // The listener is replaced on every bind and captures this position's model, so a recycled
        // row sends the right id.
        parentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.clickSettingItem("setting_reciter", quranReciterModel.getReciterId());
            }
        });
        return view;
    }

    /**
     * QuranSettingSavingItemAdapter also creates and reads this holder type, so changing its
     * fields affects that adapter too.
     */
    protected static class ViewHolder {
        TextView        nameRB2    = null;
        RelativeLayout  rlParent   = null;
    }



}
