/*
 * Describes one outgoing request and collects its replies. The constructors choose the data type
 * and serialize the payload into mData, and getNetPakage copies sn, action, content and type into
 * a NetPakage for sending. response appends reply chunks and reports progress. Every callback
 * (received, failed, finished, sendNotify) calls EzNetRequestDelegate2.respose with a FUNC_ code
 * when the handler is that subtype, and otherwise the matching ez method of EzNetRequestDelegate.
 */
package com.ez08.net;

import com.ez08.net.utils.EzMessage;

import java.util.Vector;

public class EzRequest {

	public static final int REQUEST_STATE_READY = 0;
	public static final int REQUEST_STATE_SEND = 1;

	public static final int REQUEST_STATE_SEVER_RECEIVED = 2;
	public static final int REQUEST_STATE_RESPONSE_RECEIVED = 3;

	public static final int RESULT_SUCCESSED = 0;
	public static final int RESULT_CANCELED = 1;

	public static final byte DATA_TYPE_EZMESSAGE = 0x00;
	public static final byte DATA_TYPE_JSON = 0x01;
	public static final byte DATA_TYPE_TEXT = 0x02;

	/**
	 * The default is overwritten by each constructor, so it only matters if init is called
	 * directly.
	 */
	public byte mDataType = DATA_TYPE_EZMESSAGE;

	public int mState;

	public int mResult;

	/**
	 * Not assigned in this class; getNetPakage copies whatever value it holds into the package sn.
	 */
	public int mSn;
	public byte[] mData; // 上报上去的数据
	public int mTimeout;
	
	public String mAction;
	
	/**
	 * May be null, in which case every callback below does nothing.
	 */
	EzNetRequestDelegate mHandler;
	public int mEnp;
	/**
	 * Request code passed as cmd from EzPushHelper, used to tell apart requests that share one
	 * delegate.
	 */
	public int mWhat;
	
	public long mSendTime;

	public EzRequest mRequest;

	public EzRequest(String action, EzMessage reqData, int what, int enp,
			int timeout, EzNetRequestDelegate handler) {
		mDataType = DATA_TYPE_EZMESSAGE;
		init(action, reqData.serializeToPB(), what, enp, timeout, handler);
	}

	/**
	 * getBytes uses the platform default charset.
	 */
	public EzRequest(String action, String reqData, int what, int enp,
			int timeout, EzNetRequestDelegate handler) {
		mDataType = DATA_TYPE_TEXT;
		init(action, reqData.getBytes(), what, enp, timeout, handler);
	}

	/**
	 * The justForV2 value is ignored; it only selects this overload, which sends the
	 * protobuf-serialized message tagged as DATA_TYPE_JSON.
	 */
	public EzRequest(String action, EzMessage reqData, int what, int enp,
			int timeout, EzNetRequestDelegate handler, int justForV2) {
		mDataType = DATA_TYPE_JSON;
		init(action, reqData.serializeToPB(), what, enp, timeout, handler);
	}

	public void init(String action, byte[] reqData, int what, int enp,
			int timeout, EzNetRequestDelegate handler) {
		mAction = action;
		mData = reqData;
		mWhat = what;
		mEnp = enp;
		mTimeout = timeout;
		mHandler = handler;
	}

	/**
	 * The vector is created on the first chunk. For a three-chunk reply the handler sees received,
	 * received, then finished, with getResponseDatas holding three entries at the end. mResult is
	 * reset to RESULT_SUCCESSED on each chunk.
	 */
	public void response(EzNetHelper helper, EzResponseData responseData,
			boolean isFinished) {
		if (mResponseDatas == null)
			mResponseDatas = new Vector<EzResponseData>();
		mResponseDatas.add(responseData);
		mResult = RESULT_SUCCESSED;
		if (isFinished) {
			finished(helper);
		} else {
			received(helper);
		}
	}

	/**
	 * Reported through sendNotify, so Delegate2 handlers get FUNC_NOTIFY with an EzNetNotify
	 * rather than this request.
	 */
	public void serverConfirmed(EzNetHelper helper) {
		EzNetNotify notify = new EzNetNotify(this, EzNetNotify.NOTIFY_TYPE_SERVER_RECEIVED);
		sendNotify(helper, notify);
	}

	private Vector<EzResponseData> mResponseDatas;

	public Vector<EzResponseData> getResponseDatas() {
		return mResponseDatas;
	}

	/**
	 * Returns only the first chunk; callers that expect multi-part replies must use
	 * getResponseDatas.
	 */
	public EzResponseData getResponseData() {
		if (mResponseDatas != null && mResponseDatas.size() > 0) {
			return mResponseDatas.elementAt(0);
		}
		return null;
	}

	public NetPakage getNetPakage() {
		NetPakage pakage = new NetPakage(NetPakage.NETPAKAGE_TYPE_DATA);
		pakage.sn = mSn;
		pakage.action = mAction;
		pakage.content = mData;
		pakage.contentType = mDataType;
		return pakage;
	}

	/**
	 * mResult is set before failed runs, so a handler can tell a cancel apart by mResult ==
	 * RESULT_CANCELED.
	 */
	public void cancel(EzNetHelper helper) {
		mResult = RESULT_CANCELED;
		failed(helper);
	}

	/**
	 * For EzNetRequestDelegate2 handlers a notice arrives as FUNC_NOTIFY, distinct from the codes
	 * used by received, failed and finished.
	 */
	public void sendNotify(EzNetHelper helper, EzNetNotify notifyData) {
		// The notify gets a back-reference to this request before dispatch, so handlers can reach
		// mWhat and mAction from it.
		if (notifyData != null && mHandler != null) {
			notifyData.mRequest = this;
			if (mHandler instanceof EzNetRequestDelegate2) {
				((EzNetRequestDelegate2) mHandler).respose(helper,
						EzNetRequestDelegate2.FUNC_NOTIFY, notifyData);
			} else {
				mHandler.ezNotify(helper, notifyData);
			}
		}
	}

	public void received(EzNetHelper helper) {
		if (mHandler != null) {
			if (mHandler instanceof EzNetRequestDelegate2) {
				EzNetRequestDelegate2 handler2 = (EzNetRequestDelegate2) mHandler;
				handler2.respose(helper, EzNetRequestDelegate2.FUNC_RECIEVED, this);
			} else {
				mHandler.ezReceived(helper, this);
			}
		}
	}

	public void failed(EzNetHelper helper) {
		if (mHandler != null) {
			if (mHandler instanceof EzNetRequestDelegate2) {
				EzNetRequestDelegate2 handler2 = (EzNetRequestDelegate2) mHandler;
				handler2.respose(helper, EzNetRequestDelegate2.FUNC_FAILED, this);
			} else {
				mHandler.ezFailed(helper, this);
			}
		}
	}

	public void finished(EzNetHelper helper) {
		if (mHandler != null) {
			if (mHandler instanceof EzNetRequestDelegate2) {
				EzNetRequestDelegate2 handler2 = (EzNetRequestDelegate2) mHandler;
				handler2.respose(helper, EzNetRequestDelegate2.FUNC_FINISHED, this);
			} else {
				mHandler.ezFinished(helper, this);
			}
		}
	}

	@Override
	public String toString() {
		return "EzRequest{" +
				"mResult=" + mResult +
				", mAction='" + mAction + '\'' +
				", mWhat=" + mWhat +
				", mSn=" + mSn +
				'}';
	}
}
