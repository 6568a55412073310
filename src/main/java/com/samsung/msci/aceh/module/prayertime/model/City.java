package com.samsung.msci.aceh.module.prayertime.model;

/**
 * A city of the city list: its id, name, country (id and name) and coordinates. In the flat list
 * shown by the city picker, cities are content rows and {@link Country} rows separate the
 * countries.
 */
public class City implements IsContent {

	private String id;

	private String cityName;

	private String countryId;

	private String countryName;

	private double latCity;

	private double longCity;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getCountryId() {
		return countryId;
	}

	public void setCountryId(String countryId) {
		this.countryId = countryId;
	}

	public String getCountryName() {
		return countryName;
	}

	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}

	public double getLatCity() {
		return latCity;
	}

	public void setLatCity(double latCity) {
		this.latCity = latCity;
	}

	public double getLongCity() {
		return longCity;
	}

	public void setLongCity(double longCity) {
		this.longCity = longCity;
	}

	@Override
	public boolean isContent() {
		return true;
	}

	/**
	 * Separator row naming the country of the cities that follow it.
	 */
	public static class Country implements IsContent {

		private String country;

		public String getCountry() {
			return country;
		}

		public void setCountry(String country) {
			this.country = country;
		}

		@Override
		public boolean isContent() {
			return false;
		}
	}
}
