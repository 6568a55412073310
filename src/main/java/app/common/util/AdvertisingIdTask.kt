/*
 * Fetches the advertising id off the main thread with AsyncTask and passes it to the listener in
 * onPostExecute, which AsyncTask runs on the main thread.
 */
package app.common.util

import android.content.Context
import android.os.AsyncTask
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import java.io.IOException
import java.lang.ref.WeakReference

// Looks up the advertising id in the background and hands it to the listener ("" when unavailable).
internal class AdvertisingIdTask(context: Context, private val listener: AdIdCallback?) : AsyncTask<Void, Void, String?>() {

    /**
     * Held weakly so a pending task does not keep the context alive; if it has been collected the
     * lookup is skipped and null is returned.
     */
    private val contextRef = WeakReference(context)

    override fun doInBackground(vararg params: Void?): String? {
        var adInfo: AdvertisingIdClient.Info? = null
        try {
            val ctx = contextRef.get() ?: return null
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(ctx)
        } catch (e: GooglePlayServicesNotAvailableException) {
            e.printStackTrace()
        } catch (e: GooglePlayServicesRepairableException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        try {
            return if (adInfo != null && adInfo.id != null) adInfo.id else null
        } catch (e: NullPointerException) {
            e.printStackTrace()
            return null
        }

    }

    override fun onPostExecute(result: String?) {
        listener?.onGaidReceived(result ?: "")
    }
}
