/*
 * Caches one BaseCardDisplay per card id, so a repeated request reuses a composed display instead
 * of calling the composer again. Entries live in a HashMap, a queue records first-insertion order,
 * and an atomic counter tracks the entry count. put evicts from the head of the queue once the
 * count passes the size limit. Each entry expires a fixed time after it is stored, and get drops
 * expired entries. Both limits come from protected methods, so a subclass can change them.
 */
package com.samsung.msci.aceh.basecardadapter.utility;

import android.content.Context;
import android.view.LayoutInflater;

import com.samsung.msci.aceh.basecardadapter.model.BaseCard;

import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class DefaultCardDisplayProvider {

    private class CacheEntry {
        private BaseCardDisplay display;
        /**
         * Absolute expiry in epoch milliseconds, set from getMaxCacheTime when the entry is
         * created; stored at 1000 with the 60000 default, it expires at 61000.
         */
        private long expiredTime = -1;

        CacheEntry(BaseCardDisplay display) {
            this.display = display;
            this.expiredTime = System.currentTimeMillis() + getMaxCacheTime();
        }
    }

    // 1 min
    public static final int MAX_CACHED_TIME = 60 * 1000;
    public static final int MAX_CACHED_SIZE = 50;

    private Context context;
    private LayoutInflater inflater;
    private BaseCardComposer composer;

    /**
     * displayMap, displayQueue and cacheSize must change together, and removeEntry updates all
     * three.
     */
    private Map<String, CacheEntry> displayMap = new HashMap<>();
    private Queue<String> displayQueue = new ConcurrentLinkedQueue<String>();

    private AtomicInteger cacheSize = new AtomicInteger();

    public DefaultCardDisplayProvider(LayoutInflater inflater, Context context, BaseCardComposer composer) {
        this.inflater = inflater;
        this.context = context;
        this.composer = composer;
    }

    /**
     * Composes only when no entry exists for the id. An expired entry is removed by get but its
     * display is still returned this time, so the next call composes anew. A composer exception
     * propagates, and nothing is cached.
     */
    public BaseCardDisplay getCardDisplay(BaseCard card) throws Exception {
        BaseCardDisplay baseCardDisplay;

        String cardId = card.getCardId();
        if (!displayMap.containsKey(cardId)) {
            baseCardDisplay = composer.compose(card, inflater, context);
            put(cardId, baseCardDisplay);

        } else {
            baseCardDisplay = get(cardId);
            if (baseCardDisplay == null) {
                baseCardDisplay = composer.compose(card, inflater, context);
                put(cardId, baseCardDisplay);
            }
        }

        // A cached display may have been composed for an older Card object with the same id, so
        // the current card is attached before returning.
        baseCardDisplay.setCard(card);
        return baseCardDisplay;
    }

    public void put(String cardId, BaseCardDisplay baseCardDisplay) {
        CacheEntry entry = new CacheEntry(baseCardDisplay);
        // Storing under an id that is already present only swaps the entry: its expiry renews
        // without changing its queue position or the count.
        if (!displayMap.containsKey(cardId)) {
            cacheSize.incrementAndGet();
            // The count rises before eviction, so with a maximum of 50 the 51st new id evicts the
            // oldest queued id. Ids removed by expiry also leave the queue, so each poll frees one
            // entry.
            while (cacheSize.get() > getMaxCacheSize()) {
                String id = displayQueue.poll();
                removeEntry(id);
            }
            // remember insertion order for eviction
            displayQueue.add(cardId);
        }

        displayMap.put(cardId, entry);
    }

    protected BaseCardDisplay get(String cardId) {
        CacheEntry e = displayMap.get(cardId);
        if (e == null) {
            return null;
        }

        // checking max cached time.
        if (System.currentTimeMillis() >= e.expiredTime) {
            removeEntry(cardId);
        }

        return e.display;
    }

    /**
     * Returns the removed entry, or returns null without touching the counter or queue when the id
     * has no entry.
     */
    public CacheEntry removeEntry(String cardId) {
        CacheEntry e = displayMap.get(cardId);
        if (e != null) {
            cacheSize.decrementAndGet();
            displayQueue.remove(cardId);
            return displayMap.remove(cardId);
        }
        return null;
    }

    /**
     * put and CacheEntry read these limits at call time, so an override applies to every later
     * store.
     */
    protected int getMaxCacheTime() {
        return MAX_CACHED_TIME;
    }

    protected int getMaxCacheSize() {
        return MAX_CACHED_SIZE;
    }
}
