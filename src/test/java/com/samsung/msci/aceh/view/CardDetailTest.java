/*
 * Robolectric tests that start CardDetail and ImageDetailActivity with the intent extras those
 * screens read, then check what the screens show and which intents they start. Before each test,
 * setUp starts a StubServer and writes its origin into CommonPrefs. It also clears the
 * ArchiveDataStore singleton, so the Card that a test stores is the only state the screen finds.
 * The detail test polls the main looper because its page arrives asynchronously. The image test
 * runs each tap synchronously and then reads the started intents.
 */
package com.samsung.msci.aceh.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.samsung.msci.aceh.R;
import com.samsung.msci.aceh.model.Card;
import com.samsung.msci.aceh.utility.ArchiveDataStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Date;

import app.common.util.CommonPrefs;
import stubs.StubServer;

/** A card's detail page (fetched from its server, with the favourite star) and its full-screen image. */
@RunWith(RobolectricTestRunner.class)
public class CardDetailTest {

    private StubServer server;
    private ArchiveDataStore store;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        // The origin is stored before any activity is built, so the screens' network calls already
        // target this test's server.
        CommonPrefs.getInstance().putString(ApplicationProvider.getApplicationContext(), "SP_KEY_SERVER_ORIGIN", server.origin());
        // Setting the static "instance" field to null means the getDatastore call below cannot
        // hand back a store left over from an earlier test.
        Field instance = ArchiveDataStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        store = ArchiveDataStore.getDatastore(ApplicationProvider.getApplicationContext());
    }

    @After
    public void tearDown() {
        // Each test starts its own server in setUp, so each one is stopped here.
        server.stop();
    }

    /**
     * Every card gets category "WAL", variant "N_1" and a start time of now. LoginActivityTest
     * shows that CardUtility.isSpecialCard reports "N_1" as not special.
     */
    private static Card card(String id, String title, String urlDetail, String content) {
        Card card = new Card();
        card.setCardId(id);
        card.setCategoryId("WAL");
        card.setTitle(title);
        card.setDetailUrl(urlDetail);
        card.setContent(content);
        card.setVariant("N_1");
        card.setStartTime(new Date());
        return card;
    }

    @Test
    public void detailShowsThePageAndTogglesTheFavourite() throws Exception {
        String url = "https://cdn.cards.example/detail/hadits_001.html";
        // The stored title has a "#Hadits" suffix, and the assertion below expects the screen to
        // show only the part before '#'.
        store.addCard(card("hadits_001", "Senyum adalah sedekah#Hadits", url, "{\"text\":\"Senyum\"}"), "ID_SERVER_CARD");
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), CardDetail.class)
                .putExtra("title", "Senyum adalah sedekah#Hadits").putExtra("urlDetail", url)
                .putExtra("isFavorited", false).putExtra("cardId", "hadits_001");
        // The extras repeat the stored card's title, URL and id, and "isFavorited" false is the
        // star's starting state for the toggle below.
        CardDetail detail = Robolectric.buildActivity(CardDetail.class, intent).setup().get();

        WebView page = detail.findViewById(R.id.wvCardDetail);
        // The loop runs at most 300 rounds of idling the main looper and sleeping 10 ms. It stops
        // as soon as the WebView records a loadData call, which happens only after the page fetch
        // posts back.
        for (int i = 0; i < 300 && shadowOf(page).getLastLoadData() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("Senyum adalah sedekah", ((TextView) detail.findViewById(R.id.rtvCardDetailTitle)).getText().toString());
        // This phrase is not in the card's stored JSON content, so finding it shows the WebView
        // got the loaded page rather than the card text.
        assertTrue(shadowOf(page).getLastLoadData().data.contains("Senyummu di hadapan saudaramu"));

        detail.findViewById(R.id.iv_detail_favorite).performClick();
        // Idling runs whatever work the click posted, so the store and the toast are checked only
        // after the favourite has been saved.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(store.isFavorited("hadits_001"));
        assertEquals(detail.getString(R.string.main_favorited), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fullScreenImageSharesAndOpensTheImage() {
        // This card has no detail URL. Its content JSON has an "action" array whose "Share" entry
        // carries the image URL that the share text must include.
        store.addCard(card("preloaded_1", "Kaligrafi", null, "{\"text\":\"x\",\"action\":[{\"Share\":\"https://cdn.cards.example/img/kaligrafi.png\"}]}"), "ID_PRELOAD_CARD");
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), ImageDetailActivity.class)
                .putExtra("imageUrl", "icon_fav_unfocus").putExtra("from", "WAL").putExtra("cardId", "preloaded_1");
        ImageDetailActivity image = Robolectric.buildActivity(ImageDetailActivity.class, intent).setup().get();

        // The bar that holds the share and download buttons must be visible before those buttons
        // are tapped.
        assertEquals(View.VISIBLE, image.findViewById(R.id.llImageDetailBar).getVisibility());
        image.findViewById(R.id.rl_imagedetail_share).performClick();
        Intent share = shadowOf(image).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Kaligrafi https://cdn.cards.example/img/kaligrafi.png", share.getStringExtra(Intent.EXTRA_TEXT));

        image.findViewById(R.id.rl_imagedetail_download).performClick();
        // getNextStartedActivity removes each intent as it returns it. So this call sees the
        // download tap's intent, not the share intent again.
        assertEquals(Intent.ACTION_VIEW, shadowOf(image).getNextStartedActivity().getAction());
    }
}
