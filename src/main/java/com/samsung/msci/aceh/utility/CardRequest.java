/*
 * Handles the response of a Volley request for cards. The JSON body is read into a CardList and
 * its cards are appended to the list given in the constructor. The listener then receives that
 * list, the hasNext flag and the request's tag. Failures of the request or of parsing reach the
 * listener's onError with the same tag.
 */
package com.samsung.msci.aceh.utility;

import android.util.Log;

import com.android.volley.VolleyError;
import com.samsung.msci.aceh.model.Card;
import com.samsung.msci.aceh.model.CardList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class CardRequest extends VolleyRequest{
	
	private String tag;
	private RemoteCardListener listener;
	/**
	 * Starts as the caller's list, possibly null; received cards are appended to it, so a list
	 * passed in is changed in place.
	 */
	private List<Card> cards = null;
	private static ObjectMapper mapper = new ObjectMapper(); 
	
	public CardRequest(List<Card> cardList, String url, RemoteCardListener listener, String tag) {
		super(url);
		this.listener = listener;
		this.tag = tag;
		this.cards = cardList;
	}
	

	@Override
	public void onSuccess(String response) {
		Log.d("CardRequest.class", "Url:" +  this.getUrl() + ", Card Response:\n" + response);
		CardList cardList;
		try {
			cardList = mapper.readValue(response, CardList.class);
			boolean hasNext = false;
			List<Card> tempCards = null;
			if (cardList != null) {
				hasNext = cardList.isHasNext();
				tempCards = cardList.getCards();
			}
			if (tempCards!= null && tempCards.size() > 0) {
				if (cards == null) {
					
					cards = new ArrayList<Card>();
				}
				for (Card card : tempCards) {
					// Each card is prepared with setActionToContent before it is stored.
					card.setActionToContent();
					// Cards fetched under the MISSING_CARD tag are marked as favorited.
					if("MISSING_CARD".equals(tag)){
						card.setFavorited(true);
					}
					cards.add(card);
				}
				
			}
			
			// After a successful parse the listener always gets a non-null list, empty when there
			// are no cards. A parse error prints the stack trace and is reported to the
			// listener through onError.
			if (cards != null) {
				listener.onCardReceived(cards, hasNext, tag);
			} else {
				listener.onCardReceived(new ArrayList<Card>(), hasNext, tag);
			}
		} catch (JsonParseException e) {
			e.printStackTrace();
			listener.onError(new VolleyError(e), tag);
		} catch (JsonMappingException e) {
			e.printStackTrace();
			listener.onError(new VolleyError(e), tag);
		} catch (IOException e) {
			e.printStackTrace();
			listener.onError(new VolleyError(e), tag);
		}
	}

	@Override
	public void onRequestFailed(VolleyError cause) {
		Log.e("CardRequest.class", "Url:" +  this.getUrl() + ", Request Error:\n" + cause.getMessage());
		listener.onError(cause, tag);
	}

}
