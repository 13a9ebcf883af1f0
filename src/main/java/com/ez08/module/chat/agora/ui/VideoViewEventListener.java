package com.ez08.module.chat.agora.ui;

import android.view.View;

/**
 * Callback for a double click on a view and its item.
 */
public interface VideoViewEventListener {

    void onItemDoubleClick(View v, Object item);
}
