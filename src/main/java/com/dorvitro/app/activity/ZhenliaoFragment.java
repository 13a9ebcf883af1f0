/*
 * Shows the signed-in user's recent chat conversations, with a search box above the list,
 * long-press deletion, and a bottom popup for starting a new private or group chat. The list comes
 * from IMDao for the current uid and fills mInfo, a list the adapter holds directly. The list is
 * reloaded when the fragment is first set up, on resume, after a delete and when a local "message
 * received" broadcast arrives; all but the first are skipped while search text is present. A new
 * chat starts from the popup, which opens a user picker for a result; onActivityResult parses the
 * picked "uid,name,avatar" strings and calls createPrivateChat or createGroupChat. Both show a
 * busy dialog and open TalkActivity1 once the chat exists. onCreateView must run before
 * onActivityCreated, because the latter uses mLv and sets mLocalBMgr, which registReceiver and
 * onResume need.
 */
package com.dorvitro.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ex.app.utils.UserUtil;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.chat.EzChatHelper;
import com.ez08.module.chat.activity.TalkActivity1;
import com.ez08.module.chat.activity.UserListActivity;
import com.ez08.module.chat.adapter.ChatHistoryAdapter;
import com.ez08.module.chat.bean.ChatInfoEmpty;
import com.ez08.module.chat.bean.EzChatInfo;
import com.ez08.module.chat.database.IMDao;
import com.ez08.module.chat.fragment.BusyDialogFragment;
import com.ez08.module.chat.tools.DownloadImage;
import com.ez08.module.chat.tools.ToastUtil;
import com.ez08.tools.NetworkUtils;
import com.dorvitro.app.R;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ZhenliaoFragment extends Fragment {

    /**
     * Request codes passed to startActivityForResult in showChatOption and matched in
     * onActivityResult to tell the group-chat picker from the private-chat picker.
     */
    public static final int KEY_GROUP_CHAT_USERS = 1000;
    public static final int KEY_PRIVATE_CHAT_USER = 1001;
    private View mRootView;
    private ListView mLv;
    EditText mSearchView;
    /**
     * The same list object is handed to ChatHistoryAdapter and to setBackUpData, so every reload
     * clears and refills it in place. It holds EzChatInfo entries, or a single ChatInfoEmpty
     * placeholder when there are no conversations.
     */
    private List<ChatHistoryAdapter.IChatItemType> mInfo = new ArrayList<>();

    private IMDao mDao;

    private ChatHistoryAdapter mChatAdapter;

    public static final String TAG = "ChatListFragment";

    private LocalBroadcastManager mLocalBMgr;
    public static final boolean D = true;

    /**
     * 消息接收和连接状态变化会触发的广播
     */
    private BroadcastReceiver notifyUIReceiver = new BroadcastReceiver() {
        // Registered on the LocalBroadcastManager, so it only receives in-app local broadcasts. A
        // received message reloads the list, and a push handshake result updates the network hint.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equalsIgnoreCase("im.action.message.received")) {
                refreshConversation();
            }
            /**
             * 这里重点关注网络状态
             */
            else if (action.equals("ez08.ezpush.shakehand.fail") || action.equals("ez08.ezpush.shakehand.success")) {
                setNetState();
            }

        }
    };
    private RelativeLayout rlNetwork;
    private TextView txtTick;
    private BusyDialogFragment mBusyDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // With a null parent, the layout params declared on the layout's root element are not
        // applied.
        mRootView = inflater.inflate(R.layout.fragment_chat_list_history, null);

        // Sets up the toolbar title, the new-chat button and the back button before the list and
        // search header are wired.
        initViews(mRootView);

        // 从页面得到相应指向性对象
        mLv = (ListView) mRootView.findViewById(R.id.lv);
        // 增加搜索栏
        mLv.setTextFilterEnabled(true);

        // Inflated against mLv without attaching, so it gets list layout params. As a header it
        // takes list position 0, which is why the click and context-menu handlers subtract
        // getHeaderViewsCount.
        View headerVieew = inflater.inflate(R.layout.chat_layout_search, mLv, false);
        mLv.addHeaderView(headerVieew);
        mSearchView = (EditText) headerVieew.findViewById(R.id.edit_search);
        // Every keystroke re-runs the adapter filter with the current text.
        mSearchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        rlNetwork = (RelativeLayout) mRootView.findViewById(R.id.rl_network);
        // 设置不可见
        rlNetwork.setVisibility(View.GONE);
        txtTick = (TextView) mRootView.findViewById(R.id.txt_tick);
        return mRootView;
    }


    /**
     * An empty query is sent to the adapter's Filter as a single space rather than as an empty
     * string. The matching itself is done by the adapter.
     */
    private void filter(CharSequence s) {
        if (TextUtils.isEmpty(s)) {
            mChatAdapter.getFilter().filter(" ");

        } else {
            mChatAdapter.getFilter().filter(s.toString());
        }
    }

    /**
     * 界面初始化
     */
    protected void initViews(View view) {
        title = (TextView) view.findViewById(R.id.toolbar_title);
        title.setVisibility(View.VISIBLE);
        textNewChat = (TextView) view.findViewById(R.id.text_new_group_chat);
        textNewChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChatOption();
            }
        });
        // INVISIBLE hides the button but keeps its space in the toolbar layout. Its click listener
        // opens the new-chat popup.
        textNewChat.setVisibility(View.INVISIBLE);

        view.findViewById(R.id.btn_go_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

    /**
     * Registers two receivers: the local one through mLocalBMgr, which must already be set, and
     * the system connectivity one on the hosting activity. onDestroy unregisters both.
     */
    private void registReceiver() {
        IntentFilter filter2 = new IntentFilter();
        filter2.addAction("im.action.message.received");
        filter2.addAction("ez08.ezpush.shakehand.fail");
        filter2.addAction("ez08.ezpush.shakehand.success");
        mLocalBMgr.registerReceiver(notifyUIReceiver, filter2);
        getActivity().registerReceiver(mNetStateChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 初始化数据库管理器
        mDao = IMDao.getInstance(getActivity());

        // 初始化聊天会话信息列表适配器,并将adapter等绑定到页面元素上
        mChatAdapter = new ChatHistoryAdapter(mInfo, getActivity());
        // The adapter is attached while mInfo is still empty. The notifyDataSetChanged call below
        // shows the loaded rows.
        mLv.setAdapter(mChatAdapter);

        // 从数据库中取出会话信息
        List<EzChatInfo> temp = mDao.getChatList(EzAuthHelper.getUid());
        // If getChatList returns null, mInfo keeps what it had, which is empty on first creation.
        if (temp != null) {
            mInfo.clear();
            mInfo.addAll(temp);
        }
        // 判断记录数量,根据条件设置对应的空页面
        if (mInfo.size() == 0) {
            // 默认页
            mInfo.add(new ChatInfoEmpty());
        }

        // 触发列表变动
        mChatAdapter.notifyDataSetChanged();

        // Passes the same list again, so the adapter's backup and its displayed data are one
        // object.
        mChatAdapter.setBackUpData(mInfo);

        // 对列表项点击的时候进行监听
        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onMessageClick(parent, view, position, id);
            }
        });
        // 对列表项的长按进行监听
        registerForContextMenu(mLv);

        /**
         * 注册消息接收广播
         */
        mLocalBMgr = LocalBroadcastManager.getInstance(getActivity());

        registReceiver();


    }

    /**
     * 点击会话项,打开对应的聊天页面
     *
     * @param parent   parent
     * @param view     view
     * @param position position
     * @param id       id
     */
    protected void onMessageClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions count the search header. With one header and 3 conversations, positions 1 to 3
        // map to indices 0 to 2. Position 0, the header, maps to -1 and is rejected by the next
        // check.
        if (position <= mInfo.size()) {
            int acturePosition = position - mLv.getHeaderViewsCount();
            if (acturePosition >= 0) {
                ChatHistoryAdapter.IChatItemType type = mInfo.get(acturePosition);
                if (type instanceof EzChatInfo) {
                    EzChatInfo info = (EzChatInfo) mInfo.get(acturePosition);
                    //可以开始语音
                    if(UserUtil.isDoctorManager()) {
                        Intent intent = TalkActivity1.getIntent(getActivity(), info).putExtra("audio_enable", true).putExtra("video_enable", true);
                        getActivity().startActivity(intent);
                    }
                    //不能语音
                    else{
                        Intent intent = TalkActivity1.getIntent(getActivity(), info).putExtra("audio_enable", false).putExtra("video_enable", false);
                        getActivity().startActivity(intent);
                    }

                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 不处于搜素状态刷新收到的消息
        if (TextUtils.isEmpty(mSearchView.getText().toString())) {
            // 从数据库中取出会话信息
            List<EzChatInfo> temp = mDao.getChatList(EzAuthHelper.getUid());
            if (temp != null) {
                mInfo.clear();
                mInfo.addAll(temp);
                // 触发列表变动
                mChatAdapter.notifyDataSetChanged();
                // The text is empty at this point, so filter sends the single-space query.
                filter(mSearchView.getText().toString()); // 这样搜索出来的聊天会话也能及时更新
            }
        }

        // 手动触发一次信息接收过程
        Intent intent = new Intent("ez08.im.service.fetchmsg");
        mLocalBMgr.sendBroadcast(intent);
        // 提示网络状态好不好
        setNetState();
    }

    /**
     * Registered on the activity for system connectivity changes. It only calls setNetState.
     */
    private BroadcastReceiver mNetStateChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // 收到网络变化指令
                setNetState();
            }

        }
    };

    private void setNetState() {
        // 网络状态提示当前不做处理
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Item id 0 is the id that onContextItemSelected handles as delete.
        menu.add(Menu.NONE, 0, Menu.NONE, "删除");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // 获取列表项信息
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) {
            case 0:
                // 删除会话,搜索栏和空页面不可删除
                int index = info.position - mLv.getHeaderViewsCount();
                if (index < 0 || !(mChatAdapter.getItem(index) instanceof EzChatInfo)) {
                    break;
                }
                EzChatInfo info1 = (EzChatInfo) mChatAdapter.getItem(index);
                String cid = info1.getChatId();
                // Removes the conversation by its chat id and its temp id. The list is then
                // reloaded from the database rather than edited in place.
                mDao.deleteChat(cid, info1.getTempId());
                // 刷新列表
                refreshConversation();
                // 扫描一次可用会话,强制更新图标
                EzChatHelper.getInstance().updateLauncher();
                break;
        }
        // Returns true for every item, which marks the selection as handled.
        return true;
    }

    /**
     * 由于最近聊天记录是根据消息情况在变动的,这里集中更新一下
     */
    private void refreshConversation() {
        // 如果在搜索栏,则不刷新
        if (TextUtils.isEmpty(mSearchView.getText().toString())) {

            // 从数据库中取出会话信息
            List<EzChatInfo> temp = mDao.getChatList(EzAuthHelper.getUid());
            if (temp != null) {
                mInfo.clear();
                mInfo.addAll(temp);
            }
            // 判断记录数量,根据条件设置对应的空页面
            if (mInfo.size() == 0) {
                // 默认页
                mInfo.add(new ChatInfoEmpty());
            }
            // 触发列表变动
            mChatAdapter.notifyDataSetChanged();
            if (mLv.getCount() > 0) {
                mLv.setVisibility(View.VISIBLE);
            } else {
                mLv.setVisibility(View.GONE);
            }
            // 从新设置一下备份信息
            mChatAdapter.setBackUpData(mInfo);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters both receivers added in registReceiver, on the same managers they were
        // registered with.
        mLocalBMgr.unregisterReceiver(notifyUIReceiver);
        getActivity().unregisterReceiver(mNetStateChangeReceiver);
    }

    protected TextView textNewChat;
    TextView title;

    /**
     * 创建群聊
     *
     * @param participators
     * @param names
     */
    private void createGroupChat(final String[] participators, final String[] names, String targetAvatar, final String title) {
        if (!NetworkUtils.isNetworkAvaliable(getActivity())) {
            ToastUtil.show("无可用网络");
        } else {
            showBusyDialog();
            // A null avatar or one not starting with "http" goes straight to build. A URL is first
            // downloaded to a file named "groupAvatar.txt", and build then receives the resulting
            // file name.
            if (targetAvatar == null || !(targetAvatar.startsWith("http") || targetAvatar.startsWith("https"))) {
                build(participators, names, targetAvatar, title);
            } else {
                DownloadImage downloadImage = new DownloadImage(getContext());
                // On download failure the busy dialog is closed here. On success, build's
                // callbacks close it.
                downloadImage.download(targetAvatar, "groupAvatar.txt", new DownloadImage.Callback() {
                    @Override
                    public void onResult(boolean result, String fileName) {
                        if (result) {
                            build(participators, names, fileName, title);
                        } else {
                            ToastUtil.show(getContext(), "下载群头像失败，请重试");
                            dismissBusyDialog();
                        }
                    }
                });
            }
        }
    }

    private void build(String[] participators, String[] names, String targetAvatar, String title) {

        // The temp id is "T" followed by the current time in milliseconds. The current uid is
        // passed in two argument positions.
        final EzChatInfo chatInfo = new EzChatInfo(getActivity(), "/qz-follow-list?username=" + EzAuthHelper.getName() + "&page=0", EzAuthHelper.getUid(), EzAuthHelper.getUid(), 1,
                participators, names,
                title, targetAvatar, "T" + System.currentTimeMillis());
        // Both success and failure close the busy dialog opened in createGroupChat, before opening
        // the chat or showing an error toast.
        chatInfo.createGroupChat(new Callback<String>() {

            @Override
            public void success(String s, Response response) {
                dismissBusyDialog();
                Intent intent = new Intent(getActivity(), TalkActivity1.class);
                // The cast selects the putExtra(String, Parcelable) overload.
                intent.putExtra("ezChatInfo", (Parcelable) chatInfo);
                startActivity(intent);
            }

            @Override
            public void failure(RetrofitError error) {
                dismissBusyDialog();
                ToastUtil.show(getContext(), "创建群聊失败，请重试");
            }
        }, getActivity());
    }

    /**
     * 创建私聊
     *
     * @param targetUid
     * @param targetAvatar
     * @param targetName
     */
    private void createPrivateChat(String targetUid, String targetAvatar, String targetName) {
        if (!NetworkUtils.isNetworkAvaliable(getActivity())) {
            ToastUtil.show("无可用网络");
        } else {
            showBusyDialog();
            // The busy dialog is closed only in onPrivateChatCreated, just before TalkActivity1
            // opens.
            EzChatInfo.createPrivateChat(EzAuthHelper.getUid(), targetUid, targetAvatar, targetName, new EzChatInfo.PrivateChatCallback() {
                @Override
                public void onPrivateChatCreated(EzChatInfo info) {
                    dismissBusyDialog();
                    Intent intent = new Intent(getActivity(), TalkActivity1.class);
                    intent.putExtra("ezChatInfo", (Parcelable) info);
                    startActivity(intent);
                }
            }, getActivity());
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case KEY_GROUP_CHAT_USERS:
                if (data != null) {
                    // Each picked entry is a comma-separated "uid,name,avatar" string.
                    String users[] = data.getStringArrayExtra("result");
                    // 创建会话
                    // 判断当前情况,有没有选人
                    if (users != null && users.length == 1) {
                        // 创建一对一的聊天
                        String userInfo = users[0]; // 用户信息(uid,username,avatar)
                        String uid = null;
                        String name = null;
                        String avatar = null;
                        // Example: "42,Ann,a.png" gives uid 42, name Ann and avatar a.png, while
                        // "42,Ann" gives a null avatar. An avatar is taken only when there are
                        // exactly 3 parts.
                        String[] user = userInfo.split(",");
                        if (user != null && user.length > 0) {
                            uid = user[0];
                            if (user.length > 1) {
                                name = user[1];
                            }
                            if (user.length == 3) {
                                avatar = user[2];
                            }
                        }
                        createPrivateChat(uid, avatar, name);
                    } else if (users != null && users.length > 0) {
                        // 添加自己
                        String[] participators = new String[users.length + 1];
                        System.arraycopy(users, 0, participators, 0, users.length);
                        String creator = "";
                        participators[participators.length - 1] = EzAuthHelper.getUid();
                        creator = EzAuthHelper.getUid() + "," + EzAuthHelper.getNickName() + "," + EzAuthHelper.getIcon();
                        participators[participators.length - 1] = creator;
                        String[] uids = new String[participators.length];
                        String[] names = new String[participators.length];
                        // Splits every entry into parallel arrays. Example: {"7,Bo", "9,Cy"} plus
                        // creator "3,Me,x" gives uids {7, 9, 3} and names {Bo, Cy, Me}.
                        for (int i = 0; i < participators.length; i++) {
                            String[] res = participators[i].split(",");
                            uids[i] = res[0];
                            names[i] = res[1];
                        }
                        // 创建群聊
                        createGroupChat(uids, names, null, null);
                    }
                }
                break;
            case KEY_PRIVATE_CHAT_USER:
                if (data != null) {
                    // 回调
                    String users[] = data.getStringArrayExtra("result");
                    // Only the first picked entry is used. It is parsed the same way as the
                    // single-user group case.
                    if (users != null && users.length > 0) {
                        String userInfo = users[0]; // 用户信息(uid,username,avatar)
                        String uid = null;
                        String name = null;
                        String avatar = null;
                        String[] user = userInfo.split(",");
                        if (user != null && user.length > 0) {
                            uid = user[0];
                            if (user.length > 1) {
                                name = user[1];
                            }
                            if (user.length == 3) {
                                avatar = user[2];
                            }
                        }
                        createPrivateChat(uid, avatar, name);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 正在使用中的,勿删
     */
    protected PopupWindow mPop;

    /**
     * The PopupWindow is created once and kept in mPop. Later calls toggle it: they dismiss it if
     * it is showing, otherwise show it at the bottom of the root view.
     */
    protected void showChatOption() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.layout_popup_new_chat, null);
        if (mPop == null) {
            mPop = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mPop.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getActivity(), R.color.color_white)));
            mPop.setOutsideTouchable(false);
            mPop.setFocusable(true);
            mPop.setAnimationStyle(R.style.pop_style);
        }

        if (mPop.isShowing()) {
            mPop.dismiss();
        } else {
            mPop.showAtLocation(mRootView, Gravity.BOTTOM, 0, 0);
        }

        View group = contentView.findViewById(R.id.rl_group_chat);
        View singel = contentView.findViewById(R.id.rl_private_chat);
        View cancel = contentView.findViewById(R.id.rl_cancel);
        group.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = UserListActivity.getGroupChatIntent(getActivity(), "qz-follow-list?username=" + EzAuthHelper.getName() + "&page=0");
                // A non-null override of getGroupChatIntent replaces the default UserListActivity
                // picker.
                if (getGroupChatIntent() != null) {
                    intent = getGroupChatIntent();
                }
                // The picked users return to onActivityResult under KEY_GROUP_CHAT_USERS.
                startActivityForResult(intent, KEY_GROUP_CHAT_USERS);
                mPop.dismiss();
            }
        });
        singel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = UserListActivity.getChatIntent(getActivity(), "qz-follow-list?username=" + EzAuthHelper.getName() + "&page=0");
                if (getSingleChatIntent() != null) {
                    intent = getSingleChatIntent();
                }
                // The picked user returns to onActivityResult under KEY_PRIVATE_CHAT_USER.
                startActivityForResult(intent, KEY_PRIVATE_CHAT_USER);
                mPop.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mPop.dismiss();
            }
        });

        // 背景变暗
        setWindowBrightness(0.6f);
        // 弹窗关闭时恢复亮度
        mPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowBrightness(1f);
            }
        });

    }

    /**
     * Override hook: returning null keeps the default UserListActivity picker. The group hook
     * below works the same way.
     */
    protected Intent getSingleChatIntent() {
        // 集成时候使用来重写,跳转至自定义的人员选择页面
        return null;

    }

    protected Intent getGroupChatIntent() {
        // 集成时候使用来重写,跳转至自定义的人员选择页面
        return null;
    }

    /**
     * Alpha runs from 0, fully transparent, to 1, opaque, and applies to the whole activity
     * window, not only to the popup.
     */
    private void setWindowBrightness(float alpha) {
        // 设置窗口透明度
        Window window = getActivity().getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.alpha = alpha;
        window.setAttributes(wl);
    }

    /**
     * Reuses one BusyDialogFragment instance and shows it under the tag "dialog".
     */
    private void showBusyDialog() {
        if (mBusyDialog == null) {
            mBusyDialog = new BusyDialogFragment();
        }
        mBusyDialog.show(getFragmentManager(), "dialog");
    }

    /**
     * Does nothing if the dialog was never created.
     */
    private void dismissBusyDialog() {
        if (mBusyDialog != null) {
            mBusyDialog.dismiss();
        }
    }
}
