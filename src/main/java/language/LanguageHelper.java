package language;

import android.content.Context;

import com.samsung.islamicservicessdk.LanguageModel;
import com.samsung.msci.aceh.R;

import java.util.ArrayList;
import java.util.Locale;

import app.common.util.CommonPrefs;

/**
 * The app's languages: the one chosen (CommonPrefs SP_KEY_LANGUAGE, else the current locale's)
 * and the ones it offers (R.array.languages, "code;name").
 */
public class LanguageHelper {

    private final Context context;

    public LanguageHelper(Context context) {
        this.context = context;
    }

    public String getLanguage() {
        String language = CommonPrefs.getInstance().getString(context, "SP_KEY_LANGUAGE");
        return language != null ? language : Locale.getDefault().getLanguage();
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
