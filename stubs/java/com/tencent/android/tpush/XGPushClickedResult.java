// Stand-in for the Tencent XG push SDK (not served): a notification click result (action type 0 =
// opened, 2 = cleared) with its custom key-value JSON.
package com.tencent.android.tpush;

public class XGPushClickedResult {

    private long actionType;
    private String customContent;

    public XGPushClickedResult() {
    }

    public XGPushClickedResult(long actionType, String customContent) {
        this.actionType = actionType;
        this.customContent = customContent;
    }

    public long getActionType() {
        return actionType;
    }

    public String getCustomContent() {
        return customContent;
    }

    @Override
    public String toString() {
        return "XGPushClickedResult [actionType=" + actionType + ", customContent=" + customContent + "]";
    }
}
