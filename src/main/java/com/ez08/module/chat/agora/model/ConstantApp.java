package com.ez08.module.chat.agora.model;

/**
 * Constants of the voice chat screens.
 */
public class ConstantApp {

    /**
     * Video profiles offered by the "pref_profile_index" preference (default index 2): 120p, 180p,
     * 240p, 360p and 480p, as the engine's setVideoProfile numbers them.
     */
    public static final int[] VIDEO_PROFILES = new int[]{0, 10, 20, 30, 40};
}
