/*
 * Fetches the advertising id from Google Play services on a background thread and hands it to the
 * callback on the main thread. Any failure or missing id reaches the callback as an empty string.
 */
package com.samsung.msci.aceh.utility;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class GAIDCollectionTask extends AsyncTask<Void, Void, String> {

	private WeakReference<Context> context;
	private GAIDCollectionCallback callback;

	public GAIDCollectionTask(Context context, GAIDCollectionCallback callback) {
		this.context = new WeakReference<Context>(context);
		this.callback = callback;
	}

	@Override
	protected String doInBackground(Void... params) {
		AdvertisingIdClient.Info adInfo = null;
		String result = null;
		try {
			// Play services being unavailable or needing repair, or an I/O error, is printed and
			// leaves adInfo null.
			adInfo = AdvertisingIdClient.getAdvertisingIdInfo(this.context.get());
		} catch (GooglePlayServicesNotAvailableException e1) {
			e1.printStackTrace();
		} catch (GooglePlayServicesRepairableException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		try {
			if (adInfo != null && adInfo.getId() != null) {
				result = adInfo.getId();
			}
		}catch (NullPointerException e){
			e.printStackTrace();
		}

		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		if (callback != null) {
			// With a null callback the result is dropped.
			callback.onSuccessCollectGAID(result == null ? "" : result);
		}
	}
}
