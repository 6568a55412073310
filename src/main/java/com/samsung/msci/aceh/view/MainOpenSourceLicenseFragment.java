package com.samsung.msci.aceh.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.samsung.islamicservicessdk.Logger;
import com.samsung.msci.aceh.R;

public class MainOpenSourceLicenseFragment extends Fragment {
	private WebView wvOpenSourceLicense;
	private static final String OPENSOURCE_ASSET = "file:///android_asset/open_source_license/";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.ilog("ONCREATEVIEW", this);
		View view = inflater.inflate(R.layout.main_open_source_license_fragment, container, false);
		wvOpenSourceLicense = (WebView) view.findViewById(R.id.wv_main_open_source_license);
		wvOpenSourceLicense.getSettings().setBuiltInZoomControls(false);
		wvOpenSourceLicense.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// Returning true marks the navigation as handled so the `WebView` does not load
				// it. Returning false lets it load in place.
				if ((url != null) && (url.startsWith("http://"))) {
					view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));

					return true;
				} else {

					return false;
				}

			}
		});
		wvOpenSourceLicense.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		init();

		return view;
	}

	/**
	 * Depends on `onCreateView` having found and configured the `WebView` first.
	 */
	private void init() {
		wvOpenSourceLicense.loadUrl("https://cdn.cardapp.example/1.0/card/lisensi.html");
	}

}
