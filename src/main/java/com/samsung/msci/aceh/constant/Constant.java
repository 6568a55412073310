/*
 * Collects string constants for the server and content CDN: base locations, version prefixes, API
 * paths, request values and key names. Each API path is the API_VERSION prefix plus a resource
 * name. Callers form a full endpoint by prepending BASEURL, as the favorite tasks do with
 * SAVE_FAVORITE_API and DELETE_FAVORITE_API. Static page locations are built when the class loads
 * from BASE_CDN_URL, CDN_VERSION and a page path.
 */
package com.samsung.msci.aceh.constant;

public class Constant {

    public static final String BASE_CDN_URL = "https://cdn.cardapp.example/";
    public static final String CDN_VERSION ="1.0/";
    /**
     * Format pattern with two %s slots for String.format; it carries its own version prefix
     * instead of using CDN_VERSION.
     */
    public static final String URL_EXT_EXPIRED ="1.0/amiexpired/ANDROID/%s.%s";


    public static final String API_VERSION = "1.4/";
    public static final String ENVIRONMENT = "";

    public static final String BASEURL = "https://api.cardapp.example/";

    /**
     * Changing API_VERSION moves every path built from it; GET_CARD_LIST, for example, becomes the
     * new prefix followed by content/ID.
     */
    public static final String GET_CARD_LIST = API_VERSION + "content/ID";
    public static final String MIGRATE_CREATE_FILE = "CPFILE";
    public static final String MIGRATE_CREATE_DIR = "MKDIR";
    public static final String MIGRATE_DELETE_FILE = "RMFILE";
    public static final String MIGRATE_DELETE_DIR = "RMDIR";

    public static final String GET_MISSINGCARD_LIST = API_VERSION + "missingcontent";
    public static final String REGISTRATION_API = API_VERSION + "deviceRegistration";
    public static final String FIRST_DEVICE_REGISTRATION_API = API_VERSION + "firstTimeDeviceRegistration";
    public static final String GETPROFILE = API_VERSION + "profile";
    public static final String SAVEPROFILE = API_VERSION + "profile/update";
    public static final String DEVICE_ID = "deviceId";
    public static final String LOGIN = API_VERSION + "login";
    public static final String LOGOUT = API_VERSION + "logout";
    public static final String SA_ACCESS_TOKEN = "sa_access_token";
    /**
     * Sent as the religion_code field in favorite save and delete requests.
     */
    public static final String RELIGION_CODE = "is";

    public static final String GET_FAVORITE_API = API_VERSION + "getFavoriteList";
    public static final String SAVE_FAVORITE_API = API_VERSION + "saveFavoriteList";
    public static final String DELETE_FAVORITE_API = API_VERSION + "deleteFavoriteList";
    public static final String GET_BOOKMARK_API = API_VERSION + "getBookmarkList";
    public static final String SAVE_BOOKMARK_API = API_VERSION + "saveBookmarkList";
    public static final String DELETE_BOOKMARK_API = API_VERSION + "deleteBookmarkList";

    public static final String IS_SYNC_ALL_FAVORITES = "isSyncAllFavorite";
    public static final String IS_REGISTER_FAVORITE_SYNC = "isRegisterFavoriteSync";
    public static final String DELETED_FAVORITE_LIST = "deletedFavoriteList";
    public static final String DELETED_BOOKMARKS_LIST = "deletedBookmarkList";


    public static final String PRIVACY_POLICY_API = API_VERSION + "privacy-policy";
    /**
     * Each page constant is BASE_CDN_URL, then CDN_VERSION, then app-card/ and the page file.
     */
    public static final String LISENSI_URL = BASE_CDN_URL + CDN_VERSION + "app-card/lisensi.html";
    public static final String PRIVASI_URL = BASE_CDN_URL + CDN_VERSION + "app-card/privacy.html";
    public static final String ABOUT_URL = BASE_CDN_URL + CDN_VERSION + "app-card/about.html";
    public static final String TERM_CONDITION_URL = BASE_CDN_URL + CDN_VERSION + "app-card/term_policy.html";


}
