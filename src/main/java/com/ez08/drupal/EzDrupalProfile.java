/*
 * Profile variant of EZDrupalEntity whose constructors all delegate to the superclass and then set
 * mIDName to "pid".
 */
package com.ez08.drupal;

import java.util.Map;

import org.json.JSONObject;

/**
 * 
 *附加属性类
 */
public class EzDrupalProfile extends EZDrupalEntity {
	public EzDrupalProfile() {
		mIDName = "pid";
	}

	/**
	 * 重写构造方法,传入json
	 * 
	 * @param entityContent
	 */
	public EzDrupalProfile(String entityContent) {
		super(entityContent);
		mIDName = "pid";
	}

	/**
	 * 重写构造方法,传入json
	 * 
	 * @param object
	 */
	public EzDrupalProfile(JSONObject object) {
		super(object);
		mIDName = "pid";
	}
	
	/**
	 * Rebuilds from ef's JSON, keeps its mName and takes the id from its "pid" field, which must
	 * be present or toString throws.
	 */
	public EzDrupalProfile(EZDrupalEntity ef) {
		this(ef.getJson());
		mName = ef.mName;
		setId(ef.getFields().get("pid").toString());
	}

	/**
	 * 重写构造方法
	 * 
	 * @param url
	 * @param fields
	 */
	public EzDrupalProfile(String url, Map<String, Object> fields) {
		super(url, fields);
		mIDName = "pid";
	}

	/**
	 * 重写构造方法
	 * 
	 * @param url
	 * @param pid
	 */
	public EzDrupalProfile(String url, String pid) {
		super(url, pid);
		mIDName = "pid";
	}

}
