/*
 * Builds and rebinds the list-item view for one Card: a title, a favorite icon with separator, a
 * stack of child views produced by ViewContainers, and button behaviour set by CardTypes. newView
 * inflates the layout and fills a MagicViewHolder kept as the view's tag, and bindView later
 * reuses that holder to refresh a recycled view; getView does either, depending on the view it is
 * given. Child views are stored in the order of viewContainers, and rebinding calls reinitView
 * with the view at the same index, so the container list must keep its order between creation and
 * reuse. Tapping the favorite icon flips the card's state and hands the card to the
 * FavoriteCallBack.
 */
package com.samsung.msci.aceh.view.ui;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.samsung.msci.aceh.R;
import com.samsung.msci.aceh.controller.FavoriteCallBack;
import com.samsung.msci.aceh.model.Card;
import com.samsung.msci.aceh.utility.CardType;
import com.samsung.msci.aceh.utility.CardUtility;
import com.samsung.msci.aceh.utility.CommonUtility;
import com.samsung.msci.aceh.utility.analytic.AnalyticUtility;
import com.samsung.msci.aceh.view.CardDetail;
import com.samsung.msci.aceh.view.ImageDetailActivity;
import com.samsung.msci.aceh.features.main.presentation.main.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CardDisplay {
    Context context;
    LayoutInflater inflater;

    List<ViewContainer> viewContainers;
    List<CardType> cardTypes;

    Card card;
    /**
     * Must be set before any favorite tap, because toggleFavorite calls it without a null check.
     */
    FavoriteCallBack callback;

    public CardDisplay(Context context, LayoutInflater inflater, Card card) {
        this.context = context;
        this.inflater = inflater;
        this.card = card;
        viewContainers = new ArrayList<>();
        cardTypes = new ArrayList<>();
    }

    public void setFavoriteCallback(FavoriteCallBack callback) {
        this.callback = callback;
    }

    public void addViewContainer(ViewContainer container) {
        viewContainers.add(container);
    }

    /**
     * Replaces the list; views already built hold child views indexed by the old list's order.
     */
    public void setViewContainers(List<ViewContainer> viewContainers) {
        this.viewContainers = viewContainers;
    }

    public void setCardTypes(List<CardType> cardTypes) {
        this.cardTypes = cardTypes;
    }

    public void initTitle(ClickableTextView viewTitle) {
        String title = card.getTitle();
        // Only the part before the first '#' is shown, so a title "Prayer#123" appears as "Prayer"
        // before truncation.
        if (title.contains("#"))
            viewTitle.setText(CommonUtility.setTextTruncated(title.split("#")[0], true));
        else viewTitle.setText(CommonUtility.setTextTruncated(title, true));

        if (card.getDetailUrl() == null) {
            // Clearing the callback first stops a reused title from keeping the previous card's
            // click action when no new one is set below.
            viewTitle.setCallback(null);

            // Without a detail URL, a title click opens the image only when the card has an image
            // container and its category is WAL; the loop stops at the first such container and
            // uses its URL.
            for (int i = 0; i < viewContainers.size(); i++) {
                ViewContainer view = viewContainers.get(i);
                if (view instanceof ImageViewContainer) {
                    if ("WAL".equals(card.getCategoryId())) {
                        final ImageViewContainer cont = (ImageViewContainer) view;
                        viewTitle.setCallback(new ClickCallback() {
                            @Override
                            public void onClick(MotionEvent motionEvent) {
                                Intent intent = new Intent(context, ImageDetailActivity.class);
                                intent.putExtra("imageUrl", cont.getImageUrl());
                                intent.putExtra("from", card.getCategoryId());
                                intent.putExtra("cardId", card.getCardId());
                                // The activity is started only when isSpecialCard returns false
                                // for this variant and intent.
                                if (!CardUtility.isSpecialCard(card.getVariant(), context, intent)) {
                                    Log.e("tag", card.getCategoryId());
                                    context.startActivity(intent);
                                }
                            }
                        });
                        break;
                    }
                }
            }

        } else {
            viewTitle.setCallback(new ClickCallback() {
                @Override
                public void onClick(MotionEvent e) {
                    // Clearing the pending undo is best effort: when the context is not a
                    // MainActivity the cast fails and is logged, and the detail screen still
                    // opens.
                    try {
                        MainActivity activity = ((MainActivity)context);
                        activity.getFragment().getController().removeUndo();
                    } catch (ClassCastException e1) {
                        Log.d("dev.user", "CardDisplay.java initTitle " + e1.getLocalizedMessage());
                    }
                    Intent intent = new Intent(context, CardDetail.class);
                    intent.putExtra("title", card.getTitle());
                    intent.putExtra("urlDetail", card.getDetailUrl());
                    intent.putExtra("isFavorited", card.isFavorited());
                    intent.putExtra("cardId", card.getCardId());

                    if (!CardUtility.isSpecialCard(card.getVariant(), context, intent)) {
                        Log.e("tag", card.getCategoryId());
                        context.startActivity(intent);
                    }
                }
            });
        }
    }

    public View newView(ViewGroup parent, boolean isFavorited) {
        View view = inflater.inflate(R.layout.viewcontainer_card, null, false);
        MagicViewHolder holder = new MagicViewHolder();
        ViewGroup content = (ViewGroup) view.findViewById(R.id.ll_viewcontainer_content);
        final ClickableTextView viewTitle = (ClickableTextView) view.findViewById(R.id.tv_viewcontainer_title);
        initTitle(viewTitle);
        holder.title = viewTitle;
        final ImageView viewFavotite = (ImageView) view.findViewById(R.id.iv_main_favorite);
        final ImageView viewSeparator = (ImageView) view.findViewById(R.id.iv_icon_separator);

        updateFaveIcon(card, viewFavotite);
        // The listener calls toggleFavorite, which acts on this CardDisplay's card field at tap
        // time.
        viewFavotite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view instanceof ImageView)
                    toggleFavorite((ImageView) view);
            }
        });

        // INVISIBLE rather than GONE keeps the space of the icon and separator in the layout.
        if (isFavorited) {
            viewFavotite.setVisibility(View.VISIBLE);
            viewSeparator.setVisibility(View.VISIBLE);
        } else {
            viewFavotite.setVisibility(View.INVISIBLE);
            viewSeparator.setVisibility(View.INVISIBLE);
        }

        holder.iFav = viewFavotite;
        holder.iSep = viewSeparator;
        // Each container creates one child view with content as its parent, and the views are
        // stored in list order for later reinitView calls.
        for (ViewContainer viewContainer : viewContainers) {
            holder.addHolderView(viewContainer.createView(context, content));
        }
        view.setTag(holder);
        initBehavour(view);

        return view;
    }

    public void bindView(View convertView, boolean isFavorited) {
        // The view must come from newView or getView, whose tag is a MagicViewHolder.
        MagicViewHolder holder = (MagicViewHolder) convertView.getTag();

        // Title, icon, listener and visibility are all set again because the recycled view may
        // last have shown another card.
        initTitle(holder.title);
        final ImageView viewFavorite = holder.iFav;
        final ImageView viewSeparator = holder.iSep;

        updateFaveIcon(card, viewFavorite);
        viewFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view instanceof ImageView)
                    toggleFavorite((ImageView) view);
            }
        });

        if (isFavorited) {
            viewFavorite.setVisibility(View.VISIBLE);
            viewSeparator.setVisibility(View.VISIBLE);
        } else {
            viewFavorite.setVisibility(View.INVISIBLE);
            viewSeparator.setVisibility(View.INVISIBLE);
        }

        for (int i = 0; i < viewContainers.size(); i++) {
            ViewContainer viewContainer = viewContainers.get(i);
            // Index i must match the order used when the holder was filled; getHolderView handles
            // a list one item shorter.
            viewContainer.reinitView(holder.getHolderView(i));
        }
        initBehavour(convertView);
    }

    public View getView(View incovertView, ViewGroup parent, boolean isFavorited) {
        // reuse the given view if it is a ViewGroup, otherwise inflate the layout again
        ViewGroup convertView = null;
        // Any non-ViewGroup, including null, leads to a fresh inflate.
        if (incovertView instanceof ViewGroup)
            convertView = (ViewGroup) incovertView;

        if (convertView == null) {
            convertView = (ViewGroup) inflater.inflate(R.layout.viewcontainer_card, null, false);
            MagicViewHolder holder = new MagicViewHolder();
            ViewGroup content = (ViewGroup) convertView.findViewById(R.id.ll_viewcontainer_content);
            final ClickableTextView viewTitle = (ClickableTextView) convertView.findViewById(R.id.tv_viewcontainer_title);
            initTitle(viewTitle);
            holder.title = viewTitle;
            final ImageView viewFavotite = (ImageView) convertView.findViewById(R.id.iv_main_favorite);
            final ImageView viewSeparator = (ImageView) convertView.findViewById(R.id.iv_icon_separator);

            updateFaveIcon(card, viewFavotite);
            viewFavotite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (view instanceof ImageView)
                        toggleFavorite((ImageView) view);
                }
            });

            if (isFavorited) {
                viewFavotite.setVisibility(View.VISIBLE);
                viewSeparator.setVisibility(View.VISIBLE);
            } else {
                viewFavotite.setVisibility(View.INVISIBLE);
                viewSeparator.setVisibility(View.INVISIBLE);
            }

            holder.iFav = viewFavotite;
            holder.iSep = viewSeparator;
            for (ViewContainer viewContainer : viewContainers) {
                holder.addHolderView(viewContainer.createView(context, content));
            }
            convertView.setTag(holder);
        } else {
            // just re init

            MagicViewHolder holder = (MagicViewHolder) convertView.getTag();
            initTitle(holder.title);
            final ImageView viewFavorite = holder.iFav;
            final ImageView viewSeparator = holder.iSep;

            updateFaveIcon(card, viewFavorite);
            viewFavorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (view instanceof ImageView)
                        toggleFavorite((ImageView) view);
                }
            });

            if (isFavorited) {
                viewFavorite.setVisibility(View.VISIBLE);
                viewSeparator.setVisibility(View.VISIBLE);
            } else {
                viewFavorite.setVisibility(View.INVISIBLE);
                viewSeparator.setVisibility(View.INVISIBLE);
            }

            for (int i = 0; i < viewContainers.size(); i++) {
                ViewContainer viewContainer = viewContainers.get(i);
                viewContainer.reinitView(holder.getHolderView(i));
            }

        }
        // Runs for both new and reused views, so the buttons always reflect this card's types.
        initBehavour(convertView);
        return convertView;
    }

    private void toggleFavorite(ImageView favIcon) {
        // The state is flipped before the callback, so markAsFavorite receives the card already in
        // its new state.
        card.setFavorited(!card.isFavorited());
        callback.markAsFavorite(card, favIcon);
        Map<String, String> map = new HashMap<>();
        map.put("CARD_CATEGORY", card.getCategoryId());
        AnalyticUtility.logAnalytics("CARD_MARK_AS_FAVORITE", map, context);
    }

    public void initBehavour(View convertView) {
        // init behaviour of button card
        ((ViewGroup) convertView.findViewById(R.id.bt_viewcontainer_leftbutton)).setVisibility(View.GONE);
        ((ViewGroup) convertView.findViewById(R.id.bt_viewcontainer_rightbutton)).setVisibility(View.GONE);
        ((ViewGroup) convertView.findViewById(R.id.bt_viewcontainer_centerbutton)).setVisibility(View.GONE);
        ((ImageView) convertView.findViewById(R.id.separator)).setVisibility(View.GONE);
        for (int i = 0; i < cardTypes.size(); i++) {
            cardTypes.get(i).initBehaviour(context, convertView);
        }
    }

    /**
     * Holds the views looked up once at creation so rebinding skips findViewById; views keeps the
     * container child views by index.
     */
    private static class MagicViewHolder {
        private ClickableTextView title;
        private ImageView iFav, iSep;
        private List<View> views;


        public MagicViewHolder() {
            views = new ArrayList<View>();
        }

        public View getHolderView(int i) {
            // When index i is absent, the view at i - 1 is returned; for example, with two stored
            // views, i = 2 returns the view at index 1. If i - 1 is also absent, the exception is
            // thrown.
            try {
                return views.get(i);
            } catch (Exception e) {
                return views.get(i - 1);
            }
        }

        public void addHolderView(View view) {
            views.add(view);
        }
    }

    public String getType() {
        return card.getVariant();
    }

    public Card getCard() {
        return card;
    }

    public void setCard(Card card) {
        this.card = card;
    }

    public void updateFaveIcon(Card card, ImageView iconView) {
        // A favorited card gets the fixed icon_fav_unfocus drawable; other cards get
        // selector_favorite.
        if (card.isFavorited()) iconView.setImageResource(R.drawable.icon_fav_unfocus);
        else iconView.setImageResource(R.drawable.selector_favorite);
    }
}
