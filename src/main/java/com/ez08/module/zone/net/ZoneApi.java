/*
 * Declares the Retrofit 1 endpoints for posts (nodes), comments, likes (flags), follow
 * relationships, taxonomy terms and file uploads. Each method returns void and runs
 * asynchronously, passing either the converted body or an error to its Callback. Most
 * authenticated calls take the X-CSRF-TOKEN and Cookie values as explicit header arguments, so
 * callers must have both before calling and pass them each time. Most calls return the raw body as
 * a String; node creation and update return UpNodeSuc, uploads return UpNodeSuc arrays, tag
 * queries return FriendGroupItemModel1 lists, and the two article calls return an
 * org.w3c.dom.Node.
 */
package com.ez08.module.zone.net;

import com.ez08.module.zone.model.FriendGroupItemModel1;
import com.ez08.module.zone.model.UpNodeSuc;

import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.http.QueryMap;
import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedByteArray;

/**
 * Retrofit builds the implementation at runtime, and every leading-slash path is resolved against
 * the adapter's endpoint. Overloads that share a name are told apart only by their parameter
 * lists, so adding one with the same argument types would make calls ambiguous.
 */
public interface ZoneApi {

    /**
     * 获取个人的帖子数据
     */
    @GET("/personalquanzi")
    void getUserNode(@Query("uid_raw") String uid_raw, @Query("page") int page, Callback<String> callback);

    /**
     * 获取个人的信息
     */
    @GET("/personalProfile")
    void getUserInfo(@Header("X-CSRF-TOKEN") String xcsrf_token, @Header("Cookie") String cookie, @Query("uid_raw") String uid, Callback<String> callback);

    /**
     * 个人空间（一个 JSON 对象）
     */
    @GET("/qz-user-space")
    void getUserSpace(@Header("X-CSRF-TOKEN") String xcsrf_token, @Header("Cookie") String cookie, @Query("uid") String uid, Callback<String> callback);

    /**
     * 获取词汇表下的所有标签（树形列表）
     */
    @FormUrlEncoded
    @POST("/taxonomy_vocabulary/getTree")
    void getTerm(@Header("X-CSRF-TOKEN") String xcsrf_token, @Header("Cookie") String cookie, @Field("vid") String vid, Callback<String> callback);

    /**
     * 获取好友列表
     */
    @GET("/followList")
    void getFollowList(Callback<String> callback);

    /**
     * 获取粉丝列表
     */
    @GET("/followedList")
    void getFollowedList(Callback<String> callback);

    /**
     * 获取部门
     */
    @GET("/terms_of_department")
    void getTermsDepartment(Callback<String> callback);

    /**
     * 创建词汇
     */
    @POST("/entity_taxonomy_term")
    void createTerms(@Body TypedByteArray json, Callback<String> callback);

    /**
     * 创建词汇库
     */
    @POST("/entity_taxonomy_vocabulary")
    void createVocabulary(@Body TypedByteArray json, Callback<String> callback);

    /**
     * 建立文章目录
     */
    @FormUrlEncoded
    @POST("/{url}")
    void upQuanZi1(@Header("X-CSRF-TOKEN") String xcsrf_token, @Header("Cookie") String cookie, @Path("url") String url, @FieldMap Map<String, String> params, final Callback<UpNodeSuc> callBack);

    @POST("/{url}")
    void upQuanZi2(@Header("X-CSRF-TOKEN") String xcsrf_token, @Header("Cookie") String cookie, @Path("url") String url, @Body String json, final Callback<UpNodeSuc> callBack);

    /**
     * 修改节点文章
     */
    @FormUrlEncoded
    @PUT("/{url}/{nid}")
    void updateNode(@Header("X-CSRF-TOKEN") String xcsrf_token, @Header("Cookie") String cookie, @Path("url") String url, @Path("nid") String nid, @FieldMap Map<String, String> params, final Callback<UpNodeSuc> callBack);

    /**
     * 更新文章
     */
    @FormUrlEncoded
    @PUT("/node/{nid}")
    void alterArticle(@Header("X-CSRF-TOKEN") String xcsrf_token, @Header("Cookie") String cookie, @Path("nid") String nid, @Field("title") String title, @Field("body[und][0][value]") String body, @Field("field_tags[und]") String tags, @Field("field_image[und][0][fid]") String fid, Callback<UpNodeSuc> callback);

    /**
     * 删除文章
     */
    @DELETE("/node/{nid}")
    void deleteArticle(@Header("X-CSRF-TOKEN") String xcsrf_token, @Header("Cookie") String cookie, @Path("nid") String nid, Callback<List<String>> callback);

    /**
     * 点赞
     */
    @FormUrlEncoded
    @POST("/flag/flag")
    void dianZan(@Header("X-CSRF-TOKEN") String xcsrf_token, @Header("Cookie") String cookie, @Field("flag_name") String flag_name, @Field("entity_id") String entity_id, @Field("action") String action, Callback<String> callback);

    /**
     * 查询点赞数量
     */
    @FormUrlEncoded
    @POST("/flag/countall")
    void getZanNumber(@Header("X-CSRF-TOKEN") String xcsrf_token, @Header("Cookie") String cookie, @Field("flag_name") String flag_name, @Field("entity_id") String entity_id, Callback<String> callback);

    /**
     * 查询是否点过赞
     */
    @FormUrlEncoded
    @POST("/flag/is_flagged")
    void isDianZan(@Header("X-CSRF-TOKEN") String xcsrf_token, @Header("Cookie") String cookie, @Field("flag_name") String flag_name, @Field("entity_id") String entity_id, @Field("uid") String uid, Callback<String> callback);

    /**
     * 点击关注
     */
    @POST("/user/{uid}/relationship/follow")
    void atten(@Header("X-CSRF-TOKEN") String xcsrf_token, @Header("Cookie") String cookie, @Path("uid") String uid, @Body String empty, final Callback<String> callBack);

    /**
     * 删除关注
     */
    @FormUrlEncoded
    @POST("/relationships/delete")
    void deleteFriend(@Header("X-CSRF-TOKEN") String xcsrf_token, @Header("Cookie") String cookie, @Field("rid") String rid, @Field("reason") String reason, final Callback<String> callBack);

    /**
     * 同意添加好友关系
     */
    @FormUrlEncoded
    @POST("/relationships/approve")
    void agreeFriend(@Header("X-CSRF-TOKEN") String xcsrf_token, @Header("Cookie") String cookie, @Field("rid") String rid, final Callback<String> callBack);

    /**
     * 查询关注与被关注的数量
     */
    @FormUrlEncoded
    @POST("/userfollow/followcnt")
    void getNumbers(@Header("X-CSRF-TOKEN") String xcsrf_token, @Header("Cookie") String cookie, @Field("uid") String uid, Callback<String> callback);

    /**
     * 查询关注关系
     */
    @FormUrlEncoded
    @POST("/userfollow/followflag")
    void getFollowState(@Header("X-CSRF-TOKEN") String xcsrf_token, @Header("Cookie") String cookie, @Field("uidee") String uid, Callback<String> callback);

    /**
     * 删除评论
     */
    @DELETE("/comment/{cid}")
    void deleteComment(@Header("X-CSRF-TOKEN") String xcsrf_token, @Header("Cookie") String cookie, @Path("cid") String cid, Callback<String> callback);

    /**
     * 分页查询好友圈所有内容
     */
    @GET("/quanzi")
    void getFriendNode(@Header("X-CSRF-TOKEN") String xcsrf_token, @Header("Cookie") String cookie, @Query("page") int page, Callback<String> callback);

    /**
     * Uses the same /followList path as getFollowList, but adds a username query and sends only
     * the cookie, without a CSRF token. The fixed Content-Type header is added to every request
     * this method makes.
     */
    @GET("/followList")
    @Headers("Content-Type: application/json")
    void getFollowerList(@Header("Cookie") String cookie, @Query("username") String username, final Callback<String> callback);

    /**
     * 获取用户资料
     */
    @GET("/user/{uid}")
    void getPersonalData(@Header("X-CSRF-TOKEN") String xcsrf_token, @Header("Cookie") String cookie, @Path("uid") String uid, Callback<String> callback);

    /**
     * 根据标签分页查询内容
     *
     * @param field_userdepart_tid 标签id，随逗号分隔
     */
    @GET("/groupquanzi")
    void getTaxoNode1(@Header("Cookie") String cookie, @Query("field_userdepart_tid") String field_userdepart_tid, @Query("page") int page, final Callback<List<FriendGroupItemModel1>> callback);

    /**
     * Builds the query from the map, so a map holding field_userdepart_tid "15,16" and page "0"
     * produces the same request as the first overload with those two values. Extra entries become
     * extra query parameters, in the map's iteration order.
     */
    @GET("/groupquanzi")
    void getTaxoNode1(@Header("Cookie") String cookie, @QueryMap Map<String, String> params, Callback<List<FriendGroupItemModel1>> callback);

    /**
     * 获取完整图片地址
     */
    @POST("/file/create_raw")
    void upFiles(@Header("X-CSRF-TOKEN") String xcsrf_token, @Header("Cookie") String cookie, @Body MultipartTypedOutput tos, final Callback<UpNodeSuc[]> callBack);

    /**
     * 建立节点文件关联
     */
    @POST("/node/{nid}/attach_file")
    void upNodeFile(@Header("X-CSRF-TOKEN") String xcsrf_token, @Header("Cookie") String cookie, @Path("nid") String nid, @Body MultipartTypedOutput tos, final Callback<UpNodeSuc[]> callBack);

    /**
     * 获取节点所有附件fid
     */
    @GET("/node/{nid}/files")
    void getNodeAccessory(@Path("nid") String nid, final Callback<String> callBack);

    /**
     * 删除文件
     */
    @DELETE("/ezfile/{fid}")
    void deleteNodeFile(@Path("fid") String fid, final Callback<Boolean> callBack);

    /**
     * 用户版本的file上传
     */
    @POST("/ezfile/create_raw")
    void updateFile(@Header("X-CSRF-TOKEN") String xcsrf_token, @Header("Cookie") String cookie, @Body MultipartTypedOutput tos, final Callback<String> callBack);

    /**
     * 点赞人数各姓名
     */
    @GET("/likeList")
    void getZanPersons(@Query("nid") String nid, final Callback<String> callback);

    /**
     * 获取节点评论，最新评论
     */
    @GET("/commentsOfNid")
    void getNodeComment(@Query("nid") String nid, @Query("page") int page, final Callback<String> callback);

    /**
     * 通过节点的nid获取所有节点内容
     */
    @GET("/{url}")
    void getNodeForNidUrl(@Path("url") String apiPath, @Query("nid") String nid, final Callback<List<String>> callBack);

    /**
     * Fills two path segments, so apiPath "node" and nid "5" request /node/5, and the raw body
     * arrives as a String. getNodeForNidUrl differs: it sends nid as a query and expects a list.
     */
    @GET("/{url}/{nid}")
    void getNodeForNidUrls(@Path("url") String apiPath, @Path("nid") String nid, final Callback<String> callBack);

    /**
     * Same request plus a Cookie header. Java chooses this overload by its four arguments, since
     * both overloads begin with String parameters.
     */
    @GET("/{url}/{nid}")
    void getNodeForNidUrls(@Header("Cookie") String cookie, @Path("url") String apiPath, @Path("nid") String nid, final Callback<String> callBack);

    /**
     * Requests the same /node/{nid} resource, but the callback expects an org.w3c.dom.Node, so the
     * adapter's converter must be able to produce that DOM type.
     */
    @GET("/node/{nid}")
    void getArticle(@Path("nid") String nid, Callback<Node> callback);

    /**
     * Lists /node with page, pagesize and fields passed as string queries, and delivers the result
     * through the same DOM Node callback type as getArticle.
     */
    @GET("/node")
    void getArticle1(@Query("page") String page, @Query("pagesize") String pagesize, @Query("fields") String fields, Callback<Node> callback);

}
