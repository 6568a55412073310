/*
 * A language code and display name pair. LanguageHelper.getLanguages fills one from each
 * "code;name" entry of R.array.languages.
 */
package com.samsung.islamicservicessdk;

/**
 * One language as the settings provider lists it.
 */
public class LanguageModel {
    private String languageCode;
    private String languageName;

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public String getLanguageName() {
        return languageName;
    }

    public void setLanguageName(String languageName) {
        this.languageName = languageName;
    }
}
