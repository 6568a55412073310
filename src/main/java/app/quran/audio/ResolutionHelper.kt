/*
 * Turns a JSON array of objects carrying a numeric "resolution" string into Resolution entries. It
 * then chooses one for the screen's smaller side through AppFactory and records the choice with a
 * timestamp in LastReadStore. Parsing and picking are separate calls, so callers parse first and
 * pass the list to pickResolution.
 */
package app.quran.audio

import android.app.Activity
import android.content.Context
import android.view.Display
import com.samsung.msci.aceh.features.quran.data.model.Resolution
import logging.Logger
import app.quran.QuranMainPresenter
import org.json.JSONArray
import org.json.JSONException
import java.util.ArrayList
import java.util.Calendar
import kotlin.math.min

object ResolutionHelper {
    
    /**
     * Parse resolutions from JSON string
     */
    @JvmStatic
    fun parseResolutions(jsonString: String?): ArrayList<Resolution> {
        val resolutions = ArrayList<Resolution>()
        
        try {
            val jsonArray = JSONArray(jsonString)
            val arrayCount = jsonArray.length()
            
            for (i in 0 until arrayCount) {
                val jsonObject = jsonArray.getJSONObject(i)
                val resolutionStr = jsonObject.getString("resolution")
                // The same string is kept as text and, once parsed, as width. A non-numeric value
                // throws NumberFormatException, which the JSONException handler below does not
                // catch.
                val resolutionType = Integer.parseInt(resolutionStr)
                
                val resolution = Resolution()
                resolution.resolution = resolutionStr
                resolution.width = resolutionType
                
                resolutions.add(resolution)
            }
        } catch (e: JSONException) {
            // Entries parsed before a malformed element stay in the returned list.
            Logger.error(e.message, QuranMainPresenter::class.java)
        }
        
        return resolutions
    }
    
    /**
     * Pick a resolution for the smaller side of the device screen and store it
     */
    @JvmStatic
    fun pickResolution(listResolution: ArrayList<Resolution>, context: Context?): String {
        val displayWidth: Int
        val displayHeight: Int
        
        if (context != null) {
            displayWidth = getDisplayWidth(context)
            displayHeight = getDisplayHeight(context)
        } else {
            // With no context a 480x800 screen is assumed, so "480" is the input, and nothing is
            // stored.
            displayWidth = 480
            displayHeight = 800
        }
        
        // Portrait and landscape give the same input: 1080x1920 and 1920x1080 both give "1080".
        val smallerValue = min(displayHeight, displayWidth)
        val inputStr = smallerValue.toString()
        val appSettings = AppFactory.getInstance()!!

        val resString = appSettings.pickResolution(inputStr, listResolution).toString()
        
        if (context != null) {
            LastReadStore.getOrCreate()!!.putString(
                context, "aceh_prayingguide_resolution", resString
            )
            LastReadStore.getOrCreate()!!.putLong(
                context, "aceh_prayingguide_resolution_datetime",
                Calendar.getInstance().timeInMillis
            )
        }
        
        return resString
    }
    
    private fun getDisplay(context: Context): Display {
        // The context must be an Activity; any other Context fails this cast.
        return (context as Activity).windowManager.defaultDisplay
    }
    
    private fun getDisplayHeight(context: Context): Int {
        return getDisplay(context).height
    }
    
    private fun getDisplayWidth(context: Context): Int {
        return getDisplay(context).width
    }
}
