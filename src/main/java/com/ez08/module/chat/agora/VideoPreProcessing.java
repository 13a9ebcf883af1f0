/*
 * Loads the native pre-processing library on class load and exposes its switch.
 */
package com.ez08.module.chat.agora;

public class VideoPreProcessing {
    static {
        System.loadLibrary("apm-plugin-video-preprocessing");
    }

    public native void enablePreProcessing(boolean enabled);
}
