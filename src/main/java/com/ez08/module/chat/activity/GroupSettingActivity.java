/*
 * Shows and edits the settings of one chat, either private or group. The chat record comes in
 * through the intent, is replaced by the local database copy, and is then refreshed from the
 * server, which redraws the screen. showGroupSettings binds data and click listeners and hides
 * rows by chat type, validity, state and role (through checkRole). Member changes, manager
 * assignment, ownership transfer, dismissal and nickname or mute updates go to the server; OkHttp
 * replies arrive off the main thread and are routed through MyHandler to show toasts and reload
 * the member list. mChatInfo is the shared state that several callbacks replace, and a local
 * broadcast plus EventBus keep it in step with the rest of the app.
 */
package com.ez08.module.chat.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ez08.attachemen.TipsView;
import com.ez08.drupal.EZDrupalAttachment;
import com.ez08.drupal.EzDrupalUser;
import com.ez08.drupal.EzUserManager;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.chat.EzChatHelper;
import com.ez08.module.chat.bean.EzChatInfo;
import com.ez08.module.chat.database.IMDao;
import com.ez08.module.chat.tools.ToastUtil;
import com.ez08.module.zone.activity.BasePermissionActivity;
import com.ez08.module.zone.model.EzSinglePickerEvent;
import com.ez08.module.zone.view.EzImagePicker;
import com.ez08.tools.EZGlobalProperties;
import com.facebook.drawee.view.SimpleDraweeView;
import com.sevenheaven.iosswitch.ShSwitchView;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import de.greenrobot.event.EventBus;

import ez08.com.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class GroupSettingActivity extends BasePermissionActivity {
    private static final String TAG = "GroupSettingActivity";
    /**
     * Message codes for MyHandler. They share its switch with CODE_ADD_MEMBERS and
     * CODE_REMOVE_MEMBERS, so all four values must stay distinct.
     */
    private static final int WHAT_QUIT = 2;
    private static final int WHAT_ASSIGN_MANAGER = 3;
    /**
     * Request codes matched in onActivityResult. The rename screen uses request code 123 instead,
     * and its reply is recognised by result code 124 rather than by any of these.
     */
    private static final int CODE_CAMERA = 1000;
    private static final int CODE_GALLERY = 1001;
    private static final int CODE_ADD_MEMBERS = 1002;
    private static final int CODE_REMOVE_MEMBERS = 1003;
    private static final int CODE_QUIT = 1004;
    private static final int CODE_TRANSFER = 1005;
    /**
     * Extra key and value put in the result intent when the user leaves or dismisses the group, so
     * the calling screen can tell the chat is gone.
     */
    public static final String ACTION = "action";
    public static final String ACTION_QUIT = "quit";
    /**
     * Created in onCreate before any network call can post to it, and bound to the main thread's
     * looper.
     */
    private MyHandler mHandler;
    private View mBack;
    /**
     * Current chat record. The database reload, the server callback and the rename result all
     * replace or change it, so listeners read this field at click time instead of keeping their
     * own copy.
     */
    private EzChatInfo mChatInfo;
    private TextView mChatName;
    private View mAddMember;
    private View mRemoveMember;
    private View mMedia;
    private View mCollection;
    private View mDiyNotification;
    private View mMute;
    private LinearLayout mLUserList;
    private View mChatBackground;
    private TextView mTextNickname;
    private View mClearChat;
    private View mOperate;
    private EzImagePicker mPicker;
    private View mTransfer;
    private View mDismiss;
    private View mQuit;
    private View mNickname;
    private TextView mTextMediaNumber;
    private TextView mTextCollectionNumber;
    private View mPrivateChatClearChat;
    /**
     * Kept so the dialog's positive-button listener can dismiss the dialog it belongs to.
     */
    private AlertDialog mDialog;
    private TextView mTitle;
    private View memberOpe;
    private View mSep;
    TipsView tipsView;
    private View mIcGroupName;
    private ShSwitchView mMuteSwitch;
    private View mVSeperate1;
    private View mVSeperate2;
    private View mVSeperate3;

    /**
     * Created on the first member tap and reused afterwards; each later tap only swaps in a
     * freshly inflated content view.
     */
    protected PopupWindow mPop;
    private LocalBroadcastManager mLocalBMgr;
    private LayoutInflater mInflater;
    /**
     * Reacts when chat info is changed elsewhere: it reloads the record from the database and
     * redraws, which also re-attaches every listener in showGroupSettings. It is registered in
     * registReceiver and unregistered in onDestroy.
     */
    protected BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("ez08.im.service.chatinfo_modified")) {
                refreshChatInfoFromLocal();
                showGroupSettings();
            }
        }

    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_setting);
        // The handler and inflater must exist before processIntent, because the asynchronous
        // server refresh it starts ends in showGroupSettings and member loading, which use them.
        mHandler = new MyHandler(this);
        mLocalBMgr = LocalBroadcastManager.getInstance(this);
        EventBus.getDefault().register(this);
        mInflater = LayoutInflater.from(this);
        // processIntent fills mChatInfo before initViews and showGroupSettings read it. Its server
        // callback runs showGroupSettings a second time once fresh data arrives.
        processIntent();
        initViews();
        showGroupSettings();
        registReceiver();


    }

    /**
     * Uses the application context's LocalBroadcastManager; onDestroy unregisters from that same
     * instance, so only in-process broadcasts of this action reach mReceiver.
     */
    private void registReceiver() {
        IntentFilter f = new IntentFilter("ez08.im.service.chatinfo_modified");
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mReceiver, f);
    }

    /**
     * Reads the asset temp.json line by line and joins the lines without newlines. On an
     * IOException it returns an empty string instead of throwing.
     */
    private String readJson() {
        AssetManager assets = getAssets();
        String json;
        try {
            InputStream is = assets.open("temp.json");
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            StringBuffer sb2 = new StringBuffer();
            String line;
            while ((line = br.readLine()) != null) {
                sb2.append(line);

            }
            json = sb2.toString();
            Log.e("content", json);
            return json;
        } catch (IOException e) {
            e.printStackTrace();
            json = "";
        }
        return json;

    }

    /**
     * Called from onCreate, mReceiver and the server callback, so it must tolerate repeated calls:
     * each run overwrites labels and replaces every listener. Visibility is decided in this order:
     * roles first, then chat type, then validity and state, with later GONE calls winning.
     */
    private void showGroupSettings() {
        mChatName.setText(mChatInfo.getChatName());
        // Tips appear only for a non-empty valid flag other than "0" with state OK or NOT_CREATED.
        // For example, valid "1" with state OK passes mChatInfo.rel to tipsView; valid "0" hides
        // it.
        if (!TextUtils.isEmpty(mChatInfo.getValid()) && !"0".equals(mChatInfo.getValid()) && (mChatInfo.getState() == EzChatInfo.CHAT_STATE_OK || mChatInfo.getState() == EzChatInfo.CHAT_STATE_NOT_CREATED)) {
            tipsView.setContentData(mChatInfo.rel);
        } else {
            tipsView.setVisibility(View.GONE);
        }
        // Falls back to the account's own nickname when the chat has no per-chat nickname.
        mTextNickname.setText(mChatInfo.getNickName() == null ? EzAuthHelper.getNickName() : mChatInfo.getNickName());
        setMediaNumber();
        mMuteSwitch.setOn(mChatInfo.isMute()); //设置状态
        mMuteSwitch.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {
            /**
             * @param isOn 消息免打扰状态
             */
            @Override
            public void onSwitchStateChange(boolean isOn) {
                // The local mute flag is written first. The value sent to the server is read back
                // from mChatInfo.isMute(), as "1" or "0", and a null nickname leaves the nickname
                // unchanged.
                boolean result = mChatInfo.setMute(isOn, GroupSettingActivity.this);
                Log.e(TAG, result + "");
                updateUserConfigInChat(mChatInfo.getChatId(), null, mChatInfo.isMute() ? "1" : "0");
            }
        });
        // The avatar is shown as a one-item image list. With no avatar URL the picker is left as
        // it was.
        if (!TextUtils.isEmpty(mChatInfo.getAvatar())) {
            List<EZDrupalAttachment> list = new ArrayList<>();
            EZDrupalAttachment image = new EZDrupalAttachment();
            list.add(image);
            image.setUrl(mChatInfo.getAvatar());
            mPicker.setImages(list, 1, false);
        }


        mChatName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //群聊才可以修改群名 且只有群主才能修改群名
                showChangeChatNameDialog();

            }
        });

        mCollection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GroupSettingActivity.this, AnnotationActivity.class);
                intent.putExtra("ezChatInfo", (Parcelable) mChatInfo); //跳转到收藏页面
                startActivity(intent);
            }
        });

        mClearChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //清除聊天记录并发送广播
                IMDao dao = IMDao.getInstance(getApplicationContext());
                // The group clear row also calls updateLauncher, which the private-chat row below
                // does not. Both send the "im.action.message.received" local broadcast so its
                // receivers refresh, but only after the database reports success.
                if (dao.clearChatMsg(mChatInfo.getChatId())) {
                    ToastUtil.show(getApplicationContext(), "清除成功");
                    Intent intent = new Intent();
                    intent.setAction("im.action.message.received");
                    mLocalBMgr.sendBroadcast(intent);
                    EzChatHelper.getInstance().updateLauncher();
                }


            }
        });

        mPrivateChatClearChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //清除聊天记录并发送广播
                IMDao dao = IMDao.getInstance(getApplicationContext());
                if (dao.clearChatMsg(mChatInfo.getChatId())) {
                    ToastUtil.show(getApplicationContext(), "清除成功");
                    Intent intent = new Intent();
                    intent.setAction("im.action.message.received");
                    mLocalBMgr.sendBroadcast(intent);
                }
            }
        });

        mAddMember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Current members go in as the comma-split member string so the picker knows who
                // is already in the group. Its answer comes back as CODE_ADD_MEMBERS.
                Intent intent = UserListActivity.getAtMultiIntent(GroupSettingActivity.this, mChatInfo.getMembers().split(","), mChatInfo.getUserUrl());
                startActivityForResult(intent, CODE_ADD_MEMBERS);

            }
        });

        mRemoveMember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = GroupMemberManager.getGroupMemberMamager(GroupSettingActivity.this, mChatInfo.getChatId());
                startActivityForResult(intent, CODE_REMOVE_MEMBERS);

            }
        });

        mQuit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving is a removal (type 1) of the user's own uid. Using WHAT_QUIT makes
                // MyHandler delete the local chat and finish with ACTION_QUIT once the server
                // agrees.
                modifyMembers(new String[]{EzAuthHelper.getUid()}, 1, WHAT_QUIT);

            }
        });

        mTransfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = UserListActivity.getAtSingleIntent(GroupSettingActivity.this);
                // Limits the single-user picker to this chat's users through the same query URL
                // that getMembers uses.
                intent.putExtra("user_url", "query_userinfo_by_chatid?chatid=" + mChatInfo.getChatId());
                startActivityForResult(intent, CODE_TRANSFER);
            }
        });

        mDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //解散群聊
                dismissGroup(mChatInfo.getChatId());
            }
        });

        mNickname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showChangeNicknameDialog();
            }
        });
        // checkRole runs before the type and state checks below, so those checks can override what
        // it made visible.
        checkRole();
        // A private chat hides every group-only control and makes the avatar and the name
        // non-interactive.
        if (mChatInfo.isGroup() == EzChatInfo.CHAT_AS_PRIVATE) { //单聊
            mQuit.setVisibility(View.GONE);
            mTitle.setText("联络信息");
            mPicker.setClickable(false);
            mPicker.setEnabled(false);
            mChatName.setClickable(false);
            memberOpe.setVisibility(View.GONE);
            mSep.setVisibility(View.GONE);
            mLUserList.setVisibility(View.GONE);
            mPrivateChatClearChat.setVisibility(View.VISIBLE);
            mOperate.setVisibility(View.GONE);
            mTransfer.setVisibility(View.GONE);
            mDismiss.setVisibility(View.GONE);
            mPicker.setEzShowAdd(false);
            mNickname.setVisibility(View.GONE);
            mIcGroupName.setVisibility(View.GONE);
        } else {
            //多聊
            if ("0".equals(mChatInfo.getValid()) || EzChatInfo.CHAT_STATE_DISSOLVED == mChatInfo.getState()) {
                //如果已经被踢或已经离开群组 则成员列表项 群名称修改 群头像修改 都不可点击
                //邀请 踢人不能点击 ,退出群聊不可以点击
                mQuit.setVisibility(View.GONE);
                memberOpe.setVisibility(View.GONE);
                mSep.setVisibility(View.GONE);
                mLUserList.setVisibility(View.GONE);
                mOperate.setVisibility(View.GONE);
                mTransfer.setVisibility(View.GONE);
                mDismiss.setVisibility(View.GONE);
                mNickname.setVisibility(View.GONE);
                mIcGroupName.setVisibility(View.GONE);
                mMute.setVisibility(View.GONE);
                mChatBackground.setVisibility(View.GONE);
                mVSeperate2.setVisibility(View.GONE);
                mVSeperate3.setVisibility(View.GONE);
            } else {
                //群聊成员正常的情况下获取成员信息
                getMembers(mChatInfo.getChatId());
            }

            // Overlaps the check above but covers more cases. For example, with an empty valid
            // flag and state OK, the first check is false so getMembers still runs, but this block
            // then hides the member list and the group actions.
            if (TextUtils.isEmpty(mChatInfo.getValid()) || "0".equals(mChatInfo.getValid()) || (mChatInfo.getState() != EzChatInfo.CHAT_STATE_OK && mChatInfo.getState() != EzChatInfo.CHAT_STATE_NOT_CREATED)) {
                mQuit.setVisibility(View.GONE);
                memberOpe.setVisibility(View.GONE);
                mSep.setVisibility(View.GONE);
                mLUserList.setVisibility(View.GONE);
                mOperate.setVisibility(View.GONE);
                mTransfer.setVisibility(View.GONE);
                mDismiss.setVisibility(View.GONE);
                mNickname.setVisibility(View.GONE);
                mIcGroupName.setVisibility(View.GONE);
                mMute.setVisibility(View.GONE);
                mChatBackground.setVisibility(View.GONE);
                mVSeperate2.setVisibility(View.GONE);
                mVSeperate3.setVisibility(View.GONE);
            }

        }

    }

    /**
     * Binds the views only; no data is read here. The picker needs initActivity(this) before it is
     * used.
     */
    private void initViews() {
        mVSeperate1 = findViewById(R.id.v_seperate1);
        mVSeperate2 = findViewById(R.id.v_seperate2);
        mVSeperate3 = findViewById(R.id.v_seperate3);
        mIcGroupName = findViewById(R.id.ic_group_name);
        mOperate = findViewById(R.id.ll_operate);
        mNickname = findViewById(R.id.rl_nickname);
        mTextNickname = (TextView) findViewById(R.id.text_nickname);
        mTransfer = findViewById(R.id.rl_transfer);
        mDismiss = findViewById(R.id.rl_dismiss);
        mPrivateChatClearChat = findViewById(R.id.rl_private_delete_chat_msg);
        mMuteSwitch = (ShSwitchView) findViewById(R.id.ic_no_disturb_go);
        mSep = findViewById(R.id.v_seperate);
        mTitle = (TextView) findViewById(R.id.toolbar_title);
        memberOpe = findViewById(R.id.ll_);
        mBack = findViewById(R.id.ic_back);
        mClearChat = findViewById(R.id.text_clear_record);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mChatName = (TextView) findViewById(R.id.text_group_name);
        mAddMember = findViewById(R.id.rl_add_member);
        mRemoveMember = findViewById(R.id.rl_remove_member);
        mMedia = findViewById(R.id.rl_media);
        mCollection = findViewById(R.id.rl_collection);
        mDiyNotification = findViewById(R.id.rl_notification);
        mMute = findViewById(R.id.rl_no_disturb);
        mChatBackground = findViewById(R.id.rl_chat_background);
        mLUserList = (LinearLayout) findViewById(R.id.ll_user_container);
        mQuit = findViewById(R.id.text_quit);
        mTextCollectionNumber = (TextView) findViewById(R.id.text_collection);
        mTextMediaNumber = (TextView) findViewById(R.id.text_media);
        tipsView = (TipsView) findViewById(R.id.tips);
        mPicker = (EzImagePicker) findViewById(R.id.ic_avatar);
        mPicker.initActivity(this);
        mPicker.setCircle();
    }

    /**
     * Role "1" is the owner, "2" a manager and "0" a plain member. A null or unknown role skips
     * the first branch and ends in the last else, which hides member operations and the avatar add
     * button. The group-name icon is made visible only for the owner.
     */
    private void checkRole() {
        //群聊时  如果是普通成员 隐藏添加/删除成员
        if ("0".equals(mChatInfo.getRole())) {
            memberOpe.setVisibility(View.GONE);
            mSep.setVisibility(View.GONE);
            mPicker.setEzShowAdd(false);
            mDismiss.setVisibility(View.GONE);
            mTransfer.setVisibility(View.GONE);
            mIcGroupName.setVisibility(View.GONE);
        } else {
            // For the memberOpe row these kicked or left branches are overridden by the role
            // branches below. showGroupSettings' later state checks then hide it again when the
            // chat is not usable.
            if ("0".equals(mChatInfo.getValid())) {
                //已经被踢
                memberOpe.setVisibility(View.VISIBLE);
                mSep.setVisibility(View.VISIBLE);
                mPicker.setEzShowAdd(false);
            }

            if (EzChatInfo.CHAT_STATE_DISSOLVED == mChatInfo.getState()) {
                //已经退出
                memberOpe.setVisibility(View.VISIBLE);
                mSep.setVisibility(View.VISIBLE);
                mPicker.setEzShowAdd(false);
            }
            // Worked case: role "2" hides dismiss and transfer, shows member operations and
            // removes the avatar add option, but keeps the separator as it was.
            if ("2".equals(mChatInfo.getRole())) { //2管理员
                mDismiss.setVisibility(View.GONE);
                mTransfer.setVisibility(View.GONE);
                memberOpe.setVisibility(View.VISIBLE);
                mPicker.setEzShowAdd(false);
            } else if ("1".equals(mChatInfo.getRole())) {//1群主
                mIcGroupName.setVisibility(View.VISIBLE);
                mDismiss.setVisibility(View.VISIBLE);
                mTransfer.setVisibility(View.VISIBLE);
                memberOpe.setVisibility(View.VISIBLE);
                mSep.setVisibility(View.VISIBLE);
            } else {//0普通成员
                memberOpe.setVisibility(View.GONE);
                mPicker.setEzShowAdd(false);
            }


        }

    }

    /**
     * Guard: only the owner, with a valid flag of exactly "1" and state OK, reaches the rename
     * screen; everyone else returns silently. The new name comes back in onActivityResult under
     * result code 124.
     */
    private void showChangeChatNameDialog() {
        //只有群主在群有效时可以修改群名
        if (!"1".equals(mChatInfo.getRole()) || TextUtils.isEmpty(mChatInfo.getValid()) || !"1".equals(mChatInfo.getValid()) || mChatInfo.getState() != EzChatInfo.CHAT_STATE_OK) {
            //1是群主
            return;
        }
        Intent intent = new Intent();
        intent.setClass(this, EditQNameActivity.class);
        intent.putExtra("info", (Parcelable) mChatInfo);
        startActivityForResult(intent, 123);
    }

    /**
     * Builds the nickname dialog each time it is opened and stores it in mDialog, which the
     * positive button dismisses.
     */
    private void showChangeNicknameDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("设置我在群聊中的昵称");
        View contentView = LayoutInflater.from(this).inflate(R.layout.layout_edit_text, null);
        TextInputLayout layout = (TextInputLayout) contentView.findViewById(R.id.text_layout);
        layout.setHint("输入昵称");
        builder.setView(contentView);
        final EditText et = (EditText) contentView.findViewById(R.id.et_name);
        et.setText(mChatInfo.getNickName());
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String text = et.getText().toString();
                // An empty name only sets an error on the field; nothing is saved or sent to the
                // server.
                if (TextUtils.isEmpty(text)) {
                    et.setError("昵称不能为空");
                } else {
                    mDialog.dismiss();
                    // The nickname is saved locally, then sent with a null notify value so the
                    // mute setting stays unchanged. A successful server reply reloads the member
                    // list (see updateUserConfigInChat).
                    mChatInfo.setNickName(text, GroupSettingActivity.this);
                    updateUserConfigInChat(mChatInfo.getChatId(), text, null);
                    mTextNickname.setText(text);


                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        mDialog = builder.create();
        mDialog.show();
    }

    /**
     * Requires the "ezChatInfo" extra: refreshChatInfoFromLocal calls getChatId on it, which
     * throws if it is absent. The server refresh is started after the database copy is in place.
     */
    private void processIntent() {

        mChatInfo = getIntent().getParcelableExtra("ezChatInfo");
        refreshChatInfoFromLocal();
        updateChatInfo();
    }

    private void refreshChatInfoFromLocal() {
        IMDao d = IMDao.getInstance(this);
        // The chat is looked up by both chat id and temp id. The result replaces the whole record,
        // so any unsaved field changes on the old object are lost.
        mChatInfo = d.getChatInfo(mChatInfo.getChatId(), mChatInfo.getTempId());
    }

    private void updateChatInfo() {
        // The server copy replaces mChatInfo, is posted on EventBus so other screens can update,
        // and triggers a full redraw.
        mChatInfo.getChatInfoFromServer(mChatInfo.getChatId(), this, new EzChatInfo.EzChatInfoCallback() {

            @Override
            public void onReceive(EzChatInfo ezChatInfo) {
                mChatInfo = ezChatInfo;
                EventBus.getDefault().post(mChatInfo);
                showGroupSettings();
            }

        });
    }

    private void getMembers(final String chatId) {
        // getUsersInfo hands back a list straight away and later calls the callback. Both results
        // go through setMembers, which clears the container first, so the later list replaces the
        // earlier one. Only a non-empty server list is cached in chatUserMap under the chat id; a
        // failure keeps whatever is on screen.
        List<EzDrupalUser> list = EzUserManager.getUsersInfo("query_userinfo_by_chatid?chatid=" + chatId, 0, new retrofit.Callback<List<EzDrupalUser>>() {
            @Override
            public void success(List<EzDrupalUser> list, Response response) {
                setMembers(list);
                if (list != null && list.size() != 0) {
                    EzChatHelper.chatUserMap.put(chatId, list);
                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
        setMembers(list);
    }

    /**
     * Rebuilds the member rows. A null list just leaves the container empty.
     */
    private void setMembers(List<EzDrupalUser> list) {
        mLUserList.removeAllViews();
        for (int i = 0; list != null && i < list.size(); i++) {
            View userView = mInflater.inflate(R.layout.layout_chat_group_setting_user, mLUserList, false);
            SimpleDraweeView avatar = (SimpleDraweeView) userView.findViewById(R.id.ic_user_avatar);
            TextView textName = (TextView) userView.findViewById(R.id.text_user_name);
            ImageView icRole = (ImageView) userView.findViewById(R.id.ic_group_role);
            TextView textIdentity = (TextView) userView.findViewById(R.id.text_user_identify);
            final EzDrupalUser user = list.get(i);
            if (!TextUtils.isEmpty(user.getPicture())) {
                avatar.setImageURI(Uri.parse(user.getPicture()));
            }
            // Row order depends on input order. For example, [member A, manager B, owner C] gives
            // [A], then B at index 1 gives [A,B], then C at index 0 gives [C,A,B]. The input
            // [owner C, member A, manager B] gives [C,B,A].
            if ("1".equals(user.getFiledValue("field_ezd_role"))) {//1群主 2群管理员
                textIdentity.setText("群主");
                icRole.setVisibility(View.VISIBLE);
                icRole.setImageResource(R.mipmap.ic_group_owner);
                mLUserList.addView(userView, 0);
            } else if ("2".equals(user.getFiledValue("field_ezd_role"))) {
                textIdentity.setText("管理员");
                icRole.setVisibility(View.VISIBLE);
                icRole.setImageResource(R.mipmap.ic_group_manager);
                if (mLUserList.getChildCount() >= 1) {
                    mLUserList.addView(userView, 1);
                } else {
                    mLUserList.addView(userView, 0);
                }
            } else {
                mLUserList.addView(userView);
            }
            textName.setText(((String) user.getSingleFieldValue("field_ezd_nickname")));
            // The uid tag lets transferGroup find a member's row with findViewWithTag.
            userView.setTag(user.getUid());


            userView.setOnClickListener(new View.OnClickListener() {//点击成员时弹出管理菜单
                @Override
                public void onClick(View view) {
                    showManagerPop((String) user.getFiledValue("field_ezd_role"), user.getUid());
                }
            });
        }
    }

    /**
     * @param role 2表示群管理员 1表示群主
     */
    protected void showManagerPop(String role, final String uid) {
        // The menu opens only for an owner or manager. A manager cannot act on another manager,
        // and nobody can act on the owner.
        if (TextUtils.isEmpty(mChatInfo.getRole())) return;
        if ("0".equals(mChatInfo.getRole())) return;
        if ("1".equals(role) || (mChatInfo.getRole().equals("2") && role.equals("2"))) return;
        View contentView = LayoutInflater.from(this).inflate(R.layout.layout_popup_assign_manager, null);
        if (mPop == null) {
            mPop = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mPop.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.color_white)));
            mPop.setOutsideTouchable(false);
            mPop.setFocusable(true);
            mPop.setAnimationStyle(R.style.pop_style);

        } else {
            mPop.setContentView(contentView);
        }
        View assignView = contentView.findViewById(R.id.rl_assign);
        View removeView = contentView.findViewById(R.id.rl_remove_member);
        View cancel = contentView.findViewById(R.id.rl_cancel);

        TextView textAssign = (TextView) contentView.findViewById(R.id.text_assign);
        // Role "2" gets the unassign text and role "0" the assign text. Any other role keeps the
        // layout's default text.
        if ("2".equals(role)) {
            textAssign.setText(R.string.chat_unassign_manage);
        } else if ("0".equals(role)) {
            textAssign.setText(R.string.chat_assign_manage);
        }

        // A manager sees only remove and cancel. Only the owner's assign row gets a listener,
        // which toggles the target between "0" and "2" through assignManager.
        if ("2".equals(mChatInfo.getRole())) {
            assignView.setVisibility(View.GONE);
        } else if ("1".equals(mChatInfo.getRole())) {
            assignView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (role.equals("0")) {
                        assignManager(uid, "2");
                    } else if (role.equals("2")) {
                        assignManager(uid, "0");
                    }
                    mPop.dismiss();
                }
            });
        }

        removeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing a member from this menu uses the same server path as the bulk removal,
                // and MyHandler reloads the list afterwards.
                modifyMembers(new String[]{uid}, 1, CODE_REMOVE_MEMBERS);
                mPop.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPop.dismiss();
            }
        });

        // A tap while the popup is showing closes it. Otherwise the popup is anchored at the
        // bottom of the content view.
        if (mPop.isShowing()) {
            mPop.dismiss();
        } else {
            mPop.showAtLocation((View) getWindow().findViewById(android.R.id.content), Gravity.BOTTOM, 0, 0);
        }
        // Dims the window to 0.6 while the menu is open; the dismiss listener restores it to 1.
        setWindowBrightness(0.6f);
        mPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowBrightness(1);
            }
        });
    }

    /**
     * Changes the activity window's alpha, not the screen brightness, so everything behind the
     * popup fades.
     */
    private void setWindowBrightness(float alpha) {
        //窗口透明度在0~1之间（包括0和1）
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.alpha = alpha;
        window.setAttributes(wl);
    }


    private void assignManager(String uid, final String role) {
        // Role "2" promotes the user and "0" demotes them. The server's msg is the toast text,
        // replaced by a fixed success text when state is true. A reply that is not valid JSON is
        // only logged, with no toast and no reload.
        EzChatHelper.mChatApi.assignManager(EzAuthHelper.getCookie(), EzAuthHelper.getToken(), mChatInfo.getChatId(), uid, role, new retrofit.Callback<String>() {
            @Override
            public void success(String s, Response response) {
                try {
                    JSONObject object = new JSONObject(s);
                    boolean state = object.optBoolean("state");
                    String msg = object.optString("msg");
                    Message m = mHandler.obtainMessage();
                    m.what = WHAT_ASSIGN_MANAGER;
                    m.obj = msg;
                    if (state) {
                        if (role.equals("2")) {
                            m.obj = "添加管理员成功";
                        } else if (role.equals("0")) {
                            m.obj = "移除管理员成功";
                        }
                    }
                    // MyHandler shows the toast and reloads the member list so the role badges
                    // update.
                    m.sendToTarget();

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void failure(RetrofitError error) {

                ToastUtil.show(error.getLocalizedMessage());
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Checked before the switch and independent of the request code, because the rename screen
        // answers with result code 124. The new name in the "data" extra updates the label, the
        // record and EventBus listeners.
        if (resultCode == 124) {
            String text = data.getStringExtra("data");
            mChatName.setText(text);
            mChatInfo.setChatName(text);
            EventBus.getDefault().post(mChatInfo);
        }
        switch (requestCode) {
            case CODE_CAMERA:
                // The camera path is used only when the result is RESULT_OK.
                if (mPicker == null || resultCode != RESULT_OK) return;
                String path = mPicker.getCameraPath();
                if (!TextUtils.isEmpty(path)) {
                    sendAvatarImage(path);
                } else {
                    ToastUtil.show(this, "图片获取失败");
                }
                break;
            case CODE_GALLERY:
                if (data == null) return;
                // Only the first of the returned paths is used as the avatar.
                List<String> singleList = data.getStringArrayListExtra("paths");
                if (singleList == null || singleList.size() == 0) {
                    ToastUtil.show(this, "图片获取失败");
                    return;
                }
                String singlePath = singleList.get(0);
                if (!TextUtils.isEmpty(singlePath)) {
                    sendAvatarImage(singlePath);
                } else {
                    ToastUtil.show(this, "图片获取失败");
                }
                break;
            case CODE_ADD_MEMBERS:
                if (data == null) return;
                // Each result entry is a comma string whose first field is the uid, and members
                // already in the chat are skipped. For example, with members "5,7" and the result
                // ["7,x","9,y"], only 9 is sent. If every pick is already a member, an empty array
                // is still posted.
                String[] users = data.getStringArrayExtra("result");
                List<String> members = new ArrayList<>();
                List<String> curList = Arrays.asList(mChatInfo.getMembers()
                        .split(","));
                for (int i = 0; users != null && i < users.length; i++) {
                    String[] res = users[i].split(",");
                    if (!curList.contains(res[0])) {
                        members.add(res[0]);
                    }
                }
                modifyMembers(members.toArray(new String[0]), 0, CODE_ADD_MEMBERS);
                break;
            case CODE_REMOVE_MEMBERS:
                if (data == null) return;
                // The first field of each entry is taken as the uid, with no check against the
                // current member list.
                String[] users2 = data.getStringArrayExtra("result");
                List<String> members2 = new ArrayList<>();
                for (int i = 0; users2 != null && i < users2.length; i++) {
                    String[] res = users2[i].split(",");
                    members2.add(res[0]);
                }
                modifyMembers(members2.toArray(new String[0]), 1, CODE_REMOVE_MEMBERS);
                break;
            case CODE_QUIT:

                break;
            case CODE_TRANSFER:
                if (data == null) return;
                // "targetCid" carries the chosen user's id, who becomes the new owner.
                String uid = data.getStringExtra("targetCid");
                transferGroup(mChatInfo.getChatId(), uid);
                break;
        }
    }

    private void transferGroup(String chatId, final String memberId) {
        // On success, msg is always shown. If state is true, the user's own role is set locally to
        // "0" and checkRole hides the owner controls.
        EzChatHelper.mChatApi.transferGroup(EzAuthHelper.getCookie(), EzAuthHelper.getToken(), chatId, memberId, new retrofit.Callback<String>() {
            @Override
            public void success(String s, Response response) {
                if (!TextUtils.isEmpty(s)) {
                    try {
                        JSONObject object = new JSONObject(s);
                        boolean result = object.optBoolean("state");
                        String msg = object.optString("msg");
                        ToastUtil.show(msg);
                        if (result) {
                            mChatInfo.setRole("0", GroupSettingActivity.this);//转让后自己变成普通成员
                            checkRole();
                            //找到用户角色那一块,修改角色
                            View view1 = mLUserList.findViewWithTag(memberId);
                            View view2 = mLUserList.findViewWithTag(EzAuthHelper.getUid());
                            if (view1 != null && view2 != null) {
                                TextView textIdentity1 = (TextView) view1.findViewById(R.id.text_user_identify);
                                TextView textIdentity2 = (TextView) view2.findViewById(R.id.text_user_identify);
                                if (textIdentity1 != null && textIdentity2 != null) {
                                    textIdentity1.setText("群主");
                                    textIdentity1.setVisibility(View.VISIBLE);
                                    textIdentity2.setVisibility(View.GONE);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    private void dismissGroup(String chatid) {
        // The chat is marked as state 2 locally only after the server accepts the dismissal.
        EzChatHelper.mChatApi.dismissGroup(EzAuthHelper.getCookie(), EzAuthHelper.getToken(), chatid, new retrofit.Callback<String>() {
            @Override
            public void success(String s, Response response) {
                if (!TextUtils.isEmpty(s)) {
                    try {
                        JSONObject object = new JSONObject(s);
                        boolean result = object.optBoolean("state");
                        String msg = object.optString("msg");
                        ToastUtil.show(msg);
                        if (result) {
                            IMDao dao = IMDao.getInstance(GroupSettingActivity.this);
                            dao.updateChatState(mChatInfo.getChatId(), 2);
                            Intent intent = new Intent();
                            intent.putExtra(ACTION, ACTION_QUIT);
                            setResult(RESULT_OK, intent);
                            GroupSettingActivity.this.finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {

                if(error.getLocalizedMessage().contains("Access denied for user")) {
                    ToastUtil.show("您当前没有权限");
                }
            }
        });
    }


    /**
     * @param chatId   聊天窗口ID
     * @param nickName 群聊昵称 不设置时传null
     * @param notify   0 即时通知 1 消息免打扰 不设置时传null
     */
    private void updateUserConfigInChat(final String chatId, final String nickName, final String notify) {
        // On success the server's msg is shown. When a nickname was part of the update, the member
        // list is reloaded so the user's row shows the new name; mute-only updates skip the
        // reload. Failures are only logged.
        EzChatHelper.mChatApi.updateUserConfigInChat(EzAuthHelper.getCookie(), EzAuthHelper.getToken(), chatId, nickName, notify, new retrofit.Callback<String>() {
            @Override
            public void success(String s, Response response) {
                if (!TextUtils.isEmpty(s)) {
                    try {
                        JSONObject object = new JSONObject(s);
                        boolean result = object.optBoolean("state");
                        String msg = object.optString("msg");
                        ToastUtil.show(msg);
                        if (result && !TextUtils.isEmpty(nickName)) {
                            getMembers(chatId);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }


            }

            @Override
            public void failure(RetrofitError error) {
                Log.e(TAG, error.getLocalizedMessage());
            }
        });
    }

    /**
     * The picked image is previewed before the upload finishes, so a failed upload is only logged
     * and the preview stays. On success the record is posted on EventBus.
     */
    private void sendAvatarImage(String path) {
        List<EZDrupalAttachment> list = new ArrayList<>();
        EZDrupalAttachment image = new EZDrupalAttachment();
        list.add(image);
        image.setUrl(path);
        mPicker.setImages(list, 1, false);
        mChatInfo.updateChatAvatarToServer(path, this, new retrofit.Callback<String>() {

            @Override
            public void success(String s, Response response) {
                Log.e(TAG, s);
                EventBus.getDefault().post(mChatInfo);
            }

            @Override
            public void failure(RetrofitError error) {
                Log.e(TAG, error.getLocalizedMessage());
            }
        });

    }

    /**
     * Delivered by EventBus through the onEvent method-name convention, on the posting thread.
     * Only events with request code 19 are handled: they remove that image from the picker and
     * delete the chat avatar.
     */
    public void onEvent(EzSinglePickerEvent event) {
        if (event.requestCode == 19) {
            mPicker.removeSingleImage(event.location);
            mChatInfo.deleteChatAvatar(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes both registrations made in onCreate, so neither EventBus nor the broadcast
        // manager keeps a reference to this finished activity.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mReceiver);

    }

    public void background(View view) {
        // Passes the whole chat record, the same way the collection row does.
        Intent intent = new Intent(this, ChatBackgroundActivity.class);
        intent.putExtra("ezChatInfo", (Parcelable) mChatInfo);
        startActivity(intent);
    }

    public void media(View view) {
        Intent intent = new Intent(this, MediaActivity.class);
        // Unlike background, only the chat id is passed here.
        intent.putExtra("chat_id", mChatInfo.getChatId());
        startActivity(intent);
    }

    /**
     * @param uids 参与者id
     * @param type 0新增群成员 1移除群成员
     */
    private void modifyMembers(final String[] uids, int type, final int code) {
        // Builds {"type","chatid","memberids"} with the ids as integers. For example, uids
        // ["12","30"] with type 1 give memberids [12,30]. A non-numeric uid makes Integer.valueOf
        // throw NumberFormatException, which the JSONException catch does not handle.
        JSONObject body = new JSONObject();

        try {
            body.put("type", "" + type);
            body.put("chatid", mChatInfo.getChatId());
            JSONArray array = new JSONArray();
            for (int i = 0; i < uids.length; i++) {
                array.put(i, Integer.valueOf(uids[i]));
            }
            body.put("memberids", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody rb = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), body.toString());
        OkHttpClient client = new OkHttpClient();
        // The request carries the session cookie and the CSRF token header from EzAuthHelper and
        // goes to the update_members endpoint under USER_URL.
        Request request = new Request.Builder().addHeader("Cookie", EzAuthHelper.getCookie()).addHeader("X-CSRF-TOKEN", EzAuthHelper.getToken()).url(EZGlobalProperties.USER_URL + "userapi/ezchat/update_members").post(rb).build();
        // OkHttp calls back on a worker thread, which is why every UI effect goes through mHandler
        // or runOnUiThread. Network failures are ignored.
        client.newCall(request).enqueue(new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(final Request request, IOException e) {

            }

            @Override
            public void onResponse(final com.squareup.okhttp.Response response) throws IOException {

                final String res = response.body().string();
                try {
                    // An "Access denied" body is checked before JSON parsing and sends the handler
                    // a fixed failure text under the caller's code.
                    if(res.contains("Access denied")) {
                        Message message = mHandler.obtainMessage();
                        message.what = code;
                        message.obj = "操作失败";
                        message.sendToTarget();
                    }else {
                        JSONObject object = new JSONObject(res);
                        boolean state = object.optBoolean("state");
                        String ms = object.optString("msg");
                        // With state true the handler gets the server message, and the local
                        // member list is changed to match the type. With state false nothing
                        // happens, neither a toast nor a local change.
                        if (state) {
                            Message message = mHandler.obtainMessage();
                            message.what = code;
                            message.obj = ms;
                            message.sendToTarget();
                            if (type == 1) {
                                mChatInfo.removeMembers(uids, GroupSettingActivity.this);
                            } else if (type == 0) {
                                mChatInfo.addMembers(uids, GroupSettingActivity.this);
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.show(convert(res));
                        }
                    });

                }


            }
        });
    }

    public String convert(String utfString) {
        StringBuilder sb = new StringBuilder();
        int i = -1;
        int pos = 0;

        while ((i = utfString.indexOf("\\u", pos)) != -1) {
            sb.append(utfString.substring(pos, i));
            if (i + 5 < utfString.length()) {
                pos = i + 6;
                sb.append((char) Integer.parseInt(utfString.substring(i + 2, i + 6), 16));
            } else {
                pos = i;
                break;
            }
        }
        sb.append(utfString.substring(pos));
        return sb.toString();

    }

    /**
     * Both counts come from the local database, not the server. Zero is shown as the "none" text
     * instead of "0".
     */
    private void setMediaNumber() {
        IMDao dao = IMDao.getInstance(this);
        int collectionNum = dao.getCollectionNumber(mChatInfo.getChatId());
        int mediaNum = dao.getMediaNumber(mChatInfo.getChatId());
        mTextCollectionNumber.setText(collectionNum == 0 ? "无" : String.valueOf(collectionNum));
        mTextMediaNumber.setText(mediaNum == 0 ? "无" : String.valueOf(mediaNum));
    }

    /**
     * A weak reference lets a pending reply be handled without keeping a destroyed activity alive;
     * a null activity simply skips the work that needs it.
     */
    private static class MyHandler extends Handler {
        private WeakReference<GroupSettingActivity> wr;

        private MyHandler(GroupSettingActivity activity) {
            wr = new WeakReference<GroupSettingActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            GroupSettingActivity activity = wr.get();
            switch (msg.what) {
                // After a successful quit the local chat is deleted and the caller gets
                // ACTION_QUIT before the activity finishes.
                case WHAT_QUIT:
                    if (activity != null) {
                        ToastUtil.show((String) msg.obj);
                        IMDao dao = IMDao.getInstance(activity);
                        dao.deleteChat(activity.mChatInfo.getChatId(), activity.mChatInfo.getTempId());
                        Intent intent = new Intent();
                        intent.putExtra(ACTION, ACTION_QUIT);
                        activity.setResult(RESULT_OK, intent);
                        activity.finish();
                    }
                    break;
                case WHAT_ASSIGN_MANAGER:
                // These three codes fall through to one branch: the toast is shown even when the
                // activity is gone, but the member list is reloaded only while it still exists.
                case CODE_ADD_MEMBERS:
                case CODE_REMOVE_MEMBERS:
                    ToastUtil.show((String) msg.obj);
                    if (activity != null) {
                        activity.getMembers(activity.mChatInfo.getChatId());
                    }

            }
        }
    }

}
