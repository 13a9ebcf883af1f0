package com.ex.app.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.chat.tools.ToastUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Version check against GET userapi/entity_initconfig/{type}.
 * <p>
 * The answer is a JSON object (or an array whose first element is one) giving the newest build:
 * its version code in "field_version_code" or "version_code" (a number), its version name in
 * "field_version_name" or "version_name", the download address in "field_download_url",
 * "download_url" or "url", and the change notes in "field_description" or "description". Values
 * may also be Drupal field lists ({"und":[{"value":..}]}). When the code is greater than the
 * installed versionCode a dialog offers the download, opened in the browser.
 */
public class CheckVersionUpdate {

    private final Context mContext;

    public CheckVersionUpdate(Context context) {
        this.mContext = context;
    }

    /**
     * @param manual true when the user asked: then "latest" and failures are shown too
     * @param type   the initconfig entry, R.string.init_config
     */
    public void checkVersion(final boolean manual, String type) {
        if (TextUtils.isEmpty(type)) {
            return;
        }
        ApiUtil.userApi.getUpdateVersion(type, EzAuthHelper.getToken(), EzAuthHelper.getCookie(), new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                JSONObject info = parse(s);
                int newCode = info == null ? -1 : toInt(read(info, "field_version_code", "version_code"));
                if (newCode > getVersionCode()) {
                    showUpdate(read(info, "field_version_name", "version_name"),
                            read(info, "field_description", "description"),
                            read(info, "field_download_url", "download_url", "url"));
                } else if (manual) {
                    ToastUtil.show(mContext, "当前已是最新版本");
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (manual) {
                    ToastUtil.show(mContext, "检查更新失败，请稍后重试");
                }
            }
        });
    }

    private void showUpdate(String versionName, String description, final String url) {
        if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
            return;
        }
        String message = (TextUtils.isEmpty(versionName) ? "" : "新版本：" + versionName + "\n")
                + (TextUtils.isEmpty(description) ? "" : description);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                .setTitle("发现新版本")
                .setMessage(TextUtils.isEmpty(message) ? "是否更新到最新版本？" : message)
                .setNegativeButton("以后再说", null);
        if (!TextUtils.isEmpty(url)) {
            builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        mContext.startActivity(intent);
                    } catch (Exception e) {
                        ToastUtil.show(mContext, "无法打开下载地址");
                    }
                }
            });
        }
        builder.show();
    }

    private int getVersionCode() {
        try {
            PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            return info.versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    private static JSONObject parse(String s) {
        if (TextUtils.isEmpty(s)) {
            return null;
        }
        try {
            String t = s.trim();
            if (t.startsWith("[")) {
                JSONArray array = new JSONArray(t);
                return array.length() > 0 ? array.optJSONObject(0) : null;
            }
            return new JSONObject(t);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * First non-empty value of the keys, unwrapping {"und":[{"value":..}]} and one-item lists.
     */
    private static String read(JSONObject obj, String... keys) {
        for (String key : keys) {
            Object v = obj.opt(key);
            if (v instanceof JSONObject && ((JSONObject) v).has("und")) {
                v = ((JSONObject) v).opt("und");
            }
            if (v instanceof JSONArray) {
                v = ((JSONArray) v).length() > 0 ? ((JSONArray) v).opt(0) : null;
            }
            if (v instanceof JSONObject) {
                v = ((JSONObject) v).opt("value");
            }
            if (v != null && v != JSONObject.NULL && !v.toString().isEmpty()) {
                return v.toString();
            }
        }
        return null;
    }

    private static int toInt(String s) {
        try {
            return s == null ? -1 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
