/*
 * Exercises ArchiveDataStore, a process-wide singleton over the card database, together with
 * CardUtility and the card filters that query it. Before each test the singleton field is cleared
 * by reflection, so getDatastore opens the store again against the current test's context. Cards
 * are built with card(), inserted with addCard under a group id, and read back as ordered id lists
 * through ids(). One test checks stored times, feed order, keyword search, and the favourite and
 * removed marks. The other checks that cleanExpiredCards deletes an expired card and its search
 * row but keeps an expired favourite.
 */
package com.samsung.msci.aceh.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import androidx.test.core.app.ApplicationProvider;

import com.samsung.msci.aceh.model.Card;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** The card store over salaam.db: add, the card filters, favourite/removed marks, expired-card purge. */
@RunWith(RobolectricTestRunner.class)
public class ArchiveDataStoreTest {

    /**
     * One hour in milliseconds, 3,600,000; start and end offsets are built from it.
     */
    private static final long HOUR = 3600_000L;
    private Context context;
    private ArchiveDataStore store;

    @Before
    public void openStore() throws Exception {
        // one store per process: start each test on this test's database
        Field instance = ArchiveDataStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        context = ApplicationProvider.getApplicationContext();
        store = ArchiveDataStore.getDatastore(context);
    }

    /**
     * Every card starts one hour ago, so it is already live. An end of 0 means no end time (null),
     * as used for the local greeting card; any other value is an absolute time in milliseconds.
     * The content is a JSON object with a text field, which is what the keyword search matches.
     */
    static Card card(String id, String category, String title, String text, long end) {
        Card card = new Card();
        card.setCardId(id);
        card.setCategoryId(category);
        card.setTitle(title);
        card.setContent("{\"text\":\"" + text + "\"}");
        card.setVariant("N_1");
        card.setStartTime(new Date(System.currentTimeMillis() - HOUR));
        card.setEndTime(end == 0 ? null : new Date(end));
        return card;
    }

    /**
     * Reads column 1 as the card id, so the filters' queries must put the id second. A null or
     * empty cursor yields an empty list, and the cursor is closed here.
     */
    private static List<String> ids(Cursor cursor) {
        List<String> ids = new ArrayList<>();
        for (boolean row = cursor != null && cursor.moveToFirst(); row; row = cursor.moveToNext()) {
            ids.add(cursor.getString(1));
        }
        if (cursor != null) {
            cursor.close();
        }
        return ids;
    }

    @Test
    public void storesAndFiltersCards() {
        // Ends 400 × 24 × HOUR ms from now, a large end time that storage must keep whole for the
        // equality check below.
        Card hadits = card("hadits_001", "HAD", "Senyum#Hadits", "Senyum adalah sedekah", System.currentTimeMillis() + 400L * 24 * HOUR);
        Card doa = card("doa_002", "DOA", "Doa tidur", "Bismika Allahumma", System.currentTimeMillis() + HOUR);
        Card greeting = card("localcard_1", "GREETING_CARD", "Salam", "Selamat datang", 0);
        // doa now starts two hours ago and hadits one hour ago, so hadits is the newer and is
        // expected first within the server group.
        doa.setStartTime(new Date(System.currentTimeMillis() - 2 * HOUR));
        store.addCard(hadits, "ID_SERVER_CARD");
        store.addCard(doa, "ID_SERVER_CARD");
        store.addCard(greeting, "ID_LOCAL_CARD");

        // start and end times come back whole; newest first within the server group
        assertEquals(hadits.getEndTime(), store.getCard("hadits_001").getEndTime());
        assertEquals(hadits.getStartTime(), store.getCard("hadits_001").getStartTime());

        CardUtility cards = new CardUtility();
        // The list handed to the filter has doa first, yet hadits comes first, so the order is
        // expected to come from the query rather than from this list.
        assertEquals(Arrays.asList("hadits_001", "doa_002", "localcard_1"),
                ids(cards.getCard(new RefreshCardFilter(context, Arrays.asList(doa, hadits)))));

        SearchFilter search = new SearchFilter(context);
        // The caller supplies the SQL LIKE wildcards; only hadits has "sedekah" in its content.
        search.setKeyword("%sedekah%");
        assertEquals(Arrays.asList("hadits_001"), ids(cards.getCard(search)));

        store.setCardFavorite("doa_002", true);
        assertTrue(store.isFavorited("doa_002"));
        // FavoriteCardFilter takes a category id, so the doa favourite shows under DOA and nothing
        // shows under HAD.
        assertEquals(Arrays.asList("doa_002"), ids(cards.getCard(new FavoriteCardFilter(context, "DOA"))));
        assertEquals(Arrays.asList(), ids(cards.getCard(new FavoriteCardFilter(context, "HAD"))));

        // a removed card leaves the feed and its favourites
        store.setCardRemoved("doa_002", 1);
        assertEquals(Arrays.asList("hadits_001", "localcard_1"),
                ids(cards.getCard(new RefreshCardFilter(context, Arrays.asList(doa, hadits)))));
        // The favourite mark on doa was never cleared, yet the removed card is expected to drop
        // out of this list too.
        assertEquals(Arrays.asList(), ids(cards.getCard(new FavoriteCardFilter(context, "DOA"))));
    }

    @Test
    public void purgesExpiredCardsWithTheirSearchRowsOnly() {
        Card live = card("hadits_001", "HAD", "Senyum", "Senyum adalah sedekah", System.currentTimeMillis() + HOUR);
        Card expired = card("event_003", "EVE", "Tabligh", "Acara selesai", System.currentTimeMillis() - 60_000L * 5);
        Card kept = card("doa_002", "DOA", "Doa", "Doa tidur", System.currentTimeMillis() - 60_000L * 5);
        for (Card card : Arrays.asList(live, expired, kept)) {
            store.addCard(card, "ID_SERVER_CARD");
            // saveToContentFts adds the search row that getKeyWordMatches reads, so the purge must
            // also remove that row for expired cards.
            store.saveToContentFts(card);
        }
        // doa is expired like event_003, but it is favourited, and that is what is expected to
        // keep it through the purge.
        store.setCardFavorite("doa_002", true);

        assertTrue(new CardUtility().cleanExpiredCards(context));

        assertNull(store.getCard("event_003"));
        assertEquals("doa_002", store.getCard("doa_002").getCardId());
        // getKeyWordMatches is expected to return null when nothing matches; otherwise it returns
        // category ids, e.g. HAD for "Senyum".
        assertNull(store.getKeyWordMatches("Tabligh"));
        assertEquals(Arrays.asList("HAD"), store.getKeyWordMatches("Senyum"));
    }
}
