/*
 * Declares the Retrofit 1 calls the app makes to its backend. Each method maps to one HTTP path,
 * and Retrofit builds the request from the annotations once the interface is turned into an
 * implementation. Every method is asynchronous, returns void and hands the response body to a
 * Callback<String> passed as the last argument, so parsing is left to each caller. Every call also
 * carries the same two headers, X-CSRF-TOKEN and Cookie, so callers need both before using any
 * method. GET calls send their parameters in the query string, and FormUrlEncoded methods send
 * their Field values as a form body.
 */
package com.ex.app;

import retrofit.Callback;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public interface UserApi {

    /**
     * The annotation strings are the keys sent on the wire. Renaming a Java parameter changes
     * nothing in the request, but changing the string inside Field, Query or Header does.
     */
    @FormUrlEncoded
    @POST("/mobile/register_account")
    void registerAccount(@Field("mobile") String mobile,
                         @Field("nickname") String nickname,
                         @Header("X-CSRF-TOKEN") String csrftoken,
                         @Header("Cookie") String cookie, Callback<String> callback);

    /**
     * Queries with the key teamid, while getDoctorTeamConfigInfo below uses team_id for a team
     * value. Key spelling must follow each endpoint rather than be unified.
     */
    @GET("/get_team_list")
    void getTeamInfo(@Query("teamid") String teamid,
                     @Header("X-CSRF-TOKEN") String csrftoken,
                     @Header("Cookie") String cookie, Callback<String> callback);

    @GET("/get_team_checklist")
    void getTeamCheckList(@Query("teamid") String teamid,
                          @Header("X-CSRF-TOKEN") String csrftoken,
                          @Header("Cookie") String cookie, Callback<String> callback);

    @GET("/get_team_scale")
    void getTeamScaleList(@Query("teamid") String teamid,
                          @Header("X-CSRF-TOKEN") String csrftoken,
                          @Header("Cookie") String cookie, Callback<String> callback);

    @GET("/team_doctor_member_list")
    void getDoctorInfo(@Query("teamid") String teamid, @Query("uid") String uid,
                       @Header("X-CSRF-TOKEN") String csrftoken,
                       @Header("Cookie") String cookie, Callback<String> callback);

    @GET("/get_doctor_team_config")
    void getDoctorTeamConfigInfo(@Query("team_id") String teamid,@Query("doctor_uid") String uid,
                       @Header("X-CSRF-TOKEN") String csrftoken,
                       @Header("Cookie") String cookie, Callback<String> callback);

    /**
     * Contacts (family accounts) of a patient: rows carry field_contacts_uid. An empty uid asks
     * by patientnid alone.
     */
    @GET("/patient_contacts")
    void getPatientContacts(@Query("uid") String uid, @Query("patientnid") String patientnid,
                            @Header("X-CSRF-TOKEN") String csrftoken,
                            @Header("Cookie") String cookie, Callback<String> callback);

    @GET("/doctor_home_patient")
    void getHomePatient(@Query("uid") String uid,
                        @Header("X-CSRF-TOKEN") String csrftoken,
                        @Header("Cookie") String cookie, Callback<String> callback);

    @GET("/get_fzyy_list")
    void getPatientFzInfo(@Query("patientnid") String patientnid,
                          @Header("X-CSRF-TOKEN") String csrftoken,
                          @Header("Cookie") String cookie, Callback<String> callback);

    @GET("/get_doctor_czlist")
    void getDoctorCzInfo(@Query("doctoruid") String doctoruid,
                         @Header("X-CSRF-TOKEN") String csrftoken,
                         @Header("Cookie") String cookie, Callback<String> callback);

    /**
     * Form post that adds a patient under a team without any mobile number. AddPatient below posts
     * to a different path and also carries patient and contact mobiles.
     */
    @POST("/ezyx/ucreate")
    @FormUrlEncoded
    void AddPatientInfo(@Field("team_id") String teamid,
                        @Field("p_name") String name, @Field("p_gender") String gender, @Field("p_relation") String relation,
                        @Header("X-CSRF-TOKEN") String csrftoken,
                        @Header("Cookie") String cookie, Callback<String> callback);

    /**
     * Both getAds overloads hit the same path. Retrofit 1 handles each Java method separately, so
     * the overload with ads_distinction only adds that query key to the same request.
     */
    @GET("/ads")
    void getAds(@Header("X-CSRF-TOKEN") String csrftoken,
                @Header("Cookie") String cookie, Callback<String> callback);

    @GET("/ads")
    void getAds(@Query("ads_distinction") String ads_distinction,
                @Header("X-CSRF-TOKEN") String csrftoken,
                @Header("Cookie") String cookie, Callback<String> callback);

    /**
     * Three methods share /team_patient_list with different query sets. getPatient sends teamid
     * and patientnid, getPatientInfo sends only uid, and getTeamPatient adds attend_doctor_uid and
     * isagree. getPatientAll sends the same four keys as getTeamPatient, but to the _all path.
     */
    @GET("/team_patient_list")
    void getPatient(@Query("teamid") String teamid,
                    @Query("patientnid") String patientnid,
                    @Header("X-CSRF-TOKEN") String csrftoken,
                    @Header("Cookie") String cookie, Callback<String> callback);
    @GET("/team_patient_list_all")
    void getPatientAll(@Query("teamid") String teamid,
                    @Query("patientnid") String patientnid, @Query("attend_doctor_uid") String doctoruid,
                    @Query("isagree") String isagree,
                    @Header("X-CSRF-TOKEN") String csrftoken,
                    @Header("Cookie") String cookie, Callback<String> callback);

    @GET("/team_patient_list")
    void getPatientInfo(@Query("uid") String uid,
                        @Header("X-CSRF-TOKEN") String csrftoken,
                        @Header("Cookie") String cookie, Callback<String> callback);

    @GET("/team_patient_list")
    void getTeamPatient(@Query("teamid") String teamid,
                        @Query("patientnid") String patientnid,
                        @Query("attend_doctor_uid") String uid,
                        @Query("isagree") String isagree,
                        @Header("X-CSRF-TOKEN") String csrftoken,
                        @Header("Cookie") String cookie,
                        Callback<String> callback);

    @GET("/getserviceinfo")
    void getServiceInfo(@Query("serviceid") String serviceid,
                        @Header("X-CSRF-TOKEN") String csrftoken,
                        @Header("Cookie") String cookie, Callback<String> callback);

    @POST("/ezyx/dcreate")
    @FormUrlEncoded
    void AddPatient(@Field("team_id") String team_id,
                    @Field("p_mobile") String p_mobile, @Field("p_name") String p_name, @Field("p_gender") String p_gender,
                    @Field("c_mobile") String c_mobile, @Field("c_name") String c_name, @Field("p_relation") String p_relation,
                    @Header("X-CSRF-TOKEN") String csrftoken,
                    @Header("Cookie") String cookie, Callback<String> callback);

    /**
     * Creating and updating a term post to the same path. The update form adds tid, and this
     * create form sends parent instead. Unlike most methods here, the two headers come first in
     * this signature, so callers must pass arguments in that order.
     */
    @POST("/entity_taxonomy_term")
    @FormUrlEncoded
    void creatTaxonomyTerm(@Header("X-CSRF-TOKEN") String csrftoken,
                           @Header("Cookie") String cookie,
                           @Field("vid") String vid, @Field("name") String name,
                           @Field("description") String description,
                           @Field("parent") String parent,
                           Callback<String> callback);

    @POST("/entity_taxonomy_term")
    @FormUrlEncoded
    void updateTaxonomyTree(@Field("vid") String vid,@Field("tid") String tid, @Field("name") String name,@Field("description") String description,@Header("X-CSRF-TOKEN") String csrftoken,
                            @Header("Cookie") String cookie, Callback<String> callback);

    /**
     * The tid goes into the URL path rather than the form or query, and Retrofit URL-encodes it
     * there. As in creatTaxonomyTerm, the headers lead the parameter list.
     */
    @DELETE("/entity_taxonomy_term/{tid}")
    void deleteTerm(@Header("X-CSRF-TOKEN") String csrftoken,
                    @Header("Cookie") String cookie, @Path("tid") String tid,
                    Callback<String> callback);

    @POST("/taxonomy_vocabulary/getTree")
    @FormUrlEncoded
    void getTaxonomyTree(@Field("vid") String vid,
                         @Field("parent") String parent,
                         @Field("maxdepth") String maxdepth,
                         @Header("X-CSRF-TOKEN") String csrftoken,
                         @Header("Cookie") String cookie, Callback<String> callback);

    /**
     * Posts to the same path as getTaxonomyTree but sends only vid, leaving parent and maxdepth
     * out of the form entirely.
     */
    @POST("/taxonomy_vocabulary/getTree")
    @FormUrlEncoded
    void getTaxonomyTree2(@Field("vid") String vid,
                         @Header("X-CSRF-TOKEN") String csrftoken,
                         @Header("Cookie") String cookie, Callback<String> callback);

    /**
     * Takes no request parameters, only the two headers. The same is true of getChinaMedicineList,
     * getZcyMedicineList, getPrescriptionList, getScaleList and getCheckList.
     */
    @GET("/get_west_medicine")
    void getWestMedicineList(@Header("X-CSRF-TOKEN") String csrftoken,
                         @Header("Cookie") String cookie, Callback<String> callback);

    @GET("/get_yc_list")
    void getChinaMedicineList(@Header("X-CSRF-TOKEN") String csrftoken,
                             @Header("Cookie") String cookie, Callback<String> callback);

    /**
     * Sends rtype, rid and tid together as query keys on one GET.
     */
    @GET("/qz-items-doctor")
    void getRecordData(@Query("rtype") String rtype,
                       @Query("rid") String rid,
                       @Query("tid") String tid,
                       @Header("X-CSRF-TOKEN") String csrftoken,
                       @Header("Cookie") String cookie, Callback<String> callback);

    @GET("/get_zcy_medicine")
    void getZcyMedicineList(@Header("X-CSRF-TOKEN") String csrftoken,
                              @Header("Cookie") String cookie, Callback<String> callback);

    @GET("/get_prescription_list")
    void getPrescriptionList(
                                @Header("X-CSRF-TOKEN") String csrftoken,
                                @Header("Cookie") String cookie, Callback<String> callback);

    @GET("/get_scale_list")
    void getScaleList(
            @Header("X-CSRF-TOKEN") String csrftoken,
            @Header("Cookie") String cookie, Callback<String> callback);

    @GET("/get_scale_questions_list")
    void getScaleItemList(@Query("field_scale_id") String field_scale_id,
                          @Header("X-CSRF-TOKEN") String csrftoken,
                          @Header("Cookie") String cookie, Callback<String> callback);

    @GET("/get_check_item_list")
    void getCheckItemList(@Query("field_checklist_id") String field_checklist_id,
                          @Header("X-CSRF-TOKEN") String csrftoken,
                          @Header("Cookie") String cookie, Callback<String> callback);

    @GET("/get_check_list")
    void getCheckList(
            @Header("X-CSRF-TOKEN") String csrftoken,
            @Header("Cookie") String cookie, Callback<String> callback);


    @GET("/prescription_item_list")
    void getPrescriptionItemList(
                                 @Query("field_psp_id") String field_psp_id,
                                 @Header("X-CSRF-TOKEN") String csrftoken,
                                 @Header("Cookie") String cookie, Callback<String> callback);

    @GET("/get_bd_list")
    void getBdList(
              @Query("patientnid") String patientnid,
              @Header("X-CSRF-TOKEN") String csrftoken,
              @Header("Cookie") String cookie, Callback<String> callback);

    /**
     * Both order calls post out_trade_no, but the amount key differs: total_fee here and
     * total_amount in getZfbOrderinfo. The same amount value has to go under a different key for
     * each method.
     */
    @POST("/zfborder/get_wx_orderinfo")
    @FormUrlEncoded
    void getWxOrderinfo(@Field("out_trade_no") String out_trade_no,
                             @Field("total_fee") String total_fee,
                             @Header("X-CSRF-TOKEN") String csrftoken,
                             @Header("Cookie") String cookie, Callback<String> callback);

    @POST("/zfborder/get_zfb_orderinfo")
    @FormUrlEncoded
    void getZfbOrderinfo(@Field("out_trade_no") String out_trade_no,
                        @Field("total_amount") String total_amount,
                        @Header("X-CSRF-TOKEN") String csrftoken,
                        @Header("Cookie") String cookie, Callback<String> callback);

    /**
     * Sends report_id as the only form field.
     */
    @POST("/ezyx/agreereport")
    @FormUrlEncoded
    void AgreeReport(@Field("report_id") String report_id,
                         @Header("X-CSRF-TOKEN") String csrftoken,
                         @Header("Cookie") String cookie, Callback<String> callback);

    /**
     * The type string becomes a path segment. For example, a type of android requests
     * /entity_initconfig/android relative to the adapter's endpoint.
     */
    @GET("/entity_initconfig/{type}")
    void getUpdateVersion(@Path("type") String type,
                          @Header("X-CSRF-TOKEN") String csrftoken,
                          @Header("Cookie") String cookie, Callback<String> callback);
}
