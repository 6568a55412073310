/*
 * Exposes app settings and fixed country and language lists to other components through a
 * ContentProvider. A shared UriMatcher maps each incoming URI to one of four integer codes. For
 * each code, query builds an in-memory MatrixCursor: settings are read through CommonPrefs, and
 * country and language rows are parsed from semicolon-separated string-array resources on every
 * call. insert and update write one preference key per call back through CommonPrefs, so a later
 * settings query returns the new value. Lists are ordered by SortOrderComparator, keyed on the
 * first word of the sort order argument.
 */
package com.samsung.msci.aceh.shared.utils

import android.content.ContentProvider
import android.content.ContentValues
import android.content.UriMatcher
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import com.samsung.msci.aceh.R
import app.common.util.CommonPrefs
import java.io.Serializable
import java.util.Collections
import java.util.Locale

/**
 *
 * Description: Shared type storage of Islamic Service.
 *
 * == NOTE ==
 * 1) Get country list function   :  Cursor cursor = getContentResolver().query(IslamicServiceContentProvider.COUNTRY_LIST_URI, null, null, null, "{SORT}");
 * {SORT} : CountryCode, CountryName(default), CapitalCityName, CapitalCityLatitude, CapitalCityLongitude, Currency
 * 2) Get countryList with search condition : Cursor cursor = getContentResolver().query(Uri.parse("content://com.samsung.msci.aceh.contentprovider/country/{COUNTRY_CODE}"), null, null, null, null);
 * If no data matched query, cursor.getCount() will return 0.
 * 3) Get language list function : Cursor cursor = getContentResolver().query(Uri.parse("content://com.samsung.msci.aceh.contentprovider/languagelist"), null, null, null, "{SORT}");
 * {SORT} : LanguageCode, LanguageName(default)
 * 4) Get value with search condition : Cursor cursor = getContentResolver().query(IslamicServiceContentProvider.SETTING_URI, null, "{SELECTION}", null, null);
 * {SELECTION} : SP_KEY_URL_BASED_API, SP_KEY_URL_BASED_CDN, SP_KEY_COUNTRY, SP_KEY_CURRENCY, SP_KEY_LANGUAGE
 * 5) Insert value with  condition : getContentResolver().insert(IslamicServiceContentProvider.SETTING_URI, values);
 * 6) Update value with  condition : getContentResolver().update(IslamicServiceContentProvider.SETTING_URI, values, null, null);
 *
 * Inputs: none
 *
 * Outputs: none
 *
 */
class IslamicServiceContentProvider : ContentProvider() {

    /**
     * Parses each entry of the countries array into a map keyed by the six column names that query
     * puts in its cursors. It needs a live context, so it is only usable after the provider is
     * attached.
     */
    private fun loadCountries(): ArrayList<HashMap<String, String>> {
        val resources = context!!.resources
        val countryStrings = resources.getStringArray(R.array.countries)
        val countries = ArrayList<HashMap<String, String>>()
        for (countryString in countryStrings) {
            // Trailing empty fields are dropped after the split, so every entry must hold six
            // non-empty fields in order; an entry with fewer fields throws when the missing index
            // is read below.
            val token = countryString.split(";".toRegex()).dropLastWhile { it.isEmpty() }
                .toTypedArray()
            val country = HashMap<String, String>()
            country["CountryCode"] = token[0]
            country["CountryName"] = token[1]
            country["CapitalCityName"] = token[2]
            country["CapitalCityLatitude"] = token[3]
            country["CapitalCityLongitude"] = token[4]
            country["Currency"] = token[5]
            countries.add(country)
        }
        return countries
    }

    /**
     * Builds one map per language from the first two semicolon-separated fields of each languages
     * entry, the same way loadCountries handles countries.
     */
    private fun loadLanguages(): ArrayList<HashMap<String, String>> {
        val resources = context!!.resources
        val languageStrings = resources.getStringArray(R.array.languages)
        val languages = ArrayList<HashMap<String, String>>()
        for (languageString in languageStrings) {
            val token = languageString.split(";".toRegex()).dropLastWhile { it.isEmpty() }
                .toTypedArray()
            val country = HashMap<String, String>()
            country["LanguageCode"] = token[0]
            country["LanguageName"] = token[1]
            languages.add(country)
        }
        return languages
    }

    /**
     * Returns false and does no setup; every list is loaded lazily inside query.
     */
    override fun onCreate(): Boolean {
        return false
    }

    /**
     * Dispatches on the matcher code; a URI that matches none of the four codes returns null.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? {
        if (URI_MATCHER.match(uri) == 1) {
            // For settings, selection carries the preference key name rather than an SQL clause,
            // and no key means no cursor.
            if (selection == null) return null
            if (selection == "SP_KEY_URL_BASED_API") {
                val value = CommonPrefs.getString(context, "SP_KEY_URL_BASED_API")
                // Returns a one-row cursor whose single column is named after the requested key. A
                // key outside the five handled here falls through to the final null.
                val cursor = MatrixCursor(arrayOf("SP_KEY_URL_BASED_API"))
                cursor.newRow().add(value)
                return cursor
            } else if (selection == "SP_KEY_URL_BASED_CDN") {
                val value = CommonPrefs.getString(context, "SP_KEY_URL_BASED_CDN")
                val cursor = MatrixCursor(arrayOf("SP_KEY_URL_BASED_CDN"))
                cursor.newRow().add(value)
                return cursor
            } else if (selection == "SP_KEY_COUNTRY") {
                val value = CommonPrefs.getString(context, "SP_KEY_COUNTRY")
                val cursor = MatrixCursor(arrayOf("SP_KEY_COUNTRY"))
                cursor.newRow().add(value)
                return cursor
            } else if (selection == "SP_KEY_CURRENCY") {
                val value = CommonPrefs.getString(context, "SP_KEY_CURRENCY")
                val cursor = MatrixCursor(arrayOf("SP_KEY_CURRENCY"))
                cursor.newRow().add(value)
                return cursor
            } else if (selection == "SP_KEY_LANGUAGE") {
                val value = CommonPrefs.getString(context, "SP_KEY_LANGUAGE")
                val cursor = MatrixCursor(arrayOf("SP_KEY_LANGUAGE"))
                cursor.newRow().add(value)
                return cursor
            }
        } else if (URI_MATCHER.match(uri) == 2) {
            // Column order here must match the order of the add calls on each row below, because
            // MatrixCursor fills columns by position.
            val columnList: MutableList<String> = ArrayList()
            columnList.add("CountryCode")
            columnList.add("CountryName")
            columnList.add("CapitalCityName")
            columnList.add("CapitalCityLatitude")
            columnList.add("CapitalCityLongitude")
            columnList.add("Currency")
            val sessionCursor = MatrixCursor(columnList.toTypedArray())
            val countries = loadCountries()
            // Only the first space-separated word picks the column, so "CountryName DESC" splits
            // to ["CountryName", "DESC"] and still sorts ascending. The word must be one of the
            // six map keys, because the comparator requires the key to be present in both rows.
            if (sortOrder != null) {
                // Sort Example : CountryCode COUNT
                val queryParam = sortOrder.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                if (queryParam.isNotEmpty()) {
                    val sortColumn = queryParam[0]
                    Collections.sort(countries, SortOrderComparator(sortColumn))
                }
            } else {
                // With no sort order given, rows are ordered by CountryName.
                Collections.sort(countries, SortOrderComparator("CountryName"))
            }
            for (country in countries) {
                sessionCursor.newRow()
                        .add(country["CountryCode"])
                        .add(country["CountryName"])
                        .add(country["CapitalCityName"])
                        .add(country["CapitalCityLatitude"])
                        .add(country["CapitalCityLongitude"])
                        .add(country["Currency"])
            }
            return sessionCursor
        } else if (URI_MATCHER.match(uri) == 3) {
            val columnList: MutableList<String> = ArrayList()
            columnList.add("CountryCode")
            columnList.add("CountryName")
            columnList.add("CapitalCityName")
            columnList.add("CapitalCityLatitude")
            columnList.add("CapitalCityLongitude")
            columnList.add("Currency")
            val sessionCursor = MatrixCursor(columnList.toTypedArray())
            try {
                // Takes the text after the last slash as the country code; for a path ending in
                // country/ab the key is "ab".
                val uriKey = uri.toString().substring(uri.toString().lastIndexOf("/") + 1)
                val countries = loadCountries()
                for (country in countries) {
                    // Codes are compared in lowercase under the default locale, so "AB" and "ab"
                    // select the same country.
                    if (uriKey.lowercase(Locale.getDefault()) == country["CountryCode"]!!.lowercase(Locale.getDefault())) {
                        sessionCursor.newRow()
                                .add(country["CountryCode"])
                                .add(country["CountryName"])
                                .add(country["CapitalCityName"])
                                .add(country["CapitalCityLatitude"])
                                .add(country["CapitalCityLongitude"])
                                .add(country["Currency"])
                        // Stops at the first match, so the cursor holds at most one row, or none
                        // when no code matches.
                        break
                    }
                }
            } catch (e: Exception) {
                // Any parsing or lookup failure closes the partly built cursor and yields null
                // rather than an empty cursor.
                sessionCursor.close()
                return null
            }
            return sessionCursor
        } else if (URI_MATCHER.match(uri) == 4) {
            val columnList: MutableList<String> = ArrayList()
            columnList.add("LanguageCode")
            columnList.add("LanguageName")
            val sessionCursor = MatrixCursor(columnList.toTypedArray())
            val languages = loadLanguages()
            // Same sort rule as the country list: the first word picks the column, and the default
            // is LanguageName.
            if (sortOrder != null) {
                // Sort Example : LanguageCode COUNT
                val queryParam = sortOrder.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                if (queryParam.isNotEmpty()) {
                    val sortColumn = queryParam[0]
                    Collections.sort(languages, SortOrderComparator(sortColumn))
                }
            } else {
                Collections.sort(languages, SortOrderComparator("LanguageName"))
            }
            for (language in languages) {
                sessionCursor.newRow()
                        .add(language["LanguageCode"])
                        .add(language["LanguageName"])
            }
            return sessionCursor

        }
        return null
    }

    /**
     * No MIME type is reported for any URI.
     */
    override fun getType(uri: Uri): String? {
        return null
    }

    /**
     * Stores at most one key per call. The keys are checked in the order country, language,
     * currency, API URL, CDN URL, so if values holds both country and language, only the country
     * is written. values must be non-null for a settings URI, and null is returned even after a
     * write.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        if (URI_MATCHER.match(uri) == 1) {
            // Support for type of SETTING_URI
            // insert(IslamicServiceContentProvider.SETTING_URI, Example: values)
            // Update country
            if (values!!.containsKey("SP_KEY_COUNTRY")) {
                CommonPrefs.putString(context, "SP_KEY_COUNTRY", values.getAsString("SP_KEY_COUNTRY"))
            }
            // Update Language
            else if (values.containsKey("SP_KEY_LANGUAGE")) {
                CommonPrefs.putString(context, "SP_KEY_LANGUAGE", values.getAsString("SP_KEY_LANGUAGE"))
            }
            // Update Currency
            else if (values.containsKey("SP_KEY_CURRENCY")) {
                CommonPrefs.putString(context, "SP_KEY_CURRENCY", values.getAsString("SP_KEY_CURRENCY"))
            }
            // Update URL Based API
            else if (values.containsKey("SP_KEY_URL_BASED_API")) {
                CommonPrefs.putString(context, "SP_KEY_URL_BASED_API", values.getAsString("SP_KEY_URL_BASED_API"))
            }
            // Update URL Based CDN
            else if (values.containsKey("SP_KEY_URL_BASED_CDN")) {
                CommonPrefs.putString(context, "SP_KEY_URL_BASED_CDN", values.getAsString("SP_KEY_URL_BASED_CDN"))
            }
        }
        return null
    }

    /**
     * Nothing is ever removed, and the count of deleted rows is always 0.
     */
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        return 0
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        // Only the country and language keys can be updated, with country winning if both are
        // present. Each returns a count of 1. Other keys, or a non-settings URI, return 0 without
        // writing.
        if (URI_MATCHER.match(uri) == 1) {
            // Update country
            if (values!!.containsKey("SP_KEY_COUNTRY")) {
                CommonPrefs.putString(context, "SP_KEY_COUNTRY", values.getAsString("SP_KEY_COUNTRY"))
                return 1
            }
            // Update Language
            else if (values.containsKey("SP_KEY_LANGUAGE")) {
                CommonPrefs.putString(context, "SP_KEY_LANGUAGE", values.getAsString("SP_KEY_LANGUAGE"))
                return 1
            }
        }// Support for type of SETTING_URI
        // update(IslamicServiceContentProvider.SETTING_URI, Example: values, null, null);
        return 0
    }


    /**
     * Orders row maps by the string stored under sortKey. Values compare as text, so numeric
     * columns sort lexically; latitude "10.5" comes before "9.2" because '1' is less than '9'.
     */
    class SortOrderComparator(private val sortKey: String): Comparator<Map<String, String>?>, Serializable {
        companion object { private const val serialVersionUID = 7776665554443332227L }
        override fun compare(map0: Map<String, String>?, map1: Map<String, String>?): Int {
            // Both maps and both values must be non-null; a row that lacks sortKey throws from the
            // non-null assertion.
            return (map0!![sortKey])!!.compareTo((map1!![sortKey])!!)
        }
    }

    companion object {
        /**
         * Public URI for reading a setting with query, or for writing one with insert or update.
         */
        @JvmField
        val SETTING_URI: Uri = Uri.parse("content://com.samsung.msci.aceh.contentprovider/setting")
        /**
         * Public URI for the full country list, routed to matcher code 2.
         */
        @JvmField
        val COUNTRY_LIST_URI: Uri = Uri.parse("content://com.samsung.msci.aceh.contentprovider/countrylist")
        private val COUNTRY_URI: Uri = Uri.parse("content://com.samsung.msci.aceh.contentprovider/country")
        private val LANGUAGE_LIST_URI: Uri = Uri.parse("content://com.samsung.msci.aceh.contentprovider/languagelist")
        /**
         * Starts with NO_MATCH, so any URI not registered below yields -1 and every provider
         * method treats it as unmatched.
         */
        private val URI_MATCHER = UriMatcher(UriMatcher.NO_MATCH)

        init {
            URI_MATCHER.addURI("com.samsung.msci.aceh.contentprovider", "setting", 1)
            URI_MATCHER.addURI("com.samsung.msci.aceh.contentprovider", "countrylist", 2)
            // The asterisk matches exactly one path segment of any text, which query then reads as
            // the country code.
            URI_MATCHER.addURI("com.samsung.msci.aceh.contentprovider", "country/*", 3)
            URI_MATCHER.addURI("com.samsung.msci.aceh.contentprovider", "languagelist", 4)
        }
    }
}
