/*
 * Static helpers that route card reads and writes through HajjModuleDatastore, looking the
 * datastore up from the given Context on every call instead of keeping it. Cards arrive as JSON:
 * addCardsFromJson parses them with the shared Jackson mapper, prepares each one and stores it
 * through addCard. The query methods return the datastore's Cursor unchanged, for trip cards or
 * guide cards by sub-category, with or without a day order.
 */
package com.samsung.msci.aceh.module.hajjumrah.utility;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.samsung.msci.aceh.module.hajjumrah.model.HajjCard;
import com.samsung.msci.aceh.module.hajjumrah.model.TripCard;

import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.json.JSONArray;
import org.json.JSONObject;

public class HajjCardUtility {

    /**
     * One mapper is shared by every call in this class.
     */
    private static ObjectMapper mapper = new ObjectMapper();

    public static void addCard(Context context, HajjCard card) {
        HajjModuleDatastore datastore =
                HajjModuleDatastore.getDatastore(context);
        datastore.addCard(card);
    }

    public static HajjCard getCardById(Context context, String cardId) {
        HajjModuleDatastore datastore =
                HajjModuleDatastore.getDatastore(context);
        return datastore.getCardById(cardId);
    }

    public static Cursor queryTripCards(Context context, long subCategoryId, int dayOrder) {
        HajjModuleDatastore datastore = HajjModuleDatastore.getDatastore(context);
        return datastore.getTripCards(subCategoryId, dayOrder);
    }

    public static void addCardsFromJson(Context context, String jsonString) {
        try {
            // Expects a top-level object whose "cards" key holds an array. The array is turned
            // back into text so Jackson can map it to HajjCard objects.
            JSONArray cardsArray = new JSONObject(jsonString).getJSONArray("cards");
            List<HajjCard> cards = mapper.readValue(
                    cardsArray.toString(),
                    new TypeReference<List<HajjCard>>() {
                    });
            // All parsing finishes before any card is stored, so malformed JSON stores nothing. A
            // failure inside this loop leaves the earlier cards stored.
            for (int i = 0; i < cards.size(); i++) {
                cards.get(i).setActionToContent();
                Log.d("DEBUG", ">>" + cards.get(i).getCardId() + "<<");
                addCard(context, cards.get(i));
            }
        } catch (Exception e) {
            // Errors are only printed; the caller gets no signal that some or all cards were not
            // added.
            e.printStackTrace();
        }
    }

    public static void markCard(Context context, TripCard card, boolean marked) {
        HajjModuleDatastore datastore = HajjModuleDatastore.getDatastore(context);
        // The datastore identifies what to mark by the card id together with its sub-category id
        // and day order, all taken from the TripCard.
        datastore.markCard(card.getCardId(), card.getSubCategoryId(),
                card.getDayOrder(), marked);
    }

    public static Cursor queryGeneralCards(Context context, long subCategoryId, int dayOrder) {
        HajjModuleDatastore datastore = HajjModuleDatastore.getDatastore(context);
        return datastore.getGuideCards(subCategoryId, dayOrder);
    }

    /**
     * Overload that passes no day order to the datastore.
     */
    public static Cursor queryGeneralCards(Context context, long subCategoryId) {
        HajjModuleDatastore datastore = HajjModuleDatastore.getDatastore(context);
        return datastore.getGuideCards(subCategoryId);
    }

}
