/*
 * Static helpers for the work service: weight clamping and normalization, file replacement and
 * recursive deletion, UTF-8 text reading, close calls that return null, connectivity checks,
 * reflective executor lookup and a cached screen-resolution bucket. The builders at the end
 * produce the nested LinkedHashMap layout, keyed by WorkHandler constants, that
 * WorkClient.setWorkParam sends to the service.
 */
package com.samsung.msci.aceh.utility.progressiveservice;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.util.Log;
import android.view.Display;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.client.methods.HttpGet;

public final class WorkUtility {

    /**
     * Stays 0 until determineBestMatchResolution first runs; after that it is never recomputed.
     */
    private static int matchResolution;
    static final Random random = new Random();

    public static String	demo() {
        return WorkDemoSample.demo();
    } //#demo

    /**
     * Clamps value+add into [0,1] and returns the result minus add. Example: value 0.8 with add
     * 0.3 gives 1.0 - 0.3 = 0.7, and value -0.5 with add 0.2 gives -0.2.
     */
    public static final double	trim(double value, double add) {
        return 0 > (value + add) ? 0 - add : ((value + add) > 1 ? 1 : (value + add)) - add;
    } //#trim

    /**
     * Scales weights in place so they add up to sum. It returns true, leaving them untouched, when
     * they already do, and false after rescaling. An empty array throws NullPointerException and a
     * negative weight throws IllegalStateException. Example: {1, 3} with sum 2 gives a ratio of 2,
     * becomes {0.5, 1.5} and returns false.
     */
    final static boolean normalizeWeight(double[] weights, double sum) {
        if (weights.length <= 0)
            throw null;
        double tmp, total;
        total = 0;
        for (double w : weights)
            if ((tmp = 0 - w) > 0)
                throw new IllegalStateException("weight should be positive");
            else
                total += w;
        total /= sum;
        // already normalized when the ratio rounds to 1 at 16-bit precision
        if (!(Math.round(total * 65536.0) == 65536L))
            for (int idx = weights.length; --idx >= 0; weights[idx] /= total) ;
        else
            return true;
        return false;
    } //#normalizeWeight

    public final static double[] list2double(List<Number> list) {
        double[] arr = new double[list.size()];
        int size = list.size();
        while (--size >= 0)
            arr[size] = list.get(size).doubleValue();
        return arr;
    } //#list2double

    /**
     * An existing file or directory tree must be fully deleted first, and missing parent
     * directories are created. Either failure surfaces as FileNotFoundException.
     */
    public static final FileOutputStream replaceFile(File file) throws FileNotFoundException {
        if (file.exists()) {
            if (deleteAll(file, false))
                ;
            else
                throw new FileNotFoundException();
        } else {
            File parent;
            if ((parent = file.getParentFile()) != null) {
                if (!parent.exists())
                    if (!parent.mkdirs())
                        throw new FileNotFoundException();
            } //if
        } //else
        return new FileOutputStream(file);
    } //#replaceFile

    /**
     * Returns true when the entry was already absent or its delete succeeded. Children go first,
     * and the loop stops at the first failure, which leaves the directory non-empty so its own
     * delete fails. With topDown set, empty ancestors are pruned whatever the outcome.
     */
    public static final boolean deleteAll(File file, boolean topDown) {
        boolean result = false;
        if (!(result |= !file.exists())) {
            if (file.isDirectory()) {
                File[] children;
                if ((children = file.listFiles()) != null) {
                    for (int idx = 0, size = children.length; idx < size; idx++)
                        if (!deleteAll(children[idx], false))
                            break;
                } //if
            } //if
            result = file.delete();
        } //if
        if (topDown)
            cleanUpParent(file.getParentFile());
        return result;
    } //#deleteAll

    /**
     * Climbs upward removing empty directories and steps over missing entries. The walk ends at a
     * file, at a non-empty or undeletable directory, or at the root, which is never deleted.
     */
    public static final void cleanUpParent(File parent) {
        File temp;
        if (parent != null)
            do {
                if ((temp = parent.getParentFile()) == null)
                    break;
                // stop at the first existing entry that is not an empty, deletable directory
                if (parent.exists()) {
                    if (!parent.isDirectory() ||
                            (parent.list() != null && parent.list().length != 0))
                        break;
                    if (!parent.delete())
                        break;
                } //if
                parent = temp;
            } while (true);
    } //#cleanUpParent

    /**
     * readLine strips line terminators, so lines are joined with no separator. A builder sized
     * from the file length is made only when none is passed and a line is read, so an empty file
     * with null content returns null.
     */
    public static final StringBuilder readFrom(File file, StringBuilder content) throws IOException {
        BufferedReader input = null;
        String line;
        long length;
        try {
            length = file.length();
            input = new BufferedReader(
                    new InputStreamReader(new FileInputStream(file), "UTF-8"));
            while ((line = input.readLine()) != null)
                (content != null ? content : (content = new StringBuilder((int) (length + 4))))
                        .append(line);
        } //try
        finally {
            input = close(input);
        } //finally
        return content;
    } //#readFrom

    /**
     * Each close overload swallows IOException and returns null, so callers can close and clear a
     * field in one assignment.
     */
    public static final BufferedReader close(BufferedReader stream) {
        if (stream != null)
            try {
                stream.close();
            } catch (IOException e) {
            } else;
        return null;
    } //#close

    public static final InputStream close(InputStream stream) {
        if (stream != null)
            try {
                stream.close();
            } catch (IOException e) {
            } else;
        return null;
    } //#close

    public static final OutputStream close(OutputStream stream) {
        if (stream != null)
            try {
                stream.close();
            } catch (IOException e) {
            } else;
        return null;
    } //#close

    public static final HttpGet abort(HttpGet httpGet) {
        if (httpGet != null)
            httpGet.abort();
        else;
        return null;
    } //#abort

    /**
     * Returns false for a null context. Otherwise the active network, or only Wi-Fi when
     * isWiFiOnly is set, must be both available and connected.
     */
    public static final boolean checkInternetConnection(Context context, boolean isWiFiOnly) {
        boolean rc = false;
        ConnectivityManager connectivity;
        NetworkInfo networkInfo;
        if (context != null) {
            connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (!isWiFiOnly)
                networkInfo = connectivity.getActiveNetworkInfo();
            else
                networkInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            rc = networkInfo != null && networkInfo.isAvailable() &&
                    networkInfo.isConnected();
        } //if
        return rc;
    } //#checkInternetConnection

    public final static boolean throwNullMessage(Object object) {
        return throwNullMessage(object, "object must not be null");
    } //#throwNullMessage

    /**
     * Returns true rather than void, so the check can sit inside a boolean expression.
     */
    public final static boolean throwNullMessage(Object object, String message) {
        if (object == null)
            throw new IllegalArgumentException(message);
        else;
        return true;
    } //#throwNullMessage

    /**
     * Calls the named class's public static no-argument getInstance. A missing class or method, a
     * failed invocation or a result that is not a WorkExecutor is logged and yields null.
     */
    public static final WorkExecutor getExecutor(String className) {
        WorkExecutor executor = null;
        try {
            executor = (WorkExecutor) Class.forName(className).getMethod("getInstance",
                        WorkUtility.emptyTypes).invoke(null, WorkUtility.emptyArgs);
        } //try
        catch (Exception e) {
            Log.d("dev.e", "getExecutor: " + className, e);
        } //catch
        return executor;
    } //#getExecutor

    private static final Class<?>[] emptyTypes = {};

    @Deprecated
    public final static boolean todo(String message) {
        throw new NullPointerException(message);
    } //#todo

    private static final Object[] emptyArgs = {};

    /**
     * Uses the shorter screen side, or 480 when no activity is given, and snaps it to the list
     * through getClosestResolution. Example: a 720x1280 screen gives 720.
     */
    public static final int determineBestMatchResolution(Activity activity) {
        if (matchResolution <= 0) {
            int[] resolutions = new int[] { 240, 320, 480, 720, 1080 };
            Display display;
            if (activity == null)
                // no activity: assume an 800x480 screen
                WorkUtility.matchResolution = getClosestResolution(resolutions, Math.min(800, 480));
            else {
                display = activity.getWindowManager().getDefaultDisplay();
                WorkUtility.matchResolution = getClosestResolution(resolutions,
                        Math.min(display.getHeight(), display.getWidth()));
            } //else
        } //if
        return matchResolution;
    } //#determineBestMatchResolution

    public static class Logger {
        /**
         * Holds the elapsedRealtime of the previous call. It starts at 0, so the first logged
         * interval is the time since boot.
         */
        private long timesten = 0;

        /**
         * Prefixes the message with the milliseconds since the previous call. A null tag still
         * advances the timestamp but logs nothing, and the method returns this for chaining.
         */
        public Logger	log(String tag, String message, Throwable throwable) {
            long prev = timesten;
            timesten = SystemClock.elapsedRealtime();
            if (tag != null)
                Log.d(tag, (timesten - prev) + message, throwable);
            else;
            return this;
        }
    }//#Logger class

    /**
     * On a miss, binarySearch returns -(insertion)-1, so res+2 equals 1-insertion. Example: 600
     * inserts at 3, res+2 = -2, giving source[2] = 480, and 2000 gives 1080. A value below 240
     * inserts at 0, res+2 = 1, and the value is returned unchanged.
     */
    private final static int getClosestResolution(int[] source, int current) {
        int res = Arrays.binarySearch(source, current);
        // exact match, otherwise the next lower resolution if there is one
        if (res >= 0) current = source[res];
        else if (0 >= (res += 2)) current = source[0 - res];
        return current;
    } //#getClosestResolution

    public static final LinkedHashMap<Object, Object> createWorkGroup (Object workGroupId, String workGroupDescription, List<Map<?, ?>> workGroupItems) {
        LinkedHashMap<Object, Object> workGroup = new LinkedHashMap<Object, Object>();
        workGroup.put(WorkHandler.KEY_GROUP_ID, workGroupId);
        workGroup.put(WorkHandler.KEY_GROUP_ITEMS, workGroupItems);
        workGroup.put(WorkHandler.KEY_GROUP_DESCRIPTION, workGroupDescription);
        return workGroup;
    }//#createWorkGroup

    public final static LinkedHashMap<Object, Object> createWorkItem(Object workItemId, int workItemWeight, List<String> workItemWorkers, List<Integer> workersWeight) {
        LinkedHashMap<Object, Object> workItem = new LinkedHashMap<Object, Object>();
        workItem.put(WorkHandler.KEY_ITEM_ID, workItemId);
        workItem.put(WorkHandler.KEY_ITEM_WEIGHT, workItemWeight);
        workItem.put(WorkHandler.KEY_ITEM_WORKERS, workItemWorkers);
        workItem.put(WorkHandler.KEY_ITEM_WORKERS_WEIGHT, workersWeight);
        return workItem;
    }//createWorkItem

    public final static LinkedHashMap<?, ?>	createDemoWork(Integer groupId) {
        return createWorkGroup(groupId, null, Arrays.asList(new Map<?, ?>[] { demoItem(22), demoItem(44), demoItem(66) }));
    } //#createDemoWork

    /**
     * Sums 2^bit draws, each in [0, 2^size). For example, random(3, 3) adds eight values from 0 to
     * 7, giving a result from 0 to 56 that clusters near the middle.
     */
    static final int random(int bit, int size) {
        int result = 0, loop = 1 << bit;
        while (loop-- > 0)
            result += random.nextInt(1 << size);
        return result;
    } //#random

    public static final LinkedHashMap<?, ?> demoItem(Object workItemId) {
        String sampleExecutor2 = SampleExecutor2.class.getName(),
                sampleExecutor3 = SampleExecutor3.class.getName();
        return createWorkItem(workItemId, random(3, 3),
                Arrays.asList(sampleExecutor2, sampleExecutor3),
                Arrays.asList(random(3, 3), random(3, 3)));
    }

} //#WorkUtility class
