/*
 * Engine settings: video profile, uid and channel; reset clears only the channel.
 */
package com.ez08.module.chat.agora.model;

public class EngineConfig {
    EngineConfig()
    {
    }

    public void reset() {
        mChannel = null;
    }

    public int mVideoProfile;

    public String mChannel;

    public int mUid;
}
