/*
 * A Retrofit interface describing the HTTP endpoints the app calls; an implementation is built per
 * host, as ApiServiceFactory.createApiService does for the tumbler's ping. Methods returning Call
 * are run by the caller, synchronously with execute or asynchronously. Methods that take a
 * Continuation and return Object are Kotlin suspend functions seen from Java: they are called from
 * coroutines and return either the result or the suspension marker. Paths with a leading slash
 * resolve against the host root, which drops any path in the base URL.
 */
package com.rallerex.vyprvpn.repository.api;

import kotlin.coroutines.Continuation;

import com.rallerex.vyprvpn.repository.apimodel.ConfirmationData;
import com.rallerex.vyprvpn.repository.apimodel.ConnectionInfo;
import com.rallerex.vyprvpn.repository.apimodel.GooglePlayProducts;
import com.rallerex.vyprvpn.repository.apimodel.GooglePlayPurchaseRequestData;
import com.rallerex.vyprvpn.repository.apimodel.NewAccount;
import com.rallerex.vyprvpn.repository.apimodel.Settings;
import com.rallerex.vyprvpn.repository.apimodel.UbaUsage;
import com.rallerex.vyprvpn.repository.apimodel.VersionsFile;
import com.rallerex.vyprvpn.repository.apimodel.Vpn;
import com.rallerex.vyprvpn.repository.apimodel.WireGuardConnectionRequest;
import com.rallerex.vyprvpn.repository.apimodel.WireGuardConnectionResponse;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface VyprApiService
{
    @GET("/vyprvpn/connections/self")
    Call<ConnectionInfo> getConnectionInfo();

    @GET("/vyprvpn/usage")
    Call<UbaUsage> getUbaUsage();

    /**
     * DNSTumbler uses this as its reachability probe, where only status 200 counts.
     */
    @GET("/ping")
    Call<ResponseBody> sendTest();

    /**
     * Without a leading slash, this path resolves relative to the base URL's path.
     */
    @GET("settings")
    Call<Settings> getSettings();

    /**
     * The same endpoint, with the API version and feature list sent as request headers.
     */
    @GET("settings")
    Call<Settings> getSettings(@Header("X-API-Version") int apiVersion, @Header("X-API-Features") String features);

    /**
     * Each map entry becomes a named part of a multipart form body.
     */
    @POST("/contact")
    @Multipart
    Call<ResponseBody> contactSupport(@PartMap Map<String, RequestBody> data);

    /**
     * Both values are sent as query parameters.
     */
    @GET("/analytics/mp/track")
    Call<ResponseBody> sendMixpanelEvent(@Query("data") String data, @Query("ip") int ip);

    @POST("/accounts/password_reset")
    Call<ResponseBody> resetPassword();

    @GET("/utilities/sendconfirmationemail")
    Call<ResponseBody> sendConfirmationEmail(@Query("user") String username);

    @POST("/accounts/confirm")
    Call<ResponseBody> accountConfirmation(@Body ConfirmationData _data);

    /**
     * The map's entries are added as extra query parameters alongside the version header.
     */
    @GET("/vyprvpn/products/googleplay")
    Call<GooglePlayProducts> getGooglePlayProducts(@Header("X-GF-API-Version") int apiVer, @QueryMap Map<String, String> params);

    @POST("/vyprvpn/googleplay-purchase")
    Call<ResponseBody> getGooglePlaySubscriptionPurchase(@Body GooglePlayPurchaseRequestData purchaseRequestData);

    /**
     * The url argument replaces the request URL, whether relative or absolute.
     */
    @POST
    Call<ResponseBody> getWebPanelUri(@Url String url);

    @POST("/vyprvpn/accounts/new")
    Call<ResponseBody> createUbaAccount(@Body NewAccount account);

    @GET("/vyprvpn/locations-unauthenticated")
    Object locationsUnauthenticated(Continuation<? super Vpn> continuation);

    @GET("/vyprvpn/wg/connections/{connectionId}")
    Object checkWireGuardConnection(@Path("connectionId") String connectionId,
                                    Continuation<? super Response<Object>> continuation);


    /**
     * An overload for a specific hub, which goes into the path before wg.
     */
    @GET("/vyprvpn/{hub}/wg/connections/{connectionId}")
    Object checkWireGuardConnection(@Path("hub") String hub,
                                    @Path("connectionId") String connectionId,
                                    Continuation<? super Response<Object>> continuation);

    @DELETE("/vyprvpn/wg/connections/{connectionId}")
    Object removeWireGuardConnection(@Path("connectionId") String connectionId,
                                     Continuation<? super Response<Object>> continuation);

    /**
     * The hub overloads take their arguments in different orders: here the connection id comes
     * before the hub, checkWireGuardConnection takes the hub first, and
     * registerWireGuardConnection takes the body first.
     */
    @DELETE("/vyprvpn/{hub}/wg/connections/{connectionId}")
    Object removeWireGuardConnection(@Path("connectionId") String connectionId,
                                     @Path("hub") String hub,
                                     Continuation<? super Response<Object>> continuation);

    @POST("/vyprvpn/wg/connections")
    Object registerWireGuardConnection(@Body WireGuardConnectionRequest connectionRequest,
                                       Continuation<? super WireGuardConnectionResponse> continuation);

    @POST("/vyprvpn/{hub}/wg/connections")
    Object registerWireGuardConnection(@Body WireGuardConnectionRequest connectionRequest,
                                       @Path("hub") String hub,
                                       Continuation<? super WireGuardConnectionResponse> continuation);

    @GET("/downloads/vyprvpn/mobile/android/VyprVPNVersion.json")
    Object getVersionsFile(Continuation<? super VersionsFile> continuation);
}
