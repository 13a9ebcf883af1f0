/*
 * Holds user identity fields and performs the push handshake. shakeHand builds a signed JSON
 * payload and hands it to EzNetHelper.startHandShake together with this object's delegate, which
 * later marks the net helper as handshaked and reports through the stored IShakeHandResult. getMac
 * and the file helpers read a hardware address from sysfs. isLogon and isHandShaked are never
 * assigned here, so they stay false.
 */
package com.ez08.net;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.ez08.module.auth.EzAuthHelper;
import com.ez08.net.utils.EzLog;
import com.ez08.net.utils.EzMessage;
import com.ez08.tools.DeviceUtils;
import com.ez08.tools.MD5;

import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class EzUserHelper {
	private static final String tag = "EzUserHelper";
	private static final boolean D = true;
	/**
	 * 用户令牌
	 */
	private String mToken;
	/**
	 * 会员id
	 */
	private String mTid;
	/**
	 * 客户id
	 */
	private String mCid;
	/**
	 * 是否登录
	 */
	private boolean isLogon = false;
	/**
	 * 是否登录成功
	 */
	private boolean isHandShaked = false;
	/**
	 * 扩展属性key-value
	 */
	private HashMap<String, String> extInfo;

	/**
	 * Replaced on every shakeHand call, so only the most recent caller hears the result.
	 */
	private IShakeHandResult mShakeHandResult;

	private EzNetHelper mNetHelper;

	public EzUserHelper() {
	}

	public void setNetHelper(EzNetHelper helper) {
		mNetHelper = helper;
	}

	public void login(EzNetHelper helper, Intent arg) {
		EzMessage message = new EzMessage();

	}

	private void createHandShakeMessage(EzNetHelper helper) {

	}

	public String getToken() {
		return mToken;
	}

	public void setToken(String token) {
		this.mToken = token;
	}

	public String getTid() {
		return mTid;
	}

	public void setTid(String tid) {
		this.mTid = tid;
	}

	public String getCid() {
		return mCid;
	}

	public void setCid(String cid) {
		this.mCid = cid;
	}

	public boolean isLogon() {
		return isLogon;
	}

	public boolean isHandShaked() {
		return isHandShaked;
	}

	public HashMap<String, String> getExtInfo() {
		return extInfo;
	}

	public void setExtInfo(HashMap<String, String> extInfo) {
		this.extInfo = extInfo;
	}

	/**
	 * The signature is MD5 of uid, appid, time in milliseconds and the secret key, so each call
	 * signs a new string. A null appid concatenates as "null" in the signed text, while org.json's
	 * put with a null value drops the appid key from the payload. The MAC address is upper-cased
	 * before sending.
	 */
	public boolean shakeHand(Application application, EzNetHelper nethelper,
			Bundle bdl, IShakeHandResult result) {
		mShakeHandResult = result;
		mNetHelper = nethelper;

		String macAddr = DeviceUtils.getMacAddr(application);

		Intent intent = new Intent("ez08.chat.connect");
		String uid = bdl.getString("uid");
		String appid = bdl.getString("appid");
		int type = bdl.getInt("type");
		long time = System.currentTimeMillis();
		JSONObject param = new JSONObject();
		try {
			param.put("uid", uid);
			param.put("appid", appid);
			// sign = md5(uid + appid + time + secret key)
			String str = uid + appid + time + EzAuthHelper.getSecretKey();
			param.put("sign", MD5.getMd5(str));
			param.put("time", time);
			param.put("macaddr", macAddr.toUpperCase());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String jsonObjectStr = param.toString();
		Log.d("handshake", jsonObjectStr);
		return mNetHelper.startHandShake(jsonObjectStr, delegate);
	}

	/**
	 * Takes the first line printed for wlan0, trimmed. If that is empty, it reads the eth0 file,
	 * upper-cases it and keeps 17 characters, the length of a colon-separated address. It returns
	 * "" if both fail.
	 */
	public String getMac() {
		String str = "";
		String macSerial = "";
		Process pp = null;
		LineNumberReader input = null;
		try {
			pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");
			InputStreamReader ir = new InputStreamReader(pp.getInputStream());
			input = new LineNumberReader(ir);

			for (; null != str;) {
				str = input.readLine();
				if (str != null) {
					macSerial = str.trim();// 去空格
					break;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (input != null)
					input.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (pp != null)
				pp.destroy();
		}

		if (macSerial == null || "".equals(macSerial)) {
			try {
				return loadFileAsString("/sys/class/net/eth0/address")
						.toUpperCase().substring(0, 17);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return macSerial;
	}

	public static String loadFileAsString(String fileName) throws Exception {
		FileReader reader = new FileReader(fileName);
		String text = loadReaderAsString(reader);
		reader.close();
		return text;
	}

	/**
	 * 读取文本内容
	 */
	public static String loadReaderAsString(Reader reader) throws Exception {
		StringBuilder builder = new StringBuilder();
		char[] buffer = new char[4096];
		int readLength = reader.read(buffer);
		while (readLength >= 0) {
			builder.append(buffer, 0, readLength);
			readLength = reader.read(buffer);
		}
		return builder.toString();
	}

	/**
	 * failed receives the server's reply code unchanged, which may or may not match these
	 * constants.
	 */
	public interface IShakeHandResult {
		/**
		 * 非法UID
		 */
		public static final int ERROR_INVALID_UID = -2002;
		/**
		 * 签名错误
		 */
		public static final int ERROR_SIGN_INVALID = -2003;
		/**
		 * 参数错误
		 */
		public static final int ERROR_ILLEGAL_PARAMETER = -1000;
		/**
		 * 被挤下线
		 */
		public static final int ERROR_KICKED_OUT = -2001;

		/**
		 * 握手成功
		 */
		public void success();

		/**
		 * 握手失败
		 * 
		 * @param errorCode
		 */
		public void failed(int errorCode);
	}

	EzNetRequestDelegate2 delegate = new EzNetRequestDelegate2() {

		@Override
		public void ezFinished(EzNetHelper helper, EzRequest request) {
			EzLog.i(D, tag, "ezFinished握手成功...");
			mNetHelper.handShakeSucucess();
			if (mShakeHandResult != null)
				mShakeHandResult.success();

		}

		@Override
		public void ezFailed(EzNetHelper helper, EzRequest request) {
			EzLog.i(D, tag, "ezFailed握手失败...");
		}

		@Override
		public void ezNotify(EzNetHelper helper, EzNetNotify netNotify) {
			EzLog.i(D, tag, "ezNotify握手失败...");
		}

		@Override
		public void ezReceived(EzNetHelper helper, EzRequest request) {
			if (request != null && request.getResponseData() != null) {
				String data = new String(request.getResponseData().mData);
				if (!TextUtils.isEmpty(data)) {
					try {
						JSONObject obj = new JSONObject(data);
						int code = obj.getInt("code");
						if (code == 0) {
							EzLog.i(D, tag, "ezReceived握手成功...");
							mNetHelper.handShakeSucucess();
							if (mShakeHandResult != null)
								mShakeHandResult.success();
						} else {
							if (mShakeHandResult != null)
								mShakeHandResult.failed(code);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};
	
}
