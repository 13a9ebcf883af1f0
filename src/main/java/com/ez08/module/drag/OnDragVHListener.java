/*
 * Callbacks for when an item is selected and when its move ends.
 */
package com.ez08.module.drag;

public interface OnDragVHListener {
	/**item被选中*/
	void onItemSelected();
	/**item完成拖拽移动或者侧滑删除*/
	void onItemFinish();
}
