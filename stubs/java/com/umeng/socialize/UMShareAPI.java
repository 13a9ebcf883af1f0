// Stand-in for the Umeng Share SDK (not served): no share or login platform is reachable on this
// machine, so activity results are ignored. An authorization reports the profile that the user's
// platform app hands back (set in userInfo, used once), or cancel when there is none.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public class UMShareAPI {

    /** The platform user info the next authorization returns, as the user's platform app gives it. */
    public static Map<String, String> userInfo;

    private static UMShareAPI sInstance;

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (sInstance == null) {
            sInstance = new UMShareAPI();
        }
        return sInstance;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // No platform activity was started, so there is no result to hand on.
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        Map<String, String> info = userInfo;
        userInfo = null;
        if (listener != null) {
            listener.onStart(platform);
            if (info == null) {
                listener.onCancel(platform, 0);
            } else {
                listener.onComplete(platform, 0, info);
            }
        }
    }
}
