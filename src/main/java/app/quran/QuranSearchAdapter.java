/*
 * Lists surahs for a search screen and narrows them to match a typed query. The constructor loads
 * the full list from SurahRepository. getFilter returns this adapter's single SearchFilter. Its
 * performFiltering matches the query against each model's Latin name on the Filter worker thread.
 * Its publishResults then replaces filteredVerses on the UI thread, refreshes the list and reports
 * the count to the listener set with setFilterListener. getView builds each row from
 * filteredVerses and highlights the adapter's query string inside the row text, and each filter
 * caches up to five recent non-empty query results.
 */
package app.quran;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import app.text.CustomTypefaceSpan;

import com.samsung.msci.aceh.R;
import com.samsung.msci.aceh.features.quran.data.model.QuranModel;
import com.samsung.msci.aceh.features.quran.presentation.quran.QuranVerseActivity;

import app.quran.audio.AppFactory;
import app.quran.audio.Listener;
import app.quran.audio.QuranUtils;

import repository.SurahRepository;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class QuranSearchAdapter extends BaseAdapter implements Filterable {

    /**
     * One filter per adapter, so its result cache lives exactly as long as this adapter instance.
     */
    private final Filter filter = new SearchFilter();

    public interface FilterCompleteListener {
        void onFilterComplete(int resultCount);
    }

    /**
     * Receives the result count after each publishResults; while it is null, counts are simply not
     * reported.
     */
    private FilterCompleteListener onFilterCompleteListener;
    private Listener callback;
    private Activity activity = null;
    /**
     * Full, unfiltered list; it is the source performFiltering scans and also the result returned
     * for an empty query.
     */
    private final ArrayList verses;
    /**
     * Rows currently shown; starts as the same list as verses and is replaced by every published
     * filter result, which may be null.
     */
    private ArrayList filteredVerses;
    /**
     * Used only for highlighting in getView; filtering uses the text passed to the filter instead.
     */
    private String query = "";

    public QuranSearchAdapter(Activity fragment, String queryString) {
        this.activity = fragment;
        // callback stays null when the activity does not implement Listener. Clicking a row calls
        // it only when set.
        try {
            this.callback = (Listener) fragment;
        } catch (ClassCastException e) {
            Log.d("DEBUG", "QuranSearchAdapter : " + e.getMessage());
        }
        SurahRepository surahRepository = new SurahRepository(this.activity.getApplicationContext());
        this.verses = surahRepository.getSurahList();
        this.filteredVerses = this.verses;
        this.query = queryString;
    }

    /**
     * The null check matters because publishResults can store a null result list here.
     */
    public int getCount() {
        return this.filteredVerses != null ? this.filteredVerses.size() : 0;
    }

    /**
     * getItem and getItemId return null and 0; getView reads rows from filteredVerses by position
     * instead.
     */
    public Object getItem(int i) {
        return null;
    }

    public long getItemId(int i) {
        return 0;
    }

    public View getView(int i, View view, ViewGroup viewGroup) {

        if (view == null) {
            view = LayoutInflater.from(this.activity).inflate(R.layout.quran_search_item, (ViewGroup) null);
        }

        TextView textView = (TextView) view.findViewById(R.id.rtvQuranSearch);
        final QuranModel verse = (QuranModel) this.filteredVerses.get(i);
        String displayText = verse.getSuraName() + " (" + verse.getSuraTranslation() + ")";
        SpannableStringBuilder highlightedText = new SpannableStringBuilder(displayText);

        if (!this.query.isEmpty()) {
            int queryLength = this.query.length();

            String lowerCaseDisplayText = displayText.toLowerCase();
            String lowerCaseQuery = this.query.toLowerCase();

            // Case-insensitive search for the first occurrence only; the spans cover queryLength
            // characters from there, and nothing is styled when there is no match. For a display
            // text "Al-Fatihah (Pembukaan)" and query "fat", the lowercased text gives start 3, so
            // characters 3 to 6 are styled.
            int start = lowerCaseDisplayText.indexOf(lowerCaseQuery);

            if (start != -1) {
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(this.activity, R.color.green));

                // 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE; the three spans share one range, so
                // colour, font and size all apply to exactly the matched characters.
                highlightedText.setSpan(colorSpan, start, start + queryLength, 33);

                CustomTypefaceSpan typeface = new CustomTypefaceSpan(ResourcesCompat.getFont(this.activity, R.font.oneui_semibold));

                highlightedText.setSpan(typeface, start, start + queryLength, 33);

                // The true flag makes 17 a density-independent size rather than raw pixels.
                AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(17, true);

                highlightedText.setSpan(sizeSpan, start, start + queryLength, 33);
            }
        }

        textView.setText(highlightedText);

        // The click handler is reattached on every bind, so a recycled row always opens the surah
        // now at its position.
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Context context = QuranSearchAdapter.this.activity.getApplicationContext();
                // Opens the verse screen only when the Quran database exists, otherwise shows a
                // toast; in both cases callback.onDismiss runs afterwards when a callback was set.
                if (QuranUtils.hasDatabase(context)) {
                    Intent verseIntent = AppFactory.getInstance().createIntent(context, QuranVerseActivity.class);
                    // 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK, required because the activity is
                    // started from the application context rather than from an Activity.
                    verseIntent.addFlags(268435456);

                    verseIntent.putExtra("quran_surah", verse.getSuraNumber());

                    context.startActivity(verseIntent);
                } else {
                    Toast.makeText(context, R.string.quran_data_not_found, Toast.LENGTH_SHORT).show();
                }
                if (QuranSearchAdapter.this.callback != null) {
                    QuranSearchAdapter.this.callback.onDismiss();
                }
            }
        });

        return view;
    }

    /**
     * Empty hook, called at the end of every publishResults.
     */
    public void onFilterStateChanged(boolean z) {
    }

    public Filter getFilter() {
        return this.filter;
    }

    public void setFilterListener(FilterCompleteListener filterCompleteListener) {
        this.onFilterCompleteListener = filterCompleteListener;
    }

    public class SearchFilter extends Filter {
        /**
         * Access-ordered map (third argument true): each get moves its key to the end, so the
         * first key is always the least recently used one, which cacheResults evicts first.
         */
        private final LinkedHashMap<CharSequence, Filter.FilterResults> resultCache = new LinkedHashMap(12, 0.75f, true);
        /**
         * Result for a null or empty query, built once from the full verses list and kept outside
         * resultCache so it is never evicted.
         */
        private Filter.FilterResults filterResults;

        SearchFilter() {
        }

        /**
         * Runs on the UI thread. A null or empty result invalidates the list and reports 0;
         * otherwise it notifies a change and reports the new size.
         */
        protected void publishResults(CharSequence charSequence, Filter.FilterResults filterResults)

        {
            QuranSearchAdapter.this.filteredVerses = (ArrayList) filterResults.values;
            if (QuranSearchAdapter.this.filteredVerses == null || QuranSearchAdapter.this.filteredVerses.isEmpty()) {
                QuranSearchAdapter.this.notifyDataSetInvalidated();
                if (QuranSearchAdapter.this.onFilterCompleteListener != null) {
                    QuranSearchAdapter.this.onFilterCompleteListener.onFilterComplete(0);
                }

            } else {
                QuranSearchAdapter.this.notifyDataSetChanged();
                if (QuranSearchAdapter.this.onFilterCompleteListener != null) {
                    QuranSearchAdapter.this.onFilterCompleteListener.onFilterComplete(QuranSearchAdapter.this.filteredVerses.size());
                }
            }
            QuranSearchAdapter.this.onFilterStateChanged(false);
        }

        /**
         * A null or empty query yields the full-list result, created lazily on first use. Any
         * other query yields its cached result, or null on a miss, which makes performFiltering
         * compute a fresh one.
         */
        private Filter.FilterResults getCachedResults(CharSequence charSequence) {
            if (charSequence == null || charSequence.length() <= 0) {
                if (this.filterResults == null) {
                    this.filterResults = cacheResults((CharSequence) null, (Filter.FilterResults) null, QuranSearchAdapter.this.verses);
                }
                return this.filterResults;
            }
            return (Filter.FilterResults) this.resultCache.get(charSequence);
        }

        /**
         * With a null key the new result is returned without being cached. With a key it is
         * stored, then the eldest entries are removed until five remain; for example, storing a
         * sixth query makes the size 6, so the loop runs once and drops the least recently used
         * key.
         */
        private Filter.FilterResults cacheResults(CharSequence charSequence, Filter.FilterResults filterResults, ArrayList arrayList) {
            if (filterResults == null) {
                filterResults = new Filter.FilterResults();
                filterResults.count = arrayList.size();
                filterResults.values = arrayList;
                if (charSequence == null) {
                    return filterResults;
                }
            }
            this.resultCache.put(charSequence, filterResults);
            // Keep only the five most recently used results
            for (int size = this.resultCache.size() - 5; size > 0; size--) {
                Iterator it = this.resultCache.keySet().iterator();
                it.next();
                it.remove();
            }
            return filterResults;
        }

        /**
         * Runs on the Filter worker thread. Matching is a case-insensitive substring test on
         * getSuraNameLatin, and a repeated query returns its cached result without rescanning. A
         * null or empty query never reaches the toLowerCase call, because getCachedResults always
         * returns a result for it.
         */
        protected Filter.FilterResults performFiltering(CharSequence charSequence) {
            Filter.FilterResults cachedResults = getCachedResults(charSequence);
            if (cachedResults != null) {
                return cachedResults;
            }
            ArrayList arrayList = new ArrayList();
            String lowerCase = charSequence.toString().toLowerCase();
            for (QuranModel quranModel : (ArrayList<QuranModel>) QuranSearchAdapter.this.verses) {
                if (quranModel.getSuraNameLatin().toLowerCase().contains(lowerCase)) {
                    arrayList.add(quranModel);
                }
            }
            return cacheResults(charSequence, (Filter.FilterResults) null, arrayList);
        }
    }
}
