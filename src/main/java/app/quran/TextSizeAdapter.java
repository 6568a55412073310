/*
 * Shows the text size options as rows and highlights the one whose label equals the selected value
 * with green text and a check icon. Tapping a row saves that option's value under setting_textsize
 * through the settings presenter. The handler builds it through create and later moves the
 * highlight with setSelectedValue followed by a redraw.
 */
package app.quran;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.msci.aceh.R;

import java.util.ArrayList;

import app.quran.model.TextSizeOption;

public class TextSizeAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * Raw list; each element is cast to TextSizeOption when bound.
     */
    private ArrayList items;
    private SettingsPresenter presenter;
    /**
     * Compared with each option's label, not its value; an empty string turns highlighting off.
     */
    private String selectedValue;


    private TextSizeAdapter(Activity activity, ArrayList items,SettingsPresenter presenter,String selectedValue) {
        this.activity = activity;
        this.items = items;
        this.presenter = presenter;
        this.selectedValue = selectedValue;
    }

    public static TextSizeAdapter create(Activity activity, ArrayList items,SettingsPresenter presenter,String selectedValue) {
        return new TextSizeAdapter(activity, items,presenter,selectedValue);
    }


    public void setSelectedValue(String selectedValue){
        this.selectedValue = selectedValue;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {

        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        final TextSizeOption item = (TextSizeOption) this.items.get(position);
        TextSizeViewHolder holder;


        if (rowView == null) {
            // Inflated with no parent; recycled rows reuse the holder kept in their tag.
            rowView = this.activity.getLayoutInflater().inflate(R.layout.row_quran_setting_item, null);
            holder = new TextSizeViewHolder();

            holder.label = (TextView) rowView.findViewById(R.id.tv_quran_setting_item);
            holder.container = (RelativeLayout)rowView.findViewById(R.id.rl_quran_setting_row_item);
            holder.icon = (ImageView) rowView.findViewById(R.id.iv_checked);
            rowView.setTag(holder);

        } else {
            holder = (TextSizeViewHolder) rowView.getTag();
        }
        holder.label.setText(item.label);
        // The label's parent is the tappable area; it is made focusable and gets a new listener on
        // each bind.
        final View listItemLayout=(View)holder.label.getParent();
        listItemLayout.setFocusable(true);
        // With an empty selection neither branch runs, so a recycled row keeps the colour and icon
        // from the item it last showed.
        if(!selectedValue.equals("")) {
            if (selectedValue.equals(item.label)) {
                holder.container.setSelected(true);
                holder.label.setTextColor(this.activity.getResources().getColor(R.color.green));
                holder.icon.setVisibility(View.VISIBLE);
            } else {
                holder.container.setSelected(false);
                holder.label.setTextColor(this.activity.getResources().getColor(R.color.black));
                holder.icon.setVisibility(View.GONE);
            }
        }

        listItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the option's value, such as the value behind the "Besar" label, rather
                // than its label.
                presenter.saveSetting("setting_textsize",item.value);
            }
        });

        return rowView;
    }

    protected static class TextSizeViewHolder {
        TextView label = null;
        ImageView icon = null;
        RelativeLayout container = null;

    }
}
