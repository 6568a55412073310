/*
 * Drives the verse screen from messages posted to this handler. It builds the verse list, mirrors
 * the static AudioPlayer's surah, counter and state in the play, pause, previous, next and stop
 * controls, and opens the download, unzip, error, go-to-verse and save-location dialogs. The
 * current QuranVerseAdapter is kept in a field, and the handler registers itself on each new
 * adapter so the adapter's verse callback comes back here. Message 2 opens the download dialog, 4
 * updates its percentage, and 3, 5, 6 and 14 close it; 12 and 13 open and close the unzip dialog.
 * List positions shift by one depending on SurahUtils.hasBismillah, and several methods apply that
 * shift.
 */
package app.quran;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.analytics.AnalyticsLogger;
import app.dialog.GotoVerseDialog;
import app.dialog.TwoButtonDialog;
import app.dialog.UnzipProgressDialog;
import app.main.LocationDisclosureDialog;
import app.quran.audio.AppFactory;
import app.quran.audio.LastReadStore;
import app.quran.audio.QuranUtils;
import app.quran.model.VerseItem;
import app.quran.player.AudioPlayer;
import app.quran.player.SurahUtils;
import logging.Logger;

import com.samsung.msci.aceh.R;
import com.samsung.msci.aceh.features.quran.data.model.QuranModel;
import com.samsung.msci.aceh.features.quran.presentation.quran.QuranVerseActivity;
import com.samsung.msci.aceh.features.quran.presentation.quran.QuranVerseFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class QuranVerseHandler extends Handler implements QuranVerseAdapter.VerseSelectionListener {

    private QuranVerseFragment fragment;
    private Activity activity;
    /**
     * Replaced each time a list is built. Messages 7, 15 and 20 and onVerseSelected use it without
     * a null check, so one of messages 0, 8 or 9 has to come first.
     */
    private QuranVerseAdapter verseAdapter;
    /**
     * surahId and verseNumber are written by message 1 just before playVerse reads them.
     */
    private int surahId;
    private int verseNumber;
    /**
     * Static and loaded lazily, so the surah_list_v3 array is read once and shared by every
     * instance. Entries are split on semicolons: field 1 is read as the surah name and field 5 as
     * the verse count.
     */
    private static String[] surahNames;
    private Dialog downloadDialog;
    private UnzipProgressDialog unzipProgress;

    public QuranVerseHandler(QuranVerseFragment paramFragment) {
        this.fragment = paramFragment;
        // Captured once here. showVerseList and startUnzip ask the fragment again instead of
        // using this field.
        this.activity = paramFragment.getActivity();
    }

    /**
     * Target of the no-op runnables posted to the verse list.
     */
    private static void doNothing() {
    }

    /**
     * Builds an adapter bound to the presenter and the list, registers this handler on it, and
     * adds the Bismillah header unless counter is 1 or 9. The surahId argument is passed to the
     * adapter and also used as the list position to select, and counter goes to the presenter's
     * onVerseClick at the end.
     */
    private void showVerseListWithHeader(int counter, final VerseItem[] items, int surahId) {
        this.verseAdapter = new QuranVerseAdapter(this.fragment.getActivity(), R.layout.row_quran_verse_item, this.fragment.getPresenter(), items, counter, surahId, fragment.getVerseList());
        this.verseAdapter.setVerseListener(this);
        // Inflated with the list as parent for its layout params but not attached; addHeaderView
        // below attaches it only under the counter rule.
        View header = this.activity.getLayoutInflater().inflate(R.layout.header_verse_bismillah, fragment.getVerseList(), false);
        if ((counter != 1) && (counter != 9)) {
            fragment.getVerseList().addHeaderView(header);
        }
        fragment.getVerseList().setAdapter(this.verseAdapter);
        // 1 is ListView.CHOICE_MODE_SINGLE, so setItemChecked in playMp3 keeps at most one row
        // checked.
        fragment.getVerseList().setChoiceMode(1);
        // The adapter supplies its own scroll listener, so each new adapter replaces the list's
        // previous one.
        fragment.getVerseList().setOnScrollListener(this.verseAdapter.getScrollListener());
        // For a surah with the Bismillah header, 5 selects row 5; otherwise 5 selects row 4.
        // Values of 1 or less select row 0.
        if (SurahUtils.hasBismillah(counter))
            fragment.getVerseList().setSelection((surahId <= 1) ? 0 : surahId);
        else
            fragment.getVerseList().setSelection((surahId > 1) ? surahId - 1 : 0);
        this.fragment.getVerseList().post(() -> doNothing());
        this.fragment.getPresenter().onVerseClick(counter);
    }

    /**
     * Returns without touching the list when fragment.getActivity() is null, which leaves the previous
     * adapter in place. This variant never adds the bismillah header.
     */
    private void showVerseList(int counter, final VerseItem[] items) {
        if (this.fragment.getActivity() == null) return;
        // Same adapter setup as showVerseListWithHeader, but with the shorter constructor and no
        // selection or presenter call.
        this.verseAdapter = new QuranVerseAdapter(this.fragment.getActivity(), R.layout.row_quran_verse_item, this.fragment.getPresenter(), items, counter);
        this.verseAdapter.setVerseListener(this);
        fragment.getVerseList().setAdapter(this.verseAdapter);
        fragment.getVerseList().setChoiceMode(1);
        fragment.getVerseList().setOnScrollListener(this.verseAdapter.getScrollListener());
    }

    /**
     * Parses counter and surahId from the map's strings; missing, empty or non-digit values fall
     * back to 0 and 1. For example, counter "12" with surahId "x" gives 12 and 1. state must be
     * present because equals is called on it, and a state other than pause or play changes no
     * buttons.
     */
    private void playMp3(HashMap<String, String> hashMap) {
        Logger.debug("playMp3()", this);
        String str = hashMap.get("counter");
        int counter = 0;
        if (!TextUtils.isEmpty(str) && TextUtils.isDigitsOnly(str)) {
            counter = Integer.parseInt(str);
        }
        str = hashMap.get("surahId");
        int surahId = 1;
        if (!TextUtils.isEmpty(str) && TextUtils.isDigitsOnly(str)) {
            surahId = Integer.parseInt(str);
        }
        String state = hashMap.get("state");
        int counter2 = AudioPlayer.getCounter();
        // For a surah with the Bismillah header, the map's counter is replaced by the player's
        // live counter.
        if (SurahUtils.hasBismillah(surahId)) {
            counter = counter2;
        }
        int i3 = 0;
        // The sticky offset stays 0 when fragment.getActivity() is null.
        if (this.fragment.getActivity() != null) {
            i3 = this.fragment.getActivity().getResources().getDimensionPixelSize(R.dimen.quran_verse_fragment_height_sticky);
        }
        this.verseAdapter.setLastVerse(counter);
        this.verseAdapter.setVerseListener(this);
        // The list scrolls to and checks the player's counter row only while the player is not
        // stopped and is playing the surah this screen shows.
        if (!AudioPlayer.getState().equals("stop") && AudioPlayer.getSurahId() == this.fragment.getPresenter().getSurahId()) {
            this.fragment.getVerseList().setSelection(AudioPlayer.getCounter());
            this.fragment.getVerseList().setItemChecked(AudioPlayer.getCounter(), true);
        }

        // screenLayout & 0xf keeps the size bits. On small screens, row counter + 1 is placed i3
        // pixels below the top, after any selection made just above.
        if (this.fragment.getActivity() != null && (this.fragment.getActivity().getResources().getConfiguration().screenLayout & 0xf) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
            this.fragment.getVerseList().setSelectionFromTop(counter + 1, i3);
        }

        // Pause enables previous, next and stop and shows the play icon; play enables stop and
        // play and shows the pause icon. The icon changes only while the fragment is attached.
        if (state.equals("pause")) {
            this.fragment.setPreviousEnabled(true);
            this.fragment.setNextEnabled(true);
            this.fragment.setStopEnabled(true);
            if (this.fragment.isAdded())
                this.fragment.getPlayIcon().setImageResource(R.drawable.play_button_v3);
        } else if (state.equals("play")) {
            this.fragment.setStopEnabled(true);
            this.fragment.setPlayEnabled(true);
            if (this.fragment.isAdded())
                this.fragment.getPlayIcon().setImageResource(R.drawable.pause_button_v3);
        }
    }

    /**
     * Tapping a verse that is already active pauses playback through the presenter; any other
     * verse starts playback at the verseNumber field, which message 1 has just set.
     */
    private void playVerse(VerseItem verseItem, int paramInt) {
        if (verseItem.active) {
            this.fragment.getPresenter().pauseIfPlaying();
            return;
        }
        HashMap<String, String> hashMap = new HashMap();
        hashMap.put("SURAH", Integer.toString(this.surahId));
        hashMap.put("AYAH", Integer.toString(this.verseNumber));
        this.fragment.getPresenter().playMediaPlayer2(this.verseNumber, false);
    }

    /**
     * surah is 1-based: selectSurah gets surah - 1, so 2 selects position 1.
     * The dialog instance is reused, so reset() and the cleared labels drop state from its last
     * use.
     */
    private void showGotoVerseDialog(int surah) {
        GotoVerseDialog dialog = getFragment().getVerseDialog();
        getFragment().setSurahLabel(null);
        getFragment().setVerseLabel(null);
        dialog.headerView.setVisibility(View.GONE);
        dialog.reset();
        dialog.selectSurah(surah - 1);
        // Each spinner change reloads the verse choices for the new position and keeps the spinner
        // on it.
        dialog.setOnSurahSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                dialog.updateVerseList(pos);
                dialog.selectSurah(pos);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // OK jumps the verse list to the typed verse, logs QURAN_GOTO_VERSE with the spinner's
        // surah and the verse, then dismisses the dialog.
        dialog.getOkButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The verse text must be numeric; empty or non-digit input makes parseInt throw.
                // The Bismillah-header rule uses the surah the dialog was opened with, not the
                // spinner's current choice. For example, 7 selects row 7 for a surah with the
                // Bismillah header and row 6 otherwise.
                int verseNumber = Integer.parseInt(dialog.getVerseText());
                if (SurahUtils.hasBismillah(surah))
                    getFragment().getVerseList().setSelection((verseNumber > 1) ? verseNumber : 0);
                else
                    getFragment().getVerseList().setSelection((verseNumber != 0) ? verseNumber - 1 : 0);

                getFragment().getVerseList().post(() -> doNothing());

                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("SURAH", Integer.toString(dialog.getSurahNumber()));
                hashMap.put("AYAH", Integer.toString(verseNumber));
                // getActivity() must be non-null when OK is pressed, because its application
                // context is used for logging.
                AnalyticsLogger.logEventWithParameters("QURAN_GOTO_VERSE", getFragment().getActivity().getApplicationContext(), hashMap);
                dialog.dismiss();
            }
        });
        dialog.getCancelButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();

        // simulate a tap on the verse input after the dialog is shown
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 200 ms after show(). Both events land at (0,0) of the verse input and are
                // recycled after dispatch, since MotionEvent.obtain takes them from a shared pool.
                MotionEvent event1 = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0);
                MotionEvent event2 = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0);
                dialog.verseInput.dispatchTouchEvent(event1);
                dialog.verseInput.dispatchTouchEvent(event2);
                event1.recycle();
                event2.recycle();
            }
        }, 200);
    }

    @Override
    public void onVerseSelected(int counter, boolean firstVerse, int verseNum) {
        Logger.info("onFinishLoadVerse(), isBookmark = " + firstVerse + ", selectedVerse = " + verseNum, this);
        if (firstVerse)
            getFragment().getPresenter().onLoadVersesWithBookmarkComplete();
        else
            getFragment().getPresenter().onLoadVersesComplete();
        this.verseAdapter.finishLoading();
        String language = AppFactory.getInstance().getLanguage(getFragment().getActivity());
        String audioPath = QuranUtils.getAudioPath(this.activity);
        // Folders are named by counter under the audio path; for example, counter 2 with language
        // "en" gives .../Salaam/.quran/arabic/2 and .../Salaam/.quran/translation/en/2.
        File file = new File(audioPath + String.format("/Salaam/.quran/arabic/%s", counter));
        File file2 = new File(audioPath + String.format("/Salaam/.quran/translation/%s/%s", language, counter));
        File file3 = new File(audioPath + String.format("/Salaam/.quran/transcription/%s/%s", language, counter));
        getFragment().getPresenter().deleteRecursive(file);
        getFragment().getPresenter().deleteRecursive(file2);
        getFragment().getPresenter().deleteRecursive(file3);
    }

    /**
     * Reached by message 11 with arg1 0; the presenter's downloader receives the verse list.
     */
    public void loadVerses(ArrayList<VerseItem> verseItems) {
        getVerseFragment().getPresenter().initDownloader(verseItems);
    }

    public Activity getActivity() {
        return this.activity;
    }

    /**
     * Message 88 opens the save-location dialog, 21 and 22 only re-enable play, and every other
     * code goes to the inner switch, where unlisted codes do nothing.
     */
    @Override
    public void handleMessage(Message paramMessage) {
        super.handleMessage(paramMessage);
        int i = paramMessage.what;
        if (i != 88) {
            VerseItem verse;
            switch (i) {
                case 21:
                case 22:
                    fragment.setPlayEnabled(true);
                    break;
                default:
                    switch (i) {
                        case 24:
                            this.showGotoVerseDialog(paramMessage.arg1);
                            break;
                        case 23:
                            // Message 23 empties the adapter's data, and only when an adapter
                            // exists.
                            if (this.verseAdapter != null) {
                                this.verseAdapter.clearData();
                            }
                            break;
                        case 20:
                            this.verseAdapter.finishLoading();
                            break;
                        case 16:
                            // stopMp3 clears the played row and restores the play icon. prevNext
                            // with false acts only when audio has completed, and the three setters
                            // then disable previous, next and stop.
                            stopMp3();
                            prevNext(false, AudioPlayer.getCounter(), null);
                            fragment.setPreviousEnabled(false);
                            fragment.setNextEnabled(false);
                            fragment.setStopEnabled(false);
                            break;
                        case 15:
                            // obj must be the HashMap<String,String> read by playMp3.
                            HashMap<String, String> hashMap = (HashMap) paramMessage.obj;
                            this.playMp3(hashMap);
                            // prevNext runs after playMp3 with the same map, and a second time
                            // when arg1 is 1.
                            this.prevNext(true, AudioPlayer.getCounter(), hashMap);
                            if (paramMessage.arg1 == 1)
                                this.prevNext(true, AudioPlayer.getCounter(), hashMap);
                            break;
                        case 14:
                            dismissDownloadDialog();
                            // Closes the download dialog and shows obj as the error text in the
                            // same dialog that showErrorInfo uses.
                            this.showErrorWithCode((String) paramMessage.obj, paramMessage.arg1);
                            break;
                        case 13:
                            this.finishUnzip();
                            break;
                        case 12:
                            this.startUnzip();
                            break;
                        case 11:
                            // arg1 0 starts the download for the verse list in obj; any other arg1
                            // starts playback at the verse stored under SP_COUNTER_VERSE_DIALOG.
                            if (paramMessage.arg1 == 0) {
                                this.loadVerses((ArrayList<VerseItem>) paramMessage.obj);
                                break;
                            }
                            if (LastReadStore.getInstance().getInt(this.getActivity(), "SP_COUNTER_VERSE_DIALOG") == 0) {
                                this.fragment.getPresenter().playMediaPlayer2(0, false);
                                break;
                            }
                            this.fragment.getPresenter().playMediaPlayer2(LastReadStore.getInstance().getInt(this.getActivity(), "SP_COUNTER_VERSE_DIALOG"), false);
                            break;
                        case 10:
                            // Fills the header from the QuranModel in obj; the activity must be a
                            // QuranVerseActivity for the title cast. With 7 verses, juz 1 to 1
                            // gives "7 Ayat (Juz 1)" and juz 1 to 2 gives "7 Ayat (Juz 1-2)".
                            QuranModel quranModel = (QuranModel) paramMessage.obj;
                            String surahName = quranModel.getSuraName();
                            String quranTranslation = quranModel.getSuraTranslation();
                            String verseCount = quranModel.getVerseCount();
                            // Field 2 of the chosen quran_reciter entry is the reciter's name.
                            String murattalReciter = QuranUtils.getReciterField(2, this.fragment.getActivity());

                            ((QuranVerseActivity) this.fragment.getActivity()).getSupportActionBar().setTitle(surahName);
                            this.fragment.getMeaningView().setText(quranTranslation);
                            if (quranModel.getJuzStart() == quranModel.getJuzEnd()) {
                                this.fragment.getVerseCountView().setText(verseCount + " Ayat (Juz " + quranModel.getJuzStart() + ")");
                            } else {
                                this.fragment.getVerseCountView().setText(verseCount + " Ayat (Juz " + quranModel.getJuzStart() + "-" + quranModel.getJuzEnd() + ")");
                            }
                            if (this.fragment.isAdded()) {
                                // While a player exists, the surah-name view shows the player's
                                // surah instead of the opened one. Id 0 reads entry 0 and id n
                                // reads entry n - 1, so id 2 reads field 1 of entry 1.
                                if (AudioPlayer.getPlayer() != null) {
                                    int surahId = AudioPlayer.getSurahId();
                                    if (this.surahNames == null) {
                                        surahNames = fragment.getContext().getResources().getStringArray(R.array.surah_list_v3);
                                    }
                                    surahName = surahNames[(surahId == 0) ? 0 : surahId - 1].split(";")[1];
                                    // updateProgress runs only when a player exists and the
                                    // fragment is attached.
                                    this.fragment.updateProgress();
                                }
                                this.fragment.getSurahNameView().setText(surahName);
                                this.fragment.getQoryView().setText(murattalReciter);
                            }
                            break;
                        case 9:
                            // Messages 9 and 8 are handled alike: arg1 is the counter, obj the
                            // verse array and arg2 the list position. The buttons then follow
                            // completed audio only.
                            this.showVerseListWithHeader(paramMessage.arg1, (VerseItem[]) paramMessage.obj, paramMessage.arg2);
                            this.prevNext(false, AudioPlayer.getCounter(), null);
                            this.disablePlayStop();
                            break;
                        case 8:
                            this.showVerseListWithHeader(paramMessage.arg1, (VerseItem[]) paramMessage.obj, paramMessage.arg2);
                            this.prevNext(false, AudioPlayer.getCounter(), null);
                            this.disablePlayStop();
                            break;
                        case 7:
                            // Message 7 swaps the verses of the current adapter without rebuilding
                            // the list.
                            verseAdapter.setVerses((VerseItem[]) paramMessage.obj);
                            break;
                        case 6:
                            dismissDownloadDialog();
                            this.showErrorInfo((String) paramMessage.obj);
                            // obj must be the error text. A write-file error while external
                            // storage is available also calls onWriteError after the dialog.
                            if ((paramMessage.obj.equals(this.activity.getString(R.string.quran_audio_download_error_write_file))) && (QuranUtils.isExternalStorageAvailable()))
                                this.onWriteError();
                            break;
                        case 5:
                            this.finishDownload();
                            break;
                        case 4:
                            updateDownloadPercentage(paramMessage);
                            break;
                        case 3:
                            this.onCancelDownload();
                            break;
                        case 2:
                            this.startDownload();
                            break;
                        case 1:
                            // arg1 and the verse's id are stored for playVerse, and arg2 is passed
                            // on as paramInt.
                            surahId = paramMessage.arg1;
                            verse = (VerseItem) paramMessage.obj;
                            verseNumber = verse.verseId;
                            playVerse(verse, paramMessage.arg2);
                            break;
                        case 0:
                            // Plain list with no header, then the same button handling as messages
                            // 8 and 9.
                            showVerseList(paramMessage.arg1, (VerseItem[]) paramMessage.obj);
                            prevNext(false, AudioPlayer.getCounter(), null);
                            disablePlayStop();
                            break;
                    }
                    break;
            }
        } else {
            showSaveLocationDialog();
        }
    }

    public QuranVerseFragment getVerseFragment() {
        return this.fragment;
    }

    public QuranVerseFragment getFragment() {
        return this.fragment;
    }

    private void onWriteError() {
    }

    /**
     * Closes any visible unzip dialog, stores a new LocationDisclosureDialog on the fragment and
     * shows it with the message, then asks the presenter to delete its temp folder.
     */
    private void showErrorInfo(String message) {
        if ((this.unzipProgress != null) && (this.unzipProgress.isVisible()))
            this.unzipProgress.close();
        Logger.debug("showErrorInfo(), error = " + message, this);
        getVerseFragment().setDialog(new LocationDisclosureDialog(getActivity(), getVerseFragment(), message));
        getVerseFragment().getDialog().show();
        getVerseFragment().getPresenter().deleteTempFolder();
    }

    private void showErrorWithCode(String message, int counter) {
        showErrorInfo(message);
    }

    /**
     * Highlights the option that matches the stored saving setting: null leaves both on the plain
     * background, the external label selects the first, and any other value selects the second.
     * Each option recolors itself, saves its own label under setting_saving and closes the dialog.
     */
    private void showSaveLocationDialog() {
        final TwoButtonDialog dialog = new TwoButtonDialog(getActivity());
        final TextView textView1 = dialog.getFirstOption();
        final TextView textView2 = dialog.getSecondOption();
        String location = fragment.getPresenter().getSavingSetting();
        boolean isColor = true;
        boolean isExternal = false;
        if (location != null) {
            isColor = location.equals(this.fragment.getString(R.string.quran_audio_saving_external));
            isExternal = true;
        }
        final int background = this.fragment.getResources().getColor(R.color.dialog_background);
        final int selectedColor = this.fragment.getResources().getColor(R.color.dialog_item_selected);
        int color1 = background;
        int color2 = background;
        if (isExternal) {
            color1 = background;
            if (isColor)
                color1 = selectedColor;
            color2 = background;
            if (!isColor)
                color2 = selectedColor;
        }
        textView1.setBackgroundColor(color1);
        textView2.setBackgroundColor(color2);
        textView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textView1.setBackgroundColor(selectedColor);
                textView2.setBackgroundColor(background);
                // The saved value is the option's displayed text, which is what the external-label
                // comparison above reads back next time.
                getFragment().getPresenter().saveSetting("setting_saving", textView1.getText().toString());
                dialog.dismiss();
            }
        });
        textView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textView1.setBackgroundColor(background);
                textView2.setBackgroundColor(selectedColor);
                getFragment().getPresenter().saveSetting("setting_saving", textView2.getText().toString());
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void disablePlayStop() {
        Logger.debug("disablePlayStop()", this);
    }

    /**
     * Completed audio disables previous, next and stop and calls stopMp3, whatever paramBoolean
     * is. Otherwise, with paramBoolean true, the player surah's verse count sets the buttons:
     * counter 0 disables previous, the last row disables next, and anything in between enables all
     * three.
     */
    private void prevNext(boolean paramBoolean, int counter, HashMap<String, String> paramHashMap) {
        Logger.debug("prevNext()", this);
        if (paramHashMap != null && paramHashMap.get("surahId") != null && !paramHashMap.get("surahId").equals("1")) {
            paramHashMap.get("surahId").equals("9");
        }
        if (AudioPlayer.getAudioCompleted()) {
            fragment.setPreviousEnabled(false);
            fragment.setNextEnabled(false);
            fragment.setStopEnabled(false);
            stopMp3();
            return;
        }
        if (!paramBoolean) {
            return;
        }
        int surahId = AudioPlayer.getSurahId();
        if (this.surahNames == null) {
            this.surahNames = this.fragment.getContext().getResources().getStringArray(R.array.surah_list_v3);
        }
        // Surah ids 0 and 1 both read entry 0, id 2 reads entry 1, and field 5 must be numeric for
        // parseInt.
        int verseCount = Integer.parseInt(this.surahNames[surahId == 0 ? 0 : surahId - 1].split(";")[5]);
        boolean isFirst = counter == 0;
        // The last row is verseCount for a surah with the Bismillah header and verseCount - 1
        // otherwise. For 7 verses, that is 7 or 6. Counter 0 is tested first, so it always
        // enables next.
        boolean isLast = counter == (SurahUtils.hasBismillah(AudioPlayer.getSurahId()) ? verseCount : verseCount - 1);
        if (isFirst) {
            this.fragment.setPreviousEnabled(false);
            this.fragment.setNextEnabled(true);
            this.fragment.setStopEnabled(true);
            return;
        }
        if (isLast) {
            this.fragment.setPreviousEnabled(true);
            this.fragment.setNextEnabled(false);
            this.fragment.setStopEnabled(true);
            return;
        }
        this.fragment.setPreviousEnabled(true);
        this.fragment.setNextEnabled(true);
        this.fragment.setStopEnabled(true);
    }

    /**
     * obj must be an Integer percentage, and nothing changes unless the dialog is showing; 42
     * shows "42%" and sets the bar to 42 of 100.
     */
    private void updateDownloadPercentage(Message message) {
        if (downloadDialog != null && downloadDialog.isShowing()) {
            ((TextView) downloadDialog
                    .findViewById(R.id.tv_murottal_download_percentage)).setText((Integer) message.obj + "%");
            ((ProgressBar) downloadDialog
                    .findViewById(R.id.pb_murottal_download)).setProgress((int) message.obj);
        }
    }

    /**
     * Any visible unzip dialog is closed first so two never stack. When fragment.getActivity() is null, no
     * new dialog is made and the field keeps the old instance.
     */
    private void startUnzip() {
        Logger.debug("startUnzip()", this);
        if ((this.unzipProgress != null) && (this.unzipProgress.isVisible()))
            this.unzipProgress.close();
        FragmentActivity fragmentActivity = getVerseFragment().getActivity();
        if (fragmentActivity != null) {
            this.unzipProgress = new UnzipProgressDialog(fragmentActivity);
            this.unzipProgress.showMessage(fragmentActivity.getString(R.string.unzip_progress));
        }
    }

    /**
     * Closes any visible unzip dialog, deletes the presenter's temp folder, then has the presenter
     * check the audio path again.
     */
    private void finishUnzip() {
        Logger.debug("finishUnzip()", this);
        if ((this.unzipProgress != null) && (this.unzipProgress.isVisible()))
            this.unzipProgress.close();
        this.getVerseFragment().getPresenter().deleteTempFolder();
        this.getVerseFragment().getPresenter().validateAudioPath2();
    }

    /**
     * Each call builds a new dialog into the field and resets its label and bar to 0 of 100 before
     * showing it.
     */
    private void startDownload() {
        Logger.debug("startDownload()", this);
        downloadDialog = createDownloadDialog();
        ((TextView) this.downloadDialog
                .findViewById(R.id.tv_murottal_download_percentage)).setText("0%");
        ((ProgressBar) this.downloadDialog
                .findViewById(R.id.pb_murottal_download)).setProgress(0);
        ((ProgressBar) this.downloadDialog
                .findViewById(R.id.pb_murottal_download)).setMax(100);
        downloadDialog.show();
    }

    private void finishDownload() {
        Logger.debug("finishDownload()", this);
        dismissDownloadDialog();
    }

    /**
     * Does nothing when no dialog was made or it is already hidden.
     */
    private void dismissDownloadDialog() {
        if ((this.downloadDialog != null) && (this.downloadDialog.isShowing()))
            this.downloadDialog.dismiss();
    }

    /**
     * Builds an untitled, bottom-anchored, full-width dialog with a transparent window.
     * setCancelable(false) stops back presses and outside touches from cancelling it. The key
     * listener instead treats back on release as leaving: it cancels the download, clears
     * current_page and finishes the activity.
     */
    private Dialog createDownloadDialog() {
        Dialog dialog;
        dialog = new Dialog(this.activity);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt, KeyEvent paramAnonymousKeyEvent) {
                if ((paramAnonymousInt == KeyEvent.KEYCODE_BACK) && (paramAnonymousKeyEvent.getAction() == KeyEvent.ACTION_UP)) {
                    fragmentOf(QuranVerseHandler.this).getPresenter().cancelDownload();
                    paramAnonymousDialogInterface.dismiss();
                    LastReadStore.getInstance().putString(QuranVerseHandler.this.getActivity(), "current_page", "");
                    QuranVerseHandler.this.getActivity().finish();
                    return true;
                }
                return false;
            }
        });
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.murottal_download_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // The bar is set up here and again in startDownload, so both paths start at 0 of 100.
        final ProgressBar progressBar = (ProgressBar) dialog.findViewById(R.id.pb_murottal_download);
        progressBar.setProgress(0);
        progressBar.setMax(100);
        final Button cancel = (Button) dialog.findViewById(R.id.bt_murottal_download_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramAnonymousView) {
                // The presenter cancels and answers with message 3, whose onCancelDownload
                // closes the dialog.
                fragmentOf(QuranVerseHandler.this).getPresenter().cancelDownload();
            }
        });
        ((TextView) dialog.findViewById(R.id.tv_murottal_download_percentage)).setText("0%");
        return dialog;
    }

    /**
     * Hides and dismisses the download dialog if one was ever made, and deletes the presenter's
     * temp folder even when none was.
     */
    public void onCancelDownload() {
        Logger.debug("onCancelDownload()", this);
        if (this.downloadDialog != null)
            this.downloadDialog.hide();
        if (this.downloadDialog != null)
            this.downloadDialog.dismiss();
        getVerseFragment().getPresenter().deleteTempFolder();
    }

    /**
     * Clears the current adapter's loading flag and played-row marker, then shows the play icon
     * while the fragment is attached.
     */
    private void stopMp3() {
        Logger.debug("stopMp3()", this);
        QuranVerseAdapter adapter = null;
        // When showVerseListWithHeader added a header, the list wraps the adapter in a
        // HeaderViewListAdapter, so it is unwrapped first. Either way the adapter must be a
        // QuranVerseAdapter.
        if (this.fragment.getVerseList().getAdapter() instanceof HeaderViewListAdapter) {
            adapter = (QuranVerseAdapter) ((HeaderViewListAdapter) this.fragment.getVerseList().getAdapter()).getWrappedAdapter();
        } else {
            adapter = (QuranVerseAdapter) this.fragment.getVerseList().getAdapter();
        }
        if (adapter != null) {
            adapter.setLoading(false);
            this.fragment.getVerseList().findViewById(adapter.getLastVerse());
            // -1 clears the marker that playMp3 set with setLastVerse(counter).
            adapter.setLastVerse(-1);
        }
        if (this.fragment.isAdded())
            this.fragment.getPlayIcon().setImageDrawable(this.fragment.getResources().getDrawable(R.drawable.play_button_v3));
    }

    /**
     * Lets the dialog listeners reach the fragment through an explicit handler reference.
     */
    static QuranVerseFragment fragmentOf(QuranVerseHandler handler) {
        return handler.fragment;
    }

}
