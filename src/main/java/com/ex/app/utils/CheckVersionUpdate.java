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
 * Version check against the app's initconfig entry: GET userapi/entity_initconfig/{type}, type being
 * R.string.init_config (the entry of this platform, the one the push socket address comes from).
 * <p>
 * Its field_initconfig_ver is the newest version name, field_initconfig_ver_least the oldest one
 * still allowed and field_initconfig_download_url the download address (Drupal field lists
 * {"und":[{"value":..}]}, or an empty list). When the installed versionName is older than the
 * newest, a dialog offers the download, opened in the browser; when it is older than the least, the
 * dialog cannot be put off.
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
                String newest = info == null ? null : read(info, "field_initconfig_ver");
                String installed = getVersionName();
                if (newest != null && compare(installed, newest) < 0) {
                    String least = read(info, "field_initconfig_ver_least");
                    showUpdate(newest, least != null && compare(installed, least) < 0,
                            read(info, "field_initconfig_download_url"));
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

    private void showUpdate(String versionName, boolean forced, final String url) {
        if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                .setTitle("发现新版本")
                .setMessage("新版本：" + versionName + (forced ? "\n当前版本已停止使用，请更新后继续使用" : ""))
                .setCancelable(!forced);
        if (!forced) {
            builder.setNegativeButton("以后再说", null);
        }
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

    private String getVersionName() {
        try {
            PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Compares version names part by part as numbers ("1.0.9" < "1.0.17"); a missing or
     * non-numeric part counts as 0.
     */
    static int compare(String a, String b) {
        String[] x = a == null ? new String[0] : a.trim().split("\\.");
        String[] y = b == null ? new String[0] : b.trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(toInt(i < x.length ? x[i] : null), toInt(i < y.length ? y[i] : null));
            if (d != 0) {
                return d;
            }
        }
        return 0;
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
            return s == null ? 0 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
