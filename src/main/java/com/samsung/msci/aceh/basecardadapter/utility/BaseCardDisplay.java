/*
 * Abstract base for one card's display. It keeps the inflater, the card, and lists of view
 * containers and card types that subclasses use to build and wire views. newView calls the
 * subclass's initView and then initBehavour on the result; bindView is declared for subclasses,
 * but newView does not call it.
 */
package com.samsung.msci.aceh.basecardadapter.utility;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.samsung.msci.aceh.basecardadapter.model.BaseCard;
import com.samsung.msci.aceh.basecardadapter.model.CardType;
import com.samsung.msci.aceh.basecardadapter.view.ViewContainer;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseCardDisplay {

    protected LayoutInflater inflater;
    protected BaseCard card;
    protected List<ViewContainer> viewContainers;
    protected List<CardType> cardTypes;

    /**
     * The context argument is accepted but not stored, and both lists start empty and mutable.
     */
    public BaseCardDisplay(Context context, LayoutInflater inflater, BaseCard card) {
        this.inflater = inflater;
        this.card = card;
        this.viewContainers = new ArrayList<>();
        this.cardTypes = new ArrayList<>();
    }

    public void addViewContainer(ViewContainer viewContainer) {
        viewContainers.add(viewContainer);
    }

    /**
     * Assigns the given list itself rather than a copy, so a later addViewContainer writes into
     * the caller's list.
     */
    public void setViewContainers(List<ViewContainer> viewContainers) {
        this.viewContainers = viewContainers;
    }

    public void setCardTypes(List<CardType> cardTypes) {
        this.cardTypes = cardTypes;
    }

    public View newView(ViewGroup viewGroup) {

        View view = initView(viewGroup);
        // Behaviour is attached to the exact view that initView returned, so initView must finish
        // building it first.
        initBehavour(view);

        return view;
    }

    /**
     * Reads the variant from whatever card is current, so after setCard the type follows the new
     * card.
     */
    public String getType() {
        return this.card.getVariant();
    }

    public BaseCard getCard() {
        return card;
    }

    public void setCard(BaseCard card) {
        this.card = card;
    }

    public abstract View initView(ViewGroup viewGroup);

    public abstract void initBehavour(View view);

    public abstract void bindView(View view);
}
