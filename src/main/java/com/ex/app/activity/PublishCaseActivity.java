/*
 * Lets the user write and publish a post made of text, picked images, @-mentions, a detected link
 * and selected tags. onCreate binds the views and registers on EventBus. It loads the tag terms
 * and shows one of the visibility check boxes, depending on the user's role. The text watcher and
 * key listener on mComment keep atIds in step with the typed text, and onActivityResult feeds
 * picked images and users back in. On send, onClick builds two MapItems from the text, atIds,
 * check boxes, tag cloud and image picker. One goes to SendNodeService and the other to
 * Qz17ZoneHelper.saveNode2Location, before the activity finishes.
 */
package com.ex.app.activity;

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
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.ex.app.R;
import com.ex.app.utils.ClickFilter;
import com.ex.app.utils.UserUtil;
import com.ez08.attachemen.EzAttachement;
import com.ez08.drupal.EZDrupalAttachment;
import com.ez08.drupal.EZDrupalEntity;
import com.ez08.drupal.EzEntityManager;
import com.ez08.model.EZAtherModle;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.chat.activity.UserListActivity;
import com.ez08.module.qz17.Qz17ZoneHelper;
import com.ez08.module.qz17.model.EzDrupalTerm;
import com.ez08.module.qz17.model.Qz17AtModel;
import com.ez08.module.qz17.service.SendNodeService;
import com.ez08.module.qz17.view.TagCloudView;
import com.ez08.module.zone.model.EzMutilPickerEvent;
import com.ez08.module.zone.view.EzImagePicker;
import com.ez08.tools.DiaLogProgressUtils;
import com.ez08.tools.MapItem;
import com.ez08.tools.SystemUtils;
import com.ez08.view.Emotion_ViewPager;
import com.ez08.view.EzViewFrame;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PublishCaseActivity extends BaseActivity implements OnClickListener {

    @Bind(R.id.tag_cloud_view)
    TagCloudView tag_cloud_view;
    @Bind(R.id.cb_only_doctor_cisible)
    CheckBox rb_only_doctor_cisible;
    @Bind(R.id.cb_only_patient_cisible)
    CheckBox rb_only_patient_cisible;
    @Bind(R.id.progressBar)
    ProgressBar progressBar;

    private EditText mComment;
    private Emotion_ViewPager mAddEmojPage;
    private LinearLayout addGroup;
    private EzViewFrame mNodeGroup;
    /**
     * Full text of mComment, set by the text watcher after every change.
     */
    private String afterText;
    private EzAttachement mAttachement;
    /**
     * Holds the first http or https URL found on the latest change that matched. It keeps its last
     * match until a later change finds a new one, and it is sent as linkUrl.
     */
    private String mAttachementUrl;
    private EzImagePicker mutilNodeView;
    /**
     * Read from the "type" extra; it is -1 when the extra is absent.
     */
    private int type;
    /**
     * Resource string passed to getQz17Terms to choose which terms are loaded.
     */
    String vid;
    private DiaLogProgressUtils diaLogProgressUtils;
    private JSONObject jo;
    private ArrayList<EzDrupalTerm> tagList;
    Map<String, String> mEzMap = new HashMap<>();
    private String url = "entity_node";
    private String TAG = getClass().getSimpleName();
    private List<Qz17AtModel> atIds = new ArrayList<>();
    private List<Qz17AtModel> tmpIds = new ArrayList<>();
    /**
     * Replaced in onCreate by the "termId" extra, which is null when absent. In that case no term
     * is preselected.
     */
    private String termId = "-1";

    /**
     * onCreate reads the int back from "type", with -1 as the default.
     */
    public static Intent newIntent(Context context, int tag) {
        Intent i = new Intent(context, PublishCaseActivity.class);
        i.putExtra("type", tag);
        return i;
    }

    /**
     * Same as the one-argument form, plus a "url" string extra.
     */
    public static Intent newIntent(Context context, int tag, String url) {
        Intent i = new Intent(context, PublishCaseActivity.class);
        i.putExtra("type", tag);
        i.putExtra("url", url);
        return i;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_case);
        vid = getResources().getString(R.string.quanzi_term);
        Intent intent = getIntent();
        type = intent.getIntExtra("type", -1);
        termId = intent.getStringExtra("termId");
        // Looks up the views, sets their listeners and sets up the image picker; mComment must
        // exist before any text or key event arrives.
        findViewById();
        //初始化eventbus
        EventBus.getDefault().register(this);
        //progress
        diaLogProgressUtils = DiaLogProgressUtils.getDialogProgressUtils();
        //get tag data
        initTermData();
        //设置提问权限
        if (UserUtil.isDoctorLogin() || UserUtil.isDoctorManager() || UserUtil.isOutsideDoctor()) {
            // Doctor, doctor-manager and outside-doctor logins see only the doctor-only box. Other
            // users see the patient-only box, except in the package checked below, where neither
            // box is shown.
            rb_only_doctor_cisible.setVisibility(View.VISIBLE);
            rb_only_patient_cisible.setVisibility(View.GONE);
        } else {
            rb_only_doctor_cisible.setVisibility(View.GONE);
            if (getPackageName().equals("com.dorvitro.app"))
                rb_only_patient_cisible.setVisibility(View.GONE);
            else
                rb_only_patient_cisible.setVisibility(View.VISIBLE);
        }

        String from = intent.getStringExtra("from");
        // Runs only when a non-empty "from" extra is present and the shared bd_info entity is
        // still null.
        if (from != null && !from.isEmpty() && PatientInfoActivity.bdEzDrupalEntity == null) {
            EZDrupalEntity mUpdateEzDrupalEntity = EzEntityManager.getEntity("patient_info_pack", "id", PatientInfoActivity.patientNid, "entity_patient_info_pack", 0L, new Callback<EZDrupalEntity>() {
                @Override
                public void success(EZDrupalEntity ezDrupalEntity, Response response) {
                    // Writes the shared static field that the non-null return value below also
                    // fills.
                    PatientInfoActivity.bdEzDrupalEntity = ezDrupalEntity.getFieldEntity("bd_info");
                }

                @Override
                public void failure(RetrofitError error) {
                    ErrorUtil.init(PublishCaseActivity.this, error);
                }
            });
            // A non-null return is used straight away; the callback sets the same field when the
            // request completes.
            if (mUpdateEzDrupalEntity != null) {
                PatientInfoActivity.bdEzDrupalEntity = mUpdateEzDrupalEntity.getFieldEntity("bd_info");
            }
        }
    }

    /**
     * Private no-argument method, separate from the framework's findViewById(int). It finds the
     * views that are not bound by annotation and registers this activity as click listener for
     * emoji, mention, send, cancel, visibility and the text field. It also installs the text and
     * key listeners.
     */
    private void findViewById() {
        mComment = (EditText) findViewById(R.id.comment);
        mAddEmojPage = (Emotion_ViewPager) findViewById(R.id.add_emoj_pager);
        addGroup = (LinearLayout) findViewById(R.id.add_group);
        mNodeGroup = (EzViewFrame) findViewById(R.id.node_group);
        findViewById(R.id.add_emoj).setOnClickListener(this);
        findViewById(R.id.add_friend).setOnClickListener(this);
        findViewById(R.id.send).setOnClickListener(this);
        findViewById(R.id.cancle).setOnClickListener(this);
        visibilityGroup = findViewById(R.id.visibility);
        visibilityGroup.setOnClickListener(this);
        mVisibility = (TextView) findViewById(R.id.visibility_text);
        mComment.setOnClickListener(this);
        mComment.addTextChangedListener(new TextWatcher() {
            // Length after the previous change, so that growing text can be told apart from a
            // deletion.
            int oldLenght = 0;
            int nowLenght = 0;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Length after this change, compared with oldLenght in afterTextChanged.
                nowLenght = charSequence.length();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                afterText = editable.toString();
                Log.e(TAG, "nowLenght:" + nowLenght + "--oldLenght:" + oldLenght + "--Editable: " + editable);
                // Typing "@" at the end opens the multi-user picker with request 69. Deleting back
                // to a trailing "@" does not open it, because the length shrinks. Example: "hi" to
                // "hi@" gives 3 > 2.
                if (nowLenght > oldLenght && afterText.endsWith("@")) {
                    startActivityForResult(UserListActivity.getAtMultiIntent(PublishCaseActivity.this, null), 69);
                }

                if ((afterText.contains("http://")) || (afterText.contains("https://"))) {
                    // Only the first match in the whole text is kept, not the one just typed.
                    String regex = "http(s)?://([\\w-]+\\.)+[\\w-]+(/[\\w- ./?%&=]*)?";
                    Pattern pattern = Pattern.compile(regex);
                    Matcher matcher = pattern.matcher(afterText);
                    if (matcher.find()) {
                        String httpUrl = matcher.group();
                        mAttachementUrl = httpUrl;
                    }
                }

                // With the cursor at the end, "a#" becomes "a## " and the cursor moves from 4 to
                // 2, between the two "#". The appended text ends in a space, so the nested watcher
                // call caused by append does not repeat this.
                if (afterText.endsWith("#") && nowLenght > oldLenght) {
                    mComment.append("# ");
                    int currentP = mComment.getSelectionStart();
                    mComment.setSelection(currentP - 2);
                }

                // Set last, so the next change compares against this length.
                oldLenght = editable.length();
            }
        });

        // Every DEL key-down without a selected range is handled here and consumed (true), even on
        // empty text. All other keys, and DEL on a selected range, return false and go through
        // normally.
        mComment.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                boolean flag = true;
                if (i == KeyEvent.KEYCODE_DEL
                        && keyEvent.getAction() == KeyEvent.ACTION_DOWN
                        && mComment.getSelectionStart() == mComment.getSelectionEnd()) {
                    if (!TextUtils.isEmpty(mComment.getText())) {
                        int selectPosition = mComment.getSelectionStart();
                        // Cursor at position 0: nothing is deleted, but the key is still consumed.
                        if (selectPosition <= 0) {
                            return flag;
                        }
                        if (atIds == null || atIds.size() == 0) {
                            mComment.getText().delete(selectPosition - 1, selectPosition);
                            return flag;
                        }
                        // If the text before the cursor ends with a known "@name ", the mention is removed in
                        // one step: name length plus 2 for '@' and the space. Example: "hi @Tom "
                        // with the cursor at 8 deletes 3..8. Only the text before the cursor is checked.
                        for (Qz17AtModel qz17AtModel : atIds) {
                            if (mComment.getText().toString().substring(0, selectPosition).endsWith("@" + qz17AtModel.name + " ")) {
                                mComment.getText().delete(selectPosition - qz17AtModel.name.length() - 2, selectPosition);
                                flag = true;
                                return flag;
                            }
                        }
                        mComment.getText().delete(selectPosition - 1, selectPosition);
                    }
                } else {
                    flag = false;
                }
                return flag;
            }
        });
        // addGroup must have RelativeLayout.LayoutParams, because the layout listener casts them.
        controlKeyboardLayout(mNodeGroup, addGroup);
        // Emoji picked on the pager are written into mComment.
        mAddEmojPage.setEditText(mComment);
        mutilNodeView = (EzImagePicker) findViewById(R.id.mutil_img_list);
        mutilNodeView.initActivity(this);
        mutilNodeView.setTag("4");
        mEzMap.put("field_interest", "9");
        mEzMap.put("field_image_quanzi", "4");
        mAttachement = (EzAttachement) findViewById(R.id.attachement);
    }

    /**
     * Fetches the terms for vid as a JSON string and parses them with Gson into a list of
     * EzDrupalTerm. Every term whose termID equals termId is marked selected, and the list is
     * shown in the tag cloud before the progress bar is hidden. On failure the bar stays visible
     * and the error goes to ErrorUtil.
     */
    private void initTermData() {
        Qz17ZoneHelper.getQz17Terms(vid, new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                Gson g = new Gson();
                // The anonymous TypeToken subclass keeps the List element type, which Gson needs
                // to build EzDrupalTerm objects.
                Type type = new TypeToken<List<EzDrupalTerm>>() {
                }.getType();
                List<EzDrupalTerm> terms = g.fromJson(s, type);
                for (EzDrupalTerm ezDrupalTerm : terms) {
                    if (ezDrupalTerm.termID.equals(termId)) {
                        ezDrupalTerm.isSelect = true;
                    }
                }
                tag_cloud_view.setTags(terms);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void failure(RetrofitError error) {
                ErrorUtil.init(PublishCaseActivity.this, error);
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The emoji pager is hidden whenever the activity comes back from being stopped.
        mAddEmojPage.setVisibility(View.GONE);
    }

    public void hideInput() {
        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mComment.getWindowToken(), 0);
    }

    /**
     * greenrobot EventBus delivers events to this method by its name onEvent and its parameter
     * type, so renaming it stops delivery. It removes the image at event.location from the picker.
     */
    public void onEvent(EzMutilPickerEvent event) {
        int deletePah = event.location;
        mutilNodeView.removeMutilImage(deletePah);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Besides RESULT_OK, the result codes 136 and 49 are accepted for every request code.
        if (resultCode == RESULT_OK || resultCode == 136 || resultCode == 49) {
            switch (requestCode) {
                case 34:
                    // Each path in "paths" becomes an attachment with that path as its URL. With
                    // data present but no paths, an empty list is still passed to setImages.
                    if (data != null) {
                        List<String> paths = data.getStringArrayListExtra("paths");
                        List<EZDrupalAttachment> lstpaths = new ArrayList<EZDrupalAttachment>();
                        if (paths != null && paths.size() != 0) {
                            for (String path : paths) {
                                EZDrupalAttachment a = new EZDrupalAttachment();
                                a.setUrl(path);
                                lstpaths.add(a);
                            }
                        }
                        mutilNodeView.setImages(lstpaths, 2, true);
                    }
                    break;

                case 18:
                    // The picker's camera path is used only when it is non-empty and the file
                    // exists; otherwise an empty list is passed.
                    String a = mutilNodeView.getCameraPath();
                    List<EZDrupalAttachment> evImageShowDrags = new LinkedList<EZDrupalAttachment>();
                    if (!TextUtils.isEmpty(a) && new File(a).exists()) {
                        EZDrupalAttachment aa = new EZDrupalAttachment();
                        aa.setUrl(a);
                        evImageShowDrags.add(aa);
                    }
                    mutilNodeView.setImages(evImageShowDrags, 2, false);
                    break;
                case 69:
                    // Each "result" entry is split on commas into id, name and image, at indices 0
                    // to 2, so it needs at least three parts. Example: "u1,Tom,p" adds Tom to
                    // atIds and appends "@Tom ".
                    String[] users = data.getStringArrayExtra("result");
                    SpannableStringBuilder builder = new SpannableStringBuilder();
                    for (int i = 0; i < users.length; i++) {
                        String[] oneUser = users[i].split(",");
                        Qz17AtModel aModel = new Qz17AtModel();
                        aModel.id = oneUser[0];
                        aModel.name = oneUser[1];
                        aModel.img = oneUser[2];
                        atIds.add(aModel);
                        SpannableString ss = new SpannableString("@" + oneUser[1] + " ");
                        builder.append(ss);
                    }
                    // Removes the "@" that opened the picker from the text watcher, so the
                    // mentions replace it instead of following it. The character deleted is the
                    // one before the cursor, so this is that "@" only when the cursor is at the
                    // end.
                    if (!TextUtils.isEmpty(mComment.getText()) && mComment.getText().toString().endsWith("@")) {
                        int selectPosition = mComment.getSelectionStart();
                        mComment.getText().delete(selectPosition - 1, selectPosition);
                    }
                    // The appended text ends in a space, so the text watcher does not reopen the
                    // picker.
                    mComment.append(builder);
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 监听输入法是否显示
     */
    private boolean isKeyHidden = false;

    /**
     * A hidden height over 100 px counts as the keyboard being shown. isKeyHidden is true while the
     * layout is in the keyboard-hidden state, so each change of state adjusts the margin once.
     * Example: root 1920, visible bottom 1100 gives 820 hidden; a view bottom at 1900 gets
     * bottomMargin 800.
     */
    private void controlKeyboardLayout(final View root, final View scrollToView) {
        // The listener runs on every global layout pass of root for the activity's lifetime.
        root.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect rect = new Rect();
                        root.getWindowVisibleDisplayFrame(rect);
                        // Screen height covered below the visible frame, for example by the soft
                        // keyboard.
                        int rootInvisibleHeight = root.getRootView()
                                .getHeight() - rect.bottom;
                        RelativeLayout.LayoutParams relLayoutParams = (RelativeLayout.LayoutParams) scrollToView.getLayoutParams();
                        if (rootInvisibleHeight > 100 && isKeyHidden) {
                            int[] location = new int[2];
                            scrollToView.getLocationInWindow(location);
                            int srollHeight = (location[1] + scrollToView.getHeight()) - rect.bottom;
                            relLayoutParams.bottomMargin = srollHeight;
                            scrollToView.setLayoutParams(relLayoutParams);
                            isKeyHidden = false;
                        } else {
                            if (rootInvisibleHeight <= 100 && !isKeyHidden) {
                                relLayoutParams.bottomMargin = 0;
                                scrollToView.setLayoutParams(relLayoutParams);
                                isKeyHidden = true;
                            }
                        }
                    }
                });
    }

    //发表的权限
    private View visibilityGroup;
    private TextView mVisibility;
    /**
     * Set to 0, 1 or 2 by the three popup options; it starts at 0, matching the first option.
     */
    private int visibilityNumber = 0;

    /**
     * Dispatches clicks by view ID: cancel, send, the text field, emoji toggle, visibility popup
     * and mention picker.
     */
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.cancle) {
            finish();
        } else if (id == R.id.send) {
            // The send branch runs only when ClickFilter.isCanClick() returns true.
            if (ClickFilter.isCanClick()) {
                hideInput();
                String body = mComment.getText().toString();
                // Empty text with no images is refused with a message. Text alone or images alone
                // are accepted.
                if (TextUtils.isEmpty(body) && mutilNodeView.getDrupalImagePickerAttachments().size() == 0) {
                    SystemUtils.show_msg(PublishCaseActivity.this, "发送内容不能为空!");
                    return;
                }
                List<EZAtherModle> atIdss = new ArrayList<>();
                // Only mentions whose "@name" still appears in the body are sent, each as a
                // target_id map. A user picked twice gives two entries.
                if (atIds != null && atIds.size() != 0) {
                    for (Qz17AtModel s : atIds) {
                        if (body.contains("@" + s.name)) {
                            EZAtherModle modle = new EZAtherModle();
                            modle.map.put("target_id", s.id);
                            atIdss.add(modle);
                        }
                    }
                }
                // Map handed to SendNodeService; a second map for saveNode2Location is built
                // further down.
                MapItem item = new MapItem();
                List<String> bodys = new ArrayList<String>();
                bodys.add(body);
                item.getMap().put("title", "title");
                item.getMap().put("type", "quanzi17");
                item.getMap().put("field_qz_recipient_type", "3");
                Date da = new Date();
                // Formats the send time for the "time" entry of the second map.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // The recipient ID comes from the shared static PatientInfoActivity.patientNid.
                item.getMap().put("field_qz_recipient_id", PatientInfoActivity.patientNid);
                if (EzAuthHelper.getEZDrupalUser().getHeadImage() != null)
                    item.getMap().put("field_avator", EzAuthHelper.getEZDrupalUser().getHeadImage().getUrl());
                item.getMap().put("field_qz_text", bodys);

                // Doctor, doctor-manager and outside-doctor posts use "1" when the doctor-only box is checked.
                // Everyone else uses "2" for the patient-only box. Unchecked is "0" in both cases.
                if (UserUtil.isDoctorLogin() || UserUtil.isDoctorManager() || UserUtil.isOutsideDoctor()) {
                    if (rb_only_doctor_cisible.isChecked()) {
                        item.getMap().put("field_qz_visibility", "1");
                    } else {
                        item.getMap().put("field_qz_visibility", "0");
                    }
                } else {
                    if (rb_only_patient_cisible.isChecked())
                        item.getMap().put("field_qz_visibility", "2");
                    else
                        item.getMap().put("field_qz_visibility", "0");
                }

                item.getMap().put("field_qz_tags", tag_cloud_view.getTags());

                // field_qz_at is set only when at least one mention remains. The second map always
                // gets it, possibly empty.
                if (atIdss.size() != 0)
                    item.getMap().put("field_qz_at", atIdss);
                List<EZDrupalAttachment> images = mutilNodeView.getDrupalImagePickerAttachments();
                // This is null when no link was typed since the activity started.
                item.getMap().put("linkUrl", mAttachementUrl);
                item.getMap().put("images", images);
                if (EzAuthHelper.getEZDrupalUser().getHeadImage() != null)
                    item.getMap().put("field_avator", EzAuthHelper.getEZDrupalUser().getHeadImage().getUrl());
                // The service gets url, which is "entity_node", and the map. The code does not
                // wait for any result before finishing.
                startService(SendNodeService.newIntent(url, this, item));
                List<String> imageUrls = new ArrayList<>();
                // Image URLs are copied into a plain list for the second map.
                for (EZDrupalAttachment attachment : images) {
                    imageUrls.add(attachment.getUrl());
                }
                MapItem stimap = new MapItem();
                Map<String, Object> mappo = stimap.getMap();
                if (EzAuthHelper.getEZDrupalUser().getHeadImage() != null)
                    mappo.put("field_user_avatar", EzAuthHelper.getEZDrupalUser().getHeadImage().getUrl());
                mappo.put("time", sdf.format(da));
                mappo.put("field_nickname", EzAuthHelper.getNickName());
                mappo.put("is_flagged", "0");
                mappo.put("field_qz_image_medium", imageUrls);
                mappo.put("field_qz_image", imageUrls);
                mappo.put("field_qz_tags", tag_cloud_view.getTags());
                mappo.put("uid", EzAuthHelper.getUid());
                mappo.put("title", "title");
                mappo.put("comment_cnt", "0");
                mappo.put("field_qz_text", body);
                mappo.put("field_qz_at", atIdss);
                mappo.put("username", EzAuthHelper.getName());
                Qz17ZoneHelper.saveNode2Location(stimap);
                // Result code 10001 is set, then PatientRecordActivity is started and this
                // activity finishes.
                setResult(10001);
                startActivity(new Intent(this, PatientRecordActivity.class));
                finish();
            }
        } else if (id == R.id.comment) {
            // Tapping the text field hides an open emoji pager.
            if (mAddEmojPage.getVisibility() == View.VISIBLE)
                mAddEmojPage.setVisibility(View.GONE);
        } else if (id == R.id.add_emoj) {
            hideInput();
            // Only GONE and VISIBLE are toggled; an INVISIBLE pager is left unchanged.
            if (mAddEmojPage.getVisibility() == View.GONE) {
                mAddEmojPage.setVisibility(View.VISIBLE);
            } else if (mAddEmojPage.getVisibility() == View.VISIBLE) {
                mAddEmojPage.setVisibility(View.GONE);
            }
        } else if (id == R.id.visibility) {
            final PopupWindow popupWindow = new PopupWindow(this);
            popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
            // Outside-touchable and focusable, so a tap outside dismisses the popup and it takes
            // key input.
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            View lay = LayoutInflater.from(this).inflate(R.layout.layout_visibility, null);
            popupWindow.setContentView(lay);
            // Each option sets the label, sets visibilityNumber to 0, 1 or 2, and dismisses the
            // popup.
            lay.findViewById(R.id.publiced).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    mVisibility.setText("公开");
                    visibilityNumber = 0;
                    popupWindow.dismiss();
                }
            });
            lay.findViewById(R.id.followed).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    mVisibility.setText("粉丝可见");
                    visibilityNumber = 1;
                    popupWindow.dismiss();
                }
            });
            lay.findViewById(R.id.yourself).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    mVisibility.setText("仅自己可见");
                    visibilityNumber = 2;
                    popupWindow.dismiss();
                }
            });
            // Shown below visibilityGroup, then moved up by 120 dp converted to pixels.
            popupWindow.showAsDropDown(visibilityGroup, 0, -SystemUtils.convertDpToPixel(this, 120));
        } else if (id == R.id.add_friend) {
            hideInput();
            // Uses the same request 69 as typing "@". No trailing "@" is present here, so the
            // result only appends the mentions.
            startActivityForResult(UserListActivity.getAtMultiIntent(this, null), 69);
        }
    }

    // 屏幕隐藏键盘
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On ACTION_DOWN the keyboard is hidden when needed, then the touch is dispatched as
        // usual. Other actions skip the check.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // 获得当前得到焦点的View，一般情况下就是EditText（特殊情况就是轨迹求或者实体案件会移动焦点）
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null)
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    // 判定是否需要隐藏
    public boolean isShouldHideInput(View v, MotionEvent event) {
        // Returns true only when a focused EditText exists and the touch is outside its window
        // rectangle. The tests are strict, so a touch on the edge counts as outside. Example: a
        // field at (0,200) that is 1080x150 keeps the keyboard for y=300 and hides it for y=400.
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            // 获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

}
