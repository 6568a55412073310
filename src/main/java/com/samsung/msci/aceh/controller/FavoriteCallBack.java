/*
 * Declares callbacks for marking a card as a favorite and refreshing its favorite icon view.
 */
package com.samsung.msci.aceh.controller;

import android.widget.ImageView;

import com.samsung.msci.aceh.model.Card;

public interface FavoriteCallBack {

    public void markAsFavorite(Card cardModel, ImageView cardFavorite);

    public void updateCardFavoriteIcon(Card cardModel, ImageView cardFavorite);
}
