package com.samsung.msci.aceh.module.quran.view;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.samsung.msci.aceh.module.quran.controller.QuranMainAboutController;
import com.samsung.msci.aceh.module.quran.utility.Factory;

/**
 * Web view of one guide page. The controller reads the file named by the host's "putExtraKey"
 * extra and the handler loads the page into the web view.
 */
public class QuranImageAboutFragment extends Fragment {

    private WebView webview;
    private Handler handler;
    private QuranMainAboutController controller;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webview = new WebView(getActivity());
        // The handler is created first because the controller is built with it.
        handler = Factory.getInstance().createQuranImageAboutHandler(this);
        controller = Factory.getInstance().createQuranMainAboutController(this, handler);
        controller.initDataAboutWebView(getActivity().getIntent().getStringExtra(QuranMainAboutController.PUT_EXTRA_KEY));
        return webview;
    }

    public WebView getWebview() {
        return webview;
    }
}
