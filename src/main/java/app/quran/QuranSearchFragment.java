/*
 * Search screen for surahs: a SearchView drives a ListView backed by QuranSearchAdapter, and a
 * label reflects the result count. Each query change builds a new adapter with that query, starts
 * its filter and registers a listener that updates the label and the list's visibility once
 * results are published. After a 100 ms pause in typing, the query text is rewritten with an
 * underline. The search icon acts as a back button, and onResume fits the content to system bars
 * and display cutouts.
 */
package app.quran;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;

import com.samsung.msci.aceh.R;

public class QuranSearchFragment extends Fragment {

    private SearchView searchView;
    private ListView listView;
    private QuranSearchAdapter adapter;
    /**
     * Bound to the Looper of the thread that constructs the fragment; it is used only to delay the
     * underline rewrite of the query text.
     */
    private Handler handler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final View view = inflater.inflate(R.layout.search_v3_fragment, container, false);
        this.searchView = (SearchView) view.findViewById(R.id.search_view_v3);
        this.listView = (ListView) view.findViewById(R.id.list_view_v3);

        // Starts with an empty query, so the full list shows without highlighting before anything
        // is typed.
        adapter = new QuranSearchAdapter(getActivity(), "");
        listView.setAdapter(adapter);

        EditText searchEditText = (EditText) searchView.findViewById(R.id.search_src_text);
        searchEditText.setHintTextColor(getResources().getColor(R.color.stbi_dark_grey));

        searchEditText.setTypeface(ResourcesCompat.getFont(getContext(), R.font.oneui_semibold));
        searchEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21.0f);
        searchEditText.setTextColor(getResources().getColor(R.color.black));
        searchEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21.0f);
        searchEditText.setTypeface(ResourcesCompat.getFont(getContext(), R.font.oneui_semibold));


        // Replace the search icon with a back chevron and set its action
        ImageView searchIcon = searchView.findViewById(R.id.search_mag_icon);
        searchIcon.setImageResource(R.drawable.ic_chevron_left);
        // Hides the keyboard only when the input method is active and a view has focus, since
        // hideSoftInputFromWindow needs that view's window token; then hands off to the activity's
        // back handling.
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                View currentFocus = getActivity().getCurrentFocus();
                if (imm.isActive() && (currentFocus != null) && (getActivity().getCurrentFocus() != null)) {
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                }
                getActivity().onBackPressed();
            }
        });
        View searchPlate = searchView.findViewById(R.id.search_plate);
        if (searchPlate != null) {
            // Set the background of search_plate as transparent
            searchPlate.setBackgroundColor(Color.TRANSPARENT);
        }


        // Keeps the field expanded, so the text box shows at once instead of a collapsed icon.
        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint(getString(R.string.quran_main_menu_search));
        final TextView tvSearchResultCount = (TextView) view.findViewById(R.id.tv_search_result_count);

        // Shows the keyboard when the query field gains focus and hides it when focus leaves; the
        // requestFocus call right after makes it appear on open.
        searchView.setOnQueryTextFocusChangeListener((view1, z) -> QuranSearchFragment.this.toggleKeyboard(view1, z));
        searchView.requestFocus();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            private void setQueryText(SpannableStringBuilder spannableStringBuilder) {
                searchView.setQuery(spannableStringBuilder, false);
            }

            // Maps the count to list visibility and the label: 0 hides the list and shows "0
            // hasil", 114 shows "Daftar surat", and any other count shows "Hasil".
            private void updateResultText(TextView textView, int i) {


                if (i == 0) {
                    listView.setVisibility(View.GONE);
                    textView.setText("0 hasil");
                } else if (i == 114) {
                    listView.setVisibility(View.VISIBLE);
                    textView.setText("Daftar surat");
                } else {
                    listView.setVisibility(View.VISIBLE);
                    textView.setText("Hasil");
                }
            }


            @Override
            public boolean onQueryTextChange(String str) {
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(str);
                int length = str.length();
                if (length > 0) {
                    // The underline spans the whole text and is skipped for empty text, since a
                    // span cannot cover zero characters here.
                    spannableStringBuilder.setSpan(new UnderlineSpan(), 0, length, 33);
                }
                // Removing every pending post before posting again restarts the 100 ms delay on
                // each keystroke, so only the last text in a burst is rewritten; the false
                // argument keeps setQuery from submitting.
                QuranSearchFragment.this.handler.removeCallbacksAndMessages(null);
                QuranSearchFragment.this.handler.postDelayed(() -> setQueryText(spannableStringBuilder), 100L);

                // A new adapter is needed per change because the highlight query is set only in
                // its constructor. The listener is registered after filter() yet still gets the
                // result: filtering runs on a worker thread, and publishResults is posted back to
                // this UI thread, which cannot run it until this method returns.
                QuranSearchFragment.this.adapter = new QuranSearchAdapter(QuranSearchFragment.this.getActivity(), str);
                listView.setAdapter(adapter);
                adapter.getFilter().filter(str);
                adapter.setFilterListener(value -> updateResultText(tvSearchResultCount, value));

                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String str) {

                // Returning false leaves submit to the SearchView's default handling; results
                // already follow every text change.
                return false;
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        final View paddedView = requireView().findViewById(R.id.ll_search_v3_content);
        // The listener applies horizontal margins from system bar and cutout insets, then consumes
        // them so child views receive none.
        ViewCompat.setOnApplyWindowInsetsListener(paddedView,
                (insetView, windowInsetsCompat) -> applyInsetsMargin(paddedView, insetView, windowInsetsCompat));
        WindowInsetsCompat rootWindowInsets = ViewCompat.getRootWindowInsets(paddedView);

        if (rootWindowInsets != null) {
            // Dispatches the current insets right away, so the margins apply without waiting for
            // the next inset pass.
            ViewCompat.dispatchApplyWindowInsets(paddedView, rootWindowInsets);
            Insets insets = rootWindowInsets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());

            TypedValue tv = new TypedValue();
            int actionBarHeight = 0;

            // Check attribute existence before resolving
            if (getContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
            }

            // Top padding is the larger of the top inset and 250 minus the action bar height in
            // pixels. For example, a top inset of 100 with a 168 px action bar gives max(100, 82)
            // = 100; if actionBarSize does not resolve, the height stays 0 and the second term is
            // 250.
            paddedView.setPadding(insets.left, Math.max(insets.top, 250 - actionBarHeight), insets.right, 0);
        }
        super.onResume();
    }

    private static WindowInsetsCompat applyInsetsMargin(View view, View insetView, WindowInsetsCompat insets1) {
        Insets insets = insets1.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());

        // Layout params are read from view and written to insetView; when called from onResume,
        // both are the same view.
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        mlp.setMargins(insets.left, 0, insets.right, 0);
        insetView.setLayoutParams(mlp);

        return WindowInsetsCompat.CONSUMED;
    }

    private void toggleKeyboard(View view, boolean z) {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService("input_method");
        if (z) {
            inputMethodManager.showSoftInput(view.findFocus(), 2);
        } else {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
