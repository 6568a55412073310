/*
 * About screen: loads a remote about page into a WebView, shows the installed and the latest known
 * version, and links rows to the terms, privacy and open-source screens. Links to http or https
 * pages leave the WebView for an external app, and drags inside it are swallowed. The latest
 * version comes from the "SP_KEY_VERSION_LATEST" preference and is never shown when versionCompare
 * ranks it at or below the current one.
 */
package com.samsung.msci.aceh.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.samsung.msci.aceh.R;
import com.samsung.msci.aceh.utility.CommonUtility;
import com.samsung.msci.aceh.utility.PreferenceUtility;
import com.samsung.msci.aceh.shared.ui.component.textview.RobotoTextView;

import java.util.Locale;

public class MainAboutFragment extends Fragment implements View.OnClickListener {

    private static final String OPENSOURCE_ASSET = "file:///android_asset/open_source_license/";
    private WebView wv_main_about;
    private RobotoTextView tvCurrentVer;
    private RobotoTextView tvLatestVer;
    private RelativeLayout rlOpenSource;
    private RelativeLayout rlSyarat;
    private RelativeLayout rlTnc;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_about, container, false);
        wv_main_about = (WebView) rootView.findViewById(R.id.wv_main_about);
        tvCurrentVer = (RobotoTextView) rootView.findViewById(R.id.tv_current_ver);
        tvLatestVer = (RobotoTextView) rootView.findViewById(R.id.tv_latest_ver);

        rlOpenSource = (RelativeLayout) rootView.findViewById(R.id.rl_open)   ;
        rlSyarat = (RelativeLayout) rootView.findViewById(R.id.rl_syarat);
        rlTnc = (RelativeLayout) rootView.findViewById(R.id.rl_privacy);

        rlOpenSource.setOnClickListener(this);
        rlSyarat.setOnClickListener(this);
        rlTnc.setOnClickListener(this);

        wv_main_about.getSettings().setBuiltInZoomControls(false);
        // Returning true stops the WebView from loading the web link itself after handing it to
        // ACTION_VIEW; other schemes return false and load in place.
        wv_main_about.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                    view.getContext().startActivity(
                            new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                } else {
                    return false;
                }
            }
        });

        wv_main_about.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Consuming ACTION_MOVE keeps the WebView from scrolling by drag, while taps and other
        // events still reach it.
        wv_main_about.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return (motionEvent.getAction() == MotionEvent.ACTION_MOVE);
            }
        });
        init();
        // Resets the default locale to "in" once the view is built.
        Locale.setDefault(new Locale("in"));
        return rootView;
    }

    private void init() {
        wv_main_about.loadUrl("https://cdn.app.example/1.0/card/about.html");

        String current = CommonUtility.getVersionName(getActivity());
        tvCurrentVer.setText(getActivity().getResources().getString(R.string.current_version) + " " + current);

        String latestVersion;
        String prefLatest = PreferenceUtility.getInstance().getPreferenceString(getActivity(), "SP_KEY_VERSION_LATEST");
        // A missing preference falls back to the current version.
        if(prefLatest == null){
            latestVersion = current;
        } else {
            latestVersion = PreferenceUtility.getInstance().getPreferenceString(getActivity(), "SP_KEY_VERSION_LATEST");
        }
        // When versionCompare ranks current at or above the stored value, current is shown; for
        // example, a stored value equal to current, or one ranked lower, both display current.
        if (CommonUtility.versionCompare(current, latestVersion) >= 0) {
            latestVersion = current;
        }
        tvLatestVer.setText(getActivity().getResources().getString(R.string.latest_version) + " " + latestVersion);
    }

    @Override
    public void onClick(View view) {
        // The privacy and terms rows open the same TermConditionActivity and differ only in the
        // acknowledge_display_policy extra: true from the privacy row, false from the terms row.
        if (view.getId() == R.id.rl_privacy) {
            Intent intent = new Intent(getActivity(), TermConditionActivity.class);
            intent.putExtra("acknowledge_display_policy", true);
            startActivity(intent);
        } else if (view.getId() == R.id.rl_syarat) {
            Intent intent = new Intent(getActivity(), TermConditionActivity.class);
            intent.putExtra("acknowledge_display_policy", false);
            startActivity(intent);
        } else if (view.getId() == R.id.rl_open) {
            Intent intent = new Intent(getActivity(), MainOpenSourceActivity.class);
            startActivity(intent);
        }
    }
}
