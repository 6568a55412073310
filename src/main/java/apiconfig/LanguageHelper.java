package apiconfig;

import android.content.Context;

import com.samsung.islamicservicessdk.LanguageModel;
import com.samsung.msci.aceh.R;

import java.util.ArrayList;

import app.common.util.CommonPrefs;

/**
 * The app's server and language settings: the API base URL that CommonUtility.initBaseUrls stores
 * (ending in "/"), the language code of the app's locale, and the languages the app offers
 * (R.array.languages, "code;name").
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

    public ArrayList<LanguageModel> getLanguages() {
        ArrayList<LanguageModel> languages = new ArrayList<>();
        for (String entry : context.getResources().getStringArray(R.array.languages)) {
            String[] fields = entry.split(";");
            LanguageModel language = new LanguageModel();
            language.setLanguageCode(fields[0]);
            language.setLanguageName(fields[1]);
            languages.add(language);
        }
        return languages;
    }

}
