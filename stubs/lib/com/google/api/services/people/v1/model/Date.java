/* Stand-in for the Google API client for Android and the People API
 * (google-api-client-android, google-http-client-jackson2, google-api-services-people): they reach
 * Google's remote People service for the signed-in account, which is not reachable here, so a
 * request fails with an IOException as it would offline. */
package com.google.api.services.people.v1.model;

public class Date {
    private Integer year;
    private Integer month;
    private Integer day;

    public Integer getYear() {
        return year;
    }

    public Integer getMonth() {
        return month;
    }

    public Integer getDay() {
        return day;
    }
}
