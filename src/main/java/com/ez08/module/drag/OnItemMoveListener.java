/*
 * Receives the start and end positions when an item is moved.
 */
package com.ez08.module.drag;

public interface OnItemMoveListener {
	//数据交换处理
	void onItemMove(int fromPosition, int toPosition);

}
