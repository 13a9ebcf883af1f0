package com.ex.app.somenew;

import java.util.ArrayList;
import java.util.List;

public class BlockModel extends MapItem{
	
	public int beforeIndex=0;
	public float beforeX=0;
	public float beforeY=0;
	public boolean canMove =true;
	
	List<BlockModel> subList;
	String blockJson;
	/**
	 * Never returns null. An empty list is created on first access, and again after
	 * setSubList(null).
	 */
	public List<BlockModel> getSubList() {
		if (subList==null) {
			subList = new ArrayList<BlockModel>();
		}
		return subList;
	}
	public void setSubList(List<BlockModel> subList) {
		this.subList = subList;
	}
	public String getBlockJson() {
		return blockJson;
	}
	public void setBlockJson(String blockJson) {
		this.blockJson = blockJson;
	}

}
