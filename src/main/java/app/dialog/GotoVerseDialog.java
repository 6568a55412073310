package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.samsung.msci.aceh.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks a verse to jump to: a surah spinner (in headerView, which the verse screen hides) and a
 * verse number typed into verseInput.
 */
public class GotoVerseDialog extends Dialog {

    public View headerView;
    public EditText verseInput;
    private final Spinner surahSpinner;
    private final TextView description;
    private final Button okButton;
    private final Button cancelButton;
    private final String[] surahs;
    private int verseCount;

    public GotoVerseDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.quran_goto_verse_dialog);
        headerView = findViewById(R.id.ll_goto_verse_surah);
        surahSpinner = findViewById(R.id.sp_goto_verse_surah);
        description = findViewById(R.id.tv_goto_verse_desc);
        verseInput = findViewById(R.id.et_goto_verse);
        okButton = findViewById(R.id.bt_goto_verse_ok);
        cancelButton = findViewById(R.id.bt_goto_verse_cancel);

        surahs = context.getResources().getStringArray(R.array.surah_list_v3);
        List<String> names = new ArrayList<>();
        for (String surah : surahs) {
            String[] fields = surah.split(";");
            names.add(fields[0] + ". " + fields[1]);
        }
        surahSpinner.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, names));
    }

    public void reset() {
        verseInput.getText().clear();
    }

    /** index is 0-based: 0 is the first surah. */
    public void selectSurah(int index) {
        if (surahSpinner.getSelectedItemPosition() != index) {
            surahSpinner.setSelection(index);
        }
        updateVerseList(index);

    }

    public void setOnSurahSelectedListener(AdapterView.OnItemSelectedListener listener) {
        surahSpinner.setOnItemSelectedListener(listener);
    }

    /** Takes the verse range of the surah at the 0-based index and shows it. */
    public void updateVerseList(int index) {
        verseCount = Integer.parseInt(surahs[index].split(";")[5]);
        description.setText("Masukkan nomor ayat diantara 1-" + verseCount);
    }

    public Button getOkButton() {
        return okButton;
    }

    public Button getCancelButton() {
        return cancelButton;
    }

    /** The verse typed in, kept within the surah's verses; empty input is verse 1. */
    public String getVerseText() {
        String text = verseInput.getText().toString();
        if (text.isEmpty()) return "1";
        int verse;
        try {
            verse = Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return "1";
        }
        if (verse < 1) verse = 1;
        else if (verse > verseCount) verse = verseCount;
        return String.valueOf(verse);
    }

    /** The chosen surah, 1-based. */
    public int getSurahNumber() {
        return surahSpinner.getSelectedItemPosition() + 1;
    }
}
