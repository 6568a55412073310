/*
 * Retrofit API with one GET that reads an account profile into a SamsungOSP object, with the token
 * and ids sent as headers.
 */
package com.samsung.msci.aceh.model;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;

/**
 * Endpoint for Samsung OSP
 */
public interface EndpointSamsungOsp {
    /**
     * The path id is inserted without URL encoding, so callers must pass it already escaped.
     */
    @GET("/v2/profile/user/user/{userId}")
    Call<SamsungOSP> getSamsungAccountProfile(@Header("Authorization") String token, @Header("x-osp-userId") String userId, @Header("x-osp-appId") String appId, @Path(value = "userId", encoded = true) String userIdProfile);
}
