/*
 * Builds a dialog with no title and a transparent background, for choosing a surah from a spinner
 * and typing a verse number. The surah names come from CommonUtility and are kept in quran, from
 * which the verse list is derived: verse strings run from 1 to the chosen surah's last verse. The
 * caller wires the surah listener and calls reinitVerse or reinitDesc with a zero-based surah
 * index when the selection changes. It then reads the result through getSelectedSurahId and
 * getSelectedVerse, which clamps the typed number to the current verse list.
 */
package com.samsung.msci.aceh.module.quran.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.samsung.msci.aceh.module.quran.R;
import com.samsung.msci.aceh.module.quran.model.QuranModel;
import com.samsung.msci.aceh.module.quran.utility.CommonUtility;

import java.util.ArrayList;
import java.util.List;

public class GotoVerseDialog extends Dialog {

    private ArrayList<QuranModel> quran;
    private Context context;
    public Spinner surahSpinner;
    private Spinner verseSpinner;
    List<String> verseList;
    List<String> surahList;
    private DialogListAdapter verseAdapter;
    private TextView dialogDesc;
    public EditText verseSelection;
    private Button actionButton;
    private Button cancelButton;

    public GotoVerseDialog(Context context) {
        super(context, R.style.CustomDialogTheme);
        this.context = context;
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.quran_got_verse_dialog);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        surahSpinner = (Spinner) findViewById(R.id.quran_surah_spinner);
        // initSurahList must run first because it fills quran; initVerseList returns an empty list
        // while quran is null. Index 0 seeds the verse list with the first surah.
        surahList = initSurahList();
        verseList = initVerseList(0);

        DialogListAdapter surahAdapter = new DialogListAdapter(context, surahList, DialogListAdapter.CENTER.NOT_CENTER, DialogListAdapter.Type.Text);
        surahSpinner.setAdapter(surahAdapter);

        verseSpinner = (Spinner) findViewById(R.id.quran_verse_spinner);
        verseAdapter = new DialogListAdapter(context, verseList, DialogListAdapter.CENTER.CENTER, DialogListAdapter.Type.Text);
        verseSpinner.setAdapter(verseAdapter);
        dialogDesc = (TextView) findViewById(R.id.tv_quran_dialog_desc);

        verseSelection = (EditText) findViewById(R.id.et_verse_selection);
        verseSelection.getText().clear();

        actionButton = (Button) findViewById(R.id.bt_quran_ok);

        actionButton.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf"));

        cancelButton = (Button) findViewById(R.id.bt_quran_cancel);

        cancelButton.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf"));
    }

    public void setSurahChangeListener(AdapterView.OnItemSelectedListener sl) {
        surahSpinner.setOnItemSelectedListener(sl);
    }

    @SuppressWarnings("unchecked")
    public void reinitVerse(int id) {
        // id is a zero-based index into quran, as from a spinner position, not the surah number.
        verseList = initVerseList(id);
        // The cast holds because initVerseList always builds an ArrayList; the adapter then drops
        // its old list and redraws.
        verseAdapter.setmData((ArrayList<String>) verseList);
        verseAdapter.notifyDataSetChanged();
    }

    public void reinitDesc(int id) {
        verseList = initVerseList(id);
        // Also replaces verseList, which getSelectedVerse clamps against; a surah whose last verse
        // is 7 gives text ending in 1-7.
        dialogDesc.setText("Masukkan nomor ayat diantara " + 1 + "-" + verseList.size());
    }

    private List<String> initSurahList() {
        List<String> rt = new ArrayList<String>();

        quran = CommonUtility.getSurahNames(this.context);
        for (QuranModel q : quran) {
            rt.add(q.getSurahId() + ". " + q.getSurahName());
        }
        return rt;
    }

    private List<String> initVerseList(int surahId) {
        List<String> rt = new ArrayList<String>();

        if (quran != null) {
            // The last verse is stored as text and parsed here; a non-numeric value makes parseInt
            // throw.
            int maxVerse = Integer.parseInt(quran.get(surahId).getSurahLastVerse());

            for (int i = 1; i <= maxVerse; i++) {
                rt.add(String.valueOf(i));
            }
        }
        return rt;
    }

    public int getSelectedSurahId() {
        // Converts the zero-based spinner position to a 1-based number: position 0 gives 1.
        return surahSpinner.getSelectedItemPosition() + 1;
    }

    public String getSelectedVerse() {
        // Missing or empty input defaults to verse 1.
        if (verseSelection.getText() == null) return "1";
        if (verseSelection.getText().toString().isEmpty()) return "1";

        String selected = verseSelection.getText().toString();

        // Input that is not an integer falls back to verse 1.
        int n;
        try {
            n = Integer.parseInt(selected);
        } catch (NumberFormatException e) {
            return "1";
        }

        /* Check if value in bounds */
        if (n < 1) n = 1;
        else if (n > verseList.size()) n = verseList.size();

        // Out-of-range numbers are pinned to the ends of verseList: with 7 verses, 0 returns "1"
        // and 300 returns "7".
        return String.valueOf(n);
    }

    public void clearVerseSelection() {
        verseSelection.getText().clear();
    }

    public Button getActionButton() {
        return actionButton;
    }

    public Button getCancelButton() {
        return cancelButton;
    }
}
