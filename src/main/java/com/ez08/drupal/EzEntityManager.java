/*
 * Puts a read-through cache in front of remote Drupal calls. Reads return whatever EzEntityDAO
 * holds right away. When rows are missing or older than an interval, they also start an
 * EzDrupalHelper request whose result replaces the cache and goes to the callback. Writes check
 * the network first, upload the first group of attached files, delete removed files when updating,
 * then submit the entity. Create and delete then adjust the cache. Fresh results arrive only
 * through callbacks, so a returned value may be stale, empty or null.
 */
package com.ez08.drupal;

import com.ez08.tools.EZGlobalProperties;
import com.ez08.tools.NetworkUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedFile;

public class EzEntityManager {
	/**
	 * Milliseconds a cached row stays fresh when a caller passes -1 as timeOut, which is 60
	 * seconds.
	 */
	public static final int INTERVAL_TIME = 60000;

	public static Map<String, EZDrupalField> fieldMap;

	public static EZDrupalEntity getEntity(final String name,
			final String mIdName, final String mid, final String url, long timeOut,
			final Callback<EZDrupalEntity> callback) {

		// timeOut -1 becomes INTERVAL_TIME, and 0 refetches unless the row was saved in the same
		// millisecond. Any other value is used as milliseconds. For example, a row saved 90000 ms
		// ago with timeOut -1 gives 90000 > 60000, so a fetch starts.
		long interval = timeOut;
		if (timeOut == -1) {
			interval = INTERVAL_TIME;
		} else if (timeOut == 0) {
			interval = 0;
		}

		// The cache key is url, or name when url is null, matching the key the success handler
		// below saves under.
		EZDrupalEntity entity = EzEntityDAO.readEntity(name, mid, url != null ? url : name);
		String temp = name;
		if (url != null) {
			temp = url;
		}
		// An address with a query string is fetched as a list: the id is appended as one more
		// parameter, and getEntitys caches under that combined address. For example, url
		// "list?type=a", mIdName "nid" and mid "5" give "list?type=a&nid=5".
		if (temp.contains("?")) {
			String newUrl=url+"&"+mIdName+"="+mid;
			List<EZDrupalEntity> entitys = getEntitys(name, mIdName, null,
					newUrl, timeOut, new Callback<List<EZDrupalEntity>>() {

						@Override
						public void success(List<EZDrupalEntity> ezDrupalEntities,
				                Response response) {
							// An empty reply list reaches neither success nor failure of the
							// caller.
							if (!ezDrupalEntities.isEmpty()) {
								callback.success(ezDrupalEntities.get(0),response);
							}
						}

						@Override
						public void failure(RetrofitError error) {
							callback.failure(error);
						}
					});
			// getEntitys returns its cached rows at once, so the first cached row stands in for
			// the single entity.
			if (!entitys.isEmpty()) {
				entity = entitys.get(0);
			}
		} else {
			// A fresh cached row means no request is made and the callback is never called.
			if (entity==null || System.currentTimeMillis()
					- entity.getServerTime() > interval) {
				EzDrupalHelper.getEntity(name, temp, mid,
						new Callback<Object>() {

							@Override
							public void success(Object arg0, Response response) {
								EZDrupalEntity entity = new EZDrupalEntity(
										(String) arg0);
								entity.mIDName = mIdName;
								entity.mName = name;
								entity.setId(entity.getFields().get(mIdName)
										.toString());
								// Old rows for this id and type are removed under every url before
								// the new one is saved, so one row per entity and type remains.
								EzEntityDAO.delete(entity);
								if (url != null)
									EzEntityDAO.saveEntity(entity, url);
								else {
									EzEntityDAO.saveEntity(entity, name);
								}
								callback.success(entity,response);
							}

							@Override
							public void failure(RetrofitError error) {
								callback.failure(error);
							}
						});
			}
		}	
		// This is what was cached before any network reply, not the fetched result.
		return entity;
	}

	public static List<EZDrupalEntity> getEntitys(final String name,
			final String mIdName, List<String> mids, final String url,
			long timeOut, final Callback<List<EZDrupalEntity>> callback) {
		long interval = timeOut;
		if (timeOut == -1) {
			interval = INTERVAL_TIME;
		} else if (timeOut == 0) {
			interval = 0;
		}

		// Freshness of the whole list is judged by its first row, since all rows for an address
		// are saved together.
		List<EZDrupalEntity> dlist = EzEntityDAO.readEntitys(name, mids, url);
		if (dlist.isEmpty()
				|| System.currentTimeMillis() - dlist.get(0).getServerTime() > interval) {
			EzDrupalHelper.getEntitys(name, url, new Callback<Object>(){

				@Override
				public void success(Object arg0, Response response) {
					List<EZDrupalEntity> list = new ArrayList<EZDrupalEntity>();
					try {
						JSONArray array = new JSONArray((String)arg0);
						for (int i = 0; array != null && i < array.length(); i++) {
							JSONObject obj = array.optJSONObject(i);
							// Array elements that are not JSON objects are skipped.
							if (obj != null) {
								EZDrupalEntity entity = new EZDrupalEntity(
										obj.toString());
								entity.mName = name;
								entity.mIDName = mIdName;
								entity.setId(entity.getFields().get(mIdName)
										.toString());
								list.add(entity);
							}
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
						callback.failure(RetrofitError.unexpectedError(response.getUrl(), e1));
						return;
					}
					// The rows for url are replaced wholesale. After a parse error the cache is
					// left untouched and the failure goes to the callback.
					EzEntityDAO.delete(url);
					EzEntityDAO.saveEntitys(list, url);
					callback.success(list,response);
				}

				@Override
				public void failure(RetrofitError error) {
					callback.failure(error);
				}});	
		}
		return dlist;
	}

	/**
	 * Returns false without a network, and then starts nothing, so neither callback fires. Only
	 * the first entry of the attachment map is uploaded. Each file is sent as part files[name]
	 * with spaces removed, so "my photo.jpg" becomes files[myphoto.jpg].
	 */
	public static boolean createEntity(final String name,
			final String mIdName, final String createurl,
			final EZDrupalEntity e, final EzFileCallBack fileCallBack,
			final Callback<EZDrupalEntity> callback) {
		boolean isNetConnect = true;
		if (!NetworkUtils.isNetworkAvaliable(EZGlobalProperties.mApplication)) {
			isNetConnect = false;
		} else {
			Iterator<Map.Entry<String, List<String>>> iter = e.getmAttachFiles()
					.entrySet().iterator();
			if (iter.hasNext()) {
				@SuppressWarnings("unchecked")
				Map.Entry<String, ArrayList<String>> entry = (Map.Entry<String, ArrayList<String>>) (Map.Entry) iter
						.next();
				final String field_name = entry.getKey();
				ArrayList<String> urls = entry.getValue();
				MultipartTypedOutput multipartTypedOutput = new MultipartTypedOutput();
				for (String url : urls) {
					File file = new File(url);
					multipartTypedOutput.addPart("files["
							+ file.getName().replace(" ", "") + "]",
							new TypedFile("multipart/form-data", file));
				}

				EzDrupalHelper.upLoadFile(multipartTypedOutput,
						new Callback<String>() {

							@Override
							public void success(String resp, Response response) {
								EzNodeImgParse2 parser = new EzNodeImgParse2();
								ArrayList<EZDrupalFile> list = parser
										.parseNode(resp);
								// The parsed upload result replaces that field's value on e, so e
								// is submitted with the uploaded files set.
								e.setField(field_name, list);
								boolean flag = true;
								// fileCallBack can stop the submit by returning false, and a null
								// fileCallBack lets it continue.
								if (fileCallBack != null) {
									flag = fileCallBack.success(resp, response);
								}
								if (flag) {
									createEntity(name, mIdName, createurl, e,
											callback);
								}
							}

							@Override
							public void failure(RetrofitError error) {
								// An upload failure goes only to fileCallBack, and callback is
								// never called.
								if (fileCallBack != null)
									fileCallBack.failure(error);
							}
						});
			} else {
				createEntity(name, mIdName, createurl, e, callback);

			}
		}
		return isNetConnect;
	}

	/**
	 * Submits getSubmitData(0), where the update path uses 1. The reply becomes a new entity whose
	 * id is set only when its mIdName field is present. The cache rows matching e's id and type
	 * are then marked stale rather than replaced.
	 */
	private static void createEntity(final String name, final String mIdName, final String createurl,
			final EZDrupalEntity e, final Callback<EZDrupalEntity> callback) {
		EzDrupalHelper.createEntity(name, createurl, e.getSubmitData(0),
				new Callback<Object>() {

					@Override
					public void success(Object resp, Response response) {
						EZDrupalEntity entity = new EZDrupalEntity(
								(String) resp);
						entity.mIDName = mIdName;
						entity.mName = name;
						if (entity.getFields().get(mIdName) != null)
							entity.setId(entity.getFields().get(mIdName)
									.toString());
						EzEntityDAO.updateEntitiysTime(e);
						callback.success(entity,response);
					}

					@Override
					public void failure(RetrofitError error) {
						callback.failure(error);
					}

				});
	}

	/**
	 * Works like createEntity, but first deletes every fid in e's delete map. The deletes run in
	 * parallel, and a failed delete still counts toward moving on to the upload and submit.
	 */
	public static boolean updateEntity(final String name,
			final String mIdName, final String createurl,
			final EZDrupalEntity e, final EzFileCallBack fileCallBack,
			final Callback callback) {
		boolean isNetConnect = true;
		if (!NetworkUtils.isNetworkAvaliable(EZGlobalProperties.mApplication)) {
			isNetConnect = false;
		} else {
			// Each delete reply, success or failure, increments this shared counter. updateFile
			// runs when the counter equals the total number of fids across all keys.
			final AtomicInteger integer = new AtomicInteger(0);
			Map<String, List<String>> deleteFiles = e.getmDeleteFiles();
			int total = 0;
			// For example, {images: [3, 7], docs: [9]} gives a total of 3, and the third reply, in
			// any order, starts updateFile exactly once, because each incrementAndGet returns a
			// distinct value.
			for (List<String> l : deleteFiles.values()) {
				total += l.size();
			}
			final int totalCount = total;
			if (!deleteFiles.isEmpty()) {
				Iterator<Map.Entry<String, List<String>>> iter = deleteFiles
						.entrySet().iterator();
				while (iter.hasNext()) {
					@SuppressWarnings("unchecked")
					Map.Entry<String, ArrayList<String>> entry = (Map.Entry<String, ArrayList<String>>) (Map.Entry) iter
							.next();
					String key = entry.getKey();

					final ArrayList<String> fids = entry.getValue();
					for (int i = 0; i < fids.size(); i++) {
						String fid = fids.get(i);
						EzDrupalHelper.deleteFile(fid, new Callback<String>() {
							@Override
							public void success(String s, Response arg1) {
								if (integer.incrementAndGet() == totalCount) {
									updateFile(name, mIdName, createurl, e,
											fileCallBack, callback);
								}
							}

							@Override
							public void failure(RetrofitError arg0) {
								if (integer.incrementAndGet() == totalCount) {
									updateFile(name, mIdName, createurl, e,
											fileCallBack, callback);
								}
							}
						});
					}
				}
			} else {
				updateFile(name, mIdName, createurl, e, fileCallBack, callback);
			}
		}
		return isNetConnect;
	}

	/**
	 * As in createEntity, only the first attachment entry is uploaded. A false from fileCallBack,
	 * or an upload failure, leaves the entity unsubmitted and callback uncalled.
	 */
	private static void updateFile(final String name, final String mIdName,
			final String createurl, final EZDrupalEntity e,
			final EzFileCallBack fileCallBack, final Callback callback) {
		Iterator<Map.Entry<String, List<String>>> iter = e.getmAttachFiles()
				.entrySet().iterator();
		if (iter.hasNext()) {
			@SuppressWarnings("unchecked")
			Map.Entry<String, ArrayList<String>> entry = (Map.Entry<String, ArrayList<String>>) (Map.Entry) iter
					.next();
			final String field_name = entry.getKey();
			ArrayList<String> urls = entry.getValue();
			MultipartTypedOutput multipartTypedOutput = new MultipartTypedOutput();
			for (String url : urls) {
				File file = new File(url);
				multipartTypedOutput.addPart("files["
						+ file.getName().replace(" ", "") + "]",
						new TypedFile("multipart/form-data", file));
			}

			EzDrupalHelper.upLoadFile(multipartTypedOutput,
					new Callback<String>() {
						@Override
						public void failure(RetrofitError arg0) {
							if (fileCallBack != null)
								fileCallBack.failure(arg0);
						}

						@Override
						public void success(String s, Response arg1) {
							EzNodeImgParse2 parser = new EzNodeImgParse2();
							ArrayList<EZDrupalFile> list = parser.parseNode(s);
							e.setField(field_name, list);
							boolean flag = true;
							if (fileCallBack != null) {
								flag = fileCallBack.success(s, arg1);
							}
							if (flag) {
								updateEntity(name, mIdName, createurl, e,
										callback);
							}
						}

					});
		} else {
			updateEntity(name, mIdName, createurl, e, callback);
		}

	}

	/**
	 * Sends e's id with getSubmitData(1). On success, e itself is updated through initIdFromNet,
	 * and the raw reply object goes to callback. The cache is not touched here.
	 */
	public static void updateEntity(final String name, final String mIdName, final String createurl,
			final EZDrupalEntity e, final Callback callback) {
		EzDrupalHelper.updateEntity(name, createurl, e.getID(), e.getSubmitData(1), new Callback<Object>() {

			@Override
			public void success(Object resp, Response response) {
				e.initIdFromNet((String)resp);
				callback.success(resp,response);
			}

			@Override
			public void failure(RetrofitError error) {
				callback.failure(error);
			}

		});
	}

	/**
	 * Returns false without a network and starts nothing. On success the cache rows with this id
	 * and type name are deleted. The entity built for that needs only those two values, which are
	 * all EzEntityDAO.delete reads.
	 */
	public static boolean deleteEntity(final String name, final String url, final String id,
			final Callback<String> callback) {
		boolean isNetConnect = true;
		if (!NetworkUtils.isNetworkAvaliable(EZGlobalProperties.mApplication)) {
			isNetConnect = false;
		} else {
			EzDrupalHelper.deleteEntity(name, url, id, new Callback<String>(){

				@Override
				public void success(String arg0, Response arg1) {
					EZDrupalEntity entity = new EZDrupalEntity();
					entity.mName = name;
					entity.setId(id);
					EzEntityDAO.delete(entity);
					callback.success(arg0, arg1);
				}

				@Override
				public void failure(RetrofitError arg0) {
					callback.failure(arg0);
				}});
		
		}
		return isNetConnect;
	}
	
	/**
	 * Zeroes severtime on matching rows, so the next read finds them older than its interval and
	 * refetches.
	 */
	public static void invaildEntity(String entityId, String url){
		EzEntityDAO.updateEntitiysTime(entityId,url);
	}
	
	public static void invaildEntitys(String url){
		EzEntityDAO.updateEntitiysTime(url);
	}

}
