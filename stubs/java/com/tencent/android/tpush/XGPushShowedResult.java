// Stand-in for the Tencent XG push SDK (not served): a shown notification with its content.
package com.tencent.android.tpush;

public class XGPushShowedResult {

    private String content;

    public XGPushShowedResult() {
    }

    public XGPushShowedResult(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "XGPushShowedResult [content=" + content + "]";
    }
}
