/*
 * Previews one image and collects an optional caption before it is sent. The starting path comes
 * from the "path" extra, and the embedded EzImagePicker can replace it through onActivityResult.
 * Each new path is kept in mPath and shown in the PhotoView by setImage. Send returns RESULT_OK
 * with the current path and the caption, and an emoji panel beside the text field can be toggled.
 */
package com.ez08.module.chat.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.ez08.module.chat.tools.InputOperator;
import com.ez08.module.zone.activity.BasePermissionActivity;
import com.ez08.module.zone.view.EzImagePicker;
import com.ez08.view.Emotion_ViewPager;
import com.ez08.view.PhotoView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import ez08.com.R;

import java.util.List;

public class ChatSendImageActivity extends BasePermissionActivity implements View.OnClickListener {
    private Emotion_ViewPager mEmotion;
    private PhotoView mPhoto;
    private EditText mEdittext;
    /**
     * True while the emoji panel is visible; the emotion button flips it and a tap on the caption
     * field clears it.
     */
    private boolean isShowEmoj = false;
    private String mPath;
    private View mSend;
    private EzImagePicker mImagePicker;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_send_image);
        mPath = getIntent().getStringExtra("path");
        initView();
        // With no path in the intent, the preview stays empty until the picker supplies one.
        if (!TextUtils.isEmpty(mPath)) {
            setImage(mPath);
        }
    }


    private void initView() {
        mPhoto = (PhotoView) findViewById(R.id.photo_view);
        mImagePicker = (EzImagePicker) findViewById(R.id.imagepicker);
        mEdittext = (EditText) findViewById(R.id.edittext);
        mSend = findViewById(R.id.send);
        mEmotion = (Emotion_ViewPager) findViewById(R.id.emo_layout2);
        mEmotion.setEditText(mEdittext);
        findViewById(R.id.emotion).setOnClickListener(this);
        View mGoBack = findViewById(R.id.btn_go_back);
        mGoBack.setOnClickListener(this);
        mGoBack.setVisibility(View.VISIBLE);
        mSend.setOnClickListener(this);
        mImagePicker.initActivity(this);
        mEdittext.setOnClickListener(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.send) {
            // mPath can still be null if no image was ever set; the caller gets whatever is
            // current, plus the caption, which may be empty.
            Intent intent = new Intent();
            intent.putExtra("path", mPath);
            intent.putExtra("text", mEdittext.getText().toString());
            setResult(RESULT_OK, intent);
            finish();
        } else if (id == R.id.btn_go_back) {
            finish();
        } else if (id == R.id.emotion) {
            // The keyboard is hidden before toggling so that the emoji panel and the soft keyboard
            // are not open together.
            InputOperator.hideInput(this, mEdittext);
            if (!isShowEmoj) {
                mEmotion.setVisibility(View.VISIBLE);
                isShowEmoj = true;
            } else {
                mEmotion.setVisibility(View.GONE);
                isShowEmoj = false;
            }
        } else if (id == R.id.edittext) {
            // Tapping the caption field closes the panel and resets the flag, so the next emotion
            // tap opens it again.
            mEmotion.setVisibility(View.GONE);
            isShowEmoj = false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 17 needs RESULT_OK and takes the camera path; code 33 needs only non-null data and
        // takes the first "paths" entry, returning early on a missing or empty list.
        if (requestCode == 17 && resultCode == RESULT_OK) {
            mPath = mImagePicker.getCameraPath();
            setImage(mPath);
        }
        if (requestCode == 33 && data != null) {
            List<String> mutilList = data.getStringArrayListExtra("paths");
            if (mutilList == null || mutilList.size() == 0) {
                return;
            }
            mPath = mutilList.get(0);
            setImage(mPath);
        }
    }

    /**
     * Builds a new BitmapUtils on each call, and the callback puts the loaded bitmap into the
     * PhotoView; onLoadFailed does nothing.
     */
    public void setImage(String path) {
        BitmapUtils bitmapUtils = new BitmapUtils(this);
        bitmapUtils.display(mPhoto, path, new BitmapLoadCallBack<PhotoView>() {

            @Override
            public void onLoadFailed(PhotoView container, String uri, Drawable drawable) {

            }

            @Override
            public void onLoadCompleted(PhotoView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                container.setImageBitmap(bitmap);
            }
        });
    }


}
