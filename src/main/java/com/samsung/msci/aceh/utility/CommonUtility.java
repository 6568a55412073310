/*
 * Shared static helpers. They cover date conversion in the yyyyMMddHHmm format, network checks,
 * card text truncation, dotted version comparison, permission requests, widget refresh and a small
 * ID file kept under the app's files directory. Favorites-sync state is kept through
 * PreferenceUtility under fixed keys: a JSON array string of deleted favorites and two boolean
 * flags. checkVersionName writes fixed base addresses under URL keys. saveID and readID share the
 * path filesDir/servconf/servconf. PingAsync runs the connectivity check off the main thread and
 * reports the result through its callback on onPostExecute.
 */
package com.samsung.msci.aceh.utility;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.samsung.msci.aceh.R;
import com.samsung.msci.aceh.features.prayertime.data.utils.PrefsUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

/**
 * utility class common to use for the project
 */
public class CommonUtility {
    private static final SimpleDateFormat SERVER_TIME_FORMAT = new SimpleDateFormat("yyyyMMddHHmm");

    private static CommonUtility instance = null;
    private static int MAX_CHAR_CARD_TITLE = 30;          // maximum character for card title; after this cut
    private static int MAX_CHAR_CARD_CONTENT_DISPLAY = 240; // maximum character for card content display; after this cut
    private CommonUtility() {
    }

    /**
     *
     * @return instance yang tersimpan, atau instance baru apabila belum ada
     */
    public static CommonUtility getInstance() {
        CommonUtility current = instance;
        return current == null ? new CommonUtility() : current;
    }

    /**
     * Digunakan untuk mengubah Date ke long
     * @param date Date yang akan diubah ke long
     * @return date.getTime()
     */
    public static long dateToLong(Date date) {
        // A null date maps to 0, the epoch, instead of throwing.
        if (date == null) return 0;
        else return date.getTime();
    }

    /**
     * Digunakan untuk mengubah long ke Date
     * @param date Data yang akan diubah ke date
     * @return new Date(date)
     */
    public static Date longToDate(long date) {
        return new Date(date);
    }

    /**
     * Digunakan untuk mengubah String ke Date
     * @param date Data yang akan diubah ke date
     * @return String yang sudah berubah ke Date
     * @throws ParseException apabila terjadi kesalahan parsing
     */
    public static Date stringToDate(String date) throws ParseException {
        // A new formatter is created on each call because SimpleDateFormat is not thread-safe. The
        // input must be in the 12-digit yyyyMMddHHmm form, or a ParseException is thrown.
        return new SimpleDateFormat("yyyyMMddHHmm").parse(date);
    }

    /**
     * Digunakan untuk mengecek koneksi internet sistem
     * @param activity Activity yang sedang dijalankan
     * @return true apabila terhubung dengan internet; false apabila tidak terhubung
     */
    public static boolean checkInternetConnection(Activity activity, String url, boolean isSpecialCard) {
        // The result depends only on the active network, exactly as in the one-argument overload.
        ConnectivityManager connMgr = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

        return networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected();
    }

    public static boolean checkInternetConnectionUsingWifi(Activity activity) {
        ConnectivityManager connMgr =(ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Checks only the Wi-Fi network, so it returns false when only mobile data is connected.
        NetworkInfo networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        return networkInfo !=null && networkInfo.isConnected();
    }

    public static boolean checkInternetConnection(Activity activity) {
        ConnectivityManager connMgr = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

        return networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected();
    }

    /**
     *
     * @param url
     * @return true apabila server merespon dengan kode 200
     */
    public static boolean ping(String url) {
        URL myUrl;
        HttpURLConnection con = null;
        Log.d("DEBUG","url ping : " + url);
        try {
            myUrl = new URL(url);
            con = (HttpURLConnection) myUrl.openConnection();
            // Waits up to 60 seconds to connect; no read timeout is set.
            con.setConnectTimeout(60000);
            con.connect();
            // Only status 200 counts as success. Any other status, a bad URL or an I/O error gives
            // false.
            if (con.getResponseCode() == 200) {
                Log.d("DEBUG","* ping dengan ResponseCode : " + con.getResponseMessage());
                return true;
            } else {
                Log.d("DEBUG","Koneksi terlalu lambat dengan ResponseCode : " + con.getResponseMessage());
                return  false;
            }
        } catch (MalformedURLException exception) {
            Log.e("DEBUG","format url salah untuk melakukan ping : " + exception.getLocalizedMessage());
            return false;
        } catch (IOException exception) {
            Log.e("DEBUG", "Error in ping " + exception.getLocalizedMessage());
            return false;
        } finally {
            // The connection is released on every return path, including after exceptions.
            if (con != null) {
                con.disconnect();
            }
        }
    }

    /**
     * Waktu saat ini dalam millis dengan detik dan milidetik dibulatkan ke 0
     */
    public static long getCurrentDateMillis() {
        // Drops seconds and milliseconds, so 10:15:42.789 becomes 10:15:00.000 and every call
        // within the same minute returns the same value.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     *
     * @param str
     * @param isTitle
     * @return
     */
    public static String setTextTruncated(String str, boolean isTitle) {
        // Titles are cut at 30 characters and content at 240, with "[...]" appended. A
        // 45-character title becomes its first 30 characters plus "[...]", 35 in total. A null
        // input is returned as null.
        if (str != null) {
            if (isTitle) {
                str = str.length() <= MAX_CHAR_CARD_TITLE ? str.substring(0, str.length()) :
                        str.substring(0, MAX_CHAR_CARD_TITLE) + "[...]";
            } else {
                str = str.length() <= MAX_CHAR_CARD_CONTENT_DISPLAY ? str.substring(0, str.length()) :
                        str.substring(0, MAX_CHAR_CARD_CONTENT_DISPLAY) + "[...]";
            }
        }
        return str;
    }

    /**
     *
     * @param context
     * @return
     */
    public static String getVersionName(Context context) {
        // Stays a single space if the package lookup fails.
        String versionName = " ";
        try {
            PackageInfo packageinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageinfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionName;
    }

    /**
     *
     * @param context
     */
    public static void checkVersionName(Context context) {
        String basedUrl = "https://api.prayer-app.example/1.4/";
        String basedCDN = "https://cdn.prayer-app.example/1.0/";
        String basedDomain = "https://api.prayer-app.example/";

        Log.d("CommonUtility", "Base URL: " + basedUrl);
        Log.d("CommonUtility", "Base CDN: " + basedCDN);
        Log.d("CommonUtility", "Base API Domain: " + basedDomain);

        // Fixed base addresses overwrite whatever was stored under these keys; the API base is
        // also written through PrefsUtils.
        PreferenceUtility.getInstance().savePreference(context, "SP_KEY_URL_BASED_API", basedUrl);
        PreferenceUtility.getInstance().savePreference(context, "SP_KEY_URL_BASED_CDN", basedCDN);
        PreferenceUtility.getInstance().savePreference(context, "SP_KEY_URL_BASED_API_DOMAIN", basedDomain);
        PrefsUtils.getInstance().putString2(context, "SP_KEY_URL_BASED_API", basedUrl);
    }

    /**
     *
     * @param version1
     * @param version2
     * @return
     */
    public static Integer versionCompare(String version1, String version2) {
        // Splits on a literal dot. "1.2.10" vs "1.2.9" stops at index 2 and compares 10 with 9,
        // returning 1. "1.2" vs "1.2.0" matches through the shorter one and returns signum(2−3) =
        // −1.
        String[] vals1 = version1.split("\\.");
        String[] vals2 = version2.split("\\.");
        int i = 0;
        try {
            // set index to first non-equal ordinal or length of shortest version string
            while (i < vals1.length && i < vals2.length && vals1[i].equals(vals2[i])) {
                i++;
            }
            // compare first non-equal ordinal number
            if (i < vals1.length && i < vals2.length) {
                int diff = Integer.valueOf(vals1[i]).compareTo(Integer.valueOf(vals2[i]));
                return Integer.signum(diff);
            } else {
                // the strings are equal or one string is a substring of the other
                // e.g. "1.2.3" = "1.2.3" or "1.2.3" < "1.2.3.4"
                return Integer.signum(vals1.length - vals2.length);
            }
        } catch(NumberFormatException e) {
            // On a non-numeric segment, the version with more segments counts as greater; equal
            // lengths, as in "1.a" vs "1.b", return −1.
            if (vals1.length > vals2.length) {
                return 1;
            } else {
                return -1;
            }
        }
    }

    /**
     *
     * @param context
     * @param value
     */
    public static void addDeletedFavorite(Context context, String value) {
        if (context==null || value == null) return;
        // The deleted favorites are stored as the string of a JSON array.
        String deletedList = PreferenceUtility.getInstance().getPreferenceString(context, "deletedFavoriteList");
        // Any error while parsing or saving is swallowed, leaving the stored list unchanged.
        try {
            if (deletedList != null) {
                JSONArray jsonArr = new JSONArray(deletedList); // jsonarray with items
                boolean isExist = false;
                for (int i=0 ; i<jsonArr.length() ; i++) {
                    String favorite = jsonArr.getString(i);
                    // The duplicate check ignores case, so "abc" is not added when "ABC" is
                    // already stored, and the first stored spelling is kept.
                    if (favorite.toLowerCase().equals(value.toLowerCase())) {
                        isExist = true;
                        break;
                    }
                }
                if (!isExist) {
                    // add
                    jsonArr.put(value);
                    // save
                    PreferenceUtility.getInstance().savePreference(context, "deletedFavoriteList", jsonArr.toString());
                }
            } else {
                // init
                JSONArray jsonArr = new JSONArray();
                // add
                jsonArr.put(value);
                // save
                PreferenceUtility.getInstance().savePreference(context, "deletedFavoriteList", jsonArr.toString());
            }
        } catch (Exception e) {}
    }

    /**
     *
     * @param context
     * @param value
     */
    public static void removeDeletedFavorite(Context context, String value) {
        if (context==null || value == null) return;
        String deletedList = PreferenceUtility.getInstance().getPreferenceString(context, "deletedFavoriteList");
        if (deletedList != null) {
            try {
                JSONArray jsonArr = new JSONArray(deletedList); // jsonarray with items
                // iterate & delete
                for (int i=0 ; i<jsonArr.length() ; i++) {
                    String favorite = jsonArr.getString(i);
                    // Matching ignores case. The array is saved again even when nothing matched.
                    if (favorite.toLowerCase().equals(value.toLowerCase())) {
                        jsonArr.remove(i);
                    }
                }
                // save
                PreferenceUtility.getInstance().savePreference(context, "deletedFavoriteList", jsonArr.toString());
            } catch (Exception e) {}
        }
    }

    /**
     *
     * @param context
     * @param isSync
     */
    public static void setIsSyncAllFavorites(Context context, boolean isSync) {
        // The two sync flags below are plain booleans stored through PreferenceUtility under fixed
        // keys.
        PreferenceUtility.getInstance().savePreference(context, "isSyncAllFavorite", Boolean.valueOf(isSync));
    }

    /**
     *
     * @param context
     * @return
     */
    public static boolean getIsSyncAllFavorites(Context context) {
        return PreferenceUtility.getInstance().getPreference(context, "isSyncAllFavorite");
    }

    /**
     *
     * @param context
     * @param isRegistered
     */
    public static void setIsRegisteredFavoriteSync(Context context, boolean isRegistered) {
        PreferenceUtility.getInstance().savePreference(context, "isRegisterFavoriteSync", Boolean.valueOf(isRegistered));
    }

    /**
     *
     * @param context
     * @return
     */
    public static boolean getIsRegisteredFavoriteSync(Context context) {
        return PreferenceUtility.getInstance().getPreference(context, "isRegisterFavoriteSync");
    }

    public static String getMacAddress(Context context) {
        WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        String mac = "";
        if (wifiMan != null && wifiMan.getConnectionInfo() != null) {
            mac = wifiMan.getConnectionInfo().getMacAddress();
        }
        // The fixed text "dummy imei" is returned when no address is available, so callers never
        // get null or an empty string.
        if (mac == null || mac.length() == 0) mac = "dummy imei";
        return mac;
    }

    public static void updateWidget(Context context) {
        // The widget receiver is looked up by its class name string.
        ComponentName thisWidget = new ComponentName(context, "com.samsung.msci.aceh.widget.AppWidgetReceiver");
        // Every placed prayer-time widget instance is notified. With no widgets the array is empty
        // and nothing happens.
        int[] appWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(thisWidget);

        for (int widgetId : appWidgetIds) {
            // Signals a data change for the tv_widget_time_desc view of each widget.
            AppWidgetManager.getInstance(context).notifyAppWidgetViewDataChanged(widgetId, R.id.tv_widget_time_desc);
        }
    }

    /**
     * Asks only for the permissions not yet granted, all in one request. It returns false when a
     * request was made, and the user's answer comes back to the activity under requestCode. An
     * empty list, or all permissions already granted, returns true.
     */
    public static boolean checkPermissions(Activity activity, List<String> listPermission, Integer  requestCode){
        boolean isGranted = true;
        List<String> permissionNeeded = new ArrayList<>();
        for (String permission : listPermission){
            boolean hasLocationPermission = ContextCompat.checkSelfPermission(activity,
                    permission) == PackageManager.PERMISSION_GRANTED;
            if (!hasLocationPermission){
                permissionNeeded.add(permission);
            }
        }
        if (!permissionNeeded.isEmpty()){
            ActivityCompat.requestPermissions(activity, permissionNeeded.toArray(new String[permissionNeeded.size()]),
                    requestCode);
            isGranted = false;
        }
        return isGranted;
    }

    public static void saveID(Context context, String content) {
        // The directory and the file are both named servconf, and readID builds the same path.
        File fileDir = new File(context.getFilesDir(), "./servconf");
        if (!fileDir.exists()) {
            Log.d("GAID", "Directory doesn't exist.");
            // A failed mkdirs is only logged; the write below then fails and that failure is
            // logged too.
            if (fileDir.mkdirs()) {
                Log.d("GAID", "Successfully create Directory.");
            } else {
                Log.d("GAID", "Failed to create Directory.");
            }
        } else {
            Log.d("GAID", "Directory is exist.");
        }

        File file = new File(fileDir, "servconf");
        writeID(content, file);
    }

    private static void writeID(String text, File file) {
        try {
            Log.d("GAID", "Writing to file.");
            // The file is opened without append, so each save replaces the previous content,
            // encoded as UTF-8.
            PrintWriter writer = new PrintWriter(
                    new OutputStreamWriter(
                            new FileOutputStream(file), Charset.forName("UTF-8")));
            writer.write(text);
            writer.flush();
            writer.close();
        } catch (IOException e) {
            Log.d("GAID", "Failed to write file: " + e.getLocalizedMessage());
        }
    }

    public static String readID(Context context) {
        File fileDir = new File(context.getFilesDir(), "./servconf");
        File file = new File(fileDir, "servconf");
        // A missing file returns an empty string rather than null.
        if (file.exists()) {
            Log.d("GAID", "Reading file content.");
            StringBuilder text = new StringBuilder();

            try {
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(new FileInputStream(file), Charset.forName("UTF-8")));
                String line;

                try {
                    while ((line = reader.readLine()) != null) {
                        // Lines are joined without separators, so a stored "a\nb" reads back as
                        // "ab".
                        text.append(line);
                    }
                } finally {
                    reader.close();
                }
            } catch (FileNotFoundException e) {
                Log.d("GAID", "Failed to read file: " + e.getLocalizedMessage());
            } catch (IOException e) {
                // After a read error, the text read so far is still returned.
                Log.d("GAID", "Failed to read file: " + e.getLocalizedMessage());
            }

            Log.d("GAID", "File content: " + text.toString());
            return text.toString();
        } else {
            Log.d("GAID", "File to read doesn't exist.");
            return "";
        }
    }

    // 0 = male, 1 = female, anything else = unknown
    public static String convertGoogleGender(final int gender) {
        switch (gender) {
            case 0:
                return "male";
            case 1:
                return "female";
            default:
                return "unknown";
        }
    }

    /**
     * Runs the same network check as checkInternetConnection in the background and calls
     * onPingSuccess or onPingFail on the main thread. It makes no HTTP request.
     */
    public static class PingAsync extends AsyncTask<Context, Integer, Boolean>{

        private String url;
        private Activity mContext;
        private onPingComplete ping;

        public interface onPingComplete{
            public void onPingSuccess();
            public void onPingFail();
        }

        public PingAsync(String url, onPingComplete ping){
            this.url=url;
            this.ping=ping;
        }

        @Override
        protected Boolean doInBackground(Context... context) {
            try {
                try {
                    // The first argument must be an Activity. Another type logs an error and gives
                    // false, and a null argument also ends as false through the outer catch.
                    mContext = (Activity) context[0];
                    if (mContext == null) {
                        throw new NullPointerException("context must be supplied");
                    }
                } catch (ClassCastException e) {
                    Log.e("DEBUG", "PingAsync need Activity class");
                    return false;
                }
                return CommonUtility.checkInternetConnection(mContext, url, false);
            } catch (NullPointerException e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The callback must be non-null; doInBackground always returns a non-null Boolean, so
            // the unboxing here is safe.
            if(result){
                ping.onPingSuccess();
            }else{
                ping.onPingFail();
            }
        }
    }
}
