/*
 * Stores five per-prayer time adjustments in PrefsUtils and reports them to a Handler as Messages,
 * where the what code names the event. Reads and writes use the same index order: fajr, dhuhr,
 * asr, magrib, isha. setAdjustment saves one value, syncs the wearable, refreshes widgets, then
 * posts code 7. Code 0 marks init, code 1 carries all adjustments, and codes 2 to 6 carry one
 * value for a dialog.
 */
package app.prayer.ui

import android.app.Activity
import android.os.Handler
import android.os.Message
import app.common.util.WearableSender
import app.widget2.refreshWidgets
import com.samsung.msci.aceh.features.prayertime.data.utils.PrefsUtils
import logging.Logger

class PrayerAdjustmentPresenter(val handler: Handler, private val activity: Activity) {

    fun sendAllAdjustments() {
        val adjustments = allAdjustments
        val msg = Message()
        // Code 1 pairs with a five-element IntArray in obj, indexed as in getAdjustment.
        msg.what = 1
        msg.obj = adjustments
        if (handler != null)
            handler.sendMessage(msg)
    }

    fun sendInitMessage() {
        Logger.log("initPrayerTimeSetting()", this)
        val msg = Message()
        msg.what = 0
        if (handler != null)
            handler.sendMessage(msg)
    }

    fun getAdjustment(index: Int): Int {
        val savedSettings = loadSettings()
        // An index outside 0..4 yields 0 instead of failing.
        return when (index) {
            0 -> savedSettings.getInt2(activity, "adjustment_fajr")
            1 -> savedSettings.getInt2(activity, "adjustment_dhuhr")
            2 -> savedSettings.getInt2(activity, "adjustment_asr")
            3 -> savedSettings.getInt2(activity, "adjustment_magrib")
            4 -> savedSettings.getInt2(activity, "adjustment_isha")
            else -> 0
        }
    }

    val allAdjustments: IntArray
        get() {
            val adjustments = IntArray(5)
            val savedSettings = loadSettings()
            adjustments[0] = savedSettings.getInt2(activity, "adjustment_fajr")
            adjustments[1] = savedSettings.getInt2(activity, "adjustment_dhuhr")
            adjustments[2] = savedSettings.getInt2(activity, "adjustment_asr")
            adjustments[3] = savedSettings.getInt2(activity, "adjustment_magrib")
            adjustments[4] = savedSettings.getInt2(activity, "adjustment_isha")
            return adjustments
        }

    fun setAdjustment(value: Int, index: Int) {
        val savedSettings = loadSettings()
        // An index outside 0..4 stores nothing, yet the wearable sync, widget refresh and code 7
        // below still run.
        when (index) {
            0 -> savedSettings.putInt2(activity, "adjustment_fajr", value)
            1 -> savedSettings.putInt2(activity, "adjustment_dhuhr", value)
            2 -> savedSettings.putInt2(activity, "adjustment_asr", value)
            3 -> savedSettings.putInt2(activity, "adjustment_magrib", value)
            4 -> savedSettings.putInt2(activity, "adjustment_isha", value)
        }
        // These steps follow the write, so anything they read from PrefsUtils already holds the
        // new value.
        WearableSender.sendPrayerTimes(activity)
        refreshWidgets(activity)
        val msg = Message()
        msg.what = 7
        if (handler != null)
            handler.sendMessage(msg)
    }

    fun showSettingDialog(what: Int) {
        Logger.log("showSettingDialog()", this)
        val msg = Message()
        // Dialog codes 2..6 carry the adjustment of prayers 0..4
        when (what) {
            2 -> msg.obj = getAdjustment(0)
            3 -> msg.obj = getAdjustment(1)
            4 -> msg.obj = getAdjustment(2)
            5 -> msg.obj = getAdjustment(3)
            6 -> msg.obj = getAdjustment(4)
        }
        // For a code outside 2..6, obj stays null, but the message is still sent with that code.
        msg.what = what
        if (handler != null)
            handler.sendMessage(msg)
    }

    companion object {

        /**
         * Looked up on every call rather than held in a field.
         */
        private fun loadSettings(): PrefsUtils = PrefsUtils.getInstance()
    }
}
