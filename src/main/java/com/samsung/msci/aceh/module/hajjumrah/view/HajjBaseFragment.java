/*
 * Base fragment that inflates the trip layout and links its scroll view to a sticky header view.
 * Subclasses call initBaseView to build their view, after which scroll events go back to the
 * scroll view.
 */
package com.samsung.msci.aceh.module.hajjumrah.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.samsung.msci.aceh.module.hajjumrah.R;
import com.samsung.msci.aceh.module.hajjumrah.view.ui.ObservableScrollView;
import com.samsung.msci.aceh.module.hajjumrah.view.ui.ScrollViewListener;

import java.util.Locale;

public class HajjBaseFragment extends Fragment implements ScrollViewListener {

	private View mQuickReturnView;

	protected View initBaseView(LayoutInflater inflater) {
		View mainView = inflater.inflate(R.layout.fragment_hajj_trip, null, false);

		// The sticky view becomes the scroll view's header, and onScrollChanged passes every
		// scroll position back to that scroll view's onScroll.
		mQuickReturnView = (LinearLayout)mainView.findViewById(R.id.sticky);

		// Initialize ObservableScrollView
		scrollview = (ObservableScrollView) mainView.findViewById(R.id.sv_hajj_trip);
		scrollview.setScrollViewListener(this);
		scrollview.setHeaderView(mQuickReturnView);

		// This changes the default locale for the whole process, not just this fragment, each time
		// a view is built.
		Locale locale = new Locale("in");
		Locale.setDefault(locale);
		
		return mainView;
	}

	@Override
	public void onScrollChanged(ObservableScrollView scrollview, int x, int y, int oldx, int oldy) {
		scrollview.onScroll(x, y, oldx, oldy);
	}

	private ObservableScrollView scrollview;
}
