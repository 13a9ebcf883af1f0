/*
 * Composes and sends a post of text with optional images and tags. onCreate chooses a layout,
 * binds the views and registers with EventBus, which onDestroy undoes. Through Init it also
 * attaches a keyboard listener that lifts the input bar. Picked images arrive through
 * onActivityResult and deletions through onEvent, both updating the picker, while chosen tags go
 * to the tag view. On send, non-empty content goes to SendNodeService, a summary is serialized to
 * a file, a SaveNodeBus event is posted and the screen closes.
 */
package com.ez08.module.zone.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ez08.drupal.EZDrupalAttachment;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.zone.model.EzDrupalTerm;
import com.ez08.module.zone.model.EzMutilPickerEvent;
import com.ez08.module.zone.model.SaveNodeBus;
import com.ez08.module.zone.service.SendNodeService;
import com.ez08.module.zone.view.EzImagePicker;
import com.ez08.module.zone.view.EzTagShowView;
import com.ez08.tools.DiaLogProgressUtils;
import com.ez08.tools.MapItem;
import com.ez08.tools.SystemUtils;
import com.ez08.view.Emotion_ViewPager;
import com.ez08.view.EzViewFrame;

import de.greenrobot.event.EventBus;

import ez08.com.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class PublishedActivity1 extends AppCompatActivity implements View.OnClickListener {
    LinearLayout addGroup;
    Emotion_ViewPager mAddEmojPage;
    EditText mComment;
    Map<String, String> mEzMap = new HashMap<>();

    private EzImagePicker mutilNodeView;//图片展示view
    /**
     * Value of the "type" extra, -1 when absent, forwarded unchanged to SendNodeService.
     */
    private int type;
    private String url = "entity_node";
    private DiaLogProgressUtils diaLogProgressUtils;
    /**
     * Keyboard state as last seen by the layout listener. It starts false, so a keyboard opening
     * is ignored until a layout pass has seen the keyboard closed, reset the margin to 0 and set
     * this flag to true.
     */
    private boolean isKeyHidden = false;
    EzViewFrame mNodeGroup;
    EzTagShowView mBranch;
    /**
     * Tags from the last tag-picker result; the list actually sent is read back from mBranch.
     */
    private ArrayList<EzDrupalTerm> tagList;


    public static Intent newIntent(Context context, int type) {
        Intent intent = new Intent(context, PublishedActivity1.class);
        intent.putExtra("type", type);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MapItem plist = (MapItem) getIntent().getSerializableExtra("propreties");
        if (plist == null || !plist.getMap().containsKey("ezGoSendNodeLayout")) {
            setContentView(R.layout.activity_published);
        } else {
            int layoutid = getResources().getIdentifier(plist.getMap().get("ezGoSendNodeLayout").toString(), "layout",
                    getPackageName());
            this.setContentView(layoutid);
        }


        this.type = getIntent().getIntExtra("type", -1);
        findViewById();
        // Lets onEvent receive EzMutilPickerEvent posts; it is balanced by the unregister in
        // onDestroy.
        EventBus.getDefault().register(this);
        diaLogProgressUtils = DiaLogProgressUtils.getDialogProgressUtils();
        Init();
    }


    private void findViewById() {
        mComment = (EditText) findViewById(R.id.comment);
        mBranch = (EzTagShowView) findViewById(R.id.add_branch);
        mAddEmojPage = (Emotion_ViewPager) findViewById(R.id.add_emoj_pager);
        addGroup = (LinearLayout) findViewById(R.id.add_group);
        mNodeGroup = (EzViewFrame) findViewById(R.id.node_group);
        findViewById(R.id.add_emoj).setOnClickListener(this);
        findViewById(R.id.send).setOnClickListener(this);
        findViewById(R.id.cancle).setOnClickListener(this);
        mComment.setOnClickListener(this);
    }


    /**
     * Needs the views bound by findViewById; it attaches the keyboard listener to mNodeGroup so
     * that addGroup is the view moved.
     */
    public void Init() {
        controlKeyboardLayout(mNodeGroup, addGroup);
        mAddEmojPage.setEditText(mComment);
        mutilNodeView = (EzImagePicker) findViewById(R.id.mutil_img_list);
        mutilNodeView.setTag("4");
        mEzMap.put("field_interest", "9");
        mEzMap.put("field_image_quanzi", "4");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        mAddEmojPage.setVisibility(View.GONE);
    }

    //隐藏软键盘
    public void hideInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mComment.getWindowToken(), 0); //强制隐藏键盘
    }

    /**
     * Eventbus 方法删除对应index位置的图片
     * mutilNodeView 删除 图片
     */
    public void onEvent(EzMutilPickerEvent event) {
        // event.location is the picker index to remove, e.g. 0 drops the first image.
        int deletePath = event.location;
        mutilNodeView.removeMutilImage(deletePath);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK and the two other listed result codes are accepted; each request code then
        // takes its own branch, and other request codes are ignored.
        if (resultCode == RESULT_OK || resultCode == 136 || resultCode == 49) { // 有附件或单张
            switch (requestCode) {
                case 34:
                    // A null data Intent leaves the picker untouched; a missing or empty "paths"
                    // list still calls setImages with an empty list.
                    if (data != null) {
                        List<String> mutilList = data.getStringArrayListExtra("paths");
                        List<EZDrupalAttachment> list = new ArrayList<EZDrupalAttachment>();
                        if (mutilList != null && mutilList.size() != 0) {
                            for (String s : mutilList) {
                                EZDrupalAttachment attachment = new EZDrupalAttachment();
                                attachment.setUrl(s);
                                list.add(attachment);
                            }
                        }
                        mutilNodeView.setImages(list, 2, false);
                    }
                    break;
                case 18:
                    // 相机返回的图片路径
                    String mutilPath = mutilNodeView.getCameraPath();
                    List<EZDrupalAttachment> mutilPaths = new LinkedList<EZDrupalAttachment>();
                    if (!TextUtils.isEmpty(mutilPath)) {
                        File tempFile = new File(mutilPath);
                        if (tempFile.exists()) {
                            EZDrupalAttachment attachment = new EZDrupalAttachment();
                            attachment.setUrl(mutilPath);
                            mutilPaths.add(attachment);
                        }
                    }
                    mutilNodeView.setImages(mutilPaths, 2, false);
                    break;
                case 51:
                    // Tags are applied only for result code 49 with data present; other accepted
                    // codes for this request do nothing.
                    if (resultCode == 49 && data != null) {
                        tagList = (ArrayList<EzDrupalTerm>) data.getSerializableExtra("tags");
                        mBranch.setChoselList(tagList);
                    }
                    break;

            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on every global layout of root. A hidden height above 100 pixels counts as the keyboard
     * being open. On each open or close transition the margin is set once, guarded by isKeyHidden.
     * scrollToView must sit in a RelativeLayout, or the LayoutParams cast throws
     * ClassCastException.
     */
    private void controlKeyboardLayout(final View root, final View scrollToView) {
        root.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        android.graphics.Rect rect = new android.graphics.Rect();
                        root.getWindowVisibleDisplayFrame(rect);
                        int rootInvisibleHeight = root.getRootView()
                                .getHeight() - rect.bottom;
                        RelativeLayout.LayoutParams params =
                                (RelativeLayout.LayoutParams) scrollToView.getLayoutParams();
                        // 若不可视区域高度大于100，则键盘显示
                        if (rootInvisibleHeight > 100 && isKeyHidden) {
                            int[] location = new int[2];
                            scrollToView.getLocationInWindow(location);
                            // E.g. the window frame bottom is 1100 and the view's top is 1700 with
                            // height 120, so the margin is 1820 - 1100 = 720, which lifts the
                            // view's bottom to the frame edge.
                            int srollHeight =
                                    (location[1] + scrollToView.getHeight()) - rect.bottom;
                            params.bottomMargin = srollHeight;
                            scrollToView.setLayoutParams(params);
                            isKeyHidden = false;
                        } else if (rootInvisibleHeight <= 100 && !isKeyHidden) {
                            // 键盘隐藏

                            params.bottomMargin = 0;
                            scrollToView.setLayoutParams(params);
                            isKeyHidden = true;
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cancle) {
            finish();
        } else if (id == R.id.send) {
            //去发送接口

            hideInput();
            String body = mComment.getText().toString();
            // A post needs text or at least one image. isEmpty does not trim, so text of only
            // spaces counts as content, and images alone send an empty body.
            if (TextUtils.isEmpty(body) && mutilNodeView.getDrupalImagePickerAttachments().size() == 0) {
                SystemUtils.show_msg(this, "发送内容不能为空!");
            } else {
                MapItem item = new MapItem();
                List<String> bodys = new ArrayList<>();
                bodys.add(body);

                // The node goes out as type "quanzi" with a fixed title, and the body is wrapped
                // in a one-element list.
                item.getMap().put("title", "title");
                item.getMap().put("type", "quanzi");
                item.getMap().put("field_body", bodys);

                List<EZDrupalAttachment> list = mutilNodeView.getDrupalImagePickerAttachments();
                startService(SendNodeService.newIntent(url, this, item, list,
                        mBranch.getChoselList(), type));

                //把动态写文件,保存
                List<String> images = new ArrayList<>();
                for (EZDrupalAttachment attachment : list) {
                    images.add(attachment.getUrl());
                }
                // The summary takes its author fields from EzAuthHelper, with the head image
                // dereferenced directly, so a signed-in user with a head image is needed here.
                MapItem mapItem = new MapItem();
                Map<String, Object> map = mapItem.getMap();
                map.put("userHeaderImageName", EzAuthHelper.getEZDrupalUser().getHeadImage().getUrl());
                Date date = new Date();
                // Uses the default locale, so the month abbreviation follows the device language.
                SimpleDateFormat df = new SimpleDateFormat("yyyy MMM dd HH:mm:ss");//设置日期格式
                String time = df.format(date);

                map.put("time", time);
                map.put("userNameText", EzAuthHelper.getNickName());
                map.put("isFlagged", "0");
                map.put("imageArray", images);
                map.put("userIdText", EzAuthHelper.getUid());
                map.put("title", "title");
                map.put("CommentCnt", "0");
                map.put("contentText", body);
                map.put("userName", EzAuthHelper.getName());

                FileOutputStream fos = null;
                ObjectOutputStream oos = null;
                try {
                    // The stream is not opened in append mode, so each send overwrites the file
                    // and it holds only the latest post.
                    fos = new FileOutputStream(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                            .getAbsolutePath() + "node" + ".text");
                    oos = new ObjectOutputStream(fos);
                    oos.writeObject(mapItem);  //写入文件
                    oos.flush();  //更新文件信息
                    // Posted only after the object is written and flushed; an IOException skips
                    // both the post and the rest of the try block.
                    EventBus.getDefault().post(new SaveNodeBus());
                    oos.close(); //关闭文件
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (oos != null) {
                            oos.close();
                        } else if (fos != null) {
                            fos.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // The screen closes whether or not the file write succeeded; the upload is left to
                // the service started above.
                finish();
            }

        } else if (id == R.id.comment) {
            if (mAddEmojPage.getVisibility() == View.VISIBLE) {
                mAddEmojPage.setVisibility(View.GONE);
            }

        } else if (id == R.id.add_emoj) {
            // The keyboard is hidden on both toggles; a pager that is INVISIBLE matches neither
            // branch and stays as it is.
            hideInput();
            if (mAddEmojPage.getVisibility() == View.GONE) {
                mAddEmojPage.setVisibility(View.VISIBLE);
            } else if (mAddEmojPage.getVisibility() == View.VISIBLE) {
                mAddEmojPage.setVisibility(View.GONE);
            }
        }

    }

    //获取触摸动作，如果ACTION_DOWN时的坐标在EditText组件区域外，则收起软键盘
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN can hide the keyboard, and it then dispatches normally. Other actions
        // go to the window first and fall back to onTouchEvent when the window does not consume
        // them.
        boolean isDispatch;
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            // v may be null, and isShouldHideInput returns false in that case, so v is only
            // dereferenced when it is not null.
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            isDispatch = super.dispatchTouchEvent(ev);
        } else {
            isDispatch = getWindow().superDispatchTouchEvent(ev) ? true : onTouchEvent(ev);
        }
        return isDispatch;
    }

    /**
     * Returns true only when the focused view is an EditText and the press lies outside its
     * rectangle; the bounds are strict, so a press exactly on an edge counts as outside. E.g. a
     * field at (0, 800) of height 150: y 820 keeps the keyboard, y 960 hides it.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        boolean isHideInput = false;
        if (null != v && v instanceof EditText) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                isHideInput = false;
            } else {
                isHideInput = true;
            }
        }
        return isHideInput;
    }
}
