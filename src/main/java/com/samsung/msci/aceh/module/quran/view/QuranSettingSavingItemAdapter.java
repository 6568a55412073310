/*
 * Backs the audio-saving list in the Quran setting dialog, where each option is a plain String
 * that is both the row text and the value sent on click. Rows equal to the saved option get the
 * selected state and highlight colour. A click passes the option to
 * QuranItemSettingController.clickSettingItem under the key "setting_saving". Instances come only
 * from getInstance, and the saved option is fixed for the adapter's life, so a new selection shows
 * only after a new adapter is built.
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

import java.util.ArrayList;

/**
 * QuranSettingSavingItemAdapter: class that responsible for display and setup the list of
 * savings options in the savings dialog box
 */
public class QuranSettingSavingItemAdapter extends BaseAdapter {
    private Activity activity;
    private ArrayList<String> savingList;
    private QuranItemSettingController controller;
    private String savedSaving;

    /**
     * Function to return an instance of the savings list adapter
     * @param activity: activity context of the Dialog fragment
     * @param savingList: savings option list
     * @param controller: controller class of the savings dialog box
     * @param savedSaving: selected saving from the dialog box
     * @return the savings list adapter
     */
    public static QuranSettingSavingItemAdapter getInstance(Activity activity, ArrayList<String> savingList, QuranItemSettingController controller, String savedSaving) {
        return new QuranSettingSavingItemAdapter(activity, savingList, controller, savedSaving);
    }

    private QuranSettingSavingItemAdapter(Activity activity, ArrayList<String> savingList, QuranItemSettingController controller, String savedSaving) {
        this.activity = activity;
        this.savingList = savingList;
        this.controller = controller;
        this.savedSaving = savedSaving;
    }

    @Override
    public int getCount() {
        return savingList.size();
    }

    @Override
    public Object getItem(int position) {
        return savingList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        final String saving = savingList.get(position);

        // Rows are tagged with the holder class of QuranSettingRecitersItemAdapter, reachable here
        // because it is protected static in the same package; the cast when reading the tag back
        // must name that same type.
        QuranSettingRecitersItemAdapter.ViewHolder viewHolder = null;
        if (view == null) {
            view = activity.getLayoutInflater().inflate(R.layout.row_quran_setting_item, null);

            viewHolder = new QuranSettingRecitersItemAdapter.ViewHolder();
            viewHolder.nameRB2      = (TextView) view.findViewById(R.id.tv_quran_setting_item);
            viewHolder.rlParent     = (RelativeLayout) view.findViewById(R.id.rl_quran_setting_row_item);
            view.setTag(viewHolder);
        }

        viewHolder = (QuranSettingRecitersItemAdapter.ViewHolder) view.getTag();
        viewHolder.nameRB2.setText(saving);
        viewHolder.nameRB2.setTextColor(activity.getResources().getColor(R.color.surah_name_text_color));

        View parentView = (View) viewHolder.nameRB2.getParent();
        parentView.setFocusable(true);
        parentView.setSelected(true);

        // Options are matched by exact text: with saved option "X", the row showing "X" gets
        // surah_list_color_selected and the others get dialog_background. An empty saved option
        // skips both branches and leaves each row's previous state.
        if (!savedSaving.equals("")) {
            if (savedSaving.equals(saving)) {
                viewHolder.rlParent.setSelected(true);
                viewHolder.rlParent.setBackgroundResource(R.color.surah_list_color_selected);
            }
            else {
                viewHolder.rlParent.setSelected(false);
                viewHolder.rlParent.setBackgroundResource(R.color.dialog_background);
            }
        }

        parentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the displayed text itself as the setting value, so the saved option and
                // the list text must use identical strings for the highlight to match.
                controller.clickSettingItem("setting_saving", saving);
            }
        });

        return view;
    }

    protected static class ViewHolder {
        TextView        nameRB2    = null;
        RelativeLayout rlParent   = null;
    }



}
