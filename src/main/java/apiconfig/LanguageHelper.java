package apiconfig;

import android.content.Context;

import app.common.util.CommonPrefs;

/**
 * The app's server and language settings: the API base URL that CommonUtility.initBaseUrls stores
 * (ending in "/") and the language code of the app's locale.
 */
public class LanguageHelper {
    private final Context context;

    public LanguageHelper(Context context) {
        this.context = context;
    }

    public String getBaseUrl() {
        return CommonPrefs.getInstance().getString(context, "SP_KEY_URL_BASED_API");
    }

    public String getLanguageCode() {
        String language = CommonPrefs.getInstance().getString(context, "SP_KEY_LANGUAGE");
        return language != null ? language : context.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }
}
