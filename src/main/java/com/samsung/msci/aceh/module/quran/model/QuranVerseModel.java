/*
 * Holds one verse for display: its surah and verse ids, the arabic, transcription, translation and
 * audio path arrays, and a bookmark flag, each read and replaced through plain accessors with no
 * checks.
 */
package com.samsung.msci.aceh.module.quran.model;

/**
 * One verse row of the verse screen. Each path array has two slots: [0] the internal storage
 * path and [1] the SD card path.
 */
public class QuranVerseModel {
	private int surahId;
	private int verseId;
	private String[] arabic_verse;
	private String[] transcription;
	private String[] translation;
	private String[] audio;
	private boolean bookmark;

	public int getSurahId() {
		return surahId;
	}
	public int getVerseId() {
		return verseId;
	}
	public void setVerseId(int verseId) {
		this.verseId = verseId;
	}
	/**
	 * The setters keep the caller's array itself, not a copy, so later writes to that array show
	 * through these getters.
	 */
	public String[] getArabic_verse() {
		return arabic_verse;
	}
	public void setArabic_verse(String[] arabic_verse) {
		this.arabic_verse = arabic_verse;
	}
	public String[] getTranscription() {
		return transcription;
	}
	public void setTranscription(String[] transcription) {
		this.transcription = transcription;
	}
	public String[] getTranslation() {
		return translation;
	}
	public void setTranslation(String[] translation) {
		this.translation = translation;
	}
	public String[] getAudio() {
		return audio;
	}
	public void setAudio(String[] audio) {
		this.audio = audio;
	}
	public boolean isBookmark() {
		return bookmark;
	}
	/**
	 * The flag starts false for a new instance until this is called.
	 */
	public void setBookmark(boolean bookmark) {
		this.bookmark = bookmark;
	}
}
