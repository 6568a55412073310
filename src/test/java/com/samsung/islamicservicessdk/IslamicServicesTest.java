/*
 * Runs the SDK against the app's settings content provider inside one Robolectric application. It
 * checks the empty default, then writes country and language through the ContentResolver and reads
 * both back through the SDK. Finally it checks the country list, a lookup by code and the language
 * list.
 */
package com.samsung.islamicservicessdk;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentValues;

import androidx.test.core.app.ApplicationProvider;

import com.samsung.msci.aceh.shared.utils.IslamicServiceContentProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The SDK reading the app's shared settings provider through a ContentResolver. */
@RunWith(RobolectricTestRunner.class)
public class IslamicServicesTest {

    @Test
    public void settingsCountriesAndLanguagesThroughTheProvider() {
        Application app = ApplicationProvider.getApplicationContext();
        IslamicServices sdk = new IslamicServices(app);
        // Before anything is stored, the country ID reads as an empty string, not null.
        assertEquals("", sdk.getCurrentCountryID());

        ContentValues country = new ContentValues();
        country.put("SP_KEY_COUNTRY", "MY");
        app.getContentResolver().insert(IslamicServiceContentProvider.SETTING_URI, country);
        ContentValues language = new ContentValues();
        language.put("SP_KEY_LANGUAGE", "en");
        // The update adds the language key without dropping the country stored by the insert
        // above, since both are read back next.
        app.getContentResolver().update(IslamicServiceContentProvider.SETTING_URI, language, null, null);
        assertEquals("MY", sdk.getCurrentCountryID());
        assertEquals("en", sdk.getCurrentLanguageID());

        // sorted by name by default
        ArrayList<CountryModel> countries = sdk.getCountryInfoList();
        // In name order the three countries start with Indonesia and end with Saudi Arabia.
        assertEquals(3, countries.size());
        assertEquals("Indonesia", countries.get(0).getName());
        // Coordinates are doubles, so they are compared with a 1e-9 tolerance.
        assertEquals(-6.2088, countries.get(0).getCapitalCityLatitude(), 1e-9);
        assertEquals("Saudi Arabia", countries.get(2).getName());

        // one country by its code, in any case
        CountryModel malaysia = sdk.getCountryByCountryCode("my");
        assertEquals("Kuala Lumpur", malaysia.getCapitalCityName());
        assertEquals("MYR", malaysia.getCurrency());

        ArrayList<LanguageModel> languages = sdk.getLanguageInfoList();
        assertEquals("Bahasa Indonesia", languages.get(0).getLanguageName());
        // The language list puts Bahasa Indonesia first and English, code "en", second.
        assertEquals("en", languages.get(1).getLanguageCode());
    }
}
