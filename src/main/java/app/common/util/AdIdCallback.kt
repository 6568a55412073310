package app.common.util

/** Receives the advertising id that AdvertisingIdTask looks up ("" when unavailable). */
interface AdIdCallback {
    fun onGaidReceived(gaid: String)
}
