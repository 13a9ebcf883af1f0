// Stand-in for the Tencent XG push SDK (not served): a pass-through message with its custom
// key-value JSON.
package com.tencent.android.tpush;

public class XGPushTextMessage {

    private String customContent;

    public XGPushTextMessage() {
    }

    public XGPushTextMessage(String customContent) {
        this.customContent = customContent;
    }

    public String getCustomContent() {
        return customContent;
    }

    @Override
    public String toString() {
        return "XGPushTextMessage [customContent=" + customContent + "]";
    }
}
