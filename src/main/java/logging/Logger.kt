package logging

import android.util.Log

/**
 * The app's debug logger. Each call names what happened and who it happened in: an object, or a
 * class for static code; the tag is that class's simple name.
 */
object Logger {

    private fun tagOf(owner: Any?): String = when (owner) {
        null -> "Logger"
        is Class<*> -> owner.simpleName
        else -> owner.javaClass.simpleName
    }

    @JvmStatic
    fun log(message: String?, owner: Any?) {
        Log.d(tagOf(owner), message ?: "")
    }

    @JvmStatic
    fun debug(message: String?, owner: Any?) {
        Log.d(tagOf(owner), message ?: "")
    }

    @JvmStatic
    fun info(message: String?, owner: Any?) {
        Log.i(tagOf(owner), message ?: "")
    }

    @JvmStatic
    fun warn(message: String?, owner: Any?) {
        Log.w(tagOf(owner), message ?: "")
    }

    @JvmStatic
    fun error(message: String?, owner: Any?) {
        Log.e(tagOf(owner), message ?: "")
    }

    @JvmStatic
    fun error(error: Throwable?, owner: Any?) {
        Log.e(tagOf(owner), error?.message ?: "", error)
    }

    /** A lifecycle or user event, e.g. "ONCREATE" or "ONCLICK". */
    @JvmStatic
    fun logEvent(event: String?, owner: Any?) {
        Log.d(tagOf(owner), event ?: "")
    }

    @JvmStatic
    fun logLifecycle(event: String?, owner: Any?) {
        Log.d(tagOf(owner), event ?: "")
    }

    /** From static code, where there is only the class. */
    @JvmStatic
    fun logStatic(message: String?, owner: Class<*>?) {
        Log.d(tagOf(owner), message ?: "")
    }
}

/** Logs entry into a method, e.g. logMethodCall("initAllSensor()", this). */
fun logMethodCall(method: String, owner: Any?) {
    Logger.log(method, owner)
}
