/*
 * Specialises the generic entity for content nodes: each constructor delegates to EZDrupalEntity
 * and then sets mIDName to "nid".
 */
package com.ez08.drupal;

import java.util.Map;

import org.json.JSONObject;

/**
 * EZ平台数据单元(资讯,活动等等)类<br>
 * 继承自{@link EZDrupalEntity},以nid作为id名
 *
 */
public class EZDrupalNode extends EZDrupalEntity {

	public EZDrupalNode() {
		mIDName = "nid";
	}

	/**
	 * 重写构造方法,传入json
	 * 
	 * @param entityContent
	 */
	public EZDrupalNode(String entityContent) {
		super(entityContent);
		mIDName = "nid";
	}

	public EZDrupalNode(JSONObject object) {
		super(object);
		mIDName = "nid";
	}

	/**
	 * 重写构造方法
	 * 
	 * @param url
	 * @param fields
	 */
	public EZDrupalNode(String url, Map<String, Object> fields) {
		super(url, fields);
		mIDName = "nid";
	}

	/**
	 * 重写构造方法
	 * 
	 * @param url
	 * @param nid
	 */
	public EZDrupalNode(String url, String nid) {
		super(url, nid);
		mIDName = "nid";
	}

	/**
	 * Rebuilds from ef's JSON, then copies its mName and takes the id from its "nid" field. That
	 * field must be present, or toString on the null lookup throws.
	 */
	public EZDrupalNode(EZDrupalEntity ef) {
		this(ef.getJson());
		mName = ef.mName;
		setId(ef.getFields().get("nid").toString());
	}

}
