/*
 * Delivers trip-category lists to the fragment on the handler's thread: a message whose what is
 * WHAT_INIT_CONTENT_HAJJ_UMRAH must carry a List of TripCategory in obj, which CommonUtility then
 * adds to the fragment's view. Messages with any other what are ignored.
 */
package com.samsung.msci.aceh.module.hajjumrah.view;

import android.os.Handler;
import android.os.Message;

import androidx.fragment.app.Fragment;

import com.samsung.msci.aceh.module.hajjumrah.model.TripCategory;
import com.samsung.msci.aceh.module.hajjumrah.utility.CommonUtility;

import java.util.List;

public class HajjTripHandler extends Handler {
	public static final int WHAT_INIT_CONTENT_HAJJ_UMRAH = 1;
	private Fragment fragment;

	public HajjTripHandler(Fragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg.what == WHAT_INIT_CONTENT_HAJJ_UMRAH) {
			List<TripCategory> listHajj = (List<TripCategory>) msg.obj;
			initContentHajj(listHajj);
		}
	}

	private void initContentHajj(List<TripCategory> listHajj) {
		// Reads the fragment's activity and view when the message is handled, not when it was
		// sent.
		CommonUtility.getInstance().addHajjCategory(fragment.getActivity(),
				fragment.getView(), listHajj);
	}
}
