/*
 * Holds one bookmark with its id, sura id and name, verse, a timestamp and a removed flag.
 * Overloaded setters take raw numbers as well as typed values.
 */
package com.samsung.msci.aceh.module.quran.model;

import java.util.Date;

public class QuranBookmarkModel {

	private int bookmarkId;
	private String bookmarkSuraId;
	private String bookmarkSuraName;
	private String bookmarkVerse;

	/**
	 * Stays null until one of the timestamp setters runs.
	 */
	private Date bookmarkTimestamp;
	private boolean isRemoved;

	public int getBookmarkId() {
		return bookmarkId;
	}

	public void setBookmarkId(int bookmarkId) {
		this.bookmarkId = bookmarkId;
	}

	public String getBookmarkSuraName() {
		return bookmarkSuraName;
	}

	public void setBookmarkSuraName(String bookmarkSuraName) {
		this.bookmarkSuraName = bookmarkSuraName;
	}

	public String getBookmarkVerse() {
		return bookmarkVerse;
	}

	public void setBookmarkVerse(String bookmarkVerse) {
		this.bookmarkVerse = bookmarkVerse;
	}

	public String getBookmarkSuraId() {
		return bookmarkSuraId;
	}

	public void setBookmarkSuraId(String bookmarkSuraId) {
		this.bookmarkSuraId = bookmarkSuraId;
	}

	/**
	 * Treats the number as milliseconds since the epoch, as Date(long) does, so 1500 means 1.5
	 * seconds after it.
	 */
	public void setBookmarkTimestamp(long bookmarkTimestamp) {
		this.bookmarkTimestamp = new Date(bookmarkTimestamp);
	}

	public void setBookmarkTimestamp(Date bookmarkTimestamp) {
		this.bookmarkTimestamp = bookmarkTimestamp;
	}

	public Date getBookmarkTimestamp() {
		return bookmarkTimestamp;
	}

	public boolean isRemoved() {
		return isRemoved;
	}

	public void setRemoved(boolean isRemoved) {
		this.isRemoved = isRemoved;
	}
	
	/**
	 * Only exactly 1 counts as removed; 0, 2 or -1 all give false.
	 */
	public void setRemoved(int isRemoved) {
		this.isRemoved = isRemoved == 1;
	}

	/**
	 * The removed flag is left out of the text.
	 */
	@Override
	public String toString() {
		// Shows "null" if no timestamp was ever set.
		return "ID : " + getBookmarkId() + " " + "SurahID : "
				+ getBookmarkSuraId() + " " + "SurahName: "
				+ getBookmarkSuraName() + " " + "BookmarkVerse: "
				+ getBookmarkVerse() + " " + "Timestamp: "
				+ getBookmarkTimestamp();

	}

}
