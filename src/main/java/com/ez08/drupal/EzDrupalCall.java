/*
 * Plain holder for two strings, ezMap and ezAction, with getters and setters; getValue returns
 * null whatever it is given.
 */
package com.ez08.drupal;

public class EzDrupalCall {
	String ezMap;
	String ezAction;
	public EzDrupalCall() {
		
	}
	public String getValue(String temp){
		return null;
	}
	public String getEzMap() {
		return ezMap;
	}
	public void setEzMap(String ezMap) {
		this.ezMap = ezMap;
	}
	public String getEzAction() {
		return ezAction;
	}
	public void setEzAction(String ezAction) {
		this.ezAction = ezAction;
	}
	
}
