/*
 * Builds the surah reading screen: it inflates the verse list with a sticky sura-name header and
 * an audio control bar, creates its handler and controller through Factory, and passes clicks on
 * the bar to the controller. onCreateView must run first, because onActivityCreated, onPause and
 * onClick all use the controller it creates. Once the activity exists, intent extras choose either
 * a whole surah from verse 1 or a stored surah and verse pair. Public getters expose the views,
 * handler and telephony service to other code.
 */
package com.samsung.msci.aceh.module.quran.view;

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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.samsung.islamicservicessdk.Logger;
import com.samsung.msci.aceh.module.quran.R;
import com.samsung.msci.aceh.module.quran.controller.QuranVerseController;
import com.samsung.msci.aceh.module.quran.utility.Factory;
import com.samsung.msci.aceh.module.quran.utility.MultiClickBlocker;
import com.samsung.msci.aceh.module.quran.utility.PreferenceUtility;
import com.samsung.msci.aceh.module.quran.view.ui.CustomQuickReturnListView;

import java.util.Locale;

/**
 * Fragment showing the verses of a surah with audio playback controls.
 */
public class QuranVerseFragment extends Fragment implements View.OnClickListener{

    /**
     * Preference key whose value "Y" lets the next play click skip MultiClickBlocker once. The
     * click then writes "N" back, so the skip does not repeat.
     */
    public final static String KEY_ENABLE_MULTI_BLOCKER = "enable_multibloker";

    private TextView txtSuraName;
    private CustomQuickReturnListView lvVerse;
    private ImageView ivPrev, ivPlay, ivNext;
    private RelativeLayout llivPrev, llivPlay, llivStop, llivNext;
    private ProgressBar pbLoading;
    private Handler handler;
    private QuranVerseController controller;
    private GotoVerseDialog verseDialog;
    private TelephonyManager telephonyManager = null;
    /**
     * Target surah and verse ids for a go-to request. They are only stored and returned here, and
     * no method in this class reads them.
     */
    private String gotoVerseId, gotoSurahId;

    private View mHeader;

    public String getGotoVerseId() {
        return gotoVerseId;
    }


    public void setGotoVerseId(String gotoVerseId) {
        this.gotoVerseId = gotoVerseId;
    }

    public String getGotoSurahId() {
        return gotoSurahId;
    }


    public void setGotoSurahId(String gotoSurahId) {
        this.gotoSurahId = gotoSurahId;
    }

    public GotoVerseDialog getVerseDialog() {
        return verseDialog;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.ilog("ONCREATEVIEW",this);
        View view = inflater.inflate(R.layout.quran_verse_fragment, container, false);
        // The handler is created before the controller because the controller is built with it.
        // The verse dialog gets the activity as its context.
        handler = Factory.getInstance().createQuranVerseHandler(this);
        controller = Factory.getInstance().createQuranVerseController(handler, this);
        verseDialog = new GotoVerseDialog(getActivity());

        txtSuraName = (TextView)view.findViewById(R.id.tv_quran_sura_name);
        View suraNameView = view.findViewById(R.id.ll_quran_sura_name);
        // An empty, non-selectable header is added as the list's first row. The real sura-name
        // view is handed to the custom list through setHeaderView rather than added as a row.
        mHeader = inflater.inflate(R.layout.quran_empty_header, null);
        lvVerse = (CustomQuickReturnListView)view.findViewById(R.id.lv_quran_verse);
        lvVerse.addHeaderView(mHeader, null, false);

        lvVerse.setHeaderView(suraNameView);
        LinearLayout emptyFooter = (LinearLayout) inflater.inflate(R.layout.quran_empty_footer,null);

        lvVerse.addFooterView(emptyFooter);

        // Every scroll callback is forwarded to the custom list so it can update its quick-return
        // header. The scroll-state callback is left empty.
        lvVerse.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) { }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                lvVerse.onScroll();
            }
        });
        ivPrev = (ImageView)view.findViewById(R.id.iv_quran_previous);
        ivPlay = (ImageView)view.findViewById(R.id.iv_quran_play);
        ivNext = (ImageView)view.findViewById(R.id.iv_quran_next);
        pbLoading = (ProgressBar)view.findViewById(R.id.pb_quran_verse);
        llivPlay = (RelativeLayout)view.findViewById(R.id.ll_iv_quran_play);
        llivPrev = (RelativeLayout)view.findViewById(R.id.ll_iv_quran_previous);
        llivStop = (RelativeLayout)view.findViewById(R.id.ll_iv_quran_stop);
        llivNext = (RelativeLayout)view.findViewById(R.id.ll_iv_quran_next);

        llivPlay.setOnClickListener(this);
        llivPrev.setOnClickListener(this);
        llivStop.setOnClickListener(this);
        llivNext.setOnClickListener(this);

        // All four controls start disabled and react to taps only once other code enables them
        // through the getters below.
        llivPrev.setEnabled(false);
        llivPlay.setEnabled(false);
        llivStop.setEnabled(false);
        llivNext.setEnabled(false);

        FragmentActivity activity = getActivity();
        // Uses getActivity() without a null check, so this relies on the fragment being attached
        // when its view is created.
        telephonyManager =(TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        String in = "in";
        Locale localeIn = new Locale(in);
        // Changes the default locale of the whole process to language code "in", not just this
        // fragment's.
        Locale.setDefault(localeIn);
        return view;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        Bundle bundle = null;
        if (getActivity() != null)
        {
            bundle = getActivity().getIntent().getExtras();
        }

        // The "quran_surah" extra opens the surah at verse 1. The last-read record is rewritten
        // only when the stored surah differs: with suraId 2 and a stored "2" it is kept, but with
        // a stored "5" it becomes (2, 1).
        if (bundle != null && bundle.containsKey("quran_surah")) {
            int suraId = bundle.getInt("quran_surah");
            controller.initVerse(1);
            controller.setSuraId(suraId);

            String lastReadSurah=PreferenceUtility.getInstance().loadDataString(getActivity(), "LAST_READ_SURAH");
            if(!lastReadSurah.equalsIgnoreCase(String.valueOf(suraId)))
            {
                controller.setLastRead(suraId, 1);
            }
            controller.initVerseBookmark(String.valueOf(suraId), "0");
        }

        // The "extra_surah" and "extra_verse" extras are numeric strings. Integer.parseInt throws
        // NumberFormatException if either one is not numeric. If the intent also carries
        // "quran_surah", both blocks run, and this one runs second.
        if (bundle != null && bundle.containsKey("extra_surah") ) {
            String suraId = bundle.getString("extra_surah");
            String verseNumber = bundle.getString("extra_verse");
            controller.setLastRead(Integer.parseInt(suraId), Integer.parseInt(verseNumber));
            controller.initVerseBookmarkLastRead(suraId, verseNumber);
        }
    }
    @Override
    public void onPause() {
        // The controller is queried before the base class pauses, and the returned value is not
        // used.
        controller.isMediaPlayed();

        super.onPause();
    }
    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Logger.ilog("ONACTIVITYRESULT",this);
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 0 causes the controller to re-apply the click settings.
        if (requestCode == 0){
            controller.manageClickSetting();
        }
    }

    @Override
    public void onClick(View v) {
        Logger.ilog("ONCLICK",this);
        if(v.getId() == R.id.ll_iv_quran_play){
            Log.d("DEBUG", "if(v.getId() == R.id.ll_iv_quran_play){ ");
            // The "Y" path plays at once and resets the flag. Otherwise
            // MultiClickBlocker.requestClick() must return true, or the tap is dropped without any
            // effect.
            if (PreferenceUtility.getInstance().loadDataString(getActivity(), KEY_ENABLE_MULTI_BLOCKER).equals("Y")) {
                controller.validateAudioPath();
                PreferenceUtility.getInstance().saveData(getActivity(), KEY_ENABLE_MULTI_BLOCKER, "N");
            } else if (!MultiClickBlocker.requestClick()) {
                return;
            } else {
                controller.validateAudioPath();
            }
        } else if(v.getId() == R.id.ll_iv_quran_previous){
            // The arrow image is disabled before the controller moves to the previous track. The
            // clickable container around it stays enabled.
            ivPrev.setEnabled(false);
            controller.prevMediaPlayer();

        }
        else if(v.getId() == R.id.ll_iv_quran_stop){
            controller.stopMediaPlayer();

        }
        else if(v.getId() == R.id.ll_iv_quran_next){
            ivNext.setEnabled(false);
            controller.nextMediaPlayer();
        }
        else if(v.getId() == R.id.bt_quran_headersetting){
            controller.clickMoreMenu();
        }
    }

    public TextView getTxtSuraName() {
        return txtSuraName;
    }


    public ListView getLvVerse() {
        return lvVerse;
    }

    public QuranVerseController getController() {
        return controller;
    }

    public Handler getHandler() {
        return handler;
    }

    public RelativeLayout getIvNext() {
        return llivNext;
    }

    public RelativeLayout getIvPlay() {
        return llivPlay;
    }
    public ImageView getIvPlayImage(){
        return ivPlay;
    }
    public RelativeLayout getIvStop() {
        return llivStop;
    }

    public RelativeLayout getIvPrev() {
        return llivPrev;
    }

    public ProgressBar getPbLoading() {
        return pbLoading;
    }

    public TelephonyManager getTelephonyManager() {
        return telephonyManager;
    }
}
