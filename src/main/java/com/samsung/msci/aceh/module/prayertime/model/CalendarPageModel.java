package com.samsung.msci.aceh.module.prayertime.model;

import android.view.View;

/**
 * One page of the three-page month carousel: its position index, the month view shown on it and
 * the month (0-based, as in Calendar) and year that view holds.
 */
public class CalendarPageModel {

	private int index;

	private View view;

	private int month;

	private int year;

	public CalendarPageModel(int index) {
		this.index = index;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}
}
