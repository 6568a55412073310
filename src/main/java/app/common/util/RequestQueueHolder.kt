/*
 * Keeps a single holder whose Volley queue is built from the context given to the first
 * getInstance call; contexts passed later are ignored.
 */
package app.common.util

import android.content.Context
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley

class RequestQueueHolder private constructor(context: Context) {

    var queue: RequestQueue? = null
        private set

    init {
        if (queue == null) {
            queue = Volley.newRequestQueue(context)
        }
    }

    companion object {

        private var instance: RequestQueueHolder? = null

        fun getInstance(context: Context): RequestQueueHolder {
            if (instance == null) {
                instance = RequestQueueHolder(context)
            }
            return instance!!
        }
    }
}
