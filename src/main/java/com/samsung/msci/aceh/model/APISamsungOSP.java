package com.samsung.msci.aceh.model;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

/**
 * Samsung OSP API
 */
public class APISamsungOSP {
    private static EndpointSamsungOsp endpoint;

    // Connection timeouts in seconds
    private static final int READ_TIMEOUT = 10;
    private static final int CONNECT_TIMEOUT = 10;

    // Creating Retrofit for API call
    public static synchronized EndpointSamsungOsp endpoint() {
        // Built once on first call and then shared; synchronized so two threads making the first
        // call cannot each create a client.
        if (endpoint == null) {
            init();
        }

        return endpoint;
    }

    // Initialize endpoint for APIs
    private static void init() {
        // Logging interceptor is configured but not attached to the client
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        // Set read and connect timeouts
        final OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        // A server that sends nothing for 10 seconds fails the call instead of hanging.
        httpClient.readTimeout(READ_TIMEOUT, TimeUnit.SECONDS);
        httpClient.connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS);

        // Apply the setting
        Retrofit retrofit = new Retrofit.Builder()
                .client(httpClient.build())
                .baseUrl("https://us-auth2.samsungosp.com/")
                .addConverterFactory(SimpleXmlConverterFactory.createNonStrict())
                .build();
        // Assigned last, so endpoint() only hands out a fully built client. The non-strict
        // converter ignores XML elements that SamsungOSP does not map.
        endpoint = retrofit.create(EndpointSamsungOsp.class);
    }
}
