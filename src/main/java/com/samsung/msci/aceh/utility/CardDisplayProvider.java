package com.samsung.msci.aceh.utility;

import android.content.Context;
import android.view.LayoutInflater;

import com.samsung.msci.aceh.model.Card;
import com.samsung.msci.aceh.view.ui.CardDisplay;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;

/**
 * Caches up to 50 composed displays per card id, each valid for 60 seconds.
 */
public class CardDisplayProvider {
	
	/**
	 * The maximum lifetime of an entry (milliseconds).
	 */
	private final static int MAX_CACHED_TIME = 60 * 1000;
	
	/**
	 * The maximum size of cached collection of entries.
	 */
	private final static int MAX_CACHED_SIZE = 50;
	
	private Map<String, CacheEntry> displayMap = new HashMap<String, CacheEntry>();

	private Queue<String> displayQueue = new ConcurrentLinkedQueue<String>();

	private AtomicInteger cacheSize = new AtomicInteger();

	private LayoutInflater inflater;
	
	private CardComposer composer;
	
	private Context context;

	public CardDisplayProvider(LayoutInflater inflater, Context context) {
		this.composer = CardComposer.getComposer();
		this.inflater = inflater;
		this.context = context;
	}

	/**
	 * Returns the cached display of the card, or composes a new one
	 * and caches it when none is cached yet.
	 */
	public CardDisplay getCardDisplay(Card card) throws JsonParseException, JsonMappingException, IOException {
		String cardId = card.getCardId();
		CardDisplay cardDisplay = null;
		
		if (!displayMap.containsKey(cardId)) {
			cardDisplay = composer.compose(card, inflater, context);
			put(cardId, cardDisplay);
		} else {
			cardDisplay = get(cardId);
			// Reached when the stored entry holds a null display, since a null compose result is
			// cached like any other.
			if (cardDisplay == null) { // No display cached, recompose at
				// this moment
				cardDisplay = composer.compose(card, inflater, context);
				put(cardId, cardDisplay);
			}
		}
		if (cardDisplay != null) {
			// The card is refreshed on a cached display so it shows the card's current state.
			cardDisplay.setCard(card);
		}
		return cardDisplay;
	}

	/**
	 * Put a card into cache.
	 */
	public void put(String key, CardDisplay display) {
		CacheEntry cacheEntry = new CacheEntry(display);

		// Only new keys are counted and queued, so replacing a key resets its expiry but keeps its
		// eviction place. A key leaves the queue when its entry is removed.
		if (!displayMap.containsKey(key)) {
			cacheSize.incrementAndGet();
			displayQueue.offer(key);
			while (cacheSize.get() > MAX_CACHED_SIZE) {
				String headerKey = displayQueue.poll();
				removeEntry(headerKey);
			}
		}
		displayMap.put(key, cacheEntry);
	}

	/**
	 * Get an entry with specified key.
	 */
	protected CardDisplay get(String key) {
		CacheEntry cacheEntry = displayMap.get(key);
		if (cacheEntry == null) {
			return null;
		}
		// An expired display is still returned by this call; only the next call recomposes it.
		if (System.currentTimeMillis() >= cacheEntry.expiredTime) {
			removeEntry(key);
		}
		return cacheEntry.display;
	}

	/**
	 * Remove an entry with specified key.
	 */
	public CacheEntry removeEntry(String key) {
		// The count is decreased only when an entry existed, which keeps cacheSize equal to the
		// map size.
		if (displayMap.get(key) != null) {
			cacheSize.decrementAndGet();
			displayQueue.remove(key);
			return displayMap.remove(key);
		} else {
			return null;
		}
	}

	/**
	 * Cached card display object.
	 */
	private static class CacheEntry {
		private CardDisplay display;
		private long expiredTime = -1;

		CacheEntry(CardDisplay display) {
			this.display = display;
			this.expiredTime = System.currentTimeMillis() + MAX_CACHED_TIME;
		}
	}

}
