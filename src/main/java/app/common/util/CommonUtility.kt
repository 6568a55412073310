/*
 * Stateless helpers shared across the app: network checks, batched runtime permission requests,
 * service URL rewriting and storage, a small id file under the app files directory, a
 * bottom-anchored custom dialog, dotted version comparison, start-of-day time and free storage.
 * serverUrl feeds initBaseUrls, which stores the results in CommonPrefs and PrefsUtils. Dialog
 * requests flow from showLocationPermissionDialog to showDialog, which resolves string resources,
 * and then to createDialog, which builds and shows the dialog. saveGaid creates the servconf
 * directory and hands off to writeGaid, and readGaid reads back that same path.
 */
package app.common.util

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.storage.StorageManager
import android.util.DisplayMetrics
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.util.TypedValueCompat
import com.samsung.msci.aceh.R
import com.samsung.msci.aceh.features.prayertime.data.utils.PrefsUtils
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.io.PrintWriter
import java.nio.charset.Charset
import java.util.ArrayList
import java.util.Calendar

object CommonUtility {

    @JvmStatic
    fun isNetworkAvailable(activity: Activity): Boolean {
        val conn = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Returns true only when an active network exists and reports itself both available and
        // connected; with no active network the null check gives false.
        val networkInfo = conn.activeNetworkInfo
        return networkInfo != null && networkInfo.isAvailable && networkInfo.isConnected
    }

    /**
     * Checks each permission and requests only the ones not yet granted, in one batch under
     * requestCode. Returns true only when every permission is already granted, and false once a
     * request has been issued, so the caller has to wait for the permission result callback. An
     * empty list returns true without any request.
     */
    @JvmStatic
    fun requestPermissionsIfNeeded(
        activity: Activity,
        permissions: List<String>,
        requestCode: Int
    ): Boolean {
        val missing = ArrayList<String>()
        for (perm in permissions) {
            if (ContextCompat.checkSelfPermission(activity, perm) != PackageManager.PERMISSION_GRANTED) {
                missing.add(perm)
            }
        }
        return if (missing.isNotEmpty()) {
            ActivityCompat.requestPermissions(activity, missing.toTypedArray(), requestCode)
            false
        } else {
            true
        }
    }

    /**
     * The server setting: with the CommonPrefs string SP_KEY_SERVER_ORIGIN set (for example
     * "http://127.0.0.1:8089"), "https://HOST/PATH" is fetched as "ORIGIN/HOST/PATH"; unset, the
     * url is returned as it is.
     */
    @JvmStatic
    fun serverUrl(context: Context?, url: String): String {
        val origin = CommonPrefs.getString(context, "SP_KEY_SERVER_ORIGIN")
        // A null or empty origin leaves the url untouched.
        if (origin.isNullOrEmpty()) return url
        return url.replaceFirst(Regex("^https?://"), origin.trimEnd('/') + "/")
    }

    /**
     * Resolves the three fixed base addresses through serverUrl and stores them under fixed
     * CommonPrefs keys. The stored values reflect the server origin only as it was when this ran,
     * so a changed origin is seen only after another call.
     */
    @JvmStatic
    fun initBaseUrls(context: Context) {
        val baseUrl = serverUrl(context, "https://api.service.example/1.4/")
        val baseCdn = serverUrl(context, "https://cdn.service.example/1.0/")
        val baseApiDomain = serverUrl(context, "https://api.service.example/")

        Log.d("CommonUtility", "Base URL: $baseUrl")
        Log.d("CommonUtility", "Base CDN: $baseCdn")
        Log.d("CommonUtility", "Base API Domain: $baseApiDomain")

        CommonPrefs.putString(context, "SP_KEY_URL_BASED_API", baseUrl)
        CommonPrefs.putString(context, "SP_KEY_URL_BASED_CDN", baseCdn)
        CommonPrefs.putString(context, "SP_KEY_URL_BASED_API_DOMAIN", baseApiDomain)

        // Only the API base is also written through PrefsUtils; the CDN and domain values are not.
        PrefsUtils.putString2(context, "SP_KEY_URL_BASED_API", baseUrl)
    }

    /**
     * Returns the installed package's versionName, or an empty string when the context is null,
     * the versionName is null or the package lookup fails.
     */
    @JvmStatic
    fun getAppVersionName(context: Context?): String {
        return try {
            val pInfo = context?.packageManager?.getPackageInfo(context.packageName, 0)
            pInfo?.versionName ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        }
    }

    /**
     * Accepts only Wi-Fi or cellular transports on the active network; a null context, no
     * capabilities, or a network carrying neither transport gives false.
     */
    @JvmStatic
    fun hasInternetConnection(context: Context?): Boolean {
        if (context == null) return false
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = cm.activeNetwork
        val networkCapabilities = cm.getNetworkCapabilities(activeNetwork)

        return networkCapabilities != null &&
                (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                        networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))
    }


    /**
     * Reads servconf/servconf under filesDir, the path saveGaid writes, and joins its lines with
     * no separator, so line breaks in the stored value are lost. A missing file returns an empty
     * string, and a read error returns whatever was read before the failure.
     */
    @JvmStatic
    fun readGaid(context: Context): String {
        val debugTag = "GAID"
        val directory = File(context.filesDir, "./servconf")
        val file = File(directory, "servconf")

        if (file.exists()) {
            Log.d(debugTag, "Reading file content.")

            val stringBuilder = StringBuilder()
            try {
                // use closes the reader even when readLine throws.
                BufferedReader(InputStreamReader(FileInputStream(file), Charset.forName("UTF-8"))).use { reader ->
                    var line: String? = reader.readLine()
                    while (line != null) {
                        stringBuilder.append(line)
                        line = reader.readLine()
                    }
                }
            } catch (ex: FileNotFoundException) {
                Log.d(debugTag, "Failed to read file: ${ex.localizedMessage}")
            } catch (ex: IOException) {
                Log.d(debugTag, "Failed to read file: ${ex.localizedMessage}")
            }

            Log.d(debugTag, "File content: $stringBuilder")
            return stringBuilder.toString()
        } else {
            Log.d(debugTag, "File to read doesn't exist.")
        }
        return ""
    }

    /**
     * Makes sure the servconf directory exists, then overwrites servconf/servconf with id. If
     * mkdirs fails the write is still attempted, and writeGaid logs the resulting failure.
     */
    @JvmStatic
    fun saveGaid(context: Context, id: String) {
        val debugTag = "GAID"

        // Directory and file setup
        val directory = File(context.filesDir, "./servconf")
        if (!directory.exists()) {
            Log.d(debugTag, "Directory doesn't exist.")
            if (directory.mkdirs()) {
                Log.d(debugTag, "Successfully create Directory.")
            } else {
                Log.d(debugTag, "Failed to create Directory.")
            }
        } else {
            Log.d(debugTag, "Directory is exist.")
        }
        val file = File(directory, "servconf")

        // Write to the file
        writeGaid(id, file)
    }

    /**
     * Show default dialog style
     */
    @JvmStatic
    fun showDialog(
        context: Context,
        @StringRes titleRes: Int? = null,
        @StringRes messageRes: Int? = null,
        @StringRes btnARes: Int,
        btnACallback: ((Dialog) -> Unit)? = null,
        @StringRes btnBRes: Int? = null,
        btnBCallback: ((Dialog) -> Unit)? = null,
        @StringRes btnCRes: Int? = null,
        btnCCallback: ((Dialog) -> Unit)? = null,
        cancelable: Boolean,
        cancelCallback: ((Dialog) -> Unit)? = null
    ): Dialog {
        // extract string
        val title = titleRes?.let { context.getString(it) }
        // Each optional resource id becomes null when absent, and createDialog hides the view for
        // any null text. Only btnARes is required.
        val msg = messageRes?.let { context.getString(it) }
        val btnA = context.getString(btnARes)
        val btnB = btnBRes?.let { context.getString(it) }
        val btnC = btnCRes?.let { context.getString(it) }
        return createDialog(
            context,
            title,
            msg,
            btnA,
            btnACallback,
            btnB,
            btnBCallback,
            btnC,
            btnCCallback,
            cancelable,
            cancelCallback
        )
    }

    /**
     * Builds and shows a bottom-anchored dialog from dialog_main_v3. The title, message and
     * buttons B and C are hidden when their text is null. A button with no callback just dismisses
     * the dialog, while a given callback replaces that dismiss, so the callback must close the
     * dialog itself if it should. Returns the already shown dialog.
     */
    @SuppressLint("InflateParams")
    fun createDialog(
        context: Context,
        title: String?,
        message: String?,
        btnAText: String,
        btnACallback: ((Dialog) -> Unit)?,
        btnBText: String?,
        btnBCallback: ((Dialog) -> Unit)?,
        btnCText: String?,
        btnCCallback: ((Dialog) -> Unit)?,
        cancelable: Boolean,
        cancelCallback: ((Dialog) -> Unit)?,
    ): Dialog {
        // Create a Dialog instance
        val dialog = Dialog(context)

        // Remove the title bar if it appears by default
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        // Set dialog properties
        dialog.window!!.setGravity(Gravity.BOTTOM)
        dialog.window!!.setBackgroundDrawableResource(R.drawable.bg_disclosure_dialog)

        // Inflate the content layout dynamically
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // setContentView gives this root layout params from its window container, and the margin
        // adjustment below casts those to MarginLayoutParams.
        val contentView = inflater.inflate(R.layout.dialog_main_v3, null, true)
        dialog.setContentView(contentView)

        dialog.setCancelable(cancelable)
        // The cancel listener runs only when the dialog is cancelled, for example by back press
        // while cancelable is true; button clicks that dismiss do not trigger it.
        cancelCallback?.let { callback ->
            dialog.setOnCancelListener { callback(dialog) }
        }

        val tvTitle: TextView = dialog.findViewById(R.id.tv_title)
        tvTitle.visibility = if (title == null) View.GONE else View.VISIBLE
        title?.let { tvTitle.text = title }

        val tvMessage: TextView = dialog.findViewById(R.id.tv_message)
        tvMessage.visibility = if (message == null) View.GONE else View.VISIBLE
        message?.let { tvMessage.text = message }

        val btnA: Button = dialog.findViewById(R.id.btn_a)
        btnA.text = btnAText
        btnA.setOnClickListener { view -> if (btnACallback != null) btnACallback(dialog) else dialog.dismiss() }

        val btnB: Button = dialog.findViewById(R.id.btn_b)
        btnB.visibility = if (btnBText == null) View.GONE else View.VISIBLE
        btnBText?.let { btnB.text = btnBText }
        btnB.setOnClickListener { if (btnBCallback != null) btnBCallback(dialog) else dialog.dismiss() }
        // Each divider copies its button's visibility, so no divider is left beside a hidden
        // button.
        dialog.findViewById<View>(R.id.divider1).visibility = btnB.visibility

        val btnC: Button = dialog.findViewById(R.id.btn_c)
        btnC.visibility = if (btnCText != null) View.VISIBLE else View.GONE
        btnCText?.let { btnC.text = btnCText }
        btnC.setOnClickListener { if (btnCCallback != null) btnCCallback(dialog) else dialog.dismiss() }
        dialog.findViewById<View>(R.id.divider2).visibility = btnC.visibility

        // Set dialog size
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // The window fills the width and wraps its content height, and its transparent background
        // means only the inflated layout draws.
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)

        // Adjust margins
        val params = contentView.layoutParams as ViewGroup.MarginLayoutParams
        val displayMetrics: DisplayMetrics = context.resources.displayMetrics
        // Sets 10dp margins on the left, right and bottom and none on top, converted with the
        // current density; at density 3.0 each is 30px.
        params.setMargins(
            TypedValueCompat.dpToPx(10f, displayMetrics).toInt(),
            0,
            TypedValueCompat.dpToPx(10f, displayMetrics).toInt(),
            TypedValueCompat.dpToPx(10f, displayMetrics).toInt()
        )
        // Reassigning the params makes the changed margins take effect in the next layout.
        contentView.layoutParams = params

        // Show the dialog
        dialog.show()
        return dialog
    }

    /**
     * Show the dialog for a denied location permission
     */
    @JvmStatic
    fun showLocationPermissionDialog(
        context: Context,
        onCancelCallback: ((Dialog) -> Unit)?,
        onAllowCallback: ((Dialog) -> Unit)?
    ): Dialog {
        // show dialog
        return showDialog(
            context = context,
            titleRes = R.string.location_permission_denied_dialog_title,
            messageRes = R.string.location_permission_denied_dialog_message,
            btnARes = R.string.cancel,
            btnACallback = onCancelCallback,
            btnBRes = R.string.allow,
            btnBCallback = onAllowCallback,
            cancelable = false,
        )
    }

    /**
     * Returns -1, 0 or 1. Leading parts that match as strings are skipped, the first differing
     * pair is compared as integers, and when one version is a prefix of the other the longer one
     * is greater. For example, "1.10" against "1.9" gives 1 because 10 > 9, and "1.2" against
     * "1.2.0" gives -1.
     */
    @JvmStatic
    fun compareVersions(version1: String, version2: String): Int {
        // Trailing empty parts are dropped, so "1.2." splits the same as "1.2".
        val parts1 = version1.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val parts2 = version2.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

        var i = 0
        try {
            while (i < parts1.size && i < parts2.size && parts1[i] == parts2[i]) {
                i++
            }
            return if (i < parts1.size && i < parts2.size) {
                // Because parts are compared as integers, "1.01" against "1.1" gives 0.
                Integer.signum(parts1[i].toInt().compareTo(parts2[i].toInt()))
            } else {
                Integer.signum(parts1.size - parts2.size)
            }
        } catch (e: NumberFormatException) {
            // When a differing part is not numeric, only part counts decide: the longer version
            // gets 1, and otherwise the result is -1, even when the counts are equal.
            return if (parts1.size > parts2.size) 1 else -1
        }
    }

    /**
     * Overwrites the file in UTF-8, since the stream is opened without append. PrintWriter records
     * write errors instead of throwing, so the logged IOException comes from opening the stream,
     * for example when the directory is missing.
     */
    private fun writeGaid(content: String, file: File) {
        val debugTag = "GAID"
        try {
            Log.d(debugTag, "Writing to file.")
            val writer = PrintWriter(OutputStreamWriter(FileOutputStream(file), Charset.forName("UTF-8")))
            writer.write(content)
            writer.flush()
            writer.close()
        } catch (ex: IOException) {
            Log.d(debugTag, "Failed to write file: ${ex.localizedMessage}")
        }
    }

    /**
     * Moves the receiver itself to midnight of its current date in its own time zone and returns
     * that instant in epoch millis. The indexed assignment is Calendar.set(year, month, date,
     * hour, minute, second) with the second set to 0.
     */
    fun Calendar.startOfDay(): Long {
        this[this[Calendar.YEAR], this[Calendar.MONTH], this[Calendar.DATE], 0, 0] = 0
        this[Calendar.MILLISECOND] = 0
        return timeInMillis
    }

    /**
     * On API 26 and above, reports the bytes the system could allocate on the volume holding
     * filesDir, which can count cached data it is able to clear; it returns 0 if that query
     * throws. Older versions use the usable space of filesDir.
     */
    fun getAvailableStorage(context: Context): Long {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val storageManager =
                context.getSystemService(Context.STORAGE_SERVICE) as StorageManager
            val appSpecificInternalDirUuid =
                storageManager.getUuidForPath(context.filesDir)
            var availableBytes: Long
            try {
                availableBytes =
                    storageManager.getAllocatableBytes(appSpecificInternalDirUuid)
            } catch (e: IOException) {
                availableBytes = 0
            }
            availableBytes
        } else {
            context.filesDir.usableSpace
        }
    }
}
