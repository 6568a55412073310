/*
 * Backs a selectable list of reminder options, each given as a "value;label" string. init splits
 * the entries into parallel value, label and icon arrays. getView inflates the fixed alarm row
 * layout, shows the icon and label, and ticks the radio image of the row whose numeric value
 * equals selectedItem. setSelectedPositionReminder changes that value by position and redraws the
 * list.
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

public class CustomListPrayerTimeReminderAdapter extends BaseAdapter {

    private static final int DEFAULT_LAYOUT_RESOURCE         = R.layout.custom_list_prayertime_alarm;
    public static final int  UNIQUE_ID_ADAPTER               = 322;
    public static final int  REMINDER_ICON_POSITION          = 2;
    public final static int  SELECTED_BACKGROUND_DRAWABLE    = R.drawable.prayertime_bar_focus;
    public final static int  UNSELECTED_BACKGROUND_DRAWABLE  = R.drawable.prayertime_bar_unfocus;

    /**
     * Set by setSelectedPositionReminder and by getView when it draws the row with the selected
     * value; it is 0 until then.
     */
    private int              selectedPosition;

    private Activity         activity                        = null;
    private String[]         list                            = null;
    private String[]         listLabel                       = null;
    private String[]         listValue                       = null;
    private int[]            listResource                    = null;
    private boolean          isSingleSelection;
    /**
     * Holds a reminder value, not a list index; it starts as defSelection.
     */
    private int              selectedItem;

    public CustomListPrayerTimeReminderAdapter(final Activity activity, final String[] list, final boolean isSingleSelection, final int defSelection) {
        this.activity = activity;
        this.list = list;
        this.isSingleSelection = isSingleSelection;
        selectedItem = defSelection;
        init();

    }

    private void init() {
        listLabel = new String[list.length];
        listValue = new String[list.length];
        listResource = new int[list.length];

        int i = 0;
        // Entries without a ";" are skipped and i stays put, so the remaining slots of the three
        // arrays stay unset.
        for (final String alarm : list) {

            final String[] arr = alarm.split(";");
            if (arr != null && arr.length > 1) {
                listValue[i] = arr[0];
                listLabel[i] = arr[1];
                
                // reminder type: 1 off, 2 five, 3 ten, 4 twenty minutes
                final int reminderType = Integer.parseInt(arr[0]);
                // A non-numeric value throws NumberFormatException, and values outside 1 to 4
                // leave the icon resource at 0.
                switch(reminderType){
                case 1:
                    listResource[i] = R.drawable.selector_btn_alarm_0;
                    break;
                case 4:
                    listResource[i] = R.drawable.selector_btn_alarm_20;
                    break;
                case 3:
                    listResource[i] = R.drawable.selector_btn_alarm_10;
                    break;
                case 2:
                    listResource[i] = R.drawable.selector_btn_alarm_5;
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
    
    public int getLastSelectedPositionReminder() {
        return selectedPosition;
    }

    /**
     * selectedItem stores the row's value, not its position. getView() records the position of the
     * row matching that value.
     */
    public void setSelectedPositionReminder(final int position) {
        selectedPosition = position;
        selectedItem = Integer.parseInt(listValue[position]);
        notifyDataSetChanged();
    }

    public int getSelectedItem() {
        return selectedItem;
    }
    
    public int getItemValue(final int position) {
        // Parses the stored value string for that row, so an unset slot throws
        // NumberFormatException.
        return Integer.parseInt(listValue[position]);
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        // A new row is inflated on every call; convertView is not reused.
        View viewItem = activity.getLayoutInflater().inflate(DEFAULT_LAYOUT_RESOURCE, null);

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
            // Whichever row matches the selected value updates selectedPosition while it is drawn.
            if (Integer.parseInt(listValue[position]) == selectedItem) {
                ivItemSelected.setImageResource(R.drawable.radio_selected);
                selectedPosition = position;
                
                viewItem.setSelected(true);
                // From Honeycomb on, the activated state shows the selection; older versions get
                // the highlight colour set as the background.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    viewItem.setActivated(true);
                } else {
                    viewItem.setBackgroundColor(activity.getResources().getColor(R.color.highlight_line));
                }
                
            } else {
                ivItemSelected.setImageResource(R.drawable.radio_normal);
                viewItem.setSelected(false);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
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
