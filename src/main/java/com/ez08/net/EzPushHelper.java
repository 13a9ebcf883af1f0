/*
 * Keeps one process-wide push connection in static fields. init stores host, port, uid, app id and
 * type, reuses or creates an EzUserHelper and an EzNetHelper, installs mNetDelegate, starts a
 * background connect and registers a connectivity receiver. When a connection succeeds, the
 * delegate sends a handshake through EzUserHelper. On success it starts MessageService, calls the
 * optional IEzPush and sends a local broadcast; on failure it reports the error code the same way.
 * Lost or failed connections go through reConnect, and the shared flags bIsConnecting and
 * bIsHandShaking stop connect from starting a new attempt while one is starting or a handshake is
 * pending.
 */
package com.ez08.net;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.ez08.module.chat.service.MessageService;
import com.ez08.net.utils.EzMessage;
import com.ez08.net.utils.EzMessageFactory;
import com.ez08.net.utils.IntentTools;
import com.ez08.tools.NetworkUtils;

public class EzPushHelper {
	public static final int ERROR_CODE_INVALID_UID = -2000;
	public static final int ERROR_CODE_SIGNATRUE = -2001;
	public static final int ERROR_CODE_PARAMETER = -2002;
	/**
	 * These two actions are sent through LocalBroadcastManager, so receivers must register there
	 * rather than on a Context to get them.
	 */
	public static final String ACTION_SHAKEHAND_SUCCESS = "ez08.ezpush.shakehand.success";
	public static final String ACTION_SHAKEHAND_FAIL = "ez08.ezpush.shakehand.fail";
	/**
	 * Used as the intent filter for EzNetHelper listeners in registAccountLoginedByOthersListener,
	 * not as a system broadcast.
	 */
	public static final String ACTION_LOGIN_BY_OTHER = "ez08.notify.loginbyother";

	private static final String TAG = "EzPushHelper";
	public static int mPort;
	public static String mHost;
	public static String mUid;
	public static String mAppId;
	public static EzNetHelper mEzNetHelper;
	public static EzUserHelper mEzUserHelper;
	private static Application mContext;
	/**
	 * Set once the handshake request has been sent. It is cleared by the handshake result,
	 * reConnect or disconnect, and connect refuses to start while it is true.
	 */
	private static boolean bIsHandShaking;
	/**
	 * True from the moment connect starts a thread until connectSuccess, reConnect, disconnect or
	 * a network loss clears it.
	 */
	private static boolean bIsConnecting;
	private static final Object mConnectLock = new Object();
	private static int mType;
	private static IEzPush mEzPush;
	private static EzPushHelper mHelper = new EzPushHelper();

	public interface IEzPush {
		void onShakeHandSuccess();

		void onShakeHandFail(int errorCode);
	}

	private EzPushHelper() {

	}

	public static void init(String host, int port, String uid, String appId,
			int type, Application context) {
		init(host, port, uid, appId, type, null, context);
	}

	/**
	 * disconnect runs first so an earlier receiver is unregistered and both flags are reset. An
	 * existing EzNetHelper is kept as is, so the new host and port only reach a helper created
	 * here when none exists yet. mEzPush is assigned after connect has been started.
	 */
	public static void init(String host, int port, String uid, String appId,
			int type, IEzPush iEzPush, Application context) {
		disconnect();
		mHost = host;
		mPort = port;
		mUid = uid;
		mContext = context;
		mAppId = appId;
		mType = type;
		if (mEzUserHelper == null) {
			mEzUserHelper = new EzUserHelper();
		}
		if (mEzNetHelper == null) {
			mEzNetHelper = new EzNetHelper(mHost, mPort);
		}
		mEzNetHelper.setHelperDelegate(mNetDelegate);
		connect();
		if (mReceiver == null)
			mReceiver = new NetStateReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		context.registerReceiver(mReceiver, intentFilter);

		mEzPush = iEzPush;
	}

	public static void init(String host, int port, String uid, int type,
			Application context) {
		init(host, port, uid, null, type, context);
	}

	/**
	 * Same as the full init with a null app id, type 0 and no IEzPush callback.
	 */
	public static void init(String host, int port, String uid,
			Application context) {
		init(host, port, uid, null, 0, context);
	}

	static EzNetHelperDelegate mNetDelegate = new EzNetHelperDelegate() {

		@Override
		public void connectSuccess(EzNetHelper helper) {
			long start = System.currentTimeMillis();
			// Clearing this here lets later connect calls, from the receiver or reConnect, proceed
			// once the socket is up.
			bIsConnecting = false;

			Bundle b = new Bundle();
			b.putString("uid", mUid);
			b.putString("appid", mAppId);
			b.putInt("type", mType);
			// With an empty uid the connection stays open without a handshake, and bIsHandShaking
			// stays false.
			if (TextUtils.isEmpty(mUid)) {
				Log.e(TAG, "uid为null,禁止握手");
				return;
			}
			// shakeHand builds and signs the payload; ret is whatever EzNetHelper.startHandShake
			// returned for sending it.
			boolean ret = mEzUserHelper.shakeHand(mContext, mEzNetHelper, b,
					new EzUserHelper.IShakeHandResult() {

						@Override
						public void success() {
							long end = System.currentTimeMillis();
							bIsHandShaking = false;
							startMsgService(mContext);
							Log.e(TAG, "握手成功");
							if(mEzPush != null)
								mEzPush.onShakeHandSuccess();
							sendShakeHandSuccessBroadcast();
						}

						@Override
						public void failed(int errorCode) {
							Log.e(TAG, "握手失败");
							bIsHandShaking = false;
							if(mEzPush != null)
								mEzPush.onShakeHandFail(errorCode);
							sendShakeHandFailBroadcast();
						}
					});
			// Marks the handshake as pending so connect will not open another connection until
			// success or failure clears it.
			bIsHandShaking = true;
			if (ret)
				Log.d(TAG, "握手指令已发...");
		}

		@Override
		public void getNewAddressSuccess() {

		}

		@Override
		public void connectLost(EzNetHelper helper) {
			reConnect();
		}

		@Override
		public void connectFail(EzNetHelper helper) {
			reConnect();
		}
	};

	/**
	 * The network check happens outside the lock. Inside it, the flag is set before the thread
	 * starts, so a second caller that enters during the connect sees bIsConnecting and returns.
	 */
	private static void connect() {
		if (!NetworkUtils.isNetworkAvaliable(mContext)) {
			Log.e(TAG, "网络不可用，不能连接或重连");
			return;
		}
		synchronized (mConnectLock) {
		if (!bIsConnecting) {
			if (bIsHandShaking) {
				Log.e(TAG, "已经建立连接，正在握手，不必再次链接");
				return;
			}
			bIsConnecting = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					if (mEzNetHelper != null) {
						mEzNetHelper.connect();
					}
				}
			}).start();

		}
		}
	}

	/**
	 * Synchronized on the class, not on mConnectLock, so overlapping reConnect calls run one after
	 * another, each sleeping 5000 ms. Both flags are reset before connect, otherwise the guards in
	 * connect would block the retry.
	 */
	private synchronized static void reConnect() {
		try {
			Thread.sleep(5 * 1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		bIsConnecting = false;
		bIsHandShaking = false;
		connect();
	}

	/**
	 * 
	 * @param action
	 *            和后台定义的action,会用来筛选返回数据
	 * @param msgObj
	 *            要发送的对象
	 * @param delegate
	 *            返回请求结果委托类
	 * @param cmd
	 *            请求码，用来区别同一delegate中不同的请求
	 * @return 请求流针信息
	 */
	public static int push(String action, EzMessage msgObj,
			EzNetRequestDelegate2 delegate, int cmd) {
		if (mEzNetHelper == null) {
			Log.e("socket err", "eznethelper is null");
			return -1;
		}
		EzRequest request = new EzRequest(action, msgObj, cmd, 0, 20 * 1000,
				delegate, 0);
		if (NetworkUtils.isNetworkAvaliable(mContext)) {
			return mEzNetHelper.send(request);
		}
		return -1;
	}
	
	/**
	 * Decodes only the first response chunk into an EzMessage and converts it to an Intent. It
	 * returns null for a null request or when no chunk has arrived.
	 */
	public static Intent getResponseIntent(final EzRequest request) {
		if (request != null && request.getResponseDatas() != null
				&& request.getResponseDatas().size() > 0) {
			EzMessage rootMessage = EzMessageFactory
					.CreateMessageObject(request.getResponseDatas().get(0).mData);
			return IntentTools.messageToIntent(rootMessage);
		}
		return null;
	}

	/**
	 * Sends the string as DATA_TYPE_TEXT with a fixed cmd of 100 and a 20000 ms timeout. The -1
	 * returns match the other overloads.
	 */
	public static int push(String action, String reqData,
			EzNetRequestDelegate2 delegate) {
		if (mEzNetHelper == null) {
			Log.e("socket err", "eznethelper is null");
			return -1;
		}
		EzRequest request = new EzRequest(action, reqData, 100, 0, 20 * 1000,
				delegate);

		if (NetworkUtils.isNetworkAvaliable(mContext)) {
			return mEzNetHelper.send(request);
		}
		return -1;
	}

	/**
	 * Same as the overload above but with a caller-chosen timeout; cmd stays 100.
	 */
	public static int push(String action, String reqData, int timeout,
			EzNetRequestDelegate2 delegate) {
		if (mEzNetHelper == null) {
			Log.e("socket err", "eznethelper is null");
			return -1;
		}
		EzRequest request = new EzRequest(action, reqData, 100, 0, timeout,
				delegate);

		if (NetworkUtils.isNetworkAvaliable(mContext)) {
			return mEzNetHelper.send(request);
		}
		return -1;
	}

	/**
	 * Lets the caller pick cmd so one delegate can tell several text requests apart by
	 * EzRequest.mWhat.
	 */
	public static int push(String action, String reqData, int cmd, int timeout,
			EzNetRequestDelegate2 delegate) {
		if (mEzNetHelper == null) {
			Log.e("socket err", "eznethelper is null");
			return -1;
		}
		EzRequest request = new EzRequest(action, reqData, cmd, 0, timeout,
				delegate);

		if (NetworkUtils.isNetworkAvaliable(mContext)) {
			return mEzNetHelper.send(request);
		}
		return -1;
	}

	public static void registListener(String action, EzNetDataListener listener) {
		IntentFilter filterIntent = new IntentFilter(action);
		registListener(filterIntent, listener);
	}

	/**
	 * Before init has created mEzNetHelper, registration is only logged and dropped, so listeners
	 * must be registered after init.
	 */
	public static void registListener(IntentFilter filterIntent,
			EzNetDataListener listener) {
		if (mEzNetHelper == null) {
			Log.e("socket err", "EzNetHelper is null");
		} else {
			mEzNetHelper.registerListener(listener, filterIntent);
		}
	}

	public static void registAccountLoginedByOthersListener(
			EzNetDataListener listener) {
		registListener(ACTION_LOGIN_BY_OTHER, listener);
	}

	public static void unRegistListener(EzNetDataListener listener) {
		if (mEzNetHelper == null) {
			Log.e("socket err", "EzNetHelper is null");
		} else {
			mEzNetHelper.unregisterListener(listener);
		}
	}

	public static void startMsgService(Context context) {
		Intent intent = new Intent(context, MessageService.class);
		context.startService(intent);
	}

	/**
	 * Besides closing the socket, this broadcasts ez08.im.service.stop and unregisters the
	 * connectivity receiver. Unregistering a receiver that is not registered throws, and the catch
	 * absorbs that. mReceiver keeps its instance, so the next init reuses it.
	 */
	public static void disconnect() {
		if (mEzNetHelper != null) {
			mEzNetHelper.disconnect();
		}
		try {
			Intent intent = new Intent("ez08.im.service.stop"); 
			if(mContext != null) mContext.sendBroadcast(intent);
			if(mReceiver != null) mContext.unregisterReceiver(mReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		bIsConnecting = false;
		bIsHandShaking = false;
	}

	/**
	 * Returns true only when the helper's state is STATE_HANDSHAKEED. With no helper, it creates
	 * one from the stored host and port and calls reConnect, which blocks for five seconds, and
	 * then returns false.
	 */
	public static boolean isHandShakeSuccess() {
		if (mEzNetHelper != null) {
			return mEzNetHelper.getState() == EzNetHelper.STATE_HANDSHAKEED ? true : false;
		} else {
			mEzNetHelper = new EzNetHelper(mHost, mPort);
			reConnect();
		}
		return false;
	}

	private static void sendShakeHandSuccessBroadcast() {
		Intent intent = new Intent(ACTION_SHAKEHAND_SUCCESS);
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
	}

	private static void sendShakeHandFailBroadcast() {
		Intent intent = new Intent(ACTION_SHAKEHAND_FAIL);
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
	}

	public static EzNetHelper getEzNetHelper() {
		return mEzNetHelper;
	}

    /**
     * Last SSID seen. The empty string means no network was seen, so the first network after
     * startup or after a loss always counts as a change.
     */
    private static String mSSID = "";

    private static NetStateReceiver mReceiver;

    private static class NetStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connectivityManager = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            // On loss, the connecting flag and SSID are reset so the next network triggers a fresh
            // connect.
            if (activeNetInfo == null) {
                Log.e(TAG, "当前无网络");
                bIsConnecting = false;
                mEzNetHelper.disconnect();
                mSSID = "";
            } else {
                Log.e(TAG, "当前有网络");
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo connectionInfo = wifiManager.getConnectionInfo();
                String ssid = connectionInfo.getSSID();
                // A different SSID triggers connect, for example a switch from one Wi-Fi to
                // another. If bIsConnecting or bIsHandShaking is still true, connect returns
                // without doing anything.
                if (!mSSID.equals(ssid)) {
                    connect();
                    mSSID = ssid;
                }
                Log.e(TAG, ssid);
                // Covers a network coming back with the same SSID: if the helper is idle and
                // nothing is pending, it reconnects.
                if(mEzNetHelper.getState() == EzNetHelper.STATE_NONE) {
                    if(!bIsConnecting) connect();
                }
            }
        }

    }
}
