/*
 * Wraps a Volley StringRequest whose success and error listeners call the subclass's onResponse
 * and onError through the companion's dispatch functions. Subclasses implement both callbacks and
 * hand request to RequestSender.
 */
package app.common.util

import com.android.volley.Request
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest

abstract class VolleyCallbackRequest @JvmOverloads constructor(
    private val url: String,
    method: Int = com.android.volley.Request.Method.GET
) {

    /**
     * Built when the object is constructed, so url and method are fixed from then on; the default
     * method is GET.
     */
    val request: Request<*> = StringRequest(
        method,
        url,
        { response: String -> dispatchResponse(this@VolleyCallbackRequest, response) },
        { error: VolleyError -> dispatchError(this@VolleyCallbackRequest, error) }
    )

    abstract fun onResponse(response: String)

    abstract fun onError(error: VolleyError)

    companion object {

        private fun dispatchResponse(request: VolleyCallbackRequest, response: String) {
            request.onResponse(response)
        }

        private fun dispatchError(request: VolleyCallbackRequest, error: VolleyError) {
            request.onError(error)
        }
    }
}
