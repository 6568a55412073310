/*
 * Loads the city list JSON off the main thread and reports it to a Handler. doInBackground fetches
 * using the first parameter through NetworkHelper. onPostExecute runs on the main thread and sends
 * message 2, then message 3, whose arg1 is 1 for fetched data or 0 for the bundled fallback and
 * whose obj holds the JSON text. Instances come only from create, since the constructor is
 * private.
 */
package com.samsung.msci.aceh.features.prayertime.data.utils

import android.content.res.AssetManager
import android.os.AsyncTask
import android.os.Handler
import android.os.Message
import android.util.Log
import logging.Logger
import androidx.fragment.app.FragmentActivity
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader

class CityListTask private constructor(private val activity: FragmentActivity, private val handler: Handler) :
    AsyncTask<String?, Void?, String>() {
    override fun doInBackground(vararg params: String?): String {
        Logger.log("doInBackground", this)
        return NetworkHelper.getInstance().fetchJsonSync(activity, params[0])
    }

    override fun onPostExecute(result: String) {
        Logger.log("onPostExecute", this)
        super.onPostExecute(result)
        var resultStr = result
        var successFlg = 0
        Log.d("DEBUG", " onPostExecute citylistTAsk ${resultStr}")
        // Only an empty string counts as failure; in that case the asset cities/IDN/en.json is
        // read instead and arg1 reports 0.
        if (result != ""){
            successFlg = 1
        } else{
            resultStr = readAssetFile("cities/IDN/en.json")
            successFlg = 0
        }
        val msgCloseDialog = Message()
        // Message 2 is sent before message 3, so the handler receives it first.
        msgCloseDialog.what = 2
        handler.sendMessage(msgCloseDialog)

        val msgSuccessCitiesList = Message()
        msgSuccessCitiesList.what = 3
        msgSuccessCitiesList.arg1 = successFlg
        msgSuccessCitiesList.obj = resultStr
        handler.sendMessage(msgSuccessCitiesList)

    }

    override fun onPreExecute() {
        super.onPreExecute()
        Logger.log("onPreExecute", this)
    }

    /**
     * Joins the file's lines without separators and swallows any exception, returning whatever was
     * read so far, which may be nothing.
     */
    fun readAssetFile(fileName: String): String {
        var `is`: InputStream? = null
        var isr: InputStreamReader? = null
        var br: BufferedReader? = null
        val sb = StringBuilder()
        try {
            val assetManager = activity.resources.assets
            `is` = assetManager.open(fileName, AssetManager.ACCESS_RANDOM)
            isr = InputStreamReader(`is`, "UTF-8")
            br = BufferedReader(isr)
            var line: String?
            while ((br.readLine().also { line = it }) != null) {
                sb.append(line)
            }
        } catch (e: Exception) {
            e.message
        } finally {
            try {
                isr?.close()
                `is`?.close()
                br?.close()
            } catch (e: Exception) {
                e.message
            }
        }
        return sb.toString()
    }



    companion object {
        fun create(activity: FragmentActivity, handler: Handler):
                CityListTask {
            return CityListTask(activity, handler)
        }
    }
}
