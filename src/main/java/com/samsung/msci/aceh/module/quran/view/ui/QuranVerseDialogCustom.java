/*
 * Shows a title-less dialog listing per-verse menu entries. The constructor inflates the layout,
 * picks a label array from the two flags, and hands it to the nested adapter, which builds one
 * text row per label. The list is exposed through getListview, so other code reaches the rows by
 * position. When isMediaAvailable is true, only the bookmark entry is listed. When it is false, a
 * download-audio entry comes first, followed by the bookmark entry.
 */
package com.samsung.msci.aceh.module.quran.view.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.samsung.msci.aceh.module.quran.R;

public class QuranVerseDialogCustom extends Dialog {

    private ListView listview; // menus list

    public QuranVerseDialogCustom(Activity activity, boolean isBookmarked, boolean isMediaAvailable) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.quran_verse_more_menu_dialog_custom);

        // Replaces the window's default background with a transparent one, so only what the
        // inflated layout draws is visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        setCanceledOnTouchOutside(true);

        listview = (ListView)findViewById(R.id.lv_quran_verse_more_menu);
        listview.setScrollContainer(false);

        // The bookmark label toggles: the un-bookmark text when the verse is already bookmarked,
        // the add-bookmark text otherwise.
        String[] withoutMediaMenu = {(isBookmarked) ? activity.getResources().getString(R.string.quran_verse_menu_un_bookmark) : activity.getResources().getString(R.string.quran_verse_menu_add_bookmark)
        };

        // In this two-entry array the bookmark entry sits at position 1 instead of 0, so
        // position-based handling must know which array was used.
        String[] menu = {activity.getResources().getString(R.string.quran_verse_menu_downlod_audio),(isBookmarked) ? activity.getResources().getString(R.string.quran_verse_menu_un_bookmark) : activity.getResources().getString(R.string.quran_verse_menu_add_bookmark)
        };

        VerseMoreMenuAdapter verseMoreMenuAdapter;
        // A true flag selects the single-entry array without the download entry.
        if(isMediaAvailable) {
            verseMoreMenuAdapter = new VerseMoreMenuAdapter(activity, withoutMediaMenu);
        }else{
            verseMoreMenuAdapter = new VerseMoreMenuAdapter(activity, menu);
        }
        listview.setAdapter(verseMoreMenuAdapter);

    }

    public ListView getListview() {
        return listview;
    }

    public void setListview(ListView listview) {
        this.listview = listview;
    }


    /**
     * Adapter over a fixed label array; getItem returns the label string at a position.
     */
    public static class VerseMoreMenuAdapter extends BaseAdapter {
        private Activity activity = null;
        private String[] menus;

        /**
         * Private, so only code inside the enclosing dialog class can create an adapter.
         */
        private VerseMoreMenuAdapter(Activity activity, String[] menus){
            super();
            this.menus = menus;
            this.activity = activity;
        }

        @Override
        public int getCount() {
            return menus.length;
        }

        @Override
        public Object getItem(int position) {
            return menus[position];
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so rows can only be told apart by position.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new row is inflated on every call and convertView is never reused; with a null
            // parent, the row root gets no layout params from the list.
            View view = activity.getLayoutInflater().inflate(R.layout.quran_verse_more_menu_dialog_custom_item, null);
            TextView tv = (TextView) view.findViewById(R.id.tv_quran_verse_more_menu);
            tv.setText(menus[position]);
            tv.setBackgroundResource(R.drawable.quran_button);


            return view;
        }
    }


}
