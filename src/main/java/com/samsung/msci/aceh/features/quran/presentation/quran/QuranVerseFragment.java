/*
 * Displays one surah's verse list together with a murottal player bar. Playback state comes from
 * the static AudioPlayer, and button taps are forwarded to QuranVerseController. onCreateView
 * builds a QuranVerseHandler and hands it to the controller. The progressUpdater runnable is
 * posted on that same handler, so onCreateView must run before onResume and onPause. While the
 * fragment is resumed, the runnable polls AudioPlayer every 100 ms and refreshes the verse label,
 * surah name, highlighted row, prev/next buttons and progress bar. onActivityCreated reads the
 * host activity's intent extras to load a surah or a bookmarked verse.
 */
package com.samsung.msci.aceh.features.quran.presentation.quran;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.samsung.msci.aceh.R;

import app.dialog.GotoVerseDialog;
import logging.Logger;
import app.quran.player.AudioPlayer;
import app.quran.player.SurahUtils;
import app.main.LocationDisclosureDialog;
import androidx.core.graphics.Insets;
import app.common.util.CommonUtility;
import app.quran.QuranVerseController;
import app.quran.QuranVerseHandler;

import java.util.Locale;

public class QuranVerseFragment extends Fragment implements View.OnClickListener, LocationDisclosureDialog.OnContinueListener {

    private final String surahExtraKey = "extra_surah";
    private final String verseExtraKey = "extra_verse";
    private final String surahQuranKey = "quran_surah";

    private QuranVerseController presenter;
    private TextView verseNumberView, meaningView, qoryView, verseCountView, surahNameView;
    private LinearProgressIndicator progressIndicator;
    private FloatingActionButton playFab;
    private LinearLayout playerLayout;
    private RelativeLayout nextContainer, previousContainer, playContainer, stopContainer;
    private ImageView playIcon, previousIcon, nextIcon, stopIcon;
    private ListView verseList;
    private GotoVerseDialog verseDialog;
    private Dialog dialog;
    private TelephonyManager telephonyManager = null;
    /**
     * Starts at -1, below any counter the player sets from 0 upward, so the first poll treats the
     * current verse as new and highlights it.
     */
    private int lastVerse = -1;
    /**
     * The progress value seen on the previous update. If the new value is lower, the bar jumps
     * instead of animating.
     */
    private int lastProgress = 0;
    private ObjectAnimator progressAnimator;
    private Handler handler;
    private String surahLabel, verseLabel;
    /**
     * Cached once for the whole process and shared by all instances. Each entry is split on ';':
     * field 1 is the surah name and field 5 is the verse count. An entry is indexed by surahId -
     * 1, and surahId 0 maps to index 0.
     */
    private static String[] surahList;

    /**
     * Polls the shared AudioPlayer every 100 ms and reposts itself, so it runs until onPause removes
     * it. onResume posts it again on each call.
     */
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // Read once per tick, so the label, the list highlight and lastVerse all use the same
            // value even if the player advances mid-tick.
            int currentVerse = AudioPlayer.getCounter();
            if (AudioPlayer.getPlayer() != null && AudioPlayer.getPlayer().isPlaying()) {
                updateProgress();
                AudioPlayer.setPosition(AudioPlayer.getPlayer().getCurrentPosition());
            }

            // Whenever a player object exists, the bar replaces the FAB, even while paused.
            if (AudioPlayer.getPlayer() != null) {
                playFab.setVisibility(View.GONE);
                playerLayout.setVisibility(View.VISIBLE);

                // Update icons based on playback state
                if (AudioPlayer.getAudioPaused()) {
                    getPlayIcon().setImageResource(R.drawable.play_button_v3);
                } else {
                    // For surahs other than 1 and 9, counter 0 is the Bismillah, so counter n is
                    // verse n. For example, surah 2 with counter 3 shows "Ayat 3" and a negative
                    // counter shows "Ayat 1". Surahs 1 and 9 have no separate Bismillah, so surah
                    // 1 with counter 3 shows "Ayat 4".
                    if ((currentVerse == 0 && AudioPlayer.getSurahId() != 1 && AudioPlayer.getSurahId() != 9)) {
                        getVerseNumberView().setText("Bismillah");
                    } else if (AudioPlayer.getSurahId() != 1 && AudioPlayer.getSurahId() != 9) {
                        getVerseNumberView().setText("Ayat " + (currentVerse < 1 ? 1 : currentVerse));
                    } else {
                        getVerseNumberView().setText("Ayat " + (currentVerse + 1));
                    }

                    int surahId = AudioPlayer.getSurahId();
                    if(surahList == null) surahList = getContext().getResources().getStringArray(R.array.surah_list_v3);
                    String surahName = surahList[(surahId == 0 ? 0 : surahId-1)].split(";")[1];
                    getSurahNameView().setText(surahName);

                    // Highlight the playing verse in the list
                    boolean isNewVerse = lastVerse != currentVerse;
                    // Only moves the list when this page shows the surah being played, because
                    // list position equals the player counter. The isNewVerse check stops
                    // setSelection from snapping the list back on every 100 ms tick while the user
                    // scrolls.
                    boolean isSameSurah = presenter.getSurahId() == AudioPlayer.getSurahId();

                    if (isNewVerse && isSameSurah) {
                        getVerseList().setItemChecked(currentVerse, true);
                        getVerseList().setSelection(currentVerse);
                    }
                    updateControls();
                    getPlayIcon().setImageResource(R.drawable.pause_button_v3);
                }
            }
            // When playback finishes, the FAB comes back and the bar hides. The isShown check
            // limits this to the first tick after completion. Alpha is reset because these views
            // may be faded elsewhere.
            if(AudioPlayer.getAudioCompleted() && !playFab.isShown()) {
                playFab.setAlpha(1.0f);
                playFab.setVisibility(View.VISIBLE);
                playerLayout.setAlpha(0f);
                playerLayout.setVisibility(View.GONE);
            }

            lastVerse = currentVerse;
            // Reposts itself, so polling continues until onPause removes the callback.
            handler.postDelayed(this, 100);
        }
    };

    // Applies the side and bottom system insets as margins of the verse page
    private static WindowInsetsCompat applyInsets(View view, WindowInsetsCompat insets) {
        // Only the left, right and bottom insets become margins. The top inset is just logged.
        // Returning CONSUMED stops the insets from reaching child views.
        Insets systemInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        Log.d("EDGE", "insetsAct: " + systemInsets.top);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        layoutParams.leftMargin = systemInsets.left;
        layoutParams.rightMargin = systemInsets.right;
        layoutParams.bottomMargin = systemInsets.bottom;
        view.setLayoutParams(layoutParams);
        return WindowInsetsCompat.CONSUMED;
    }

    /**
     * Sets prev/next from the player counter. When a surah has a Bismillah prefix, the counter
     * runs one past the verse count. So with 7 verses, the last item is counter 7 if
     * hasBismillahPrefix is true and counter 6 otherwise. Counter 0 always disables previous,
     * because isFirst is tested before isLast. With no player, only the FAB is shown.
     */
    private void updateControls() {
        if (AudioPlayer.getPlayer() == null) {
            playFab.setVisibility(View.VISIBLE);
            playerLayout.setVisibility(View.GONE);
            return;
        }
        int counter = AudioPlayer.getCounter();
        int surahId = AudioPlayer.getSurahId();
        if(surahList == null) surahList = getContext().getResources().getStringArray(R.array.surah_list_v3);
        // Field 5 of the surah entry is parsed as the verse count. A non-numeric field would throw
        // NumberFormatException.
        int verseCount = Integer.parseInt(surahList[(surahId == 0 ? 0 : surahId-1)].split(";")[5]);
        boolean isFirst = counter == 0;
        boolean isLast = SurahUtils.hasBismillahPrefix(surahId) ? counter == verseCount : counter == verseCount - 1;
        if (isFirst) {
            setPreviousEnabled(false);
            setNextEnabled(true);
        } else if (isLast) {
            setPreviousEnabled(true);
            setNextEnabled(false);
        } else {
            setPreviousEnabled(true);
            setNextEnabled(true);
        }
        playFab.setVisibility(View.GONE);
        playerLayout.setVisibility(View.VISIBLE);
    }

    public TextView getMeaningView() {
        return meaningView;
    }

    public TextView getVerseCountView() {
        return verseCountView;
    }

    public GotoVerseDialog getVerseDialog() {
        return verseDialog;
    }

    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    public void setSurahLabel(String surahLabel) {
        this.surahLabel = surahLabel;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.log("ONCREATEVIEW", this);
        View view = inflater.inflate(R.layout.quran_verse_fragment, container, false);
        handler = new QuranVerseHandler(this);
        presenter = new QuranVerseController(handler, this);
        verseDialog = new GotoVerseDialog(getActivity());
        meaningView = (TextView) view.findViewById(R.id.tv_surah_meaning);
        verseCountView = (TextView) view.findViewById(R.id.tv_verse_count_and_juz);
        verseList = (ListView) view.findViewById(R.id.lv_quran_verse);
        verseList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
            @Override public void onScrollStateChanged(AbsListView view, int scrollState) {}
        });
        previousContainer = (RelativeLayout) view.findViewById(R.id.ll_iv_quran_previous);
        playContainer = (RelativeLayout) view.findViewById(R.id.ll_iv_quran_play);
        stopContainer = (RelativeLayout) view.findViewById(R.id.ll_iv_quran_stop);
        nextContainer = (RelativeLayout) view.findViewById(R.id.ll_iv_quran_next);
        playIcon = (ImageView) view.findViewById(R.id.iv_quran_play);
        stopIcon = (ImageView) view.findViewById(R.id.iv_quran_stop);
        previousIcon = (ImageView) view.findViewById(R.id.iv_quran_previous);
        nextIcon = (ImageView) view.findViewById(R.id.iv_quran_next);
        surahNameView = (TextView) view.findViewById(R.id.tv_murottal_sura_name);
        verseNumberView = (TextView) view.findViewById(R.id.tv_murottal_verse_number);
        qoryView = (TextView) view.findViewById(R.id.tv_murottal_verse_qory);
        progressIndicator = (LinearProgressIndicator) view.findViewById(R.id.murottalProgress);
        playFab = (FloatingActionButton) view.findViewById(R.id.fab_murottal_play);
        playerLayout = (LinearLayout) view.findViewById(R.id.ll_murottal_player);
        previousContainer.setOnClickListener(this);
        playContainer.setOnClickListener(this);
        stopContainer.setOnClickListener(this);
        nextContainer.setOnClickListener(this);
        playFab.setOnClickListener(this);
        setPreviousEnabled(false);
        setPlayEnabled(true);
        setNextEnabled(false);
        Context context = getActivity();
        // Assumes the fragment is attached here, because getActivity() is dereferenced without a
        // check.
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Changes the JVM default locale to Indonesian for the whole process, not just this
        // fragment, each time the view is created.
        Locale.setDefault(new Locale("id"));
        return view;
    }

    public void setVerseLabel(String verseLabel) {
        this.verseLabel = verseLabel;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * This setter and the three below enable the container and its icon together, so the click
     * target and the icon's drawable state stay in step.
     */
    public void setNextEnabled(boolean enabled) {
        nextContainer.setEnabled(enabled);
        nextIcon.setEnabled(enabled);
    }

    public void setPlayEnabled(boolean enabled) {
        playContainer.setEnabled(enabled);
        playIcon.setEnabled(enabled);
    }

    public void setPreviousEnabled(boolean enabled) {
        previousContainer.setEnabled(enabled);
        previousIcon.setEnabled(enabled);
    }

    public void setStopEnabled(boolean enabled) {
        stopContainer.setEnabled(enabled);
        stopIcon.setEnabled(enabled);
    }

    // Update Progress Bar
    public void updateProgress() {
        int progress = presenter.getPlaybackProgress();
        if (progress >= lastProgress) {
            int step = AudioPlayer.getPlayer() != null ? (int) (100.0F / AudioPlayer.getPlayer().getDuration() * 10000.0F) : 0;
            progressAnimator = ObjectAnimator.ofInt(progressIndicator, "progress", Math.min(step + progress, 10000));
            progressAnimator.setDuration(100);
            progressAnimator.start();
        } else {
            progressIndicator.setProgress(progress);
        }
        lastProgress = progress;
    }

    @Override
    public void onPause() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        handler.removeCallbacks(progressUpdater);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts polling at once. The insets listener, phone-state listening and verse adapter
        // refresh are also redone on every resume.
        handler.post(progressUpdater);
        ViewCompat.setOnApplyWindowInsetsListener(requireView().findViewById(R.id.cl_verse_page), (view, insets) -> applyInsets(view, insets));
        presenter.listenPhoneState();
        getPresenter().notifyVerseAdapter();
    }

    @Override
    public void onContinue() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        presenter.deleteTempFolder();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onClick(View view) {
        Log.d("DEBUG", "enter onClick player");
        if (view.getId() == R.id.ll_iv_quran_previous) {
            presenter.playPreviousVerse();
        } else if (view.getId() == R.id.ll_iv_quran_play) {
            presenter.playMediaPlayer2(0, false);
        } else if (view.getId() == R.id.ll_iv_quran_stop) {
            presenter.onStopClick();
        } else if (view.getId() == R.id.ll_iv_quran_next) {
            presenter.playNextVerse();
        } else if (view.getId() == R.id.fab_murottal_play) {
            presenter.restartAudioSession();
        }
    }

    public void stopAudio() {
        presenter.stopMediaPlayer2();
    }

    public QuranVerseController getPresenter() {
        return presenter;
    }

    public Dialog getDialog() {
        return dialog;
    }

    public FloatingActionButton getPlayFab() {
        return playFab;
    }

    public ImageView getPlayIcon() {
        return playIcon;
    }

    public LinearLayout getPlayerLayout() {
        return playerLayout;
    }

    public ListView getVerseList() {
        return verseList;
    }

    public TelephonyManager getTelephonyManager() {
        return telephonyManager;
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        Bundle extras;
        if (getActivity() != null) {
            extras = getActivity().getIntent().getExtras();
        } else {
            extras = null;
        }
        // A surah id to open is loaded only when there is an internet connection. Offline, nothing
        // is loaded and the controls are not refreshed. updateControls right after the load shows
        // whatever AudioPlayer currently holds.
        if (extras != null && extras.containsKey("quran_surah")) {
            int surah = extras.getInt("quran_surah");
            if (CommonUtility.hasInternetConnection(requireContext())) {
                presenter.loadSurah(surah);
                updateControls();
            }
        }
        // Independent of the branch above. If both keys are present, the surah load runs first and
        // then the bookmark is sent, again only when online.
        if (extras != null && extras.containsKey("extra_surah")) {
            String surah = extras.getString("extra_surah");
            String verse = extras.getString("extra_verse");
            if (CommonUtility.hasInternetConnection(requireContext())) {
                presenter.sendVerseBookmark(surah, verse);
                updateControls();
            }
        }
        // Fills the labels once, so they are correct before the first poll. Unlike the poller,
        // this also runs while audio is paused, so a paused session still shows its verse and
        // surah. The label rules are the same as in progressUpdater.
        if (AudioPlayer.getPlayer() != null) {
            int currentVerse = AudioPlayer.getCounter();
            if (currentVerse == 0 && AudioPlayer.getSurahId() != 1 && AudioPlayer.getSurahId() != 9) {
                getVerseNumberView().setText("Bismillah");
            } else if (AudioPlayer.getSurahId() != 1 && AudioPlayer.getSurahId() != 9) {
                getVerseNumberView().setText("Ayat " + (currentVerse < 1 ? 1 : currentVerse));
            } else {
                getVerseNumberView().setText("Ayat " + (currentVerse + 1));
            }
            int surahId = AudioPlayer.getSurahId();
            if(surahList == null) surahList = getContext().getResources().getStringArray(R.array.surah_list_v3);
            String surahName = surahList[(surahId == 0 ? 0 : surahId-1)].split(";")[1];
            getSurahNameView().setText(surahName);
        }
    }

    public TextView getSurahNameView() {
        return surahNameView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.log("ONACTIVITYRESULT", this);
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is treated as a return from settings and passed to the presenter. Other
        // codes only reach the superclass.
        if (requestCode == 0) {
            presenter.sendClickSettingMessage();

        }
    }

    public TextView getVerseNumberView() {
        return verseNumberView;
    }

    public TextView getQoryView() {
        return qoryView;
    }
}
