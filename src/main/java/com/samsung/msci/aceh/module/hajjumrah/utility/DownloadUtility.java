/*
 * Drives the hajj content download and the audio downloads through the progressive work service. A
 * start call builds a work group holding one item, which lists worker executors with weights and a
 * parameter map, and hands it to the service. The main group downloads a zip from the CDN, unzips
 * it under the root's hidden asset folder and imports its JSON files into the database. An audio
 * group only downloads and unzips the zip named by its path. The executors derive the zip file,
 * URL and asset folder from the same item parameters through the static path helpers, so changing
 * a helper moves every step together.
 */
package com.samsung.msci.aceh.module.hajjumrah.utility;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.Messenger;
import android.util.Log;

import app.quran.audio.CharCodec;
import com.samsung.islamicservicessdk.IslamicServices;
import com.samsung.msci.aceh.module.hajjumrah.R;
import com.samsung.msci.aceh.module.hajjumrah.database.HajjDatabaseHelper;
import com.samsung.msci.aceh.utility.progressiveservice.WorkExecuteDownload;
import com.samsung.msci.aceh.utility.progressiveservice.WorkExecuteUnzip;
import com.samsung.msci.aceh.utility.progressiveservice.WorkExecutor;
import com.samsung.msci.aceh.utility.progressiveservice.WorkHandler;
import com.samsung.msci.aceh.utility.progressiveservice.WorkItem;
import com.samsung.msci.aceh.utility.progressiveservice.WorkService;
import com.samsung.msci.aceh.utility.progressiveservice.WorkUtility;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

public class DownloadUtility extends WorkService.WorkClient {

    static final int CONNECTION_TIMEOUT = 5000;
    static final char[] zipk = {};

    /**
     * Keys of an item's parameter map; lookups go through equals on the boxed Integer, so maps
     * must be keyed by these same constants.
     */
    private static final Object KEY_PARAM_COUNTRY = 87;
    private static final Object KEY_PARAM_PATH = 88;

    /**
     * Holds the client started by demo until its service connects; while it is non-null, further
     * demo calls start nothing.
     */
    private static WorkService.WorkClient demo;
    private final Messenger getServiceMessenger() {
        return this.serviceMessenger;
    }
    /**
     * Messenger for main-group progress; it is read when the service connects and by
     * downloadHajjStart, so it must be set before either.
     */
    private Messenger serviceMessenger;
    public final Messenger setServiceMessenger(final Messenger messenger) {
        return this.serviceMessenger = messenger;
    }
    @Override
    public void onServiceConnected(final ComponentName name, final IBinder service) {
        super.onServiceConnected(name, service);
        // Once bound, updates of the main group go to whatever messenger is stored at this moment;
        // audio groups get theirs per start call instead.
        this.setWorkHandler(DownloadUtility.groupIDmain, getServiceMessenger());
    }

    /**
     * Preference key of the flag that the JSON import sets after every file was read;
     * isAlreadyDownloadHajj reads it and may reset it.
     */
    public static final String hajjFirstAlreadyDownload = ("HAJJ_FIRST+ALREADY_DOWNLOAD");
    /**
     * Group ids: each create method tags its item and group with one of them, and downloadStop
     * chooses between them.
     */
    public static final Object groupIDmain = 51;
    public static final Object groupIDaudio = 71;
    public final boolean downloadStop(final String demo) {
        this.demoStopRoadBlock("roadblock");
        // Any non-null argument stops the audio group, whatever its text, and null stops the main
        // group; a stop always hits the whole group, not one audio path.
        return this.stopWork(demo != null ? DownloadUtility.groupIDaudio : DownloadUtility.groupIDmain);
    }
    public final boolean downloadStart(final String audio, final Messenger messenger) {
        this.demoAddRoadBlock("roadblock");
        // Progress of this audio group goes to the caller's messenger, not the stored one.
        return this.setWorkParam(null, messenger, this.createAudioWorkParam(audio));
    }
    public final boolean downloadHajjStart(final Context target) {
        this.demoAddRoadBlock("roadblock");
        // The group is named by the action bar title, and its progress goes to the stored service
        // messenger.
        return this.setWorkParam(null, this.getServiceMessenger(), this.createMainWorkParam(target.getString(R.string.hajj_actionbar_title)));
    }


    private static final String URL_HAJJ = "";
    private static final String PATH_HAJJ = "";
    public static final String ROOT_SALAAM = "/storage/emulated/0";

    private static final String URL_AUDIO = "";
    private static final String PATH_AUDIO = "";
    private static final String COUNTRY_DEFAULT = "";
    private static final String PATH_IMAGE = "";
    private static final String PATH_ZIP = "%s/.zip/%s.zip";
    /**
     * Root of every zip and asset path: from API 28 on it is the app-specific folder under
     * external storage, before that a Salaam folder at the top of it.
     */
    public static String getRootPath() {
        if ((android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P)) {
            return Environment.getExternalStorageDirectory().getPath().concat("/Android/data/com.samsung.msci.aceh/files/Salaam");
        } else {
            return Environment.getExternalStorageDirectory().getPath().concat("/Salaam");
        }
    }

    /**
     * Returns null unless the card file for the default country exists and is a regular file, so
     * callers test for null instead of checking the file.
     */
    public static final File getCardAssetPath(final String path) {
        File result = null;
        final File item = getAssetPath(path, getCountryOf(null));
        if (item != null && item.exists() && item.isFile()) {
            result = item;
        }
        return result;
    }
    /**
     * Unlike getCardAssetPath, nothing is checked here; the File may point to nothing.
     */
    public static final File getHajjAssetPath(final String path) {
        final String countryLanguage = getCountryOf(null);
        return new File(formatAsset("", getRootPath(), countryLanguage, path.toString()));
    }
    public static final String getUrlHtmlAssetPath(final String path) {
        return getCardAssetPath(path, getCountryOf(null));
    }
    public static final void setAlreadyDownload(final Context target, final boolean value) {
        PreferenceUtility.getInstance().savePreference(target, DownloadUtility.hajjFirstAlreadyDownload, value);
    }
    /**
     * Trusts the stored flag only while the asset folder still exists as a directory; if the
     * folder is gone, the flag is cleared so later checks start fresh.
     */
    public static final boolean isAlreadyDownloadHajj(final Context target) throws NullPointerException {
        boolean result;
        // The cast unboxes the stored value, so a preference that comes back null throws
        // NullPointerException, as the signature declares.
        result = (boolean)PreferenceUtility.getInstance().getPreference(target, DownloadUtility.hajjFirstAlreadyDownload);
        if (result) {
            final File source = getAssetPath(null, getCountryOf(null));
            result = source != null && source.exists() && source.isDirectory();
            if (!result) {
                setAlreadyDownload(target, false);
            }
        }
        return result;
    }

    /**
     * Returns null when the item has no parameter map or no path entry; the main item never sets
     * one, so null marks the main download throughout this class.
     */
    static final String getPathOf(final WorkItem data) {
        final Map<?,?> param = data.getParam();
        final Object path = param != null ? param.get(KEY_PARAM_PATH) : null;
        final String result = path != null ? path.toString() : null;
        return result;
    }
    /**
     * Accepts a null item, as the public path helpers pass, and falls back to COUNTRY_DEFAULT;
     * only a country entry in the item's map overrides it.
     */
    static final String getCountryOf(final WorkItem data) {
        Object country = null;
        if (data != null) {
            final Map<?,?> param = data.getParam();
            if (param != null) {
                country = param.get(KEY_PARAM_COUNTRY);
            }
        }
        final String result = country != null ? country.toString() : COUNTRY_DEFAULT;
        return result;
    }

    private static final String PATH_ZIP_DEFAULT = "core";
    static final File getAssetPath(final WorkItem data) {
        return getAssetPath(getPathOf(data), getCountryOf(data));
    }
    /**
     * Example: an audio item with path "x" gives <root>/.zip/x.zip, while the main item, having no
     * path, gives <root>/.zip/core.zip. The download and unzip steps both resolve the file here.
     */
    static final File getDownloadTo(final WorkItem data) {
        final String relativePath = getPathOf(data);
        final String zip = relativePath != null ? relativePath : PATH_ZIP_DEFAULT;
        final File result = new File(String.format(PATH_ZIP, getRootPath(), zip));
        return result;
    }

    /**
     * With no relative path the result is the country folder itself: root /r and country xx give
     * /r/.hajjomra/xx. With a path "a.html" it is the file below it, /r/.hajjomra/xx/a.html.
     */
    static final File getAssetPath(final String relativePath, final String params) {
        final File result = relativePath == null ? new File(formatAsset("", getRootPath(), params)) : new File(getCardAssetPath(relativePath, params));
        return result;
    }
    private static final String getCardAssetPath(final String relativePath, final String params) {
        // The relative path must be non-null, since toString on null throws.
        return formatAsset("", getRootPath(), params, relativePath.toString());
    }

    /**
     * The main item, which has no path, asks for base/country/<best-match resolution>; an audio
     * item asks for base/country/path.
     */
    static final String getDownloadFrom(final WorkItem target) {
        final Context context = target.getContext();
        final String country = getCountryOf(target);
        final String relativePath = getPathOf(target);
        String result;
        if (relativePath == null) {
            result = formatUrl(Locale.ENGLISH, "", getBaseCdnURL(context), country, Integer.valueOf(WorkUtility.determineBestMatchResolution(null)));
        } else {
            result = formatUrl(Locale.ENGLISH, "", getBaseCdnURL(context), country, relativePath.toString());
            try {
                // Re-encode the path part of the URL.
                final URL path = new URL(result);
                // The multi-argument URI constructor percent-quotes characters that are illegal in
                // a path, so "a b.zip" is sent as "a%20b.zip", and query and fragment are dropped.
                // If parsing fails, the unencoded joined string is used as it is.
                result = new URI(path.getProtocol(), path.getAuthority(), path.getPath(), null, null).toString();
            } catch (URISyntaxException exception) {
                Log.d("", "getDownloadFrom "+ result, exception);
            } catch (MalformedURLException exception) {
                Log.d("", "getDownloadFrom "+ result, exception);
            }

        }
        return result;
    }
    // The asset-path and URL format strings of this class are empty in the first commit and stay
    // so. While a format is empty, its arguments are joined as path segments (empty ones skipped),
    // and asset paths sit in ".hajjomra" under the root: the folder TripCardDisplay and
    // HajjCardDetailFragment read the card pages from.
    private static final String PATH_ASSET = "/.hajjomra";
    /**
     * A non-empty format goes through String.format. Otherwise the first argument, the root, gets
     * the asset folder appended and all arguments are joined. The clone keeps the caller's varargs
     * array unchanged, and at least one argument is needed for parts[0].
     */
    private static final String formatAsset(final String format, final Object... args) {
        if (format.length() > 0) {
            return String.format(format, args);
        }
        final Object[] parts = args.clone();
        parts[0] = String.valueOf(parts[0]).concat(PATH_ASSET);
        return join(parts);
    }
    /**
     * Same fallback as formatAsset, but without the asset folder; the locale only matters for a
     * non-empty format.
     */
    private static final String formatUrl(final Locale locale, final String format, final Object... args) {
        return format.length() > 0 ? String.format(locale, format, args) : join(args);
    }
    /**
     * A slash goes between segments only when the text so far does not end with one and the next
     * segment does not start with one; empty segments are skipped. Example: "a/", "b", "", "/c"
     * give "a/b/c". A null part becomes the text "null" through String.valueOf.
     */
    private static final String join(final Object... parts) {
        final StringBuilder result = new StringBuilder();
        for (final Object part : parts) {
            final String segment = String.valueOf(part);
            if (segment.length() > 0) {
                if (result.length() > 0 && result.charAt(result.length() - 1) != '/' && segment.charAt(0) != '/') {
                    result.append('/');
                }
                result.append(segment);
            }
        }
        return result.toString();
    }
    public static final String getBaseCdnURL(final Context context) {
        // Builds a new IslamicServices on each call and returns its CDN base URL unchanged.
        final IslamicServices resource = new IslamicServices(context);
        final String result;
        result = resource.getUrlBasedCdn();
        return result;
    }

    /**
     * The main item runs download, unzip and JSON import, with weights 88, 22 and 11 paired index
     * by index with the worker names. Its only parameter is the country, so getPathOf returns null
     * for it.
     */
    private final Map<?,?> createMainWorkParam(final String name) {
        final List<String> workerNames = Arrays.asList(DownloadExecutor.class.getName(), UnzipExecutor.class.getName(), JsonParseExecutor.class.getName());
        final List<Integer> workerWeights = Arrays.asList(88, 22, 11);
        final Map<Object,Object> memo = WorkUtility.createWorkItem(DownloadUtility.groupIDmain, 99, workerNames, workerWeights);
        // Collections.singletonMap is immutable, so workers can read these parameters but cannot
        // add to them.
        memo.put(WorkHandler.KEY_ITEM_PARAM, Collections.singletonMap(KEY_PARAM_COUNTRY, COUNTRY_DEFAULT));
        final Map<?,?> workItem = WorkUtility.createWorkGroup(DownloadUtility.groupIDmain, name, demoList(memo, 3));
        return workItem;
    }
    /**
     * Audio items skip the JSON import. The path is both the item's parameter and the group's
     * name, and it selects the zip file, the URL and the unzip folder.
     */
    private final Map<?,?> createAudioWorkParam(final String path) {
        final List<String> workerNames = Arrays.asList(DownloadExecutor.class.getName(), UnzipExecutor.class.getName());
        final List<Integer> workerWeights = Arrays.asList(88, 22);
        final Map<Object,Object> memo = WorkUtility.createWorkItem(DownloadUtility.groupIDaudio, 99, workerNames, workerWeights);
        memo.put(WorkHandler.KEY_ITEM_PARAM, Collections.singletonMap(KEY_PARAM_PATH, path));
        final Map<?,?> workItem = WorkUtility.createWorkGroup(DownloadUtility.groupIDaudio, path, demoList(memo, 3));
        return workItem;
    }

    /**
     * Starts a plain WorkClient only while none is pending. On connect it clears the static field,
     * so a later call can start another, and sends a group under the main id with a new
     * WorkHandler as its messenger. The same class name is returned on every call.
     */
    public static final String demo(final Activity target) {
        if (demo == null) {
            android.util.Log.d("", DownloadUtility.class.getName());
            demo = new WorkService.WorkClient() {
                @Override public void onServiceConnected(final ComponentName className, final IBinder service) {
                    super.onServiceConnected(className, service);
                    DownloadUtility.demo = null;
                    this.setWorkParam(groupIDmain, new Messenger(new WorkHandler()), WorkUtility.createWorkGroup(groupIDmain, null, demoList(null, 3)));
                }
            }.serviceStart(target);
        }
        return DownloadUtility.class.getName();
    }
    // Builds the demo work items; the workers of the last one are prepended to the packet's workers.
    private static final ArrayList<Map<?,?>> demoList(final Map<Object,Object> packet, final int value) {
        final int valueV2 = 0;
        final ArrayList<Map<?,?>> result = new ArrayList<>(9);
        Map<?,?> memo = null;
        for (int index = Math.max(0, valueV2); index > 0; index -= 1) {
            memo = demoItem(11 - (index - 1));
            result.add(memo);
        }
        // With a null packet, the result holds only the demo items.
        if (packet != null) {
            if (memo != null) {
                // The worker lists are copied before prepending, because lists from Arrays.asList,
                // such as the ones the create methods pass in, are fixed-size and reject addAll.
                final ArrayList nameListV2 = new ArrayList((List<?>)packet.get(WorkHandler.KEY_ITEM_WORKERS));
                packet.put(WorkHandler.KEY_ITEM_WORKERS, nameListV2);
                final ArrayList weightListV2 = new ArrayList((List<?>)packet.get(WorkHandler.KEY_ITEM_WORKERS_WEIGHT));
                packet.put(WorkHandler.KEY_ITEM_WORKERS_WEIGHT, weightListV2);

                nameListV2.addAll(0, (List<?>)memo.get(WorkHandler.KEY_ITEM_WORKERS));
                weightListV2.addAll(0, (List<?>)memo.get(WorkHandler.KEY_ITEM_WORKERS_WEIGHT));
            }
            result.add(packet);
        }
        return result;
    }
    private static final Map<?,?> demoItem(final Object workpower) {
        final Map<?,?> result = WorkUtility.demoItem(workpower);
        return result;
    }

    /**
     * Download worker for both groups: the HTTP GET targets getDownloadFrom, and downloadTo names
     * the zip file that UnzipExecutor later opens.
     */
    public static class DownloadExecutor extends WorkExecuteDownload {

        private static WeakReference<WorkExecutor> singleton;
        private static DownloadExecutor create() {
            return new DownloadExecutor(PROCESS_ID_HAJI_DOWNLOAD);
        }
        /**
         * Returns the cached executor while it is still reachable; once the weak reference is
         * cleared, a new one is created and cached, so state in it does not outlive garbage
         * collection.
         */
        public static final WorkExecutor getInstance() {
            WorkExecutor memo = null;
            if (DownloadExecutor.singleton != null) {
                memo = DownloadExecutor.singleton.get();
                if (memo != null) {
                    return memo;
                }
            }
            DownloadExecutor.singleton = new WeakReference<>(memo = DownloadExecutor.create());
            return memo;
        }
        protected DownloadExecutor(final int processId) {
            super(processId);
        }

        @Override protected final File downloadTo(final WorkItem data) {
            return getDownloadTo(data);
        }
        private final String downloadFrom(final WorkItem data) {
            return getDownloadFrom(data);
        }
        @Override
        protected final HttpResponse getHTTPResponse(HttpGet httpGet, final Context data) {
            // Connection setup is delegated to MyConnectionUtility.
            return MyConnectionUtility.getHTTPResponse(httpGet, data);
        }
        @Override protected final HttpGet createHTTPGet(WorkItem data) {
            return new HttpGet(downloadFrom(data));
        }

        @Override
        public boolean equals(final Object other) {
            return super.equals(other);
        }

        @Override
        public int hashCode() {
            return super.hashCode();
        }
    }

    /**
     * Unzip worker: opens the zip saved by the download step and extracts it one level above the
     * item's asset folder.
     */
    public static class UnzipExecutor extends WorkExecuteUnzip {
        private static WeakReference<WorkExecutor> singleton;
        private static UnzipExecutor create() {
            return new UnzipExecutor(PROCESS_ID_HAJI_UNZIP);
        }
        public static final WorkExecutor getInstance() {
            WorkExecutor memo = null;
            if (UnzipExecutor.singleton != null) {
                memo = UnzipExecutor.singleton.get();
                if (memo != null) {
                    return memo;
                }
            }
            UnzipExecutor.singleton = new WeakReference<>(memo = UnzipExecutor.create());
            return memo;
        }
        protected UnzipExecutor(final int processId) {
            super(processId);
        }
        /**
         * Cached zip path of the current item; the instance is shared through getInstance, so it
         * must be reset before each item.
         */
        private File unzipFrom;
        @Override protected WorkHandler.DoneType workCanBegin(final WorkItem data) {
            unzipFrom = null; // Reset the cached zip file for every work.
            return super.workCanBegin(data);
        }
        @Override protected File unzipFrom(final WorkItem data) {
            if (unzipFrom == null) {
                unzipFrom = getDownloadTo(data);
            }
            return unzipFrom;
        }
        @Override protected File unzipTo(final WorkItem data) {
            // Extracting into the asset folder's parent means an archive whose entries start with
            // xx/ fills /r/.hajjomra/xx.
            final File result = assetPath(data).getParentFile();
            return result;
        }
        private File assetPath;
        @Override protected File assetPath(final WorkItem data) {
            assetPath = getAssetPath(data);
            return assetPath;
        }
        /**
         * Returns null after logging when the zip cannot be opened or its password cannot be set;
         * memo names the step that failed.
         */
        @Override protected ZipFile openZipFile(final WorkItem data) {
            final File zipTo = unzipFrom(data);
            ZipFile valueV2 = null;
            String memo = null;
            try {
                memo = "new ZipFile";
                final ZipFile zipFile = new ZipFile(zipTo);
                memo = "zipFile.setPassword";
                if (zipFile.isEncrypted()) {
                    char[] password = zipk;

                    zipFile.setPassword(
                            CharCodec.shiftChars(password)
                    );
                }
                valueV2 = zipFile;
            } catch (ZipException exception) {
                Log.d("", memo, exception);
            }
            return valueV2;
        }

        @Override
        public boolean equals(final Object other) {
            return super.equals(other);
        }

        @Override
        public int hashCode() {
            return super.hashCode();
        }
    }

    /**
     * Import worker of the main group: reads the unzipped JSON files and refills the hajj tables.
     */
    public static class JsonParseExecutor extends WorkExecutor {
        private static WeakReference<WorkExecutor> singleton;
        private static JsonParseExecutor create() {
            return new JsonParseExecutor(PROCESS_ID_HAJI_FILLDB);
        }
        public static final WorkExecutor getInstance() {
            WorkExecutor memo = null;
            if (JsonParseExecutor.singleton != null) {
                memo = JsonParseExecutor.singleton.get();
                if (memo != null) {
                    return memo;
                }
            }
            JsonParseExecutor.singleton = new WeakReference<>(memo = JsonParseExecutor.create());
            return memo;
        }
        protected JsonParseExecutor(final int processId) {
            super(processId);
        }
        /**
         * On abort the tables are emptied, so a half-finished import leaves no partial rows
         * behind.
         */
        @Override protected WorkItem abortWork(final WorkItem data) {
            clearDB(data.getContext());
            return data;
        }
        /**
         * Empties the trip categories through TripUtility and every row under the hajj category
         * and trip content URIs, then returns the TripUtility so workInBackground can reuse it.
         */
        private final TripUtility clearDB(final Context context) {
            final TripUtility memo = TripUtility.getInstance();
            memo.deleteAllTripCategory(context);
            context.getContentResolver().delete(HajjDatabaseHelper.HAJJ_CATEGORY_CONTENT_URI, null, null);
            context.getContentResolver().delete(HajjDatabaseHelper.HAJJ_TRIP_CONTENT_URI, null, null);
            return memo;
        }
        @Override protected WorkHandler.DoneType workInBackground(final WorkItem data) {
            final Context context = data.getContext();
            // Clearing first keeps a repeated import from adding rows twice.
            final TripUtility memo = clearDB(context);
            String fileName = null;
            try {
                getRoot(data);
                // Progress moves through 0.11, 0.33, 0.55 and 0.77 as each file is imported; the
                // rest is left to the base class.
                workUpdateProgress(0.11);
                fileName = "card/cards.json";
                // Each read deletes its JSON file after loading it.
                HajjCardUtility.addCardsFromJson(context, read(fileName));
                workUpdateProgress(0.33);
                fileName = "trip.json";
                memo.addTripsFromJson(context, read(fileName));
                workUpdateProgress(0.55);
                CommonUtility memoV2 = CommonUtility.getInstance();
                fileName = "guidance.json";
                // Guidance is stored with the argument 100; the doa import below uses 101.
                memoV2.addGeneralFromJsons(context, read(fileName), 100);
                workUpdateProgress(0.77);
                memoV2 = CommonUtility.getInstance();
                fileName = "";
                // The doa file name is empty in the first commit: the doa group is imported only
                // when it names a file.
                if (fileName.length() > 0) {
                    memoV2.addGeneralFromJsons(context, read(fileName), 101);
                }
                // The flag is set only after every import succeeded; an IOException skips it, so
                // isAlreadyDownloadHajj stays false.
                setAlreadyDownload(context, true);
                return super.workInBackground(data);
            } catch (IOException exception) {
                Log.d("", fileName, exception);
                // The tables keep whatever was imported before the failing file.
                return WorkHandler.DoneType.WORK_TYPE_BAD_CONTENT;
            }
        }
        private File root;
        /**
         * Resolved once per executor instance and never reset, so the first item's country is kept
         * for as long as the weakly cached instance lives.
         */
        private final File getRoot(final WorkItem data) {
            if (root == null) {
                root = getAssetPath(null, getCountryOf(data));
            }
            return root;
        }
        private StringBuilder buffer;
        /**
         * Passes null to getRoot, so it relies on workInBackground having called getRoot(data)
         * first; otherwise the default country's folder is used. The buffer is reused and emptied
         * after each read, and a failed delete is only logged.
         */
        private final String read(final String filename) throws IOException {
            final File source = new File(getRoot(null), filename);
            buffer = WorkUtility.readFrom(source, buffer);
            if (source.delete()) {
                Log.d("DownloadUtility","Deletion succeed.");
            } else {
                Log.e("DownloadUtility","Deletion failed.");
            }
            final String result = buffer.toString();
            buffer.setLength(0);
            return result;
        }
    }

    private void demoAddRoadBlock(final String message) {
    }
    private void demoStopRoadBlock(final String message) {
    }

}
