/*
 * Shows bookmarked verses in a list and opens the verse screen when a row is tapped. getView
 * inflates quran_surah_listitem_v2 only for rows that have no recycled view, caches its views in a
 * SurahItemHolder tag, and fills them from the BookmarkItem at that position. The click listener
 * checks QuranUtils.hasDatabase, then either starts QuranVerseActivity with surah and verse extras
 * or shows a toast, and logs a QURAN_GOTO_VERSE analytics event in both cases.
 */
package app.quran;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.analytics.AnalyticsLogger;
import app.quran.audio.AppFactory;
import app.quran.audio.QuranUtils;
import app.quran.model.BookmarkItem;

import com.samsung.msci.aceh.R;
import com.samsung.msci.aceh.features.quran.presentation.quran.QuranBookmarkV3Fragment;
import com.samsung.msci.aceh.features.quran.presentation.quran.QuranVerseActivity;

import java.util.HashMap;
import java.util.List;

public class SurahListAdapter extends BaseAdapter {
    private Context context;
    private List items;
    private QuranBookmarkV3Fragment fragment;

    public SurahListAdapter(QuranBookmarkV3Fragment fragment, Context context, List items) {
        this.fragment = fragment;
        this.items = items;
        // Only the application context is kept, and it is used for analytics; the intent and
        // toasts go through the fragment.
        this.context = context.getApplicationContext();
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        // Items must be BookmarkItem instances, since getView casts them.
        return items.get(position);
    }

    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0L;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = fragment.getActivity().getLayoutInflater();
            // Inflated with no parent, so the layout params of the item layout's root are not
            // applied.
            convertView = inflater.inflate(R.layout.quran_surah_listitem_v2, (ViewGroup) null);
            SurahItemHolder newHolder = new SurahItemHolder();
            newHolder.numberText = (TextView) convertView.findViewById(R.id.tv_quran_number_v3);
            newHolder.latinNameText = (TextView) convertView.findViewById(R.id.latin_surah);
            newHolder.latinInfoText = (TextView) convertView.findViewById(R.id.latin_surah_info);
            newHolder.arabicNameText = (TextView) convertView.findViewById(R.id.arabic_surah);
            newHolder.itemContainer = (LinearLayout) convertView.findViewById(R.id.ll_surah_container);
            convertView.setTag(newHolder);
        }

        SurahItemHolder holder = (SurahItemHolder) convertView.getTag();
        // Set on every bind, so a recycled row always gets the enabled card background.
        holder.itemContainer.setBackgroundResource(R.drawable.ayat_card_enabled_background);
        final BookmarkItem item = (BookmarkItem) this.getItem(position);
        // For a null item, the recycled row keeps the texts it showed before.
        if (item != null) {
            holder.latinNameText.setText(item.suraName + " (" + item.suraTranslation + ")");
            holder.numberText.setText(item.suraId);
            // verse must be numeric text; leading zeros drop, so 007 shows as Ayat 7, and
            // non-numeric text throws NumberFormatException.
            int ayahNumber = Integer.parseInt(item.verse);
            holder.latinInfoText.setText("Ayat " + ayahNumber);
            holder.arabicNameText.setText(item.description);
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View clickedView) {
                // The listener reads the item captured at bind time, so each row opens the
                // bookmark it was last bound to.
                int surahNumber = Integer.valueOf(item.suraId);
                int verseNumber = Integer.valueOf(item.verse);

                String extraValue;
                Intent intent;
                // requireContext throws IllegalStateException if the fragment is not attached when
                // the row is tapped.
                if (QuranUtils.hasDatabase(SurahListAdapter.getFragment(SurahListAdapter.this).requireContext())) {
                    intent = AppFactory.getInstance().createIntent(SurahListAdapter.getFragment(SurahListAdapter.this).requireContext(), QuranVerseActivity.class);
                    // Parsing and converting back normalizes the extras, so surah 002 is sent as
                    // the string 2.
                    extraValue = String.valueOf(surahNumber);
                    intent.putExtra("extra_surah", extraValue);
                    extraValue = String.valueOf(verseNumber);
                    intent.putExtra("extra_verse", extraValue);
                    SurahListAdapter.getFragment(SurahListAdapter.this).requireContext().startActivity(intent);
                } else {
                    Toast.makeText(SurahListAdapter.getFragment(SurahListAdapter.this).requireContext(), R.string.quran_data_not_found, Toast.LENGTH_SHORT).show();
                }

                // Logged whether the verse screen opened or the toast was shown.
                HashMap params = new HashMap();
                params.put("SURAH", Integer.toString(surahNumber));
                params.put("AYAH", Integer.toString(verseNumber));
                AnalyticsLogger.logEventWithParameters("QURAN_GOTO_VERSE", SurahListAdapter.getContext(SurahListAdapter.this), params);
            }
        });
        return convertView;
    }

    /**
     * Used by the click listener to read the adapter's context and fragment.
     */
    static Context getContext(SurahListAdapter adapter) {
        return adapter.context;
    }

    static QuranBookmarkV3Fragment getFragment(SurahListAdapter adapter) {
        return adapter.fragment;
    }

    protected static class SurahItemHolder {
        TextView arabicNameText;
        LinearLayout itemContainer;
        TextView latinInfoText;
        TextView latinNameText;
        TextView numberText;
    }
}
