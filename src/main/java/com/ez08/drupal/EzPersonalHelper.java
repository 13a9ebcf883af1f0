/*
 * Keeps an in-memory map of person nodes by id, loaded from the address given to init. Concurrent
 * requests for the same id share one fetch through a per-id list of waiting callbacks. A cached
 * node is reported at once and refetched in the background once it is more than ten minutes old.
 * All state is static and shared by every caller.
 */
package com.ez08.drupal;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class EzPersonalHelper {
	public static String mUrl = null;
	
	private static HashMap<String, EZDrupalNode> mNodeContainer;
	/**
	 * A non-empty list for an id means a fetch for that id is in flight, and its callbacks wait
	 * for the result.
	 */
	private static Map<String, List<EzCallBack<EZDrupalNode>>> mRequestMap = new HashMap<String, List<EzCallBack<EZDrupalNode>>>();
	
	static EzCallBack<EZDrupalNode> mCallback;
	
	public static void init(String url) {
		mUrl = url;
	}
	
	/**
	 * mCallback holds only the latest caller. Cache hits report to it at once; background
	 * refreshes report to the caller that started them.
	 */
	public static void getPersonalInfo(final String id, final EzCallBack<EZDrupalNode> callback) {
		mCallback = callback;
		if (mNodeContainer == null) {
			mNodeContainer = new HashMap<String, EZDrupalNode>();
		}
		
		if (mNodeContainer.get(id) == null) {
			List<EzCallBack<EZDrupalNode>> list = mRequestMap.get(id);
			// Only the first request for an id starts a fetch. Later ones join the list while it
			// is pending.
			if (list == null || list.size() <= 0) {
				if (list == null) {
					list = new ArrayList<EzCallBack<EZDrupalNode>>();
				}
				list.add(callback);
				mRequestMap.put(id, list);
				final EZDrupalNode node = new EZDrupalNode(mUrl,id);
				node.getNode(new Callback<Object>() {

					@Override
					public void success(Object arg0, Response arg1) {
						mNodeContainer.put(id, node);
						requestSuccess(id, node);
					}

					@Override
					public void failure(RetrofitError arg0) {
						List<EzCallBack<EZDrupalNode>> tmp = mRequestMap.get(id);
						for (EzCallBack<EZDrupalNode> b : tmp) {
							b.failure(arg0);
						}
						// Removing the entry after a failure lets the next call for this id start
						// a new fetch.
						mRequestMap.remove(id);
					}
				});
			} else {
				list.add(callback);
				Log.e("personhelp", "已有相同请求");
			}
		} else {
			final EZDrupalNode node = mNodeContainer.get(id);
			mCallback.success(node);
			// 10 * 60 * 1000 = 600000 ms, so a node read more than ten minutes ago is refetched
			// after being reported.
			if (System.currentTimeMillis() - node.mReadTime > 10 * 60 * 1000) {
				node.getNode(new Callback<Object>() {

					@Override
					public void success(Object arg0, Response arg1) {
						mNodeContainer.put(id, node);
						callback.success(node);
					}

					@Override
					public void failure(RetrofitError arg0) {
						callback.failure(arg0);
					}
				});
			}
		}
	}
	
	/**
	 * Waiting callbacks get success only when the node's uid field equals the requested id. The
	 * waiting list is cleared either way.
	 */
	private static void requestSuccess(String id, Object node) {
		List<EzCallBack<EZDrupalNode>> tmp = mRequestMap.get(id);
		String nodeUid = (String) ((EZDrupalNode)node).getSingleFieldValue("uid");
		for (EzCallBack<EZDrupalNode> b : tmp) {
			if (nodeUid.equals(id)) {
				b.success((EZDrupalNode)node);
			}
		}
		mRequestMap.remove(id);
	}
	
	
	public interface EzCallBack<T> {
		void success(T arg0);
		void failure(RetrofitError arg0);
	}
}
