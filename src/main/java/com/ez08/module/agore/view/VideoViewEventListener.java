/*
 * Receives double-taps on a video grid tile with its item.
 */
package com.ez08.module.agore.view;

import android.view.View;

public interface VideoViewEventListener {

    void onItemDoubleClick(View v, Object gridItem);
}
