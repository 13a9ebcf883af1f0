/*
 * Builds and publishes a post made of text with @-mentions, images from a picker, chosen tags,
 * fold tags loaded from a vocabulary, and a visibility level. onCreate picks a layout, reads the
 * launch extras into recipient fields, then wires the views. Results from the screens started here
 * come back through onActivityResult and fill the image picker, the tag view or the mention list.
 * On send, the input becomes two forms: a field map handed to EzQzItemSender, and a JSON snapshot
 * stored through IMDao whose returned id goes to the sender. When the text holds a web address, a
 * background thread first fetches that page's title and description and adds them as an encoded
 * attachment before sending.
 */
package com.ez08.module.newzone;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ez08.drupal.EZDrupalAttachment;
import com.ez08.model.EZAtherModle;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.chat.activity.UserListActivity;
import com.ez08.module.newzone.bean.EzQzItemSender;
import com.ez08.module.newzone.bean.EzZoneItem;
import com.ez08.module.newzone.database.IMDao;
import com.ez08.module.qz17.model.EzDrupalTerm;
import com.ez08.module.qz17.model.Qz17AtModel;
import com.ez08.module.qz17.utils.HtmlUtils;
import com.ez08.module.qz17.view.EzTagShowView;
import com.ez08.module.qz17.view.TagCloudView;
import com.ez08.module.zone.EzZoneHelper;
import com.ez08.module.zone.activity.BasePermissionActivity;
import com.ez08.module.zone.model.EzMutilPickerEvent;
import com.ez08.module.zone.model.SaveNodeBus;
import com.ez08.module.zone.view.EzImagePicker;
import com.ez08.tools.EZLOG;
import com.ez08.tools.MapItem;
import com.ez08.tools.SystemUtils;
import com.ez08.view.Emotion_ViewPager;

import de.greenrobot.event.EventBus;

import ez08.com.R;

import java.io.File;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Registers itself on the default EventBus in initView and unregisters in onDestroy; while
 * registered, onEvent receives picker removal events.
 */
public class NewPublishActivity extends BasePermissionActivity implements View.OnClickListener {
    /*多图*/
    private EzImagePicker mutilNodeView;
    /*评论*/
    private EditText mComment;
    private Map<String, String> mEzMap = new HashMap<String, String>();
    /**
     * Overwritten in initIntent by the "url" extra, so this default only lasts until onCreate
     * runs; the value is later passed as the first argument to sendNode.
     */
    private String url = "entity_node";
    private String TAG = getClass().getSimpleName();
    /**
     * Holds the whole text of the comment box as of the latest edit.
     */
    private String afterText;
    private List<Qz17AtModel> atIds = new ArrayList<Qz17AtModel>();
    private List<Qz17AtModel> tmpIds = new ArrayList<Qz17AtModel>();
    private IMDao dao;
    private boolean logEnabled = true;
    /**
     * Vocabulary id passed to getVocabularys to load the fold tags.
     */
    private String foldVid = "47";
    private ArrayList<EzDrupalTerm> tagList;
    private Emotion_ViewPager mAddEmojPage;
    private ImageView mAddEmoj;
    /**
     * Last known keyboard state, so the layout listener only reacts when the keyboard changes
     * between shown and hidden.
     */
    private boolean isKeyHidden = true;
    private RelativeLayout mGroupEmoj;
    private String recipientType, recipientId;
    private String urlType;
    private EzTagShowView mBranch;
    private View visibilityGroup;
    private TextView mVisibility;
    /**
     * Set to 0, 1 or 2 by the visibility popup and sent as its decimal string in both the field
     * map and the JSON snapshot.
     */
    private int visibilityNumber = 0;
    private TagCloudView mFlodTag;
    private View mToolbar;
    /**
     * Recomputed from the full text after every edit, so it matches the text at send time; a
     * non-empty value routes sending through getUrlData.
     */
    private String linkUrl;//检测到txt里的网址
    /**
     * Becomes "" when the extra is missing; only a non-empty value is added to the field map,
     * while the JSON snapshot always stores it.
     */
    private String recipient_action;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MapItem plist = (MapItem) getIntent().getSerializableExtra("propreties");
        // A "ezGoSendNodeLayout" entry names a layout resource that is looked up by name in this
        // package at runtime; any such layout must hold every id initView looks up, since none of
        // them is null-checked.
        if (plist != null && plist.getMap().containsKey("ezGoSendNodeLayout")) {
            int layoutId = getResources().getIdentifier(plist.getMap().get("ezGoSendNodeLayout").toString(), "layout", getPackageName());
            setContentView(layoutId);
        } else {
            setContentView(R.layout.activity_newpublish);
        }
        initIntent();
        initView();
    }

    public static Intent newIntent(Context context, String url, String urlType, String recipient_type, String recipient_id, String recipient_action) {
        Intent intent = new Intent(context, NewPublishActivity.class);
        intent.putExtra("urlType", urlType);
        intent.putExtra("recipient_type", recipient_type);
        intent.putExtra("recipient_id", recipient_id);
        intent.putExtra("url", url);
        intent.putExtra("recipient_action", recipient_action);
        return intent;
    }

    /**
     * Leaves the recipient extras unset, so initIntent falls back to type "0", the logged-in
     * user's uid and an empty action.
     */
    public static Intent newIntent(Context context, String url, String urlType) {
        Intent intent = new Intent(context, NewPublishActivity.class);
        intent.putExtra("urlType", urlType);
        intent.putExtra("url", url);
        return intent;
    }

    protected void initIntent() {
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        urlType = intent.getStringExtra("urlType");
        // Each recipient extra is read twice: first to test for null, then to take its value.
        recipientType = intent.getStringExtra("recipient_type") == null ?
                "0" : intent.getStringExtra("recipient_type");
        recipientId = intent.getStringExtra("recipient_id") == null ?
                EzAuthHelper.getUid() : intent.getStringExtra("recipient_id");
        recipient_action = intent.getStringExtra("recipient_action") == null ?
                "" : intent.getStringExtra("recipient_action");

    }

    protected void initView() {
        // Needed for onEvent(EzMutilPickerEvent) to be called; onDestroy undoes it.
        EventBus.getDefault().register(this);
        dao = IMDao.newInstance(this);
        /*内容*/
        mComment = (EditText) findViewById(R.id.comment);
        mGroupEmoj = (RelativeLayout) findViewById(R.id.temp_id_1);
        mBranch = (EzTagShowView) findViewById(R.id.add_branch);
        mAddEmojPage = (Emotion_ViewPager) findViewById(R.id.add_emoj_pager);
        mAddEmoj = (ImageView) findViewById(R.id.add_emoj);
        mAddEmoj.setOnClickListener(this);
        /*返回*/
        View goback = findViewById(R.id.btn_go_back);
        goback.setVisibility(View.VISIBLE);
        goback.setOnClickListener(this);
        /*+号*/
        View newChat = findViewById(R.id.btn_new_chat);
        newChat.setVisibility(View.VISIBLE);

        TextView txtRight = (TextView) findViewById(R.id.txt_right);
        txtRight.setVisibility(View.VISIBLE);
        txtRight.setText("完成");
        txtRight.setTextColor(getResources().getColor(R.color.color_white));
        ((TextView) findViewById(R.id.toolbar_title)).setText("创建动态");

        newChat.setOnClickListener(this);
        View mImgAdd = findViewById(R.id.img_add);
        mImgAdd.setVisibility(View.GONE);
        /*可见性选项*/
        visibilityGroup = findViewById(R.id.visibility);
        visibilityGroup.setOnClickListener(this);
        mVisibility = (TextView) findViewById(R.id.visibility_text);
        /*普通标签*/
        mFlodTag = (TagCloudView) findViewById(R.id.fold_tag);
        mToolbar = findViewById(R.id.toolbar);
        // Starts an asynchronous load; the fold tag view is filled only when the response arrives.
        getFoldTags();
        findViewById(R.id.img_back).setVisibility(View.GONE);
        TextView mTextRight = (TextView) findViewById(R.id.node_test);
        mTextRight.setText("取消");
        mTextRight.setTextColor(getResources().getColor(R.color.color_white));
        mTextRight.setVisibility(View.VISIBLE);
        mComment.setOnClickListener(this);
        /*评论监听*/
        mComment.addTextChangedListener(new TextWatcher() {
            // Text lengths from the previous and current edit, compared so that only growing text
            // can open the mention picker.
            int oldLenght = 0;
            int nowLenght = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                nowLenght = s.length();
            }

            @Override
            public void afterTextChanged(Editable s) {
                afterText = s.toString();
                // Example: "hi" becomes "hi@", so nowLenght 3 > oldLenght 2 and the text ends with
                // "@", which starts UserListActivity with request 69. Deleting back to a trailing
                // "@" shrinks the text and does not reopen it.
                if (nowLenght > oldLenght) {
                    if (afterText.endsWith("@")) {
                        startActivityForResult(UserListActivity.getAtMultiIntent(NewPublishActivity.this, null), 69);
                    }
                }
                linkUrl = HtmlUtils.getWebUrl(afterText);
                // Updated last so the next edit compares against this length.
                oldLenght = s.length();
            }
        });
        /*评论监听*/
        mComment.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // This listener consumes every delete key-down without a selected range and does
                // the deletion itself; a selected range is left to the editor's own delete.
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN && mComment.getSelectionStart() == mComment.getSelectionEnd()) {
                    Log.e(TAG, "KeyEvent.KEYCODE_DEL");
                    if (TextUtils.isEmpty(mComment.getText())) {
                        return true;
                    } else {
                        int index = mComment.getSelectionStart();
                        // With no mentions recorded, one character before the cursor is removed;
                        // the index > 0 check keeps a delete at the start from doing anything.
                        if (atIds == null || atIds.size() == 0) {
                            if (index > 0) mComment.getText().delete(index - 1, index);
                        } else {
                            for (Qz17AtModel atModel : atIds) {
                                // Example: text "hi @Tom " with the cursor at 8 ends with "@Tom ",
                                // so i = 8 - 3 - 2 = 3 and delete(3, 8) removes the whole mention
                                // in one key press. The first matching entry in atIds wins.
                                if (mComment.getText().toString().substring(0, index).endsWith("@" + atModel.name + " ")) {
                                    int i = index - atModel.name.length() - 2;
                                    mComment.getText().delete(i, index);
                                    return true;
                                }
                            }
                            // No mention ends at the cursor, so this falls back to a one-character
                            // delete.
                            if (index > 0) mComment.getText().delete(index - 1, index);
                        }
                        return true;
                    }
                }
                return false;
            }
        });
        /*添加key监听*/
        View decorView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        controlKeyboardLayout(decorView);
        // Lets the emoji pager insert into the comment box.
        mAddEmojPage.setEditText(mComment);
        /*多图*/
        mutilNodeView = (EzImagePicker) findViewById(R.id.mutil_img_list);
        mutilNodeView.initActivity(this);
        mutilNodeView.setTag("4");
        mEzMap.put("field_interest", "9");
        mEzMap.put("field_image_quanzi", "4");
    }

    private void getFoldTags() {
        EzZoneHelper.getVocabularys(NewPublishActivity.this, foldVid, new retrofit.Callback<List<EzDrupalTerm>>() {
            @Override
            public void success(List<EzDrupalTerm> ezDrupalTerms, Response response) {
                // Runs on success only; a failed load is logged and leaves the fold tag view as it
                // was.
                mFlodTag.setTags(ezDrupalTerms);
            }

            @Override
            public void failure(RetrofitError error) {
                EZLOG.e(logEnabled, TAG, error.getMessage().toString());
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        //关闭表情
        mAddEmojPage.setVisibility(View.GONE);
    }

    public void hideInput() {
        //隐藏输入法
        InputMethodManager imm = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mComment.getWindowToken(), 0);
    }

    /**
     * Delivered by EventBus; event.location is the picker index of the image to remove.
     */
    public void onEvent(EzMutilPickerEvent event) {
        int deletePath = event.location;
        mutilNodeView.removeMutilImage(deletePath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The two accepted codes besides RESULT_OK come from the screens started here. Case 51
        // only acts on 49.
        if (resultCode == RESULT_OK || resultCode == 136 || resultCode == 49) {//获取
            // Request codes: 34 brings picked image paths, 51 brings chosen tags, 18 follows a
            // camera shot, 69 brings picked users.
            switch (requestCode) {
                case 34:
                    if (data != null) {
                        List<String> mutilList = data.getStringArrayListExtra("paths");
                        List<EZDrupalAttachment> list = new ArrayList<EZDrupalAttachment>();
                        // A missing or empty "paths" list still reaches setImages, just with an
                        // empty list.
                        if (mutilList != null && mutilList.size() != 0) {
                            for (String path : mutilList) {
                                EZDrupalAttachment attachment = new EZDrupalAttachment();
                                attachment.setUrl(path);
                                list.add(attachment);
                            }
                        }
                        mutilNodeView.setImages(list, 2, true);
                    }
                    break;
                case 51:
                    if (resultCode == 49) {
                        if (data != null) {
                            tagList = (ArrayList<EzDrupalTerm>) data.getSerializableExtra("tags");
                            // Clears the current tags before setting the chosen list; a result
                            // with no data instead sets a null list without clearing.
                            mBranch.clearAllTags();
                            mBranch.setChoselList(tagList);

                        } else {
                            mBranch.setChoselList(null);
                        }
                    }
                    break;
                case 18:
                    // The camera path is kept by the picker itself, so this case ignores data and
                    // adds the photo only when the file exists.
                    String mutilPath = mutilNodeView.getCameraPath();
                    List<EZDrupalAttachment> mutilPaths = new LinkedList<>();
                    if (!TextUtils.isEmpty(mutilPath)) {
                        File cameraFile = new File(mutilPath);
                        if (cameraFile.exists()) {
                            EZDrupalAttachment attachment = new EZDrupalAttachment();
                            attachment.setUrl(mutilPath);
                            mutilPaths.add(attachment);
                        }
                    }
                    mutilNodeView.setImages(mutilPaths, 2, false);
                    break;
                case 69:
                    // Each entry is "id,name" or "id,name,img" split on commas; e.g. "12,Tom"
                    // records id 12 and name Tom and appends "@Tom ". data is not null-checked in
                    // this case.
                    String[] users = data.getStringArrayExtra("result");
                    SpannableStringBuilder builder = new SpannableStringBuilder();
                    for (int i = 0; i < users.length; i++) {
                        String[] parts = users[i].split(",");
                        Qz17AtModel model = new Qz17AtModel();
                        model.id = parts[0];
                        model.name = parts[1];
                        if (parts.length == 3) {
                            model.img = parts[2];
                        }
                        atIds.add(model);
                        SpannableString spannableString = new SpannableString("@" + parts[1] + " ");
                        builder.append(spannableString);
                    }
                    if (!TextUtils.isEmpty(mComment.getText())) {
                        // Removes the character just before the cursor, which is the "@" that
                        // opened the picker when the cursor sits at the end, so the mention text
                        // does not carry a double "@".
                        if (mComment.getText().toString().endsWith("@")) {
                            int index = mComment.getSelectionStart();
                            mComment.getText().delete(index - 1, index);
                        }
                    }
                    // Appending runs the text watcher again; the new text ends with a space, not
                    // "@", so the picker is not reopened.
                    mComment.append(builder);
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
     * 监听键盘事件
     */
    private void controlKeyboardLayout(final View root) {
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                root.getWindowVisibleDisplayFrame(rect);
                // Height of the window below the visible frame; e.g. a 1920 px root with
                // rect.bottom 1100 gives 820, above 100, which counts as the keyboard being shown.
                int rootInvisibleHeight = root.getRootView().getHeight() - rect.bottom;

                if (rootInvisibleHeight > 100 && isKeyHidden) {//键盘显示
                    // When the keyboard shows, the emoji bar group is shown and the emoji pager
                    // hidden, so the pager and the keyboard never show together.
                    mGroupEmoj.setVisibility(View.VISIBLE);
                    int[] location = new int[2];
                    mGroupEmoj.getLocationInWindow(location);
                    mAddEmojPage.setVisibility(View.GONE);
                    isKeyHidden = false;
                } else if (rootInvisibleHeight <= 100 && !isKeyHidden) {//键盘隐藏
                    if (mAddEmojPage.getVisibility() == View.GONE) {
                    }
                    isKeyHidden = true;
                    EZLOG.e(true, TAG, "键盘隐藏");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_go_back) {
            // Leaves without storing or sending anything.
            finish();
        } else if (id == R.id.btn_new_chat) {
            hideInput();
            String body = mComment.getText().toString();
            // Refuses to send only when both the text is empty and no image is picked; either one
            // alone is enough to post.
            if (TextUtils.isEmpty(body) && mutilNodeView.getDrupalImagePickerAttachments().size() == 0) {
                SystemUtils.show_msg(this, "发送内容不能为空!");
            } else {
                List<EZAtherModle> atIdss = new ArrayList<EZAtherModle>();
                List<String> atId = new ArrayList<String>();
                // A user picked twice appears twice in atIds and so is sent twice here.
                if (atIds != null && atIds.size() != 0) {
                    for (Qz17AtModel atModel : atIds) {
                        if (body.contains("@" + atModel.name)) {
                            EZAtherModle modle = new EZAtherModle();
                            modle.map.put("target_id", atModel.id);
                            atIdss.add(modle);
                            atId.add(atModel.id);
                        }
                    }
                }
                // Field map for the server; the JSON snapshot below repeats most of it in the form
                // stored locally.
                Map<String, Object> item = new HashMap<>();
                List<String> bodys = new ArrayList<String>();
                bodys.add(body);
                item.put("title", "title");
                item.put("type", "quanzi17");
                item.put("field_qz_recipient_type", recipientType);
                item.put("field_qz_recipient_id", recipientId);
                item.put("field_qz_text", bodys);
                item.put("field_qz_visibility", visibilityNumber + "");
                if (!TextUtils.isEmpty(recipient_action)) {
                    item.put("field_qz_recipient_action", recipient_action);
                }
                if (atIdss.size() != 0)
                    item.put("field_qz_at", atIdss);
                // The images go out in a separate map under "field_qz_image", not inside the field
                // map.
                List<EZDrupalAttachment> list = mutilNodeView.getDrupalImagePickerAttachments();
                Map<String, List<EZDrupalAttachment>> mapImage = new HashMap<String, List<EZDrupalAttachment>>();
                mapImage.put("field_qz_image", list);
                item.put("field_qz_tags", mBranch.getChoselList());
                item.put("field_qz_foldtags", mFlodTag.getTags());
                EZLOG.e(true, TAG, mFlodTag.getTags().size() + "");
                List<String> images = new ArrayList<>();
                for (EZDrupalAttachment attachment : list) {
                    images.add(attachment.getUrl());
                }
                // The tag and fold tag lists are reduced to term ids for the snapshot, while the
                // field map above holds the term objects.
                List<EzDrupalTerm> terms = mBranch.getChoselList();
                List<String> tids = new ArrayList<>();
                for (EzDrupalTerm term : terms) {
                    tids.add(term.termID);
                }

                List<String> foldTids = new ArrayList<>();
                for (EzDrupalTerm term : mFlodTag.getTags()) {
                    foldTids.add(term.termID);
                }

//                保存到数据库
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = new Date();
                JSONObject jo = null;
                try {
                    jo = new JSONObject();
                    jo.put("field_qz_text", body);
                    jo.put("field_qz_image", images);
                    jo.put("field_qz_image_medium", images);
                    jo.put("field_qz_tags", tids);
                    jo.put("field_qz_foldtags", foldTids);
                    jo.put("field_qz_visibility", visibilityNumber + "");
                    jo.put("field_qz_recipient_type", "0");
                    jo.put("field_qz_recipient_id", EzAuthHelper.getUid());
                    jo.put("field_qz_recipient_action",recipient_action);
                    jo.put("time", sdf.format(date));
                    jo.put("comment_cnt", "0");
                    jo.put("is_flagged", "0");
                    jo.put("field_nickname", EzAuthHelper.getNickName());
                    jo.put("username", EzAuthHelper.getName());
                    // Stores an empty string when the user has no head image.
                    if (EzAuthHelper.getEZDrupalUser().getHeadImage() != null) {
                        jo.put("field_user_avatar", EzAuthHelper.getEZDrupalUser().getHeadImage().getUrl());
                    } else {
                        jo.put("field_user_avatar", "");
                    }
                    jo.put("uid", EzAuthHelper.getUid());
                    jo.put("title", "title");
                    jo.put("field_qz_at", atId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Stays -1 when nothing is stored, and that value is still handed to the sender.
                long _id = -1;
                if (jo != null) {
                    // The stored time is in seconds since the epoch.
                    EzZoneItem zoneItem = new EzZoneItem(null, System.currentTimeMillis() / 1000, EzAuthHelper.getUid(), "1", EzAuthHelper.getUid(), 1, jo.toString(), urlType);
                    _id = dao.insertItem(zoneItem);
                    // The event is posted only after a successful insert, carrying the item's
                    // time.
                    if (_id != -1) {//加入缓存成功
                        SaveNodeBus event = new SaveNodeBus();
                        event.createTime = zoneItem.getTime();
                        EventBus.getDefault().post(event);
                    }
                }
                // Without a link the node is sent at once; with one, sending waits for the page
                // fetch in getUrlData.
                if (TextUtils.isEmpty(linkUrl)) {
                    EzQzItemSender sender = new EzQzItemSender(NewPublishActivity.this);
                    sender.sendNode(url, item, mapImage, _id);
                } else {
                    getUrlData(url, linkUrl, mapImage, item, _id);
                }
                // Runs right after sending starts, so the fetch thread may still be running after
                // the activity has finished.
                finish();
            }
        } else if (id == R.id.comment) {
            // Tapping the text box hides the emoji pager so it does not sit under the keyboard.
            if (mAddEmojPage.getVisibility() == View.VISIBLE) {
                mAddEmojPage.setVisibility(View.GONE);
            }
        } else if (id == R.id.add_emoj) {
            // Hides the keyboard first, then toggles the emoji pager between shown and hidden.
            hideInput();
            if (mAddEmojPage.getVisibility() == View.GONE) {
                mAddEmojPage.setVisibility(View.VISIBLE);
            } else if (mAddEmojPage.getVisibility() == View.VISIBLE) {
                mAddEmojPage.setVisibility(View.GONE);
            }
        } else if (id == R.id.visibility) {
            // Each of the three choices sets the label and visibilityNumber, then dismisses the
            // popup.
            final PopupWindow popupWindow = new PopupWindow(this);
            popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            View contentView = LayoutInflater.from(this).inflate(R.layout.layout_visibility, null);
            popupWindow.setContentView(contentView);
            contentView.findViewById(R.id.publiced).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mVisibility.setText("公开");
                    visibilityNumber = 0;
                    popupWindow.dismiss();
                }
            });

            contentView.findViewById(R.id.followed).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mVisibility.setText("粉丝可见");
                    visibilityNumber = 1;
                    popupWindow.dismiss();
                }
            });
            contentView.findViewById(R.id.yourself).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mVisibility.setText("仅自己可见");
                    visibilityNumber = 2;
                    popupWindow.dismiss();
                }
            });
            // Shifted up by 120 dp so the popup opens over the visibility row instead of below it.
            popupWindow.showAsDropDown(visibilityGroup, 0, -SystemUtils.convertDpToPixel(this, 120));
        }
    }

    /**
     * Fetches and parses the linked page on a new thread with a 5000 ms timeout, then sends the
     * node from that thread with the same arguments as the direct path.
     */
    private void getUrlData(final String url, final String linkUrl, final Map<String, List<EZDrupalAttachment>> list, final Map<String, Object> fields, final long _id) {
        if (!TextUtils.isEmpty(linkUrl)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    EzQzItemSender sender = new EzQzItemSender(NewPublishActivity.this);
                    Document doc = null;
                    try {
                        URL url1 = new URL(linkUrl);
                        doc = Jsoup.parse(url1, 5000);
                        if (doc != null) {
                            Elements ele = doc.getElementsByTag("title");
                            // With a title, the link is sent as
                            // {"mime":"ezlink","data":{title,url,description,linkUrl}},
                            // Base64-encoded; a page without a title element sends the fields
                            // unchanged.
                            if(ele.size()!=0){
                                String title = ele.get(0).text();
                                String description = doc.select("meta[name=description]").attr("content");
                                JSONObject jo = new JSONObject();
                                jo.put("mime", "ezlink");

                                JSONObject js = new JSONObject();
                                js.put("title", title);
                                js.put("url", linkUrl);
                                js.put("description", description);//描述
                                js.put("linkUrl", linkUrl);
                                jo.put("data", js);

                                String jsong = Base64.encodeToString(jo.toString().getBytes(), Base64.DEFAULT);
                                fields.put("field_qz_attachment", jsong);//文本、附件
                                // Sets the attachment type to the same "ezlink" value stored under
                                // "mime".
                                fields.put("field_qz_attachment_type", jo.get("mime"));
                                sender.sendNode(url, fields, list, _id);
                            } else {
                                sender.sendNode(url, fields, list, _id);
                            }

                        }
                    } catch (Exception e) {
                        // Any failure while fetching or building the link data still sends the
                        // node, just without the link attachment.
                        sender.sendNode(url, fields, list, _id);
                        e.printStackTrace();
                    }

                }
            }).start();
        }
    }
}
