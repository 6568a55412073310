/*
 * Declares a card's variant, content, id and title accessors; content alone has no setter.
 */
package com.samsung.msci.aceh.basecardadapter.model;

public interface BaseCard {

    public String getVariant();

    public String getContent();

    public String getCardId();

    public void setCardId(String cardId);

    public String getTitle();

    public void setTitle(String title);

    public void setVariant(String variant);
}
