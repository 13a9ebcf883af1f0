// Stand-in for the Xiaomi MiPush SDK (not served): a push message with the fields the app reads.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {

    private String topic;
    private String alias;

    public MiPushMessage() {
    }

    public MiPushMessage(String topic, String alias) {
        this.topic = topic;
        this.alias = alias;
    }

    public String getTopic() {
        return topic;
    }

    public String getAlias() {
        return alias;
    }
}
