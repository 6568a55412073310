/*
 * Shows one hajj card in detail: a WebView renders a local HTML file, and a composer builds the
 * card's native views into the same root layout. getInstance packs the caller's values into the
 * argument Bundle. onCreateView then creates the handler and controller, unpacks the arguments
 * into fields and builds the UI, in that order. Because prepareData runs before initUI, the title
 * and URL that HajjCardDetailHandler reads through the getters are already set when the UI is
 * built. A WebView load error hides the main card container.
 */
package com.samsung.msci.aceh.module.hajjumrah.view;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.samsung.msci.aceh.basecardadapter.utility.BaseCardComposer;
import com.samsung.msci.aceh.module.hajjumrah.R;
import com.samsung.msci.aceh.module.hajjumrah.controller.HajjCardDetailController;
import com.samsung.msci.aceh.module.hajjumrah.model.HajjCard;
import com.samsung.msci.aceh.module.hajjumrah.utility.DownloadUtility;
import com.samsung.msci.aceh.module.hajjumrah.utility.HajjCardUtility;
import com.samsung.msci.aceh.module.hajjumrah.view.ui.HajjCardComposer;
import com.samsung.msci.aceh.utility.analytic.AnalyticUtility;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class HajjCardDetailFragment extends Fragment {
    private HajjCardDetailController controller;
    private HajjCardDetailHandler handler;
    private String title;
    private String urlDetail;
    private String cardId;
    private boolean isFavorited;
    private String localAssetUrl;
    private WebView wvCard;
    private TextView txtTitle;
    private LayoutInflater inflater;
    private LinearLayout llMainCard;
    /**
     * Starts true and is set to false by the WebView client's onReceivedError; once it is false,
     * every later resource load hides llMainCard. Nothing here sets it back to true.
     */
    boolean isSuccess = true;
    private HajjCard card;

    /**
     * Bundle keys written by getInstance; prepareData reads back the title, URL, card id, favorite
     * flag and local asset name under the same keys, so renaming a key on one side makes that read
     * return null, or false for the flag.
     */
    public static final String titleArgumentKey = "title";
    public static final String urlDetailArgumentKey = "urlDetail";
    public static final String cardIdArgumentKey = "cardId";
    public static final String favoritedArgumentKey = "isFavorited";
    public static final String localAssetUrlArgumentKey = "localAssetUrl";
    public static final String categoryArgumentKey = "category";
    /**
     * Suffix added to the local asset name to form the file name; for example, "step1" becomes
     * "step1.html".
     */
    public static final String localAssetUrlExtension = ".html";

    public HajjCardDetailFragment() {
    }

    /**
     * A static factory keeps the values in the argument Bundle, which the framework restores when
     * it recreates the fragment. The category is stored there, but prepareData does not read it.
     */
    public static HajjCardDetailFragment getInstance(String category, String urlDetail, String title, String cardId, String localAssetUrl, boolean isFavorited) {
        HajjCardDetailFragment fragment = new HajjCardDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString(HajjCardDetailFragment.titleArgumentKey, title);
        bundle.putString(HajjCardDetailFragment.urlDetailArgumentKey, urlDetail);
        bundle.putBoolean(HajjCardDetailFragment.favoritedArgumentKey, isFavorited);
        bundle.putString(HajjCardDetailFragment.cardIdArgumentKey, cardId);
        bundle.putString(HajjCardDetailFragment.localAssetUrlArgumentKey, localAssetUrl);
        bundle.putString(HajjCardDetailFragment.categoryArgumentKey, category);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        this.inflater = inflater;
        View root = inflater.inflate(R.layout.fragment_hajj_card_detail, container, false);
        // Order matters: the handler and controller must exist before initUI calls
        // getController().initView(), and prepareData must fill the title, URL and card before
        // initUI hands the card to the composer.
        initMVC();
        prepareData();
        initUI(root);
        // Replaces the process-wide default locale with the "in" language code once the view is
        // built, so locale-sensitive formatting elsewhere in the app is affected too, not only
        // this fragment.
        Locale locale = new Locale("in");
        Locale.setDefault(locale);
        return root;
    }

    private void initMVC() {
        setHandler(new HajjCardDetailHandler(this));
        setController(new HajjCardDetailController(getHandler(), this));
    }

    /**
     * Unpacks the arguments and resolves the card. A null at any point, such as absent arguments,
     * an absent URL or no activity, throws NullPointerException, which is only logged. The
     * remaining steps, including the card lookup and the analytics event, are then skipped, and
     * those fields stay null.
     */
    private void prepareData() {
        try {
            cardId = getArguments().getString(HajjCardDetailFragment.cardIdArgumentKey);
            setFavorited(getArguments().getBoolean(HajjCardDetailFragment.favoritedArgumentKey));
            setTitle(getArguments().getString(HajjCardDetailFragment.titleArgumentKey));
            urlDetail = getArguments().getString(HajjCardDetailFragment.urlDetailArgumentKey);
            urlDetail = "file:///" + (DownloadUtility.getRootPath() + urlDetail.substring(urlDetail.indexOf("/.hajjomra")));
            localAssetUrl = getArguments().getString(HajjCardDetailFragment.localAssetUrlArgumentKey);
            setCard(HajjCardUtility.getCardById(getActivity(), cardId));
            // When a local asset name is given, the URL points at one HTML file inside that
            // folder: ".../doa/" plus "step1" gives ".../doa/step1.html". Without one, the folder
            // URL is kept.
            if (localAssetUrl != null && urlDetail != null)
                urlDetail = urlDetail + localAssetUrl + localAssetUrlExtension;
            Map<String, String> bundle = new HashMap<>();
            bundle.put("TITLE", getTitle());
            AnalyticUtility.logAnalytics("HAJJ_CARD_DETAIL", bundle, getActivity().getApplicationContext());
        } catch (NullPointerException e) {
            Log.d("HajjCardDetailActivity", "error in prepareDate() HajjCardDetail : " + e.getLocalizedMessage());
        }
    }

    private void initUI(View root) {
        setWvCard((WebView) root.findViewById(R.id.wv_card));
        setTxtTitle((TextView) root.findViewById(R.id.txt_title_card));
        llMainCard = (LinearLayout) root.findViewById(R.id.ll_main_card);

        getWvCard().setBackgroundColor(getActivity().getResources().getColor(R.color.liteGray));
        getWvCard().getSettings().setAllowContentAccess(true);
        getWvCard().getSettings().setAllowFileAccess(true);
        getWvCard().setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                isSuccess = false;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                // After any error, the first resource load hides the whole card container, so the
                // card area disappears rather than showing a partly failed page.
                if (!isSuccess)
                    llMainCard.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true cancels every navigation the page starts, such as tapping a link,
                // so the WebView keeps showing the card file.
                return true;
            }
        });
        // Consuming the long click stops the WebView's default long-press handling, such as text
        // selection.
        getWvCard().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        getController().initView();

        // The composer builds native views for the card found in prepareData and wires their
        // behaviour onto root; it uses the inflater saved in onCreateView. Any exception is logged
        // and leaves the UI without those views, and result records the outcome for the final log
        // line.
        BaseCardComposer composer = HajjCardComposer.getComposer();
        String result = " failed ";
        try {
            composer.compose(getCard(), inflater, getActivity()).initBehavour(root);
            result = " success ";
        } catch (Exception e) {
            Log.e("HajjCardDetailActivity", "initUI(View root) : " + e.getMessage());
        } finally {
            Log.d("HajjCardDetailActivity", "initUI(View root)" + result + "to build UI");
        }
    }

    public HajjCard getCard() {
        return card;
    }

    public void setCard(HajjCard card) {
        this.card = card;
    }

    public boolean isFavorited() {
        return isFavorited;
    }

    public void setFavorited(boolean isFavorited) {
        this.isFavorited = isFavorited;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Logs the URL on every call, so each read by the handler also shows in the debug log.
     */
    public String getUrlDetail() {
        Log.d("HajjCardDetailActivity", "url : " + urlDetail);
        return urlDetail;
    }

    public void setUrlDetail(String urlDetail) {
        this.urlDetail = urlDetail;
    }

    public WebView getWvCard() {
        return wvCard;
    }

    public void setWvCard(WebView wvCard) {
        this.wvCard = wvCard;
    }

    public TextView getTxtTitle() {
        return txtTitle;
    }

    public void setTxtTitle(TextView txtTitle) {
        this.txtTitle = txtTitle;
    }

    public HajjCardDetailController getController() {
        return controller;
    }

    public void setController(HajjCardDetailController controller) {
        this.controller = controller;
    }

    public HajjCardDetailHandler getHandler() {
        return handler;
    }

    public void setHandler(HajjCardDetailHandler handler) {
        this.handler = handler;
    }
}
