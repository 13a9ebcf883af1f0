/*
 * Wraps a user entity and reads typed values out of its field map mFields. The getters accept a
 * field as a list, a plain string or, for some fields, a JSONObject. Most getters take a list's
 * first element and otherwise cast the value to String. The profile methods build EzDrupalProfile
 * objects aimed at profileUrl and send them through the entity's node calls, while getPids chooses
 * between reusing a stored pid and creating a profile. The class also serves as a
 * ForwardActivity.IForward target.
 */
package com.ez08.drupal;

import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.bind.WeChatModel;
import com.ez08.module.bind.WeiboModel;
import com.ez08.module.chat.activity.ForwardActivity;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.tools.SharedPreferencesHelper;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class EzDrupalUser extends EZDrupalEntity implements ForwardActivity.IForward {

	public boolean isOnline = false;

	public EzDrupalUser() {
		mIDName = "user";
	}

	public boolean isChat() {
		return false;
	}

	public String getName() {
		String nickName = "";
		// A list value yields its first element and an empty list yields ""; a string value is
		// used directly, with null turned into "".
		if (mFields.get("field_nickname") instanceof List) {
			@SuppressWarnings("unchecked")
			ArrayList<String> nicknames = (ArrayList<String>) mFields
					.get("field_nickname");
			if (null != nicknames && nicknames.size() > 0) {
				nickName = nicknames.get(0);
			}
		} else {
			nickName = (String) mFields.get("field_nickname");
			if (null == nickName || nickName.equals("")) {
				nickName = "";
			}
		}
		return nickName;
	}

	public String getChatId() {
		return null;
	}

	public String getPicture() {
		String imageurl = null;
		// For a list of EZDrupalFile, the first file's url loses its first nine characters and is
		// appended to EZGlobalProperties.IMAGE_URL. An empty list gives null, and a url shorter
		// than nine characters throws StringIndexOutOfBoundsException. Any other value is cast to
		// String and returned as is.
		if (mFields.get("field_user_avatar") instanceof List) {
			@SuppressWarnings("unchecked")
			ArrayList<EZDrupalFile> fs = (ArrayList<EZDrupalFile>) mFields
					.get("field_user_avatar");
			if (fs.size() == 0) {
				return null;
			} else {
				imageurl = EZGlobalProperties.IMAGE_URL
						+ fs.get(0).mUrl.substring(9);
			}
		} else {
			imageurl = (String) mFields.get("field_user_avatar");
		}

		return imageurl;
	}

	/**
	 * 传入json
	 * 
	 * @param entityContent
	 */
	public EzDrupalUser(String entityContent) {
		super(entityContent);
		mIDName = "user";
	}

	/**
	 * 传入json
	 * 
	 * @param object
	 */
	public EzDrupalUser(JSONObject object) {
		super(object);
		mIDName = "user";
	}

	/**
	 * 重写构造方法
	 * 
	 * @param url
	 * @param fields
	 */
	public EzDrupalUser(String url, Map<String, Object> fields) {
		super(url, fields);
		mIDName = "user";
	}

	/**
	 * Every constructor here sets mIDName to "user", yet this copy reads the id from ef's "uid"
	 * field, which must be present or toString throws.
	 */
	public EzDrupalUser(EZDrupalEntity ef) {
		this(ef.getJson());
		mName = ef.mName;
		setId(ef.getFields().get("uid").toString());
	}

	/**
	 * 重写构造方法
	 * 
	 * @param url
	 * @param uid
	 */
	public EzDrupalUser(String url, String uid) {
		super(url, uid);
		mIDName = "user";
	}

	public String getUid() {
		// An empty string is treated like a missing uid and reported as null.
		String uid = (String) mFields.get("uid");
		if (null == uid || uid.equals("")) {
			return null;
		} else {
			return uid;
		}
	}

	public int getIntegerUid() {
		String uid = (String) mFields.get("uid");
		if (null != uid && !uid.equals("")) {
			// For example, "42" gives 42. A non-numeric uid throws NumberFormatException, and a
			// missing or empty uid gives -1.
			return Integer.parseInt(uid);
		}
		return -1;
	}

	public String getUserName() {
		String userName = (String) mFields.get("name");
		if (null == userName || userName.equals("")) {
			return null;
		} else {
			return userName;
		}
	}

	public String getNickName() {
		String nickName = "";
		// Same list-or-string handling as getName.
		if (mFields.get("field_nickname") instanceof List) {
			ArrayList<String> nicknames = (ArrayList<String>) mFields
					.get("field_nickname");
			if (null != nicknames && nicknames.size() > 0) {
				nickName = nicknames.get(0);
			}
		} else {
			nickName = (String) mFields.get("field_nickname");
			if (null == nickName || nickName.equals("")) {
				nickName = "";
			}
		}

		return nickName;
	}

	@SuppressWarnings("unchecked")
	public String getSetPassFlag() {
		// The value must be an ArrayList or null; a string stored here throws ClassCastException.
		// getPhoneNum, getStaffId, getDepartment, getGroup and the two flag getters follow the
		// same rule.
		ArrayList<String> passFlags = (ArrayList<String>) mFields
				.get("field_set_pass_flag");
		if (null != passFlags && passFlags.size() > 0) {
			return passFlags.get(0);
		} else {
			return "";
		}
	}

	@SuppressWarnings("unchecked")
	public String getPhoneNum() {
		ArrayList<String> phones = (ArrayList<String>) mFields
				.get("field_mobile");
		if (null != phones && phones.size() > 0) {
			return phones.get(0);
		} else {
			return "";
		}
	}
	
	public WeChatModel getWeChat(){
		// Gson rebuilds WeChatModel from the JSONObject's text; a missing "wechat" entry gives
		// null.
		JSONObject obj = (JSONObject)mFields.get("wechat");
		
		if(obj!=null){
		Gson gson = new Gson();
		return gson.fromJson(obj.toString(), WeChatModel.class);
		}else{
			return null;
		}
	}
	
	public WeiboModel getWeibo(){
		if(mFields.get("field_user_weiboid")!=null){
			@SuppressWarnings("unchecked")
			ArrayList<String> weiboid = (ArrayList<String>)mFields.get("field_user_weiboid");
			// Returns an empty WeiboModel only when the first id is non-empty; the result marks
			// that an id exists and carries no data of its own.
			if(weiboid!=null && weiboid.size()>0 && !weiboid.get(0).equals("")){
				return new WeiboModel();
			}else
				return null;
		}else{
			return null;
		}
	}

	/**
	 * 得到用户头像
	 * 
	 * @return
	 */
	public EZDrupalAttachment getHeadImage() {
		String fid = null;
		String url = null;
		String name = null;
		EZDrupalAttachment ein = null;
		// Handles three shapes of the avatar field: a list of EZDrupalFile, a JSONObject, or
		// anything else cast to String.
		if (mFields.get("field_user_avatar") instanceof List) {
			@SuppressWarnings("unchecked")
			ArrayList<EZDrupalFile> fs = (ArrayList<EZDrupalFile>) mFields
					.get("field_user_avatar");
			if (fs.size() == 0) {
				return null;
			} else {
				fid = fs.get(0).mFid;
				// The url is built as in getPicture; fid and name come from the same first file.
				url = EZGlobalProperties.IMAGE_URL
						+ fs.get(0).mUrl.substring(9);
			}
			name = fs.get(0).mName;
			ein = new EZDrupalAttachment();
			ein.setUrl(url);
			ein.setName(name);
			ein.setFid(fid);
		} else if (mFields.get("field_user_avatar") instanceof JSONObject) {
			try {
				// A JSONObject avatar supplies only its "src" url; if "src" is absent, the
				// JSONException makes the result null.
				url = (String) ((JSONObject) mFields.get("field_user_avatar"))
						.get("src");
				ein = new EZDrupalAttachment();
				ein.setUrl(url);
			} catch (JSONException e) {
				ein = null;
				e.printStackTrace();
			}

		} else {
			// Any other value, null included, yields an attachment whose url is that value cast to
			// String.
			url = (String) mFields.get("field_user_avatar");
			ein = new EZDrupalAttachment();
			ein.setUrl(url);
		}

		return ein;
	}

	/**
	 * Relative path that createProfile, updateProfile and getProfile send their requests to.
	 */
	String profileUrl = "entity_profile2";
	
	/**
	 * 添加用户profile
	 * <p>
	 * <h1>parameter:</h1>
	 * <p>
	 * intendName：profile类型<br>
	 * insertMap：键值对数据<br>
	 * callback：返回<br>
	 * Profile:返回profile<br>
	 */
	public EzDrupalProfile createProfile(String intendName,Map insertMap, final Callback<String> callback) {
		EzDrupalProfile profile = new EzDrupalProfile();
		profile.setFields(insertMap);
		profile.setType(intendName);
		profile.setUrl(profileUrl);
		
		// The request is asynchronous, so the profile is returned before the server answers.
		profile.createNode(new Callback<String>() {

			@Override
			public void success(String arg0, Response arg1) {
				// After creation, the user's personal data is fetched again and cached in
				// SharedPreferences under appid + "_user_json", and then updateMyInfo runs again.
				// A failure of this refetch is ignored.
				EzAuthHelper.getPersonalData(getUid(), new Callback<String>() {
					
					@Override
					public void success(String arg0, Response arg1) {
						SharedPreferencesHelper sh=SharedPreferencesHelper.getInstance(EZGlobalProperties.mApplication);
	   					sh.setValue(EzAuthHelper.appid+"_user_json",  arg0);
	   					EzAuthHelper.updateMyInfo();
					}
					
					@Override
					public void failure(RetrofitError arg0) {
						
					}
				});
				
				// Runs before the refetch finishes, so the caller's success fires without waiting
				// for the cache update.
				EzAuthHelper.updateMyInfo();
				callback.success(arg0, arg1);
			}

			@Override
			public void failure(RetrofitError arg0) {
				callback.failure(arg0);
			}
		});
		
		return profile;
	}

	public EzDrupalProfile updateProfile(String uid, String idName,
			Map mFields, final Callback<String> callback) {
		final EzDrupalProfile profile = new EzDrupalProfile();
		// The pid comes from pidMap keyed by uid; a uid with no entry throws NullPointerException.
		profile.setId(pidMap.get(uid).toString());
		profile.setFields(mFields);
		profile.setType(idName);
		profile.setUrl(profileUrl);
		profile.updateNode(callback);
		return profile;
	}

	public EzDrupalProfile getProfile(String uid, String idName,
			final Callback<String> callback) {
		final EzDrupalProfile profile = new EzDrupalProfile();
		profile.setUrl(profileUrl);
		// Same pidMap lookup as updateProfile; a missing uid throws NullPointerException.
		profile.setId(pidMap.get(uid).toString());
		profile.getNode(callback);
		return profile;
	}

	/**
	 * Filled by getActors and never cleared, so repeated calls keep keys from earlier calls.
	 */
	protected Map<String, String> mActors = new HashMap<String, String>();

	public Map<String, String> getActors() {
		// "roles" must be a JSONObject; each key is copied into mActors with its value read as a
		// string.
		JSONObject jsonActor = (JSONObject) mFields.get("roles");
		Iterator<?> keys = jsonActor.keys();
		while (keys.hasNext()) {
			String key = (String) keys.next();
			String value = null;
			try {
				value = jsonActor.getString(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mActors.put(key, value);
		}
		return mActors;
	}

	protected Map<String, String> Pids = new HashMap<String, String>();

	public String getStaffId() {
		@SuppressWarnings("unchecked")
		ArrayList<String> ids = (ArrayList<String>) mFields
				.get("field_staff_id");
		if (null != ids && ids.size() > 0) {
			return ids.get(0);
		} else {
			return "";
		}
	}

	public String getStaffBranch() {
		String sb = "";
		// Checks for ArrayList rather than List; a missing field returns null here, not "". The
		// position, department and roles getters behave the same way.
		if (mFields.get("field_staff_branch") instanceof ArrayList) {
			ArrayList<String> sbs = (ArrayList<String>) mFields
					.get("field_staff_branch");
			if (null != sbs && sbs.size() > 0) {
				sb = sbs.get(0);
			}
		} else {
			sb = (String) mFields.get("field_staff_branch");
		}
		return sb;
	}

	public String getStaffPosition() {
		String sp = "";
		if (mFields.get("field_staff_position") instanceof ArrayList) {
			ArrayList<String> sps = (ArrayList<String>) mFields
					.get("field_staff_position");
			if (null != sps && sps.size() > 0) {
				sp = sps.get(0);
			}
		} else {
			sp = (String) mFields.get("field_staff_position");
		}
		return sp;
	}


	public String getUserDepartment() {
		String ud = "";
		if (mFields.get("field_user_department") instanceof ArrayList) {
			ArrayList<String> uds = (ArrayList<String>) mFields
					.get("field_user_department");
			if (null != uds && uds.size() > 0) {
				ud = uds.get(0);
			}
		} else {
			ud = (String) mFields.get("field_user_department");
		}
		return ud;
	}

	public String getUserRoles() {
		String ur = "";
		// Only the first role is returned.
		if (mFields.get("user_roles") instanceof ArrayList) {
			ArrayList<String> urs = (ArrayList<String>) mFields.get("user_roles");
			if (null != urs && urs.size() > 0) {
				ur = urs.get(0);
			}
		} else {
			ur = (String) mFields.get("user_roles");
		}
		return ur;
	}

	public String getDepartment() {
		@SuppressWarnings("unchecked")
		ArrayList<String> ds = (ArrayList<String>) mFields
				.get("field_staff_department");
		if (null != ds && ds.size() > 0) {
			return ds.get(0);
		} else {
			return "";
		}
	}

	public String getGroup() {
		@SuppressWarnings("unchecked")
		ArrayList<String> gs = (ArrayList<String>) mFields
				.get("field_staff_group");
		if (null != gs && gs.size() > 0) {
			return gs.get(0);
		} else {
			return "";
		}
	}

	public String getIfAllowPush() {
		@SuppressWarnings("unchecked")
		ArrayList<String> gs = (ArrayList<String>) mFields
				.get("field_app_push_flag");
		if (null != gs && gs.size() > 0) {
			return gs.get(0);
		} else {
			return "";
		}
	}

	public String getIfAllowMessage() {
		@SuppressWarnings("unchecked")
		ArrayList<String> gs = (ArrayList<String>) mFields
				.get("field_sms_flag");
		if (null != gs && gs.size() > 0) {
			return gs.get(0);
		} else {
			return "";
		}
	}

	/*
	 * 核对pids中是否存在对应pid: 存在则返回pid, 不存在则创建profile; 没有pids时返回失败
	 */
	public void getPids(final String intendName, final String insertid,
			final Callback<String> callback) {
		Object rst = mFields.get("pids");
		if (rst != null) {
			// A list-shaped pids always creates a new profile, without looking at insertid.
			if (rst instanceof ArrayList) {
				createProfile(intendName,new HashMap(),
						new Callback<String>() {

							@Override
							public void success(String arg0, Response arg1) {
								try {
									JSONObject result = new JSONObject(arg0);
									// The new pid is read from the response JSON, and a missing
									// "pid" gives "". The Response handed on is null.
									callback.success(result.optString("pid"), null);
								} catch (JSONException e) {
									e.printStackTrace();
									callback.failure(null);
								}

							}

							@Override
							public void failure(RetrofitError arg0) {
								callback.failure(arg0);

							}
						});
			} else {

				JSONObject json = (JSONObject) rst;
				// optString returns "" for an absent key, so an unknown insertid creates a
				// profile. For example, pids {"12":"7"} with insertid "12" returns "7" directly.
				String space_id = json.optString(insertid);

				if (null == space_id || space_id.isEmpty()) {
					createProfile(intendName,  new HashMap(), new Callback<String>() {

						@Override
						public void success(String arg0, Response arg1) {
							try {
								JSONObject result = new JSONObject(arg0);
								callback.success(result.optString("pid"), null);
							} catch (JSONException e) {
								e.printStackTrace();
								callback.failure(null);
							}
						}

						@Override
						public void failure(RetrofitError arg0) {
							callback.failure(arg0);

						}
					});
				} else {
					callback.success(space_id, null);// pid
				}
			}
		} else {
			// With no pids at all, failure is called with a null error, so the callback must
			// accept a null RetrofitError.
			callback.failure(null);
		}
	}

	/**
     * 获取会员地址
     * 
     * @return
     */
    public String getAddress() {
        String Address = "" ;
        // Same list-or-string handling as getNickName, with a missing value becoming "".
        if (mFields.get("field_address") instanceof List) {
            @SuppressWarnings("unchecked")
            ArrayList<String> addresses = (ArrayList<String>) mFields.get("field_address");
            if (null != addresses && addresses.size() > 0) {
                Address = addresses.get(0);
            }
        } else {
        	Address = (String) mFields.get("field_address");
            if (null == Address || Address.equals("")) {
            	Address = "";
            }
        }
        return Address;
    }
    
    /**
	  * 获取会员芝麻信用分
	  * 
	  * @return
	  */
	 public String getZhima() {
		 String Zhima = "" ;
		  // Same pattern: the first list element, or the string value, or "" when empty or
		  // missing.
		  if (mFields.get("field_zhima") instanceof List) {
			  @SuppressWarnings("unchecked")
			   ArrayList<String> zhimas = (ArrayList<String>) mFields.get("field_zhima");
			   if (null != zhimas && zhimas.size() > 0) {
				   Zhima = zhimas.get(0);
			   }
		   } else {
			   Zhima = (String) mFields.get("field_zhima");
			   if (null == Zhima || Zhima.equals("")) {
				   Zhima = "";
			   }
		   }
		   return Zhima;
	 }

}
