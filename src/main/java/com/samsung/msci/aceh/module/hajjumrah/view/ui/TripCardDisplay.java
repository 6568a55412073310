/*
 * Shows one hajj/umrah trip card: a title, an optional picture, a mark icon and a local HTML page
 * in a WebView. The page path is rebuilt from the card's detail URL under DownloadUtility's root
 * path. initView inflates the layout and caches its views in a MagicViewHolder stored as the
 * view's tag. bindView reads that tag to refill the same views for the current card, so initView
 * must run on a view before bindView. Tapping the mark icon asks the OnCheckTripListener to toggle
 * the mark, and initBehavour places the CardType buttons into the center or side slots.
 */
package com.samsung.msci.aceh.module.hajjumrah.view.ui;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.msci.aceh.basecardadapter.model.BaseCard;
import com.samsung.msci.aceh.basecardadapter.model.CardType;
import com.samsung.msci.aceh.basecardadapter.utility.BaseCardDisplay;
import com.samsung.msci.aceh.basecardadapter.view.ViewContainer;
import com.samsung.msci.aceh.module.hajjumrah.R;
import com.samsung.msci.aceh.module.hajjumrah.model.HajjCard;
import com.samsung.msci.aceh.module.hajjumrah.model.TripCard;
import com.samsung.msci.aceh.module.hajjumrah.utility.DownloadUtility;
import com.samsung.msci.aceh.module.hajjumrah.view.HajjCardDetailActivity;
import com.samsung.msci.aceh.module.hajjumrah.view.OnCheckTripListener;

import java.util.ArrayList;
import java.util.List;

public class TripCardDisplay extends BaseCardDisplay implements
        View.OnClickListener {

    private OnCheckTripListener listener;
    /**
     * Rows are slots: row 0 is the center button, row 1 the left and row 2 the right. Each row
     * holds container, text and icon ids, passed to CardType.adjustLayout in that order.
     */
    private int[][] btnIds = {
            {R.id.bt_llHajjCardCenterButton, R.id.tv_llHajjCardCenterButton,
                    R.id.iv_llHajjCardCenterButton},
            {R.id.rlHajjCardLeftButton, R.id.tv_rlHajjCardLeftButton,
                    R.id.iv_rlHajjCardLeftButton},
            {R.id.llHajjCardRightButton, R.id.tv_llHajjCardRightButton,
                    R.id.iv_llHajjCardRightButton}
    };

    private TripCard tripCard;
    private Context context;

    public TripCardDisplay(Context context, LayoutInflater inflater,
                           BaseCard card) {
        super(context, inflater, card);
        this.context = context;
        this.tripCard = (TripCard) card;
    }

    public void setListener(OnCheckTripListener listener){
        this.listener = listener;
    }

    /**
     * Only applies padding, the dimension in pixels, equally on all four sides of the given view.
     */
    private void setCardBackground(View contentView){
        int padding = (int) (context.getResources().getDimensionPixelSize(R.dimen.hajj_dialog_padding));
        contentView.setPadding(padding, padding, padding, padding);
    }

    /**
     * A mark value of exactly 1 shows the marked icon; any other value, including 0, shows the
     * unmarked one.
     */
    private void setCardMark(View imageView){
        if(tripCard.getMarked() == 1){
            imageView.setBackgroundResource(R.drawable.icon_mark_marked);
        }else{
            imageView.setBackgroundResource(R.drawable.icon_mark_unmarked);
        }
    }

    @Override
    public View initView(ViewGroup parent) {
        View contentView = inflater.inflate(R.layout.hajj_detail_card, null, false);
        View textView = contentView.findViewById(R.id.ll_fragment_hajj_main_content);
        View imageView = contentView.findViewById(R.id.iv_hajj_trip_mark);
        WebView wvCard = (WebView) contentView.findViewById(R.id.wv_detail);
        wvCard.getSettings().setAllowContentAccess(true);
        wvCard.getSettings().setAllowFileAccess(true);
        wvCard.setWebViewClient(new WebViewClient(){
            // Remembers whether the current load hit an error, so onPageFinished, which still runs
            // after a failed load, does not show the WebView again.
            private boolean failed;

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (!failed) {
                    wvCard.setVisibility(View.VISIBLE);
                }
                // Reset after every finished load so the next load starts out able to become
                // visible.
                failed = false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                failed = true;
                wvCard.setVisibility(View.GONE);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from following any link, so the card page never
                // navigates away.
                return true;
            }
        });
        wvCard.setBackgroundColor(context.getResources().getColor(R.color.liteGray));
        // Consuming the long press keeps the WebView from starting its default long-press
        // handling, such as text selection.
        wvCard.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        String url = tripCard.getDetailUrl();
        String rootPath = DownloadUtility.getRootPath();
        String searchedPath = "/.hajjomra";
        // Keeps only the part of the detail URL from "/.hajjomra" onward and puts the local root
        // in front. For example, a root R and a detail URL ending in /.hajjomra/a/b.html give
        // R/.hajjomra/a/b.html. A URL without "/.hajjomra" makes indexOf return -1 and substring
        // throw.
        url = rootPath + url.substring(url.indexOf(searchedPath));
        wvCard.loadUrl("file:///" + url);

        setCardBackground(textView);
        setCardMark(imageView);

        MagicViewHolder viewHolder = new MagicViewHolder();
        viewHolder.imageView = (ImageView) contentView
                .findViewById(R.id.img_fragment_main_hajj);
        viewHolder.marker = imageView;
        Log.d("MARK TRACE", "Register onclick");
        viewHolder.marker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("TRIP_MARK", "initView tripCard : " +
                                "id:" + tripCard.getCardId() +
                                " subCategoryId:" + tripCard.getSubCategoryId() +
                                " day:" + tripCard.getDayOrder() +
                                " marked:" + tripCard.getMarked());
                // Asks for the opposite of the current state: a card marked 1 requests unmarking,
                // any other value requests marking. The card itself is not changed here, and the
                // icon changes only when setCardMark runs again in bindView.
                boolean isChecked = (tripCard.getMarked() == 1) ? false : true;
                if(isChecked){
                    Log.d("MARK TRACE", "Masuk marking");
                }
                // setListener must have been called before the first tap, or this call throws a
                // NullPointerException.
                listener.onCheckTripItem(tripCard, isChecked);
            }
        });
        viewHolder.background = textView;

        ViewGroup vg = (ViewGroup) textView;
        TextView title = (TextView) contentView
                .findViewById(R.id.txt_title_main_hajj);
        title.setText(tripCard.getTitle());
        viewHolder.title = title;

        View pic = viewHolder.imageView;
        // text
        for (ViewContainer element : viewContainers) {
            // Holder views are stored in the same order as viewContainers, and bindView matches
            // them by index.
            viewHolder.addHolderView(element.createView(context, vg));
        }

        // The "TEXT" variant hides the picture.
        if ("TEXT".equals(tripCard.getVariant())) {
            pic.setVisibility(View.GONE);
        }

        // bindView reads this holder back from the tag, so the tag must not be replaced elsewhere.
        contentView.setTag(viewHolder);

        return contentView;
    }

    @Override
    public void bindView(View contentView) {
        // Works only on a view made by initView; any other tag fails this cast.
        MagicViewHolder hd = (MagicViewHolder) contentView.getTag();
        hd.title.setText(tripCard.getTitle());
        View textView = hd.background;
        View imageView = contentView.findViewById(R.id.iv_hajj_trip_mark);
        setCardBackground(textView);
        setCardMark(imageView);
        WebView wvCard = (WebView) contentView.findViewById(R.id.wv_detail);
        String url = tripCard.getDetailUrl();
        // Same path rebuild as in initView, and the same "/.hajjomra" requirement.
        url = DownloadUtility.getRootPath() + url.substring(url.indexOf("/.hajjomra"));
        wvCard.loadUrl("file:///" + url);
        View marker = hd.marker;
        hd.imageView = (ImageView) contentView
                .findViewById(R.id.img_fragment_main_hajj);
        View pic = hd.imageView;

        // Replaces the listener set in initView so the tap acts on the card now bound to this
        // view. It also shows a toast when the tap asks for marking.
        marker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = (tripCard.getMarked() == 1) ? false : true;
                if (checked)
                    Toast.makeText(context, context.getResources().getString(R.string.sign_card), Toast.LENGTH_LONG).show();

                listener.onCheckTripItem(tripCard, checked);

            }
        });

        // text
        for (int i = 0; i < viewContainers.size(); i++) {
            // reinit or redata function
            ViewContainer element = viewContainers.get(i);
            // reinit
            element.reinitView(hd.getHolderView(i));
        }
        // Only hides the picture.
        if ("TEXT".equals(tripCard.getVariant())) {
            pic.setVisibility(View.GONE);
        }

    }

    @Override
    public void initBehavour(View contentView) {
        ViewGroup btnHajjCardLeftButton, btnHajjCardCenterButton, btnHajjCardRightButton;
        btnHajjCardCenterButton = (ViewGroup) contentView
                .findViewById(btnIds[0][0]);
        btnHajjCardLeftButton = (ViewGroup) contentView
                .findViewById(btnIds[1][0]);
        btnHajjCardRightButton = (ViewGroup) contentView
                .findViewById(btnIds[2][0]);

        boolean isBtnAvailable = (btnHajjCardCenterButton != null)
                && (btnHajjCardLeftButton != null)
                && (btnHajjCardRightButton != null);

        // Hide all buttons before laying them out
        if (isBtnAvailable) {
            btnHajjCardCenterButton.setVisibility(View.GONE);
            btnHajjCardLeftButton.setVisibility(View.GONE);
            btnHajjCardRightButton.setVisibility(View.GONE);

            // A single card type takes the center slot. Otherwise type i takes slot i+1, left then
            // right, so at most two types fit.
            if (cardTypes.size() == 1) {
                CardType type = (CardType) cardTypes.get(0);
                type.adjustLayout(btnIds[0][0], btnIds[0][1], btnIds[0][2]);
            } else {
                for (int i = 0; i < cardTypes.size(); i++) {
                    CardType type = (CardType) cardTypes.get(i);
                    type.adjustLayout(btnIds[i + 1][0], btnIds[i + 1][1],
                            btnIds[i + 1][2]);
                }

            }

            // Runs after every slot has been laid out, once for each type in the same order.
            for (int i = 0; i < cardTypes.size(); i++) {
                CardType type = (CardType) cardTypes.get(i);
                type.initBehaviour(context, contentView);
            }

        } else {
            Log.d("DEBUG", "continue init lower button : " + isBtnAvailable);
        }
    }

    @Override
    public void setCard(BaseCard mCard) {
        // Keeps the typed field in step with the base card, so reusing this display for another
        // card updates every later bind and tap.
        super.setCard(mCard);
        this.tripCard = (TripCard) mCard;
    }

    /**
     * Caches the views found in initView so bindView can refill them without looking them up
     * again, apart from the mark icon, WebView and picture.
     */
    private static class MagicViewHolder {

        private View background;
        private TextView title;
        private ImageView imageView;
        private View marker;
        private List<View> views;

        public MagicViewHolder() {
            views = new ArrayList<View>();
        }

        public View getHolderView(int i) {
            return views.get(i);
        }

        public void addHolderView(View view) {
            views.add(view);
        }
    }

    @Override
    public void onClick(View v) {
        // Opens HajjCardDetailActivity only when the card has a detail URL. It passes title,
        // urlDetail and cardId as extras, and it needs the card to be a HajjCard for the cast.
        if (getCard() != null && ((HajjCard) getCard()).getDetailUrl() != null) {
            Intent detailIntent = new Intent(context,
                    HajjCardDetailActivity.class);
            detailIntent.putExtra("title", getCard().getTitle());
            Log.d("DEBUG", "Detail url Hajj Card Display " + ((HajjCard) getCard()).getDetailUrl());
            detailIntent.putExtra("urlDetail",
                    ((HajjCard) getCard()).getDetailUrl());
            detailIntent.putExtra("cardId", getCard().getCardId());
            context.startActivity(detailIntent);
        }
    }
}
