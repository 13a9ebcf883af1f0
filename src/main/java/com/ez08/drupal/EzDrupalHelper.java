/*
 * Static gateway that turns node, entity, file and term requests into calls on Retrofit
 * interfaces, adding the current CSRF token and cookie from EzAuthHelper to each request. init
 * must run first, because it builds the two shared EzDrupalApi instances: one on root for nodes,
 * entities and terms, and one on rootFile for file upload and deletion. Results arrive
 * asynchronously through the caller's Callback, and none of these methods return data.
 */
package com.ez08.drupal;

import com.ez08.activity.EZControllerApi;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.net.http.RestApiCreater;

import java.util.Map;

import retrofit.Callback;
import retrofit.mime.MultipartTypedOutput;

public class EzDrupalHelper {
	/**
	 * Null until init runs; calling any node, entity or term method before then throws
	 * NullPointerException.
	 */
	public static EzDrupalApi mEzDrupalApi;
	/**
	 * Built from rootFile; only upLoadFile and deleteFile use it.
	 */
	public static EzDrupalApi mEzDrupalFileApi;
	/**
	 * Created by the first getDatas call and reused afterwards.
	 */
	private static EZControllerApi mApi;

	public EzDrupalHelper() {
		super();
	}

	/**
	 * 完成初始化
	 * 
	 * @param root
	 * @param rootFile
	 */
	public static void init(String root, String rootFile) {
		mEzDrupalApi = RestApiCreater.createRestApi(root, EzDrupalApi.class);
		mEzDrupalFileApi = RestApiCreater.createRestApi(rootFile,
				EzDrupalApi.class);
	}

	/**
	 * 创建node
	 * 
	 * @param url
	 *            node地址
	 * @param fields
	 *            数据
	 * @param callback
	 *            返回
	 */
	public static void createNode(String url, Map<String, String> fields,
			Callback callback) {
		// Token and cookie are read at call time, so a login or logout between calls shows up in
		// the next request.
		mEzDrupalApi.createNode(EzAuthHelper.getToken(),
				EzAuthHelper.getCookie(), url, fields, callback);
	}

	/**
	 * 删除node
	 * 
	 * @param url
	 *            地址
	 * @param id
	 *            id
	 * @param callback
	 *            返回
	 */
	public static void deleteNode(String url, String id, Callback callback) {
		mEzDrupalApi.deleteNode(EzAuthHelper.getToken(),
				EzAuthHelper.getCookie(), url, id, callback);
	}

	/**
	 * 更新node
	 * 
	 * @param url
	 *            地址
	 * @param id
	 *            id
	 * @param fields
	 *            数据
	 * @param callback
	 *            返回
	 */
	public static void updateNode(String url, String id,
			Map<String, String> fields, Callback callback) {
		mEzDrupalApi.updateNode(EzAuthHelper.getToken(),
				EzAuthHelper.getCookie(), url, id, fields, callback);
	}

	/**
	 * 获得node
	 * 
	 * @param url
	 *            地址
	 * @param id
	 *            id
	 * @param callback
	 *            返回
	 */
	public static void getNode(String url, String id, Callback callback) {
		mEzDrupalApi.getNode(EzAuthHelper.getToken(),
				EzAuthHelper.getCookie(), url, id, callback);
	}

	/**
	 * 上传文件
	 * 
	 * @param mOpt
	 *            文件
	 * @param callback
	 *            返回
	 */
	public static void upLoadFile(MultipartTypedOutput mOpt,
			Callback callback) {

		// Sent to the file host rather than the main one, with the multipart body passed through
		// unchanged.
		mEzDrupalFileApi.updateFile(EzAuthHelper.getToken(),
				EzAuthHelper.getCookie(), mOpt, callback);
	}

	/**
	 * 删除文件
	 * 
	 * @param fid
	 *            文件id
	 * @param callback
	 *            返回
	 */
	public static void deleteFile(String fid, Callback callback) {

		mEzDrupalFileApi.deleteFile(EzAuthHelper.getToken(),
				EzAuthHelper.getCookie(), fid, callback);
	}

	/**
	 * 创建一个entity的分支
	 * 
	 * @param url
	 */
	public static void createEntity(String url, String mUrl,
			Map<String, String> mMap, Callback mCb) {
		// A non-null mUrl overrides url as the path. For example, url "entity_a" with mUrl null
		// posts to "entity_a", while mUrl "entity_b" posts to "entity_b". The interface declares
		// the path with encode=false, so slashes stay literal.
		String path = url;
		if (mUrl != null) {
			path = mUrl;
		}
		mEzDrupalApi.createEntity(EzAuthHelper.getToken(),
				EzAuthHelper.getCookie(), path, mMap, mCb);
	}

	/**
	 * 删除一个entity
	 * 
	 * @param mId
	 */
	public static void deleteEntity(String url, String mUrl, String mId,
			Callback mCb) {
		// Same path choice as createEntity: a non-null mUrl wins over url.
		String path = url;
		if (mUrl != null) {
			path = mUrl;
		}
		mEzDrupalApi.deleteEntity(EzAuthHelper.getToken(),
				EzAuthHelper.getCookie(), path, mId, mCb);
	}

	/**
	 * 编辑一个entity
	 * 
	 * @param mId
	 */
	public static void updateEntity(String url, String mUrl, String mId,
			Map<String, String> mMap, Callback mCb) {
		// Same path choice: mUrl, when not null, replaces url before the PUT to path/mId.
		String path = url;
		if (mUrl != null) {
			path = mUrl;
		}
		mEzDrupalApi.updateEntity(EzAuthHelper.getToken(),
				EzAuthHelper.getCookie(), path, mId, mMap, mCb);
	}

	/**
	 * 得到一个entity
	 * 
	 * @param mId
	 */
	public static void getEntity(String url, String mUrl, String mId,
			Callback mCb) {
		// Same path choice; the GET goes to path/mId.
		String path = url;
		if (mUrl != null) {
			path = mUrl;
		}
		mEzDrupalApi.getEntity(EzAuthHelper.getToken(),
				EzAuthHelper.getCookie(), path, mId, mCb);
	}

	/**
	 * 得到所有entity
	 * 
	 * @param mUrl
	 */
	public static void getEntitys(String url, String mUrl, Callback mCb) {
		// Same path choice; the GET goes to the path itself, with no id appended.
		String path = url;
		if (mUrl != null) {
			path = mUrl;
		}
		mEzDrupalApi.getEntitys(EzAuthHelper.getToken(),
				EzAuthHelper.getCookie(), path, mCb);
	}

	/**
	 * 得到所有controller
	 * 
	 * @param url
	 * @param cb
	 */
	public static void getDatas(String url, Callback<String> cb) {
		// Only the url from the first call is used; later calls reuse the existing mApi even if
		// they pass a different url.
		if (mApi == null)
			mApi = RestApiCreater.createRestApi(url, EZControllerApi.class);
		mApi.getController(EzAuthHelper.getToken(), EzAuthHelper.getCookie(),
				cb);
	}

	public static void getTerms(String vid, Callback<String> cb) {

		// Unlike the other calls, this one sends only the cookie, with no CSRF token; vid goes
		// into the query without encoding.
		mEzDrupalApi.getTerms(EzAuthHelper.getCookie(), vid, cb);
	}

}
