/*
 * Quran tab screen: a surah list via QuranMainPresenter, a last-read card, and the Quran database
 * download. The download runs checkDatabaseAndDownload, then requestDbVersion, then
 * DbVersionCallback, which may call enqueueDownload for the unique work "get_db_v3". onViewCreated
 * observes that name, and handleWorkInfos posts progress, completion and failure runnables back
 * here. Those runnables share state through package-private fields and CommonPrefs keys, chiefly
 * SP_QURAN_IS_DOWNLOADING, which setDownloading keeps in step with the progress views and the
 * menu. A back-stack listener toggles the action bar, bottom navigation and status bar style as
 * the search fragment comes and goes.
 */
package com.samsung.msci.aceh.features.quran.presentation.quran;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.work.Configuration;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.OutOfQuotaPolicy;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import app.common.util.CommonPrefs;
import app.common.util.CommonUtility;
import logging.Logger;
import app.quran.QuranMainHandler;
import app.quran.QuranMainPresenter;
import app.quran.QuranSearchFragment;
import app.quran.audio.AppFactory;
import app.quran.audio.LastReadStore;
import app.quran.audio.NetworkUtils;
import app.quran.audio.QuranUtils;
import androidx.core.util.TypedValueCompat;

import com.samsung.msci.aceh.R;
import com.samsung.msci.aceh.features.main.presentation.main.MainActivity;
import com.samsung.msci.aceh.features.prayertime.presentation.prayertime.PrayerTimeMainFragment;
import com.samsung.msci.aceh.shared.worker.DownloadV3Worker;

import androidx.core.graphics.Insets;

import java.io.File;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class QuranFragment extends QuranMainFragment implements View.OnClickListener, FragmentManager.OnBackStackChangedListener {

    /**
     * Package-private so DownloadProgressRunnable can write to it; downloadProgressText is
     * package-private for the same reason.
     */
    ProgressBar progressBar;
    private CardView lastReadCard;
    /**
     * lastReadSurah and lastReadVerse are filled from LastReadStore in onResume; either being 0
     * hides the last-read card.
     */
    int lastReadSurah;
    int lastReadVerse;
    /**
     * Display name taken from the surah_list_v3 entry in onResume; the last-read dialog reuses it.
     */
    String lastReadSurahName;
    private TelephonyManager telephonyManager2 = null;
    TextView downloadProgressText;
    private final static Executor executor = Executors.newSingleThreadExecutor();
    private FragmentManager fragmentManager;
    /**
     * Only the latest dialog built by showErrorDialog is kept here; onPause and onDestroyView
     * dismiss it.
     */
    private Dialog storageDialog;

    private ListView suraListView2, suraSearchListView;
    private Handler handler2;
    private CardView downloadProgressCard;
    /**
     * Built in onCreateView from the QuranMainHandler and this fragment; used for initSurah there
     * and in onStop.
     */
    private QuranMainPresenter sp;
    private View dimOverlay;
    private Button openLastReadButton;

    /**
     * Kept in step with the "SP_QURAN_IS_DOWNLOADING" pref by setDownloading;
     * onPrepareOptionsMenu reads it to decide which menu items stay visible.

     */
    private boolean downloading;

    public QuranFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //--- view ---
        super.onCreate(savedInstanceState);
        // The Quran settings get their defaults the first time the tab is shown.
        QuranUtils.initDefaults(requireContext());


        // The activity's fragment manager is kept for the "quran" tag checks here and in onResume.
        fragmentManager = requireActivity().getSupportFragmentManager();
        fragmentManager.addOnBackStackChangedListener(this);

        // If a fragment tagged "quran" is still in the manager, one back-stack entry is popped;
        // onResume repeats the same check.
        if (fragmentManager.findFragmentByTag("quran") != null) {
            fragmentManager.popBackStack();
        }

        View root = inflater.inflate(R.layout.quran_fragment, container, false);

        suraListView2 = (ListView) root.findViewById(R.id.lv_quran_sura);

        progressBar = root.findViewById(R.id.progressBarQuranFragment);
        downloadProgressText = root.findViewById(R.id.tv_downloading_progress);
        downloadProgressCard = root.findViewById(R.id.ll_download_progress);
        progressBar.setProgressTintList(ColorStateList.valueOf(getResources().getColor(R.color.green)));
        progressBar.setProgressBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.stbi_dark_grey)));

        // The handler and presenter are both built before sp.initSurah runs below.
        handler2 = new QuranMainHandler(QuranFragment.this);
        sp = new QuranMainPresenter((QuranMainHandler) handler2, QuranFragment.this);


        lastReadCard = root.findViewById(R.id.cv_last_read);
        openLastReadButton = root.findViewById(R.id.tv_open_last_read);
        openLastReadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The surah and verse are read at click time, so they carry the values from the
                // latest onResume; both are passed as strings.
                if (QuranUtils.hasDatabase(requireContext())) {
                    Intent intent = AppFactory.getInstance().createIntent(requireContext(), QuranVerseActivity.class);
                    intent.putExtra("extra_surah", String.valueOf(lastReadSurah));
                    intent.putExtra("extra_verse", String.valueOf(lastReadVerse));
                    requireContext().startActivity(intent);
                } else {
                    Toast.makeText(requireContext(), R.string.quran_data_not_found, Toast.LENGTH_SHORT).show();
                }
            }
        });

        dimOverlay = root.findViewById(R.id.dimOverlay);

        //--- run  ---
        sp.initSurah();
        // Runs after progressBar, downloadProgressCard, dimOverlay and openLastReadButton are
        // bound, because setDownloading touches them directly.
        checkDatabaseAndDownload();
        initModel(requireActivity());
        // Returned by getTelephonyManager.
        telephonyManager2 = (TelephonyManager) requireActivity().getSystemService(Context.TELEPHONY_SERVICE);

        // Bound after sp.initSurah and initModel, so getSearchListView returns null while those
        // two run.
        suraSearchListView = root.findViewById(R.id.lv_quran_sura_search);

        // Without this, the framework skips onCreateOptionsMenu and onPrepareOptionsMenu for this
        // fragment.
        setHasOptionsMenu(true);

        TextView advanceOptionButton = root.findViewById(R.id.tv_last_read_surah_list);
        advanceOptionButton.setOnClickListener(this);

        Button showWebsiteButton2 = root.findViewById(R.id.btn_quran_partner);
        showWebsiteButton2.setOnClickListener(this::openWebsite);

        return root;
    }

    /**
     * The error dialog is dismissed here and in onPause so it does not stay on screen after the
     * fragment's view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();


        if(storageDialog!=null && storageDialog.isShowing()){
            storageDialog.dismiss();
        }

        // Undoes the registration from onCreateView. onBackStackChanged calls requireView, which
        // throws once the view is destroyed.
        requireActivity().getSupportFragmentManager().removeOnBackStackChangedListener(this);

    }

    @Override
    public void onPause() {
        super.onPause();
        if (storageDialog!=null && storageDialog.isShowing()) {
            storageDialog.dismiss();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (fragmentManager.findFragmentByTag("quran") != null) {
            fragmentManager.popBackStack();
        }

        // A visible progress card is refreshed from the stored SP_PERCENT_DOWNLOAD value. Offline,
        // the label shows a connecting message instead of the percentage.
        if(downloadProgressCard.isShown()) {
            int progress = CommonPrefs.getInstance().getInt3(requireContext(), "SP_PERCENT_DOWNLOAD");
            progressBar.setProgress(progress);
            if(!CommonUtility.hasInternetConnection(requireContext())){
                downloadProgressText.setText("Menghubungkan...");
            } else {
                downloadProgressText.setText("Mengunduh " + progress + "%");
            }
        }

        // Shares SP_SUCCESS_TOAST_SHOWN with DownloadCompleteRunnable, so whichever sees the
        // finished database first shows the toast and the other skips it.
        if (QuranUtils.hasDatabase(requireContext()) && !CommonPrefs.getInstance().getBooleanOrDefault(requireContext(), "SP_SUCCESS_TOAST_SHOWN", false)) {
            Toast.makeText(requireContext(), R.string.download_quran_success, Toast.LENGTH_SHORT).show();
            CommonPrefs.getInstance().putBoolean(this.requireContext(), "SP_SUCCESS_TOAST_SHOWN", true);
        }

        // Skipped when the view is gone, since the last-read views are looked up through
        // getView().
        if(getView()!=null){
            lastReadSurah = LastReadStore.getInstance().getInt(getActivity(), "LAST_READ_SURAH");
            lastReadVerse = LastReadStore.getInstance().getInt(getActivity(), "LAST_READ_VERSE");
            String[] listSurah = getContext().getResources().getStringArray(R.array.surah_list_v3);
            // Surah numbers are 1-based and the array is 0-based; 0 (nothing read) is clamped to
            // the first entry. Each entry is split on ';' and field 1 is the name. Example:
            // lastReadSurah 3 reads entry index 2.
            lastReadSurahName = listSurah[lastReadSurah == 0 ? 0 : lastReadSurah - 1].split(";")[1];

            TextView lastReadSurahTv = getView().findViewById(R.id.tv_last_read_surah);
            TextView lastReadVerseTv = getView().findViewById(R.id.tv_last_read_verse);
            if(lastReadSurahTv!=null && lastReadVerseTv!=null){
                lastReadSurahTv.setText(lastReadSurahName + " \u2022 ");
                // A stored verse of 0 is shown as verse 1.
                lastReadVerseTv.setText("Ayat " + (lastReadVerse == 0 ? "1" : lastReadVerse));
            }
            if(lastReadSurah == 0 || lastReadVerse == 0){
                lastReadCard.setVisibility(View.GONE);
            } else {
                lastReadCard.setVisibility(View.VISIBLE);
            }
        }

        // An open search fragment is popped on every resume, which makes onBackStackChanged
        // restore the action bar and bottom navigation.
        if (requireActivity().getSupportFragmentManager().findFragmentByTag("SEARCH_V3_FRAGMENT") != null) {
            requireActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        Logger.log("onStop()",this);
        sp.listenForPhoneState();
        sp.sendRefreshMessage();
        super.onStop();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // While downloading, every item is hidden. The other branch only enables items: hidden
        // items return because setDownloading calls invalidateOptionsMenu, which makes the menu be
        // recreated through onCreateOptionsMenu.
        if(downloading){
            for (int i = 0; i < menu.size(); i++) {
                MenuItem menuItem = menu.getItem(i);
                menuItem.setVisible(false);
            }
        } else {
            for (int i = 0; i < menu.size(); i++) {
                MenuItem menuItem = menu.getItem(i);
                menuItem.setEnabled(true);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_quran_fragment, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The search item hides the bottom navigation and swaps QuranSearchFragment into
     * quran_fragment_container under "SEARCH_V3_FRAGMENT". onResume and onBackStackChanged look up the
     * same tag, so all three must agree.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        if (item.getItemId() == R.id.menu_quran_bookmark) {
            Intent intentBookmark = AppFactory.getInstance().createIntent(requireActivity(), QuranBookmarkV3Activity.class);
            requireActivity().startActivity(intentBookmark);
        } else if (item.getItemId() == R.id.menu_quran_setting) {
            Intent intentSetting = AppFactory.getInstance().createIntent(requireActivity(), QuranMainSettingActivity.class);
            requireActivity().startActivity(intentSetting);
        } else if (item.getItemId() == R.id.menu_quran_search) {
            ((MainActivity) requireActivity()).getSupportActionBar().hide();
            ((MainActivity) requireActivity()).getBottomNavigation().setVisibility(View.GONE);
            FragmentTransaction fragmentTransaction = requireActivity().getSupportFragmentManager().beginTransaction();

            // replace swaps out what the container held. The back-stack entry under the same name
            // lets back, or the pop in onResume, undo it.
            fragmentTransaction.replace(R.id.quran_fragment_container, new QuranSearchFragment(), "SEARCH_V3_FRAGMENT");
            fragmentTransaction.addToBackStack("SEARCH_V3_FRAGMENT");
            fragmentTransaction.commit();
        }


        // Always defers to the superclass, even for the items handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        // Only the last-read list link registers this listener, in onCreateView.
        switch (view.getId()) {
            case R.id.tv_last_read_surah_list:
                showLastReadDialog();
                break;
        }
    }

    @Override
    public void onBackStackChanged() {
        // The checks run in order: a PrayerTimeMainFragment as primary navigation fragment wins
        // over whatever sits in quran_fragment_container.
        FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
        Fragment fragmentById = fragmentManager.findFragmentById(R.id.quran_fragment_container);
        Fragment topFragment = fragmentManager.getPrimaryNavigationFragment();

        Window window = requireActivity().getWindow();


        if (topFragment instanceof PrayerTimeMainFragment) {
            ((MainActivity) requireActivity()).getSupportActionBar().show();
            ((MainActivity) requireActivity()).getBottomNavigation().setVisibility(View.VISIBLE);
            requireView().findViewById(R.id.fl_main_content).setVisibility(View.VISIBLE);
            WindowInsetsControllerCompat windowInsetsController =
                    WindowCompat.getInsetsController(window, window.getDecorView());
            windowInsetsController.setAppearanceLightStatusBars(false);


            return;
        }


        if (fragmentById != null) {

            // Search mode hides the action bar, the bottom navigation and the main content.
            // setAppearanceLightStatusBars(true) switches the status bar to dark icons; every
            // other branch sets it back to false.
            if (Objects.equals(fragmentById.getTag(), "SEARCH_V3_FRAGMENT")) {
                ((MainActivity) requireActivity()).getSupportActionBar().hide();
                ((MainActivity) requireActivity()).getBottomNavigation().setVisibility(View.GONE);
                requireView().findViewById(R.id.fl_main_content).setVisibility(View.GONE);
                WindowInsetsControllerCompat windowInsetsController =
                        WindowCompat.getInsetsController(window, window.getDecorView());


                windowInsetsController.setAppearanceLightStatusBars(true);
            } else {
                ((MainActivity) requireActivity()).getSupportActionBar().show();
                ((MainActivity) requireActivity()).getBottomNavigation().setVisibility(View.VISIBLE);
                requireView().findViewById(R.id.fl_main_content).setVisibility(View.VISIBLE);
                WindowInsetsControllerCompat windowInsetsController =
                        WindowCompat.getInsetsController(window, window.getDecorView());
                windowInsetsController.setAppearanceLightStatusBars(false);


            }
        } else {
            ((MainActivity) requireActivity()).getSupportActionBar().show();
            ((MainActivity) requireActivity()).getBottomNavigation().setVisibility(View.VISIBLE);
            // An empty container gets the same restore as the non-search case.
            requireView().findViewById(R.id.fl_main_content).setVisibility(View.VISIBLE);
            WindowInsetsControllerCompat windowInsetsController =
                    WindowCompat.getInsetsController(window, window.getDecorView());
            windowInsetsController.setAppearanceLightStatusBars(false);
        }
    }

    /**
     * Shows a bottom-anchored dialog with the last-read surah and verse from the fields set in
     * onResume, plus a button that opens the verse screen.
     */
    private void showLastReadDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        // Inflate the layout for the dialog
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.quran_last_read_list, null);

        // Find the TextViews and the button in the dialogView
        final TextView surahName = dialogView.findViewById(R.id.surah_name);
        final TextView verseNumber = dialogView.findViewById(R.id.verse_number);
        final View dialogButton = (Button) dialogView.findViewById(R.id.dialog_button);

        // Unlike the card in onResume, a verse of 0 is shown as 0 here.
        surahName.setText(lastReadSurahName + " \u2022 ");
        verseNumber.setText("Ayat " + lastReadVerse);

        // Set the dialogView as the view for the AlertDialog
        builder.setView(dialogView);

        // Title of the dialog
        builder.setTitle("Terakhir dibaca");

        // Create the AlertDialog
        final AlertDialog dialog = builder.create();

        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the quranv3.db file directly rather than calling QuranUtils.hasDatabase.
                // When the file is missing, only the toast appears and the dialog stays open.
                File database = new File(getContext().getFilesDir(), "quranv3.db");
                if (database.exists()) {
                    Intent intent = AppFactory.getInstance().createIntent(getContext(), QuranVerseActivity.class);
                    intent.putExtra("extra_surah", String.valueOf(lastReadSurah));
                    intent.putExtra("extra_verse", String.valueOf(lastReadVerse));
                    getContext().startActivity(intent);
                    dialog.dismiss();
                } else {
                    Toast.makeText(getContext(), R.string.quran_data_not_found, Toast.LENGTH_SHORT).show();
                }
            }
        });

        Window window = dialog.getWindow();

        if (window != null) {
            window.setBackgroundDrawableResource(R.drawable.dialog_background);
            window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            // 10 dp converted to pixels, for example 30 px at density 3.0, used as the left and
            // right inset around the dialog background.
            int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());

            // Reads back the background just set, so the InsetDrawable wraps it instead of
            // replacing it.
            Drawable background = window.getDecorView().getBackground();
            window.setBackgroundDrawable(new InsetDrawable(background, margin, 0, margin, 0));

            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }

        // Display the AlertDialog
        dialog.show();
    }

    /**
     * These getters hand the superclass the views bound in onCreateView; before that they return
     * null.
     */
    @Override
    public ListView getSuraListView() {
        return suraListView2;
    }

    @Override
    public ListView getSearchListView() {
        return suraSearchListView;
    }

    @Override
    public TelephonyManager getTelephonyManager() {
        return telephonyManager2;
    }


    /**
     * Online with enough storage: ask the server for the current version, and show the progress UI
     * if there is no database yet. Online with too little storage and no database: show the retry dialog. Offline:
     * restore the progress UI if a download is flagged, and toast if there is no database.
     */
    public void checkDatabaseAndDownload() {
        if (CommonUtility.hasInternetConnection(requireContext())) {
            if (CommonUtility.INSTANCE.getAvailableStorage(requireContext()) >= NetworkUtils.minInternalSpace) {
                // A new version request is skipped only when a download is flagged and its zip
                // already exists. A stale flag with no zip file still triggers a new request.
                if (!CommonPrefs.getInstance().getBoolean3(requireContext(), "SP_QURAN_IS_DOWNLOADING") || !new File(requireContext().getFilesDir() + "/quranv3.zip").exists()) {
                    requestDbVersion();
                }
                // With no database, the progress UI goes up before the server answers;
                // DbVersionCallback and the error runnables take it down when needed.
                if (!QuranUtils.hasDatabase(requireContext())) {

                    if (isAdded()) {
                        // runOnUiThread runs the action at once when already on the UI thread, as
                        // it is when called from onCreateView or the retry button.
                        requireActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setDownloading(true);
                            }
                        });
                    }
                }
            } else if (!QuranUtils.hasDatabase(requireContext())) {
                // With a database present, low storage is ignored and the existing data stays in
                // use.
                showErrorDialog(R.string.download_dialog_storage_full);
            }
        } else {
            // Offline with a download flagged, the progress UI is restored; the work itself waits
            // for a network connection through its constraints.
            if (CommonPrefs.getInstance().getBooleanOrDefault(requireContext(), "SP_QURAN_IS_DOWNLOADING", false) && isAdded()) {
                requireActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setDownloading(true);
                    }
                });
            }
            if (!QuranUtils.hasDatabase(requireContext())) {
                Toast.makeText(requireContext(), R.string.download_quran_connection_not_found, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Single place that moves the view state and the pref together. The pref write is skipped when
     * getContext() returns null, but the view changes are not, so the views must already be bound.
     */
    void setDownloading(boolean value) {
        downloading = value;
        openLastReadButton.setEnabled(!value);

        if (getContext() != null) {
            CommonPrefs.getInstance().putBoolean(requireContext(), "SP_QURAN_IS_DOWNLOADING", value);
        }

        if (value) {
            dimOverlay.setVisibility(View.VISIBLE);
            downloadProgressCard.setVisibility(View.VISIBLE);
        } else {
            dimOverlay.setVisibility(View.GONE);
            downloadProgressCard.setVisibility(View.GONE);
        }

        // Re-runs onPrepareOptionsMenu so the menu reflects the new downloading value. It is
        // skipped when detached because requireActivity would throw.
        if (isAdded()) {
            requireActivity().invalidateOptionsMenu();
        }
    }

    /**
     * Each call builds a new dialog and keeps only the latest in storageDialog, which is the one
     * onDestroyView and onPause dismiss. It cannot be cancelled, so the user must choose retry or back.
     */
    void showErrorDialog(int messageRes) {
        storageDialog = new Dialog(requireContext());

        storageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        storageDialog.getWindow().setGravity(Gravity.BOTTOM);
        storageDialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_disclosure_dialog);

        LayoutInflater inflater = (LayoutInflater) requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.fragment_alert_window_dialog, null, true);
        storageDialog.setContentView(dialogView);

        storageDialog.setCancelable(false);

        TextView description = storageDialog.findViewById(R.id.tv_dialog_desc);
        description.setText(messageRes);

        Button actionButton = storageDialog.findViewById(R.id.button_continue);
        actionButton.setText("Coba Lagi");
        actionButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                storageDialog.dismiss();
                // Retry re-runs the whole check, which may build a new dialog and overwrite
                // storageDialog.
                checkDatabaseAndDownload();
            }
        });

        Button closeButton = storageDialog.findViewById(R.id.button_skip);
        closeButton.setText("Kembali");
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The click can arrive after detachment; returning early avoids requireActivity
                // throwing.
                if (getActivity() == null) {
                    return;
                }
                storageDialog.dismiss();
                ((MainActivity) requireActivity()).switchTab("sholah");
                ((MainActivity) requireActivity()).getBottomNavigation().setSelectedItemId(R.id.sholat);
            }
        });

        storageDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        storageDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // The cast relies on setContentView having given dialogView margin layout params. Margins
        // are 10 dp left, right and bottom, with none at the top.
        ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) dialogView.getLayoutParams();
        DisplayMetrics metrics = requireContext().getResources().getDisplayMetrics();
        margins.setMargins(
            (int) TypedValueCompat.dpToPx(
10, metrics), 0 , (int) TypedValueCompat.dpToPx(
10, metrics), (int) TypedValueCompat.dpToPx(
10, metrics));
        dialogView.setLayoutParams(margins);

        storageDialog.show();
    }

    private void requestDbVersion() {
        // The stored timestamp decides the query and is also handed to DbVersionCallback. Example:
        // a stored 1234 appends ?versionDate=1234, while a stored 0 sends the bare URL.
        long dbTimeStamp = CommonPrefs.getInstance().getLong2(requireContext(), "SP_QURAN_DB_TIMESTAMP");
        String url = "https://api.service.example/1.4/getQuranCurrentUrl";
        if (dbTimeStamp != 0) {
            url = url + "?versionDate=" + String.valueOf(dbTimeStamp);
        }

        // A new client is built per request, with 15 s connect and read timeouts and a 20 s write
        // timeout. enqueue runs the call off the UI thread and delivers the result to
        // DbVersionCallback on a background thread.
        OkHttpClient client =
                new OkHttpClient.Builder()
                        .connectTimeout(15, java.util.concurrent.TimeUnit.SECONDS)
                        .readTimeout(15, java.util.concurrent.TimeUnit.SECONDS)
                        .writeTimeout(20, java.util.concurrent.TimeUnit.SECONDS)
                        .build();
        Request request =
                new Request.Builder().url(CommonUtility.serverUrl(requireContext(), url)).build();

        client.newCall(request).enqueue(new DbVersionCallback(this, dbTimeStamp));
    }

    /**
     * Called from DbVersionCallback on the HTTP client's thread; does nothing when the fragment
     * has no context.
     */
    void enqueueDownload(String urlString, long dbVersionDate) {
        if (getContext() != null) {
            CommonPrefs.getInstance().putBoolean(requireContext(), "SP_QURAN_IS_DOWNLOADING", true);

            // file_url, file_path and db_timestamp are the input DownloadV3Worker receives.
            // file_path is the same quranv3.zip that checkDatabaseAndDownload,
            // DownloadFailedRunnable and handleWorkInfos look for.
            Data inputData = new Data.Builder()
                    .putString("file_url", urlString)
                    .putString("file_path", requireContext().getFilesDir() + "/quranv3.zip")
                    .putLong("db_timestamp", dbVersionDate)
                    .build();

            WorkRequest.Builder builder = new OneTimeWorkRequest.Builder(DownloadV3Worker.class);

            // The work waits for any connected network and has no charging requirement.
            builder.setInputData(inputData)
                    .setInitialDelay(0, TimeUnit.MILLISECONDS)
                    .setConstraints(
                            new Constraints.Builder()
                                    .setRequiredNetworkType(NetworkType.CONNECTED)
                                    .setRequiresCharging(false)
                                    .build())
                    .build();
            // On API 31 and later the work is expedited, falling back to regular work when the
            // expedited quota is used up.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                builder.setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST);
            }

            downloadWork = (OneTimeWorkRequest) builder.build();

            try {
                // KEEP drops this request if unfinished work named get_db_v3 already exists, so
                // repeated version checks do not start a second download. The name must match
                // observeDownloadWork.
                WorkManager.getInstance(requireContext())
                        .enqueueUniqueWork("get_db_v3", ExistingWorkPolicy.KEEP, downloadWork);
            } catch (IllegalStateException e) {
                // WorkManager was not initialized yet
                WorkManager.initialize(requireContext(), new Configuration.Builder().build());
                // After WorkManager is initialized with a default configuration, the same enqueue
                // is retried once; a second failure propagates.
                WorkManager.getInstance(requireContext())
                        .enqueueUniqueWork("get_db_v3", ExistingWorkPolicy.KEEP, downloadWork);
            }
        }
    }

    /**
     * Holds the last request built by enqueueDownload.
     */
    private OneTimeWorkRequest downloadWork;

    /**
     * Tied to the view lifecycle owner, so it must run once the view exists and stops when the
     * view is destroyed. LiveData hands its current value to a new observer, so a finished job
     * that WorkManager still keeps is reported again each time the view is recreated.
     */
    private void observeDownloadWork() {
        WorkManager.getInstance(requireContext())
                .getWorkInfosForUniqueWorkLiveData("get_db_v3")
                .observe(this.getViewLifecycleOwner(), this::handleWorkInfos);
    }

    /**
     * Runs on the main thread as a LiveData observer, so the runOnUiThread calls execute at once.
     * SUCCEEDED and FAILED both clear SP_QURAN_IS_DOWNLOADING before posting their runnable; every
     * other state only forwards progress.
     */
    private void handleWorkInfos(@NonNull List<WorkInfo> workInfos) {
        for (WorkInfo workInfo : workInfos) {
            if (workInfo.getState() == WorkInfo.State.SUCCEEDED) {
                CommonPrefs.getInstance().putBoolean(requireContext(), "SP_QURAN_IS_DOWNLOADING", false);

                File file = new File(requireContext().getFilesDir(), "quranv3.zip");
                // The zip is removed once the work reports success; DownloadFailedRunnable removes
                // it on failure only in its guarded case.
                file.delete();

                if (isAdded()) {
                    requireActivity().runOnUiThread(new DownloadCompleteRunnable(this));
                }
            } else if (workInfo.getState() == WorkInfo.State.FAILED) {
                if (getContext() != null) {
                    CommonPrefs.getInstance().putBoolean(requireContext(), "SP_QURAN_IS_DOWNLOADING", false);
                }
                if (isAdded()) {
                    requireActivity().runOnUiThread(new DownloadFailedRunnable(this));
                }
            } else {
                // Progress data without the "progress" key leaves the bar unchanged.
                if (workInfo.getProgress().getKeyValueMap().containsKey("progress")) {
                    int downloadProgress = workInfo.getProgress().getInt("progress", 0);
                    if (isAdded()) {
                        requireActivity().runOnUiThread(new DownloadProgressRunnable(this, downloadProgress));
                    }
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        Logger.log("ONACTIVITYRESULT", this);
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 114 ends handling after the super call, and 912 also stores second_time in
        // LastReadStore. Any other code does nothing further.
        if (requestCode == 114) {
            return;
        }
        if(requestCode==912){
            super.onActivityResult(requestCode, resultCode, data);
            LastReadStore.getInstance().putBoolean(requireActivity(), "second_time", true);
            return;
        }


    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // WorkManager.getInstance throws IllegalStateException when WorkManager is not
        // initialized. The fallback initializes it with a default configuration and observes
        // again.
        try {
            observeDownloadWork();
        } catch (IllegalStateException e) {
            // WorkManager was not initialized yet
            WorkManager.initialize(requireContext(), new Configuration.Builder().build());
            observeDownloadWork();
        }

        TypedValue typedValue = new TypedValue();
        int actionBarHeight = 0;

        // Resolves the theme's action bar height to pixels; if the attribute is absent, the height
        // stays 0.
        if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(typedValue.data, getResources().getDisplayMetrics());
        }
        // An effectively final copy is needed for the lambda, since actionBarHeight is reassigned
        // above.
        int finalActionBarHeight = actionBarHeight;
        // Every layout change re-applies the top margins of the partner banner and the content.
        view.addOnLayoutChangeListener(
                (v2, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
                        onLayoutChanged(finalActionBarHeight, v2, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom));
    }

    private void onLayoutChanged(int actionBarHeight, View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        Log.d("INSETS","layoutChange");
        // Posting defers applyInsets until after the layout pass that fired this listener, so
        // margins are not changed mid-layout.
        view.post(() -> applyInsets(view, actionBarHeight));
    }

    // Offsets the partner banner and the content below the action bar and the top inset
    private void applyInsets(View view, int finalActionBarHeight) {
        // Root insets are null until the view is attached; that case is skipped, and a later
        // layout change tries again.
        View quranPartner = view.findViewById(R.id.ll_quran_partner);
        WindowInsetsCompat quranPartnerinsets = ViewCompat.getRootWindowInsets(quranPartner);
        if (quranPartnerinsets != null) {
            Insets insets = quranPartnerinsets
                    .getInsets(WindowInsetsCompat.Type.statusBars());
            Log.d("INSETS","finalActionBarHeight: "+finalActionBarHeight+", topMargin2: "+insets.top);
            // Example: a 168 px action bar plus a 72 px status bar inset gives a 240 px top
            // margin.
            var topMargin2 = finalActionBarHeight + insets.top;
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) quranPartner.getLayoutParams();
            // Assigning only on change stops the cycle: setLayoutParams triggers another layout,
            // and that listener call then finds the margin equal.
            if (mlp.topMargin != topMargin2) {
                mlp.topMargin = topMargin2;
                quranPartner.setLayoutParams(mlp);
            }
        }
        View quranContent = view.findViewById(R.id.cl_quran_content);
        WindowInsetsCompat quranContentinsets = ViewCompat.getRootWindowInsets(quranContent);
        if (quranContentinsets != null) {
            Insets insets2 = quranContentinsets
                    .getInsets(WindowInsetsCompat.Type.statusBars());
            Log.d("INSETS","quran content, finalActionBarHeight: "+finalActionBarHeight+", topMargin2: "+insets2.top);
            var topMargin2 = finalActionBarHeight + insets2.top;
            // 42 dp more is added for the content, for example 126 px at density 3.0, so the
            // example above becomes 366 px.
            var lastReadHeight = (int) TypedValueCompat.dpToPx(
42, getResources().getDisplayMetrics());

            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) quranContent.getLayoutParams();
            if (mlp.topMargin != topMargin2+lastReadHeight) {
                mlp.topMargin = topMargin2+lastReadHeight;
                quranContent.setLayoutParams(mlp);
            }
        }
    }

    private void openWebsite(View view) {
        // ACTION_VIEW hands the fixed partner link to whichever app handles it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://service.example/links/quranbelajar"));
        startActivity(intent);
    }
}
