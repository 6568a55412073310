package com.samsung.msci.aceh.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.samsung.msci.aceh.R;

import java.util.Locale;
import java.util.Timer;

public class TermConditionFragment extends Fragment {
    private WebView wv_main_term_condition;

    private static String TERMS = "terms";
    private static String PRIVACY = "privacy";
    private final static String OPENSOURCE_ASSET = "file:///android_asset/open_source_license/";

    /**
     * Either TERMS or PRIVACY; set in onCreateView before init reads it.
     */
    private String what;

    /**
     * Set by setUIArguments on the UI thread; null until that runs.
     */
    Boolean policy_;

    Timer timer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // A missing extra defaults to false, which selects the terms page.
        Boolean acknowledge_display_policy = getActivity().getIntent().getBooleanExtra("acknowledge_display_policy", false);

        if (acknowledge_display_policy) {
            what = PRIVACY;
        } else {
            what = TERMS;
        }

        if (policy_ != null) {
            Log.d("DEBUG", " policy masuk : " + policy_ + " onCreateView()");
        }

        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_term_condtion, container, false);

        wv_main_term_condition = rootView.findViewById(R.id.wv_main_term_condition);
        wv_main_term_condition.getSettings().setBuiltInZoomControls(false);

        wv_main_term_condition.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url != null && url.startsWith("http://")) {
                    view.getContext().startActivity(
                            new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                } else {
                    return false;
                }
            }
        });
        wv_main_term_condition.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Swallow move events so the page cannot be scrolled by dragging
        wv_main_term_condition.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return (event.getAction() == MotionEvent.ACTION_MOVE);
            }
        });

        init();

        // Locale.setDefault changes the default locale for the whole app process, not just this
        // fragment.
        Locale l = new Locale("in");
        Locale.setDefault(l);

        return rootView;
    }

    private void init() {
        if (what != null) {
            // The privacy page gets JavaScript, automatic image loading and overlay scrollbars;
            // the terms page loads with the default settings.
            if (what.toLowerCase().equals(PRIVACY)) {
                wv_main_term_condition.getSettings().setLoadsImagesAutomatically(true);
                wv_main_term_condition.getSettings().setJavaScriptEnabled(true);
                wv_main_term_condition.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
                wv_main_term_condition.loadUrl("https://cdn.app-service.example/1.0/member-card/privacy.html");
            } else {
                wv_main_term_condition.loadUrl("https://cdn.app-service.example/1.0/member-card/term_policy.html");
            }
        }
    }

    /**
     * Must be called while the fragment is attached, since it uses getActivity; runOnUiThread runs
     * the body at once when already on the UI thread and otherwise posts it.
     */
    public void setUIArguments(final Bundle args) {

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                policy_ = args.getBoolean("acknowledge_display_policy");

                if (policy_ != null) {
                    Log.d("DEBUG", " policy masuk : " + policy_);
                }
            }
        });

    }

}
