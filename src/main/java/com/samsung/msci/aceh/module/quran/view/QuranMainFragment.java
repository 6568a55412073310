/*
 * Builds the surah list screen. It inflates the layout, sets up a list with a quick-return header
 * that follows scrolling, creates the handler and controller from the factory, and asks the
 * controller to load the surahs. It also creates the go-to-verse, storage and notification dialogs
 * and exposes them through getters, together with fields for the selected surah and for a go-to
 * surah and verse.
 */
package com.samsung.msci.aceh.module.quran.view;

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

import com.samsung.islamicservicessdk.Logger;
import com.samsung.msci.aceh.module.quran.R;
import com.samsung.msci.aceh.module.quran.controller.QuranMainController;
import com.samsung.msci.aceh.module.quran.utility.Factory;
import com.samsung.msci.aceh.module.quran.view.ui.CustomQuickReturnListView;
import com.samsung.msci.aceh.module.quran.view.ui.QuranCustomNotificationDialog;

public class QuranMainFragment extends Fragment implements View.OnClickListener {

    public static final int REQUESTCODE_VIEW_CERTIFICATE = 912;
    public static QuranMainFragment mThis;

	private CustomQuickReturnListView surahListView;
	private QuranMainController controller;
	private Handler handler;
	private ListView lvQuranSuraSearch;
	private View mHeader;
	private View mQuickReturnView;
	private GotoVerseDialog verseDialog;
    private QuranCustomNotificationDialog notifDialog;
    private StorageDialog storageDialog;
    private TelephonyManager telephonyManager=null;

	private int selectedSurahId;
	private String gotoSurahId;
	private String gotoVerseId;

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		Logger.ilog("ONCREATEVIEW", this);
		
        View v = inflater.inflate(R.layout.quran_fragment, container, false);
		// The header is inflated with no parent, so its layout params do not come from the list.
		// It is added as a non-selectable header, so it takes adapter position 0 and every surah
		// row moves down by one.
		mHeader = inflater.inflate(R.layout.header_lv_empty, null);
		
		//Quick Return Listview for Surah
		mQuickReturnView = (View) v.findViewById(R.id.sticky);
		surahListView = (CustomQuickReturnListView) v.findViewById(R.id.lv_quran_sura);
		surahListView.addHeaderView(mHeader, null, false);
		// The sticky view is handed to the list, and the listener passes every onScroll to the
		// list's own onScroll. It ignores the scroll state and the item counts.
		surahListView.setHeaderView(mQuickReturnView);
		surahListView.setOnScrollListener( new AbsListView.OnScrollListener() {
			
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					
				}
				
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					surahListView.onScroll();		
				}
			});
		
		// The handler is built first because the controller takes it. initSurah runs after
		// notifDialog and telephonyManager are set, so it can reach them through the getters.
		// lvQuranSuraSearch, verseDialog and storageDialog are still unset during that call.
		handler = Factory.getInstance().createQuranMainHandler(this);
		controller = Factory.getInstance().createQuranMainController(handler, this);
		
		surahListView = (CustomQuickReturnListView)v.findViewById(R.id.lv_quran_sura);

		notifDialog = new QuranCustomNotificationDialog(getActivity());

        telephonyManager=(TelephonyManager)getActivity().getSystemService(Context.TELEPHONY_SERVICE);
		controller.initSurah();
		
		lvQuranSuraSearch = (ListView) v.findViewById(R.id.lv_quran_sura_search);
		verseDialog = new GotoVerseDialog(getActivity());
        storageDialog = new StorageDialog(getActivity());
		return v;
	}

	@Override
	public void onClick(View v) {
		Logger.ilog("ONCLICK", this);
		// Only the header settings button does anything here; clicks on any other view are
		// ignored. onCreateView does not register this listener itself.
		if (v.getId() == R.id.bt_quran_headersetting) {
			controller.clickMoreMenu();
		}
	}


	// GETTERS AND SETTERS
	public ListView getSurahListView() {
		return surahListView;
	}

	public QuranMainController getController() {
		return controller;
	}

	public Handler getHandler() {
		return handler;
	}

    public QuranCustomNotificationDialog getNotifDialog() {
        return notifDialog;
    }

    public TelephonyManager getTelephonyManager() {
        return telephonyManager;
    }

    public ListView getLvQuranSuraSearch() {
		return lvQuranSuraSearch;
	}

	public void setLvQuranSuraSearch(ListView lvQuranSuraSearch) {
		this.lvQuranSuraSearch = lvQuranSuraSearch;
	}

	public View getmQuickReturnView() {
		return mQuickReturnView;
	}

	public GotoVerseDialog getVerseDialog() {
		return verseDialog;
	}

    public StorageDialog getStorageDialog() {
        return storageDialog;
    }

    /**
     * The go-to surah and verse ids are kept as strings, while the selected surah id is an int.
     * Nothing in this class converts between the two.
     */
    public String getGotoSurahId() {
		return gotoSurahId;
	}

	public void setGotoSurahId(String gotoSurahId) {
		this.gotoSurahId = gotoSurahId;
	}

	public String getGotoVerseId() {
		return gotoVerseId;
	}

	public void setGotoVerseId(String gotoVerseId) {
		this.gotoVerseId = gotoVerseId;
	}

	public int getSelectedSurahId() {
		return selectedSurahId;
	}

	public void setSelectedSurahId(int selectedSurahId) {
		this.selectedSurahId = selectedSurahId;
	}

    /**
     * This replaces the dialog built in onCreateView with one tied to the given context, and links
     * it back to this fragment through setFragment.
     */
    public void setNotifDialog(Context ctx) {
        this.notifDialog = new QuranCustomNotificationDialog(ctx);
        notifDialog.setFragment(this);
    }
}
