/*
 * Backs a selectable list of alarm options, each given as a "value;label" string. init splits the
 * entries into parallel value, label and icon arrays. getView draws each row with an icon, a label
 * and a radio image, and marks the row whose numeric value equals selectedItem, recording its
 * position. setSelectedPosition turns a position into the selected value and redraws the list. The
 * row layout is passed in or defaults to the alarm list layout.
 */
package com.samsung.msci.aceh.module.prayertime.view;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.msci.aceh.module.prayertime.R;

public class CustomListPrayerTimeAlarmAdapter extends BaseAdapter {

    private static final int DEFAULT_LAYOUT_RESOURCE         = R.layout.custom_list_prayertime_alarm;
    private static final int DEFAULT_LAYOUT_RESOURCE_SUBHEADER         = R.layout.custom_dialog_prayertime_alarm_subheader;
    public static final int  UNIQUE_ID_ADAPTER               = 322;
    public final static int  SELECTED_BACKGROUND_DRAWABLE    = R.drawable.prayertime_bar_focus;
    public final static int  UNSELECTED_BACKGROUND_DRAWABLE  = R.drawable.prayertime_bar_unfocus;

    /**
     * Set by setSelectedPosition and by getView when it draws the matching row; it is 0 until
     * then.
     */
    private int              selectedPosition;

    private Activity         activity                        = null;
    private String[]         list                            = null;
    private String[]         listLabel                       = null;
    private String[]         listValue                       = null;
    private int[]            listResource                    = null;
    private boolean          isSingleSelection;
    /**
     * Holds an item value, the number before the ";", not a position; it starts as defSelection.
     */
    private int              selectedItem;
    private int layoutResource;

    public CustomListPrayerTimeAlarmAdapter(final Activity activity, final String[] list, final boolean isSingleSelection, final int defSelection, final int layoutResource) {
        this.activity = activity;
        this.list = list;
        this.isSingleSelection = isSingleSelection;
        selectedItem = defSelection;
        this.layoutResource = layoutResource;
        init();

    }
    
    public CustomListPrayerTimeAlarmAdapter(final Activity activity, final String[] list, final boolean isSingleSelection, final int defSelection) {
        this(activity, list, isSingleSelection, defSelection, DEFAULT_LAYOUT_RESOURCE);
    }

    /**
     * Entries without a ";" are skipped without advancing i, so later entries move down and the
     * last slots stay unset.
     */
    private void init() {
        listLabel = new String[list.length];
        listValue = new String[list.length];
        listResource = new int[list.length];

        int i = 0;
        for (final String alarm : list) {

            final String[] arr = alarm.split(";");
            if (arr != null && arr.length > 1) {
                listValue[i] = arr[0];
                listLabel[i] = arr[1];
                
                // alarm type: 1 off, 2 silent, 3 beep, 4 azan
                final int alarmType = Integer.parseInt(arr[0]);
                switch(alarmType){
                case 1:
                    listResource[i] = R.drawable.selector_btn_alarm_off;
                    break;
                case 2:
                    listResource[i] = R.drawable.selector_btn_alarm_silent;
                    break;
                case 3:
                    listResource[i] = R.drawable.selector_btn_alarm_beep;
                    break;
                case 4:
                    listResource[i] = R.drawable.selector_btn_alarm_azan;
                    break;
                }

                i++;
            }
        }

    }

    @Override
    public int getCount() {
        return list.length;
    }

    @Override
    public Object getItem(final int position) {
        return list[position];
    }

    @Override
    public long getItemId(final int position) {
        return 0;
    }
    
    public int getLastSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(final int position) {
        selectedPosition = position;
        // Looks up the value at that position; a null or non-numeric value slot throws
        // NumberFormatException.
        selectedItem = Integer.parseInt(listValue[position]);
        notifyDataSetChanged();
    }

    public int getSelectedItem() {
        return selectedItem;
    }
    
    public int getItemValue(final int position) {
        return Integer.parseInt(listValue[position]);
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        // A new row is inflated on every call with no parent and no reuse of convertView.
        final View viewItem = activity.getLayoutInflater().inflate(layoutResource, null);

        final TextView tvItem = (TextView) viewItem.findViewById(R.id.tv_customlist_item_alarm_text);
        final ImageView ivItem = (ImageView) viewItem.findViewById(R.id.iv_customlist_item_alarm_icon);
        final ImageView ivItemSelected = (ImageView) viewItem.findViewById(R.id.iv_customlist_item_alarm_selected);
        
        if (listResource != null) {
            ivItem.setImageDrawable(activity.getResources().getDrawable(listResource[position]));
        } else {
            ivItem.setVisibility(View.GONE);
        }

        if (listLabel != null && listLabel.length > position) {
            tvItem.setText(listLabel[position]);
        }

        if (listValue != null && listValue.length > position) {
            // Compares values, not positions; selectedPosition is overwritten by whichever
            // matching row is drawn.
            if (Integer.parseInt(listValue[position]) == selectedItem) {
                ivItemSelected.setImageResource(R.drawable.radio_selected);
                selectedPosition = position;
                
                viewItem.setSelected(true);
                // From Jelly Bean on, the activated state drives the highlighted look; older
                // versions get the highlight colour set directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    viewItem.setActivated(true);
                } else {
                    viewItem.setBackgroundColor(activity.getResources().getColor(R.color.highlight_line));
                }
                
            } else {
                ivItemSelected.setImageResource(R.drawable.radio_normal);
                viewItem.setSelected(false);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    viewItem.setActivated(false);
                } else {
                    viewItem.setBackgroundResource(R.drawable.selector_prayertime);
                }
            }
        }

        if (isSingleSelection) {
            // Gives single-selection rows distinct ids starting at 322.
            viewItem.setId(position + UNIQUE_ID_ADAPTER);
        }
        
        if (isSingleSelection) {
            viewItem.setId(position + UNIQUE_ID_ADAPTER);
        }

        return viewItem;
    }
    
    
}
