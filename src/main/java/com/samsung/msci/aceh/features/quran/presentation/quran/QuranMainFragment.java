/*
 * Builds the sura list screen. It inflates the layout, adds a non-selectable empty header to the
 * list, and creates a QuranMainHandler and a QuranMainPresenter bound to this fragment, then asks
 * the presenter to initialise the surahs. The dialogs, list views and telephony manager are
 * exposed through getters. initModel creates a new QuranModelLoader on the given context and loads
 * it into this fragment.
 */
package com.samsung.msci.aceh.features.quran.presentation.quran;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.samsung.msci.aceh.R;

import app.dialog.GotoVerseDialog;
import app.dialog.TwoButtonDialog;
import qurandialog.QuranModelLoader;

import app.quran.QuranMainHandler;
import app.quran.QuranMainPresenter;

import logging.Logger;

public class QuranMainFragment extends Fragment implements View.OnClickListener {

    private TwoButtonDialog dataManager;
    private GotoVerseDialog audioManager;

    private Handler handler;
    private ListView searchListView;
    private ListView suraListView;
    private View headerView;

    /**
     * Obtained from the host activity in onCreateView and exposed through getTelephonyManager.
     */
    private TelephonyManager telephonyManager = null;

    private QuranMainPresenter presenter;
    private QuranModelLoader quranModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	Logger.logEvent("ONCREATEVIEW", this);
        View view = inflater.inflate(R.layout.quran_fragment, container, false);
        headerView = inflater.inflate(R.layout.header_lv_empty, null);
        suraListView = (ListView) view.findViewById(R.id.lv_quran_sura);
        // Because of this header, positions the list reports are shifted by one relative to
        // adapter item indexes.
        suraListView.addHeaderView(headerView, null, false);

        suraListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            	
            }

			@Override
			public void onScroll(
					AbsListView view,
					int firstVisibleItem,
					int visibleItemCount,
					int totalItemCount)
			{
				
			}
        });

        // The handler is created first because the presenter's constructor takes it.
        handler = new QuranMainHandler(this);
        presenter = new QuranMainPresenter((QuranMainHandler) handler, this);
        suraListView = (ListView) view.findViewById(R.id.lv_quran_sura);
        quranModel = new QuranModelLoader(getActivity());
        telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        // Runs before the two dialog fields are assigned below, so getDataManager returns null
        // during this call.
        presenter.initSurah();


        audioManager = new GotoVerseDialog(getActivity());
        // Uses the host activity when present, otherwise a newly constructed Activity instance.
        dataManager = getActivity() != null ? new TwoButtonDialog(getActivity()) : new TwoButtonDialog(new Activity());

        return view;
    }

    public ListView getSearchListView() {
        return searchListView;
    }

    public TwoButtonDialog getDataManager() {
        return dataManager;
    }

    public ListView getSuraListView() {
        return suraListView;
    }


    public TelephonyManager getTelephonyManager() {
        return telephonyManager;
    }

    /**
     * Replaces the loader created in onCreateView with one on the given context, then loads it
     * into this fragment.
     */
    public void initModel(Context context) {
        quranModel = new QuranModelLoader(context);
        quranModel.load(this);
    }

    @Override
    public void onClick(View view) {
    	Logger.logEvent("ONCLICK", this);
    }
}
