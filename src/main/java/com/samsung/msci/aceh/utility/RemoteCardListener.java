package com.samsung.msci.aceh.utility;

import com.samsung.msci.aceh.model.Card;

import java.util.List;

/**
 * RemoteCardListener interface could be implemented by any class to which cards are sent asynchronously from server.
 */
public interface RemoteCardListener {

    /**
     * @param result
     * 	card and other related data<br/>
     * @param isFresh
     * 	whether the cards are fresh<br/>
     * @param cardGroupId
     * 	the card group id of the received cards
     */
    public void onCardReceived(List<Card> result, boolean isFresh, final String cardGroupId);

    /**
     * Receives the exception raised while fetching cards for cardGroupId, so a listener can tell
     * which group failed.
     */
    public void onError(Exception e, final String cardGroupId);
}
