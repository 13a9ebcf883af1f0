/*
 * Keeps one static EZDrupalEntity, which setVid replaces with a new instance.
 */
package com.ez08.drupal;

public class EzDrupalTaxnomy {
	private static EZDrupalEntity mNode;

	public EzDrupalTaxnomy() {
		super();
	}

	public static void setVid(String vid) {
		mNode = new EZDrupalEntity();
	}

	public void getTrems() {

	}

}
