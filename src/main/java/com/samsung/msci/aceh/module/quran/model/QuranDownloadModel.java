/*
 * Describes one downloadable surah asset (Arabic text, translation, transcription or audio) and
 * works out each place it lives: a bundled zip under the preloaded_surah assets folder, a remote
 * zip below the base URL, a temporary download file and an unzip folder. Instance getters compose
 * each path on first use from the asset type, surah, language and reciter, then keep it in the
 * instance. The compose helpers read static caches (base URL, asset width, sorted lists of
 * preloaded surahs) shared by every instance. initConstantsForContext, or any call given a real
 * Context, must fill those caches before calls that pass null; otherwise getBaseURL throws
 * NullPointerException and the asset listing throws IOException.
 */
package com.samsung.msci.aceh.module.quran.model;

import android.content.Context;
import android.util.Log;

import com.samsung.msci.aceh.module.quran.utility.CommonUtility;
import com.samsung.msci.aceh.module.quran.utility.GetResolution;
import com.samsung.msci.aceh.module.quran.utility.QuranDownloadUtility;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The assetType and downloadTo fields and the download-from and asset-size accessors come from
 * DownloadModel; the getters here fill in a missing value on demand and keep it.
 */
public class QuranDownloadModel extends DownloadModel {

    private int suraID;
    private String languageID;
    private String reciterPath;
    private Context context;
    /**
     * Three states: null means not yet worked out, an empty string means no bundled zip exists,
     * and any other value is the asset path to open.
     */
    private String preloadFrom;


    /**
     * Folder the downloaded zip is extracted into; getUnzipTo composes it when it is still null.
     */
    private File unzipTo;

    /**
     * Static caches shared by all instances; each is filled once on first use and is not cleared
     * anywhere in this class.
     */
    private static String baseURL;
    private static Integer compatibleAssetWidth;
    private static int[] listPreloadedAsset;
    private static int[] listPreloadedAudioAsset;

    public QuranDownloadModel(
            DownloadModel.AssetType assetType,
            int suraID,
            String languageID,
            String reciterPath,
            Context context
    ) {
        // The parent receives null as its source, so getDownloadFrom composes the remote URL the
        // first time the parent reports none.
        super(null);
        this.assetType = assetType;
        this.suraID = suraID;
        this.languageID = languageID;
        this.reciterPath = reciterPath;
        this.context = context;
    }


    public int getSuraID() {
        return suraID;
    }

    public QuranDownloadModel setUnzipTo(File unzipTo) {
        this.unzipTo = unzipTo;
        return this;
    }

    public File getUnzipTo() {
        // Composed once and stored through the setter, so a value set earlier by a caller, such as
        // QuranModel's computed folder, is never overwritten.
        if(unzipTo == null) {
            this.setUnzipTo(composeUnzipTo(assetType, suraID, languageID, reciterPath, context));
        }
        return unzipTo;
    }

    public QuranDownloadModel setDownloadTo(File downloadTo) {
        this.downloadTo = downloadTo;
        return this;
    }

    public File getDownloadTo() {
        // Audio goes to the internal storage root and every other asset type goes to the root
        // returned by the two-argument storage call; see composeDownloadTo.
        if(downloadTo == null) {
            this.setDownloadTo(composeDownloadTo(assetType, suraID, languageID, reciterPath, context));
        }
        return downloadTo;
    }

    public QuranDownloadModel setDownloadFrom(String downloadFrom) {
        super.setDownloadFrom(downloadFrom);
        return this;
    }

    public String getDownloadFrom() {
        String composed = super.getDownloadFrom();
        // Composed from the cached asset width and base URL, so getBaseURL must already hold a
        // value or this throws NullPointerException.
        if(composed == null) {
            composed = composeDownloadFrom(
                    assetType,
                    suraID,
                    languageID,
                    getCompatibleAssetWidth(null),
                    reciterPath
            );
            this.setDownloadFrom(composed);
        }
        return composed;
    }


    public QuranDownloadModel setPreloadFrom(String preloadFrom) {
        this.preloadFrom = preloadFrom;
        return this;
    }

    public String getPreloadFrom() {
        // When the preloaded lists cannot be read, the IOException is swallowed and the field
        // stays null, so the next call tries again.
        if(preloadFrom == null) {
            try {
                // Non-audio types use the general preloaded list and audio uses the audio list; a
                // surah that is not listed gets an empty string so later calls skip the check.
                this.setPreloadFrom(isPreloadedAsset(assetType, suraID, null)?(
                        composePreloadFrom(
                                assetType,
                                suraID,
                                languageID,
                                getCompatibleAssetWidth(null),
                                reciterPath
                        )
                ):(""));
            } catch (IOException ignore) {

                Log.d("dev.e", "unexpected", ignore);
                /** not considering this as error */

            }
        }
        return preloadFrom;
    }

    /**
     * Tests whether the bundled zip can be opened and records the result as the asset size. The
     * result is 0 when there is no preload path or the open fails, and 1 when it succeeds. The
     * size is stored only when a path was present.
     */
    public long computePreloadSize(Context context) {
        long size = 0L;
        boolean didZeroSize;
        String preloadPath = getPreloadFrom();
        didZeroSize = preloadPath == null || preloadPath.length() <= 0;
        if(!didZeroSize) {
            size = computePreloadSize(preloadPath, context);
            didZeroSize = 0L == size;
            // A path that cannot be opened is reset to the empty string, so getPreloadFrom reports
            // the asset as not bundled from then on.
            if(didZeroSize) {
                /** consider this as zero size */
                this.setPreloadFrom("");
            }
            this.setAssetSize(size);
        }
        return size;
    }

    /** Returns 1 if the asset can be opened, 0 otherwise. */
    private static long computePreloadSize(String assetName, Context context) {
        long size = 0L;
        try {
            // The stream is opened only to prove the asset exists and is closed at once; a missing
            // asset throws IOException and leaves the size at 0.
            InputStream istream = context.getAssets().open(assetName);
            if(istream != null) {
                CommonUtility.close(istream);
                size = 1L;
            }
        } catch (IOException ignore) {}
        return size;
    }

    /**
     * Deletes a file or a whole folder tree depth first, children before their parent, because a
     * folder that still has entries cannot be deleted. A null or missing file does nothing, and a
     * failed delete is only logged.
     */
    public static void abortContents(File file){
        if (file != null && file.exists() ){
           if (file.isDirectory()){
               // listFiles returns null when the folder cannot be read, and the children are then
               // left in place.
               if (file.listFiles() != null) {
                   for (File child : file.listFiles())
                       abortContents(child);
               }
           }
           if (file.delete()){
               Log.d("FileCleanup","File deleted.");
           } else {
               Log.e("FileCleanup","File deletion failed.");
           }
        }
    }

    /**
     * Fills the four static caches in order: base URL, asset width, then the preloaded surah list,
     * which the audio list is built from. A non-null baseURL serves as the marker that this has
     * already run.
     */
    public static void initConstantsForContext(Context context) {
        boolean didAlreadyInitialized = baseURL != null;
        if(didAlreadyInitialized) return;

        try {
            getBaseURL(context);
            getCompatibleAssetWidth(context);
            getListPreloadedAsset(context);
            getListPreloadedAudioAsset(context);
        } catch (IOException e) {
            // An IOException from listing the bundled assets is only printed, and any cache not
            // reached yet stays null.
            e.printStackTrace();
        }
    }

    /**
     * The width is computed only the first time, from the resolution list in GetResolution's JSON,
     * and cached; the context argument matters only on that first call.
     */
    public static Integer getCompatibleAssetWidth(Context context) {
        if(compatibleAssetWidth == null) {
            String expectedJSON = GetResolution.expectedJSON();
            compatibleAssetWidth = Integer.valueOf(QuranDownloadUtility.determineBestMatchResolution(
                    QuranDownloadUtility.createListResolutionFromJSON(expectedJSON), context));
        }
        return compatibleAssetWidth;
    }

    public static String getBaseURL(Context context) {
        if(baseURL == null) {
           // A null context is accepted only once the URL is cached; before that this throws.
           if(context==null){
               throw new NullPointerException("static constant wasn't initialized properly");
           }
            baseURL = CommonUtility.getBaseURL(context);
        }
        return baseURL;
    }

    /**
     * True when the surah and all listed assets are bundled with the app, so no network is needed;
     * otherwise the result depends on the internet check.
     */
    public static final boolean canConnectProvider(int suraIDs,
                                                   List<QuranDownloadModel> modelList,
                                                   Context context) {
        return isPreloadedAsset(suraIDs, modelList, context)
                ||
                CommonUtility.checkInternetConnection(context);
    }

    /**
     * The Arabic text must be bundled first; then each model's asset type is checked for the same
     * surah and the loop stops at the first one that is not. A null or empty list leaves the
     * Arabic result, and an IOException gives false.
     */
    public static final boolean isPreloadedAsset(int suraIDs, List<QuranDownloadModel> modelList, Context context) {
        boolean retv = false;
        try {
            retv = isPreloadedAsset(DownloadModel.AssetType.ASSET_QURAN_ARABIC, suraIDs, context);
            if(retv && modelList!=null) {
                for(QuranDownloadModel model : modelList) {
                    retv = isPreloadedAsset(model.getAssetType(), suraIDs, context);
                    if(!retv) break;
                }
            }
        } catch (IOException e) {
            Log.d("dev.e", "unexpected", e);
        }
        return retv;
    }

    public static boolean isPreloadedAsset(DownloadModel.AssetType assetType, int suraID, Context context) throws IOException {
        int[] theList;
        // values()[ordinal()] returns the same constant; every non-audio type falls into the
        // default branch and uses the general list.
        switch (DownloadModel.AssetType.values()[assetType.ordinal()]) {
            default:
                theList = getListPreloadedAsset(context);
                break;
            case ASSET_QURAN_AUDIO:
                theList = getListPreloadedAudioAsset(context);
                break;
        }
        // Binary search needs a sorted array; both cached lists are built in ascending order. With
        // the list {1, 2, 36}, surah 36 is found at index 2, giving true, while surah 5 gives a
        // negative index, giving false.
        return Arrays.binarySearch(theList, suraID) < 0?(
                false
        ):(
                true
        );
    }

    /**
     * Keeps only those preloaded surahs whose audio zip for the current reciter can be opened. The
     * reciter path is read once, so the cached list reflects the reciter chosen when it was first
     * built.
     */
    private static int[] getListPreloadedAudioAsset(Context context) throws IOException {
        if(listPreloadedAudioAsset == null) {
            ArrayList<Integer> list;
            list = new ArrayList<Integer>();
            String reciterPath = CommonUtility.getReciterPath(context);
            // The source list is already sorted, so the result stays sorted for binary search.
            for(Integer i : getListPreloadedAsset(context)) {
                String from = composePreloadFrom(
                        DownloadModel.AssetType.ASSET_QURAN_AUDIO,
                        i,
                        null,
                        getCompatibleAssetWidth(null),
                        reciterPath
                );
                boolean didZeroAssetSize = 0L == computePreloadSize(from, context);
                if(!didZeroAssetSize) {
                    list.add(i);
                }
            }
            listPreloadedAudioAsset = list2array(list);
        }
        return listPreloadedAudioAsset;
    }

    /**
     * Entry names under preloaded_surah are parsed as surah numbers; a name that is not an integer
     * is skipped. For example, names "10", "2" and "notes" give [2, 10].
     */
    private static int[] getListPreloadedAsset(Context context) throws IOException {
        if(listPreloadedAsset == null) {
            ArrayList<Integer> list;
            list = new ArrayList<Integer>();
            for (String s : getListAsset(context)) {
                try {
                    list.add(Integer.valueOf(s));
                } catch (NumberFormatException ignore) {
                }
            }
            // Sorting the Integer values numerically matters because the folder listing is in
            // string order, where "10" would come before "2".
            Collections.sort(list);
            listPreloadedAsset = list2array(list);
        }
        return listPreloadedAsset;
    }

    private static int[] list2array(ArrayList<Integer> list) {
        int i = list.size();
        int[] array = new int[i];
        // Fills the array from the last index down to 0, keeping the list order.
        while(i > 0) {
            --i;
            array[i] = list.get(i).intValue();
        }
        return array;
    }

    private static String[] getListAsset(Context context) throws IOException {
        // A null context means the cached list was never built, so this is reported as an
        // IOException that callers turn into "not preloaded".
        if(context==null){
            throw new IOException("static constant wasn't initialized properly");
        }
        return context.getAssets().list("preloaded_surah");
    }

    /**
     * Builds the asset path inside the APK assets. For example, Arabic for surah 2 with width 720
     * gives "preloaded_surah/2/arabic-720.zip", and translation "en" gives
     * "preloaded_surah/2/translation-en.zip".
     */
    private static String composePreloadFrom(
            DownloadModel.AssetType assetType,
            int suraID,
            String languageID,
            Integer compatibleAssetWidth,
            String reciterPath
    ) {
        String assetPart;
        switch (DownloadModel.AssetType.values()[assetType.ordinal()]) {
            case ASSET_QURAN_ARABIC:
                assetPart = String.format("arabic-%d", compatibleAssetWidth);
                break;
            case ASSET_QURAN_TRANSLATION:
                assetPart = String.format("translation-%s", languageID);
                break;
            case ASSET_QURAN_TRANSCRIPTION:
                assetPart = String.format("transcription-%s", languageID);
                break;
            case ASSET_QURAN_AUDIO:
                assetPart = String.format("audio-%s", reciterPath);
                break;
            default:
                throw new NullPointerException("unsupported AssetType " + assetType);
        }
        return "preloaded_surah/"+suraID+"/"+assetPart+".zip";
    }

    private static String composeDownloadFrom(
            DownloadModel.AssetType assetType,
            int suraID,
            String languageID,
            Integer compatibleAssetWidth,
            String reciterPath
    ) {
        // The base URL is prepended to each format string. For example, Arabic for surah 2 with
        // width 720 becomes base + "quran/2/ar/720.zip", and audio for reciter "r1" becomes base +
        // "quran/2/mp3/r1.zip".
        switch (DownloadModel.AssetType.values()[assetType.ordinal()]) {
            case ASSET_QURAN_ARABIC:
                return String.format(
                        getBaseURL(null) + "quran/%s/ar/%s.zip",
                        suraID, String.valueOf(compatibleAssetWidth)
                );
            case ASSET_QURAN_TRANSLATION:
                return String.format(
                        getBaseURL(null) + "quran/%s/translation/%s.zip",
                        suraID, languageID
                );
            case ASSET_QURAN_TRANSCRIPTION:
                return String.format(
                        getBaseURL(null) + "quran/%s/transliteration/%s.zip",
                        suraID, languageID
                );
            case ASSET_QURAN_AUDIO:
                return String.format(
                        getBaseURL(null) + "quran/%s/mp3/%s.zip",
                        suraID, reciterPath
                );
            default:
                throw new NullPointerException("unsupported AssetType " + assetType);
        }
    }

    private static File composeDownloadTo(
            DownloadModel.AssetType assetType,
            int suraID,
            String languageID,
            String reciterPath,
            Context context
    ) {
        String assetPart;
        // Only audio keeps this true and goes to the root returned by the one-argument storage
        // call; text assets use the two-argument call with false.
        boolean useInternalStorage = true;
        switch (DownloadModel.AssetType.values()[assetType.ordinal()]) {
            case ASSET_QURAN_ARABIC:
                assetPart = "arabic";
                useInternalStorage = false;
                break;
            case ASSET_QURAN_TRANSLATION:
                assetPart = String.format("translation-%s", languageID);
                useInternalStorage = false;
                break;
            case ASSET_QURAN_TRANSCRIPTION:
                assetPart = String.format("transcription-%s", languageID);
                useInternalStorage = false;
                break;
            case ASSET_QURAN_AUDIO:
                assetPart = String.format("audio-%s", reciterPath);
                break;
            default:
                throw new NullPointerException("unsupported AssetType " + assetType);
        }
        String absolutepath;

        // For example, translation "en" for surah 3 gives ".quran/temp/3/translation-en.zip" below
        // the chosen storage root.
        if (useInternalStorage)
            absolutepath = CommonUtility.getStoragePath(context)+"/Salaam/.quran/temp/"+suraID+"/"+assetPart+".zip";
        else
            absolutepath = CommonUtility.getStoragePath(context,false)+"/Salaam/.quran/temp/"+suraID+"/"+assetPart+".zip";
        Log.d("QURAN_DOWNLOAD","composeDownloadTo: "+absolutepath);

        return getFile(absolutepath);
    }

    /**
     * Audio unzips into ".quran/audio/<reciter>/<surah>/" under the one-argument storage root.
     * Text assets go to ".quran/data/<type>[/<language>]/<surah>" under the two-argument root. For
     * example, translation "en" for surah 3 gives ".quran/data/translation/en/3".
     */
    public static File composeUnzipTo(
            DownloadModel.AssetType assetType,
            int suraID,
            String languageID,
            String reciterPath,
            Context context
    ) {
        String assetPart;
        switch (DownloadModel.AssetType.values()[assetType.ordinal()]) {
            case ASSET_QURAN_ARABIC:
                assetPart = "arabic";
                break;
            case ASSET_QURAN_TRANSLATION:
                assetPart = String.format("%s/%s", "translation", languageID);
                break;
            case ASSET_QURAN_TRANSCRIPTION:
                assetPart = String.format("%s/%s", "transcription", languageID);
                break;
            case ASSET_QURAN_AUDIO:
                Log.d("QURAN_DOWNLOAD","composeUnzipTo audio: "+CommonUtility.getStoragePath(context)+String.format("/Salaam/.quran/audio/%s/%s/", reciterPath, suraID));
                return getFile(CommonUtility.getStoragePath(context)+String.format("/Salaam/.quran/audio/%s/%s/", reciterPath, suraID));
            default:
                throw new NullPointerException("unsupported AssetType " + assetType);
        }
        String absolutepath;
        // The storage root is concatenated into the format pattern before the %s and %d
        // placeholders are filled.
        absolutepath = String.format(CommonUtility.getStoragePath(context,false)+"/Salaam/.quran/data/%s/%d",assetPart,suraID);
        Log.d("QURAN_DOWNLOAD","composeUnzipTo : "+absolutepath);
        return getFile(absolutepath);
    }

    /**
     * Lets callers probe the audio folder under either storage root; QuranModel checks both the
     * internal and external one.
     */
    public static File composeAudioUnzipTo(int suraId,String reciterPath,Context context,boolean isExternal) {
        return getFile(CommonUtility.getStoragePath(context, isExternal) + String.format("/Salaam/.quran/audio/%s/%s/", reciterPath, suraId));
    }

    /**
     * Returns the absolute form, so later comparisons and logs see a full path.
     */
    private static File getFile(String path) {
        File result;
        result = new File(path);
        return result.getAbsoluteFile();
    }

}
