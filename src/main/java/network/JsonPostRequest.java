package network;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

/**
 * A Volley request whose answer is read as text; callers override getBody and
 * getBodyContentType to post their JSON.
 */
public class JsonPostRequest extends StringRequest {

    public JsonPostRequest(int method, String url, Response.Listener<String> listener,
                           Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }
}
