/*
 * Sets or resets the background image of one chat, whose EzChatInfo comes from the "ezChatInfo"
 * intent extra. onActivityResult takes a path from the picker's camera capture or from a returned
 * path list and hands it to sendImage. sendImage copies the file into an image folder under the
 * app's external cache and stores the copy's absolute path on the chat info. It then deletes the
 * previously copied file, so the stored path points at a private copy rather than at the picked
 * original.
 */
package com.ez08.module.chat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ez08.module.chat.bean.EzChatInfo;
import com.ez08.module.chat.tools.ToastUtil;
import com.ez08.module.zone.activity.BasePermissionActivity;
import com.ez08.module.zone.view.EzImagePicker;
import com.ez08.tools.SharedPreferencesHelper;
import com.ez08.tools.SystemUtils;

import ez08.com.R;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class ChatBackgroundActivity extends BasePermissionActivity {
    EzImagePicker mImagePickerView;

    private View mBack;
    private EzChatInfo mChatInfo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_background_setting);

        mImagePickerView = (EzImagePicker) findViewById(R.id.im_plus_icon);
        mImagePickerView.initActivity(this);
        mImagePickerView.setCompressAble(false);

        mBack = findViewById(R.id.btn_go_back);
        mBack.setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.toolbar_title)).setText("重置会话背景");

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        processIntent();
    }

    private void processIntent() {
        // Callers must supply this extra, because reset and sendImage both use mChatInfo without a
        // null check.
        mChatInfo = getIntent().getParcelableExtra("ezChatInfo");
    }

    /**
     * Has the public void(View) shape that a layout onClick attribute needs; it shows the success
     * message first and then stores an empty path on the chat info.
     */
    public void reset(View view) {
        SystemUtils.show_msg(ChatBackgroundActivity.this, "重置成功");
        mChatInfo.setBackgroundImagePath("", ChatBackgroundActivity.this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Request code 17 reads the path the picker recorded for its camera capture, and only
            // when the result is RESULT_OK.
            case 17:
                if (mImagePickerView == null || resultCode != RESULT_OK)
                    break;

                String imgPath = mImagePickerView.getCameraPath();
                if (!TextUtils.isEmpty(imgPath)) {
                    sendImage(imgPath);
                } else {
                    ToastUtil.show(this, "图片获取失败");
                }

                break;

            // Request code 33 expects a "paths" string list; only the first entry is used, so
            // picking several images sets just the first one.
            case 33:
                if (data == null)
                    break;

                List<String> singleList = data.getStringArrayListExtra("paths");

                if (singleList == null || singleList.size() == 0) {
                    ToastUtil.show(this, "图片获取失败");
                    break;
                }

                imgPath = singleList.get(0);

                if (!TextUtils.isEmpty(imgPath)) {
                    sendImage(imgPath);
                } else {
                    ToastUtil.show(this, "图片获取失败");
                }

                break;

            default:
                break;
        }
    }

    private void sendImage(String imgPath) {
        // The raw picked path is saved under "chat_" before any copying, so it is stored even if
        // the copy below fails.
        SharedPreferencesHelper.getInstance(this).setValue("chat_", imgPath);
        if (Environment.getExternalStorageState().
                equals(Environment.MEDIA_MOUNTED)) {
            File file = getExternalCacheDir();
            // If the cache directory does not exist, the method ends without copying and without
            // any message.
            if (file.exists()) {
                File imageDir = new File(file, "image");
                if (!imageDir.exists()) {
                    imageDir.mkdirs();
                }
                // The timestamp is concatenated with the chat id as text, e.g. millis 1000 and
                // chat id "abc" give "1000abc", so repeated picks for one chat get distinct names.
                String fileName = System.currentTimeMillis() + mChatInfo.getChatId();

                // Remember the previously copied background; it is removed once the new one is stored
                String prePath = mChatInfo.getBackgroundImagePath();
                
                File image = new File(imageDir, fileName);
                FileOutputStream fos = null;
                FileInputStream fis = null;
                try {
                    // createNewFile returns false when a file with that name already exists; then
                    // nothing is copied and no message is shown.
                    if (image.createNewFile()) {
                        File sourceFile = new File(imgPath);
                        fos = new FileOutputStream(image);
                        fis = new FileInputStream(sourceFile);
                        // Copies in 1024-byte chunks and writes only the bytes actually read; read
                        // returns -1 at end of stream.
                        byte[] data = new byte[1024];
                        int length;
                        while ((length = fis.read(data)) != -1) {
                            fos.write(data, 0, length);
                        }

                        fis.close();
                        fos.flush();
                        fos.close();
                        // The new path is stored only after the whole file has been copied and
                        // both streams are closed.
                        mChatInfo.setBackgroundImagePath(image.getAbsolutePath(), ChatBackgroundActivity.this);
                        // The old copy is deleted only after the new path is stored, so a failed
                        // copy leaves the previous background in place.
                        if (!TextUtils.isEmpty(prePath)) {
                            File preImage = new File(prePath);
                            if (preImage.exists()) {
                                preImage.delete();
                            }
                        }
                        SystemUtils.show_msg(this, "设置成功");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // Removes the partly written file; the stored path is unchanged because it is
                    // only set after a complete copy.
                    image.delete();
                    ToastUtil.show(this, "设置失败");
                } finally {
                    // Closing a stream that is already closed has no effect, so this is harmless
                    // on success and releases the streams on the exception path.
                    closeQuietly(fis);
                    closeQuietly(fos);
                }
            }
        } else {
            // Without mounted external storage, only the "chat_" preference set above is stored.
            ToastUtil.show("请插入sd卡后重试");
        }
    }

    /**
     * Close errors are swallowed so that cleanup in finally cannot throw over the result or the
     * original exception.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
