/*
 * Holds one Drupal-style entity as a map of parsed fields plus pending-change maps, and drives
 * creating, updating, fetching and deleting it over the network through EzDrupalHelper callbacks.
 * Incoming JSON from a string, a JSONObject or a Cursor row is parsed into mFields by the shape of
 * each value: file lists, term lists, a user, reference or value lists, or raw JSON. Edits from
 * setField, pickFields and the attachment setters go into both mFields and mChangedFields, while
 * new local files queue in mAttachFiles and file ids to drop queue in mDeleteFiles. updateNode
 * runs deletes, then uploads, then the form submit; createNode runs uploads, then the submit; each
 * stage counts finished callbacks in shared counters before it starts the next. getSubmitData
 * flattens mChangedFields into bracketed form keys such as body[und][0][value].
 */
package com.ez08.drupal;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ez08.model.EZAtherModle;
import com.ez08.model.EzString;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.zone.model.EzDrupalTerm;
import com.ez08.module.zone.view.EzImagePicker;
import com.ez08.module.zone.view.EzTagShowView;
import com.ez08.tools.EzParseJson2Map;
import com.ez08.tools.MapItem;
import com.ez08.view.EzSimpleDraweeView;
import com.ez08.view.EzViewRootFrame;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedFile;

/**
 * drupal实体数据类型 1、网络获取图文混排节点 2、创建图文混排节点 3、修改图文混排节点
 *
 */
public class EZDrupalEntity implements Serializable {

	/**
	 * 获得实体的更新时间
	 * @return
	 */
	public long getServerTime() {
		return serverTime;
	}

	public void setServerTime(long serverTime) {
		this.serverTime = serverTime;
	}

	/**
	 * Set from the cursor row's severtime column, or through setServerTime.
	 */
	protected long serverTime;

	/**
	 * Raw text last passed to parseFromString(String), stored before parsing, so it is kept even
	 * when the text is not valid JSON.
	 */
	protected String json;
	protected String mEndPoint;
	protected String mFileEndPoint;
	
	/**
	 * Stamped with wall-clock milliseconds each time getNode starts a request, before any reply
	 * arrives.
	 */
	public  long mReadTime;

	public void setEndPoint(String endPoint) {
		mEndPoint = endPoint;
	}

	public void setFileEndPoint(String endPoint) {
		mFileEndPoint = endPoint;
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	public String getName() {

		return mName;

	}

	public String getUrl() {

		// Falls back to mName when no url was set, so an entity built from a cursor row with a
		// null url column still yields a value.
		return mUrl != null ? mUrl : mName;
	}

	/**
	 * 对应收藏数据的主键，即type
	 */
	protected String mName;
	protected String mUrl;
	protected String mID;
	protected String mType;
	/**
	 * Name of the JSON key that carries the id; setId, setIDName, initIdFromNet and
	 * parseFromString read or write the id under this key, and while it is null setId changes only
	 * mID.
	 */
	protected String mIDName;
	/**
	 * Field values by name; a value may be a String, a List<String>, a list of EZDrupalFile or
	 * EzDrupalTerm, an EzDrupalUser, or a raw JSONObject or JSONArray, depending on how it was
	 * parsed or set.
	 */
	protected Map<String, Object> mFields = new HashMap<String, Object>();
	/**
	 * Only this map feeds getSubmitData; it is cleared after each successful create or update
	 * submit and when getNode succeeds.
	 */
	protected Map<String, Object> mChangedFields = new HashMap<String, Object>();// 修改字段，用于更新节点
	/**
	 * Field name to local file paths waiting for upload; createNode and updateNode test the number
	 * of keys here, not list contents, to decide whether to run the upload stage.
	 */
	protected Map<String, List<String>> mAttachFiles = new HashMap<String, List<String>>();// 待上传字段
	/**
	 * Field name to file ids waiting for deletion on the server; only updateNode processes this
	 * queue, before any upload.
	 */
	protected Map<String, List<String>> mDeleteFiles = new HashMap<String, List<String>>();// 待删除字段

	/**
	 * 创建实体对象 构造函数解析当前收藏条目，转换成json格式
	 * 
	 * @param item
	 */
	public EZDrupalEntity(Cursor item) {
		// Every listed column must exist: getColumnIndex returns -1 for an absent column, and
		// reading index -1 fails. The bundle value is read and not kept.
		String lName = item.getString(item.getColumnIndex("type"));
		item.getString(item.getColumnIndex("bundle"));
		String lId = item.getString(item.getColumnIndex("entity_id"));
		String lUrl = item.getString(item.getColumnIndex("url"));
		String lIdName = item.getString(item.getColumnIndex("entity_id_name"));
		String lTime = item.getString(item.getColumnIndex("severtime"));
		String content = item.getString(item.getColumnIndex("json"));
		// Parsing runs before mIDName is assigned, so an id key inside the JSON is stored as a
		// plain field here; setId below then writes the id under mIDName in both maps.
		parseFromString(content);
		this.mName = lName;
		this.mIDName = lIdName;
		this.setId(lId);
		this.setUrl(lUrl);
		// Long.parseLong throws NumberFormatException on a null or non-numeric severtime value, so
		// the constructor fails for such rows.
		this.serverTime = Long.parseLong(lTime);		
	}
	
	/**
	 * 构造函数
	 */
	public EZDrupalEntity() {

	}

	/**
	 * 初始化
	 * 
	 * @param entityContent
	 */
	public EZDrupalEntity(String entityContent) {
		this();
		parseFromString(entityContent);
	}

	/**
	 * 初始化文章内容
	 * 
	 * @param obj
	 *            json对象
	 */
	public EZDrupalEntity(JSONObject obj) {
		this();
		try {
			// A JSONException is printed and swallowed, leaving whatever fields were parsed before
			// the failing key.
			parseFromString(obj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 从网络获取对象
	 * 
	 * @param url
	 * @param nid
	 */
	public EZDrupalEntity(String url, String nid) {
		// Only stores the address and id; nothing is fetched until getNode is called.
		this();
		mUrl = url;
		mID = nid;

	}

	/**
	 * 创建drupal实体数据，需要指定url和drupal字段的数据
	 * 
	 * @param url
	 *            数据的url地址
	 * @param data
	 *            drupal数据
	 */
	public EZDrupalEntity(String url, Map<String, Object> data) {
		this();
		mUrl = url;
		// Each field map gets its own copy of the caller's map.
		mFields = new HashMap<String, Object>(data);
		mChangedFields = new HashMap<String, Object>(data);
	}

	/**
	 * Shared by every async operation; starting a second operation before the first finishes
	 * replaces it, so the first operation's result goes to the newer callback.
	 */
	private Callback mCallback;

	/**
	 * 删除当前节点 异步请求网络数据，成功时 请务必在fail方法中处理异常情况
	 * 
	 * @param callback
	 */
	public void deleteNode(final Callback callback) {
		mCallback = callback;
		EzDrupalHelper.deleteNode(mUrl, mID, new Callback<String>() {

			@Override
			public void success(String arg0, Response arg1) {
				// On success the entity is reset: id, url and all four maps are cleared before the
				// caller is notified.
				mID = null;
				mUrl = null;
				mFields.clear();
				mChangedFields.clear();
				mAttachFiles.clear();
				mDeleteFiles.clear();
				mCallback.success(arg0, arg1);

			}

			@Override
			public void failure(RetrofitError arg0) {
				if (arg0 != null) {
					String str = arg0.toString();
					if (!str.contains("timeout")) {
						if (str.contains("failed to connect")) {
						}
					}
				}
				mCallback.failure(arg0);

			}
		});

	}

	/**
	 * 修改当前节点 异步请求网络数据，成功时 请务必在fail方法中处理异常情况
	 * 
	 * @param callback
	 */
	public void updateNode(final Callback callback) {
		// status is set to 1 and vid to the current id on every update, so these two keys are
		// submitted each time.
		mChangedFields.put("status", "1");
		mChangedFields.put("vid", mID);
		mCallback = callback;
		// Only one stage starts here; the delete stage chains into uploads or the submit from its
		// callbacks, and the upload stage chains into the submit.
		if (mDeleteFiles.size() > 0) {
			deleteFidsToNet(1);
		} else if (mAttachFiles.size() > 0) {
			uploadFidsToNet(1);
		} else if (mChangedFields.size() > 0) {
			updateNodeToNet();
		} else {
			Log.e("", "无更新");
			callback.failure(null);
		}

	}

	/**
	 * 创建节点 异步请求网络数据，成功时
	 * 
	 * @param callback
	 */
	public void createNode(final Callback callback) {
		// Without queued files the form is submitted at once; otherwise uploadFidsToNet(0) submits
		// once every field upload has replied.
		mCallback = callback;
		if (mAttachFiles.size() > 0) {
			uploadFidsToNet(0);
		} else {
			createNodeToNet();
		}
	}

	/**
	 * 根据View页面填充数据
	 * @param view 整个view页面结
	 */
	
	public void pickFields(View view, final Map<String, String> arrField) {
		// The tags searched are the keys already present in mFields, not the contents of arrField.
		ArrayList<String> lMapList = new ArrayList<String>();		
		Iterator<Entry<String, Object>> iter = mFields.entrySet().iterator();
		while (iter.hasNext()) {
			Entry<String, Object> entry = iter.next();
			String name = entry.getKey();
			lMapList.add(name);
		}
		pickFields(view, lMapList);
	}
	
	
	/**
	 * Each tag is matched with findViewWithTag, so a view's tag must equal the field name.
	 * EditText is tested before TextView because it is a TextView subclass; an empty text stores
	 * an empty list, which getSubmitData sends as a blank value under the bare name.
	 */
	public void pickFields(View view, final List<String> arrField){
		for (int j = 0; j < arrField.size(); j++) {
			String tag = arrField.get(j);
			View findview = view.findViewWithTag(tag);
			if (findview != null) {
				if (findview instanceof EditText) {
					String value = ((EditText) findview).getText().toString();
					ArrayList<String> list = new ArrayList<String>();
					if (!TextUtils.isEmpty(value)) {
						list.add(value);
					}
					mFields.put(tag, list);
					mChangedFields.put(tag, list);

				} else if (findview instanceof EzImagePicker) {

					// Image pickers do not write mFields directly; setmAttachment splits their
					// attachments into kept files, uploads and deletions. A null or empty picker
					// list leaves the field's pending state unchanged.
					ArrayList<EZDrupalAttachment> files = (ArrayList<EZDrupalAttachment>) ((EzImagePicker) findview)
							.getDrupalImagePickerAttachments();
					if (files != null && files.size() != 0) {
						Map<String, ArrayList<EZDrupalAttachment>> attack = new HashMap<String, ArrayList<EZDrupalAttachment>>();
						attack.put(tag, files);
						setmAttachment(attack);
					}

				} else if (findview instanceof EzTagShowView) {
					mFields.put(tag, ((EzTagShowView) findview).getChoselList());
					mChangedFields.put(tag, ((EzTagShowView) findview).getChoselList());// 修改后的表墙标签

				} else if (findview instanceof TextView) {
					String value = ((TextView) findview).getText().toString();

					ArrayList<String> list = new ArrayList<String>();
					if (!TextUtils.isEmpty(value)) {
						list.add(value);
					}
					mFields.put(tag, list);
					mChangedFields.put(tag, list);
				}else if(findview instanceof EzSimpleDraweeView){
					// A null data url leaves the field untouched, while an empty string stores an
					// empty list.
					String value = ((EzSimpleDraweeView) findview).getDataUrl();
					if(value != null){
						ArrayList<String> list = new ArrayList<String>();
						if (!TextUtils.isEmpty(value)) {
							list.add(value);
						}
						mFields.put(tag, list);
						mChangedFields.put(tag, list);
					}


				}
			}
		}
	}

	/**
	 * Builds a flat map for an EzViewRootFrame: an ezMap entry built from the field names, then
	 * each field as a string, a JSONArray of fid/url objects, a JSONArray of term ids, or a single
	 * string. The view must be an EzViewRootFrame or the cast below throws ClassCastException.
	 */
	public void showFields(View view) {
		Map<String, Object> obj;
		try {
			obj = new HashMap<String, Object>();
			String ezValue = "";
			Iterator<Entry<String, Object>> iter = mFields.entrySet().iterator();
			while (iter.hasNext()) {
				Entry<String, Object> entry = iter.next();
				String name = entry.getKey();
				Object value = entry.getKey();
				ezValue += name + ":" + value + ",";
			}
			if (ezValue != null && ezValue.length() != 0) {
				// Cuts the trailing comma the loop added; an empty mFields yields an empty string
				// and ends the method without touching the view.
				ezValue = ezValue.substring(0,ezValue.length()-1);
				obj.put("ezMap", ezValue);
			}else{
				return;
			}
			iter = mFields.entrySet().iterator();
			while (iter.hasNext()) {
				Entry<String, Object> entry = iter.next();
				String name = entry.getKey();
				Object value = entry.getValue();
				if (value instanceof String) {
					obj.put(name, (String) value);
				} else if (value instanceof ArrayList) {
					if (((ArrayList<?>) value).size() > 0) {
						Object first = ((ArrayList<?>) value).get(0);
						if (first instanceof EZDrupalFile) {
							JSONArray jFiles = new JSONArray();
							for (int i = 0; i < ((ArrayList<EZDrupalFile>) value).size(); i++) {
								EZDrupalFile file = ((ArrayList<EZDrupalFile>) value).get(i);
								JSONObject jobj = new JSONObject();
								jobj.put("fid", file.mFid);
								jobj.put("url", file.mUrl);
								jFiles.put(jobj);
							}
							obj.put(name, jFiles);
						} else if (first instanceof EzDrupalTerm) {
							JSONArray jTerm = new JSONArray();
							for (int i = 0; i < ((ArrayList<EzDrupalTerm>) value).size(); i++) {
								EzDrupalTerm t = ((ArrayList<EzDrupalTerm>) value).get(i);
								jTerm.put(i, t.tid);
							}
							obj.put(name, jTerm);
						} else if (first instanceof String) {
							// Example: ["a","b"] becomes a two-element JSONArray, while ["a"] is
							// put as just "a".
							if (((ArrayList<String>) value).size() > 1) {
								JSONArray jTerm = new JSONArray();
								for (int i = 0; i < ((ArrayList<String>) value).size(); i++) {
									String t = ((ArrayList<String>) value).get(i);
									jTerm.put(i, t);
								}
								obj.put(name, jTerm);
							} else {
								obj.put(name, (String) first);
							}
						}
					}
				}
			}
			// The content data is handed over only after every field converted without a
			// JSONException.
			EzViewRootFrame m = (EzViewRootFrame) view;
			MapItem imapItem = new MapItem();
			imapItem.setMap(obj);
			m.setContentData(imapItem);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Fields are added on top of those already in mFields rather than replacing them; getNode
	 * clears the maps first. Parse errors are printed and leave the fields as they were.
	 */
	public void parseFromString(String entityContent) {
		this.json = entityContent;
		JSONObject jobj;
		try {
			jobj = new JSONObject(entityContent);
			parseFromString(jobj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public String getJson() {
		return json;
	}

	/**
	 * 根据网络返回的json数据初始化id
	 */
	public void initIdFromNet(String entityContent) {
		// Only a non-empty id under mIDName replaces mID; a reply without it, or text that is not
		// valid JSON, leaves the id unchanged.
		try {
			JSONObject obj = new JSONObject(entityContent);
			if (!obj.isNull(mIDName)) {
				String id = obj.getString(mIDName);
				if (!TextUtils.isEmpty(id)) {
					setId(id);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Filled only from a string-valued pids key, parsed by EzParseJson2Map; an array under pids
	 * leaves it as it was.
	 */
	Map<String, Object> pidMap = new HashMap<String, Object>();
	/**
	 * Classifies each key by the shape of its value. A JSONObject field is decided by its und
	 * entry, a JSONArray is kept as is unless empty, and scalars are stored under their own key,
	 * with type and the id key handled specially.
	 */
	public void parseFromString(JSONObject obj) throws JSONException{
		Iterator<String> iter = obj.keys();
		while (iter.hasNext()) {
			String key = iter.next();
			Object value = obj.get(key);
			if (value instanceof JSONObject) {
				JSONObject objField = (JSONObject) value;
				if (objField != null) {
					// An object without und, or with und null, is kept as the raw JSONObject,
					// which getFieldEntity can later wrap.
					if (objField.isNull("und")) {
						mFields.put(key, objField);
					} else if (!(objField.get("und") instanceof JSONObject)) {
						// Reached when und is not an object; it is cast to JSONArray. When und is
						// itself an object, nothing is stored for this key.
						JSONArray und = (JSONArray) objField.get("und");
						if (und != null && und.length() > 0) {
							// An und holding a single null element, serialised as [null], is
							// stored as the raw object.
							if(und.toString().equals("[null]")){
								mFields.put(key, objField);
							}else {
								// Only the first element decides the shape; later elements are
								// cast to JSONObject and read with getString, which throws
								// JSONException if one lacks the key and ends the whole parse. A
								// first element with none of the tested keys leaves the field out
								// of mFields.
								JSONObject item = (JSONObject) und.get(0);
								if (item != null && !item.isNull("fid") && !item.isNull("uri")) {
									ArrayList<EZDrupalFile> filelist = new ArrayList<EZDrupalFile>();
									for (int i = 0; i < und.length(); i++) {
										item = (JSONObject) und.get(i);
										EZDrupalFile attach = new EZDrupalFile();
										attach.mUrl = item.getString("uri");
										attach.mFid = item.getString("fid");
										attach.mName = item.getString("filename");
										filelist.add(attach);
									}
									mFields.put(key, filelist);
								} else if (item != null && !item.isNull("tid")) {
									ArrayList<EzDrupalTerm> tagList = new ArrayList<EzDrupalTerm>();
									for (int i = 0; i < und.length(); i++) {
										EzDrupalTerm tag = new EzDrupalTerm();
										item = (JSONObject) und.get(i);
										tag.tid = item.getString("tid");
										tagList.add(tag);
									}
									mFields.put(key, tagList);
								} else if (item != null && !item.isNull("uid")) {
									// Each element overwrites the user id, so with several entries
									// the stored user holds the last uid.
									EzDrupalUser user = new EzDrupalUser();
									ArrayList<String> list = new ArrayList<String>();
									for (int i = 0; i < und.length(); i++) {
										item = (JSONObject) und.get(i);
										String valueItem = item.getString("uid");
										user.setId(valueItem);
									}
									mFields.put(key, user);
								} else if (item != null && !item.isNull("target_id")) {
									ArrayList<String> list = new ArrayList<String>();
									for (int i = 0; i < und.length(); i++) {
										item = (JSONObject) und.get(i);
										String valueItem = item.getString("target_id");
										list.add(valueItem);
									}
									mFields.put(key, list);
								} else if (item != null && !item.isNull("value")) {
									ArrayList<String> list = new ArrayList<String>();
									for (int i = 0; i < und.length(); i++) {
										item = (JSONObject) und.get(i);
										String valueItem = item.getString("value");
										list.add(valueItem);
									}
									mFields.put(key, list);
								}
							}
						} else {
							mFields.put(key, objField);
						}
					}
				}
			} else if (value instanceof JSONArray) {
				// An empty array becomes an empty List<String>, so getListFieldEntity returns an
				// empty list for it; a non-empty array stays a JSONArray.
				if (((JSONArray) value).length() == 0) {
					List<String> lNullList = new ArrayList<String>();
					mFields.put(key, lNullList);

				} else {
					mFields.put(key, value);
				}
			} else {
				// Apart from type, pids and the id key, every branch stores the value unchanged
				// under its key, the same as the final else. A type value must be a String or the
				// cast to mType throws ClassCastException.
				if (key.equals("type")) {
					mFields.put("type", value);
					mType = (String) value;
				} else if (key.equals("uid")) {
					mFields.put("uid", value);
				}else if (key.equals("name")) {
					mFields.put("name", value);

				} else if (key.equals("title")) {
					mFields.put("title", value);

				} else if (key.equals("created")) {
					mFields.put("created", value);
				} else if (key.equals("pids")){
					if(value != null && !(value instanceof JSONArray)){
						MapItem mapItem = EzParseJson2Map.parseJsonFromObject((String)value);
						pidMap = mapItem.getMap();
					}
				} else if (key.equals(mIDName)) {
					// Matches only once mIDName is set; an empty id stores nothing, so the key is
					// then absent from mFields.
					String id = obj.getString(mIDName);
					if (!TextUtils.isEmpty(id)) {
						setId(id);
					}
				} else if(key.equals("field_user_avatar")){
					mFields.put("field_user_avatar", value);
				} else if(key.equals("field_nickname")){
					mFields.put("field_nickname", value);
				} else if (key.equals("username")){
					mFields.put("username", value);
				} else {
					mFields.put(key, value);
				}
			}
		}
	}

	/**
	 * Writes both maps so the type goes out with the next create or update.
	 */
	public void setType(String type) {
		mType = type;
		mFields.put("type", mType);
		mChangedFields.put("type", mType);
	}

	public String getType() {
		return mType;
	}

	/**
	 * Once mIDName is set, the id is written to both maps and so is submitted; calling setIDName
	 * first lets a later setId reach the form.
	 */
	public void setId(String Id) {
		mID = Id;
		if (mIDName != null) {
			mChangedFields.put(mIDName, mID);
			mFields.put(mIDName, mID);
		}

	}

	public String getID() {
		return mID;
	}

	/**
	 * Writes the current mID, possibly null, under the new name in both maps; getSubmitData sends
	 * a null there as an empty string.
	 */
	public void setIDName(String IdName) {
		mIDName = IdName;
		mChangedFields.put(mIDName, mID);
		mFields.put(mIDName, mID);
	}

	public String getmIDName() {
		return mIDName;
	}

	/**
	 * 附加一个文件
	 * 
	 * @param filePath
	 */
	public void attachFile(String fieldName, EZDrupalAttachment filePath) {
		// 获取数组对于的文件列表
		List<String> fileList = mAttachFiles.get(fieldName);
		// The new list is registered in the map before anything is added, so later adds go
		// straight into mAttachFiles. Only the attachment's url is stored, and only if that string
		// is not already queued for the field.
		if (fileList == null) {
			fileList = new ArrayList<String>();
			mAttachFiles.put(fieldName, fileList);
		}
		boolean isThere = false;
		// 检查文件是否已在列表中
		if (fileList != null && fileList.size() > 0) {
			for (int i = 0; i < fileList.size(); i++) {

				if (fileList.get(i).equals(filePath.getUrl())) {
					isThere = true;
				}

			}
		}
		if (isThere != true) {
			fileList.add(filePath.getUrl());
		}

	}

	/**
	 * Removes a matching path from the field's upload queue; an unknown field or path changes
	 * nothing.
	 */
	public void removeAttachRequest(String fieldName, String filePath) {
		List<String> fileList = mAttachFiles.get(fieldName);
		if (fileList != null && fileList.size() > 0) {
			for (int i = 0; i < fileList.size(); i++) {

				if (fileList.get(i).equals(filePath)) {
					fileList.remove(filePath);
				}

			}
		}
	}

	public void removeAttachRequests(String fieldName, List<String> filePaths) {
		for (int i = 0; i < filePaths.size(); i++) {
			removeAttachRequest(fieldName, filePaths.get(i));
		}

	}

	/**
	 * The key stays in mAttachFiles with an empty list, so the map's size still counts this field
	 * when createNode or updateNode decide whether to upload.
	 */
	public void clearAttachRequests(String fieldName) {

		List<String> fileList = mAttachFiles.get(fieldName);
		if (fileList != null) {
			fileList.clear();
		}

	}

	/**
	 * Removes a matching fid from the field's delete queue; an unknown field or fid changes
	 * nothing.
	 */
	public void removeDeleteRequests(String fieldName, String filePath) {
		List<String> fileList = mDeleteFiles.get(fieldName);
		if (fileList != null && fileList.size() > 0) {
			for (int i = 0; i < fileList.size(); i++) {

				if (fileList.get(i).equals(filePath)) {
					fileList.remove(filePath);
				}

			}
		}
	}

	public void removeDeleteRequests(String fieldName, List<String> filePaths) {
		for (int i = 0; i < filePaths.size(); i++) {
			removeDeleteRequests(fieldName, filePaths.get(i));
		}

	}

	public void clearDeleteRequests(String fieldName) {

		List<String> fileList = mDeleteFiles.get(fieldName);
		if (fileList != null) {
			fileList.clear();
		}

	}

	/**
	 * 附加一组文件
	 * 
	 * @param filePaths
	 */
	public void attachFiles(String fieldName, List<EZDrupalAttachment> filePaths) {
		for (int i = 0; i < filePaths.size(); i++) {
			attachFile(fieldName, filePaths.get(i));
		}
	}

	/**
	 * 分离一个文件
	 * 
	 * @param fid
	 */
	public void unattachFile(String fieldName, String fid) {
		// Queues a file id for deletion on the next updateNode, skipping an id already queued for
		// this field; createNode does not process this queue.
		List<String> fileList = mDeleteFiles.get(fieldName);
		if (fileList == null) {
			fileList = new ArrayList<String>();
			mDeleteFiles.put(fieldName, fileList);
		}
		boolean isThere = false;
		if (fileList != null && fileList.size() > 0) {
			for (int i = 0; i < fileList.size(); i++) {
				if (fileList.get(i).equals(fid)) {
					isThere = true;
				}
			}
		}
		if (!isThere) {
			fileList.add(fid);
		}
	}

	/**
	 * 分离一组文件
	 * 
	 * @param fids
	 */
	public void unattachFiles(String fieldName, List<String> fids) {
		for (int i = 0; i < fids.size(); i++) {
			unattachFile(fieldName, fids.get(i));
		}
	}

	/**
	 * 设置非数组类型字段值
	 * 
	 * @param fieldName
	 * @param obj
	 */
	public void setField(String fieldName, Object obj) {

		// 普通值
		if (obj instanceof String) {

			// These names are stored as bare strings and submitted under their own name; any other
			// string is wrapped in a one-element list. Example: setField("body","hi") stores
			// ["hi"] and getSubmitData sends body[und][0][value]=hi.
			if (fieldName.equals("id") || fieldName.equals("title") || fieldName.equals("type") || fieldName.equals("uid") || fieldName.equals("status")
					|| fieldName.equals("nid") || fieldName.equals("vid")) {
				mChangedFields.put(fieldName, obj);
				mFields.put(fieldName, obj);

			} else {
				List<String> und = new ArrayList<String>();
				und.add((String) obj);
				mChangedFields.put(fieldName, und);
				mFields.put(fieldName, und);
			}
			// mID follows what mFields holds under mIDName. If that key is absent, mID stays as it
			// is.
			if (mFields.get(mIDName) != null) {
				setId((String) mFields.get(mIDName));
			}
		}
		// 相关节点类型
		else {
			// Non-string values are stored as given; getSubmitData later picks their form keys
			// from the value's type.
			mChangedFields.put(fieldName, obj);
			mFields.put(fieldName, obj);
		}
	}

	/**
	 * 设置一组字段值
	 * 
	 * @param fields
	 */
	public void setFields(Map<String, Object> fields) {
		// Applies setField per entry in the map's iteration order, so every entry is also marked
		// as changed.
		Iterator<Entry<String, Object>> iter = fields.entrySet().iterator();
		while (iter.hasNext()) {
			Entry<String, Object> entry = iter.next();
			String name = entry.getKey();
			Object value = entry.getValue();
			setField(name, value);
		}
	}

	/**
	 * 获取字段值
	 * 
	 * @param fieldName
	 * @return
	 */
	public Object getFiledValue(String fieldName) {
		return mFields.get(fieldName);
	}

	/**
	 * 获取节点数据
	 * 
	 * @return
	 */
	public Map<String, Object> getFields() {
		// Returns the live map, not a copy; edits made through it bypass mChangedFields and are
		// not submitted.
		return mFields;

	}
	
	
	/**
	 * 获取已修改的节点数据
	 * @return
	 */
	public Map<String, Object> getChangedFields() {
		// Returns the live map; whatever it holds when a submit runs is exactly what getSubmitData
		// sends.
		return mChangedFields;

	}
	
	
	/**
	 * 下面的方法只获取的是第一个字段值
	 * @param fieldName
	 * @return
	 */
	public Object getSingleFieldValue(String fieldName) {
		// Example: ["a","b"] gives "a", an empty list gives null, and a non-list value such as a
		// String or JSONObject is returned as is.
		Object object = mFields.get(fieldName);
		if (object == null) {
			object = null;
		} else {
			if (object instanceof List<?>) {
				List<?> mList = (List<?>) object;
				if (mList != null && mList.size() > 0) {
					object = ((List<?>) object).get(0);
				}

				else {
					object = null;
				}
			}
		}
		return object;
	}

	/**
	 * It is reset to true only inside the create or update success handler that reports the
	 * failure, so a failed upload or delete turns the next successful submit into failure(null).
	 */
	private boolean uploadResult = true; // 用来主动改变上传回调的值， 当图片全部上传失败时，主动地将callback返回一个失败信息
	/**
	 * Number of async calls in the current stage and how many have replied; uploads count fields,
	 * deletes count file ids. Both are shared, so stages must not run at the same time.
	 */
	private int mNodeUpLoadCount = 0;
	private int mNodeUpLoadIndex = 0;

	/**
	 * 提交数据创建节点
	 */
	private void createNodeToNet() {

		// Submits getSubmitData(0); on success the changed map is cleared and the new id is read
		// from the reply under mIDName.
		EzDrupalHelper.createNode(mUrl, getSubmitData(0), new Callback<String>() {

			@Override
			public void success(String arg0, Response arg1) {
				// 上传成功后将上传的信息进行清空

				mChangedFields.clear();
				initIdFromNet(arg0);
				// A server success after a failed upload or delete is reported to the caller as
				// failure(null).
				if (uploadResult == false) {
					uploadResult = true;
					mCallback.failure(null);
				} else {
					mCallback.success(arg0, arg1);
				}
			}

			@Override
			public void failure(RetrofitError arg0) {

				if (arg0 != null) {
					String str = arg0.toString();
					if (!str.contains("timeout")) {
						if (str.contains("failed to connect")) {
						}
					}
				}
				mCallback.failure(arg0);

			}
		});
	}

	/**
	 * 提交修改的数据更新节点
	 */
	private void updateNodeToNet() {
		// Targets mUrl and mID, so the id must be set before updateNode. Unlike create, the
		// caller's success receives an empty string instead of the reply body.
		EzDrupalHelper.updateNode(mUrl, mID, getSubmitData(1), new Callback<String>() {

			@Override
			public void success(String arg0, Response arg1) {

				mChangedFields.clear();
				initIdFromNet(arg0);
				if (uploadResult == false) {
					uploadResult = true;
					mCallback.failure(null);
				} else {
					mCallback.success("", arg1);
				}

			}

			@Override
			public void failure(RetrofitError arg0) {

				if (arg0 != null) {
					String str = arg0.toString();
					if (!str.contains("timeout")) {
						if (str.contains("failed to connect")) {
						}
					}
				}
				mCallback.failure(arg0);
			}
		});

	}

	/**
	 * Sends one multipart request per field in mAttachFiles, all started together; replies may
	 * arrive in any order, and the submit starts when the number of replies, successes and
	 * failures alike, equals the number of fields.
	 */
	private void uploadFidsToNet(final int nodeFlag) {

		mNodeUpLoadIndex = 0;
		mNodeUpLoadCount = mAttachFiles.size();

		Iterator<Entry<String, List<String>>> iter = mAttachFiles.entrySet().iterator();

		while (iter.hasNext()) {
			// The raw cast relies on every list in mAttachFiles being an ArrayList, as attachFile,
			// setmAttachment and setmAttachmentList create.
			Entry<String, ArrayList<String>> entry = (Entry<String, ArrayList<String>>) (Entry) iter.next();
			final String field_name = entry.getKey();
			ArrayList<String> urls = entry.getValue();

			MultipartTypedOutput multipartTypedOutput = new MultipartTypedOutput();
			
			
			
			for (String url : urls) {
				File file = new File(url);
				multipartTypedOutput.addPart("files[" + file.getName().replace(" ", "") + "]", new TypedFile("multipart/form-data", file));
			}
			EzDrupalHelper.upLoadFile(multipartTypedOutput, new Callback<String>() {

				@Override
				public void success(String arg0, Response arg1) {
					EzNodeImgParse2 drupalParser = new EzNodeImgParse2();
					// The reply is parsed into EZDrupalFile entries whose fids getSubmitData later
					// sends for this field.
					ArrayList<EZDrupalFile> npl = drupalParser.parseNode(arg0);
					mNodeUpLoadIndex = mNodeUpLoadIndex + 1;
					List<EZDrupalFile> slist = null;
					// For create, the uploaded files replace the field; for update, they are
					// appended to the files already in mChangedFields, such as those kept by
					// setmAttachment.
					if (nodeFlag == 0) {
						mFields.put(field_name, npl); // 填充 mFields ， 这一步获取的是标准的文件
						mChangedFields.put(field_name, npl); // 上传之后文件的属性值，替换修改属性

						if (mNodeUpLoadCount == mNodeUpLoadIndex) {
							// 清除上传前的请求信息，释放空间
							mAttachFiles.clear();
							mNodeUpLoadCount = 0;
							mNodeUpLoadIndex = 0;
							createNodeToNet();
						}
					} else {// 更新
						slist = (ArrayList<EZDrupalFile>) mChangedFields.get(field_name);
						if (slist == null) {
							slist = new ArrayList<EZDrupalFile>();
						}
						slist.addAll(npl);
						mChangedFields.put(field_name, slist);
						mFields.put(field_name, slist);

						if (mNodeUpLoadCount == mNodeUpLoadIndex) {
							// 清除上传前的请求信息，释放空间
							mAttachFiles.clear();
							mNodeUpLoadCount = 0;
							mNodeUpLoadIndex = 0;
							updateNodeToNet();
						}
					}

					

				}

				@Override
				public void failure(RetrofitError arg0) {
					// A failed field still counts toward completion so the submit still runs; the
					// field keeps its earlier value and the caller later gets failure(null).
					uploadResult = false; // 当图片上传失败的时候，主动地将回调的值设置为false
					mNodeUpLoadIndex = mNodeUpLoadIndex + 1;
					if (mNodeUpLoadCount == mNodeUpLoadIndex) {

						if (nodeFlag == 0) {
							mAttachFiles.clear();
							mNodeUpLoadCount = 0;
							mNodeUpLoadIndex = 0;
							createNodeToNet();
						} else {
							mAttachFiles.clear();
							mNodeUpLoadCount = 0;
							mNodeUpLoadIndex = 0;
							updateNodeToNet();

						}
					}

				}
			});
		}
	}
	
	/**
	 * The count here is the total number of ids across all fields, because one delete request is
	 * sent per fid.
	 */
	private void deleteFidsToNet(final int nodeFlag) {
		mNodeUpLoadIndex = 0;
		mNodeUpLoadCount = 0;
		for (List<String> fidList : mDeleteFiles.values()) {
			mNodeUpLoadCount += fidList.size();
		}
		Iterator<Entry<String, List<String>>> iter = mDeleteFiles.entrySet().iterator();
		while (iter.hasNext()) {
			Entry<String, ArrayList<String>> entry = (Entry<String, ArrayList<String>>) (Entry) iter.next();
			final String field_name = entry.getKey();
			ArrayList<String> fids = entry.getValue();
			for (int i = 0; i < fids.size(); i++) {
				final String fid = fids.get(i);
				EzDrupalHelper.deleteFile(fid, new Callback<String>() {

					@Override
					public void success(String arg0, Response arg1) {
						mNodeUpLoadIndex = mNodeUpLoadIndex + 1;
						// A field with no changed value gets an explicit null, which getSubmitData
						// sends as an empty value under the bare field name.
						List<EZDrupalFile> sfile = (List<EZDrupalFile>) mChangedFields.get(field_name);
						if(sfile == null){
							mChangedFields.put(field_name, null);
						}

						if (mNodeUpLoadIndex == mNodeUpLoadCount) {
							// 清除删除前的请求信息，释放空间
							mNodeUpLoadIndex = 0;
							mNodeUpLoadCount = 0;
							mDeleteFiles.clear();

							// 删除成功之后，此时没有附件上传，就可以直接提交表单数据。否则继续上传附件。
							if (mAttachFiles.size() > 0) {
								// nodeFlag is passed on so the upload stage ends in the same kind
								// of submit.
								uploadFidsToNet(nodeFlag);
							} else {
								updateNodeToNet();
							}
						}
					}

					@Override
					public void failure(RetrofitError arg0) {
						mNodeUpLoadIndex = mNodeUpLoadIndex + 1;
						// 如果删除失败，则将未删除的文件加回修改字段
						List<EZDrupalFile> sfile = (List<EZDrupalFile>) mChangedFields.get(field_name);
						// The check compares fids, so a file also kept by setmAttachment is not
						// added twice.
						if(sfile != null){
							boolean notThere = true;
							for(int i =0;i < sfile.size();i++){
								if(sfile.get(i).mFid.equals(fid)){
									notThere = false;
								}
							}
							if(notThere){
								EZDrupalFile lsfile = new EZDrupalFile();
								lsfile.mFid = fid;
								sfile.add(lsfile);
							}

						}else{
							// With no changed list the field is sent empty, as in the success
							// case.
							mChangedFields.put(field_name, null);
						}


						uploadResult = false;// 当图片删除失败的时候，主动地将回调的值设置为false
						if (mNodeUpLoadIndex == mNodeUpLoadCount) {
							// 清除删除前的请求信息，释放空间
							mNodeUpLoadIndex = 0;
							mNodeUpLoadCount = 0;
							mDeleteFiles.clear();

							// 删除失败，此时继续调用上传功能
							if (mAttachFiles.size() > 0) {
								uploadFidsToNet(nodeFlag);
							} else {
								updateNodeToNet();
							}
						}

					}
				});
			}
		}
	}

	/**
	 * Splits each field's attachments by their update flag: kept files become the field's file
	 * list in mChangedFields, added ones queue their local urls for upload, deleted ones queue
	 * their fids. Example: KEEP fid 7 plus ADD of a local path gives mChangedFields[field]=[file
	 * 7] and mAttachFiles[field]=[path]; after the update uploads, the new fid is appended after
	 * 7.
	 */
	public void setmAttachment(final Map<String, ArrayList<EZDrupalAttachment>> attach) {
		// 遍历每一个需要修改的字段
		Iterator<Entry<String, ArrayList<EZDrupalAttachment>>> iter = attach.entrySet().iterator();
		while (iter.hasNext()) {
			Entry<String, ArrayList<EZDrupalAttachment>> entry = iter.next();
			String key = entry.getKey();
			ArrayList<EZDrupalAttachment> list = entry.getValue();
			List<EZDrupalFile> lList = new ArrayList<EZDrupalFile>();
			ArrayList<String> lAddList = new ArrayList<String>();
			ArrayList<String> lDelList = new ArrayList<String>();
			// 遍历每个字段下的附件数组
			for (int i = 0; i < list.size(); i++) {
				EZDrupalAttachment attachl = list.get(i);
				// An update value other than the three constants adds the attachment nowhere.
				switch (attachl.getUpdate()) {
				case EZDrupalAttachment.UPDATE_ADD:// 新增的附件,需要上传
					lAddList.add(attachl.getUrl());
					break;
				case EZDrupalAttachment.UPDATE_DELETE:// 删除的附件，需要删除
					lDelList.add(attachl.getFid());
					break;
				case EZDrupalAttachment.UPDATE_KEEP:// 已有的附件，不需要上传
					EZDrupalFile file = new EZDrupalFile();
					file.mFid = attachl.getFid();
					file.mName = attachl.getName();
					file.mUrl = attachl.getUrl();
					lList.add(file);
				}
			}
			if (lList.size() > 0) {
				mChangedFields.put(key, lList);// 标准文件保留、新增已上传的附件，其他都删掉
			}
			if (lAddList.size() > 0) {
				// Puts replace rather than merge, so paths queued earlier by attachFile for this
				// field are discarded; a field with no kept files leaves its mChangedFields entry
				// as it was.
				mAttachFiles.put(key, lAddList);// 这里保存的是新增的附件，需要上传
			}
			if (lDelList.size() > 0) {
				mDeleteFiles.put(key, lDelList);// 需要删除的附件
			}
		}

	}
	
	/**
	 * Same splitting as setmAttachment for callers holding List values.
	 */
	public void setmAttachmentList(final Map<String, List<EZDrupalAttachment>> attach) {
		// 遍历每一个需要修改的字段
		Iterator<Entry<String, List<EZDrupalAttachment>>> iter = attach.entrySet().iterator();
		while (iter.hasNext()) {
			Entry<String, ArrayList<EZDrupalAttachment>> entry = (Entry<String, ArrayList<EZDrupalAttachment>>) (Entry) iter.next();
			String key = entry.getKey();
			// Each list must really be an ArrayList or this assignment throws ClassCastException.
			ArrayList<EZDrupalAttachment> list = entry.getValue();
			List<EZDrupalFile> lList = new ArrayList<EZDrupalFile>();
			ArrayList<String> lAddList = new ArrayList<String>();
			ArrayList<String> lDelList = new ArrayList<String>();
			// 遍历每个字段下的附件数组
			for (int i = 0; i < list.size(); i++) {
				EZDrupalAttachment attachl = list.get(i);
				switch (attachl.getUpdate()) {
				case EZDrupalAttachment.UPDATE_ADD:// 新增的附件,需要上传
					lAddList.add(attachl.getUrl());
					break;
				case EZDrupalAttachment.UPDATE_DELETE:// 删除的附件，需要删除
					lDelList.add(attachl.getFid());
					break;
				case EZDrupalAttachment.UPDATE_KEEP:// 已有的附件，不需要上传
					EZDrupalFile file = new EZDrupalFile();
					file.mFid = attachl.getFid();
					file.mName = attachl.getName();
					file.mUrl = attachl.getUrl();
					lList.add(file);
				}
			}
			if (lList.size() > 0) {
				mChangedFields.put(key, lList);// 标准文件保留、新增已上传的附件，其他都删掉
			}
			if (lAddList.size() > 0) {
				mAttachFiles.put(key, lAddList);// 这里保存的是新增的附件，需要上传
			}
			if (lDelList.size() > 0) {
				mDeleteFiles.put(key, lDelList);// 需要删除的附件
			}
		}

	}

	/**
	 * 将修改过的字段转换为提交的表单数据
	 * 
	 * @return
	 */
	public Map<String, String> getSubmitData(int type) {
		// The result depends only on mChangedFields and the current uid, whatever type is passed.
		Map<String, String> fields = new HashMap<String, String>();
		Iterator<Entry<String, Object>> iter = mChangedFields.entrySet().iterator();
		while (iter.hasNext()) {
			Entry<String, Object> entry = iter.next();
			String name = entry.getKey();
			Object value = entry.getValue();

			// Null values and, below, empty lists are sent as an empty string under the name with
			// any [und] removed, e.g. field_img[und] becomes field_img.
			if (value == null) {
				value = "";
				name = name.replace("[und]", "");

			}
			// A List that is not an ArrayList matches none of these branches and is left out of
			// the form.
			if (value instanceof ArrayList) {
				ArrayList<?> list = (ArrayList<?>) value;
				if (list.size() == 0) {
					name = name.replace("[und]", "");
					value = "";
					fields.put(name, (String) value);
				}
				// Element type is judged from the first element only. Example: files with fids 3
				// and 9 give field_img[und][0][fid]=3, field_img[und][0][display]=1,
				// field_img[und][1][fid]=9 and field_img[und][1][display]=1.
				if (list.size() > 0 && list.get(0) instanceof EZDrupalFile) {
					for (int i = 0; i < list.size(); i++) {
						EZDrupalFile item = (EZDrupalFile) list.get(i);
						String fids = item.mFid;
						String key = name + "[und][" + i + "][fid]";
						String diaplay = name + "[und][" + i + "][display]";
						fields.put(diaplay, "1");
						fields.put(key, fids);
					}

				} else if (list.size() > 0 && list.get(0) instanceof EZDrupalEntity) {
					// Referenced entities are sent by their ids; an entity with a null id puts a
					// null value.
					for (int i = 0; i < list.size(); i++) {
						EZDrupalEntity item = (EZDrupalEntity) list.get(i);
						String id = item.getID();
						String key = name + "[und][" + i + "][target_id]";
						fields.put(key, id);
					}
				} else if (list.size() > 0 && list.get(0) instanceof EzDrupalTerm) {
					for (int i = 0; i < list.size(); i++) {
						EzDrupalTerm item = (EzDrupalTerm) list.get(i);
						String tid = item.tid;
						String key = name + "[und][" + i + "][tid]";
						fields.put(key, tid);
					}
				} else if (list.size() > 0 && list.get(0) instanceof com.ez08.module.qz17.model.EzDrupalTerm) {
					// Terms from the qz17 model use a [value] key with their termID, while
					// EzDrupalTerm uses [tid].
					for (int i = 0; i < list.size(); i++) {
						com.ez08.module.qz17.model.EzDrupalTerm item = (com.ez08.module.qz17.model.EzDrupalTerm) list.get(i);
						String tid = item.termID;
						String key = name + "[und][" + i + "][value]";
						fields.put(key, tid);
					}
				} else if (list.size() > 0 && list.get(0) instanceof String) {
					for (int i = 0; i < list.size(); i++) {
						String item = (String) list.get(i);
						String key = name + "[und][" + i + "][value]";
						fields.put(key, item);
					}
				} else if (list.size() > 0 && list.get(0) instanceof EZAtherModle) {
					// Each map entry becomes its own sub-key, e.g. {"lat":"1"} at index 0 gives
					// name[und][0][lat]=1.
					for (int i = 0; i < list.size(); i++) {
						EZAtherModle ezAtherModle = (EZAtherModle) list.get(i);
						Map<String, String> map1 = ezAtherModle.map;
						Iterator<Entry<String, String>> iterator = map1.entrySet().iterator();
						while (iterator.hasNext()) {
							Entry<String, String> entry1 = iterator.next();
							String keyname = entry1.getKey();
							String valuename = entry1.getValue();
							fields.put(name + "[und][" + i + "][" + keyname + "]", valuename);
						}
					}
				} else if (list.size() > 0 && list.get(0) instanceof EzString) {
					// Only the first EzString is sent, under the bare field name.
					EzString ezString = (EzString) list.get(0);
					fields.put(name, ezString.value);
				}

			} else if (value instanceof EzDrupalUser) {
				EzDrupalUser item = (EzDrupalUser) value;
				String id = item.getID();
				// A user value is sent under a key ending in [uid].
				String key = name + "[und][" + 0 + "][uid]";
				fields.put(key, id);
			} else if (value instanceof EZDrupalEntity) {
				EZDrupalEntity item = (EZDrupalEntity) value;
				String id = item.getID();
				String key = name + "[und][" + 0 + "][target_id]";
				fields.put(key, id);
			} else if (value instanceof String) {
				fields.put(name, (String) value);
			}

		}

		// An explicit uid, even the empty string produced from a null value, is kept; the current
		// user's id goes in only when no uid key was produced.
		if (fields.get("uid") == null) {
			fields.put("uid", EzAuthHelper.getUid());// 未设置uid时提交当前用户的uid
		}

		return fields;
	}

	/**
	 * The stored value must be a JSONObject, as kept for object fields without und data; any other
	 * type makes the cast throw ClassCastException.
	 */
	public EZDrupalEntity getFieldEntity(String fieldName) {
		EZDrupalEntity entity = null;
		if (mFields.get(fieldName) != null) {
			entity = new EZDrupalEntity((JSONObject) mFields.get(fieldName));

		}

		return entity;
	}

	public List<EZDrupalEntity> getListFieldEntity(String fieldName) {
		List<EZDrupalEntity> list = new ArrayList<EZDrupalEntity>();
		try {
			Object value = mFields.get(fieldName);
			// A List value, such as the empty list stored for an empty JSON array, yields an empty
			// list; a missing field yields null; otherwise the value must be a JSONArray of
			// objects, each parsed into a new entity. A JSONException part-way returns the
			// entities built so far.
			if (value instanceof List) {
				return list;
			}
			JSONArray item = (JSONArray) value;
			if (item == null) {
				list = null;
			} else {
				for (int i = 0; i < item.length(); i++) {
					JSONObject obj = (JSONObject) item.get(i);
					EZDrupalEntity entity = new EZDrupalEntity(obj);
					list.add(entity);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 获取节点的主要实现
	 * 
	 * @param callback
	 */
	public void getNode(final Callback callback) {
		mReadTime = System.currentTimeMillis();
		mCallback = callback;
		EzDrupalHelper.getNode(mUrl, mID, new Callback<String>() {

			@Override
			public void success(String arg0, Response arg1) {
				// All four maps are cleared before parsing, so local edits and queued files are
				// discarded and mFields mirrors the reply, whose raw text is also kept in json.
				mFields.clear();
				mChangedFields.clear();
				mAttachFiles.clear();
				mDeleteFiles.clear();
				parseFromString(arg0);
				mCallback.success(arg0, arg1);

			}

			@Override
			public void failure(RetrofitError arg0) {
				if (arg0 != null) {
					String str = arg0.toString();
					if (!str.contains("timeout")) {
						if (str.contains("failed to connect")) {
						}
					}
				}
				mCallback.failure(arg0);

			}
		});
	}

	/**
	 * Returns the live queue; edits made through it change what the next createNode or updateNode
	 * uploads.
	 */
	public Map<String, List<String>> getmAttachFiles() {
		return mAttachFiles;
	}

	public Map<String, List<String>> getmDeleteFiles() {
		return mDeleteFiles;
	}

}
