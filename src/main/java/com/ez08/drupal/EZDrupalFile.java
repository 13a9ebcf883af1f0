package com.ez08.drupal;

/**
 * EZ平台附件类
 */
public class EZDrupalFile {

	/**
	 * fid:附件的ID值
	 */
	public String mFid;
	
	/**
	 * mUrl:附件的地址
	 */
	public String mUrl;
	
	/**
	 * mName:附件的名称
	 */
	public String mName;
}
