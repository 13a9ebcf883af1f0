/*
 * Shows profile settings for the user whose uid arrives in the launching intent. For the signed-in
 * user it offers the introduction, avatar and background rows; for anyone else it hides the
 * editing rows and shows the blacklist row. onCreate reads the extras, binds views, then asks the
 * server for the blacklist so the toggles start in the right state. Turning a toggle on asks for
 * confirmation before blacklisting, while turning it off removes the user at once, and a server
 * failure puts the toggle back. Picked images and tag lists return through onActivityResult, and
 * each profile write looks up the profile id, updates the profile and posts a PersonProfileEvent.
 */
package com.ez08.module.newzone;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.ez08.drupal.EZDrupalAttachment;
import com.ez08.drupal.EzDrupalProfile;
import com.ez08.model.EZAtherModle;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.auth.activity.PersonInfoActivity;
import com.ez08.module.auth.model.BlackTable;
import com.ez08.module.chat.tools.ToastUtil;
import com.ez08.module.newzone.view.EzTagShowView;
import com.ez08.module.qz17.model.EzDrupalTerm;
import com.ez08.module.zone.activity.BasePermissionActivity;
import com.ez08.module.zone.model.PersonProfileEvent;
import com.ez08.module.zone.view.EzImagePicker;
import com.ez08.tools.DiaLogProgressUtils;
import com.ez08.tools.SystemUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sevenheaven.iosswitch.ShSwitchView;

import de.greenrobot.event.EventBus;

import ez08.com.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class EzDataActivity extends BasePermissionActivity implements View.OnClickListener {

    private View   mBlack;
    private String mName;
    /**
     * Uid of the profile shown. It is compared with the signed-in uid in initView and passed to
     * every blacklist call, so it must not be null.
     */
    private String mUid;
    /**
     * Two blacklist toggles: mSwitch reacts through a state-change listener, mSw through clicks.
     * initData turns both on when the user is already blacklisted.
     */
    private ShSwitchView mSwitch;
    private Switch       mSw;
    /**
     * This label is switched between the add and remove texts to match the toggle position.
     */
    private TextView       mBlackName;
    private View           mTagLayout;
    private View           mIntro;
    private View           mAvatar;
    private View           mBg;
    private DiaLogProgressUtils dialogUtils;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ez_data);
        dialogUtils = DiaLogProgressUtils.getDialogProgressUtils();

        // initIntent must run first because initView calls mUid.equals. initData runs last because
        // its callbacks write to views bound in initView.
        initIntent();

        initView();

        initData();

    }

    private void initData() {
        // Fetches the blacklist and parses the response body as a JSON array of BlackTable.
        EzAuthHelper.getDeFriendList(new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                Gson gson = new Gson();
                List<BlackTable> list = gson.fromJson(s, new TypeToken<List<BlackTable>>() {
                }.getType());
                // Any entry whose isIn(mUid) is true turns both toggles on and shows the remove
                // label. If nothing matches, both keep their layout defaults.
                for (BlackTable t : list) {
                    if (t.isIn(mUid)) {
                        mSwitch.setOn(true);
                        mSw.setChecked(true);
                        mBlackName.setText("移出黑名单");
                    }
                }
                // The listener is attached only after the starting state is set, so setting the
                // switch on above cannot open the confirmation dialog.
                initSwitchListener();
            }

            @Override
            public void failure(RetrofitError error) {
                // On failure the plain switch is forced off and the listener is still attached, so
                // the toggle stays usable even though its real starting state is unknown.
                mSw.setChecked(false);
                initSwitchListener();
                SystemUtils.show_msg(EzDataActivity.this, "获取黑名单列表失败!");
            }
        });
    }

    private void initSwitchListener() {
        // Turning on asks for confirmation before calling deFriend. Turning off calls friend
        // immediately. In both paths a failed call restores the previous position and label.
        mSwitch.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {
            @Override
            public void onSwitchStateChange(boolean isOn) {
                if (isOn) {
                    // The builder is created once and reused. Its message and both button handlers
                    // are set again before each show, so every dialog carries fresh callbacks
                    // bound to the current flow.
                    if (builder == null) {
                        builder = new AlertDialog.Builder(EzDataActivity.this);
                    }
                    if (dialog == null) {
                        dialog = builder.create();
                    }
                    builder.setMessage("加入黑名单,你将不再收到对方的消息，并且你们互相看不到对方的朋友圈。");
                    builder.setNegativeButton("确定", new DialogInterface
                            .OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming sends the blacklist request for mUid. The dialog closes
                            // right away while the request is still running.
                            EzAuthHelper.deFriend(mUid, new Callback<String>() {
                                @Override
                                public void success(String s, Response response) {
                                    mSwitch.setOn(true);
                                    mBlackName.setText("移出黑名单");
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    ToastUtil.show(EzDataActivity.this, "拉黑失败!");
                                    // The listener is detached around setOn so the revert cannot
                                    // re-enter this handler and open another dialog or call the
                                    // server again. initSwitchListener then attaches a new
                                    // listener.
                                    mSwitch.setOnSwitchStateChangeListener(null);
                                    mSwitch.setOn(false);
                                    initSwitchListener();
                                    mBlackName.setText("加入黑名单");
                                }
                            });
                            dialog.dismiss();
                        }
                    });
                    builder.setPositiveButton("取消", new DialogInterface
                            .OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancelling makes no server call. It only moves the switch back off,
                            // using the same detach, set, reattach pattern.
                            mSwitch.setOnSwitchStateChangeListener(null);
                            mSwitch.setOn(false);
                            initSwitchListener();
                            dialog.dismiss();
                            mBlackName.setText("加入黑名单");
                        }
                    });
                    // The dialog cannot be cancelled, so the back key cannot close it and leave
                    // the switch on without a decision. One of the two buttons must resolve it.
                    builder.setCancelable(false);
                    builder.show();

                } else {
                    //解除拉黑
                    EzAuthHelper.friend(mUid, new Callback<String>() {
                        @Override
                        public void success(String s, Response response) {
                            mBlackName.setText("加入黑名单");
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            // A failed removal moves the switch back on without firing the
                            // handler, so the user is still shown as blacklisted, matching the
                            // server.
                            mSwitch.setOnSwitchStateChangeListener(null);
                            mSwitch.setOn(true);
                            initSwitchListener();
                            mBlackName.setText("移出黑名单");
                        }
                    });
                }
            }
        });
    }

    /**
     * Reads the two extras written by newIntent. uid must be present because initView calls
     * mUid.equals on it.
     */
    private void initIntent() {
        Intent intent = getIntent();
        mName = intent.getStringExtra("name");
        mUid = intent.getStringExtra("uid");
    }

    /**
     * Builds the launch intent with the "name" and "uid" extras that initIntent reads back.
     */
    public static Intent newIntent(Context context, String name, String uid) {
        Intent intent = new Intent(context, EzDataActivity.class);
        intent.putExtra("name", name);
        intent.putExtra("uid", uid);
        return intent;
    }

    private void initView() {
        mBlack = findViewById(R.id.ll_black_table);
        mIntro = findViewById(R.id.introduction);
        mTagLayout = findViewById(R.id.taglayout);
        mAvatar = findViewById(R.id.avatar);
        mBg = findViewById(R.id.background);
        View goBack = findViewById(R.id.btn_go_back);
        mBlackName = (TextView ) findViewById(R.id.black_name);
        goBack.setVisibility(View.VISIBLE);
        goBack.setOnClickListener(this);
        ((TextView) findViewById(R.id.toolbar_title)).setText("资料设置");
        mSwitch = (ShSwitchView)findViewById(R.id.switch_view);
        mSw = (Switch) findViewById(R.id.switch1);
        mSw.setOnClickListener(this);
        mTag2 = (EzTagShowView) findViewById(R.id.tag_2);
        mImagePickerView = (EzImagePicker) findViewById(R.id.im_plus_icon);
        mImagePickerView.initActivity(this);
        mImagePickerView.setCompressAble(false);

        // For your own profile, the blacklist row is hidden and the introduction, avatar and
        // background rows receive clicks. For someone else's profile, only the blacklist row gets
        // the listener, and the editing rows, including the tag layout, are hidden.
        if (mUid.equals(EzAuthHelper.getUid())) {
            mBlack.setVisibility(View.GONE);
            mIntro.setOnClickListener(this);
            mAvatar.setOnClickListener(this);
            mBg.setOnClickListener(this);
        } else {
            mBlack.setOnClickListener(this);
            mIntro.setVisibility(View.GONE);
            mAvatar.setVisibility(View.GONE);
            mBg.setVisibility(View.GONE);
            mTagLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_go_back) {
            finish();
        } else if (id == R.id.switch1) {
            // A Switch flips its checked state before calling the click listener, so isChecked is
            // the new position the user chose.
            boolean isChecked = mSw.isChecked();
            if (isChecked){
                //黑名单
                if (builder == null) {
                    builder = new AlertDialog.Builder(EzDataActivity.this);
                }
                if (dialog == null) {
                    dialog = builder.create();
                }
                builder.setMessage("加入黑名单,你将不再收到对方的消息，并且你们互相看不到对方的朋友圈。");
                builder.setNegativeButton("确定", new DialogInterface
                        .OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Confirming blacklists the user. Success keeps the switch checked;
                        // failure shows a toast and unchecks it. setChecked does not call onClick,
                        // so these updates cannot restart this flow.
                        EzAuthHelper.deFriend(mUid, new Callback<String>() {
                            @Override
                            public void success(String s, Response response) {
                                mSw.setChecked(true);
                            }


                            @Override
                            public void failure(RetrofitError error) {
                                ToastUtil.show(EzDataActivity.this,"拉黑失败!");
                                mSw.setChecked(false);
                            }
                        });
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton("取消", new DialogInterface
                        .OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel undoes the user's toggle locally without any server call.
                        mSw.setChecked(false);
                        dialog.dismiss();
                    }
                });
                builder.setCancelable(false);
                builder.show();

            }else {
                //非黑名单用户
                EzAuthHelper.friend(mUid, new Callback<String>() {
                    // Unchecking removes the user from the blacklist at once. On failure the
                    // switch is checked again so it matches the server.
                    @Override
                    public void success(String s, Response response) {
                        mSw.setChecked(false);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        mSw.setChecked(true);
                    }
                });
            }
        } else if (id == R.id.introduction) {
            // Opens the introduction editor, which posts PersonProfileEvent after a successful
            // save.
            startActivity(new Intent(EzDataActivity.this,EditIntroActivity.class));
        } else if (id == R.id.avatar) {
            startActivity(new Intent(EzDataActivity.this, PersonInfoActivity.class));
        }
    }

    /**
     * Shared by both toggle flows and created on first use. Each button handler closes the dialog
     * instance passed to it.
     */
    private AlertDialog dialog;
    private AlertDialog.Builder builder;
    /**
     * Request code whose result, when it arrives with result code 49, carries the chosen terms
     * under "tags".
     */
    private static final int REQUEST_TAG = 51;
    EzTagShowView mTag2;
    EzImagePicker mImagePickerView;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            // Request code 17 continues only with RESULT_OK. It reads the photo path from the
            // picker's getCameraPath rather than from data, and an empty path shows a toast.
            case 17:
                if (mImagePickerView != null && resultCode == RESULT_OK) {
                    String imgPath = mImagePickerView.getCameraPath();
                    if (!TextUtils.isEmpty(imgPath)) {
                        sendImage(imgPath);
                    } else {
                        ToastUtil.show(this, "图片获取失败");
                    }
                }
                break;
            case 33:
                // Request code 33 takes the first entry of the "paths" list in data. A null or
                // empty list shows a toast and returns without uploading.
                if (data != null) {
                    List<String> singleList = data.getStringArrayListExtra("paths");
                    if (singleList == null || singleList.size() == 0) {
                        ToastUtil.show(this, "图片获取失败");
                        return;
                    }
                    String imgPath = singleList.get(0);
                    if (!TextUtils.isEmpty(imgPath)) {
                        sendImage(imgPath);
                    } else {
                        ToastUtil.show(this, "图片获取失败");
                    }
                }
                break;
            case REQUEST_TAG:
                // Only result code 49 with data is handled here. The displayed tags are cleared
                // before the busy dialog opens and the save starts.
                if (data != null && resultCode == 49) {
                    final List<EzDrupalTerm> tagList = (ArrayList<EzDrupalTerm>) data.getSerializableExtra("tags");
                    mTag2.clearAllTags();
                    dialogUtils.showBusyDialog(this);
                    EzAuthHelper.getPids("personal_space", "space_pid", new Callback<String>() {
                        @Override
                        public void success(final String s, Response response) {
                            Map<String, Object> mFields = new HashMap<>();
                            List<EzDrupalTerm> listTerms = tagList;
                            List<EZAtherModle> tids = new ArrayList<>();
                            // Each term becomes a map with a single "tid" entry, so terms 5 and 9
                            // give [{tid:5},{tid:9}]. The whole list is written to
                            // field_pps_interest, and an empty selection writes an empty list.
                            for (EzDrupalTerm term : listTerms) {
                                EZAtherModle modle = new EZAtherModle();
                                modle.map.put("tid", term.termID);
                                tids.add(modle);
                            }
                            mFields.put("field_pps_interest", tids);
                            EzDrupalProfile institution = new EzDrupalProfile();
                            institution.setFields(mFields);
                            institution.setId(s);
                            institution.setType("personal_space");
                            institution.setUrl("entity_profile2");
                            institution.updateNode(new Callback() {
                                @Override
                                public void success(Object o, Response response) {
                                    EventBus.getDefault().post(new PersonProfileEvent());
                                    ToastUtil.show(EzDataActivity.this, "修改成功");
                                    dialogUtils.dismissBusyDialog();
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    ToastUtil.show(EzDataActivity.this, "修改失败");
                                    dialogUtils.dismissBusyDialog();
                                }
                            });
                        }

                        // If the profile id lookup fails, the busy dialog closes without showing
                        // any message.
                        @Override
                        public void failure(RetrofitError error) {
                            dialogUtils.dismissBusyDialog();
                        }
                    });

                }
                break;
        }
    }

    /**
     * Uploads one local image as the profile's background picture. It looks up the profile id,
     * attaches the file under field_pps_background_pic, then updates the profile.
     */
    private void sendImage(final String imgPath) {
        dialogUtils.showBusyDialog(this);
        EzAuthHelper.getPids("personal_space", "space_pid", new Callback<String>() {
            @Override
            public void success(final String s, Response response) {
                List<EZDrupalAttachment> list=new ArrayList<>();
                // The attachment keeps the local path as its url and the last path segment as its
                // name, so /x/y/photo.jpg gives photo.jpg. Its update flag is set to UPDATE_ADD.
                EZDrupalAttachment z=new EZDrupalAttachment();
                z.setUrl(imgPath);
                String path=imgPath;
                File file=new File(path);
                z.setName(file.getName());
                z.setUpdate(EZDrupalAttachment.UPDATE_ADD);
                list.add(z);
                EzDrupalProfile institution = new EzDrupalProfile();
                institution.attachFiles("field_pps_background_pic", list);
                institution.setId(s);
                institution.setType("personal_space");
                institution.setUrl("entity_profile2");
                institution.updateNode(new Callback() {
                    @Override
                    public void success(Object o, Response response) {
                        // Success posts PersonProfileEvent so subscribers can reload. Both
                        // outcomes close the busy dialog, and the activity stays open.
                        EventBus.getDefault().post(new PersonProfileEvent());
                        ToastUtil.show(EzDataActivity.this, "修改成功");
                        dialogUtils.dismissBusyDialog();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        ToastUtil.show(EzDataActivity.this, "修改失败");
                        dialogUtils.dismissBusyDialog();
                    }
                });
            }

            @Override
            public void failure(RetrofitError error) {
                dialogUtils.dismissBusyDialog();
            }
        });

    }
}
