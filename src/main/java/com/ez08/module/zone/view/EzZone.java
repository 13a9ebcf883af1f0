/*
 * Declares one setter through which an implementer receives a MapItem.
 */
package com.ez08.module.zone.view;

import com.ez08.tools.MapItem;

public interface EzZone {
	
	public void setPlist(MapItem plist);
}
