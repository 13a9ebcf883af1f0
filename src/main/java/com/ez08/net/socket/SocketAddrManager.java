/*
 * Finds the push socket's host and port and opens the push connection through EzPushHelper.
 * getAddr reads the address from shared preferences and falls back to getAddrFromNet, which
 * fetches "host:port" from the entity_initconfig/1 endpoint and caches both parts. init seeds an
 * empty cache from string resources, and resetAddr clears it to force a fresh fetch. openSocket
 * tracks progress in state and isSuccess; RestApiCreater's 403 handler also clears isSuccess
 * through the instance returned by getInstance.
 */
package com.ez08.net.socket;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.ez08.drupal.EzDrupalParse;
import com.ez08.model.InitModel;
import com.ez08.model.LoginArgument;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.net.EzNetDataListener;
import com.ez08.net.EzNetHelper;
import com.ez08.net.EzPushHelper;
import com.ez08.net.EzResponseData;
import com.ez08.net.http.RestApiCreater;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.tools.EzActionHelper;
import com.ez08.tools.SharedPreferencesHelper;

import ez08.com.R;

import retrofit.RetrofitError;
import retrofit.http.GET;
import retrofit.http.Header;

public class SocketAddrManager {
	
	
	public static final String SOCKET_IP = "socket_ip";
	public static final String SOCKET_PORT = "socket_port";
	public static SocketAddrManager manager;
	SharedPreferencesHelper cacheHelper;
	Context context;
	/**
	 * 0 means initial or failed, 1 connecting, 2 connected; openSocket and its handshake callbacks
	 * set it.
	 */
	int state = 0;	
	
	public SocketAddrManager(Context context) {
		super();
		// Stores the application context, because the single instance outlives whatever caller
		// created it.
		this.context = context.getApplicationContext();
		cacheHelper = SharedPreferencesHelper.getInstance(context);
	}
	/**
	 * Only the first call's context is used; later calls return the existing instance.
	 */
	public static SocketAddrManager getInstance(Context context){
		if(manager == null)
			manager = new SocketAddrManager(context);
		return manager;
	}
	/**
	 * 返回socket地址
	 */
	public SocketInfo getAddr(){
		String ip = cacheHelper.getValue(SOCKET_IP);
		String port = cacheHelper.getValue(SOCKET_PORT);
		// An empty value stands for "not cached"; if either part is blank, both are fetched again.
		if(ip.equals("")|| port.equals("")){
			return getAddrFromNet();
		}
		return new SocketInfo(ip, port);
	}
	
	public void init(){
		String socketIp = context.getResources().getString(R.string.socket_ip);
		String socketPort = context.getResources().getString(R.string.socket_port);
		// Fills only blank entries, so a cached address is never overwritten by the resource
		// values.
		if(socketIp != null && cacheHelper.getValue(SOCKET_IP).equals(""))
			cacheHelper.setValue(SOCKET_IP, socketIp);
		if(socketPort != null && cacheHelper.getValue(SOCKET_PORT).equals(""))
			cacheHelper.setValue(SOCKET_PORT, socketPort);
	}

	/**
	 * 清除之前保存的socket地址，重新请求接口获取
	 */
	public SocketInfo resetAddr(){
		cacheHelper.remove(SOCKET_IP);
		cacheHelper.remove(SOCKET_PORT);
		// With both keys removed, getAddr always goes to the network and returns null if the
		// request fails.
		return getAddr();
	}
	/**
	 * 重新从接口获取socket地址
	 */
	public SocketInfo getAddrFromNet(){
		// The method returns String, so Retrofit runs the request synchronously on the calling
		// thread.
		SocketApi socketApi = RestApiCreater.createRestApi(EZGlobalProperties.USER_URL + "/userapi/", SocketApi.class);
		SocketInfo info;
		try {
			String response = socketApi.getSocketAddr(EZGlobalProperties.token, EZGlobalProperties.cookie);
			EzDrupalParse parse = new EzDrupalParse(response);
			InitModel model = parse.fromJson(InitModel.class);
			String[] socketStrList = model.field_initconfig_socketip.split(":");
			info = new SocketInfo(socketStrList[0], socketStrList[1]);
			// Cached only after a successful parse, so the next getAddr skips the network.
			cacheHelper.setValue(SOCKET_IP, socketStrList[0]);
			cacheHelper.setValue(SOCKET_PORT, socketStrList[1]);
		} catch (RetrofitError e) {
			// Only a RetrofitError yields null; other exceptions reach the caller.
			info = null;
		}
		return info;
	}
	
	public interface SocketApi{
		@GET("/entity_initconfig/1")
		public String getSocketAddr(
				@Header("X-CSRF-TOKEN") String xCsrfToken, @Header("Cookie") String cookie);
		
	}
	public void openSocket() {
		// 设置socket连接状态为正在连接
		state = 1;
		// May make a blocking network request when the cache is empty.
		SocketInfo info = getAddr();
		// When no address is found, no connection is attempted.
		if(info != null){
			// The cached port is parsed here; a non-numeric value throws NumberFormatException.
			EzPushHelper.init(info.socketip, Integer.parseInt(info.socketport),
					EzAuthHelper.getUid(), EZGlobalProperties.appid, 1, new EzPushHelper.IEzPush() {
				
				@Override
				public void onShakeHandSuccess() {
					isSuccess = true;
					// 设置socket连接状态为连接成功
					state = 2;
					Log.e("isConnSuccess", isSuccess + "");
					// Once the handshake succeeds, a notice that the account was logged in
					// elsewhere sends the user to the login screen.
					EzPushHelper.registAccountLoginedByOthersListener(new EzNetDataListener() {
						
						@Override
						public void ezReceived(EzNetHelper helper,
								EzResponseData data) {
							EzActionHelper.JumpToLoginActivity(new LoginArgument());
						}
					});
				}
				
				@Override
				public void onShakeHandFail(int code) {
					Log.e("Socket", "onShakeHandFail: "+ code);
					// 设置socket连接状态为初始值
					state = 0;
					isSuccess = false;
					Log.e("isConnSuccess", isSuccess + "");
					// Any handshake failure also sends the user to the login screen.
					EzActionHelper.JumpToLoginActivity(new LoginArgument());
				}
			}, (Application) context.getApplicationContext());
			
		}
	}
	/**
	 * Starts true, so isConnSuccess reports success before any handshake has run.
	 */
	boolean isSuccess = true;
	public boolean isConnSuccess(){
		return isSuccess;
	}
	/**
	 *  获取 socket 连接状态
	 */
	public int getState() {
		return state;
	}
	/**
	 *  设置 socket 连接是否成功
	 */
	public void setConnSuccess(boolean isConnSuccess){
		// Also called by RestApiCreater's 403 handler with false.
		isSuccess = isConnSuccess;
	}
	
}
