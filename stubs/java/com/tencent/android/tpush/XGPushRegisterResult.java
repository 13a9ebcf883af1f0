// Stand-in for the Tencent XG push SDK (not served): a register result with the token.
package com.tencent.android.tpush;

public class XGPushRegisterResult {

    private String token;

    public XGPushRegisterResult() {
    }

    public XGPushRegisterResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "XGPushRegisterResult [token=" + token + "]";
    }
}
