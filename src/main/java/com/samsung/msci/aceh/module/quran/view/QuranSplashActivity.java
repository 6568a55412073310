/*
 * Shows a page in a WebView once the controller has prepared its data, with a button that saves a
 * preference flag and closes the screen. onCreate builds a progress dialog and gets a
 * QuranSplashHandler and a QuranSplashController from Factory. It then asks the controller to
 * initialise data under QURAN_ITEM_SETTING_LAJNAH. The handler reaches back through getDialog,
 * getController and getWebview, and calls initDataWebView when an unzip finishes. The path
 * templates are shared with the handler and controller.
 */
package com.samsung.msci.aceh.module.quran.view;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.samsung.msci.aceh.module.quran.R;
import com.samsung.msci.aceh.module.quran.controller.QuranSplashController;
import com.samsung.msci.aceh.module.quran.utility.Factory;
import com.samsung.msci.aceh.module.quran.utility.PreferenceUtility;
import com.samsung.msci.aceh.module.quran.view.ui.QuranCustomSpinnerProgressDialog;
import app.analytics.AnalyticsLogger;

import java.util.Locale;

public class QuranSplashActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Preference key that onClick stores as true.
     */
    public static final String KEY_FIRST_TIME = "second_time";

    public static final String FILE_TEMP_LAJNAH = "lajnah";

    public static final String DOWNLOAD_LAJNAH_KEY = "lajnah";

    /**
     * Relative path template with three %s slots.
     */
    public static final String DOWNLOAD_LAJNAH = "quran-info/lajnah/%s/%s/%s.zip";

    /**
     * Two-slot template; the handler fills it with "ID" and "id", giving "lajnah/ID/id".
     */
    public static final String LAJNAH_PATH = "lajnah/%s/%s";

    /**
     * Menu id the handler reads in showData; because it is a mutable static, a change affects
     * every instance.
     */
    public static int MENU_LAJNAH = 2;

    private QuranSplashController mController;

    public static final String QURAN_ITEM_SETTING_LAJNAH = "QURAN_ITEM_SETTING_LAJNAH";

    public static final String LAJNAH_FIRST_TIME = "lajnah_first_time";

    private QuranSplashHandler handler;

    private QuranCustomSpinnerProgressDialog dialog;

    private View ll_splash_quran;

    private WebView webview;

    private WebViewClient client = new WebViewClient() {
        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean result = false;
            if (url != null && url.startsWith("http://")) {
                view.getContext().startActivity(
                        new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                result = true;
            }

            return result;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	// Created first; the handler takes it through getDialog when an unzip starts.
	dialog = new QuranCustomSpinnerProgressDialog(QuranSplashActivity.this);
        handler = Factory.getInstance().createSplashQuranHandler(this);
        mController = Factory.getInstance().createSplashController(handler, this);
        Factory.getInstance().setFullscreenActivity(this, null);
        setContentView(R.layout.activity_quran_splash);
        // The view is cast to Button, so the layout must use a Button for this id; the null check
        // lets layouts omit it.
        ll_splash_quran = findViewById(R.id.ll_splash_quran);
        if (ll_splash_quran != null) {
            Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
            ((Button) ll_splash_quran).setTypeface(font);
            ((Button) ll_splash_quran).setOnClickListener(this);
        }
        AnalyticsLogger.logEvent("SCREEN_LAJNAH", getApplicationContext());
        webview = (WebView) findViewById(R.id.wv_quran_image_about);
        // Wide viewport plus overview mode fits the page to the screen width, and built-in zoom
        // controls let the user zoom in.
        if (webview != null) {
            WebSettings settings = webview.getSettings();
            settings.setBuiltInZoomControls(true);
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            webview.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
            webview.setWebViewClient(client);
            webview.setWebChromeClient(new WebChromeClient());
            webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        }
        // Runs after the views and dialog exist, because handler steps it may trigger read them
        // through the getters.
        mController.initData(this, QURAN_ITEM_SETTING_LAJNAH);
        // Changes the process-wide default locale, so later locale-dependent formatting anywhere
        // in the app uses it, not just this screen.
        Locale.setDefault(new Locale("in"));
    }


    /**
     * Called by the handler when an unzip ends; it passes the path back to the controller.
     */
    public void initDataWebView(String pathUnzip) {
        mController.initDataAboutWebView(pathUnzip);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_splash_quran) {
            PreferenceUtility.getInstance().saveData(getApplicationContext(), KEY_FIRST_TIME,
                    true);
            finish();
        }
    }

    public QuranSplashController getController() {
        return this.mController;
    }

    public WebView getWebview() {
        return webview;
    }


    public void setWebview(WebView webview) {
        this.webview = webview;
    }


    public QuranCustomSpinnerProgressDialog getDialog() {
        return dialog;
    }
    
    @Override
    public void onStop(){
	super.onStop();
	// Dismisses and drops the dialog. After this, getDialog returns null, so the handler's start
	// step shows nothing.
	if (dialog != null) {
	    dialog.dismissDialog();
	    dialog = null;
	}
    }
}
