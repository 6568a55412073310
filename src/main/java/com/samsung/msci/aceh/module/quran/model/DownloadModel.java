/*
 * Describes one downloadable asset: the source given to the constructor, a target file, an
 * AssetType category, and total and downloaded sizes. Most fields have plain setters, and
 * setDownloadFrom returns the model for chaining.
 */
package com.samsung.msci.aceh.module.quran.model;

import android.util.Log;

import java.io.File;

public class DownloadModel {

	protected static final String NOT_PRELOADED = "";
	protected String downloadFrom;
	protected File downloadTo;
	
	protected AssetType assetType;
	protected long assetSize;
	
	protected long assetSizeDownloaded;	

	public enum AssetType {
	    ASSET_QURAN_ARABIC,
	    ASSET_QURAN_TRANSLATION,
	    ASSET_QURAN_TRANSCRIPTION,
	    ASSET_QURAN_AUDIO,
	    ASSET_QURAN_COUNT_ALL,
	    ASSET_INFO_LAJNAH,
	    ASSET_INFO_TAJWID,
	    ASSET_INFO_TRANSLITERATION;
	  
	}


	public DownloadModel(String downloadFrom) {
		setDownloadFrom(downloadFrom);
	}	

	public String getDownloadFrom() {
		// Every read of the source is logged to Logcat, including reads made through
		// description().
		Log.d("jdoe.e", "getDownloadFrom " + this.downloadFrom);
		return this.downloadFrom;
	}

	/**
	 * Returns this so that further calls can be chained after construction.
	 */
	public DownloadModel setDownloadFrom(String fromUrl) {
		this.downloadFrom = fromUrl;
		return this;
	}

	/**
	 * Always returns the NOT_PRELOADED marker, whatever the fields hold.
	 */
	public String getPreloadFrom() {
		return NOT_PRELOADED;
	}		

	public AssetType getAssetType() {
		return assetType;
	}

	public void setAssetType(AssetType assetType) {
		this.assetType = assetType;
	}

	public long getAssetSize() {
		return assetSize;
	}

	public void setAssetSize(long assetSize) {
		this.assetSize = assetSize;
	}
	
	public long getAssetSizeDownloaded(){
		return assetSizeDownloaded;
	}
	
	public void setAssetSizeDownloaded(long assetSizeDownloaded){
		this.assetSizeDownloaded = assetSizeDownloaded;
	}


	public String description() {
		return getDownloadFrom() ;
	}

}
