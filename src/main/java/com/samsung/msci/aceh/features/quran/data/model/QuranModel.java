/*
 * Holds the display data for one sura or juz and decides whether that sura's recitation audio is
 * present. parseSuraDetails and parseSuraSummary fill the fields from string arrays.
 * computeAvailability then combines the verse count and start offset into an expected file count,
 * checks the packaged audio asset and two local audio directories, and can append a download item
 * to a caller's list. parseSuraDetails must run before computeAvailability, because that method
 * parses the verse count it sets. The context is reduced to the application context when stored.
 */
package com.samsung.msci.aceh.features.quran.data.model;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.samsung.msci.aceh.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import app.quran.audio.QuranUtils;

public class QuranModel {

	/**
	 * Always an application context, because setAppContext converts whatever it is given.
	 */
	private Context appContext;
	private int suraNumber;

	private int juzNumber;
	private int pageNumber;
	private String juzName;

	private String revelationPlace;
	/**
	 * Kept as text, but computeAvailability runs Integer.parseInt on it, so it must hold a decimal
	 * number before that call; null or non-numeric text throws NumberFormatException.
	 */
	private String verseCount;
	private String suraTranslation;

	private String suraName;
	private String title;
	private String description;
	private String suraNameLatin;

	private boolean downloading;
	/**
	 * Written by computeAvailability when a reciter is given; otherwise it keeps its previous
	 * value.
	 */
	private boolean audioAvailable;
	private int startAyah;
	private int juzStart;
	private int juzEnd;

	public QuranModel(Context context){
		setAppContext(context);
	}

	/**
	 * The offset is 0 when QuranUtils classes the sura as regular and 1 otherwise;
	 * computeAvailability subtracts it from the verse count to get the expected number of files.
	 */
	public int getStartOffset() {
		return QuranUtils.isRegularType(this.suraNumber) ? 0 : 1;
	}

	public int getSuraNumber() {
		return suraNumber;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setSuraNumber(int suraNumber) {
		this.suraNumber = suraNumber;
	}

	public void setRevelationPlace(String revelationPlace) {
		this.revelationPlace = revelationPlace;
	}

	public void setVerseCount(String verseCount) {
		this.verseCount = verseCount;
	}

	public void setSuraTranslation(String suraTranslation) {
		this.suraTranslation = suraTranslation;
	}

	public void setSuraName(String suraName) {
		this.suraName = suraName;
	}

	public void setSuraNameLatin(String suraNameLatin) {
		this.suraNameLatin = suraNameLatin;
	}

	public String getRevelationPlace() {
		return revelationPlace;
	}

	public String getVerseCount() {
		return verseCount;
	}

	public String getSuraTranslation() {
		return suraTranslation;
	}

	public String getSuraName() {
		return suraName;
	}

	public String getSuraNameLatin() {
		return suraNameLatin;
	}

	public boolean isDownloading() {
		return downloading;
	}

	public void setAudioAvailable(boolean audioAvailable) {
		this.audioAvailable = audioAvailable;
	}

	public void setDownloading(boolean downloading) {
		this.downloading = downloading;
	}

	/**
	 * Stores the application context of the given context.
	 */
	public void setAppContext(Context appContext) {
		// The argument is dereferenced here, so a null context throws NullPointerException,
		// including through the constructor.
		this.appContext = appContext.getApplicationContext();
	}

	public Context getAppContext() {
		return appContext;
	}

	public String getJuzName() {
		return juzName;
	}

	public void setJuzName(String juzName) {
		this.juzName = juzName;
	}

	public int getStartAyah() {
		return startAyah;
	}

	public void setStartAyah(int startAyah) {
		this.startAyah = startAyah;
	}

	public int getJuzStart() {
		return juzStart;
	}

	public void setJuzStart(int juzStart) {
		this.juzStart = juzStart;
	}

	public int getJuzEnd() {
		return juzEnd;
	}

	public void setJuzEnd(int juzEnd) {
		this.juzEnd = juzEnd;
	}

	public int getJuzNumber() {

		return juzNumber;
	}

	/**
	 * @param juzNumber for model set Juz Number
	 */
	public void setJuzNumber(int juzNumber) {
		this.juzNumber = juzNumber;
	}

	public int getPageNumber() {
		return pageNumber;
	}

	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}

	/**
	 * Completeness means QuranUtils.hasFileCount finds the expected count, spaceSize, for the
	 * given directory.
	 */
	private boolean isFileComplete(int spaceSize, File file) {
        return QuranUtils.hasFileCount(file, spaceSize);
    }

	/**
	 * An IOException from the lookup is reported as "not available" rather than thrown.
	 */
	private static boolean isAssetAvailable(DownloadModel.AssetType downloadAsset, int sura, Context appContext) {
		boolean assetAvailability;
		try {
			assetAvailability = AudioItem.isAvailable(downloadAsset, sura, appContext);
		} catch (IOException e) {
			assetAvailability = false;
		}
		return assetAvailability;
	}

	/**
	 * A null audioItems means check only and queue nothing; a null reciter skips everything and
	 * leaves audioAvailable unchanged.
	 */
	public void computeAvailability(String dir, String reciter, String baseUrl, ArrayList audioItems) {
		Log.d("QuranModel" , "Compute availability");
		boolean downloadFile = audioItems != null;
		int startOffset = this.getStartOffset();
		// Expected file count: for verse count "7" with offset 0 this is 7 - 0 + 1 = 8, and with
		// offset 1 it is 7.
		int spaceSize = Integer.parseInt(this.getVerseCount()) - startOffset + 1;

		Log.d("QuranModel" , "Compute audio availability");
		if (reciter != null) {
			boolean isAssetAvailable_AudioAsset = isAssetAvailable(DownloadModel.AssetType.ASSET_QURAN_AUDIO, getSuraNumber(), null);
			// the local files are only checked unless the asset is available and nothing is to be queued
			boolean checkClause = !(isAssetAvailable_AudioAsset && !downloadFile);

			// True here means the audio is missing. It stays false when the local check is
			// skipped, so audioAvailable then becomes true.
			boolean isFileCompletelyDownloaded = false;

			if(checkClause) {
				DownloadModel.AssetType assetAudio = DownloadModel.AssetType.ASSET_QURAN_AUDIO;
				File extractExistingAudio = AudioItem.getAudioDir(getSuraNumber(), reciter, getAppContext(), false);
				File fileLocation = AudioItem.composeDownloadPath(assetAudio, getSuraNumber(), dir, reciter, getAppContext());
				// The audio counts as present if either the directory from getAudioDir(false) or
				// the one from getAudioDir(true) holds the full count; only when both fall short
				// is it treated as missing.
				if(!isFileComplete(spaceSize, extractExistingAudio) && !isFileComplete(spaceSize, AudioItem.getAudioDir(getSuraNumber(), reciter, getAppContext(), true))) {
					// When the packaged asset exists, the flag stays false, so audio is still
					// reported available even though a download item may be queued below.
					isFileCompletelyDownloaded = !isAssetAvailable_AudioAsset;
					if(downloadFile) {
						AudioItem audioItem = new AudioItem(assetAudio, getSuraNumber(), dir, reciter, getAppContext());
						// The object returned by setDownloadFile, carrying the composed target
						// path, is what gets appended to the caller's list.
						audioItems.add(audioItem.setDownloadFile(fileLocation));
					}
				}
			}

			this.setAudioAvailable(!isFileCompletelyDownloaded);
		}
	}

	/**
	 * Expected layout: [0] sura number, [1] name (used for both the name and the Latin name), [2]
	 * verse count, [3] revelation code. Index 3 is read only when res is non-null.
	 */
	public void parseSuraDetails(String[] details, Resources res) {
		setSuraName(details[1]);
		setSuraNameLatin(details[1]);
		setSuraNumber(Integer.parseInt(details[0]));
		setVerseCount(details[2]);
		if(res  != null) {
			int revelationPlaceId = R.string.quran_madaniyah;
			// A trimmed "0" selects the makiyah string; any other value, including blank, selects
			// madaniyah.
			if("0".equals(details[3].trim())) {
				revelationPlaceId = R.string.quran_makiyah;
			}
			// The chosen resource string is used as a format pattern with the verse count as its
			// single argument.
			String revelationPlace = String.format(res.getString(revelationPlaceId) , this.getVerseCount());
			setRevelationPlace(revelationPlace);
		}
	}

	/**
	 * Reads [0] number, [1] name and [2] translation, and copies the name into the title. The
	 * verse count is not set here, so computeAvailability after only this call would fail to parse
	 * it.
	 */
	public void parseSuraSummary(String[] details) {
		setSuraNumber(Integer.parseInt(details[0]));
		setSuraTranslation(details[2]);
		setSuraName(details[1]);
		setTitle(getSuraName());
	}
}
