/*
 * Wraps a Volley StringRequest whose response and error callbacks are forwarded to the subclass's
 * onSuccess and onRequestFailed. It uses GET unless a method is given, and NetworkUtility sends it
 * via getRequest.
 */
package com.samsung.msci.aceh.utility;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

/**
 * Builder for volley request, used to simplify the creation of volley request
 */
public abstract class VolleyRequest {

    private String url;
    private Request<?> request;

    public VolleyRequest(String url){
        this(url, Request.Method.GET);
    }

    public VolleyRequest(String url, int method){
        this.url = url;
        this.request = new StringRequest(method, url,new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                onSuccess(response);
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onRequestFailed(error);
            }
        });
    }
    /**
     * Replaces the built StringRequest with the supplied one, so onSuccess and onRequestFailed
     * fire only if that request calls them itself.
     */
    public VolleyRequest(String url, int method, Request<?> request){
        this(url, method);
        this.request = request;
    }

    public Request<?> getRequest(){
        return request;
    }

    public String getUrl(){
        return url;
    }

    public abstract void onSuccess(String response);

    public abstract void onRequestFailed(VolleyError error);

}
