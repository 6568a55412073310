/*
 * Plain holder for one reciter's id, full name and nickname, each with a getter and setter and no
 * checks or logic of its own.
 */
package com.samsung.msci.aceh.module.quran.model;

public class QuranReciterModel {
	/*** Reciter Related ***/
    private String reciterNickName;
    private String reciterName;
    private String reciterId;

	public String getReciterId() {
		return reciterId;
	}
	public void setReciterId(String reciterId) {
		this.reciterId = reciterId;
	}
	public String getReciterName() {
		return reciterName;
	}
	public void setReciterName(String reciterName) {
		this.reciterName = reciterName;
	}
	public String getReciterNickName() {
		return reciterNickName;
	}
	public void setReciterNickName(String reciterNickName) {
		this.reciterNickName = reciterNickName;
	}
    
}
