/*
 * Shows either the privacy policy or the terms page in a WebView, chosen from the
 * acknowledge_display_policy extra of the hosting activity's intent. onCreateView sets policyType,
 * looks up the WebView, error panel and loading indicator, installs a WebViewClient that toggles
 * them as pages start, finish or fail, and calls loadPolicyPage, which the reload button also
 * calls. In onResume a scroll view gets side and bottom margins from system-bar insets.
 * updateAcknowledgement stores a flag from the activity that this class only logs.
 */
package com.samsung.msci.aceh.features.main.presentation.about;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;

import com.samsung.msci.aceh.R;

import app.common.util.CommonUtility;


import java.util.Locale;

public class TermConditionFragment extends Fragment {

    /**
     * Lowercase tags compared against policyType in loadPolicyPage; onCreateView sets policyType
     * to one of these two.
     */
    private static String privacyPolicyType = "privacy", termsPolicyType = "terms";
    private WebView policyWebView;
    private String policyType;
    private TextView errorCodeText;

    private View errorLayout;
    private TextView errorText;
    private View loadingIndicator;
    private Button reloadButton;
    /**
     * Set only by updateAcknowledgement and read only for logging; which page loads depends on
     * policyType, not on this field.
     */
    Boolean acknowledgedPolicy;

    /**
     * Does nothing while policyType is null; otherwise it sets the failure message for the chosen
     * page before loading it, so a failed load names the right document.
     */
    private void loadPolicyPage() {
        if (policyType != null) {
            // Any value other than privacy, in any letter case, falls to the terms branch; e.g.
            // "terms" loads term_policy.html.
            if (policyType.toLowerCase().equals(privacyPolicyType)) {
                errorText.setText(getResources().getString(R.string.term_condition_load_failed_message,
                        getResources().getString(R.string.main_left_menu_privacy).toLowerCase()));
                // JavaScript and automatic image loading are switched on only in the privacy
                // branch; the terms page loads with the WebView's current settings.
                policyWebView.getSettings().setLoadsImagesAutomatically(true);
                policyWebView.getSettings().setJavaScriptEnabled(true);
                policyWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
                policyWebView.loadUrl(CommonUtility.serverUrl(getContext(), "https://cdn.content-host.example/1.0/app-card/privacy.html"));
            } else {
                errorText.setText(getResources().getString(R.string.term_condition_load_failed_message,
                        getResources().getString(R.string.term_condition).toLowerCase()));
                policyWebView.loadUrl(CommonUtility.serverUrl(getContext(), "https://cdn.content-host.example/1.0/app-card/term_policy.html"));
            }
        }
    }

    private void onReloadClicked(View view) {
        loadPolicyPage();
    }

    /**
     * Sets left, bottom and right margins from system-bar insets and leaves the top margin
     * untouched; the view's layout params must be MarginLayoutParams for the cast, and CONSUMED
     * stops the insets at this view.
     */
    private static WindowInsetsCompat applyMarginInsets(View v, WindowInsetsCompat windowInsets) {
        Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        mlp.leftMargin = insets.left;
        mlp.bottomMargin = insets.bottom;
        mlp.rightMargin = insets.right;
        v.setLayoutParams(mlp);
        return WindowInsetsCompat.CONSUMED;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //initialize embedded term and condition
        Boolean isPrivacyPolicy = getActivity().getIntent().getBooleanExtra("acknowledge_display_policy", false);
        if (isPrivacyPolicy)
            policyType = privacyPolicyType;
        else
            policyType = termsPolicyType;

        if (acknowledgedPolicy != null) Log.d("DEBUG", " policy masuk : " + acknowledgedPolicy + " onCreateView()");
        // Inflate the layout for this fragment
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_term_condtion, container, false);
        policyWebView = (WebView) view.findViewById(R.id.wv_main_term_condition);
        policyWebView.getSettings().setBuiltInZoomControls(false);

        //reload button
        errorLayout = view.findViewById(R.id.ll_error);
        errorLayout.setVisibility(View.GONE);
        errorCodeText = (TextView) view.findViewById(R.id.tv_error_code);
        errorText = (TextView) view.findViewById(R.id.tv_error);
        loadingIndicator = view.findViewById(R.id.pi_loading);
        reloadButton = (Button) view.findViewById(R.id.btn_reload);
        reloadButton.setOnClickListener(v -> onReloadClicked(v));

        policyWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                errorLayout.setVisibility(View.GONE);
                if (url!=null&&url.startsWith("http://")) {
                    view.getContext().startActivity(
                            new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                }else{
                    loadingIndicator.setVisibility(View.VISIBLE);
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loadingIndicator.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                errorLayout.setVisibility(View.GONE);
                loadingIndicator.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only a failed main document shows the error panel with its description; failures
                // of sub-resources such as images are ignored.
                if (!request.isForMainFrame()) return;
                errorLayout.setVisibility(View.VISIBLE);
                errorCodeText.setText(getResources().getString(R.string.web_load_failed_error_code,error.getDescription()));
            }
        });
        policyWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Returning true for ACTION_MOVE keeps move events from the WebView's own touch handling,
        // so dragging does not scroll the page inside it; taps and other actions still pass
        // through.
        policyWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return event.getAction() == MotionEvent.ACTION_MOVE;
            }
        });
        loadPolicyPage();
        // Sets the JVM-wide default locale to Indonesian after the page load has started, which
        // affects all later default-locale formatting in the process.
        Locale.setDefault(new Locale("id"));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered once the view exists; each resume replaces the earlier listener on the same
        // view.
        ViewCompat.setOnApplyWindowInsetsListener(requireView().findViewById(R.id.sv_main_open_source_license), (v, windowInsets) -> applyMarginInsets(v, windowInsets));
    }

    public void updateAcknowledgement(Bundle bundle) {
        // runOnUiThread runs the block at once when already on the UI thread and otherwise posts
        // it; getActivity() must be non-null when this is called.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                // getBoolean yields false if the bundle lacks the key, and the result is
                // autoboxed, so acknowledgedPolicy is never null after this line.
                acknowledgedPolicy = bundle.getBoolean("acknowledge_display_policy");
                if (acknowledgedPolicy != null)
                    Log.d("DEBUG", " policy masuk : " + acknowledgedPolicy);
            }
        });
    }
}
