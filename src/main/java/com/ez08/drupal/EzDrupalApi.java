package com.ez08.drupal;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.MultipartTypedOutput;

/**
 * drupal API接口
 * 
 */
public interface EzDrupalApi {

	/**
	 * 创建一个node
	 * 
	 * @param token
	 *            签名
	 * @param cookie
	 *            cookie
	 * @param url
	 *            node链接路径
	 * @param map
	 *            数据
	 * @param cb
	 *            返回
	 */
	@FormUrlEncoded()
	@POST("/{url}")
	void createNode(@Header("X-CSRF-TOKEN") String token,
			@Header("Cookie") String cookie, @Path(value = "url", encode = false) String url,
			@FieldMap Map<String, String> map, Callback<String> cb);

	/**
	 * 更新一个node
	 * 
	 * @param token
	 *            签名
	 * @param cookie
	 *            cookie
	 * @param url
	 *            node链接路径
	 * @param nid
	 *            node的id
	 * @param map
	 *            更新的数据
	 * @param cb
	 *            返回
	 */
	@FormUrlEncoded()
	@PUT("/{url}/{nid}")
	void updateNode(@Header("X-CSRF-TOKEN") String token,
			@Header("Cookie") String cookie, @Path(value = "url", encode = false) String url,
			@Path("nid") String nid, @FieldMap Map<String, String> map,
			Callback<String> cb);

	/**
	 * 删除一个node
	 * 
	 * @param token
	 *            签名
	 * @param cookie
	 *            cookie
	 * @param url
	 *            node链接路径
	 * @param nid
	 *            node的id
	 * @param cb
	 *            返回
	 */
	@DELETE("/{url}/{nid}")
	void deleteNode(@Header("X-CSRF-TOKEN") String token,
			@Header("Cookie") String cookie, @Path(value = "url", encode = false) String url,
			@Path("nid") String nid, Callback<String> cb);

	/**
	 * 得到一个node
	 * 
	 * @param token
	 *            签名
	 * @param cookie
	 *            cookie
	 * @param url
	 *            node链接路径
	 * @param nid
	 *            node的id
	 * @param cb
	 *            返回
	 */
	@GET("/{url}/{nid}")
	void getNode(@Header("X-CSRF-TOKEN") String token,
			@Header("Cookie") String cookie, @Path(value = "url", encode = false) String url,
			@Path("nid") String nid, Callback<String> cb);

	/**
	 * 上传一个文件
	 * 
	 * @param token
	 * @param cookie
	 * @param opt
	 * @param cb
	 */
	@POST("/ezfile/create_raw")
	void updateFile(@Header("X-CSRF-TOKEN") String token,
			@Header("Cookie") String cookie, @Body MultipartTypedOutput opt,
			Callback<String> cb);

	/**
	 * 删除一个文件
	 * 
	 * @param token
	 * @param cookie
	 * @param fid
	 * @param cb
	 */
	@DELETE("/ezfile/{fid}")
	void deleteFile(@Header("X-CSRF-TOKEN") String token,
			@Header("Cookie") String cookie, @Path("fid") String fid,
			Callback<String> cb);

	/**
	 * 添加一个entity
	 * 
	 * @param token
	 *            签名
	 * @param cookie
	 *            cookie
	 * @param url
	 *            entity链接路径
	 * @param map
	 *            数据
	 * @param cb
	 *            返回
	 */
	@FormUrlEncoded()
	@POST("/{url}")
	void createEntity(@Header("X-CSRF-TOKEN") String token,
			@Header("Cookie") String cookie, @Path(value = "url", encode = false) String url,
			@FieldMap Map<String, String> map, Callback<String> cb);

	/**
	 * 更新一个Entity
	 * 
	 * @param token
	 *            签名
	 * @param cookie
	 *            cookie
	 * @param url
	 *            entity链接路径
	 * @param id
	 *            id
	 * @param map
	 *            数据
	 * @param cb
	 *            返回
	 */
	@FormUrlEncoded()
	@PUT("/{url}/{id}")
	void updateEntity(@Header("X-CSRF-TOKEN") String token,
			@Header("Cookie") String cookie, @Path(value = "url", encode = false) String url,
			@Path("id") String id, @FieldMap Map<String, String> map,
			Callback<String> cb);

	/**
	 * 删除一个entity
	 * 
	 * @param token
	 *            签名
	 * @param cookie
	 *            cookie
	 * @param url
	 *            entity链接路径
	 * @param id
	 *            id
	 * @param cb
	 *            返回
	 */
	@DELETE("/{url}/{id}")
	void deleteEntity(@Header("X-CSRF-TOKEN") String token,
			@Header("Cookie") String cookie, @Path(value = "url", encode = false) String url,
			@Path("id") String id, Callback<String> cb);

	/**
	 * 得到单个Entity
	 * 
	 * @param token
	 *            签名
	 * @param cookie
	 *            cookie
	 * @param url
	 *            entity链接路径
	 * @param id
	 *            id
	 * @param cb
	 *            返回
	 */
	@GET("/{url}/{id}")
	void getEntity(@Header("X-CSRF-TOKEN") String token,
			@Header("Cookie") String cookie, @Path(value = "url", encode = false) String url,
			@Path("id") String id, Callback<String> cb);

	/**
	 * 从ez服务器中同步数据
	 * 
	 * @param token
	 *            签名
	 * @param cookie
	 *            cookie
	 * @param url
	 *            entity的链接路径
	 * @param cb
	 *            返回
	 */
	@GET("/{url}")
	void getEntitys(@Header("X-CSRF-TOKEN") String token,
			@Header("Cookie") String cookie, @Path(value = "url", encode = false) String url,
			Callback<String> cb);

	/**
	 * Sends GET /qz-terms?vid=... with only the Cookie header. Unlike the other methods, no
	 * X-CSRF-TOKEN is sent. vid goes into the query string unencoded, so the caller must pass it
	 * already encoded. The callback receives the raw response body as a String.
	 */
	@GET("/qz-terms")
	void getTerms(@Header("Cookie") String cookie,
			@Query(value = "vid",encodeValue = false) String vid,
			Callback<String> callback);
}
