/*
 * Registers a push token with a server and keeps the token locally only after the server confirms
 * it. registerDevice builds device parameters from DeviceInfo, serialises them to JSON, encrypts
 * the result and posts it through RequestSender. The success listener saves the token in
 * CommonPrefs only when the reply carries code 200. Every other outcome is only logged, so the
 * token stays unsaved.
 */
package app.main;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

import app.common.util.CommonPrefs;
import app.common.util.CommonUtility;
import app.common.util.CryptoHelper;
import app.common.util.DeviceInfo;
import app.common.util.RequestSender;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.json.JSONObject;

import network.JsonPostRequest;

public class DeviceRegistrar
{
    Context context;

    public DeviceRegistrar( Context context )
    {
        this.context = context;
    }

    public void registerDevice( final String token )
    {
        final HashMap<String, String> regParams = DeviceInfo.obtain( context ).buildFcmTokenParams( token );
        // With no parameters, nothing is sent and no token is stored.
        if ( regParams == null )
            return;

        RequestSender rs = new RequestSender();
        Log.d("FCM", "regParams: " + regParams);
        // Encrypted once up front and held as final so that the anonymous getBody override can
        // read it.
        final String requestBody = CryptoHelper.encrypt( new JSONObject( regParams ).toString(), "" );

        // A Volley POST request whose anonymous subclass below supplies the JSON content type and
        // the encrypted body.
        JsonPostRequest sendDeviceTokenUpdateRequest = new JsonPostRequest(
            Request.Method.POST,
            CommonUtility.serverUrl( context, "https://api.service.example/1.4/deviceRegistration" ),

            new Response.Listener<String>()
            {
                @Override
                public void onResponse( String response )
                {
                    Log.d("FCM", "Response:" + response);

                    if ( response != null && response.length() > 0 )
                    {
                        try
                        {
                            // The reply must be JSON with an integer "code". A missing key or a
                            // non-JSON body throws into the catch below, and the token is not
                            // saved.
                            if ( new JSONObject( response.toString() ).getInt( "code" ) == 200 )
                                CommonPrefs.getInstance().putString( context, "SP_KEY_FCM_TOKEN", token );
                        }
                        catch ( Exception ex )
                        {
                            Log.d("FCM", "Send device info on new FCM token failed: " + ex.getMessage() );
                        }
                    }
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse( VolleyError error )
                {
                    // Transport and HTTP errors are only logged, and no retry happens here.
                    Log.d("FCM", "Send device info on new FCM token failed: " + error.toString() );
                }
            }
        )
        {
            @Override
            public String getBodyContentType()
            {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() {
                try {
                    // Sends the encrypted text as UTF-8 bytes, or no body if encryption returned
                    // null.
                    return requestBody == null ? null : requestBody.getBytes( "utf-8" );
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf(
                            "Unsupported Encoding while trying to get the bytes of %s using %s",
                            requestBody,
                            "utf-8");
                    return null;
                }
            }
        };
        // The outcome comes back only through the two listeners above.
        rs.enqueue( sendDeviceTokenUpdateRequest, context );
    }
}
