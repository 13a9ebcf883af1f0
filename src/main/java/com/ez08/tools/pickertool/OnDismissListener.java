package com.ez08.tools.pickertool;

/**
 * Interface definition for a callback to be invoked when this view is dismissed.
 *
 */
public interface OnDismissListener {

    /**
     * Pass the data selected
     *
     * @param data data
     */
    void onDismiss(Object data);

}
