package com.ez08.module.agore.view;

import android.view.SurfaceView;

/**
 * One tile of the video grid: the uid, its video view, its status and its volume.
 */
public class UserStatusData {

    /** mStatus of a user whose video is off. */
    public static final int VIDEO_MUTED = 3;

    public int mUid;

    public SurfaceView mView;

    /** null when the user's video is on. */
    public Integer mStatus;

    /** null when no volume was reported. */
    public Integer mVolume;

    public UserStatusData(int uid, SurfaceView view, Integer status, Integer volume) {
        this.mUid = uid;
        this.mView = view;
        this.mStatus = status;
        this.mVolume = volume;
    }

    @Override
    public String toString() {
        return "UserStatusData{uid=" + (mUid & 0xFFFFFFFFL) + ", status=" + mStatus + ", volume=" + mVolume + "}";
    }
}
