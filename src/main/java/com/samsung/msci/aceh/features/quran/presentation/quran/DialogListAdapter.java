/*
 * Binds a list of strings to dialog rows built from one layout that holds two text views. Type
 * chooses which view is shown and filled: Numb uses the custom text view, Text uses the label.
 * CENTER adds centered gravity to the label. The view holder is set up once per inflated row, so
 * visibility and gravity come from the type and center values at inflation time. The plain
 * constructor defaults the type to Text; the four-argument one overrides it.
 */
package com.samsung.msci.aceh.features.quran.presentation.quran;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.samsung.msci.aceh.R;
import com.samsung.msci.aceh.features.quran.presentation.ui.component.textView.CustomTextView;
import com.samsung.msci.aceh.features.quran.presentation.ui.component.textView.QuranCustomLabel;

import java.util.ArrayList;
import java.util.List;

public class DialogListAdapter extends BaseAdapter {

    /**
     * Numb routes item text to customText, Text routes it to label.
     */
    public enum Type {Numb, Text}

    public enum CENTER {CENTER, NOT_CENTER}

    private LayoutInflater inflater;

    private Type type;
    private CENTER center;
    /**
     * Must be non-null before the list is shown; a null list passed to the constructor leaves it
     * unset, and getCount reads it directly.
     */
    private ArrayList items;
    private Context context;

    private boolean numbered;

    public DialogListAdapter(Context context, List items, CENTER center) {
        this.setContext(context);
        // An ArrayList is kept as is; any other List is copied into a new ArrayList.
        if (items instanceof ArrayList) {
            this.setItems((ArrayList) items);
        } else if (items != null) {
            this.setItems(new ArrayList(items));
        }

        // Cache the LayoutInflater to avoid asking for a new one each time.
        this.inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.setCenter(center);
        this.setType(Type.Text);
    }

    public CENTER getCenter() {
        return center;
    }

    public Type getType() {
        return type;
    }

    public Context getContext() {
        return context;
    }

    public ArrayList getItems() {
        return items;
    }

    public void setCenter(CENTER center) {
        this.center = center;
    }

    public void setNumbered(boolean numbered) {
        this.numbered = numbered;
    }

    public void setType(Type type) {
        this.type = type;
    }

    @Override
    public int getCount() {
        return getItems().size();
    }

    @Override
    public Object getItem(int position) {
        return getItems().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the index of the first equal item, so duplicates share an id: for
        // ["a","b","a"], position 2 gets id 0.
        return getItems().indexOf(getItem(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.dialog_quran_list_item_v2, null);

            holder = new ViewHolder();
            holder.label = (QuranCustomLabel) convertView.findViewById(R.id.textview1);
            holder.customText = (CustomTextView) convertView.findViewById(R.id.customTxt);
            holder.customText.setTextColor(context.getResources().getColor(R.color.dialog_button_text_color));
            holder.label.setTextColor(context.getResources().getColor(R.color.dialog_button_text_color));
            // Only the selected view is made visible; the other keeps whatever visibility the
            // layout declares.
            switch (getType()) {
                case Numb:
                    holder.customText.setVisibility(View.VISIBLE);
                    break;
                case Text:
                    holder.label.setVisibility(View.VISIBLE);
                    break;
            }
            // Centering only applies to the label, and only when it is visible, so Numb rows are
            // never centered.
            if (CENTER.CENTER == getCenter()) {
                if (holder.label.getVisibility() == View.VISIBLE) {
                    Log.d("DEBUG", "set textview center");
                    holder.label.setGravity(Gravity.CENTER);
                }
            }
            // The holder is stored on the view so recycled rows skip the lookups and styling
            // above; a recycled row keeps the styling from when it was inflated.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        switch (getType()) {
            case Numb:
                // Items are cast to String, so any other element type throws ClassCastException
                // here.
                holder.customText.setText((String) getItem(position));
                break;
            case Text:
                holder.label.setText((String) getItem(position));
                break;
        }

        return convertView;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setItems(ArrayList items) {
        this.items = items;
    }

    /**
     * Delegates first, so the type given here replaces the Text default set by the other
     * constructor.
     */
    public DialogListAdapter(Context context, List items, CENTER center, Type type) {
        this(context, items, center);
        this.setNumbered(false);
        this.setType(type);
    }

    static class ViewHolder {
        QuranCustomLabel label;
        CustomTextView customText;
    }
}
