/*
 * A plain data holder for a country: its code and name, its capital's name and coordinates, and a
 * currency with its description. Each field is read and written through a getter and setter pair
 * with no checks.
 */
package com.samsung.islamicservicessdk;

/**
 * One country as the settings provider lists it.
 */
public class CountryModel {
    private String code;
    private String name;
    private String capitalCityName;
    /**
     * The coordinates are primitives, so an unset country reads 0.0 for both rather than null. The
     * String fields start as null.
     */
    private double capitalCityLatitude;
    private double capitalCityLongitude;
    private String currency;
    private String currencyDescription;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCapitalCityName() {
        return capitalCityName;
    }

    public void setCapitalCityName(String capitalCityName) {
        this.capitalCityName = capitalCityName;
    }

    public double getCapitalCityLatitude() {
        return capitalCityLatitude;
    }

    public void setCapitalCityLatitude(double capitalCityLatitude) {
        this.capitalCityLatitude = capitalCityLatitude;
    }

    public double getCapitalCityLongitude() {
        return capitalCityLongitude;
    }

    public void setCapitalCityLongitude(double capitalCityLongitude) {
        this.capitalCityLongitude = capitalCityLongitude;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getCurrencyDescription() {
        return currencyDescription;
    }

    public void setCurrencyDescription(String currencyDescription) {
        this.currencyDescription = currencyDescription;
    }
}
