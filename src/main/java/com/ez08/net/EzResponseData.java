/*
 * Holds one reply chunk: its data type, raw bytes and action. getEzMessage decodes the bytes as an
 * EzMessage only for the JSON and EZMESSAGE types, and returns null for text or when decoding
 * throws.
 */
package com.ez08.net;

import com.ez08.net.utils.EzMessage;
import com.ez08.net.utils.EzMessageFactory;

public class EzResponseData {

	public int mDataType;//响应包的数据类型
	public byte[] mData;// 包携带的pb序列化得数据 
	public String mAction;
	public int mSubSn;

	public EzResponseData(int dataType, byte[] data, String action) {
		mAction = action;
		mDataType = dataType;
		mData = data;
	}

	public EzMessage getEzMessage() {
		EzMessage ezMessage = null;
		if (mDataType == EzRequest.DATA_TYPE_JSON || mDataType == EzRequest.DATA_TYPE_EZMESSAGE) {
			try {
				ezMessage = EzMessageFactory.CreateMessageObject(mData);
			} catch (Exception e) {
			}
		}
		return ezMessage;
	}

}
