/*
 * Grid view used as a custom content view. setContentData expects a MapItem and reads its map, so
 * passing any other type throws ClassCastException.
 */
package com.ez08.module.qz17.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import com.ez08.tools.MapItem;
import com.ez08.view.EzCustomView;

public class EzRecomView extends GridView implements EzCustomView{

	public EzRecomView(Context context) {
		this(context, null);
	}

	public EzRecomView(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

	public EzRecomView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	@Override
	public void setContentData(Object aa) {
		MapItem mapItem= (MapItem) aa;
		mapItem.getMap();
	}
	public void  setData(){
		
	}

}
