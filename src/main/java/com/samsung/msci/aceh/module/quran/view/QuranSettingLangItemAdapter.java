/*
 * Backs the language list in the Quran setting dialog. Each row shows a LanguageModel name and is
 * highlighted when its code, with "in" rewritten to "id", equals the saved language. A click logs
 * an analytics event and passes the same code to QuranItemSettingController.clickSettingItem under
 * the key "setting_language". The saved language comes from the constructor or setSelectedLanguage
 * and is read only while rows are bound.
 */
package com.samsung.msci.aceh.module.quran.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.islamicservicessdk.LanguageModel;
import com.samsung.msci.aceh.module.quran.R;
import com.samsung.msci.aceh.module.quran.controller.QuranItemSettingController;
import app.analytics.AnalyticsLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * QuranSettingLangItemAdapter.java : This class responsible on setting and display the list items of the language setting dialog.
 */
public class QuranSettingLangItemAdapter extends BaseAdapter {
    private Activity                    activity;
    private ArrayList<LanguageModel>    languages;
    private QuranItemSettingController  controller;
    private String                      savedLanguage;
    /**
     * Scratch value shared by getView and every row's click listener; each one recomputes it from
     * its own LanguageModel before using it.
     */
    private String                      langId;


    public QuranSettingLangItemAdapter(Activity activity, ArrayList<LanguageModel> languages, QuranItemSettingController controller, String savedLanguage) {
        this.activity = activity;
        this.languages = languages;
        this.controller = controller;
        this.savedLanguage = savedLanguage;
    }

    @Override
    public int getCount() {
        return languages.size();
    }

    @Override
    public Object getItem(int position) {
        return languages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final LanguageModel language = languages.get(position);

        ViewHolder viewHolder = null;
        if (view == null) {
            // A row is inflated only when there is no recycled view; its child views are looked up
            // once and kept in a tagged ViewHolder, which is read back below for new and recycled
            // rows alike.
            view = activity.getLayoutInflater().inflate(R.layout.row_quran_setting_item, null);

            viewHolder = new ViewHolder();
            viewHolder.nameRB2      = (TextView) view.findViewById(R.id.tv_quran_setting_item);
            viewHolder.rlParent     = (RelativeLayout) view.findViewById(R.id.rl_quran_setting_row_item);
            view.setTag(viewHolder);
        }

        viewHolder = (ViewHolder) view.getTag();
        viewHolder.nameRB2.setText(language.getLanguageName());
        viewHolder.nameRB2.setTextColor(activity.getResources().getColor(R.color.surah_name_text_color));

        View parentView = (View) viewHolder.nameRB2.getParent();

        langId = language.getLanguageCode();

        // change some code to 2 digits ISO language name
        if (langId.equals("in")) {
            // Example: code "in" becomes "id", so a saved language of "id" highlights that row.
            langId = "id";
        }

        // With an empty saved language neither branch runs, so the row keeps its earlier selection
        // and background.
        if (!savedLanguage.equals("")) {
            if (savedLanguage.equals(langId)) {
                viewHolder.rlParent.setSelected(true);
                viewHolder.rlParent.setBackgroundResource(R.color.surah_list_color_selected);
            }
            else {
                viewHolder.rlParent.setSelected(false);
                viewHolder.rlParent.setBackgroundResource(R.color.dialog_background);
            }
        }

        // The listener is replaced on every bind, so a recycled row reports the language it now
        // shows.
        parentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                langId = language.getLanguageCode();

                if (langId.equals("in")) {
                    langId = "id";
                }

                Map<String, String> props = new HashMap<>();
                // Locale.ROOT keeps the result independent of the device locale; "id" is logged as
                // "ID".
                props.put("LANG", langId.toUpperCase(Locale.ROOT));
                AnalyticsLogger.logEventWithParameters("QURAN_CHANGE_LANGUAGE", activity.getApplicationContext(), props);

                controller.clickSettingItem("setting_language", langId);
            }
        });

        return view;
    }

    /**
     * Only changes the value compared in getView; rows already visible update once the list is
     * redrawn.
     */
    public void setSelectedLanguage(String selected) {
        this.savedLanguage = selected;
    }


    protected static class ViewHolder {
        TextView        nameRB2    = null;
        RelativeLayout  rlParent   = null;
    }
}
