/*
 * Serializable holder for one verse's cached content, keyed by surah and verse number. The two
 * keys are fixed by the constructor, while the raw bytes and the text are set separately, and
 * either may stay null.
 */
package com.samsung.msci.aceh.module.quran.model;

import java.io.Serializable;

/**
 * Cached data of one verse, as raw bytes and as text.
 */
public final class QuranVerseCacheModel implements Serializable{

	private static final long	serialVersionUID	= 601053990781958247L;
	
	/**
	 * The -1 defaults never survive, since the only constructor sets both keys.
	 */
	private int		surahId		= -1;
	private int		verseId		= -1;
	private byte[]	dataByte	= null;
	private String	dataText	= null;


	public QuranVerseCacheModel(final int surahId, final int verseId) {
		this.surahId = surahId;
		this.verseId = verseId;
	}

	public int getSurahId() {
		return surahId;
	}

	public int getVerseId() {
		return verseId;
	}

	public byte[] getDataByte() {
		return dataByte;
	}

	/**
	 * Keeps the array reference as passed, so later changes to that array show through this model.
	 */
	public void setDataByte(final byte[] dataByte) {
		this.dataByte = dataByte;
	}

	public String getDataText() {
		return dataText;
	}

	public void setDataText(final String dataText) {
		this.dataText = dataText;
	}

}
