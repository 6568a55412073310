/*
 * Turns WHAT_INIT_VIEW messages into UI work on its HajjCardDetailFragment: it sets the title text
 * and loads the detail URL into the card WebView, reading both through the fragment's getters. It
 * is bound to the looper of the thread that constructs it.
 */
package com.samsung.msci.aceh.module.hajjumrah.view;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.WebSettings;

import androidx.fragment.app.Fragment;

public class HajjCardDetailHandler extends Handler {
    private HajjCardDetailFragment fragment;

    public static final int WHAT_INIT_VIEW = 0x00;

    public HajjCardDetailHandler(Fragment fragment) {
        setFragment(fragment);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        // Any other message code is ignored.
        switch (msg.what) {
            case WHAT_INIT_VIEW:
                initView();
                break;
            default:
                break;
        }
    }

    private void initView() {
        getFragment().getTxtTitle().setText(getFragment().getTitle());
        getFragment().getWvCard().loadUrl(getFragment().getUrlDetail());

        // These settings are applied after loadUrl has been issued. LOAD_NO_CACHE makes loads go
        // to the source rather than the WebView cache.
        getFragment().getWvCard().getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        getFragment().getWvCard().getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
    }

    public HajjCardDetailFragment getFragment() {
        return fragment;
    }

    /**
     * Takes a plain Fragment and casts it. A fragment of another type makes the cast fail, the
     * exception is logged, and the field keeps its earlier value, which is null when called from
     * the constructor.
     */
    public void setFragment(Fragment fragment) {
        try {
            this.fragment = (HajjCardDetailFragment) fragment;
        } catch (ClassCastException e) {
            Log.e("HajjCardDetailActivity", "setFragment() HajjCardDetailHandler : " + e.getMessage());
        } finally {
            Log.e("HajjCardDetailActivity", "fragment HajjCardDetailHandler must be type of HajjCardDetailFragment");
        }
    }
}
