/*
 * Supplies a list of strings to a spinner or list view, one row per string, showing each either in
 * a QuranCustomLabel or a CustomTextView. The type chosen at construction decides which of the
 * row's two views becomes visible and which gets the text, and the centering choice only affects
 * the label. Rows are recycled through a holder kept in each view's tag, so the visibility and
 * gravity set when a row is first inflated stay with that view.
 */
package com.samsung.msci.aceh.module.quran.view;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.samsung.msci.aceh.module.quran.R;
import com.samsung.msci.aceh.features.quran.presentation.ui.component.textView.CustomTextView;
import com.samsung.msci.aceh.module.quran.view.ui.QuranCustomLabel;

import java.util.ArrayList;
import java.util.List;

public class DialogListAdapter extends BaseAdapter {
    private ArrayList<String> mData;
    /**
     * Each adapter holds its own inflater, taken from its own context.
     */
    private LayoutInflater inflater = null;
    private Context mContext;

    private CENTER center;

    private boolean isHoneycombUpper;
    private int LayoutHoneyCompUpper;

    private Type tipe;

    public DialogListAdapter(Context context, List<String> data) {
        this.setmContext(context);
        // An ArrayList argument is kept as is, so later changes to the caller's list show in the
        // adapter; any other non-null List is copied into a new ArrayList, and null leaves mData
        // unset.
        if (data instanceof ArrayList<?>)
            this.mData = (ArrayList<String>) data;
        else if (data != null)
            this.mData = new ArrayList<String>(data);
        inflater = (LayoutInflater) this.getmContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public DialogListAdapter(Context context, List<String> data, CENTER center) {
        this.setmContext(context);
        if (data instanceof ArrayList<?>)
            this.mData = (ArrayList<String>) data;
        else if (data != null)
            this.mData = new ArrayList<String>(data);
        inflater = (LayoutInflater) this.getmContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.setCenter(center);
        // This form fixes the type to Text; the overloads that delegate here set it again
        // afterwards, and the Type overload replaces it.
        this.setType(Type.Text);
    }

    public DialogListAdapter(Context context, List<String> data, CENTER center, int LayoutHoneyCompUpper, boolean isHoneycombUpper) {
        this(context, data, center);
        this.setHoneycombUpper(isHoneycombUpper);
        this.setLayoutHoneyCompUpper(LayoutHoneyCompUpper);
        this.setType(Type.Text);
    }

    public DialogListAdapter(Context context, List<String> data, CENTER center, boolean isHoneycombUpper) {
        this(context, data, center);
        this.setHoneycombUpper(isHoneycombUpper);
        this.setType(Type.Text);
    }

    public DialogListAdapter(Context context, List<String> data, CENTER center, Type type) {
        this(context, data, center);
        this.setHoneycombUpper(false);
        // Runs after the delegated constructor, so the caller's type replaces the Text set there.
        this.setType(type);
    }

    @Override
    public int getCount() {
        return this.getmData().size();
    }

    @Override
    public Object getItem(int position) {
        return this.getmData().get(position);
    }

    @Override
    public long getItemId(int position) {
        // indexOf returns the first match, so duplicate strings share an id: for ["1", "2", "1"],
        // position 2 yields id 0.
        return this.getmData().indexOf(this.getItem(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi;
        DialogHolder holder;

        if (convertView == null) {


            // Inflated with no parent, so layout parameters on the row's root element in the XML
            // are not applied.
            vi = inflater.inflate(R.layout.dialog_quran_list_item_v2, null);
            holder = new DialogHolder();
            holder.textview = (QuranCustomLabel) vi.findViewById(R.id.textview1);
            holder.mTextView = (CustomTextView) vi.findViewById(R.id.customTxt);

            holder.mTextView.setTextColor(mContext.getResources().getColor(R.color.dialog_button_text_color));
            holder.textview.setTextColor(mContext.getResources().getColor(R.color.dialog_button_text_color));
            // Only the view matching the type is made visible, and this happens once per inflated
            // row, not when a row is reused.
            switch (this.getTipe()) {
                case Numb:
                    holder.mTextView.setVisibility(View.VISIBLE);
                    break;
                case Text:
                    holder.textview.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }

            // Centering is applied to the label only when the label is visible, which the Text
            // type ensures.
            if (this.getCenter() == CENTER.CENTER && holder.textview.getVisibility() == View.VISIBLE) {
                Log.d("DEBUG", "set textview center");
                holder.textview.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            }


            vi.setTag(holder);


        } else {
            holder = (DialogHolder) convertView.getTag();
            vi = convertView;
        }
        // The text goes into the same view that was made visible for this type, taken from mData
        // at this position.
        switch (this.getTipe()) {
            case Numb:
                holder.mTextView.setText((String) this.getItem(position));

                break;
            case Text:
                holder.textview.setText((String) this.getItem(position));
                break;
            default:
                break;
        }

        return vi;
    }

    public Context getmContext() {
        return mContext;
    }

    public void setmContext(Context mContext) {
        this.mContext = mContext;
    }

    public ArrayList<String> getmData() {
        return mData;
    }

    public void setmData(ArrayList<String> mData) {
        this.mData = mData;
    }

    /**
     * Caches the row's two text views so getView skips findViewById on recycled rows.
     */
    static class DialogHolder {
        QuranCustomLabel textview;
        CustomTextView mTextView;
    }

    /**
     * CENTER makes getView center the label both horizontally and vertically; NOT_CENTER leaves
     * its gravity as inflated.
     */
    public enum CENTER {
        CENTER, NOT_CENTER;
    }

    /**
     * Numb routes text to the CustomTextView, Text to the QuranCustomLabel.
     */
    public enum Type {
        Numb, Text;
    }

    public void setCenter(CENTER value) {
        this.center = value;
    }

    public CENTER getCenter() {
        return center;
    }

    public boolean isHoneycombUpper() {
        return isHoneycombUpper;
    }

    public void setHoneycombUpper(boolean isHoneycombUpper) {
        this.isHoneycombUpper = isHoneycombUpper;
    }

    public void setLayoutHoneyCompUpper(int layoutHoneyCompUpper) {
        LayoutHoneyCompUpper = layoutHoneyCompUpper;
    }

    public int getLayoutHoneyCompUpper() {
        return LayoutHoneyCompUpper;
    }

    public void setType(Type tipe) {
        this.tipe = tipe;
    }

    public Type getTipe() {
        return tipe;
    }
}
