/*
 * Holds uid, channel and video profile; reset clears only the channel.
 */
package com.ez08.module.agore;

public class LocalConfig {

    public int mUid;
    public String mChannel;
    public int mVideoProfile;

    public void reset() {
        mChannel = null;
    }

    LocalConfig() {
    }
}
