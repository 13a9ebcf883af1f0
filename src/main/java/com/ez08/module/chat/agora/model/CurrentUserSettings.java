/*
 * Holds the current channel name and encryption choice; the constructor runs reset.
 */
package com.ez08.module.chat.agora.model;

public class CurrentUserSettings {
    public String mChannelName;
    public int mEncryptionModeIndex;
    public String mEncryptionKey;

    public CurrentUserSettings()
    {
        reset();
    }

    public void reset() {
    }
}
