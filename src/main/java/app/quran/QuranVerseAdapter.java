/*
 * Backs the verse list for one surah. Each row shows the Arabic text, a numbered transcription and
 * a translation, sized from the controller's text size and marked for last-read and bookmark
 * state. A tap on a row opens a bottom dialog that bookmarks the verse, marks it as last read or
 * restarts the audio session through the controller. Construction reads the stored preferences and
 * the last-read position, tells the controller which verse to mark, then checks that the surah's
 * data files exist; outside full-surah mode that check decides whether any rows are counted.
 * Binding a row also writes that row to preferences as the last-read position.
 */
package app.quran;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.samsung.msci.aceh.R;
import com.samsung.msci.aceh.features.quran.data.model.QuranVerseCacheModel;

import java.io.File;
import java.util.HashMap;

import app.analytics.AnalyticsLogger;
import app.quran.audio.AppFactory;
import app.quran.audio.LastReadStore;
import app.quran.audio.QuranUtils;

import app.quran.model.VerseItem;

public class QuranVerseAdapter extends ArrayAdapter{

    private Activity activity = null;
    private QuranVerseController settings = null;

    /**
     * Read from the stored preference in both constructors and in reloadPreferences; this flag,
     * not the controller's, sets the transcription view's final visibility in getView.
     */
    private boolean showTranscription = false;

    private int layoutRes = -1;

    /**
     * Row data indexed by list position; after clearData it is null, so getCount reports 0
     * wherever it counts verses.
     */
    private VerseItem[] verses = null;
    private boolean showTranslation = true;
    /**
     * Per-position caches sized to match verses; setVerses recreates them and clearData drops
     * them.
     */
    private String[] translationsCache;
    private String[] verseTexts = null;
    private boolean loading = false;
    /**
     * Set only by the second constructor; when true, getCount ignores the file check.
     */
    private boolean fullSurahMode = false;
    private int surah = -1;
    /**
     * Row count used when data files are missing outside full-surah mode; it starts at 0 and
     * nothing in this class changes it, so such a list shows no rows.
     */
    private int fallbackCount=0;
    /**
     * Verse handed to the controller and to the selection listener; it comes from storage, from
     * the second constructor or from setLastVerse.
     */
    private int lastVerse =0;

    private VerseSelectionListener verseListener = null;

    /**
     * surah : choose surah number according to button clicked
     */

    public QuranVerseAdapter(Activity activity, int layoutRes,
                             QuranVerseController settings, VerseItem[] verses, int surah) {
        super(activity, layoutRes, verses);
        this.activity = activity;
        this.layoutRes = layoutRes;
        this.verses = verses;
        this.settings = settings;
        this.surah = surah;
        this.showTranslation= LastReadStore.getInstance().getBoolean(getContext(),"aceh_quran_translation");
        this.showTranscription = LastReadStore.getInstance().getBoolean(getContext(),"aceh_quran_transcription");

        this.translationsCache = new String[verses.length];
        this.verseTexts =  new String[verses.length];

        //Last Read Store
        int currentSurah = Integer.valueOf(LastReadStore.getInstance().getInt(activity,"LAST_READ_SURAH"));




        // Applies only when this surah is the stored last-read surah. The stored verse, plus one
        // when QuranUtils.isRegularType(surah) holds, becomes lastVerse and is passed to
        // onVerseClick; a stored verse 4 for such a surah gives 5.
        if (surah == currentSurah) {

            int currentVerse = Integer.valueOf(LastReadStore.getInstance().getInt(activity,"LAST_READ_VERSE"));
            if (QuranUtils.isRegularType(surah)) {
                currentVerse ++;
            }
            lastVerse = currentVerse;
            this.settings.onVerseClick(currentVerse);

        }

        // Runs after surah is assigned, because the file check builds its paths from it.
        initialize();
    }

    public QuranVerseAdapter(Activity activity, int layoutRes,
                             QuranVerseController settings, VerseItem[] verses, int surah, int lastVerse, ListView listView) {
        super(activity, layoutRes, verses);
        this.activity = activity;
        this.layoutRes = layoutRes;
        this.verses = verses;
        this.settings = settings;
        this.surah = surah;

        // update preferences
        this.showTranslation = LastReadStore.getInstance().getBoolean(this.getContext(), "aceh_quran_translation");
        this.showTranscription = LastReadStore.getInstance().getBoolean(getContext(),"aceh_quran_transcription");

        // Full-surah mode takes the caller's verse unchanged, with no stored-position lookup and
        // no increment.
        this.lastVerse = lastVerse;
        this.fullSurahMode = true;

        // initialize other caches
        this.translationsCache = new String[verses.length];
        this.verseTexts = new String[verses.length];

        // mark verse marks
        this.settings.onVerseClick(lastVerse);

        initialize();
    }


    @SuppressWarnings("deprecation")
    private void initialize() {
        checkDataFiles();
    }

    private boolean filesReady = false;

    /**
     * Sets filesReady only when all three per-surah files exist under the audio path:
     * arabic/<surah>, transcription/<language>/<surah> and translation/<language>/<surah> inside
     * the .quran data directory. For surah 2 the Arabic check ends in .quran/data/arabic/2. A
     * missing transcription or translation file for the current language is enough to make
     * filesReady false.
     */
    private void checkDataFiles() {
        String language = AppFactory.getInstance().getLanguage(activity);
        String path = QuranUtils.getAudioPath(activity);
        String salaamArabic = path + String.format("/Salaam/.quran/data/%s/%d", "arabic", surah);

        File fileArabic = new File(salaamArabic);

        String salaamTranscription = path + String.format(
                "/Salaam/.quran/data/%s/%d", String.format("%s/%s", "transcription", language), surah);
        File fileTranscription = new File(salaamTranscription);

        String salaamTranslation = path + String.format(
                "/Salaam/.quran/data/%s/%d", String.format("%s/%s", "translation", language), surah);
        File fileTranslation = new File(salaamTranslation);

        filesReady = fileArabic.exists() && fileTranscription.exists() && fileTranslation.exists();

    }

    /**
     * Builds a full-width dialog pinned to the bottom with three actions for one verse. The
     * bookmark and last-read labels and icons follow the flags passed in, which hold the verse's
     * state at the moment of the tap. Each action calls the controller and then dismisses the
     * dialog.
     */
    private void showVerseDialog(String text1, String text2, int surah, int verse, boolean isVerseBookmarked, boolean isLastRead) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        AlertDialog dialog = builder.setView(R.layout.quran_verse_bookmark_dialog).create();
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER);
        window.setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT)
        );
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Lifts the dialog 10dp above the bottom edge, converted to pixels for the screen density;
        // with BOTTOM gravity the y offset counts upward, and on a density of 2 this is 20 px.
        layoutParams.y = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                activity.getResources().getDisplayMetrics());
        window.setAttributes(layoutParams);

        // Shown before the lookups below, because the dialog's content view is built only when the
        // dialog is first shown, and findViewById would return null before that.
        dialog.show();

        TextView tvDialogContent1 = (TextView) dialog.findViewById(R.id.tv_bookmark_dialog_1);
        TextView tvDialogContent2 = (TextView) dialog.findViewById(R.id.tv_bookmark_dialog_2);
        TextView tvBookmarkVerse = (TextView) dialog.findViewById(R.id.tv_bookmark_verse);
        TextView tvLastRead = (TextView) dialog.findViewById(R.id.tv_last_read);
        ImageView ivBookmarkVerse = (ImageView) dialog.findViewById(R.id.iv_bookmark_verse);
        ImageView ivLastRead = (ImageView) dialog.findViewById(R.id.iv_last_read);
        LinearLayout btBookmarkVerse = (LinearLayout) dialog.findViewById(R.id.bt_bookmark_verse);
        LinearLayout btLastRead = (LinearLayout) dialog.findViewById(R.id.bt_last_read);
        LinearLayout btMurottalVerse = (LinearLayout) dialog.findViewById(R.id.bt_murottal_verse);
        TextView tvMurottalVerse = (TextView) dialog.findViewById(R.id.tv_murottal_verse);
        ImageView ivMurottalVerse = (ImageView) dialog.findViewById(R.id.iv_murottal_verse);


        tvDialogContent1.setText(text1);
        tvDialogContent2.setText(text2);

        if (isVerseBookmarked) {
            ivBookmarkVerse.setImageResource(R.drawable.ic_unbookmark_v3);
            tvBookmarkVerse.setText(R.string.remove_verse_bookmark);
        } else {

            ivBookmarkVerse.setImageResource(R.drawable.ic_bookmark_v3);
            tvBookmarkVerse.setText(R.string.save_verse_bookmark);
        }

        if (isLastRead) {
            ivLastRead.setImageResource(R.drawable.ic_delete_last_read_v3);
            tvLastRead.setText(R.string.remove_verse_last_read);
        } else {

            ivLastRead.setImageResource(R.drawable.ic_last_read_v3);
            tvLastRead.setText(R.string.save_verse_last_read);
        }

        ivMurottalVerse.setImageResource(R.drawable.ic_verse_play_murottal);
        tvMurottalVerse.setText(R.string.verse_play_murottal);


                btMurottalVerse.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stores the tapped verse under SP_COUNTER_VERSE_DIALOG before the
                        // controller restarts the audio session.
                        LastReadStore.getInstance().putInt(getContext(),"SP_COUNTER_VERSE_DIALOG", verse);
                        Log.e("htr",String.valueOf(verse));

                        settings.restartAudioSession();
                        dialog.dismiss();
                    }
                });

                btBookmarkVerse.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggles against the state captured when the dialog opened, then logs an
                        // analytics event with the surah and verse as strings, for example SURAH
                        // "2" and AYAH "5"; removal and saving use different event names.
                        if (isVerseBookmarked) {
                            settings.onUnbookmarkClick(surah, verse);
                            HashMap<String, String> bookmarkParams = new HashMap<>();
                            bookmarkParams.put("SURAH", String.valueOf(surah));
                            bookmarkParams.put("AYAH", String.valueOf(verse));
                            AnalyticsLogger.logEventWithParameters("QURAN_BOOKMARK_REMOVE", getContext(), bookmarkParams);
                        } else {
                            settings.onBookmarkClick(surah, verse);
                            HashMap<String, String> bookmarkParams = new HashMap<>();
                            bookmarkParams.put("SURAH", String.valueOf(surah));
                            bookmarkParams.put("AYAH", String.valueOf(verse));
                            AnalyticsLogger.logEventWithParameters("QURAN_BOOKMARK", getContext(), bookmarkParams);
                        }
                        dialog.dismiss();
                    }
                });

                btLastRead.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the last-read flag as it was when the dialog opened, together
                        // with the surah and verse.
                        settings.markLastRead(surah, verse, isLastRead);
                        dialog.dismiss();
                    }
                });

    }


    // Shifts ASCII digits to Arabic-Indic digits
    private String toArabicNumerals(String source) {
        // Each digit is offset by 1584, which moves '0' (code 48) to U+0660; "12" becomes U+0661
        // U+0662. Other characters, such as a minus sign, are copied unchanged.
        StringBuilder result = new StringBuilder();
        for (char ch : source.toCharArray()) {
            if (Character.isDigit(ch)) {
                result.append((char) (ch + 1584));
            } else {
                result.append(ch);
            }
        }
        return result.toString();
    }
    /**
     * Drops the row data and both caches. Afterwards getCount reports 0 in full-surah mode or when
     * the files were found, until setVerses supplies a new array.
     */
    public void clearData() {
        this.translationsCache = null;
        this.verseTexts = null;
        this.verses = null;
    }

    /**
     * Caches a row's child views in the row's tag so recycled rows skip the lookups.
     * bookmarkIndicator is looked up with the same id as bookmarkIcon, so both fields point to one
     * ImageView.
     */
    static class VerseViewHolder {
        ImageView bookmarkIcon;
        TextView verseNumber;
        TextView arabicText, transcriptionText, translationText;
        LinearLayout verseContainer;
        View lastReadBar;
        View bookmarkDivider;
        ImageView bookmarkIndicator;
    }


    @Override
    public int getCount() {
        // Outside full-surah mode the row count depends on the file check: the verse count when
        // the files exist, otherwise fallbackCount.
        if (!fullSurahMode) {
            if (filesReady) {
                return this.verses != null ? this.verses.length : 0;
            } else {
                return fallbackCount;
            }
        } else {
            return this.verses != null ? this.verses.length : 0;
        }
    }


    @SuppressLint("CommitPrefEdits")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        // save last read data
        PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putString(getContext().getString(R.string.last_read_surah), String.valueOf(this.surah)).apply();
        // Every bind stores this surah and the row position, both as strings, in the default
        // shared preferences. The stored verse is therefore whichever row the list bound last,
        // which during scrolling can be a row just coming into view.
        PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putString(getContext().getString(R.string.last_read_verse), String.valueOf(position)).apply();


        View rowView = convertView;
        final VerseItem verse = this.verses[position];
        final VerseViewHolder holder;

        // Inflates against the parent for layout params without attaching. A recycled row reuses
        // the holder kept in its tag.
        if (rowView == null) {

            rowView = this.activity.getLayoutInflater().inflate(
                            this.layoutRes, parent, false);
            holder = new VerseViewHolder();


            holder.verseContainer = (LinearLayout) rowView.findViewById(R.id.ll_sura_verse_container);
            holder.arabicText = (TextView) rowView.findViewById(R.id.iv_quran_verse_arabic);
            holder.transcriptionText = (TextView) rowView.findViewById(R.id.tv_quran_verse_transcription);
            holder.translationText = (TextView) rowView.findViewById(R.id.tv_quran_verse_translation);
            holder.bookmarkIcon = (ImageView) rowView.findViewById(R.id.iv_quran_verse_bookmark);
            holder.verseNumber =  (TextView) rowView.findViewById(R.id.tv_verse_number_v3);
            holder.lastReadBar = rowView.findViewById(R.id.view_last_read_bar);
            holder.bookmarkDivider=rowView.findViewById(R.id.view_bookmark_divider);
            holder.bookmarkIndicator=(ImageView)rowView.findViewById(R.id.iv_quran_verse_bookmark);
            rowView.setTag(holder);
        } else {
            holder = (VerseViewHolder) rowView.getTag();
        }



        // Used only for the cache lookup, and shifted by one for surahs 1 and 9. Position 0 looks
        // up verse 1 in surah 1 but verse 0 in surah 2; the displayed number is always position +
        // 1.
        int verseNumber = position;
        if (surah == 1 || surah == 9) verseNumber++;

        try {

            // Get & display salaam data
            holder.arabicText.setVisibility(View.VISIBLE);

            holder.arabicText.setVisibility(View.VISIBLE);

            // Each text shows the first element of its array. The transcription gets the one-based
            // row number as a prefix, so position 4 reads "5. " followed by the text.
            holder.arabicText.setText(verses[position].arabic[0]);


            holder.transcriptionText.setVisibility(View.VISIBLE);
            holder.transcriptionText.setText((position+1) + ". " + verses[position].transcription[0] );

                        // Loads the cache text once per position, with 2 as the last argument. A
                        // new model built from the surah and verse is used when the cache returns
                        // null.
                        if (verseTexts[position] == null) {
                            QuranVerseCacheModel item =
                                    QuranVerseCacheModel.loadFromCache(activity, surah, verseNumber, 2);
                            if (item == null) item = new QuranVerseCacheModel(surah, verseNumber);
                            verseTexts[position] = item.getDataText();
                        }

                        holder.translationText.setText(verses[position].translation[0]);

                        holder.verseNumber.setText(toArabicNumerals(String.valueOf(position+1)));


        }catch (Exception e){
            // Any failure above is logged, and the row still gets its Arabic-Indic number. Views
            // set before the failure keep their new values; the others keep whatever the recycled
            // row held.
            Log.e("QuranVerseAdapter", "Failed to bind verse row " + position, e);
            holder.verseNumber.setText(toArabicNumerals(String.valueOf(position+1)));
        }




        // The visibility chosen here from the controller is replaced further down by the stored
        // preference flag.
        if(settings.isTranscriptionEnabled()){
            holder.transcriptionText.setVisibility(View.VISIBLE);
        }else {
            holder.transcriptionText.setVisibility(View.GONE);
        }

        // Arabic text is twice the base size, with extra line spacing of 2.5 times the base in
        // pixels. A base of 16 gives 32sp text and 40 px of extra spacing.
        holder.arabicText.setTextSize(TypedValue.COMPLEX_UNIT_SP, settings.getTextSize() * 2);
        holder.arabicText.setLineSpacing((int)(settings.getTextSize() * 2.5f), 1.0f);
        holder.transcriptionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, settings.getTextSize());
        holder.translationText.setTextSize(TypedValue.COMPLEX_UNIT_SP, settings.getTextSize());



        // Because bookmarkIcon and bookmarkIndicator are the same view, the bookmarked check
        // further down sets its final visibility.
        holder.bookmarkIcon.setVisibility(View.VISIBLE);

        if(verse.bookmarked){
            holder.bookmarkIcon.setVisibility(View.VISIBLE);
        }

        // Clears selection and gives the row its position as its view id, so a recycled row does
        // not carry another position's state.
        holder.verseContainer.setSelected(false);
        rowView.setId(position);

        // enable or disable last read
        if (verse.lastRead) {
            holder.lastReadBar.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the bar's space, so marked and unmarked rows keep the same layout;
            // the bookmark views below use GONE and free their space.
            holder.lastReadBar.setVisibility(View.INVISIBLE);

        }

        if (verse.bookmarked) {
            holder.bookmarkDivider.setVisibility(View.VISIBLE);
            holder.bookmarkIndicator.setVisibility(View.VISIBLE);
        } else {
            holder.bookmarkDivider.setVisibility(View.GONE);
            holder.bookmarkIndicator.setVisibility(View.GONE);
        }

        holder.translationText.setVisibility((this.showTranslation ? View.VISIBLE : View.GONE));
        holder.transcriptionText.setVisibility((this.showTranscription ? View.VISIBLE : View.GONE));
        holder.verseContainer.setClickable(true);

        // A new listener is set on each bind so it captures this row's verse rather than the verse
        // a recycled row showed before.
        holder.verseContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows and acts on verse.verseId, not the row position.
                String line1 = settings.getSurah(surah).getSuraName()+" \u2022";
                String line2 = " Ayat "+verse.verseId;
                showVerseDialog(line1, line2, surah, verse.verseId, verse.bookmarked, verse.lastRead);
            }
        });
        return rowView;
    }


    public int getLastVerse() {
        return lastVerse;
    }

    public AbsListView.OnScrollListener getScrollListener() {
        // Both callbacks are empty, so attaching this listener has no effect on scrolling.
        return scrollListener;
    }

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
        }
    };


    // for caching

    public void setVerses(VerseItem[] verses) {
        // The caches are re-created to match the new array.
        this.verses = verses;
        // A null array leaves both caches null. Loading is cleared and the list redraws.
        this.translationsCache = verses != null ? new String[verses.length] : null;
        this.verseTexts = verses != null ? new String[verses.length] : null;
        this.loading = false;
        super.notifyDataSetChanged();
    }

    public void finishLoading() {
        this.loading = false;
        super.notifyDataSetChanged();
    }

    /**
     * Re-reads both visibility preferences and redraws, so rows pick up changed settings without a
     * new adapter.
     */
    public void reloadPreferences() {
        this.showTranslation = LastReadStore.getInstance().getBoolean(
getContext(), "aceh_quran_translation");
        this.showTranscription = LastReadStore.getInstance().getBoolean(
getContext(), "aceh_quran_transcription");
        notifyDataSetChanged();
    }

    public interface VerseSelectionListener {
        void onVerseSelected(int surah, boolean fullSurah, int verse);
    }

    /**
     * Calls the new listener at once with the surah, the mode and lastVerse, but only when the
     * data files were found at construction; otherwise the listener is just stored. Later
     * setLastVerse calls do not notify it.
     */
    public void setVerseListener(VerseSelectionListener listener) {
        verseListener = listener;
        if (filesReady && verseListener != null) {
            verseListener.onVerseSelected(surah, fullSurahMode, lastVerse);
        }
    }

    public void setLoading(boolean val) {
        // Only stores the flag; unlike setVerses and finishLoading, it does not redraw the list.
        loading = val;
    }

    public void setLastVerse(int lastVerse) {
        this.lastVerse = lastVerse;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}
