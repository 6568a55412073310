/*
 * Holds the base CDN and API locations, API version and environment as string constants.
 */
package com.samsung.msci.aceh.constant;

public class AppConstant {

    public static final String BASE_CDN_URL = "https://cdn.cardapp.example/";
    public static final String BASE_API_URL = "https://api.cardapp.example/";
    public static final String API_VERSION = "1.4/";
    public static final String ENVIRONMENT = "";
}
