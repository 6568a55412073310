/*
 * Holds the app's shared string and int constants, grouped into nested interfaces whose fields are
 * implicitly public, static and final: card variants, card category codes, server and map URL
 * templates, and left-menu row kinds.
 */
package com.samsung.msci.aceh.utility;

public class Constants {
    
    public static final String FAVORITE_TAG = "favorite";

    public interface DEMO {
        public static String LOCATION = "SUWON";
    }

    /**
     * Supported Card Variant type for App
     */
    public interface CARD_VARIANT {
        public static final String TEXT = "TEXT";
        public static final String AUDIO = "AUDIO";
        public static final String IMAGE = "IMAGE";
        public static final String VIDEO = "VIDEO";
        public static final String AUDIO_TEXT = "AUDIO_TEXT";
        public static final String IMAGE_TEXT = "IMAGE_TEXT";
        public static final String VIDEO_TEXT = "VIDEO_TEXT";
        public static final String MAP_TEXT = "MAP_TEXT";
    }

    public interface URL {
        /**
         * The %s placeholder must be filled, for example with String.format, before the URL is
         * requested; the lang and contexTime query names are sent exactly as written.
         */
        String REFRESH_API = "http://192.168.4.4:8080/MoslemAPI/1.0/content/ID?lang=id&contexTime=%s";
        String TNC = "http://192.168.4.4/1.0/term/ID/id.html";
        String PP = "http://192.168.4.4/1.0/policy/ID/id.html";
        /**
         * Takes two values, in order, which end up joined by a comma in the q parameter.
         */
        String GOOGLE_MAPS = "https://maps.google.com/maps?q=%s,%s";
    }

    /**
     * list supported card category.
     */
    public interface CARD_CATEGORY {

        public static final String EVE = "EVE";
        public static final String DOA = "DOA";
        public static final String NWS = "NWS";
        public static final String WAL = "WAL";
        public static final String QUR = "QUR";
        public static final String HIK = "HIK"; //Hikmah
        public static final String HAD = "HAD"; //Hadits
    }

    /**
     * These top-level aliases point to the same strings as the CARD_CATEGORY fields, so either
     * name compares equal.
     */
    public static final String CATEGORY_EVENT = CARD_CATEGORY.EVE;
    public static final String CATEGORY_DOA = CARD_CATEGORY.DOA;
    public static final String CATEGORY_NEWS = CARD_CATEGORY.NWS;
    public static final String CATEGORY_WALLPAPER = CARD_CATEGORY.WAL;
    public static final String CATEGORY_QURAN = CARD_CATEGORY.QUR;
    public static final String CATEGORY_HIKMAH = CARD_CATEGORY.HIK;
    public static final String CATEGORY_HADITS = CARD_CATEGORY.HAD;

    /**
     * list supported left menu
     */
    public interface MENU {
        /**
         * The three values 0, 1 and 2 are distinct, so a switch can tell them apart; a new kind
         * needs a value not already in use.
         */
        public static final int LOGIN = 0;
        public static final int HEADER = 1;
        public static final int ITEM = 2;

    }
}
