/*
 * Gathers device and app identifiers into HashMaps for registration requests. A single instance,
 * created or re-pointed by obtain, holds only a weak reference to the latest context, and the
 * getters that dereference it with !! throw once that context is collected. buildReligionRegParams
 * needs a stored device id, buildFcmTokenParams reuses its map with the token swapped, and
 * buildDeviceRegParams merges caller values and falls back to their "ads_id" where IMEI or serial
 * are empty.
 */
package app.common.util

import android.content.Context
import android.content.res.Resources
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.telephony.TelephonyManager
import android.util.Log
import java.lang.ref.WeakReference
import java.util.HashMap

class DeviceInfo private constructor(context: Context) {

    private var contextRef: WeakReference<Context>

    init {
        // obtain assigns instance only after construction returns, so this throws only if
        // construction is attempted while an instance already exists.
        if (instance != null) {
            throw RuntimeException("Use getInstance() method to get the single instance of this class.")
        }
        contextRef = WeakReference(context)
    }
    /**
     * Returns null once the context has been garbage-collected; every caller below uses !!, so it
     * then throws.
     */
    private fun getContext() : Context? { return contextRef.get() }
    private fun getManufacturer() : String {
        return Build.MANUFACTURER
    }
    private fun getDeviceName(): String {
        return "${Build.MANUFACTURER} ${getModel()}"
    }
    private fun getModel() : String {
        return Build.MODEL
    }

    fun getDeviceId2(): String {
        // A missing preference becomes the empty string.
        return CommonPrefs.getString3(getContext()!!.applicationContext, "deviceId") ?: ""
    }

    private fun getFcmToken(): String {
        return CommonPrefs.getString3(getContext()!!.applicationContext, "SP_KEY_FCM_TOKEN") ?: ""
    }

    private fun getMacAddress(): String {

        var macAddress = ""

        val wifiMan = getContext()!!.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        var wifiInf: WifiInfo? = null
        try {
            // A NullPointerException here is treated the same as having no connection info.
            wifiInf = wifiMan.getConnectionInfo()
        } catch (npe: NullPointerException) {
            Log.d("DEVICE", "Failed get WifiManager info: ${npe.localizedMessage}")
            wifiInf = null
        }

        if (wifiInf != null) {

            if (wifiInf.macAddress != null) macAddress = wifiInf.macAddress

            // An all-zero address counts as no address.
            if (macAddress.equals("00:00:00:00:00:00", ignoreCase = true)) {
                macAddress = ""
            }
        }

        // This fixed placeholder value is also cleared, so only another address is returned.
        if ("02:00:00:00:00:00".equals(macAddress, ignoreCase = true)) {
            macAddress = ""
        }

        return macAddress
    }

    private fun getSerialNumber() : String {

        var serial = ""

        try {
            // Reads system properties by reflection, trying three keys in order and moving on
            // while the value is empty, "unknown" in any case, or eleven zeros. The last key's
            // result is cleared of the same values, and a reflection failure is logged and leaves
            // serial as last assigned.
            val c = Class.forName("android.os.SystemProperties")
            val get = c.getMethod("get", String::class.java, String::class.java)
            serial = get.invoke(c, "ril.serialnumber", null) as String? ?: ""
            if (serial.isEmpty() || serial.equals("unknown", ignoreCase = true) || serial == "00000000000") {
                serial = get.invoke(c, "sys.serialnumber", null) as String? ?: ""
            }
            if (serial.isEmpty() || serial.equals("unknown", ignoreCase = true) || serial == "00000000000") {
                serial = get.invoke(c, "ro.serialno", null) as String? ?: ""
            }
            if (serial.equals("unknown", ignoreCase = true)) {
                serial = ""
            }
            if (serial == "00000000000") {
                serial = ""
            }


        } catch (e: Exception) {
            Log.e("Exception", e.message ?: e.toString())
        }

        return serial
    }
    private fun getOsVersion() : String {
        return Build.VERSION.RELEASE
    }
    private fun getDisplayHeight() : Int {
        return Resources.getSystem().displayMetrics.heightPixels
    }
    private fun getDisplayWidth() : Int {
        return Resources.getSystem().displayMetrics.widthPixels
    }
    /**
     * Used by obtain to point an existing instance at a newer context.
     */
    private fun setContextRef(ref: WeakReference<Context>) {
        contextRef = ref
    }

    fun getImei() : String {
        var imei: String?
        try {
            // A SecurityException or a null device id both end as the empty string.
            imei = (getContext()!!.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).deviceId
        } catch (e: SecurityException) {
            Log.d("GAID", "imei: ${e.localizedMessage}")
            imei = null
        }
        return imei ?: ""
    }

    /**
     * Returns null when no device id is stored, so no other value is read. "udid" carries the
     * IMEI, which may be empty.
     */
    fun buildReligionRegParams() : HashMap<String,String?>? {

        val _deviceId = getDeviceId2()
        if (_deviceId.isEmpty()) return null

        val regPrm = HashMap<String,String?>()
        regPrm.put("udid", getImei())
        regPrm["device_id"] = _deviceId
        regPrm["device_type"] = getDeviceName()
        regPrm["os_type"] = getOsVersion()
        regPrm["display_height"] = getDisplayHeight().toString()
        regPrm["display_width"] = getDisplayWidth().toString()
        regPrm["source"] = "app"
        regPrm["religion_code"] = "is"
        regPrm["apk_ver"] = CommonUtility.getAppVersionName(getContext()!!).toString()
        regPrm["fcm_token"] = getFcmToken()
        regPrm["device_manufacture"] = getManufacturer()

        Log.d("GAID", "ReligionRegParams: $regPrm")

        return regPrm

    }

    fun buildFcmTokenParams(token: String) : HashMap<String,String?>? {

        val _deviceId = getDeviceId2()

        if (_deviceId.isNotEmpty()) {

            val prms = buildReligionRegParams()
            // buildReligionRegParams only returns null for an empty device id, checked just above.
            // replace changes "fcm_token" because that key is always put.
            prms!!.replace("fcm_token", token)
            Log.d("GAID", "FCMTokenRegParams: $prms")
            return prms
        }
        return null
    }

    /**
     * Caller entries are copied first, so the keys written below override same-named ones.
     * Example: with an empty IMEI and no serial, both "imei" and "ssn" take the "ads_id" value, or
     * null if absent.
     */
    fun buildDeviceRegParams(additionalParams: HashMap<String, String?>): HashMap<String, String?> {

        val regPrm = HashMap<String,String?>()
        if (additionalParams.isNotEmpty()) {
            regPrm.putAll(additionalParams)
        }

        val _adsId = additionalParams["ads_id"]

        var _imei: String? = getImei()
        var _ssn = getSerialNumber()

        var _idDevice: String? = ""

        // getImei never returns null, so the !! cannot throw.
        if (_imei!!.isEmpty()) {
            _imei = _adsId
        }

        if (_ssn.isNotEmpty()) {
            _idDevice = _ssn
        }else{
            _idDevice = _adsId
        }

        regPrm["imei"] = _imei
        regPrm["source"] = "app"
        regPrm["device_manufacture"] = getManufacturer()
        regPrm["device_type"] = getModel()
        regPrm["device_name"] = getDeviceName()
        regPrm["mac_address"] = getMacAddress()
        regPrm["ssn"] = _idDevice

        Log.d("GAID", "DeviceRegParams: $regPrm")

        return regPrm
    }

    companion object DeviceInfoFactory {
        @Volatile
        private var instance: DeviceInfo? = null

        /**
         * The first call constructs the instance. Later calls swap in a weak reference to the new
         * context, so the most recent caller's context is used from then on.
         */
        @JvmStatic
        @Synchronized
        fun obtain(context: Context): DeviceInfo? {

            if (instance == null) {
                instance = DeviceInfo(context)
            } else {
                instance!!.setContextRef(WeakReference(context))
            }

            return instance
        }
    }
}
