/*
 * Keeps a per-user desktop configuration in a local file and syncs it with the server. On the
 * first read it falls back to a bundled asset and copies that into the user's file. Upload
 * prefixes the content with a Unix-seconds stamp and a caret, then sends it through EzAuthHelper.
 * Download takes the server's "value" field, strips everything up to the first caret, and
 * overwrites the local file on a background thread. The path embeds the current uid from
 * EzAuthHelper, so each user gets a separate file.
 */
package com.ez08.tools;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.ez08.module.auth.EzAuthHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DeskTopUtils {

    public static String TAG = "DeskTopUtils";
    // 配置文件
    public static String DESK_CONFIG = "homeConfigNew.txt";

    public static String PATH = null;

    public static void updateLocalData(final Context context, final Callback<String> callback) {

        // 读取配置文件
        String json = getCacheData(context, getPath(context), DESK_CONFIG);
        // A null result means neither the cached file nor the asset could be read. The callback
        // then receives failure(null), so callers must accept a null error.
        if (json == null) {
            if (callback != null) {
                callback.failure(null);
            }
            return;
        }

        // 获取时间戳
        int timeStamp = (int) (System.currentTimeMillis() / 1000);

        String data = timeStamp + "^" + json.trim();

        EzAuthHelper.putDestop(data, new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                Log.e(TAG, "success: " + "上传成功");
                if (callback != null) {
                    callback.success(s, response);
                }

            }

            @Override
            public void failure(RetrofitError error) {
                Log.e(TAG, "failure: " + "上传失败");
                if (callback != null) {
                    callback.failure(error);
                }
            }
        });


    }

    public static void putLocalData(final Context context, final String json, final Callback<String> callback) {
        // The work runs off the calling thread, so the callback is invoked on this worker thread,
        // not the UI thread. Unlike in updateLocalData, callback is used without a null check
        // here.
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String OriginValue = jsonObject.getString("value");
                    // Example: the value "1234^{"a":1}" has its caret at index 4, so substring(5)
                    // keeps {"a":1}. With no caret, indexOf returns -1 and the whole value is
                    // kept.
                    int index = OriginValue.indexOf("^");

                    String value = OriginValue.substring(index + 1, OriginValue.length());

                    // 保存到文件
                    saveCacheData(value, getPath(context));
                    callback.success("success", null);


                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.failure(null);
                } catch (IOException e) {
                    e.printStackTrace();
                    callback.failure(null);
                }

            }
        });
        thread.start();
    }

    /**
     * keypath 缓存文件路径
     * Path 默认配置的assets文件名
     *
     * @param context 上下文
     */
    public static String getCacheData(Context context, String keypath, String Path) {
        String content = null;

        File file = new File(keypath);
        // An existing per-user file takes priority over the asset, and its bytes are decoded as
        // UTF-8.
        if (file.exists()) {
            Log.i(TAG, "getCacheData: " + "配置文件已存在");
            BufferedReader isr = null;
            try {
                isr = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));

                StringBuffer sbread = new StringBuffer();
                while (isr.ready()) {
                    sbread.append((char) isr.read());
                }
                isr.close();
                content = sbread.toString();
                return content;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (isr != null) {
                    try {
                        isr.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        } else {
            Log.i(TAG, "getCacheData: " + "配置文件创建");
            // 不存在创建配置文件
            AssetManager am = context.getAssets();
            BufferedReader br = null;
            try {
                InputStream is = am.open(Path);
                // The asset is read with the default charset, and readLine drops line breaks, so
                // the copy written below is the asset joined into a single line.
                br = new BufferedReader(
                        new InputStreamReader(is));

                StringBuffer sb = new StringBuffer();
                String line = "";
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                content = sb.toString();
                Log.e("content", content);
                //保存配置文件
                saveCacheData(sb.toString(), keypath);
                return content;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Reached only after an exception in either branch, which callers treat as no data.
        return null;
    }

    // 保存配置文件
    private static void saveCacheData(String data, String path) throws IOException {
        Log.i(TAG, "saveCacheData: " + data);
        File file = new File(path);
        // Deleting and then recreating the file removes any old content before the write.
        if (file.exists()) {
            file.delete();
        }
        file.createNewFile();

        BufferedWriter out = null;
        out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));

        char[] data1 = data.toCharArray();
        try {
            out.write(data1);
            out.flush();
        } finally {
            out.close();
        }
    }

    private static String getPath(Context context) {
        // The path is recomputed on every call and cached in PATH; for example, uid 42 gives
        // <filesDir>/User_42_config.txt.
        PATH = context.getFilesDir() + File.separator + "User_" + EzAuthHelper.getUid() + "_" + "config.txt";
        return PATH;
    }
}
