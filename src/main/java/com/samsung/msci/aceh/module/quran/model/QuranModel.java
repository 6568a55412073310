/*
 * Holds one surah's list row (id, name, meaning, verse count, info text and search key) and works
 * out whether its text and audio content is present on the device. computeName or computeInfo fill
 * the fields from a parsed row; computeAvailability then needs the last verse that computeInfo
 * sets. It checks each asset folder through QuranDownloadModel's paths and static preloaded lists,
 * and it can append a QuranDownloadModel for each missing asset to a caller's list.
 */
package com.samsung.msci.aceh.module.quran.model;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.samsung.msci.aceh.module.quran.R;
import com.samsung.msci.aceh.module.quran.utility.CommonUtility;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class QuranModel {
	/** Surah Related */
    private int surahId;
    private String surahName;
    private String surahMeaning;
    private String surahLastVerse;
    private String surahInfo;
    /**
     * Raw name waiting to be turned into the search key; it is cleared once the key is built.
     */
    private String surahNameSearchRaw;
    private String surahNameSearchKey;

    private String reciterId;
    private Context context;
    
    @Deprecated
    private String surahDisplay;

    /**
     * Text and audio availability, set only by computeAvailability.
     */
    private boolean isAvailable;
    private boolean isAudioAvailable;

	public int getSurahId() {
		return surahId;
	}
	public void setSurahId(int surahId) {
		this.surahId = surahId;
	}
	
	public boolean isAvailable() {
		return isAvailable;
	}
	public void setAvailable(boolean isAvailable) {
		this.isAvailable = isAvailable;
	}
	
	public String getSurahMeaning() {
		return surahMeaning;
	}
	private void setSurahMeaning(String surahMeaning) {
		this.surahMeaning = surahMeaning;
	}
	public String getSurahName() {
		return surahName;
	}
	private void setSurahName(String surahName) {
		this.surahName = surahName;
	}
	
	/**
	 * Surahs that CommonUtility flags as carrying an extra bismillah start at verse 0; all others
	 * start at verse 1.
	 */
	public int getSurahFirstVerse() {
		return CommonUtility.isSuraWithAdditionalBismillah(surahId)?(
			0
		):(
			1
		);
	}
	public String getSurahLastVerse() {
		return surahLastVerse;
	}
	private void setSurahLastVerse(String surahLastVerse) {
		this.surahLastVerse = surahLastVerse;
	}
	public String getReciterId() {
		return reciterId;
	}
	public void setReciterId(String reciterId) {
		this.reciterId = reciterId;
	}
	public Context getContext() {
		return context;
	}
	public void setContext(Context context) {
		this.context = context;
	}

	@Deprecated
	public String getSurahDisplay() {
		return surahDisplay;
	}

	@Deprecated
	public void setSurahDisplay(String surahDisplay) {
		this.surahDisplay = surahDisplay;
	}

	public boolean isAudioAvailable() {
		return isAudioAvailable;
	}

	public void setAudioAvailable(boolean isAudioAvailable) {
		this.isAudioAvailable = isAudioAvailable;
	}
	
	public String getSurahInfo() {
		return surahInfo;
	}
	private void setSurahInfo(String surahInfo) {
		this.surahInfo = surahInfo;
	}


	/**
	 * Stores only the raw name; the key itself is built lazily by getSurahNameSearchKey.
	 */
	private void setSurahNameSearchKey(String surahNameSearchKey) {
		this.surahNameSearchRaw = surahNameSearchKey;
	}
	/**
	 * Builds the key on first call and caches it. For example, id 2 and raw "Al-Baqarah" give
	 * "2.al-baqarah" before simplifySearchKey. Without a raw value, this returns whatever key is
	 * already stored, which may be null.
	 */
	public String getSurahNameSearchKey() {
		if (surahNameSearchRaw != null) {
			StringBuilder searchKeyBuilder = new StringBuilder()
					.append(getSurahId()).append('.').append(surahNameSearchRaw.toLowerCase());
			surahNameSearchRaw = null;
			surahNameSearchKey = CommonUtility.simplifySearchKey(searchKeyBuilder);
		}
		return surahNameSearchKey;
	}

	public QuranModel(Context context) {
		this.context = context;
	}

	/**
	 * Row layout here is id, name, meaning; the id must parse as an integer or
	 * NumberFormatException is thrown.
	 */
	public void computeName(String[] oneListViewModelLine) {
		setSurahId( Integer.parseInt( oneListViewModelLine[ 0 ] ) );
		setSurahMeaning( oneListViewModelLine[ 2 ] );
		setSurahName( oneListViewModelLine[ 1 ] );
		setSurahDisplay( getSurahName() );
	}

	/**
	 * Row layout here is id, name, last verse, type flag. Column 3 is read only when resources are
	 * given, and surahInfo stays unchanged when they are null.
	 */
	public void computeInfo(String[] oneListViewModelLine, Resources resources) {
        setSurahName( oneListViewModelLine[ 1 ] );
        setSurahNameSearchKey( oneListViewModelLine[ 1 ] );
        setSurahId( Integer.parseInt( oneListViewModelLine[ 0 ] ) );
        setSurahLastVerse( oneListViewModelLine[ 2 ] );

        if (resources != null) {
        	// A flag of "0", surrounding spaces ignored, selects the makiyah template; any other
        	// value selects madaniyah. The template is filled with the last verse number.
        	boolean isSuraMakiyah = "0".equals(oneListViewModelLine[ 3 ].trim());
            int descTmplId = isSuraMakiyah?(
                    R.string.quran_makiyah
            ):(
                    R.string.quran_madaniyah
            );
            setSurahInfo(String.format(
                    resources.getString(descTmplId),
                    getSurahLastVerse()
            ));
        }
	}

	/**
	 * Each while loop runs at most once and serves as a block that break can leave early. The loop
	 * is skipped entirely when the surah is preloaded and no list is wanted, so the asset counts
	 * as available. A null reciterPath skips the audio check, and a null sdCardStorage skips the
	 * text check.
	 */
	public void computeAvailability(String languageID, String reciterPath, String sdCardStorage, ArrayList<QuranDownloadModel> todownloadList) {
		Log.d("QuranModel","Compute availability");
		final boolean computeDownloadList; {
			computeDownloadList = todownloadList!=null;
		}
        // With last verse "7", a surah starting at verse 1 needs 7 verses and one starting at
        // verse 0 needs 8; the folder check compares against this count.
        final int totalVerseNumber = ( Integer.parseInt( getSurahLastVerse() )-getSurahFirstVerse() )+1;

		Log.d("QuranModel","Compute audio availability");
		File fAudioInternal, fAudio;
		fAudioInternal = fAudio = null; {

			if (reciterPath != null) {
				// A null context works only once the static preloaded lists are cached; otherwise
				// the wrapper turns the IOException into false.
				boolean preloadedAsset = isPreloadedAsset(DownloadModel.AssetType.ASSET_QURAN_AUDIO, getSurahId(), null);
				boolean carryOnToComputeDownloadList = (!preloadedAsset) || computeDownloadList;
				boolean didNotHaveMinimumAssetSize = false;
				while (carryOnToComputeDownloadList) {
					DownloadModel.AssetType assetType = DownloadModel.AssetType.ASSET_QURAN_AUDIO;

					fAudioInternal = QuranDownloadModel.composeAudioUnzipTo(getSurahId(), reciterPath, getContext(), false);
					fAudio = QuranDownloadModel.composeUnzipTo(assetType, getSurahId(), languageID, reciterPath, getContext());
					// Audio counts as present if either the internal or the external audio folder
					// holds enough files; the download target fAudio is the folder
					// QuranDownloadModel composes for audio.
					if (!isPathHasContent(totalVerseNumber, fAudioInternal)) {
						didNotHaveMinimumAssetSize = !isPathHasContent(totalVerseNumber, QuranDownloadModel.composeAudioUnzipTo(getSurahId(), reciterPath, getContext(), true));
						if (didNotHaveMinimumAssetSize) {
							/** a preloaded asset still counts as available */
							didNotHaveMinimumAssetSize = !preloadedAsset;
							// Without a list there is nothing more to do once availability is
							// known.
							if (!computeDownloadList) break;

							QuranDownloadModel modelInfo = new QuranDownloadModel(
									assetType,
									getSurahId(),
									languageID,
									reciterPath,
									getContext()
							);
							// The unzip folder is set here, so the queued model's own getter keeps
							// it.
							modelInfo.setUnzipTo(fAudio);

							todownloadList.add(modelInfo);
						}
					}
					break;
				}
				// Stays true when audio was found, when the surah is preloaded, or when the loop
				// was skipped.
				this.setAudioAvailable(!didNotHaveMinimumAssetSize);
			}
		}

		Log.d("QuranModel","Compute audio availability only");
		if (sdCardStorage != null) {
			// Text counts as preloaded only when its Arabic asset is in the bundled list.
			boolean preloadedAsset = QuranDownloadModel.isPreloadedAsset(getSurahId(), null, null);
			boolean carryOnToComputeDownloadList = (!preloadedAsset) || computeDownloadList;
			boolean didNotHaveMinimumAssetSize = false;
			while (carryOnToComputeDownloadList) {
				File fTransSDCard, fArabSDCard, fTranscripSDCard;
					// The sdCardStorage root gives a second place where each text asset may
					// already exist.
					fTransSDCard = fArabSDCard = fTranscripSDCard = null; {
	            fTransSDCard = getFile(sdCardStorage +
	            	String.format("/Salaam/.quran/translation/%s/%s", languageID, getSurahId())
	            );
	            fArabSDCard = getFile(sdCardStorage +
						String.format("/Salaam/.quran/arabic/%s", getSurahId())
				);
				fTranscripSDCard = getFile(sdCardStorage +
						String.format("/Salaam/.quran/transcription/%s/%s", languageID, getSurahId())
				);
				Log.d("QURAN_DOWNLOAD","Translation: " + fTransSDCard.getAbsolutePath());
				Log.d("QURAN_DOWNLOAD","Arabic: " + fArabSDCard.getAbsolutePath());
				Log.d("QURAN_DOWNLOAD","Transcription: " + fTranscripSDCard.getAbsolutePath());
				}

				DownloadModel.AssetType assetType;
				File fTrans, fArab, fTranscription;

					fTrans = fArab = fTranscription = null;
                {
					assetType = DownloadModel.AssetType.ASSET_QURAN_TRANSLATION;
					fTrans = QuranDownloadModel.composeUnzipTo(assetType, getSurahId(), languageID, reciterPath, getContext());
					// Each text asset is missing only when neither the app data folder nor the
					// sdCardStorage folder has enough content. The flag is only ever set to the
					// same value, so one missing asset marks the surah unavailable unless it is
					// preloaded.
					if (!isPathHasContent(totalVerseNumber, fTrans) && !isPathHasContent(totalVerseNumber, fTransSDCard)) {
						didNotHaveMinimumAssetSize = !preloadedAsset;

						if (didNotHaveMinimumAssetSize) Log.d("QuranModel","Translation missing");
						// Without a list, the first missing asset ends the checks, since the
						// result cannot change after that.
						if (!computeDownloadList) break;

						QuranDownloadModel modelInfo = new QuranDownloadModel(
								assetType,
								getSurahId(),
								languageID,
								reciterPath,
								getContext()
						);
						modelInfo.setUnzipTo(fTrans);

						todownloadList.add(modelInfo);
					}
				}

				{
					assetType = DownloadModel.AssetType.ASSET_QURAN_ARABIC;
					fArab = QuranDownloadModel.composeUnzipTo(assetType, getSurahId(), languageID, reciterPath, getContext());
					if (!isPathHasContent(totalVerseNumber, fArab) && !isPathHasContent(totalVerseNumber, fArabSDCard)) {
						didNotHaveMinimumAssetSize = !preloadedAsset;

						if (didNotHaveMinimumAssetSize) Log.d("QuranModel","Arabic missing");
						if (!computeDownloadList) break;

						QuranDownloadModel modelInfo = new QuranDownloadModel(
								assetType,
								getSurahId(),
								languageID,
								reciterPath,
								getContext()
						);
						modelInfo.setUnzipTo(fArab);

						todownloadList.add(modelInfo);
					}
				}

				{
					assetType = DownloadModel.AssetType.ASSET_QURAN_TRANSCRIPTION;
					fTranscription = QuranDownloadModel.composeUnzipTo(assetType, getSurahId(), languageID, reciterPath, getContext());
					if (!isPathHasContent(totalVerseNumber, fTranscription) && !isPathHasContent(totalVerseNumber, fTranscripSDCard)) {
						didNotHaveMinimumAssetSize = !preloadedAsset;

						if (didNotHaveMinimumAssetSize) Log.d("QuranModel","Transcription missing");
						if (!computeDownloadList) break;

						QuranDownloadModel modelInfo = new QuranDownloadModel(
								assetType,
								getSurahId(),
								languageID,
								reciterPath,
								getContext()
						);
						modelInfo.setUnzipTo(fTranscription);

						todownloadList.add(modelInfo);
					}
				}

	            break;
			}
			// False only when some text asset was found missing and the surah is not preloaded.
			this.setAvailable(!didNotHaveMinimumAssetSize);
        }
	}

	/**
	 * Turns the IOException raised by an unfilled static cache into "not preloaded".
	 */
	private static final boolean isPreloadedAsset(DownloadModel.AssetType assetType, int suraId, Context context) {
		try {
			return QuranDownloadModel.isPreloadedAsset(assetType, suraId, context);
		} catch (IOException e) {
			return false;
		}
	}

    /**
     * Argument order differs from CommonUtility.isPathHasContent, which takes the folder first.
     */
    private final boolean isPathHasContent (int totalVerse, File dir) {
    	return CommonUtility.isPathHasContent(dir, totalVerse);
    }

	/**
	 * Unlike QuranDownloadModel's helper, this keeps the path as given without making it absolute.
	 */
	private final File getFile(String path) {
		return new File(path);
	}


}
