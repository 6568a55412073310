package apiconfig;

import android.content.Context;

import app.common.util.CommonPrefs;

/**
 * The app's server configuration as stored by CommonUtility.initBaseUrls.
 */
public class LanguageHelper {

    private final Context context;

    public LanguageHelper(Context context) {
        this.context = context;
    }

    /** The API base URL ("https://api.service.example/1.4/"), or "" before it is stored. */
    public String getBaseUrl() {
        String baseUrl = CommonPrefs.getInstance().getString(context, "SP_KEY_URL_BASED_API");
        return baseUrl == null ? "" : baseUrl;
    }
}
