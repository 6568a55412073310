/*
 * Shows the open-source license page in a WebView, with a loading indicator and an error panel
 * that has a reload button. onCreateView looks up the views, installs a WebViewClient that toggles
 * the indicator and the error panel as pages start, finish or fail, and starts the first load.
 * Both the first load and the reload button go through loadLicensePage, which loads the address
 * serverUrl derives from a fixed license page URL.
 */
package com.samsung.msci.aceh.features.main.presentation.about;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.samsung.msci.aceh.R;

import app.common.util.CommonUtility;
import logging.Logger;

public class MainOpenSourceLicenseFragment extends Fragment {
    private WebView licenseWebView;
    private View errorLayout;
    private TextView errorCodeText;
    private View loadingIndicator;
    private Button reloadButton;
    /**
     * Loads whatever address CommonUtility.serverUrl returns for the fixed license URL; the
     * client's onPageStarted then hides any earlier error panel.
     */
    private void loadLicensePage() {
        licenseWebView.loadUrl(CommonUtility.serverUrl(getContext(), "https://cdn.content-host.example/1.0/app-card/lisensi.html"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.log("ONCREATEVIEW", this);
        View view = inflater.inflate(R.layout.main_open_source_license_fragment, container, false);
        licenseWebView = view.findViewById(R.id.wv_main_open_source_license);
        licenseWebView.getSettings().setBuiltInZoomControls(false);

        //reload button
        errorLayout = view.findViewById(R.id.ll_error);
        // Stays hidden until a main-frame load fails.
        errorLayout.setVisibility(View.GONE);
        errorCodeText = (TextView) view.findViewById(R.id.tv_error_code);
        loadingIndicator = view.findViewById(R.id.pi_loading);
        reloadButton = (Button) view.findViewById(R.id.btn_reload);
        reloadButton.setOnClickListener(v -> onReloadClicked(v));

        licenseWebView.setWebViewClient(new WebViewClient() {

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

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Hides the indicator when loading ends; an error panel already shown stays
                // visible.
                loadingIndicator.setVisibility(View.GONE);
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                errorLayout.setVisibility(View.GONE);
                loadingIndicator.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Failures of images, scripts and other sub-resources are ignored; only a failed
                // main page shows the panel with the error description.
                if (!request.isForMainFrame()) return;
                errorLayout.setVisibility(View.VISIBLE);
                errorCodeText.setText(getResources().getString(R.string.web_load_failed_error_code,error.getDescription()));
            }

        });
        licenseWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        loadLicensePage();
        return view;
    }

    private void onReloadClicked(View view){
        loadLicensePage();
    }
}
