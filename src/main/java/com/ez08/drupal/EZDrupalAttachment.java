package com.ez08.drupal;

import java.io.Serializable;

/**
 * 编辑中的附件：本地待上传的文件或服务器上已有的文件
 */
public class EZDrupalAttachment implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 新增的附件，需要上传 */
	public static final int UPDATE_ADD = 0;
	/** 删除的附件，需要从服务器删除 */
	public static final int UPDATE_DELETE = 1;
	/** 已有的附件，保持不变 */
	public static final int UPDATE_KEEP = 2;

	/**
	 * fid:附件的ID值（服务器文件才有）
	 */
	private String fid;

	/**
	 * url:本地路径或网络地址
	 */
	private String url;

	/**
	 * name:附件的名称
	 */
	private String name;

	/**
	 * update:0 上传，1 删除，2 保留
	 */
	private int update = UPDATE_ADD;

	public EZDrupalAttachment() {
	}

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getUpdate() {
		return update;
	}

	public void setUpdate(int update) {
		this.update = update;
	}
}
