/*
 * Builds a manager through the given factory and returns null, after a debug log, when the
 * adservices classes are missing at runtime; any other exception propagates.
 */
package adservices

import android.content.Context
import android.util.Log

internal object AdServicesLoader {
    fun <M> load(
        context: Context,
        tag: String,
        manager: (Context) -> M
    ): M? {
        return try {
            manager.invoke(context)
        } catch (e: NoClassDefFoundError) {
            Log.d(
                tag,
                "Unable to find adservices code, check manifest for uses-library tag, versionS=" +
                        AdServicesVersion.versionS()
            )
            null
        }
    }
}
