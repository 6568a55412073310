/*
 * Fills a settings list with rows that each show a title and a subtitle from two parallel arrays.
 * The row count comes from the titles, and a subtitle is shown only when its array reaches that
 * position. updateList swaps in new arrays and refreshes the list; the one-argument form keeps the
 * current titles.
 */
package com.samsung.msci.aceh.module.prayertime.view;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.msci.aceh.module.prayertime.R;

public class CustomListPrayerTimeSettingAdapter extends BaseAdapter {

    private Activity activity        = null;
    private String[] listTitle       = null;
    private String[] listSubTitle    = null;
    public static final String KEY_TITLE     = "LIST_TITLE";
    public static final String KEY_SUBTITLE  = "LIST_SUBTITLE";

    public CustomListPrayerTimeSettingAdapter(final Activity activity, final String[] listTitle, final String[] listSubTitle) {
        this.activity = activity;
        this.listTitle = listTitle;
        this.listSubTitle = listSubTitle;
    }

    @Override
    public int getCount() {
        // The row count follows the titles, so a shorter subtitle array leaves the later rows
        // without a subtitle.
        return listTitle.length;
    }

    @Override
    public Object getItem(final int position) {
        return listTitle[position];
    }

    @Override
    public long getItemId(final int position) {
        return 0;
    }
    
    public void updateList(final String[] listTitle, final String[] listSubTitle) {
        this.listTitle = listTitle;
        this.listSubTitle = listSubTitle;
        notifyDataSetChanged();
    }
    
    /**
     * Keeps the current titles and replaces only the subtitles.
     */
    public void updateList(final String[] listSubTitle) {
        updateList(listTitle, listSubTitle);
        notifyDataSetChanged();
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        // A fresh row is inflated for each position with no parent and no reuse of convertView.
        final View viewItem = activity.getLayoutInflater().inflate(R.layout.custom_list_prayertime_setting, null);

        final LinearLayout llItem = (LinearLayout) viewItem.findViewById(R.id.rl_customlist_row_container);
        final TextView tvTitle = (TextView) viewItem.findViewById(R.id.tv_customlist_title);
        final TextView tvSubTitle = (TextView) viewItem.findViewById(R.id.tv_customlist_sub_title);

        if (listTitle.length > position) {
            tvTitle.setText(listTitle[position]);
            tvTitle.setTextColor(Color.BLACK);
        }

        // Guards against a subtitle array shorter than the titles.
        if (listSubTitle.length > position) {
            tvSubTitle.setText(listSubTitle[position]);
            tvSubTitle.setTextColor(activity.getResources().getColor(R.color.left_menu_background));
        }

        // Sets the row's background to the row selector drawable.
        llItem.setBackgroundResource(R.drawable.selector_row_list);

        return viewItem;
    }
}
