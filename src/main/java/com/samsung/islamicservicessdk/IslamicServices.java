package com.samsung.islamicservicessdk;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

/**
 * This is a SDK class which extracts data from the database and makes it usable<br>
 * in an organized way to the uses of the sdk
 *<br>
 */
public class IslamicServices {
    /**
     * Every URI below uses this one provider authority. A null cursor from any query is treated as
     * "no data", not as an error.
     */
    private final String PROVIDER_NAME = "com.samsung.msci.aceh.contentprovider";
    private final Uri SETTING_URI = Uri.parse("content://" + PROVIDER_NAME + "/setting");
    private final Uri COUNTRYLIST_URI = Uri.parse("content://" + PROVIDER_NAME + "/countrylist");
    /**
     * This is kept as a string prefix rather than a Uri because the country code is appended per
     * call, e.g. prefix + "ID" gives ".../country/ID".
     */
    private final String COUNTRY_URL = "content://" + PROVIDER_NAME + "/country/";

    private final Uri LANGUAGELIST_URI = Uri.parse("content://" + PROVIDER_NAME + "/languagelist");

    private Context context;
    /**
     * These keys are passed as the selection string of the setting query, not as selection
     * arguments.
     */
    public final static String SP_KEY_COUNTRY = "SP_KEY_COUNTRY";
    public final static String SP_KEY_LANGUAGE = "SP_KEY_LANGUAGE";
    public final static String SP_KEY_URL_BASED_API = "SP_KEY_URL_BASED_API";
    public final static String SP_KEY_URL_BASED_CDN = "SP_KEY_URL_BASED_CDN";
    public final static String SP_KEY_CURRENCY = "SP_KEY_CURRENCY";


    /**
     * Constructor
     *
     * @param context Context used to reach the content provider
     */
    public IslamicServices(Context context) {
        this.context = context;
    }

    /**
     * Returns the current country id
     *
     * @return Current country abbreviation
     */
    public String getCurrentCountryID() {
        return getSettingValue(SP_KEY_COUNTRY);
    }

    /**
     * Returns the current language id
     *
     * @return Current language abbreviation
     */
    public String getCurrentLanguageID() {
        return getSettingValue(SP_KEY_LANGUAGE);
    }
    /**
     * Returns the current currency id
     *
     * @return Current currency abbreviation
     */
    public String getCurrentCurrency() {
        return getSettingValue(SP_KEY_CURRENCY);
    }
    /**
     * Returns the API endpoint of the current IslamicServices endpoint association
     *
     * @return The API endpoint URL
     */
    public String getUrlBasedApi() {
        return getSettingValue(SP_KEY_URL_BASED_API);
    }

    /**
     * Returns the CDN endpoint of the current IslamicServices endpoint association
     *
     * @return The CDN endpoint URL
     */
    public String getUrlBasedCdn() {
        return getSettingValue(SP_KEY_URL_BASED_CDN);

    }
    /**
     * Returns a value from the setting table based on a given key
     * @param url_key Setting key
     * @return The stored value, or an empty string if none is found
     */
    private String getSettingValue(String url_key) {
        // There is no projection, and only column 0 of the first row is ever read.
        Cursor cursor = context.getContentResolver().query(SETTING_URI, null, url_key, null, null);

        if (cursor != null) {
            cursor.moveToFirst();
            // The body returns on its first pass, so this works as a single check. An empty cursor
            // or a null first column falls through to "".
            while (cursor.getCount() > 0 && cursor.getString(0) != null){
                String value = cursor.getString(0);
                cursor.close();
                return value;
            }
            cursor.close();
        }
        // Callers get "" rather than null when there is no cursor, no row, or a null value.
        return "";
    }

    /**
     * Returns the entire list of country objects
     * @return All info of countries in an array list of Country objects
     */
    public ArrayList<CountryModel> getCountryInfoList(){
        return getCountryfromArrayXML();
    }

    /**
     * Columns are read by index: 0 code, 1 name, 2 capital, 3 latitude, 4 longitude, 5 currency, 6
     * currency description when the provider has that column. The provider's column order must
     * match.
     */
    private ArrayList<CountryModel> getCountryfromArrayXML() {
        ArrayList<CountryModel> idcountryList = new ArrayList<CountryModel>();
        Cursor cursor = context.getContentResolver().query(COUNTRYLIST_URI, null, null, null, null);

        // moveToFirst is false on an empty cursor, so an empty list is returned, never null.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                CountryModel singleCountry = new CountryModel();

                // Rows whose code is null are skipped entirely.
                if (cursor.getString(0) != null) {
                    singleCountry.setCode(cursor.getString(0));
                    singleCountry.setName(cursor.getString(1));
                    singleCountry.setCapitalCityName(cursor.getString(2));
                    singleCountry.setCapitalCityLatitude(cursor.getDouble(3));
                    singleCountry.setCapitalCityLongitude(cursor.getDouble(4));
                    singleCountry.setCurrency(cursor.getString(5));
                    if (cursor.getColumnCount() > 6) singleCountry.setCurrencyDescription(cursor.getString(6));
                    idcountryList.add(singleCountry);
                }

            } while (cursor.moveToNext());
        }
        if (cursor != null) cursor.close();

        return idcountryList;
    }
    /**
     * Returns all info of a single country from given attributes
     * @param singleCountryCode Code of a country
     * @return Country Object
     */
    public CountryModel getCountryByCountryCode(String singleCountryCode) {
        // With no matching row, or no cursor, an empty CountryModel is returned, never null.
        CountryModel singleCountry = new CountryModel();

        // The code is appended to the path as given, without encoding.
        Uri uri = Uri.parse("" + COUNTRY_URL + singleCountryCode);
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);

        if (cursor != null) {
            cursor.moveToFirst();
            // The break means only the first matching row is copied.
            while (cursor.getCount() > 0 && cursor.getString(0) != null) {
                singleCountry.setCode(cursor.getString(0));
                singleCountry.setName(cursor.getString(1));
                singleCountry.setCapitalCityName(cursor.getString(2));
                singleCountry.setCapitalCityLatitude(cursor.getDouble(3));
                singleCountry.setCapitalCityLongitude(cursor.getDouble(4));
                singleCountry.setCurrency(cursor.getString(5));
                if (cursor.getColumnCount() > 6) singleCountry.setCurrencyDescription(cursor.getString(6));
                break;
            }
            cursor.close();
        }
        return singleCountry;
    }

    /**
     * Returns the entire list of languages supported by this app
     *
     * @return LanguageModel Objects
     */
    public ArrayList<LanguageModel> getLanguageInfoList() {
        ArrayList<LanguageModel> languageList = new ArrayList<LanguageModel>();
        Cursor cursor = context.getContentResolver().query(LANGUAGELIST_URI, null, null, null, null);

        if (cursor != null && cursor.moveToFirst()) {
            do {
                LanguageModel singleLanguage = new LanguageModel();

                // Rows with a null code are skipped. Column 0 is the code, column 1 the name.
                if (cursor.getString(0) != null) {
                    singleLanguage.setLanguageCode(cursor.getString(0));
                    singleLanguage.setLanguageName(cursor.getString(1));
                    languageList.add(singleLanguage);
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null) cursor.close();
        return languageList;
    }
}
