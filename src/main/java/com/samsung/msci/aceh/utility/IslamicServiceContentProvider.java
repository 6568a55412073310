/*
 * Shares app settings and built-in country and language tables with other apps on the device
 * through a content provider. A UriMatcher built in the static block routes each request. The
 * setting path reads or writes one preference value at a time through PreferenceUtility. The list
 * and country paths parse semicolon-separated entries from string-array resources into maps and
 * copy them into MatrixCursor rows, sorted by SortOrderComparator. Nothing is cached, so each list
 * or country query parses the resources again.
 */
package com.samsung.msci.aceh.utility;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.samsung.msci.aceh.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * UTILITY CLASS
 * Use to store and end-point data to be shared across other apps in same android device
 * Android Content Provider will be use
 */
public class IslamicServiceContentProvider extends ContentProvider {
    // -------------------------------------------------------
    // Basic Data Declaration
    // -------------------------------------------------------
    // SECTION 1: CONSTANTS DECLARATION
    public static final String PROVIDER_NAME =
            "com.samsung.msci.aceh.contentprovider";

    // SECTION 2: URI PATTERNS IDENTIFIER
    public static final Uri SETTING_URI = Uri.parse("content://" + PROVIDER_NAME + "/setting");
    public static final Uri COUNTRYLIST_URI = Uri.parse("content://" + PROVIDER_NAME + "/countrylist");
    /**
     * Query matches only "country/<code>", so callers append a code segment to this base. The bare
     * path matches no pattern, and query then returns null.
     */
    public static final Uri COUNTRY_URI = Uri.parse("content://" + PROVIDER_NAME + "/country");
    public static final Uri LANGUAGELIST_URI = Uri.parse("content://" + PROVIDER_NAME + "/languagelist");

    // SECTION 3: MATCHING OF URI PATTERN WITH RETRIEVE DATA
    private static final int URIMATCH_SETTING = 1;
    private static final int URIMATCH_COUNTRY_LIST = 2;
    private static final int URIMATCH_COUNTRY = 3;
    private static final int URIMATCH_LANGUAGE_LIST = 4;
    /**
     * Building the matcher with NO_MATCH means any URI outside the four patterns makes match()
     * return that value, and every branch below is skipped.
     */
    private static final UriMatcher _uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        _uriMatcher.addURI(PROVIDER_NAME, "setting", URIMATCH_SETTING);
        _uriMatcher.addURI(PROVIDER_NAME, "countrylist", URIMATCH_COUNTRY_LIST);
        // The '*' matches exactly one path segment of any text, so "country/XX" matches but
        // "country/XX/extra" does not.
        _uriMatcher.addURI(PROVIDER_NAME, "country/*", URIMATCH_COUNTRY);
        _uriMatcher.addURI(PROVIDER_NAME, "languagelist", URIMATCH_LANGUAGE_LIST);
    }

    @Override
    public boolean onCreate() {
        return false;
    }

    // -------------------------------------------------------
    // Basic Content Provider Operations
    // -------------------------------------------------------
    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String whereClause, @Nullable String[] selectionArgs, @Nullable String sortOder) {
        String preferenceValue;
        MatrixCursor matrixCursor;

        // For the setting URI the selection names the preference key to read;
        // for the list URIs the first word of the sort order names the sort column
        if (_uriMatcher.match(uri) == URIMATCH_SETTING) {
            // A null selection returns no cursor. So does a selection naming none of the five keys
            // below, through the return after the switch.
            if (whereClause == null) return null;
            // The selection is compared with each key exactly and case-sensitively. Each hit
            // returns a one-column, one-row cursor whose column name is the key itself, holding
            // whatever PreferenceUtility returns for it.
            switch (whereClause) {
                case "SP_KEY_COUNTRY":
                    preferenceValue = PreferenceUtility.getInstance().getPreferenceString(getContext(), "SP_KEY_COUNTRY");
                    matrixCursor = new MatrixCursor(new String[]{
                            "SP_KEY_COUNTRY"
                    });
                    matrixCursor.newRow().add(preferenceValue);
                    return matrixCursor;
                case "SP_KEY_LANGUAGE":
                    preferenceValue = PreferenceUtility.getInstance().getPreferenceString(getContext(), "SP_KEY_LANGUAGE");
                    matrixCursor = new MatrixCursor(new String[]{
                            "SP_KEY_LANGUAGE"
                    });
                    matrixCursor.newRow().add(preferenceValue);
                    return matrixCursor;
                case "SP_KEY_CURRENCY":
                    preferenceValue = PreferenceUtility.getInstance().getPreferenceString(getContext(), "SP_KEY_CURRENCY");
                    matrixCursor = new MatrixCursor(new String[]{
                            "SP_KEY_CURRENCY"
                    });
                    matrixCursor.newRow().add(preferenceValue);
                    return matrixCursor;
                case "SP_KEY_URL_BASED_API":
                    preferenceValue = PreferenceUtility.getInstance().getPreferenceString(getContext(), "SP_KEY_URL_BASED_API");
                    matrixCursor = new MatrixCursor(new String[]{
                            "SP_KEY_URL_BASED_API"
                    });
                    matrixCursor.newRow().add(preferenceValue);
                    return matrixCursor;
                case "SP_KEY_URL_BASED_CDN":
                    preferenceValue = PreferenceUtility.getInstance().getPreferenceString(getContext(), "SP_KEY_URL_BASED_CDN");
                    matrixCursor = new MatrixCursor(new String[]{
                            "SP_KEY_URL_BASED_CDN"
                    });
                    matrixCursor.newRow().add(preferenceValue);
                    return matrixCursor;
            }
            return null;
        } else if (_uriMatcher.match(uri) == URIMATCH_COUNTRY_LIST) {
            matrixCursor = new MatrixCursor(new String[]{
                    "CountryCode",
                    "CountryName",
                    "CapitalCityName",
                    "CapitalCityLatitude",
                    "CapitalCityLongitude",
                    "Currency"
            });
            ArrayList<Map<String, String>> countryList = getCountryList();
            if (sortOder != null) {
                // Only the first space-separated word is used as the sort column, so "CountryName
                // DESC" sorts by CountryName and the direction word is not read. The word must
                // match one of the six map keys, because the comparator calls compareTo on the
                // looked-up values.
                String[] listSortOder = sortOder.split(" ");
                if (listSortOder != null && listSortOder.length > 0)
                    Collections.sort(countryList, new SortOrderComparator(listSortOder[0]));
            } else {
                // With no sort order, rows are ordered by CountryName using plain
                // String.compareTo, so uppercase initials sort before lowercase ones.
                Collections.sort(countryList, new SortOrderComparator("CountryName"));
            }
            for (Map<String, String> country : countryList) {
                matrixCursor.newRow()
                        .add(country.get("CountryCode"))
                        .add(country.get("CountryName"))
                        .add(country.get("CapitalCityName"))
                        .add(country.get("CapitalCityLatitude"))
                        .add(country.get("CapitalCityLongitude"))
                        .add(country.get("Currency"));
            }
            return matrixCursor;
        } else if (_uriMatcher.match(uri) == URIMATCH_COUNTRY) {
            matrixCursor = new MatrixCursor(new String[]{
                    "CountryCode",
                    "CountryName",
                    "CapitalCityName",
                    "CapitalCityLatitude",
                    "CapitalCityLongitude",
                    "Currency"
            });
            // Extract country code from URI
            try {
                String countryCode = uri.toString().substring(uri.toString().lastIndexOf("/")+1);
                ArrayList<Map<String,String>> mapList = getCountryList();
                for (Map<String,String> map : mapList) {
                    // Both sides are lowercased, so "xx" finds "XX". The break keeps the cursor to
                    // at most one row, and an unknown code gives an empty cursor rather than null.
                    if (countryCode.toLowerCase().equals(map.get("CountryCode").toLowerCase())) {
                        matrixCursor.newRow()
                                .add(map.get("CountryCode"))
                                .add(map.get("CountryName"))
                                .add(map.get("CapitalCityName"))
                                .add(map.get("CapitalCityLatitude"))
                                .add(map.get("CapitalCityLongitude"))
                                .add(map.get("Currency"));
                        break;
                    }
                }
            } catch (Exception e) {
                // An exception while building the rows, such as a resource entry with fewer than
                // six fields, closes the half-built cursor and returns null. The country-list
                // branch above has no such guard.
                matrixCursor.close();
                return null;
            }
            return matrixCursor;
        } else if (_uriMatcher.match(uri) == URIMATCH_LANGUAGE_LIST) {
            matrixCursor = new MatrixCursor(new String[]{
                    "LanguageCode",
                    "LanguageName"
            });
            // The same sort handling as the country list applies, except the default column is
            // LanguageName and the valid keys are LanguageCode and LanguageName.
            ArrayList<Map<String, String>> languageList = getLanguageList();
            if (sortOder != null) {
                String[] listSortOder = sortOder.split(" ");
                if (listSortOder != null && listSortOder.length > 0)
                    Collections.sort(languageList, new SortOrderComparator(listSortOder[0]));
            } else {
                Collections.sort(languageList, new SortOrderComparator("LanguageName"));
            }
            for (Map<String, String> language : languageList) {
                matrixCursor.newRow()
                        .add(language.get("LanguageCode"))
                        .add(language.get("LanguageName"));
            }
            return matrixCursor;
        }
        // Any URI that matched none of the four patterns gets no cursor.
        return null;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues contentValues) {
        // Only the setting URI is handled, and only the first key present in the order country,
        // language, currency, API URL, CDN URL is saved. Other keys in the same ContentValues are
        // ignored, and no URI is returned in any case.
        if (_uriMatcher.match(uri) == URIMATCH_SETTING) {
            if (contentValues.containsKey("SP_KEY_COUNTRY")) {
                PreferenceUtility.getInstance().savePreference(getContext(), "SP_KEY_COUNTRY", contentValues.getAsString("SP_KEY_COUNTRY"));
            } else if (contentValues.containsKey("SP_KEY_LANGUAGE")) {
                PreferenceUtility.getInstance().savePreference(getContext(), "SP_KEY_LANGUAGE", contentValues.getAsString("SP_KEY_LANGUAGE"));
            } else if (contentValues.containsKey("SP_KEY_CURRENCY")) {
                PreferenceUtility.getInstance().savePreference(getContext(), "SP_KEY_CURRENCY", contentValues.getAsString("SP_KEY_CURRENCY"));
            } else if (contentValues.containsKey("SP_KEY_URL_BASED_API")) {
                PreferenceUtility.getInstance().savePreference(getContext(), "SP_KEY_URL_BASED_API", contentValues.getAsString("SP_KEY_URL_BASED_API"));
            } else if (contentValues.containsKey("SP_KEY_URL_BASED_CDN")) {
                PreferenceUtility.getInstance().savePreference(getContext(), "SP_KEY_URL_BASED_CDN", contentValues.getAsString("SP_KEY_URL_BASED_CDN"));
            }
        }
        return null;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues contentValues, @Nullable String whereClause, @Nullable String[] selectionArgs) {
        // Uses the same first-key-wins chain as insert, but reports the outcome: 1 when a key was
        // saved, 0 when none of the five keys is present or the URI is not the setting URI. The
        // where clause and arguments are not read.
        if (_uriMatcher.match(uri) == URIMATCH_SETTING) {
            if (contentValues.containsKey("SP_KEY_COUNTRY")) {
                PreferenceUtility.getInstance().savePreference(getContext(), "SP_KEY_COUNTRY", contentValues.getAsString("SP_KEY_COUNTRY"));
            } else if (contentValues.containsKey("SP_KEY_LANGUAGE")) {
                PreferenceUtility.getInstance().savePreference(getContext(), "SP_KEY_LANGUAGE", contentValues.getAsString("SP_KEY_LANGUAGE"));
            } else if (contentValues.containsKey("SP_KEY_CURRENCY")) {
                PreferenceUtility.getInstance().savePreference(getContext(), "SP_KEY_CURRENCY", contentValues.getAsString("SP_KEY_CURRENCY"));
            } else if (contentValues.containsKey("SP_KEY_URL_BASED_API")) {
                PreferenceUtility.getInstance().savePreference(getContext(), "SP_KEY_URL_BASED_API", contentValues.getAsString("SP_KEY_URL_BASED_API"));
            } else if (contentValues.containsKey("SP_KEY_URL_BASED_CDN")) {
                PreferenceUtility.getInstance().savePreference(getContext(), "SP_KEY_URL_BASED_CDN", contentValues.getAsString("SP_KEY_URL_BASED_CDN"));
            } else {
                return 0;
            }
            return 1;
        }
        return 0;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String s, @Nullable String[] strings) {
        // Nothing is removed, and the count returned is always 0.
        return 0;
    }

    // -------------------------------------------------------
    // UTILITY FUNCTION
    // -------------------------------------------------------
    private ArrayList<Map<String, String>> getCountryList() {
        // Each entry of R.array.countries is split on ';' into six positional fields: code, name,
        // capital, latitude, longitude and currency. For example, "XX;Name;City;1.5;2.5;CUR"
        // yields one map of six entries, while an entry with fewer than six fields throws
        // ArrayIndexOutOfBoundsException.
        String[] arrCountries = getContext().getResources().getStringArray(R.array.countries);
        ArrayList<Map<String, String>> arrCountriesInfo = new ArrayList<>();
        for (int i = 0; i < arrCountries.length; i++) {
            String[] arrCountryValues = arrCountries[i].split(";");
            Map<String, String> mapCountry = new HashMap<>();
            mapCountry.put("CountryCode", arrCountryValues[0]);
            mapCountry.put("CountryName", arrCountryValues[1]);
            mapCountry.put("CapitalCityName", arrCountryValues[2]);
            // Coordinates stay strings, so sorting by them is text order: "10.0" sorts before
            // "9.0".
            mapCountry.put("CapitalCityLatitude", arrCountryValues[3]);
            mapCountry.put("CapitalCityLongitude", arrCountryValues[4]);
            mapCountry.put("Currency", arrCountryValues[5]);
            arrCountriesInfo.add(mapCountry);
        }
        return arrCountriesInfo;
    }

    private ArrayList<Map<String, String>> getLanguageList() {
        // Each language entry is "code;name". Fields after the second are dropped, and an entry
        // without a ';' throws ArrayIndexOutOfBoundsException.
        String[] arrLanguages = getContext().getResources().getStringArray(R.array.languages);
        ArrayList<Map<String, String>> arrLanguagesInfo = new ArrayList<>();
        for (int i = 0; i < arrLanguages.length; i++) {
            String[] arrLanguageValues = arrLanguages[i].split(";");
            Map<String, String> mapLanguage = new HashMap<>();
            mapLanguage.put("LanguageCode", arrLanguageValues[0]);
            mapLanguage.put("LanguageName", arrLanguageValues[1]);
            arrLanguagesInfo.add(mapLanguage);
        }
        return arrLanguagesInfo;
    }

    /**
     * Orders row maps by the string under one key. A map lacking that key gives null, and
     * compareTo then throws NullPointerException, which query does not catch for the list URIs.
     */
    static class SortOrderComparator implements Comparator<Map<String, String>>, Serializable {
        private static final long serialVersionUID = 7776665554443332227L;
        private String sortKey;

        SortOrderComparator(String key) {
            this.sortKey = key;
        }

        @Override
        public int compare(Map<String, String> item1, Map<String, String> item2) {
            String item1Value = item1.get(sortKey);
            String item2Value = item2.get(sortKey);
            // The comparison is lexicographic by character code, so "B" sorts before "a" and "Zed"
            // before "alpha".
            return item1Value.compareTo(item2Value);
        }
    }
}
