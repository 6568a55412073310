/*
 * Supplies strings to a list or spinner, showing each entry in a Roboto Medium label. It holds
 * either a String array or an ArrayList; whenever the array is non-null, getCount, getItem and
 * getPosition use it instead of the list. Rows are recycled through a holder stored in the view's
 * tag.
 */
package com.samsung.msci.aceh.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.samsung.msci.aceh.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ProvinceAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<String> mData;
    /**
     * Array source; while it is non-null the list is ignored.
     */
    private String[] mData2;
    /**
     * Per instance, so each adapter inflates with the context it was built with.
     */
    private LayoutInflater inflater=null;
    private CENTER center;
    public enum Type{Numb, Text};
    private Type tipe;

    /**
     * An ArrayList is not copied, so later changes to it show through; a null list leaves mData
     * null.
     */
    public ProvinceAdapter(Context context1, List<String> aData) {
        setmContext(context1);
        // An ArrayList is kept as is; any other List is copied into a new ArrayList.
        if(aData instanceof ArrayList) { mData = (ArrayList<String>)aData; }
        else if(aData != null) { mData = new ArrayList<String>(aData); }
        inflater = (LayoutInflater) getmContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public ProvinceAdapter(Context context1, String[] aData) {
        setmContext(context1);
        mData2 = aData;
        inflater = (LayoutInflater) getmContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        if (isUseArray())
            return getmData2().length;
        return getmData().size();
    }

    @Override
    public Object getItem(int i) {
        if (isUseArray())
            return getmData2()[i];
        return getmData().get(i);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    /**
     * Binary search needs the data sorted in natural String order; a missing id returns a negative
     * value, minus the insertion point minus one.
     */
    public int getPosition(String id) {
        int position;
        if (isUseArray()){
            position = Arrays.binarySearch(getmData2(), id);
            Log.d("DEBUG", "city position : " + position + " user province name :  : " + id);

        }
        else position = Collections.binarySearch(getmData(), id);

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DialogHolder holder;
        View vi=convertView;
        // Only a fresh row is inflated and styled; a recycled row reuses the holder from its tag,
        // so only the text is set on each call.
        if(convertView==null){
            vi = inflater.inflate(R.layout.province_adapter_list, null);
            holder = new DialogHolder();
            holder.textview = (TextView)vi.findViewById(R.id.label_province);
            holder.textview.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-Medium.ttf"));
            // setTextSize(float) without a unit uses sp.
            holder.textview.setTextSize(14);
            vi.setTag(holder);
        }
        else
            holder=(DialogHolder)vi.getTag();

        holder.textview.setText((String)getItem(position));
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

    public String[] getmData2() {
        return mData2;
    }

    public void setmData2(String[] mData2) {
        this.mData2 = mData2;
    }

    public void setmData(ArrayList<String> mData) {
        this.mData = mData;
    }

    private boolean isUseArray() {
        return (mData2 != null) ? true : false;
    }

    public static enum CENTER{CENTER, NOT_CENTER}

    public void setCenter(CENTER ct){
        center=ct;
    }

    public CENTER getCenter(){
        return center;
    }

    public void setType(Type type){ tipe=type;};

    public Type getTipe(){return tipe;}

    static class DialogHolder{
        TextView textview;
    }
}
