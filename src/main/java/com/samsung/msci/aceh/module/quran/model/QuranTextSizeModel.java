/*
 * Plain holder for one text size choice: an id, a display name and an integer size, each with a
 * getter and setter and no checks on the values.
 */
package com.samsung.msci.aceh.module.quran.model;

public class QuranTextSizeModel {
	/*** Text Size Related ***/
    private String quranTextSizeId;
    private String quranTextSizeName;
    private int quranTextSize;
    
    
	public String getQuranTextSizeId() {
		return quranTextSizeId;
	}
	public void setQuranTextSizeId(String quranTextSizeId) {
		this.quranTextSizeId = quranTextSizeId;
	}
	public String getQuranTextSizeName() {
		return quranTextSizeName;
	}
	public void setQuranTextSizeName(String quranTextSizeName) {
		this.quranTextSizeName = quranTextSizeName;
	}
	public int getQuranTextSize() {
		return quranTextSize;
	}
	public void setQuranTextSize(int quranTextSize) {
		this.quranTextSize = quranTextSize;
	}
}
