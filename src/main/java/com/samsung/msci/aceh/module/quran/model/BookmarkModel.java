/*
 * Plain holder for one bookmark: its id, sura id, sura name and verse, each read and set through
 * its own getter and setter with no checks. Unset strings stay null and the id stays 0.
 */
package com.samsung.msci.aceh.module.quran.model;

public class BookmarkModel {

	private int bookmarkId;
	private String bookmarkSuraId;
	private String bookmarkSuraName;
	private String bookmarkVerse;
		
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
}
