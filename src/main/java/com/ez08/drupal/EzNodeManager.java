/*
 * Adapts EzEntityManager to Drupal nodes by fixing the entity type to "node" and the id field to
 * "nid". It wraps returned and delivered entities in EZDrupalNode. Each method passes its
 * arguments straight through, so network checks, caching and the callback timing are those of
 * EzEntityManager.
 */
package com.ez08.drupal;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;


public class EzNodeManager{
	
	static final boolean D =true;
	static final String tag = "EzNodeManager";
	
	public static int MIN_REQUEST_INTERVAL = 100;
	public static String DEFAULT_USER_URL = "";

	/**
	 * Returns false without a network, in which case neither callback fires.
	 */
	public static boolean createNodeInfo(String url, EZDrupalEntity e,
			EzFileCallBack fileCallBack, final Callback<EZDrupalNode> callback) {
		boolean isNetConnect = EzEntityManager.createEntity("node", "nid", url, e, fileCallBack, new Callback<EZDrupalEntity>(){

			@Override
			public void success(EZDrupalEntity arg0, Response arg1) {
				EZDrupalNode ezDrupalNode = new EZDrupalNode(arg0);
				callback.success(ezDrupalNode, arg1);
			}

			@Override
			public void failure(RetrofitError arg0) {
				callback.failure(arg0);
			}});
		return isNetConnect;
	}
	
	public static boolean deleteNodeInfo(String url, String id, Callback<String> callback){
		return EzEntityManager.deleteEntity("node", url, id, callback);
	}

	
	/**
	 * Returns the cached node wrapped, or null when nothing is cached. A refetched node comes
	 * later through callback. timeOut follows EzEntityManager's rules, where -1 means 60 s and 0
	 * forces a refresh.
	 */
	public static EZDrupalNode getNodeInfo(String nid, String url, long timeOut, final Callback<EZDrupalNode> callback) {
		EZDrupalEntity entity = EzEntityManager.getEntity("node", "nid", nid, url, timeOut, new Callback<EZDrupalEntity>(){

			@Override
			public void success(EZDrupalEntity ezDrupalEntity, Response arg1) {
				callback.success(new EZDrupalNode(ezDrupalEntity), arg1);
			}

			@Override
			public void failure(RetrofitError arg0) {
				callback.failure(arg0);
			}});
		EZDrupalNode eznode = null;
		if(entity!=null){
			eznode = new EZDrupalNode(entity);
		}
		return eznode;
	}
	

	
	public static boolean updateNodeInfo(String url, EZDrupalEntity e,
			EzFileCallBack fileCallBack,Callback callback)  {
		return EzEntityManager.updateEntity("node", "nid", url, e, fileCallBack,callback);
	}

	public static boolean updateLocalUserInfo(EzDrupalUser ezuserinfo, boolean local) {
		return true;
	}

	/**
	 * interval is passed as EzEntityManager's timeOut, so -1 and 0 keep their special meanings
	 * there.
	 */
	public static List<EZDrupalNode> getNodesInfo(List<String> nids, String url, long interval, final Callback<List<EZDrupalNode>> callback) {

		List<EZDrupalNode> eznodes = new ArrayList<EZDrupalNode>();
		List<EZDrupalEntity> ezentities = EzEntityManager.getEntitys("node", "nid", nids, url,interval, new Callback<List<EZDrupalEntity>>(){

			@Override
			public void success(List<EZDrupalEntity> ezDrupalEntities, Response arg1) {
				List<EZDrupalNode> nodes = new ArrayList<EZDrupalNode>();
				for(int i=0; i<ezDrupalEntities.size(); i++){
					nodes.add(new EZDrupalNode(ezDrupalEntities.get(i)));
				}
				callback.success(nodes, arg1);
			}

			@Override
			public void failure(RetrofitError arg0) {
				callback.failure(arg0);
			}
			
		});
		
		// The returned list wraps the cached rows only. Fetched nodes reach the callback instead.
		for (int i = 0; i < ezentities.size(); i++) {
			eznodes.add(new EZDrupalNode(ezentities.get(i)));
		}
		return eznodes;
	}
}
