package com.ex.app.somenew;

/**
 * Contract for grid tiles: size in cells, data binding, and grid position.
 */
public interface EzBlockView {
	int getBlockWidth();
	
	int getBlockHeight();
	
	void setContentData(Object object);
	
	WindowPoint getPoint();
	
	void setWindowPoint(WindowPoint point);
}
