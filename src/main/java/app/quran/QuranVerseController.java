/*
 * Drives the Quran verse screen: it loads a surah's verses with their bookmark and last-read
 * flags, then reports results to the fragment by posting Message objects with numeric what codes
 * on the supplied Handler. Audio playback works through the static AudioPlayer state.
 * playMediaPlayer2 starts, pauses or resumes a verse, and onPlaybackCompletion advances the
 * counter and chains the next file until the surah's verse count is passed. Download and unzip
 * callbacks, phone-call callbacks and the play-button/player-bar animations feed into the same
 * handler and fragment. loadVerses must have filled the verses array before any playback path
 * indexes it.
 */
package app.quran;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.samsung.msci.aceh.R;
import com.samsung.msci.aceh.features.quran.data.database.QuranProvider;
import com.samsung.msci.aceh.features.quran.data.model.QuranModel;
import com.samsung.msci.aceh.features.quran.presentation.quran.QuranVerseFragment;
import com.samsung.msci.aceh.features.quran.presentation.service.MurottalService;

import app.analytics.AnalyticsLogger;
import logging.Logger;
import app.quran.model.BookmarkItem;
import app.quran.model.VerseData;
import app.quran.model.VerseItem;
import app.quran.player.AudioPlayer;
import app.quran.player.SurahUtils;
import repository.SurahRepository;
import app.quran.audio.AppFactory;
import app.quran.audio.AudioDownloader;
import app.quran.audio.AudioFiles;
import app.quran.audio.CallStateListener;
import app.quran.audio.LastReadStore;
import app.quran.audio.NetworkUtils;
import app.quran.audio.QuranPreloader;
import app.quran.audio.QuranUtils;

import java.io.File;
import java.io.IOException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Acts as the callback target for the downloader, the preloader and the call-state listener at
 * once. Player position, counter and surah live in the static AudioPlayer, so playback state
 * outlives this controller and can belong to a surah other than the one shown.
 */
public class QuranVerseController implements AudioDownloader.DownloadCallback,
        QuranPreloader.Callback, CallStateListener.CallStateCallback {

    private Activity activity;
    private Context context;
    private Handler handler;
    private AudioDownloader audioDownloader;
    private VerseItem[] verses;
    private int surahId;
    private QuranVerseFragment fragment;
    /**
     * This one map is reused for every status message. It carries the keys counter, state, surahId
     * and verseId. Since each message holds the same instance, a receiver that reads it late sees
     * the newest values.
     */
    private HashMap statusMap = new HashMap<>();
    /**
     * Milliseconds for every fade and slide here. hideFooter and scheduleHeaderHide add 50 ms to
     * it as a safety margin.
     */
    private int animationDuration = 300;
    /**
     * The moment the running player-bar hide animation should be finished. scheduleHeaderHide
     * defers its work while the current time is still before this.
     */
    LocalDateTime hideUntil;
    private String[] surahNames;
    /**
     * Reset on each playMediaPlayer2 call; stopMediaPlayer2 reports the time elapsed since then.
     * If stop runs before any play, the duration counts from construction.
     */
    private long playStartTime = System.currentTimeMillis();
    private final CallStateListener callStateMonitor;
    /**
     * Static, so all controllers share it. startDownload sets it only while it is still zero, and
     * onComplete measures unzip time from it.
     */
    private static long lastUnzipStartTime = 0;

    /**
     * Both context and activity come from fragment.getActivity(), so the fragment must already be
     * attached. Registering with CallStateListener is what routes onRing, onOffhook and onIdle
     * here.
     */
    public QuranVerseController(Handler handler, QuranVerseFragment fragment) {
        this.handler = handler;
        this.fragment = fragment;
        this.context = fragment.getActivity();
        this.activity = fragment.getActivity();
        this.callStateMonitor = CallStateListener.getInstance();
        CallStateListener.register(this);
        surahNames = this.context.getResources().getStringArray(R.array.surah_list_v3);
    }

    /**
     * Fetches every bookmark row of one surah, ordered by _id, and lets BookmarkUtils turn the
     * cursor into items. On a full-storage error it shows a toast and returns null instead of a
     * list.
     */
    private ArrayList loadBookmarks(int item) {
        ArrayList bookmarkList = null;
        try {
            Cursor c = this.context.getContentResolver().query(
                    QuranProvider.CONTENT_URI,
                    BookmarkUtils.getBookmarkColumns(),
                    "quranbookmark_sura_id=?",
                    new String[]{String.valueOf(item)},
                    "_id ASC");
            bookmarkList = BookmarkUtils.readBookmarks(c, this.activity);
        } catch (SQLiteFullException e) {
            Toast.makeText(this.context.getApplicationContext(), R.string.toast_no_space, Toast.LENGTH_SHORT).show();
        }
        return bookmarkList;
    }

    /**
     * Each quran_textsize entry is split on semicolons and its second field is parsed. S, M and L
     * pick entries 0, 1 and 2. Any other value reaches Integer.valueOf with an empty string, which
     * throws NumberFormatException.
     */
    private int parseTextSize(String i){
        String[] textSize = activity.getResources().getStringArray(R.array.quran_textsize);
        return Integer.valueOf( i.equals("S") ? textSize[0].split(";")[1]
                : i.equals("M") ? textSize[1].split(";")[1]
                : i.equals("L") ? textSize[2].split(";")[1] : "");
    }

    /**
     * Linear scan comparing ids as strings: surah 2, verse 255 matches an item whose suraId is "2"
     * and verse is "255". The scan stops at the first hit.
     */
    private boolean isBookmarked(int surahId, int verseId, ArrayList bookmarks) {
        boolean isBookmarked = false;
        for(int j = 0; j < bookmarks.size(); j++) {
            if(((BookmarkItem)bookmarks.get(j)).suraId.equals(String.valueOf(surahId))
                    && ((BookmarkItem)bookmarks.get(j)).verse.equals(String.valueOf(verseId))) {
                isBookmarked = true;
                break;
            }
        }
        return isBookmarked;
    }

    /**
     * Runs as the end action of hideFooter. It removes the player bar, then fades the play button
     * from 0 to full alpha over animationDuration.
     */
    private void showHeader() {
        fragment.getPlayerLayout().setVisibility(View.GONE);
        fragment.getPlayFab().setAlpha(0f);
        fragment.getPlayFab().setVisibility(View.VISIBLE);
        fragment.getPlayFab().animate().alpha(1f).setDuration(animationDuration).start();
    }

    /**
     * Posted by scheduleHeaderHide as the delayed runnable; it simply performs hideHeader.
     */
    private void hideHeaderDelayed() {
        hideHeader();
    }

    /**
     * Runs as the end action of hideHeader. The play button is removed, and the player bar starts
     * 100 px lower and transparent, then slides up and fades in with deceleration.
     */
    private void showFooter() {
        fragment.getPlayFab().setVisibility(View.GONE);
        fragment.getPlayerLayout().setVisibility(View.VISIBLE);
        fragment.getPlayerLayout().setAlpha(0f);
        fragment.getPlayerLayout().setTranslationY(100f);
        fragment.getPlayerLayout().animate()
                .alpha(1f)
                .setInterpolator(new DecelerateInterpolator())
                .translationY(0f)
                .setDuration(animationDuration)
                .start();
    }

    /**
     * Builds the verse array for one surah: the bookmark list, verse texts, two candidate audio
     * paths and the last-read flag. It stores the array in the verses field as well as returning
     * it. Bookmark add/remove and markLastRead call it again so the flags refresh.
     */
    private VerseItem[] loadVerses(int surahId) {
        Logger.log("loadVerse(), surahId = " + surahId, this);
        ArrayList bookmarks = loadBookmarks(surahId);

        SurahRepository dataSource = new SurahRepository(this.context);
        List<VerseData> verseList = new ArrayList<VerseData>();
        // If the repository throws, a toast is shown and the empty list is kept, so an empty
        // verses array results.
        try {
            verseList = dataSource.getVersesBySurah(surahId);
        } catch(SQLiteException e){
            Toast.makeText(this.getContext(), "Gagal mendapatkan ayat.", Toast.LENGTH_LONG).show();
            Log.e("QuranVerseController", "Failed to get verses by surah id: " + e);
        }
        this.getSurah(surahId).getStartOffset();

        int itemSize = verseList.size();
        // Saved by markLastRead. A stored 0 means nothing is marked, and because verse ids here
        // start at 1 it then matches no verse.
        int itemLastReadSurahId = LastReadStore.getInstance().getInt(this.getActivity(), "LAST_READ_SURAH");
        int itemLastReadVerseId = LastReadStore.getInstance().getInt(this.getActivity(), "LAST_READ_VERSE");
        this.verses = new VerseItem[itemSize];
        // Each text is kept in a two-slot array holding the same value in both slots.
        String[][] arabicText = new String[itemSize][2];
        String[][] translationText = new String[itemSize][2];
        String[][] transcriptionText = new String[itemSize][2];
        String[][] audioPath = new String[itemSize][2];
        // audio path parts, one row for each of the two storage locations
        String[][] storagePath = new String[2][9];

        // Row 0 uses getStorageDir(false), row 1 getStorageDir(true). Playback treats
        // audioPaths[1] as the path to try first when external saving is off.
        storagePath[0][0] = QuranUtils.getStorageDir(this.context,false);
        storagePath[0][1] = "/Salaam/.quran";
        storagePath[0][2] = "/audio/";
        storagePath[0][3] = this.getStoragePath();
        storagePath[0][4] = "/";
        storagePath[0][5] = String.valueOf(surahId);
        storagePath[0][6] = "/";
        storagePath[0][7] = String.valueOf(1);
        storagePath[0][8] = ".mp3";

        storagePath[1][0] = QuranUtils.getStorageDir(this.context,true);
        storagePath[1][1] = "/Salaam/.quran";
        storagePath[1][2] = "/audio/";
        storagePath[1][3] = this.getStoragePath();
        storagePath[1][4] = "/";
        storagePath[1][5] = String.valueOf(surahId);
        storagePath[1][6] = "/";
        storagePath[1][7] = String.valueOf(1);
        storagePath[1][8] = ".mp3";

        // Verse ids start at 1 and stay equal to i + 1 for the whole loop.
        int verseId = 1;
        for(int i = 0; i < itemSize; i++) {
            this.verses[i] = new VerseItem();

            arabicText[i][0] = ((VerseData) verseList.get(i)).arabic;
            arabicText[i][1] = ((VerseData) verseList.get(i)).arabic;
            this.verses[i].arabic = arabicText[i];

            translationText[i][0] = ((VerseData) verseList.get(i)).translation;
            translationText[i][1] = ((VerseData) verseList.get(i)).translation;
            this.verses[i].translation = translationText[i];

            transcriptionText[i][0] = ((VerseData) verseList.get(i)).transcription;
            transcriptionText[i][1] = ((VerseData) verseList.get(i)).transcription;
            this.verses[i].transcription = transcriptionText[i];

            this.verses[i].bookmarked = this.isBookmarked(surahId, verseId, bookmarks);
            this.verses[i].verseId = verseId;
            // Only slot 7 changes per verse, and the parts are joined with no separator. For surah
            // 2, verse 5, each path ends in /audio/<reciter>/2/5.mp3.
            storagePath[0][7] = String.valueOf(verseId);
            storagePath[1][7] = String.valueOf(verseId);
            audioPath[i][0] = String.join("", storagePath[0]);
            audioPath[i][1] = String.join("", storagePath[1]);
            this.verses[i].audioPaths = audioPath[i];

            // Stored verse ids are 1-based, hence the comparison with i + 1.
            if(surahId == itemLastReadSurahId && i + 1 == itemLastReadVerseId) {
                this.verses[i].lastRead = true;
            } else {
                this.verses[i].lastRead = false;
            }
            verseId++;
        }

        return this.verses;
    }

    /**
     * Takes the last path segment and parses what comes before its first dot: ".../3/12.mp3" gives
     * 12. A null name gives -1, and a non-numeric name throws NumberFormatException.
     */
    private int parseVerseNumber(String filename){
        if (filename == null) return (-1);
        String[] temp = filename.split("/");
        String verseName = temp[temp.length-1];
        String[] verseList = verseName.split("\\.");
        return (Integer.parseInt(verseList[0]));
    }

    /**
     * Labels the notification from the player counter. With a bismillah, counter 0 reads
     * "Bismillah" and counter 4 reads "Ayat 4". Without one, counter 4 reads "Ayat 5". Duration is
     * 0 when no player exists, and the intent goes through startForegroundService.
     */
    private void sendMurottalAction(String action) {
        String verseNameMurattal;
        if (AudioPlayer.getCounter() == 0 && SurahUtils.hasBismillah(AudioPlayer.getSurahId())) {
            verseNameMurattal = "Bismillah";
        } else if (!SurahUtils.hasBismillah(AudioPlayer.getSurahId())) {
            verseNameMurattal = "Ayat " + (AudioPlayer.getCounter() + 1);
        } else {
            verseNameMurattal = "Ayat " + (AudioPlayer.getCounter() < 1 ? 1 : AudioPlayer.getCounter());
        }

        Intent intent = new Intent(context, MurottalService.class);
        intent.setAction(action);
        intent.putExtra("EXTRA_TITLE", getSurah(this.surahId).getSuraName()+" \u2022 "+verseNameMurattal);
        intent.putExtra("EXTRA_ARTIST","Sheikh Mishary bin Rashid Alafasy");
        intent.putExtra("EXTRA_DURATION", AudioPlayer.getPlayer() != null ? AudioPlayer.getPlayer().getDuration(): 0);
        ContextCompat.startForegroundService(context, intent);
    }

    /**
     * Refreshes the shared status map and posts it with what 15. arg1 is set to 1 only when the
     * player state is "pause"; otherwise it keeps its default.
     */
    private void sendStatusMessage(){
        statusMap.put("counter", String.valueOf(AudioPlayer.getCounter()));
        statusMap.put("state", AudioPlayer.getState());
        Message msg = Message.obtain();
        msg.what = 15;
        if (AudioPlayer.getState().equals("pause")) msg.arg1 = 1; // mark as paused flag
        msg.obj = statusMap;
        this.getHandler().sendMessage(msg);
    }

    /**
     * Inserts a row with surah, verse and timestamp, then rebuilds the whole verse array so the
     * new bookmark flag shows. The array is posted with what 7. A full-storage error only shows a
     * toast.
     */
    private void addBookmark(int surahId, int verseId, long timestamp) {
        try {
            Logger.log("clickBookmarkVerce(), surahId = " + this.surahId + ", verse = " + verseId, this);
            ContentValues myValues = new ContentValues();
            myValues.put("quranbookmark_sura_id", surahId);
            myValues.put("quranbookmark_verse", verseId);
            myValues.put("quranbookmark_timestamp", timestamp);
            this.fragment.requireContext().getContentResolver().insert(QuranProvider.CONTENT_URI, myValues);
            Toast.makeText(this.getActivity(), getActivity().getString(R.string.quran_bookmark_marked), Toast.LENGTH_LONG).show();
            Message msg = Message.obtain();
            msg.what = 7;
            msg.obj = this.loadVerses(surahId);
            this.getHandler().sendMessage(msg);
        } catch (SQLiteFullException e) {
            Toast.makeText(this.context.getApplicationContext(), R.string.toast_no_space, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Deletes every row matching the surah/verse pair, then posts the rebuilt array with what 7
     * before showing the toast.
     */
    private void removeBookmark(int surahId, int verseId) {
        try {
            Logger.log("clickUnBookmarkVerse(), surahId = " + this.surahId + ", verseId = " + verseId, this);
            this.fragment.requireContext().getContentResolver().delete(QuranProvider.CONTENT_URI, "quranbookmark_sura_id=? AND quranbookmark_verse=?", new String[]{String.valueOf(surahId), String.valueOf(verseId)});

            Message msg = Message.obtain();
            msg.what = 7;
            msg.obj = loadVerses(surahId);
            this.getHandler().sendMessage(msg);

            Toast.makeText(this.getActivity(), getActivity().getString(R.string.quran_bookmark_unmarked), Toast.LENGTH_LONG).show();

        } catch (SQLiteFullException e) {
            Toast.makeText(this.context.getApplicationContext(), R.string.toast_no_space, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stamps the unzip start time if none is recorded, then has AppFactory build a dialog task for
     * the given files and runs it, with this controller as callback.
     */
    private void startDownload(ArrayList files) {
        if (lastUnzipStartTime == 0) {
            lastUnzipStartTime = System.currentTimeMillis();
        }
        AppFactory
            .getInstance()
            .createDialog(files, this.getActivity(), this, this.getSurahId())
            .execute();
    }

    /**
     * When listFiles returns null (a missing path or a plain file), it returns true at once
     * without deleting. Otherwise it empties children depth-first, logs each file result, and
     * returns whether the directory itself was removed.
     */
    public boolean deleteRecursive(File dir) {
        if (dir.listFiles() == null) {
            return true;
        } else {
            File[] files = dir.listFiles();
            int len = files.length;
            for (int ii = 0; ii < len; ii ++) {
                File file = files[ii];
                if (file.isDirectory()) {
                    deleteRecursive(file);
                } else if (file.delete()) {
                    Log.d("QuranVerseController","Deletion succeed.");
                } else {
                    Log.e("QuranVerseController","Deletion failed.");
                }
            }
        }
        return dir.delete();
    }

    public Activity getActivity() {
        return this.activity;
    }

    /**
     * Starts from the two template paths of the second loaded verse, so the verses array needs at
     * least two entries. In each path it replaces the surah folder and the file name with those
     * from the player, then returns the first existing non-empty file. It returns null when
     * neither exists.
     */
    public String findAudioFile(int verseIndex){
        surahNames = this.context.getResources().getStringArray(R.array.surah_list_v3);
        String audioFile = getVerses()[1].audioPaths[0];
        String audioFile2 = getVerses()[1].audioPaths[1];
        String[] parseAudioFile = audioFile.split("/");

        String oldAudio1 = parseAudioFile[parseAudioFile.length - 2];
        String newAudio1;
        // If the player holds surah 18 while the template folder says 2, the folder becomes 18;
        // otherwise it is kept.
        if(AudioPlayer.getSurahId() != Integer.parseInt(oldAudio1)){
            newAudio1 = String.valueOf(AudioPlayer.getSurahId());
        } else {
            newAudio1 = String.valueOf(oldAudio1);
        }
        parseAudioFile[parseAudioFile.length - 2] = newAudio1;

        if(AudioPlayer.getPlayer() != null) {
            // With a bismillah the counter is the verse number; without one it is verse number
            // minus one, so counter 3 gives 3.mp3 or 4.mp3. Without a player the template's file
            // name stays.
            int verse = SurahUtils.hasBismillah(Integer.parseInt(newAudio1)) ? AudioPlayer.getCounter() : AudioPlayer.getCounter() +1;
            parseAudioFile[parseAudioFile.length - 1] = verse + ".mp3";
        }
        String joinAudioFile = String.join("/", parseAudioFile);

        String[] parseAudioFile2 = audioFile2.split("/");
        String oldAudio2 = parseAudioFile2[parseAudioFile2.length - 2];
        String newAudio2;
        if(AudioPlayer.getSurahId() != Integer.parseInt(oldAudio2)){
            newAudio2 = String.valueOf(AudioPlayer.getSurahId());
        } else {
            newAudio2 = String.valueOf(oldAudio2);
        }
        parseAudioFile2[parseAudioFile2.length - 2] = newAudio2;

        if(AudioPlayer.getPlayer() != null) {
            int verse2 = SurahUtils.hasBismillah(Integer.parseInt(newAudio2)) ? AudioPlayer.getCounter() : AudioPlayer.getCounter() +1;
            parseAudioFile2[parseAudioFile2.length - 1] = verse2 + ".mp3";
        }
        String joinAudioFile2 = String.join("/", parseAudioFile2);

        // Row 0's path wins when both exist; a zero-length file counts as missing.
        File theAFile1 = newFile(joinAudioFile);
        File theAFile2 = newFile(joinAudioFile2);
        if (theAFile1.exists() && theAFile1.length() > 0) {
            return theAFile1.getAbsolutePath();
        } else if(theAFile2.exists() && theAFile2.length() > 0){
            return theAFile2.getAbsolutePath();
        } else return null;
    }

    public Context getContext() {
        return this.context;
    }

    public VerseItem[] getVerses() {
        return this.verses;
    }

    public AudioDownloader getAudioDownloader() {
        return this.audioDownloader;
    }

    public File newFile(String path) {
        return new File(path);
    }

    public Fragment getFragment() {
        return this.fragment;
    }

    public Handler getHandler() { return this.handler; }

    /**
     * The reciter name becomes one folder level in every audio path built by loadVerses.
     */
    public String getStoragePath() {
        return QuranUtils.getReciterName(this.fragment.requireContext());
    }

    public String getSavingSetting() {
        return LastReadStore.getInstance().getString(this.getActivity(), "setting_saving");
    }

    public int getTextSize() {
        return parseTextSize(LastReadStore.getInstance().getString(this.getActivity(), "setting_textsize"));
    }

    public int getSurahId() {
        return this.surahId;
    }

    /**
     * Surah ids are 1-based: surah 1 reads list index 0. Each call creates a repository and loads
     * the full surah list.
     */
    public QuranModel getSurah(int item) {
        return (QuranModel) new SurahRepository(this.context).getSurahs().get(item-1);
    }

    /**
     * Builds and starts a downloader with this controller as callback. onError(String) relies on
     * this having run, since it cancels through the stored downloader.
     */
    public void initDownloader(ArrayList files) {
        audioDownloader = AppFactory.getInstance().createDownloader(files, getActivity(), this);
        getAudioDownloader().start();
    }

    /**
     * Posts what 0 with the surah id and verses, then what 10 with the surah model. The two
     * messages arrive in that order.
     */
    public void initVerse(int surahId, VerseItem[] verses) {
        Logger.log("initVerse(), surahId = " + surahId, this);
        Message msg = Message.obtain();
        msg.what = 0;
        msg.arg1 = surahId;
        msg.obj = verses;
        this.getHandler().sendMessage(msg);

        Message msg2 = Message.obtain();
        msg2.what = 10;
        msg2.obj = this.getSurah(surahId);
        this.getHandler().sendMessage(msg2);
    }

    /**
     * Reuses the verses it is given, unlike sendVerseBookmark, and posts them with what 8 plus
     * surah and verse ids, followed by the surah model as what 10. Non-numeric ids throw
     * NumberFormatException.
     */
    public void sendInitVerseBookmark(String surahId, String verseId, VerseItem[] verses) {
        Logger.log("initVerseBookmark(), surahId = " + surahId + ", verseId = " + verseId, this);
        Integer surah = Integer.valueOf(surahId);
        Message msg = Message.obtain();
        msg.what = 8;
        msg.arg1 = surah;
        msg.arg2 = Integer.valueOf(verseId);
        msg.obj = verses;
        this.getHandler().sendMessage(msg);

        Message msg2 = Message.obtain();
        msg2.what = 10;
        msg2.obj = this.getSurah(surah);
        this.getHandler().sendMessage(msg2);
    }

    /**
     * The surah id is stored first so that playback and validateAudioPath2 use it. loadSurah then
     * posts the initial messages and a bookmark message with verse "0".
     */
    public void loadSurah(int surahId) {
        this.setSurahId(surahId);
        VerseItem[] verses = this.loadVerses(surahId);
        this.initVerse(surahId, verses);
        this.sendInitVerseBookmark(String.valueOf(surahId), "0", verses);
    }

    /**
     * Unlike sendInitVerseBookmark, it reloads the verses from storage before posting them with
     * what 9.
     */
    public void sendVerseBookmark(String surahId, String verseId) {
        Logger.log("initVerseBookmark(), surahId = " + surahId + ", verseId = " + verseId, this);
        Integer surah = Integer.valueOf(surahId);
        Message msg = Message.obtain();
        msg.what = 9;
        msg.arg1 = surah;
        msg.arg2 = Integer.valueOf(verseId);
        msg.obj = loadVerses(surah);
        this.getHandler().sendMessage(msg);

        Message msg2 = Message.obtain();
        msg2.what = 10;
        msg2.obj = this.getSurah(surah);
        this.getHandler().sendMessage(msg2);
    }

    @Override
    public void onRing() {
        Log.d("Quran", "## onCallStateRinging");
        pauseMediaPlayer2();
    }

    public void sendClickSettingMessage() {
        Logger.log("manageClickSetting()", this);
        Message msg = Message.obtain();
        msg.what = 20;
        this.getHandler().sendMessage(msg);
    }

    @Override
    public void onOffhook() {
        Log.d("Quran", "## onCallStateOffhook");
        pauseMediaPlayer2();
    }

    /**
     * Moves the counter by offset, then restarts or stops. Take a surah with a bismillah and 7
     * verses at counter 7 with offset +1: the counter becomes 8, and since 7 < 8 the player
     * restarts. playMediaPlayer2 then finds counter 8 outside its range and stops. getPlayer must
     * not be null here.
     */
    public void playAdjacentVerse(int offset){
        Log.d("SALAAM", "click Next or Prev StartOffset: " + offset);
        int counter = AudioPlayer.getCounter();
        // Surah 0 falls back to the first entry; the sixth semicolon field is used as the verse
        // count.
        String getCurrentSurahData = surahNames[AudioPlayer.getSurahId() == 0 ? 0 : AudioPlayer.getSurahId()-1];
        int verses = Integer.parseInt(getCurrentSurahData.split(";")[5]);
        AudioPlayer.setCounter(AudioPlayer.getCounter() + offset);
        AudioPlayer.setAudioPaused(false);
        boolean shouldRewind = SurahUtils.hasBismillah(AudioPlayer.getSurahId()) ?
                counter < verses + 1
                : counter < verses;
        // After an offset of -1 from counter 0 the counter is -1. Then only the pre-move check can
        // trigger the replay, and playMediaPlayer2 stops because the counter is negative.
        boolean shouldRestart = AudioPlayer.getCounter() >= 0;
        if (shouldRewind || shouldRestart) {
            AudioPlayer.getPlayer().stop();
            this.playMediaPlayer2(0, true);
        } else {
            stopMediaPlayer2();
        }
    }

    @Override
    public void onIdle() {
    }

    @Override
    public void onError(String message, int code) {
        Message msg = Message.obtain();
        msg.what = 14;
        msg.obj = message;
        msg.arg1 = code;
        this.getHandler().sendMessage(msg);
    }

    /**
     * Any exception from the move, including a missing player, is printed and dropped, so the UI
     * gets no message for it.
     */
    public void playNextVerse(){
        Logger.log("nextMediaPlayer()", this);
        try {
            this.playAdjacentVerse(1);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String error) {
        Logger.log("onAudioError(), error = " + error, this);

        this.getAudioDownloader().cancel2();
        Message msg = Message.obtain();
        msg.obj = error;
        msg.what = 6;

        this.getHandler().sendMessage(msg);
    }

    /**
     * When the play button is not showing, the player bar is animated away first; then what 3 is
     * posted.
     */
    public void onDownloadCancelled() {
        Logger.log("onCancelDownload()", this);
        if(!this.fragment.getPlayFab().isShown()) this.hideFooter();
        Message msg = Message.obtain();
        msg.what = 3;
        this.getHandler().sendMessage(msg);
    }

    @Override
    public void onStart() {
        Logger.log("onStartUnzip()", this);
        Message msg = Message.obtain();
        msg.what = 12;
        this.getHandler().sendMessage(msg);
    }

    /**
     * Completion handler for every played file. It advances the counter, picks the next file,
     * plays it with itself as the next completion listener, and then posts the status map as what
     * 15. The chain ends when the counter passes the surah's verse count.
     */
    public void onPlaybackCompletion(MediaPlayer mp) {
        String data = surahNames[AudioPlayer.getSurahId() == 0 ? 0 : AudioPlayer.getSurahId()-1];
        int verses = Integer.parseInt(data.split(";")[5]);

        Logger.log("onCompletionMe()", this);
        AudioPlayer.logState();

        AudioPlayer.setAudioCompleted(true);
        AudioPlayer.setCounter(AudioPlayer.getCounter()+1);

        String audioFilename;
        // With a bismillah and 7 verses, counters 1 to 7 still play and 8 stops. Without one,
        // counters up to 6 play, since counter k is verse k + 1.
        if (SurahUtils.hasBismillah(AudioPlayer.getSurahId()) ?
                AudioPlayer.getCounter() > verses
                : AudioPlayer.getCounter() > verses - 1) {
            stopMediaPlayer2();
            if (fragment.isAdded()) {
                fragment.getPlayIcon().setImageResource(R.drawable.play_button_v3);
            }
            audioFilename = null;
        } else {
            // With a bismillah, counter k reads verse index k - 1, because counter 0 was the
            // bismillah file.
            int verseIndex = SurahUtils.hasBismillah(AudioPlayer.getSurahId()) ?
                    AudioPlayer.getCounter() - 1
                    : AudioPlayer.getCounter();
            // With external saving off, the row-1 path is used if that file exists. Otherwise
            // findAudioFile searches both storage roots.
            if (!QuranUtils.isExternalSaving(context) && newFile(getVerses()[verseIndex].audioPaths[1]).exists()) {
                audioFilename = getVerses()[verseIndex].audioPaths[1];
            } else {
                audioFilename = findAudioFile(verseIndex);
            }
        }

        if (audioFilename != null) {
            String[] parseAudioFile = audioFilename.split("/");

            String oldAudio1 = parseAudioFile[parseAudioFile.length - 2];
            String newAudio1;
            // Forces the surah folder to the player's surah and records it under surahId in the
            // status map. This covers a player running a surah other than the loaded one.
            if (AudioPlayer.getSurahId() != Integer.valueOf(oldAudio1)) {
                statusMap.put("surahId", String.valueOf(AudioPlayer.getSurahId()));
                newAudio1 = String.valueOf(AudioPlayer.getSurahId());
            } else {
                statusMap.put("surahId", String.valueOf(oldAudio1));
                newAudio1 = String.valueOf(oldAudio1);
            }
            parseAudioFile[parseAudioFile.length - 2] = newAudio1;

            String newAudioFilename = String.join("/", parseAudioFile);

            if (fragment.isAdded()) {
                fragment.getPlayIcon().setImageResource(R.drawable.pause_button_v3);
                this.fragment.setStopEnabled(true);
            }

            Log.d("SALAAM", "counter: " + AudioPlayer.getCounter());
            Log.d("SALAAM", "audio filename 2: " + newAudioFilename);
            try {
                String verseNameMurattal;
                if (AudioPlayer.getCounter() == 0 && SurahUtils.hasBismillah(AudioPlayer.getSurahId())) {
                    verseNameMurattal = "Bismillah";
                    fragment.getVerseNumberView()
                       .setText(verseNameMurattal);
                } else if(!SurahUtils.hasBismillah(AudioPlayer.getSurahId())){
                    verseNameMurattal = "Ayat " + (AudioPlayer.getCounter() + 1);
                    fragment.getVerseNumberView()
                       .setText(verseNameMurattal);
                } else {
                    verseNameMurattal = "Ayat " + (AudioPlayer.getCounter() < 1 ? 1 : AudioPlayer.getCounter());
                    fragment.getVerseNumberView()
                       .setText(verseNameMurattal);
                }
                // The parsed number is kept in AudioPlayer, and playMediaPlayer2 uses it later to
                // enable the previous and next buttons.
                AudioPlayer.setFilename(parseVerseNumber(newAudioFilename));

                if (SurahUtils.hasBismillah(AudioPlayer.getSurahId()) && AudioPlayer.getFilename() > 0) {
                    fragment.setPreviousEnabled(true);
                }

                AudioFiles.getOrCreateInstance();
                // Each new completion listener calls back into this method, which is what chains
                // verse after verse. A read failure is printed and skipped, but the state below is
                // still set to play.
                AudioPlayer.playBytes(AudioFiles.readBytes(newAudioFilename), getContext(), new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        onPlaybackCompletion(mediaPlayer);
                    }
                });
                AudioPlayer.setAudioCompleted(false);
                sendMurottalAction("ACTION_PLAY");
            } catch (IOException e) {
                e.printStackTrace();
            }

            AudioPlayer.setState("play");

            // The counter maps to a verse index that is clamped into the array bounds, so verseId
            // always names a loaded verse.
            int verse = SurahUtils.hasBismillah(AudioPlayer.getSurahId()) ?
                    AudioPlayer.getCounter() - 1
                    : AudioPlayer.getCounter();
            verse = verse >= 0 ? verse : 0;
            statusMap.put("verseId", String.valueOf(
                    getVerses()[verse >= getVerses().length ? getVerses().length - 1 : verse].verseId)
            );
        }

        // Posted even when playback ended, so the receiver also learns of the stop.
        statusMap.put("counter", String.valueOf(AudioPlayer.getCounter()));
        statusMap.put("state", AudioPlayer.getState());

        Message msg = Message.obtain();
        msg.what = 15;
        msg.obj = statusMap;
        this.getHandler().sendMessage(msg);
    }

    @Override
    public void onComplete(int index, List files) {
        long elapsed = System.currentTimeMillis() - lastUnzipStartTime;
        Log.d("Unzip", "#### time taken to unzip [" + index + "] " + String.format("%d min, %f sec",
                TimeUnit.MILLISECONDS.toMinutes(elapsed),
                ((double)(
                        TimeUnit.MILLISECONDS.toMillis(elapsed)
                                - TimeUnit.MINUTES.toMillis(
                        TimeUnit.MILLISECONDS.toMinutes(elapsed))))/1000));

        Message msg = Message.obtain();
        msg.what = 13;
        this.getHandler().sendMessage(msg);
    }

    /**
     * Acts only while the player is actually playing, and marks the pause before pausing. Any
     * exception is swallowed, so a failed pause leaves no trace.
     */
    public void pauseMediaPlayer2() {
        Logger.log("pauseMediaPlayer()", this);
        try {
            if (AudioPlayer.getPlayer() != null && AudioPlayer.getPlayer().isPlaying()) {
                AudioPlayer.setAudioPaused(true);
                AudioPlayer.getPlayer().pause();
                AudioPlayer.setState("pause");

                this.sendMurottalAction("ACTION_PAUSE");
                this.sendStatusMessage();
            }
        } catch(Exception e){
        }
    }

    @Override
    public void onStart2() {
        Logger.log("onStartAudioDownload()", this);
        Message msg = Message.obtain();
        msg.what = 2;
        this.getHandler().sendMessage(msg);
    }

    /**
     * Posts what 11 with arg1 1 and the player's surah id. validateAudioPath2 uses the same code,
     * with arg1 1 when no files were found.
     */
    public void pauseMurottal2(){
        Logger.log("pauseMurottal()", this);
        Message msg = Message.obtain();
        msg.what = 11;
        msg.arg1 = 1;
        msg.arg2 = AudioPlayer.getSurahId();
        this.getHandler().sendMessage(msg);
    }

    @Override
    public void onSuccess(ArrayList files) {
        Message msg = Message.obtain();
        msg.what = 5;
        this.getHandler().sendMessage(msg);
        startDownload(files);
    }

    /**
     * Central play/pause toggle. It returns early to pause or resume when the player belongs to
     * another surah, rebuilds the player on previous/next, and moves the counter when a verse
     * index is given. After that it pauses, resumes, or starts the file for the current counter.
     * index 0 means keep the current counter; onPrevNext forces a fresh player.
     */
    public void playMediaPlayer2(int index, boolean onPrevNext) {
        Log.d("SALAAM", "playMediaPlayer:" + index + " fromPrevNext " + onPrevNext);
        String verseNameMurattal;
        surahNames = this.context.getResources().getStringArray(R.array.surah_list_v3);
        int surahId = this.surahId;
        // An existing player's surah takes priority over the displayed one for looking up the
        // verse count.
        if(AudioPlayer.getPlayer() != null && AudioPlayer.getSurahId() >= 0){
            surahId = AudioPlayer.getSurahId();
        }
        String getCurrentSurahData = surahNames[surahId == 0 ? 0 : surahId-1];
        int verses = (Integer.parseInt(getCurrentSurahData.split(";")[5]));

        // Swaps the play button for the player bar if the bar is hidden; scheduleHeaderHide waits
        // for any footer animation still running.
        if (!fragment.getPlayerLayout().isShown()) scheduleHeaderHide();

        playStartTime = System.currentTimeMillis();

        // Analytics
        HashMap<String, String> data = new HashMap<>();
        data.put("SURAH_ID", String.valueOf(this.surahId));
        AnalyticsLogger.logEventWithParameters("QURAN_PLAY_AUDIO", this.context, data);

        Logger.log("playMediaPlayer()", this);
        try {
            // Creates a player only when none exists and nothing is paused, starting at the
            // current counter for the displayed surah.
            if(AudioPlayer.getPlayer() == null && !AudioPlayer.getAudioPaused()) {
                AudioPlayer.setup(new MediaPlayer(),
                        AudioPlayer.getCounter() == 0 ? 0 : AudioPlayer.getCounter() ,
                        this.surahId,
                        this);
            }

            // Pressing play on a different surah while another plays only pauses that audio and
            // returns.
            if(AudioPlayer.getPlayer() != null && AudioPlayer.getPlayer().isPlaying() && AudioPlayer.getSurahId() != this.surahId) {
                Log.d("SALAAM", "pause from play on other sura");
                AudioPlayer.setAudioPaused(true);
                AudioPlayer.getPlayer().pause();
                AudioPlayer.setState("pause");
                sendMurottalAction("ACTION_PAUSE");
                return;
            }
            // Pressing play again on that other surah while it is paused resumes it rather than
            // loading this surah.
            if (AudioPlayer.getPlayer() != null && AudioPlayer.getAudioPaused() && AudioPlayer.getSurahId() != this.surahId) {
                Log.d("SALAAM", "play from pause on other sura");

                AudioPlayer.setAudioPaused(false);
                AudioPlayer.getPlayer().start();
                AudioPlayer.setState("play");
                sendMurottalAction("ACTION_PLAY");
                return;
            }
            // Previous and next rebuild the player at the moved counter, keeping its surah and
            // source, and reset the dialog counter.
            if (AudioPlayer.getPlayer() != null && onPrevNext) { // restart sequence when prev or next is clicked
                LastReadStore.getInstance().putInt(this.getContext(), "SP_COUNTER_VERSE_DIALOG", 0);
                AudioPlayer.setup(new MediaPlayer(),
                        AudioPlayer.getCounter(),
                        AudioPlayer.getSurahId(),
                        AudioPlayer.getSource());
            } else if(AudioPlayer.getPlayer() != null && AudioPlayer.getAudioPaused() && AudioPlayer.getSurahId() == this.surahId && onPrevNext) {
                AudioPlayer.stop();
                LastReadStore.getInstance().putInt(this.getContext(), "SP_COUNTER_VERSE_DIALOG", 0);
                AudioPlayer.setup(new MediaPlayer(),
                        AudioPlayer.getCounter(),
                        this.surahId,
                        this);
            }

            // Maps a tapped verse to the counter: verse 5 gives counter 5 with a bismillah and 4
            // without.
            if (index != 0) AudioPlayer.setCounter(SurahUtils.hasBismillah(AudioPlayer.getSurahId()) ? index : index - 1);

            // A player that is still playing here (same surah, no previous/next rebuild) is
            // paused.
            if (AudioPlayer.getPlayer() != null && AudioPlayer.getPlayer().isPlaying()) { // pause
                Log.d("SALAAM", "pause from play");

                AudioPlayer.setAudioPaused(true);
                AudioPlayer.getPlayer().pause();
                AudioPlayer.setState("pause");
                sendMurottalAction("ACTION_PAUSE");
            } else if (AudioPlayer.getPlayer() != null && AudioPlayer.getAudioPaused() && AudioPlayer.getState().equals("pause") && AudioPlayer.getSurahId() == this.surahId && index == 0) { // play
                Log.d("SALAAM", "play from pause");

                AudioPlayer.setAudioPaused(false);
                AudioPlayer.getPlayer().start();
                AudioPlayer.setState("play");
                sendMurottalAction("ACTION_PLAY");
            } else { // play initial
                Log.d("SALAAM", "play from beginning");

                final String filename;
                // Counter range check: with a bismillah and 7 verses, counters 0 to 7 are valid;
                // without one, 0 to 6. Outside it the filename is null and playback stops.
                if (AudioPlayer.getCounter() >= 0 &&
                        (SurahUtils.hasBismillah(AudioPlayer.getSurahId()) ?
                                AudioPlayer.getCounter() < verses + 1
                                : AudioPlayer.getCounter() < verses)) {
                    // Counter 0 with a bismillah borrows verse index 0's path; its file name is
                    // swapped for 0.mp3 below.
                    int verseIndex = SurahUtils.hasBismillah(AudioPlayer.getSurahId()) ?
                            Math.max(AudioPlayer.getCounter()-1, 0)
                            : AudioPlayer.getCounter();
                    if (!QuranUtils.isExternalSaving(context) && newFile(getVerses()[verseIndex].audioPaths[1]).exists()) {
                        filename = getVerses()[verseIndex].audioPaths[1];
                    } else {
                        filename = findAudioFile(verseIndex);
                    }
                } else {
                    filename = null;
                }
                Log.d("SALAAM", "filename: " + filename);
                if (filename != null) {
                    String[] parseAudioFile = filename.split("/");
                    String oldAudio1 = parseAudioFile[parseAudioFile.length - 2];
                    String newAudio1;
                    if (AudioPlayer.getSurahId() != Integer.valueOf(oldAudio1)) {
                        statusMap.put("surahId", String.valueOf(AudioPlayer.getSurahId()));
                        newAudio1 = String.valueOf(AudioPlayer.getSurahId());
                    } else {
                        statusMap.put("surahId", String.valueOf(oldAudio1));
                        newAudio1 = String.valueOf(oldAudio1);
                    }
                    parseAudioFile[parseAudioFile.length - 2] = newAudio1;

                    String newAudioFilename = String.join("/", parseAudioFile);

                    if (fragment.isAdded()) {
                        fragment.getPlayIcon().setImageResource(R.drawable.pause_button_v3);
                        this.fragment.setStopEnabled(true);
                    }
                    AudioPlayer.setAudioCompleted(false);
                    if (AudioPlayer.getCounter() == 0 && SurahUtils.hasBismillah(AudioPlayer.getSurahId())) {
                        parseAudioFile[parseAudioFile.length - 1] = "0.mp3"; // Bismillah
                        newAudioFilename = String.join("/", parseAudioFile);
                    }

                    Log.d("SALAAM", "counter: " + AudioPlayer.getCounter());
                    Log.d("SALAAM", "audio filename: " + newAudioFilename);
                    try {
                        // Reads the file number from the previous play, before setFilename updates
                        // it, to decide whether the previous button is enabled.
                        if (SurahUtils.hasBismillah(AudioPlayer.getSurahId()) ?
                                AudioPlayer.getFilename() > 0
                                : AudioPlayer.getFilename() > 1) {
                            fragment.setPreviousEnabled(true);
                        }
                        // With a bismillah, next is disabled when the counter is one past the
                        // previous file number; otherwise it is enabled.
                        if (SurahUtils.hasBismillah(AudioPlayer.getSurahId()) &&
                                AudioPlayer.getCounter() == AudioPlayer.getFilename() + 1) {
                            fragment.setNextEnabled(false);
                        } else fragment.setNextEnabled(true);

                        if (AudioPlayer.getCounter() == 0 && SurahUtils.hasBismillah(AudioPlayer.getSurahId())) {
                            verseNameMurattal = "Bismillah";
                            fragment.getVerseNumberView()
                               .setText(verseNameMurattal);
                        } else if(!SurahUtils.hasBismillah(AudioPlayer.getSurahId())){
                            verseNameMurattal = "Ayat " + (AudioPlayer.getCounter() + 1);
                            fragment.getVerseNumberView()
                               .setText(verseNameMurattal);
                        } else {
                            verseNameMurattal = "Ayat " + (AudioPlayer.getCounter() >= 1 ? AudioPlayer.getCounter() : 1);
                            fragment.getVerseNumberView()
                               .setText(verseNameMurattal);
                        }
                        // Playback goes through bytes read from the file, with
                        // onPlaybackCompletion as the listener that chains the next verse.
                        AudioPlayer.setFilename(parseVerseNumber(newAudioFilename));
                        AudioFiles.getOrCreateInstance();
                        AudioPlayer.playBytes(AudioFiles.readBytes(newAudioFilename), getContext(), new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                onPlaybackCompletion(mediaPlayer);
                            }
                        });
                        sendMurottalAction("ACTION_PLAY");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    AudioPlayer.setAudioPaused(false);
                    AudioPlayer.setState("play");
                    statusMap.put("verseId", "0");
                    // Listen phone state
                    Log.d("SALAAM", "phonestate start" );
                    // Attaches the shared call-state listener so that calls pause playback;
                    // stopMediaPlayer2 detaches it.
                    this.listenPhoneState();
                    Log.d("SALAAM", "phonestate end" );
                } else {
                    stopMediaPlayer2();
                }
            }
            // Every path that reaches this point posts a status; runtime failures anywhere above
            // are swallowed without a message.
            this.sendStatusMessage();
        } catch (RuntimeException e) {
        }
    }

    @Override
    public void onProgress(int progress) {
        Logger.log("onProgressAudioDownload()", this);
        Message msg = Message.obtain();
        msg.what = 4;
        msg.obj = progress;
        this.getHandler().sendMessage(msg);
    }

    /**
     * Stops any player, shows the player bar, and then re-checks which verse files exist for the
     * current surah.
     */
    public void restartAudioSession(){
        if(AudioPlayer.getPlayer() != null) AudioPlayer.stop();
        if(!this.fragment.getPlayerLayout().isShown()) this.scheduleHeaderHide();
        this.validateAudioPath2();
    }

    /**
     * Same path as playNextVerse with an offset of -1, and exceptions are dropped the same way.
     */
    public void playPreviousVerse(){
        Logger.log("prevMediaPlayer()", this);
        try {
            this.playAdjacentVerse(-1);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * A list with header or footer views wraps its adapter in HeaderViewListAdapter, so the real
     * adapter is unwrapped before preferences are reloaded. A null adapter is skipped.
     */
    public void notifyVerseAdapter(){
        ListAdapter adapter = fragment.getVerseList()
.getAdapter();
        if (adapter == null) return;
        QuranVerseAdapter baseAdapter;

        if (adapter instanceof HeaderViewListAdapter) {
            baseAdapter = (QuranVerseAdapter) ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        } else {
            baseAdapter = (QuranVerseAdapter) adapter;
        }

        if (baseAdapter != null) {
            baseAdapter.reloadPreferences();
        }
    }

    /**
     * Pauses only when the player is running the displayed surah. It saves the current position
     * before pausing and then notifies the service and the handler.
     */
    public void pauseIfPlaying() {
        if(AudioPlayer.getPlayer() != null &&
                AudioPlayer.getPlayer().isPlaying() &&
                AudioPlayer.getSurahId() == this.surahId) {
            AudioPlayer.setAudioPaused(true);
            AudioPlayer.setPosition(AudioPlayer.getPlayer().getCurrentPosition());
            AudioPlayer.getPlayer().pause();
            AudioPlayer.setState("pause");
            this.sendMurottalAction("ACTION_PAUSE");
            this.sendStatusMessage();
        }
    }

    /**
     * Records when the slide-down will be done (now plus 350 ms), then fades and slides the bar
     * down; showHeader runs once it ends.
     */
    public void hideFooter() {
        hideUntil = LocalDateTime.now().plusNanos((animationDuration + 50) * 1000_000L);
        fragment.getPlayerLayout().animate()
                .alpha(0f)
                .setInterpolator(new AccelerateInterpolator())
                .translationY(100f)
                .setDuration(animationDuration)
                .withEndAction(() -> showHeader())
                .start();
    }

    public void saveSetting(String param, String value){
        LastReadStore.getInstance().putString(activity, param, value);
    }

    /**
     * Inside the window set by hideFooter, the hide is posted 350 ms later so the two animations
     * do not overlap; otherwise it runs at once.
     */
    public void scheduleHeaderHide() {
        LocalDateTime now = LocalDateTime.now();

        if (hideUntil != null && hideUntil.isAfter(now)) {
            long delay = animationDuration + 50;
            getHandler().postDelayed(() -> hideHeaderDelayed(), delay);
        } else {
            hideHeader();
        }
    }

    /**
     * Fades the play button out, then shows the player bar as the end action.
     */
    public void hideHeader() {
        fragment.getPlayFab().animate()
                .alpha(0f)
                .setDuration(animationDuration)
                .withEndAction(() -> showFooter())
                .start();
    }

    /**
     * isLastRead means the verse is already marked, so a tap clears both stored ids to 0;
     * otherwise it stores the new pair. Either way it logs analytics and posts rebuilt verses as
     * what 7, so the flag updates.
     */
    public void markLastRead(int itemSurahId, int itemVerseId, boolean isLastRead) {
        if(isLastRead) {
            LastReadStore.getInstance().putInt(this.getActivity(), "LAST_READ_SURAH", 0);
            LastReadStore.getInstance().putInt(this.getActivity(), "LAST_READ_VERSE", 0);
            Toast.makeText(getActivity(), getActivity().getString(R.string.quran_last_read_unmarked), Toast.LENGTH_LONG).show();

            HashMap<String, String> data = new HashMap<>();
            data.put("SURAH", String.valueOf(itemSurahId));
            data.put("AYAH", String.valueOf(itemVerseId));
            AnalyticsLogger.logEventWithParameters("QURAN_TAP_LAST_READ_REMOVE", this.getContext(), data);
        } else {
            LastReadStore.getInstance().putInt(this.getActivity(), "LAST_READ_SURAH", itemSurahId);
            LastReadStore.getInstance().putInt(this.getActivity(), "LAST_READ_VERSE", itemVerseId);
            Toast.makeText(getActivity(), getActivity().getString(R.string.quran_last_read_marked), Toast.LENGTH_LONG).show();

            HashMap<String, String> data = new HashMap<>();
            data.put("SURAH", String.valueOf(itemSurahId));
            data.put("AYAH", String.valueOf(itemVerseId));
            AnalyticsLogger.logEventWithParameters("QURAN_TAP_LAST_READ", this.getContext(), data);
        }
        Message msg = Message.obtain();
        msg.what = 7;
        msg.obj = loadVerses(itemSurahId);
        this.getHandler().sendMessage(msg);
    }

    /**
     * Cancels any running download, removes the temp folder, and reports the cancel (what=3).
     */
    public void cancelDownload(){
        Logger.log("onCancelDownload()", this);
        // The downloader is null until initDownloader runs, so the cancel is guarded. Temp files
        // are deleted before the cancel is reported.
        if (this.getAudioDownloader() != null) this.getAudioDownloader().cancel2();
        deleteTempFolder();
        onDownloadCancelled();
    }

    public void setSurahId(int surahId) {
        this.surahId = surahId;
    }

    /**
     * Scales position against duration to the range 0 to 10000: 30000 ms into 120000 ms gives
     * 2500. It returns 0 without a player or with a non-positive duration.
     */
    public int getPlaybackProgress() {
        if(AudioPlayer.getPlayer() != null) {
            float progress = (float) AudioPlayer.getPlayer().getCurrentPosition();
            float length = (float) AudioPlayer.getPlayer().getDuration();
            if(length > 0) {
                return (int)(progress / length * 10000f); // (0, 10000)
            }
        }
        return 0;
    }

    /**
     * Posts the stored surah id as arg1 with what 24.
     */
    public void sendSurahMessage() {
        Message msg = Message.obtain();
        msg.what = 24;
        msg.arg1 = this.surahId;
        this.handler.sendMessage(msg);
    }

    /**
     * Reads the transcription toggle from the shared store.
     */
    public boolean isTranscriptionEnabled() {
        return LastReadStore.getInstance().getBoolean(this.context, "aceh_quran_transcription");
    }

    /**
     * Registers the shared call-state listener for call-state events. Failures are only logged, so
     * playback goes on without call handling.
     */
    public void listenPhoneState() {
        try {
            if(((QuranVerseFragment)this.getFragment()).getTelephonyManager() != null) {
                ((QuranVerseFragment) this.getFragment()).getTelephonyManager().listen(callStateMonitor, PhoneStateListener.LISTEN_CALL_STATE);
            }
        } catch (Exception e) {
            Log.e("SALAAM", "error phonestate: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Adds the bookmark only when storage is not critical; otherwise it just shows the no-space
     * toast.
     */
    public void onBookmarkClick(int surahId, int verseId) {
        if (!NetworkUtils.isExternalStorageCritical()) {
            addBookmark(surahId, verseId, System.currentTimeMillis());
        } else {
            Toast.makeText(this.context.getApplicationContext(), R.string.toast_no_space, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Logs play time from playStartTime, stops the service when it runs, clears the list's checked
     * rows, and hides the player bar. It then resets the counter to 0, stops call listening, and
     * posts what 16 with "stop". It does not stop AudioPlayer's player itself.
     */
    public void stopMediaPlayer2() {
        Log.d("SALAAM", "click stop");
        long playEndTime = System.currentTimeMillis();
        long playDurationMs = playEndTime - playStartTime;
        // Integer division keeps whole minutes: 150000 ms gives 2.
        long playDurationMin = playDurationMs / 60000;

        // Analytics
        HashMap<String, String> data = new HashMap<>();
        data.put("SURAH_ID", String.valueOf(this.surahId));
        data.put("DURATION", AnalyticsLogger.formatDuration(playDurationMin));
        data.put("START", AnalyticsLogger.formatTimestamp(playStartTime));
        data.put("STOP", AnalyticsLogger.formatTimestamp(playEndTime));
        AnalyticsLogger.logEventWithParameters("QURAN_PLAY_AUDIO_WITH_START_AND_STOP", this.context, data);

        Logger.log("stopMediaPlayer()", this);

        if(MurottalService.isRunning()) {
            this.sendMurottalAction("ACTION_STOP");
        }

        // List and button updates run only while the fragment is attached.
        if(fragment.isAdded()) {
            for(int u = 0; u < fragment.getVerseList()
.getCount(); u++){
                fragment.getVerseList()
.setItemChecked(u, false);
            }
            if(!this.fragment.getPlayFab().isShown()) this.hideFooter();
        }

        try {
            LastReadStore.getInstance().putInt(this.getContext(), "SP_COUNTER_VERSE_DIALOG", 0);
            AudioPlayer.setCounter(0);
            AudioPlayer.logState();
            this.stopListenPhoneState();

            Message msg = Message.obtain();
            msg.what = 16;
            msg.obj = "stop"; // 'stop' as marker
            this.getHandler().sendMessage(msg);
        } catch (Exception e) {
            Log.e("QuranVerseController", "Failed to stop media player");
        }
    }

    /**
     * Removes the bookmark only when storage is not critical; otherwise it shows the no-space
     * toast.
     */
    public void onUnbookmarkClick(int surahId, int verseId) {
        if (!NetworkUtils.isExternalStorageCritical()) {
            this.removeBookmark(surahId, verseId);
        } else {
            Toast.makeText(this.context.getApplicationContext(), R.string.toast_no_space, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Hides the player bar when the play button is not showing, then runs the full stop.
     */
    public void onStopClick() {
        if(!this.fragment.getPlayFab().isShown()) this.hideFooter();
        this.stopMediaPlayer2();
    }

    public void onVerseClick(int position) {
        Logger.log("clickVerse(), verseId = " + position, this);
    }

    /**
     * LISTEN_NONE detaches the shared listener that listenPhoneState attached.
     */
    public void stopListenPhoneState() {
        if(((QuranVerseFragment)this.getFragment()).getTelephonyManager() != null) {
            ((QuranVerseFragment) this.getFragment()).getTelephonyManager().listen(callStateMonitor, PhoneStateListener.LISTEN_NONE);
        }
    }

    /**
     * Reports that verse loading finished, as what 21.
     */
    public void onLoadVersesComplete(){
        Logger.log("completeLoadVerses()", this);
        Message msg = Message.obtain();
        msg.what = 21;
        this.handler.sendMessage(msg);
    }

    /**
     * Reports that bookmarked verse loading finished, as what 22.
     */
    public void onLoadVersesWithBookmarkComplete(){
        Logger.log("completeLoadVersesWithBookmark()", this);
        Message msg = Message.obtain();
        msg.what = 22;
        this.handler.sendMessage(msg);
    }

    /**
     * Temp folder under QuranUtils.getAudioPath(...) + "/Salaam/.quran/temp/".
     */
    public void deleteTempFolder() {
        // requireContext throws if the fragment is detached, so this must run while it is
        // attached.
        File theFile = newFile(
                QuranUtils.getAudioPath(
                        this.fragment.requireContext())
                        + "/Salaam/.quran/temp/"
        );
        if(theFile != null) deleteRecursive(theFile);
    }

    /**
     * Lists the stored verse files for the current surah and posts what 11. arg1 is 0 when some
     * files exist and 1 when the list is null or empty; the surah id goes in arg2 and the list in
     * obj.
     */
    public void validateAudioPath2() {
        Logger.log("validateAudioPath()", this);
        List getPath = QuranUtils.getSurahVerses(this.getContext(), this.getSurahId());
        int status = (getPath != null && getPath.size() > 0) ? 0 : 1;
        Message msg = Message.obtain();
        msg.what = 11;
        msg.arg1 = status;
        msg.arg2 = this.getSurahId();
        msg.obj = getPath;
        this.getHandler().sendMessage(msg);
    }
}
