/*
 * Supplies the rows of the surah search list and a filter that narrows them by name. Android's
 * Filter runs performFiltering on a worker thread, where a result list is looked up or built.
 * publishResults then runs on the UI thread, swaps that list into filteredQuranAvailable, and
 * shows or hides the search list with its header and footer. Results are cached per query in a
 * small access-ordered map, and an empty query maps to the full list. Tapping a row closes the
 * search and starts the path check for that surah.
 */
package com.samsung.msci.aceh.module.quran.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.samsung.msci.aceh.module.quran.R;
import com.samsung.msci.aceh.module.quran.model.QuranModel;
import com.samsung.msci.aceh.module.quran.utility.CommonUtility;
import com.samsung.msci.aceh.module.quran.utility.QuranDownloadUtility;
import com.samsung.msci.aceh.module.quran.utility.SearchCloseBeforeOpen;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class QuranSearchAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    private final QuranMainFragment quranMainFragment;
    private final ArrayList<QuranModel> quranModels;
    private final Filter filter = new QuranSurahFilter();
    /**
     * The list currently shown. It starts as the full list and is replaced by each published
     * filter result.
     */
    private ArrayList<QuranModel> filteredQuranAvailable;
    private SearchCloseBeforeOpen mSearch;
    private Activity activity;


    public QuranSearchAdapter(Activity a, ArrayList<QuranModel> quranModels, QuranMainFragment quranMainFragment) {
        this.activity = a;
        try {
            // The activity is expected to implement SearchCloseBeforeOpen. If it does not, the
            // cast fails, the error is logged and mSearch stays null.
            this.mSearch = (SearchCloseBeforeOpen) a;
        } catch (ClassCastException e) {
            Log.d("DEBUG", "QuranSearchAdapter : " + e.getMessage());
        }
        this.quranModels = quranModels;
        filteredQuranAvailable = quranModels;
        this.quranMainFragment = quranMainFragment;

    }

    @Override
    public int getCount() {
        if (filteredQuranAvailable != null) {
            return filteredQuranAvailable.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        inflater = (LayoutInflater) quranMainFragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A row is inflated only when no recycled view is passed in.
        if (view == null)
            view = inflater.inflate(R.layout.quran_search_item, null);

        TextView noteTitle = (TextView) view.findViewById(R.id.rtvQuranSearch);
        noteTitle.setTypeface(Typeface.createFromAsset(quranMainFragment.getActivity().getAssets(), "font/Times__0.TTF"));

        final QuranModel quranModel = filteredQuranAvailable.get(i);
        // Row text is the surah id, a dot and the name, so id 3 with name N shows "3. N".
        noteTitle.setText(quranModel.getSurahId() + ". " + quranModel.getSurahName());

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSearch.onSearchClose();
                QuranDownloadUtility quranDownloadUtility = new QuranDownloadUtility(quranMainFragment.getActivity());
                // The offer to download everything is switched off before the path check for the
                // tapped surah.
                quranDownloadUtility.setOfferToDownloadAll(false);
                quranDownloadUtility.validatePath(quranModel.getSurahId(), -1);
            }
        });

        return view;
    }

    public Filter getFilter() {
        return filter;
    }

    @Deprecated
    public void setClick(boolean initData) {
    }

    public class QuranSurahFilter extends Filter {

        static final float DEFAULT_LOAD_FACTOR = 0.75f;
        static final boolean RANKED_BY_ACCESS = true;

        /**
         * Cache from query to result. Access order makes iteration start at the least recently
         * used query.
         */
        private final LinkedHashMap<CharSequence, FilterResults> cachedResult;
        /**
         * Result for a null or empty query. It is built once from the full list and never put in
         * the cache.
         */
        private FilterResults defaultResult;

        public QuranSurahFilter() {

            cachedResult = new LinkedHashMap<CharSequence, FilterResults>(
                    12, DEFAULT_LOAD_FACTOR, RANKED_BY_ACCESS);
        }

        /**
         * Null or empty keys get the full-list result; any other key returns its cached result, or
         * null on a miss.
         */
        private FilterResults findResult(CharSequence key) {
            if (key != null && key.length() > 0) {
                return cachedResult.get(key);
            } else {
                if (defaultResult == null) {
                    defaultResult = storeResult(null, null, quranModels);
                }
                return defaultResult;
            }
        }

        /**
         * Wraps the list in a new FilterResults when none is given, and with a null key returns
         * that wrapper without caching it. Otherwise the result is cached and the oldest entries
         * are trimmed: with six queries cached, over is 1 and the first key in access order is
         * removed.
         */
        private FilterResults storeResult(CharSequence key, FilterResults value, ArrayList<QuranModel> values) {
            if (value == null) {
                value = new FilterResults();

                value.count = values.size();
                value.values = values;

                if (key == null) {
                    return value;
                }
            }

            cachedResult.put(key, value);

            // keep at most 5 cached results, dropping the least recently used
            int over = cachedResult.size() - 5;
            if (over > 0) {
                for (Iterator<CharSequence> iterator = cachedResult.keySet().iterator();
                     over-- > 0; ) {
                    iterator.next();
                    iterator.remove();
                }
            }

            return value;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filteredResult = findResult(constraint);

            if (filteredResult == null) {

                ArrayList<QuranModel> filterTemp = new ArrayList<>();
                // The query is lowercased and simplified by CommonUtility, then matched as a
                // substring of each surah's search key.
                StringBuilder strBuilder = new StringBuilder(constraint.toString().toLowerCase());
                String convertedSearchKey = CommonUtility.simplifySearchKey(strBuilder);

                for (QuranModel quranModel : quranModels) {
                    if (quranModel.getSurahNameSearchKey().contains(convertedSearchKey)) {
                        filterTemp.add(quranModel);
                    }
                }
                filteredResult = storeResult(constraint, null, filterTemp);
            }

            return filteredResult;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // An empty or null result invalidates the adapter and hides the list, header and
            // footer; otherwise they are shown and the rows refreshed. The handler is cast to
            // QuranMainHandler, so the fragment's controller must hand out that type.
            filteredQuranAvailable = (ArrayList<QuranModel>) filterResults.values;

            if (filteredQuranAvailable != null && !filteredQuranAvailable.isEmpty()) {
                Log.e("tag", "adit publishResults");
                notifyDataSetChanged();
                ((QuranMainHandler) quranMainFragment.getController().getHandler()).getHeaderView().setVisibility(View.VISIBLE);
                ((QuranMainHandler) quranMainFragment.getController().getHandler()).getFooterView().setVisibility(View.VISIBLE);
                quranMainFragment.getLvQuranSuraSearch().setVisibility(View.VISIBLE);
            } else {
                Log.e("tag", "adit publishResults");
                notifyDataSetInvalidated();
                ((QuranMainHandler) quranMainFragment.getController().getHandler()).getHeaderView().setVisibility(View.GONE);
                ((QuranMainHandler) quranMainFragment.getController().getHandler()).getFooterView().setVisibility(View.GONE);
                quranMainFragment.getLvQuranSuraSearch().setVisibility(View.GONE);
            }

            setClick(false);

        }
    }

}
