/*
 * Listener with hide and show calls, taking nothing and returning nothing.
 */
package com.ez08.module.agore;

/**
 * 小窗口联动
 */
public interface FloatCallBack {
    void hide();
    void show();
}
