/*
 * Gathers device identifiers, display details and build details, and packs them into string maps
 * for device registration and religion registration requests. One lazily created instance is
 * shared. Each getInstance call after the first swaps in a new weak reference to the given
 * context, so every later lookup uses the most recently passed context, which garbage collection
 * may clear. getDeviceRegParams merges the caller's parameters with the IMEI, serial number, MAC
 * address and build fields, and falls back to the ads_id entry when the IMEI or serial is empty.
 * getReligionRegParams needs a saved device id and returns null without one.
 */
package com.samsung.msci.aceh.utility;

import android.content.Context;
import android.content.res.Resources;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.HashMap;

public class DeviceInfoUtility {

    /**
     * Private class attributes
     */
    private static volatile DeviceInfoUtility instance = null;
    /**
     * Held weakly so the singleton does not keep an Activity alive; once the context is collected,
     * getContext returns null.
     */
    private WeakReference<Context> context;
    
    private void setContext(WeakReference<Context> context) {
        this.context = context;
    }
    
    private Context getContext() {
        return context.get();
    }
    
    /**
     * Private constructor
     * 
     * @param context
     */
    private DeviceInfoUtility(Context context) {
        // Refuses to build a second object once the singleton exists.
        if (instance != null) {
            throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
        } else {
            this.context = new WeakReference<Context>(context);
        }
    }
    
    /**
     * Static method.
     * Init the static class instanced.
     * 
     * @param context
     * @return the single instance of this class
     */
    public static DeviceInfoUtility getInstance(Context context) {
        // Double-checked locking: the volatile field makes the finished instance visible to other
        // threads, and the inner check stops two threads that both saw null from each creating
        // one. The context passed by a thread that loses this race is not stored.
        if (instance == null) {
            synchronized (DeviceInfoUtility.class) {
                if (instance == null) {
                    instance = new DeviceInfoUtility(context);
                }
            }
        } else {
            // Later calls replace the context, so every holder of the instance uses the last
            // caller's context.
            instance.setContext(new WeakReference<Context>(context));
        }
        return instance;
    }
    
    /**
     * Method responsible for retrieving the device id
     * 
     * @return Returns the saved Device ID. Returns an empty string
     * when the Device ID is empty or null.
     */
    public String getDeviceId() {
        // Reads the id stored under the deviceId preference key through the application context; a
        // missing value becomes an empty string.
        String id = PreferenceUtility.getInstance().getPreferenceString(getContext().getApplicationContext(), "deviceId");
        return (id == null ? "" : id);
    }
    
    public String getIMEI() {
        String imei = null;
        TelephonyManager telephonyManager = null;
        try {
            telephonyManager = (TelephonyManager)getContext().getSystemService(Context.TELEPHONY_SERVICE);
            // This read needs phone-state permission; without it, the SecurityException is logged
            // and the result falls back to an empty string.
            imei = telephonyManager.getDeviceId();
            
        } catch (SecurityException e) {
            Log.d("GAID", "imei: "+e.getLocalizedMessage());
        }        
        imei = (imei == null ? "" : imei);
        return imei;
    }
    
    private String getMacAddress() {
        WifiInfo info = null;
        WifiManager wifiMgr = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        try {
            info = wifiMgr.getConnectionInfo();
            
        } catch (NullPointerException e) {
            Log.d("DEVICE", "Failed get WifiManager info: "+e.getLocalizedMessage());
            info = null;
        }
        String mac = (info != null && info.getMacAddress() != null) ? info.getMacAddress() : "";
        // Both the all-zero address and 02:00:00:00:00:00 are placeholder values rather than a
        // hardware address, so they are reported as empty, just like missing connection info.
        if ("00:00:00:00:00:00".equalsIgnoreCase(mac)) {
            mac = "";
        } else if ("02:00:00:00:00:00".equalsIgnoreCase(mac)) {
            mac = "";
        }
        return mac;
    }
    
    private String getManufacturerSerialNumber() {
        String serial = null;
        try {
            // Reads system properties by reflection, trying ril.serialnumber, then
            // sys.serialnumber, then ro.serialno, and moving to the next whenever the value is
            // null, "unknown" or the all-zero string; any exception leaves an empty result.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            serial = (String) get.invoke(c, "ril.serialnumber", null);
            if (serial == null || serial.equalsIgnoreCase("unknown") || serial.equals("00000000000")) {
                serial = (String) get.invoke(c, "sys.serialnumber", null);
            }   
            if (serial == null || serial.equalsIgnoreCase("unknown") || serial.equals("00000000000")) {
                serial = (String) get.invoke(c, "ro.serialno", null);
            }
            if (serial == null || serial.equalsIgnoreCase("unknown") || serial.equals("00000000000")) {
                serial = null;
            }
            
        } catch (Exception ignored) {}
        return (serial == null ? "" : serial);
    }
    
    private int getScreenWidth() {
        // Uses the system display metrics, which do not depend on the stored context.
        int devicePanelWidth=Resources.getSystem().getDisplayMetrics().widthPixels;
             
        return devicePanelWidth;
    }
    
    private int getScreenHeight() {
        int devicePanelHeight = Resources.getSystem().getDisplayMetrics().heightPixels; 
        return devicePanelHeight;
    }
    
    private String getOSVersion() {
        return Build.VERSION.RELEASE;
    }
    
    private String getDeviceType() {
        return android.os.Build.MODEL;
    }
    
    private String getDeviceName() {
        // Joins manufacturer and model with one space; for example, manufacturer "Acme" and model
        // "X1" give "Acme X1".
        return android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL;
    } 
    
    private String getDeviceManufacturer() {
        return android.os.Build.MANUFACTURER;
    }
    
    /**
     * Collect the device registration parameters
     * 
     * @return the input parameters extended with the device information
     */
    public HashMap<String, String> getDeviceRegParams(HashMap<String, String> inputMap) {
        // Works on a copy, so the caller's map is left unchanged; the device fields put afterwards
        // overwrite any caller entries with the same keys, such as imei or source.
        HashMap<String, String> params = new HashMap<String, String>();
        if (!inputMap.isEmpty()) {
            params.putAll(inputMap);
        }
        String googleAdsId = inputMap.get("ads_id");
        String imei = getIMEI();
        String serialNumber = getManufacturerSerialNumber();
		// When the IMEI is unreadable, the ads_id value takes its place; if the input has no
		// ads_id, imei is stored as null.
		if (imei.length() == 0) {
			imei = googleAdsId;
		}
		
		if (serialNumber.length() == 0) {
			serialNumber = googleAdsId;
		}
		params.put("imei", imei);
		params.put("source", getAppSource());
		params.put("device_manufacture", getDeviceManufacturer());
        params.put("device_type", getDeviceType());
        params.put("device_name", getDeviceName());
		params.put("mac_address", getMacAddress());
		params.put("ssn", serialNumber);
		Log.d("GAID", "DeviceRegParams: "+params.toString());
        return params;
    }
    
    /**
     * Collect the religion registration parameters
     * 
     * @return the parameters, or null when no device id is saved
     */
    public HashMap<String, String> getReligionRegParams() {
        String deviceId = getDeviceId();
        // getDeviceId never returns null, so the length check decides; an empty id makes this
        // method return null without building a map.
        if (deviceId != null && deviceId.length() != 0) {
            HashMap<String, String> params = new HashMap<String, String>();
            // udid is the raw IMEI, which is empty when unreadable; the ads_id fallback from
            // getDeviceRegParams does not apply here.
            params.put("udid", getIMEI());
            params.put("device_id", deviceId);
            params.put("device_type", getDeviceName());
            params.put("os_type", getOSVersion());
            // Pixel sizes are sent as decimal strings.
            params.put("display_height", String.valueOf(getScreenHeight()));
            params.put("display_width", String.valueOf(getScreenWidth()));
            params.put("source", getAppSource());
            params.put("religion_code", "is");
            params.put("apk_ver", CommonUtility.getVersionName(getContext()));
            Log.d("GAID", "ReligionRegParams: "+params.toString());
            return params;
        } else {
            return null;
        }
    }
    
    private String getAppSource() {
    	return "app";
    }
}
