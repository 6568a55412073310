/*
 * Sends HTTP GET and POST requests through the Apache HttpClient API and reads response bodies as
 * strings, logging them through Logger. getResponsePost and getResponseGet each build their own
 * DefaultHttpClient, only log the body, and shut that client down afterwards. The getJSON methods
 * instead get their client from Factory with explicit timeouts and hand a string back to the
 * caller. The map-based POST serialises its arguments to a JSON body and can pass it through
 * CryptoHelper.encrypt; it maps every failure onto one of four declared exception types. INSTTANCE
 * is the shared instance returned by getInstance.
 */
package com.samsung.msci.aceh.module.quran.utility;

import android.content.Context;

import app.common.util.CryptoHelper;
import com.samsung.islamicservicessdk.Logger;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpRest
{
    public static final HttpRest INSTTANCE = new HttpRest();
    
    public static HttpRest getInstance()
    {
        return INSTTANCE;
    }

    /**
     * Form-encodes inputData as UTF-8 and posts it. The body is only logged and nothing is
     * returned, and any exception is logged and swallowed.
     */
    public void getResponsePost(List<NameValuePair> inputData, String url )
    {
        HttpClient httpClient = new DefaultHttpClient();
        try{
            HttpPost httpPost = new HttpPost(url);
            httpPost.setEntity(new UrlEncodedFormEntity(inputData, HTTP.UTF_8));
            HttpResponse response = httpClient.execute(httpPost);
            HttpEntity entity = response.getEntity();    	
    	
            if (entity != null) {
            	synchronized (entity) {
                    String JSONString = EntityUtils.toString(entity);
                    Logger.ilog("getResponsePost(), response = " + JSONString, this);
				}
            }
        }
        catch(Exception e){
        	Logger.elog(e, this);
        }
        finally {
            // Runs on success and failure alike, releasing the connections of this per-call
            // client.
            httpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * Static counterpart of getResponsePost for GET, so it logs against the class because there is
     * no instance.
     */
    public static void getResponseGet(String url )
    {
        HttpClient httpClient = new DefaultHttpClient();
        try {
            HttpGet httpGet = new HttpGet(url);
            HttpResponse response = httpClient.execute(httpGet);
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                String JSONString =  EntityUtils.toString(entity);
                Logger.ilog("getResponseGet(), response = " + JSONString, HttpRest.class);
            }
        }
        catch(Exception e){
        	Logger.elog(e, HttpRest.class);
        }
        finally {
            httpClient.getConnectionManager().shutdown();
        }
    }
    
    /**
     * Returns the response body, or an empty string when the response has no entity or any
     * exception occurs, so an empty result covers both cases.
     */
    public String getJSONResponsePost(Context context, String url, List<NameValuePair> inputData )
    {   
    	try{
	    	// Both limits below are 3*60*1000 = 180000 ms, i.e. three minutes to connect and three
	    	// minutes of silence while reading.
	    	BasicHttpParams httpParameters = new BasicHttpParams();
	    	//Set the timeout in milliseconds until a connection is established. The default value is zero, that means the timeout is not used.
		    int timeoutConnection = 3*60*1000;
		    HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		    //Set the default socket timeout (SO_TIMEOUT) in milliseconds which is the timeout for waiting for data.
		    int timeoutSocket = 3*60*1000;
		    HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		    HttpClient httpClient = Factory.getInstance().getHttpClient(context, httpParameters);
	        HttpPost httpPost = new HttpPost(url);
	        httpPost.setEntity(new UrlEncodedFormEntity(inputData, HTTP.UTF_8));
        
			HttpResponse response = httpClient.execute(httpPost);
			HttpEntity entity = response.getEntity();
			
            if (entity != null) {
                String JSONString =  EntityUtils.toString(entity);
                Logger.ilog("getJSONResponsePost(), response = " + JSONString, this);
                return JSONString;
            }
    	}
	    catch(Exception e){
	    	Logger.elog(e, this);
	    }
	    return "";
    }
    
    /**
     * Sends inputData as one JSON object in the raw request body, not as form fields. Its timeouts
     * are far shorter than those of the other methods: 1*6000 = 6000 ms to connect and 1*2000 =
     * 2000 ms of silence while reading.
     */
    public String getJSONResponsePost(Context context, String url, Map<String, Object> inputData,boolean isEncrypt) throws ConnectTimeoutException, ConnectException, SocketTimeoutException, ClientProtocolException
    {   
		try {
				BasicHttpParams httpParameters = new BasicHttpParams();
				int timeoutConnection = 1*6000;
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						timeoutConnection);
				int timeoutSO = 1 * 2000;
				HttpConnectionParams.setSoTimeout(httpParameters, timeoutSO);
	
				HttpClient httpClient = Factory.getInstance().getHttpClient(context,httpParameters);
	
				HttpPost httpPost = new HttpPost(url);
	
				JSONObject json = getJsonObjectFromMap(inputData);
				String stringRequest = null;
				if(isEncrypt) {
					// isEncrypt chooses whether the JSON text is sent as-is or as the output of
					// CryptoHelper.encrypt.
					stringRequest = CryptoHelper.encrypt(json.toString(), "");
				}else {
					stringRequest = json.toString();
				}
				
				StringEntity entity = new StringEntity(stringRequest);
				httpPost.setEntity(entity);
				// Making HTTP request
				HttpResponse response = httpClient.execute(httpPost);
				HttpEntity httpEntity = response.getEntity();
				String JSONString = "";
				// the status code takes precedence over the response body
				if (response.getStatusLine() != null) {
						// For example, a 200 reply yields the string "200". The body is read only
						// in the branch where getStatusLine() returned null.
						JSONString = ""+response.getStatusLine().getStatusCode();
				} else if (httpEntity != null) 
				{
					JSONString = EntityUtils.toString(httpEntity);
				}
				// frees the shared client's connection for the next request
				EntityUtils.consume(httpEntity);
				return JSONString;
		} catch (ConnectTimeoutException cte) {
			Logger.ilog("RESPONSE post connect timeout "+cte.getMessage(), this);
			throw new ConnectTimeoutException(cte.getMessage());
		}catch (ConnectException e) {
			Logger.ilog("RESPONSE post connect "+e.getMessage(), this);
			throw new ConnectException(e.getMessage());
		}catch (SocketTimeoutException ste) {
			Logger.ilog("RESPONSE post SO timeout "+ste.getMessage(), this);
			throw new SocketTimeoutException();
		}catch (ClientProtocolException e) {
			Logger.ilog("RESPONSE post client protocol "+e.getMessage(), this);
			throw new ClientProtocolException(e.getMessage());
		}catch (Exception e) {
			Logger.ilog("RESPONSE post exception "+e.getMessage(), this);
			throw new ClientProtocolException(e.getMessage());
		}
		
    }
    
    /**
     * Unlike the POST variants, this method lets request failures reach the caller as IOException.
     * Only a 500 status is turned into PrayingGuideHttpException. Any other status, such as 404,
     * falls through and returns the body, and the timeouts are the same three minutes as in the
     * form POST.
     */
    public String getJSONResponseGet(Context context, String Url) throws PrayingGuideHttpException, IOException
    {   
    	BasicHttpParams httpParameters = new BasicHttpParams();
	    int timeoutConnection = 3*60*1000;
	    HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
	    int timeoutSocket = 3*60*1000;
	    HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

	    HttpClient httpClient = Factory.getInstance().getHttpClient(context, httpParameters);
	    HttpGet request = new HttpGet(Url);
        HttpResponse response = httpClient.execute(request);         
        HttpEntity entity = response.getEntity();
        String JSONString = "";
        int statusCode = response.getStatusLine().getStatusCode();           
        if (statusCode==HttpStatus.SC_INTERNAL_SERVER_ERROR) {			
			throw new PrayingGuideHttpException(statusCode);
		}
        if (entity != null) {
            JSONString =  EntityUtils.toString(entity);
            Logger.ilog("getJSONResponsePost(), response = " + JSONString, this);
            return JSONString;
        }
        return "";
    }
    	
	/**
	 * Copies each map entry into a new JSONObject under the same key and leaves the map unchanged.
	 * An empty map gives an empty JSON object.
	 */
	private static JSONObject getJsonObjectFromMap(Map<String, Object> params) throws JSONException {

	    //iterator used to loop through all the parameters
	    //passed in the post request
	    Iterator<Map.Entry<String, Object>> iter = params.entrySet().iterator();

	    //Stores JSON
	    JSONObject holder = new JSONObject();

	    //While there is another entry
	    while (iter.hasNext())
	    {
	        //gets an entry in the params
	        Map.Entry<String, Object> pairs = (Map.Entry<String, Object>)iter.next();

	        String key = (String)pairs.getKey();            

	        Object value = pairs.getValue();    

	        //puts the key and its value together in the JSON object
	        holder.put(key, value);
	    }
	    return holder;
	}
}
