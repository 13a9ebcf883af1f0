/*
 * Builds a one-time text report of the push connection: host and port, the connection state as a
 * label, the last error message, the last heartbeat time, the user id and the net helper object.
 * All values are read from static EzPushHelper members once, in onCreate, and the report does not
 * refresh afterwards.
 */
package com.ez08.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.ez08.net.EzNetHelper;
import com.ez08.net.EzPushHelper;

import ez08.com.R;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 显示当前连接地址和连接状态
 */

public class SocketState extends AppCompatActivity {
	private TextView textState;

	@Override protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_socket_state);
		textState = (TextView) findViewById(R.id.text_state);
		setSocketState();
	}

	private void setSocketState() {
		// Maps the state constant to a label; a value matching none of the cases leaves the label
		// null, and it is appended as "null".
		int state = EzPushHelper.getEzNetHelper().getState();
		String textSocketState = null;
		switch (state) {
			case EzNetHelper.STATE_NONE:
				textSocketState = "网络断开";
				break;
			case EzNetHelper.STATE_CONNECTING:
				textSocketState = "连接中";
				break;
			case EzNetHelper.STATE_CONNECTED:
				textSocketState = "连接成功";
				break;
			case EzNetHelper.STATE_HANDSHAKEING:
				textSocketState = "握手中";
				break;
			case EzNetHelper.STATE_HANDSHAKEED:
				textSocketState = "握手成功";
				break;
		}

		// The pattern gives, for example, "2000-01-02 03:04:05"; the formatter is created on each
		// call.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		String time = formatter.format(EzPushHelper.getEzNetHelper().getLastHeartBeatTime());
		// One field per line, each after a Chinese label, built with plain string concatenation.
		String msg = "当前地址:"
				+ EzPushHelper.mHost
				+ ":"
				+ EzPushHelper.mPort
				+ "\n当前网络状态:"
				+textSocketState
				+"\n错误信息:"
				+ EzPushHelper.getEzNetHelper().getErrorMsg()
				+ "\n上一次握手包时间:"
				+ time
				+ "\n当前用户id:"
				+ EzPushHelper.mUid
				+ "\nEzNetHelper="
				+ EzPushHelper.mEzNetHelper;
		textState.setText(msg);
	}
}
