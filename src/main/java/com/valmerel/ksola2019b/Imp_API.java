/*
 * Retrofit 1 interface whose methods become HTTP calls relative to the endpoint of the RestAdapter
 * that creates it. Callback methods run asynchronously and report through success or failure. The
 * two file methods instead return an Observable of the raw Response, which the caller subscribes
 * to on threads of its choosing. Path values are URL-encoded unless marked otherwise, and form
 * methods send their Field values as an urlencoded body.
 */
package com.valmerel.ksola2019b;

import com.valmerel.ksola2019b.Beacon.UI.DAOAppTour;
import com.valmerel.ksola2019b.Beacon.UI.DAOPromotionClear;
import com.valmerel.ksola2019b.Beacon.UI.PromotionRewardDao;
import com.valmerel.ksola2019b.Beacon.UI.PromotionServer;
import com.valmerel.ksola2019b.Beacon.UI.PromotionVisitDAO;
import com.valmerel.ksola2019b.GCM.Event_DAO;
import com.valmerel.ksola2019b.GCM.GcmCall_DAO;
import com.valmerel.ksola2019b.GCM.SessionInfo_DAO;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;
import rx.Observable;

/**
 * The event backend's calls, as the screens use them (Retrofit 1).
 */
public interface Imp_API {
    /**
     * Act_CodeCertification uses this as an existence check for an event code and ignores the
     * body.
     */
    @GET("/api/event/{eventId}")
    void getEventId(@Path("eventId") String eventId, Callback<Event_DAO> callback);

    @GET("/api/event/{eventId}/session/{sessionId}")
    void getSessionInfo(@Path("eventId") String eventId, @Path("sessionId") String sessionId,
                        Callback<SessionInfo_DAO> callback);

    /**
     * Returns the sessions of one member within an event, as a list.
     */
    @GET("/api/event/{eventId}/member/{memberId}/session")
    void getSessionInfoBymemberId(@Path("eventId") String eventId, @Path("memberId") String memberId,
                                  Callback<ArrayList<SessionInfo_DAO>> callback);

    /**
     * Registers a push token with device and app details for one event; all seven values are sent
     * as form fields.
     */
    @FormUrlEncoded
    @POST("/api/device")
    void postGCM(@Field("event") String eventId, @Field("os") String os, @Field("token") String token,
                 @Field("device") String device, @Field("osVersion") String osVersion,
                 @Field("version") String appVersion, @Field("bundle") String bundle,
                 Callback<GcmCall_DAO> callback);

    /**
     * userInfo is sent as a query string on the GET calls and as a form field on the POST calls.
     */
    @GET("/api/event/{eventId}/promotion")
    void getPromotion(@Path("eventId") String eventId, @Query("userInfo") String userInfo,
                      Callback<ArrayList<PromotionServer>> callback);

    @GET("/api/promotion/{promotionId}")
    void getPromotionId(@Path("promotionId") String promotionId, @Query("userInfo") String userInfo,
                        Callback<PromotionServer> callback);

    /**
     * Records a visit to a promotion by its id; the reply type declares no fields.
     */
    @FormUrlEncoded
    @POST("/api/promotion/{promotionId}/visit")
    void postPromotionVisit(@Path("promotionId") String promotionId, @Field("userInfo") String userInfo,
                            @Field("device") String device, Callback<PromotionVisitDAO> callback);

    @FormUrlEncoded
    @POST("/api/promotion/visit/clear")
    void postVisitClear(@Field("userInfo") String userInfo, Callback<DAOPromotionClear> callback);

    /**
     * Despite its name, this is sent as a POST with a form body.
     */
    @FormUrlEncoded
    @POST("/api/promotion/{promotionId}/reward")
    void getPromotionReward(@Path("promotionId") String promotionId, @Field("userInfo") String userInfo,
                            Callback<PromotionRewardDao> callback);

    @GET("/api/event/{eventId}/apptour")
    void getAppTour(@Path("eventId") String eventId, @Query("userInfo") String userInfo,
                    Callback<DAOAppTour> callback);

    @FormUrlEncoded
    @POST("/api/event/{eventId}/apptour")
    void postAppTour(@Path("eventId") String eventId, @Field("userInfo") String userInfo,
                     @Field("device") String device, @Field("registrationCode") String registrationCode,
                     Callback<DAOAppTour> callback);

    /**
     * Four encoded path segments joined by slashes. Each value stays a single segment, so a slash
     * inside one is encoded rather than splitting the path.
     */
    @GET("/{eventId}/{promotion}/{logo}/{name}")
    Observable<Response> getFile1(@Path("eventId") String eventId, @Path("promotion") String promotion,
                                  @Path("logo") String logo, @Path("name") String name);

    /**
     * The folder is inserted raw and must end with a slash: folder pdfviewer/ with name a.pdf
     * requests /pdfviewer/a.pdf. A space in the name is encoded, but one in the folder is not.
     */
    @GET("/{folder}{name}")
    Observable<Response> getFile(@Path(value = "folder", encode = false) String folder,
                                 @Path("name") String name);
}
