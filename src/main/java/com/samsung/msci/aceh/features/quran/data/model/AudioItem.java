/*
 * Describes one downloadable asset for a surah (audio, Arabic text, transcription or translation)
 * and derives the places it comes from and goes to. These are a download URL, a temporary zip
 * path, an unzip directory, and a zip that may be bundled in the app assets under
 * "preloaded_surah". Static caches (base URL, default resolution, preloaded surah ids, audio surah
 * ids) are filled lazily and need a Context the first time. preload(Context) fills all of them in
 * order. Several instance getters later call these helpers with a null Context, so they rely on
 * preload having run. Instance paths are computed on first access and stored through the fluent
 * setters.
 */
package com.samsung.msci.aceh.features.quran.data.model;

import android.content.Context;
import android.util.Log;

import com.samsung.islamicservicessdk.IslamicServices;

import app.quran.audio.QuranUtils;
import app.quran.audio.ResolutionHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class AudioItem extends DownloadModel {
    /**
     * Set once from IslamicServices and kept for the process. preload also uses it as its "already
     * done" flag.
     */
    private static String baseUrl;
    private static Integer defaultResolution;
    /**
     * Built by walking surahIds in ascending order, so it is also sorted, which the binary search
     * in isAvailable requires.
     */
    private static int[] audioSurahIds;
    /**
     * Numeric folder names under assets/preloaded_surah, sorted ascending.
     */
    private static int[] surahIds;
    private File unzipDir;
    private Context appContext;
    /**
     * Null means not yet looked up, "" means no bundled zip, and anything else is an
     * asset-relative zip path.
     */
    private String preloadedPath;
    private String reciterId;

    private int surahId;
    private String edition;

    /**
     * Only stores its arguments. URL and paths are derived later by the lazy getters, which use
     * appContext.
     */
    public AudioItem(AssetType assetType, int surahId, String edition, String reciterId, Context appContext) {
        super(null);

        this.assetType = assetType;
        this.surahId = surahId;
        this.edition = edition;
        this.reciterId = reciterId;

        this.appContext = appContext;
    }

    /**
     * Depth-first deletion: children go first so each directory is empty when its own delete runs.
     * listFiles returns null for a plain file, which skips the loop, and delete results are
     * ignored.
     */
    public static void deleteRecursively(File file) {
        if (file == null || !file.exists())
            return;

        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    /**
     * For reciter "abc" and surah 2 this gives <storage dir>/Salaam/.quran/audio/abc/2/, with the
     * storage dir chosen by forceExternal.
     */
    public static File getAudioDir(int surahId, String reciterId, Context c, boolean forceExternal) {
        String audioPattern = "/Salaam/.quran/audio/%s/%s/";
        return toAbsoluteFile(QuranUtils.getStorageDir(c, forceExternal) + String.format(audioPattern, reciterId, surahId));
    }

    /**
     * Audio URLs use a fixed host with reciter and surah. The other types append a relative
     * pattern to getBaseUrl(null), which throws NullPointerException unless the base URL is
     * already cached. Arabic names the zip by resolution, e.g. surah 2 at 480 gives base +
     * "quran/2/ar/480.zip". Translation with edition "en" gives base +
     * "quran/2/translation/en.zip".
     */
    private static String buildDownloadUrl(AssetType assetType, int surahId, String edition, Integer resolution, String reciterId) {
        String format;

        // values()[ordinal()] returns the same constant, so the switch simply branches on
        // assetType.
        switch (AssetType.values()[assetType.ordinal()]) {
            case ASSET_QURAN_AUDIO:
                return String.format("https://cdn.quran-assets.example/3.0/quran/%s/%s/mp3/%s.zip", reciterId, surahId, surahId);

            case ASSET_QURAN_ARABIC:
                format = "quran/%s/ar/%s.zip";
                return String.format(getBaseUrl(null) + format, surahId, String.valueOf(resolution));

            case ASSET_QURAN_TRANSCRIPTION:
                format = "quran/%s/transliteration/%s.zip";
                return String.format(getBaseUrl(null) + format, surahId, edition);

            case ASSET_QURAN_TRANSLATION:
                format = "quran/%s/translation/%s.zip";
                return String.format(getBaseUrl(null) + format, surahId, edition);

            default:
                throw new NullPointerException("unsupported AssetType " + assetType);
        }
    }

    /**
     * Audio zips go under the audio path as audio-<reciter>.zip; other types go under the
     * non-forced storage dir. Translation edition "en" for surah 5 becomes
     * <storage>/temp/5/translation-en.zip. Arabic is just "arabic.zip" with no resolution.
     */
    public static File composeDownloadPath(AssetType assetType, int surahId, String edition, String reciterId, Context context) {
        String fileAppendix;
        String path;
        boolean forceExternalStorage = false;

        switch (AssetType.values()[assetType.ordinal()]) {
            case ASSET_QURAN_AUDIO:
                fileAppendix = String.format("audio-%s", reciterId);
                forceExternalStorage = true;
                break;
            case ASSET_QURAN_ARABIC:
                fileAppendix = "arabic";
                break;
            case ASSET_QURAN_TRANSCRIPTION:
                fileAppendix = String.format("transcription-%s", edition);
                break;

            case ASSET_QURAN_TRANSLATION:
                fileAppendix = String.format("translation-%s", edition);
                break;

            default:
                throw new NullPointerException("unsupported AssetType " + assetType);
        }

        if (forceExternalStorage) {
            path = QuranUtils.getAudioPath(context) + "/temp/" + surahId + "/" + fileAppendix + ".zip";
        } else {
            path = QuranUtils.getStorageDir(context, false) + "/temp/" + surahId + "/" + fileAppendix + ".zip";
        }

        Log.d("QURAN_DOWNLOAD", "composeDownloadTo: " + path);
        return toAbsoluteFile(path);
    }

    /**
     * These paths point into the app's assets, not the file system. Arabic includes the
     * resolution, so surah 1 at 720 maps to preloaded_surah/1/arabic-720.zip.
     */
    private static String composePreloadedPath(AssetType assetType, int surahId, String edition,
                                               Integer resolution, String reciterId) {
        String fileAppendix;
        switch (AssetType.values()[assetType.ordinal()]) {
            case ASSET_QURAN_AUDIO:
                fileAppendix = String.format("audio-%s", reciterId);
                break;
            case ASSET_QURAN_ARABIC:
                fileAppendix = String.format("arabic-%d", resolution);
                break;

            case ASSET_QURAN_TRANSCRIPTION:
                fileAppendix = String.format("transcription-%s", edition);
                break;

            case ASSET_QURAN_TRANSLATION:
                fileAppendix = String.format("translation-%s", edition);
                break;

            default:
                throw new NullPointerException("unsupported AssetType " + assetType);
        }

        return "preloaded_surah/" + surahId + "/" + fileAppendix + ".zip";
    }

    /**
     * Audio unzips to <audio path>/Salaam/.quran/audio/<reciter>/<surah>/. Text types go to
     * <storage>/Salaam/.quran/data/<kind>/<surah>, e.g. transcription edition "id" for surah 3
     * goes to .../data/transcription/id/3. This is the layout QuranVerseCacheModel uses for
     * per-verse cache files.
     */
    public static File composeUnzipDir(AssetType assetType, int surahId, String edition,
                                       String reciterId, Context context) {
        String pattern;
        String path = "";
        boolean forceExternalStorage = false;

        switch (AssetType.values()[assetType.ordinal()]) {
            case ASSET_QURAN_AUDIO:
                Log.d("QURAN_DOWNLOAD", "composeUnzipTo audio: " + QuranUtils.getAudioPath(context) + String.format("/Salaam/.quran/audio/%s/%s/", reciterId, surahId));
                return toAbsoluteFile(QuranUtils.getAudioPath(context) + String.format("/Salaam/.quran/audio/%s/%s/", reciterId, surahId));

            case ASSET_QURAN_ARABIC:
                pattern = "%s/Salaam/.quran/data/%s/%d";
                path = String.format(pattern, QuranUtils.getStorageDir(context, forceExternalStorage), "arabic", surahId);
                break;

            case ASSET_QURAN_TRANSCRIPTION:
                pattern = "%s/Salaam/.quran/data/%s/%d";
                String dirName = String.format("%s/%s", "transcription", edition);
                path = String.format(pattern, QuranUtils.getStorageDir(context, forceExternalStorage),
                        dirName, surahId);
                break;
            case ASSET_QURAN_TRANSLATION:
                pattern = "%s/Salaam/.quran/data/%s/%d";
                dirName = String.format("%s/%s", "translation", edition);
                path = String.format(pattern, QuranUtils.getStorageDir(context, forceExternalStorage),
                        dirName, surahId);
                break;
            default:
                throw new NullPointerException("unsupported AssetType " + assetType);
        }
        Log.d("QURAN_DOWNLOAD", "composeUnzipTo : " + path);
        return toAbsoluteFile(path);
    }

    /**
     * Returns 1 when the asset can be opened and 0 when opening throws, not a byte count. The
     * stream is closed straight away.
     */
    private static long assetExists(String path, Context c) {
        long size = 0;

        try {
            InputStream stream = c.getAssets().open(path);

            if (stream != null) {
                QuranUtils.closeQuietly(stream);
                size = 1;
            }
        } catch (IOException unlikely) {
        }

        return size;
    }

    /**
     * The first call must supply a Context; once cached, the value is returned for any argument,
     * null included.
     */
    public static String getBaseUrl(Context c) {
        if (baseUrl == null) {
            if (c == null) {
                throw new NullPointerException("static constant wasn't initialized properly");
            }
            baseUrl = new IslamicServices(c).getUrlBasedCdn();
        }

        return baseUrl;
    }

    /**
     * Parses a fixed list of five resolutions and lets ResolutionHelper pick one using c. The pick
     * is cached, so later calls ignore their argument.
     */
    public static Integer getDefaultResolution(Context c) {
        if (defaultResolution == null) {
            String jsonStr;
            jsonStr = "[{resolution:240}, {resolution:320}, {resolution:480}, {resolution:720}, {resolution:1080}]";

            defaultResolution = Integer.valueOf(ResolutionHelper.pickResolution(ResolutionHelper.parseResolutions(jsonStr), c));

        }

        return defaultResolution;
    }

    private static File toAbsoluteFile(String path) {
        return (new File(path)).getAbsoluteFile();
    }

    private static String[] listPreloadedSurahs(Context c) throws IOException {
        if (c == null) {
            throw new IOException("static constant wasn't initialized properly");
        } else {
            return c.getAssets().list("preloaded_surah");
        }
    }

    /**
     * Folder names that are not integers are skipped. The list is sorted for binary search, and an
     * empty result is cached like any other.
     */
    private static int[] getSurahIds(Context c) throws IOException {
        if (surahIds == null) {
            ArrayList<Integer> ids = new ArrayList<>();

            for (String surah : listPreloadedSurahs(c)) {
                try {
                    int id = Integer.valueOf(surah);
                    ids.add(id);
                } catch (NumberFormatException e) {
                }
            }

            Collections.sort(ids);
            surahIds = toIntArray(ids);
        }

        return surahIds;
    }

    /**
     * Keeps each preloaded surah that has an audio zip for the reciter name current at the first
     * call. The list is then cached. The resolution passed is not used by the audio pattern.
     */
    private static int[] getAudioSurahIds(Context c) throws IOException {
        if (audioSurahIds == null) {
            ArrayList<Integer> surahs = new ArrayList<>();
            String reciter = QuranUtils.getReciterName(c);

            for (int id : getSurahIds(c)) {
                String preloadedPath = composePreloadedPath(AssetType.ASSET_QURAN_AUDIO, id, null, getDefaultResolution(null), reciter);
                long size = assetExists(preloadedPath, c);
                if (0 != size) {
                    surahs.add(id);
                }
            }

            audioSurahIds = toIntArray(surahs);
        }

        return audioSurahIds;
    }

    /**
     * The order matters: audio ids are built from the surah ids. If listing the assets throws, the
     * remaining steps are skipped and only a stack trace is printed. Because baseUrl is already
     * set by then, a later preload call does not retry.
     */
    public static void preload(Context c) {
        if (baseUrl == null) {
            try {
                getBaseUrl(c);
                getDefaultResolution(c);
                getSurahIds(c);
                getAudioSurahIds(c);
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Audio checks the reciter-specific list. Every other type counts as available whenever the
     * surah folder exists, without checking the specific zip. With surah ids {1, 2, 36}, a
     * translation of 36 is reported available.
     */
    public static boolean isAvailable(AssetType asset, int suraId, Context c) throws IOException {
        int[] availableIds;
        switch (AssetType.values()[asset.ordinal()]) {
            case ASSET_QURAN_AUDIO:
                availableIds = getAudioSurahIds(c);
                break;
            default:
                availableIds = getSurahIds(c);
                break;
        }

        return Arrays.binarySearch(availableIds, suraId) >= 0;
    }

    /**
     * Fills from the last index down to 0, unboxing each element.
     */
    private static int[] toIntArray(ArrayList<Integer> integerList) {
        int size = integerList.size();
        int[] intArray = new int[size];

        while (size > 0) {
            size--;
            intArray[size] = integerList.get(size);
        }

        return intArray;
    }

    public AudioItem setUnzipDir(File unzipDir) {
        this.unzipDir = unzipDir;
        return this;
    }

    @Override
    public String getDownloadFrom() {
        // The URL is built once from the item's fields and stored, so later calls return the
        // stored value.
        String url = super.getDownloadFrom();
        if (url == null) {
            url = buildDownloadUrl(assetType, surahId, edition, getDefaultResolution(null), reciterId);
            setDownloadFrom(url);
        }

        return url;
    }

    /**
     * Opens the bundled asset to confirm it exists. If it does not, the path becomes "" so later
     * lookups skip it. downloadedBytes is set to 1 or 0 only when a path was known. Without a path
     * the method returns 0 and leaves downloadedBytes alone.
     */
    public long checkPreloadedAsset(Context c) {
        String path = getPreloadedPath();
        long size = 0;
        if (path != null && path.length() > 0) {
            size = assetExists(path, c);
            if (0 == size) {
                this.setPreloadedPath("");
            }

            this.downloadedBytes = size;
        }

        return size;
    }

    public File getDownloadFile() {
        if (file == null) {
            File f = composeDownloadPath(assetType, surahId, edition, reciterId, appContext);
            setDownloadFile(f);
        }
        return file;
    }

    /**
     * Passes a null Context, so it depends on the static lists already cached by preload. On
     * IOException the field stays null, and the next call tries again.
     */
    public String getPreloadedPath() {
        if (this.preloadedPath == null) {
            try {
                boolean available = isAvailable(this.assetType, this.surahId, null);
                String preloadedPath = "";
                if (available) {
                    preloadedPath = composePreloadedPath(this.assetType, this.surahId, this.edition, getDefaultResolution(null), this.reciterId);
                }
                this.setPreloadedPath(preloadedPath);
            } catch (IOException e) {
                Log.d("dev.e", "unexpected", e);
            }
        }
        return this.preloadedPath;
    }

    public int getSurahId() {
        return surahId;
    }

    public File getUnzipDir() {
        if (unzipDir == null) {
            File f = composeUnzipDir(assetType, surahId, edition, reciterId, appContext);
            setUnzipDir(f);
        }
        return unzipDir;
    }

    @Override
    public AudioItem setDownloadFrom(String downloadFrom) {
        super.setDownloadFrom(downloadFrom);
        return this;
    }

    public AudioItem setDownloadFile(File file) {
        this.file = file;
        return this;
    }

    public AudioItem setPreloadedPath(String preloadedPath) {
        this.preloadedPath = preloadedPath;
        return this;
    }
}
