/*
 * Menu dialog that lists main-screen options in a ListView with alternating row backgrounds. The
 * constructor picks one of two fixed label sets by menuFlag and hands it to the nested adapter.
 * Callers get the list through getListview to attach their own item clicks, and positions match
 * the order of the chosen array.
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

public class QuranMainDialogCustom extends Dialog {

    /**
     * MENU_MAIN_SETTING shows four rows (setting, bookmark, about, download all);
     * MENU_MAIN_SETTING_FROM_VERSE shows two (setting, about).
     */
    public static final int MENU_MAIN_SETTING = 0;
    public static final int MENU_MAIN_SETTING_FROM_VERSE = 1;

    private ListView listview;
    private QuranCustomFixedLabel textView;

    public QuranMainDialogCustom(Activity activity, int menuFlag,
            boolean isThereAnyBookmark, boolean isThereAnyUnknownSurah) {
        super(activity);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.quran_main_dialog_custom);

        listview = (ListView) findViewById(R.id.lv_quran_main_moremenu);
        // Tells the list it is not a scroll container, so the window does not resize it for an
        // input method.
        listview.setScrollContainer(false);

        textView = (QuranCustomFixedLabel) findViewById(R.id.dialog_title);
        textView.setText(activity.getResources().getString(R.string.quran_main_menu_title));

        String items[] = new String[] {
                activity.getResources().getString(R.string.quran_setting),
                activity.getResources().getString(R.string.quran_main_menu_bookmark),
                activity.getResources().getString(R.string.quran_main_about),
                activity.getResources().getString(R.string.quran_main_menu_downloadall)
        };

        String itemsFromVerse[] = new String[] {
                activity.getResources().getString(R.string.quran_setting),
                activity.getResources().getString(R.string.quran_main_about)
        };

        // Any other flag value leaves the adapter null, so the list gets no adapter and shows no
        // rows.
        QuranMainAdapter adapter = null;
        if (menuFlag == MENU_MAIN_SETTING) {
            adapter = new QuranMainAdapter(activity, items);
        }

        if (menuFlag == MENU_MAIN_SETTING_FROM_VERSE) {
            adapter = new QuranMainAdapter(activity, itemsFromVerse);
        }

        listview.setAdapter(adapter);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }

    /**
     * With the main menu, position 0 is setting, 1 bookmark, 2 about and 3 download all; from a
     * verse, 0 is setting and 1 is about.
     */
    public ListView getListview() {
        return listview;
    }

    public void setListview(ListView listview) {
        this.listview = listview;
    }

    /**
     * Its private constructor means only code in this file can create it; items holds the label
     * shown on each row.
     */
    public static class QuranMainAdapter extends BaseAdapter {
        private Activity activity = null;

        private String items[];

        private QuranMainAdapter(Activity activity, String items[]) {
            this.items = items;
            this.activity = activity;
        }

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int position) {
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so rows can only be told apart by position.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is not reused, so each call inflates a new row.
            View view = activity.getLayoutInflater().inflate(
                    R.layout.quran_main_dialog_custom_item, null);
            final TextView tv = (TextView) view.findViewById(R.id.tv_quran_menu_item);
            tv.setText(items[position]);

            // Even positions get the clear colour and odd ones list_row_odd; for example, rows 0
            // and 2 are clear while 1 and 3 are shaded.
            if ((position % 2) == 0) {
                tv.setBackgroundResource(R.color.clear);
            } else {
                tv.setBackgroundResource(R.color.list_row_odd);
            }

            return view;
        }
    }
}
