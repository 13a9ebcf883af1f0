package com.ez08.tools.pickertool;

/**
 * Wheel adapter.
 */
public interface WheelAdapter<T> {

    /**
     * Gets items count
     *
     * @return the count of wheel items
     */
    int getItemsCount();

    /**
     * Gets a current item
     *
     * @param index the item index
     * @return the current item
     */
    T getItem(int index);

    /**
     * 获取下标
     * @param item
     * @return index
     */
    int indexOf(T item);
}
