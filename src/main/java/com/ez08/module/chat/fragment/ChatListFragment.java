/*
 * Shows the signed-in user's conversation list from the local IM database, with a search header
 * that filters it, and starts new private or group chats. onCreateView builds the views and
 * onActivityCreated fills the shared mInfo list that backs the adapter, then registers the
 * receivers; onResume and message broadcasts reload that list from the DAO. The new-chat popup
 * opens a user picker for a result, and onActivityResult parses the chosen entries into a private
 * or group chat request that opens TalkActivity1 on success. onActivityCreated depends on mLv,
 * which onCreateView sets, and onDestroy unregisters what onActivityCreated registered.
 */
package com.ez08.module.chat.fragment;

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

import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.chat.EzChatHelper;
import com.ez08.module.chat.activity.TalkActivity1;
import com.ez08.module.chat.activity.UserListActivity;
import com.ez08.module.chat.adapter.ChatHistoryAdapter;
import com.ez08.module.chat.bean.ChatInfoEmpty;
import com.ez08.module.chat.bean.EzChatInfo;
import com.ez08.module.chat.database.IMDao;
import com.ez08.module.chat.tools.DownloadImage;
import com.ez08.module.chat.tools.ToastUtil;
import com.ez08.tools.NetworkUtils;

import ez08.com.R;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Fragment hosting the chat history list; subclasses can supply their own picker intents through
 * getSingleChatIntent and getGroupChatIntent.
 */
public class ChatListFragment extends Fragment {

    public static final boolean D = true;
    /**
     * Optional message URL set only through getInstance; when non-null, row clicks pass it to
     * TalkActivity1 and then finish the host activity.
     */
    String msgUrl;


    TextView title;
    private ListView mLv;

    protected TextView textNewChat;
    protected PopupWindow mPop;
    EditText mSearchView;

    /**
     * Request codes for the user-picker activities; onActivityResult uses them to tell the group
     * flow from the private one.
     */
    public final static int KEY_GROUP_CHAT_USERS = 1000;
    public final static int KEY_PRIVATE_CHAT_USER = 1001;
    private BusyDialogFragment mBusyDialog;


    /**
     * Backing list shared with mChatAdapter; it holds EzChatInfo rows, or a single ChatInfoEmpty
     * placeholder when a full load finds no chats.
     */
    private List<ChatHistoryAdapter.IChatItemType> mInfo = new ArrayList<>();

    private ChatHistoryAdapter mChatAdapter;
    public static final String TAG = "ChatListFragment";
    private IMDao mDao;
    private LocalBroadcastManager mLocalBMgr;
    private RelativeLayout rlNetwork;
    private TextView txtTick;
    private View mRootView;

    /**
     * Factory that stores the URL directly on the instance rather than in arguments, so it is not
     * kept in the fragment's argument bundle.
     */
    public static ChatListFragment getInstance(String url) {
        ChatListFragment f = new ChatListFragment();
        f.msgUrl = url;
            return f;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_chat_list_history, null);
        initViews(mRootView);
        mLv = (ListView) mRootView.findViewById(R.id.lv);
        mLv.setTextFilterEnabled(true);
        // The search box is a list header, so adapter positions are shifted by
        // getHeaderViewsCount; the click and context-menu handlers subtract it.
        View headerVieew = inflater.inflate(R.layout.chat_layout_search, mLv, false);
        mLv.addHeaderView(headerVieew);

        mSearchView = (EditText) headerVieew.findViewById(R.id.edit_search);
        // Each text change re-runs the adapter filter with the current query.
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

        // The network banner starts hidden, and nothing shown in this fragment makes it visible.
        rlNetwork = (RelativeLayout) mRootView.findViewById(R.id.rl_network);
        rlNetwork.setVisibility(View.GONE);
        txtTick = (TextView) mRootView.findViewById(R.id.txt_tick);

        return mRootView;
    }


    /**
     * Sends an empty query to the adapter filter as a single space and any other text as-is; what
     * the filter does with the space depends on ChatHistoryAdapter.
     */
    private void filter(CharSequence s) {
        if (TextUtils.isEmpty(s)) {
            mChatAdapter.getFilter().filter(" ");

        } else {
            mChatAdapter.getFilter().filter(s.toString());

        }
    }

    /**
     * Binds the toolbar views; the new-chat button is wired to the popup but left INVISIBLE, so a
     * subclass or layout must reveal it for it to be used.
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
        textNewChat.setVisibility(View.INVISIBLE);

        view.findViewById(R.id.btn_go_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

    /**
     * Message and push-handshake actions go through the local broadcast manager, while
     * connectivity changes need a system-wide receiver on the activity; onDestroy unregisters
     * both.
     */
    private void registReceiver() {

        IntentFilter filter2 = new IntentFilter();
        filter2.addAction("im.action.message.received");
        filter2.addAction("ez08.ezpush.shakehand.fail");
        filter2.addAction("ez08.ezpush.shakehand.success");
        mLocalBMgr.registerReceiver(notifyUIReceiver, filter2);

        getActivity().registerReceiver(mNetStateChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Needs mLv from onCreateView, and mLocalBMgr must be assigned before registReceiver runs,
     * because registReceiver uses it.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mDao = IMDao.getInstance(getActivity());

        mChatAdapter = new ChatHistoryAdapter(mInfo, getActivity());
        mLv.setAdapter(mChatAdapter);

        // Loads the chats for the current uid; a null result keeps the current contents, and an
        // empty list gets the placeholder row so the list is never blank.
        List<EzChatInfo> temp = mDao.getChatList(EzAuthHelper.getUid());
        if (temp != null) {
            mInfo.clear();
            mInfo.addAll(temp);
        }
        if (mInfo.size() == 0) {
            mInfo.add(new ChatInfoEmpty());
        }
        mChatAdapter.notifyDataSetChanged();
        // Hands the adapter the current rows as its unfiltered backup, presumably the source for
        // later filtering.
        mChatAdapter.setBackUpData(mInfo);

        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onMessageClick(parent, view, position, id);
            }
        });

        /** register context menu */
        registerForContextMenu(mLv);

        mLocalBMgr = LocalBroadcastManager.getInstance(getActivity());

        registReceiver();

    }

    /**
     * Maps a list position to an mInfo index by removing the header offset; for example, with one
     * header, position 3 selects mInfo[2], and position 0 (the search header) gives -1 and is
     * ignored.
     */
    protected void onMessageClick(AdapterView<?> parent, View view, int position, long id) {
        if (position <= mInfo.size()) {
            int acturePosition = position - mLv.getHeaderViewsCount();
            if (acturePosition >= 0) {
                ChatHistoryAdapter.IChatItemType type = mInfo.get(acturePosition);
                // Only real conversations open TalkActivity1, with audio and video enabled, while
                // the placeholder row opens nothing; the msgUrl variant passes the URL along.
                if (type instanceof  EzChatInfo) {
                    EzChatInfo info = (EzChatInfo) mInfo.get(acturePosition);
                    if (msgUrl != null) {
                        Intent intent = TalkActivity1.getIntent(getActivity(), info, msgUrl).putExtra("audio_enable", true).putExtra("video_enable", true);
                        getActivity().startActivity(intent);
                    }else {
                        Intent intent = TalkActivity1.getIntent(getActivity(), info).putExtra("audio_enable", true).putExtra("video_enable", true);
                        getActivity().startActivity(intent);
                    }
                }
                // In URL mode the host activity finishes after any non-header click, including a
                // click on the placeholder.
                if (msgUrl != null) {
                    getActivity().finish();
                }
            }
        }

    }

    /**
     * Refreshes the list, asks the IM service to fetch messages, then updates the network state.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Skips the reload while a search query is active, so the filtered view is not replaced;
        // unlike refreshConversation, this path adds no placeholder row.
        if (TextUtils.isEmpty(mSearchView.getText().toString())) {
            List<EzChatInfo> temp = mDao.getChatList(EzAuthHelper.getUid());
            if (temp != null) {
                mInfo.clear();
                mInfo.addAll(temp);
                mChatAdapter.notifyDataSetChanged();
                filter(mSearchView.getText().toString());
            }
        }
        // Local broadcast asking the IM service to pull pending messages each time the fragment
        // resumes.
        Intent intent1 = new Intent("ez08.im.service.fetchmsg");
        mLocalBMgr.sendBroadcast(intent1);

        setNetState();
    }

    private void setNetState() {

    }

    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * Adds a single context-menu item with id 0, labelled "delete" in Chinese, which
     * onContextItemSelected handles.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.add(0, 0, 0, "删除");
    }

    /**
     * Always returns true, so the selection is treated as handled even when nothing is deleted.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        switch (item.getItemId()) {
            case 0:
                // Subtracts the header offset and reads the row from the adapter rather than
                // mInfo, so it matches what the list shows; the header and the placeholder are
                // skipped.
                int index = info.position - mLv.getHeaderViewsCount();
                if (index < 0 || !(mChatAdapter.getItem(index) instanceof EzChatInfo)) {
                    break;
                }
                EzChatInfo info1 = (EzChatInfo) mChatAdapter.getItem(index);
                String cid = info1.getChatId();
                // Deletes by both chat id and temp id, then reloads the list and asks EzChatHelper
                // to update the launcher.
                mDao.deleteChat(cid, info1.getTempId());
                refreshConversation();
                EzChatHelper.getInstance().updateLauncher();
                break;
        }
        return true;
    }

    /**
     * Full reload used after a delete or an incoming message; it does nothing while the search box
     * holds text, so an active filter is left alone.
     */
    private void refreshConversation() {
        if (TextUtils.isEmpty(mSearchView.getText().toString())) {
            List<EzChatInfo> temp = mDao.getChatList(EzAuthHelper.getUid());
            if (temp != null) {
                mInfo.clear();
                mInfo.addAll(temp);
            }
            if (mInfo.size() == 0) {
                mInfo.add(new ChatInfoEmpty());
            }
            mChatAdapter.notifyDataSetChanged();
            // Shows the list when it has any rows; the header is counted too, so with the search
            // header present the list stays visible.
            if (mLv.getCount() > 0) {
                mLv.setVisibility(View.VISIBLE);
            } else {
                mLv.setVisibility(View.GONE);
            }
            // Resets the adapter's backup to the reloaded rows after each reload.
            mChatAdapter.setBackUpData(mInfo);
        }
    }

    /**
     * Local receiver: a new message reloads the conversation list, and a push handshake success or
     * failure updates the network state.
     */
    private BroadcastReceiver notifyUIReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Matches the message action case-insensitively, but the handshake actions only by
            // exact equality.
            if (action.equalsIgnoreCase("im.action.message.received")) {
                refreshConversation();
            } else if (action.equals("ez08.ezpush.shakehand.fail")
                    || action.equals("ez08.ezpush.shakehand.success")) {
                // 连接成功和断开时
                setNetState();
            }
        }
    };

    /**
     * System connectivity receiver, registered on the activity; its only effect is a call to
     * setNetState.
     */
    private BroadcastReceiver mNetStateChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                setNetState();
            }
        }
    };

    /**
     * Unregisters both receivers from registReceiver; it assumes onActivityCreated ran so that
     * mLocalBMgr is set.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mLocalBMgr.unregisterReceiver(notifyUIReceiver);
        getActivity().unregisterReceiver(mNetStateChangeReceiver);
    }

    /**
     * Checks the network first, then shows the busy dialog, which every outcome must dismiss:
     * build's success or failure callbacks, or the download failure branch.
     */
    private void createGroupChat(final String[] participators, final String[] names, String targetAvatar, final String title) {
        if (!NetworkUtils.isNetworkAvaliable(getActivity())) {
            ToastUtil.show("无可用网络");
        } else {
            showBusyDialog();
            // An avatar starting with "http" (which includes https) is downloaded first and build
            // receives the downloaded file name; a null or local avatar goes straight to build.
            if (targetAvatar != null && (targetAvatar.startsWith("http") || targetAvatar.startsWith("https"))) {
                DownloadImage downloadImage = new DownloadImage(getContext());
                downloadImage.download(targetAvatar, "groupAvatar.txt", new DownloadImage.Callback() {
                    @Override
                    public void onResult(boolean result, String fileName) {
                        if (result) {
                            ChatListFragment.this.build(participators, names, fileName, title);
                        } else {
                            ToastUtil.show(getContext(), "下载群头像失败，请重试");
                            dismissBusyDialog();
                        }
                    }
                });
            } else {
                build(participators, names, targetAvatar, title);
            }
        }
    }

    /**
     * Creates a group EzChatInfo with the current user as both owner ids, group flag 1, and a
     * temporary id of "T" followed by the current epoch milliseconds, then submits it through
     * Retrofit.
     */
    private void build(String[] participators, final String[] names, final String targetAvatar, final String title) {
        final EzChatInfo i = new EzChatInfo(
                getActivity(),
                "/qz-follow-list?username=" + EzAuthHelper.getName() + "&page=0",
                EzAuthHelper.getUid(),
                EzAuthHelper.getUid(),
                1,//isGroup,
                participators, names, title, targetAvatar, "T" + System.currentTimeMillis());
        // On success, dismisses the dialog and opens TalkActivity1 with the new chat as the
        // "ezChatInfo" Parcelable extra; on failure, dismisses it and shows a toast.
        i.createGroupChat(new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                dismissBusyDialog();
                /** 打开聊天界面 */
                Intent intent = new Intent(getActivity(), TalkActivity1.class);
                intent.putExtra("ezChatInfo", (Parcelable) i);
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
     * Same network and busy-dialog pattern as group creation; the callback receives the created or
     * existing chat and opens TalkActivity1 with it.
     */
    private void createPrivateChat(final String targetUid, String targetAvatar, final String targetName) {
        if (!NetworkUtils.isNetworkAvaliable(getActivity())) {
            ToastUtil.show("无可用网络");
        } else {
            showBusyDialog();
            EzChatInfo.createPrivateChat(EzAuthHelper.getUid(), targetUid, targetAvatar, targetName, new EzChatInfo.PrivateChatCallback() {
                @Override
                public void onPrivateChatCreated(EzChatInfo info) {
                    dismissBusyDialog();
                    /** go to talk activity */
                    Intent intent = new Intent(getActivity(), TalkActivity1.class);
                    intent.putExtra("ezChatInfo", (Parcelable) info);
                    startActivity(intent);
                }
            }, getActivity());
        }
    }

    /**
     * Picker results are string arrays under "result", each entry "uid,name[,avatar]".
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case KEY_GROUP_CHAT_USERS:
                if (data != null) {
                    // A group pick of exactly one user becomes a private chat, so no one-person
                    // group is created.
                    String[] users = data.getStringArrayExtra("result");

                    // 群聊仅选一个人的话直接进入私聊
                    if (users != null && users.length == 1) {
                        String userInfo = users[0];
                        // Parses "uid,name,avatar"; for example "u1,Ann,img" gives uid u1, name
                        // Ann and avatar img, "u1,Ann" leaves the avatar null, and four or more
                        // fields also leave it null.
                        String[] user = userInfo.split(",");
                        String uid = null, name = null, avatar = null;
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
                        break;
                    }

                    // Appends the creator as the last participant; for example, two picked users
                    // give three participants.
                    if (users != null && users.length > 0) {
                        String[] participators = new String[users.length + 1];
                        System.arraycopy(users, 0, participators, 0, users.length);
                        participators[participators.length - 1] = EzAuthHelper.getUid();
                        String creator = EzAuthHelper.getUid() + "," + EzAuthHelper.getNickName() + "," + EzAuthHelper.getIcon();
                        participators[participators.length - 1] = creator;

                        String[] uids = new String[participators.length];
                        String[] names = new String[participators.length];
                        // Splits each entry into uid and name, so every entry must have at least
                        // two comma-separated fields or res[1] throws.
                        for (int i = 0; i < participators.length; i++) {
                            String temp = participators[i];
                            String[] res = temp.split(",");
                            uids[i] = res[0];
                            names[i] = res[1];
                        }

                        createGroupChat(uids, names, null, null);
                    }
                }
                break;
            // Private pick uses only the first selected entry and parses it the same way as the
            // single-user group case.
            case KEY_PRIVATE_CHAT_USER:
                if (data != null) {
                    String[] temp = data.getStringArrayExtra("result");
                    if (temp != null && temp.length > 0) {
                        String userInfo = temp[0];
                        String[] user = userInfo.split(",");
                        String uid = null, name = null, avatar = null;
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
        }
    }

    /**
     * Creates the popup once and then toggles it: a call while it is showing dismisses it,
     * otherwise it opens at the bottom of the root view.
     */
    protected void showChatOption() {

        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.layout_popup_new_chat, null);

        // The popup is focusable and does not dismiss on outside touches, so it closes through its
        // own rows or the back key.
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

        // Wires the row listeners on contentView, which is inflated again on every call.
        View groupView = contentView.findViewById(R.id.rl_group_chat);
        View privateView = contentView.findViewById(R.id.rl_private_chat);
        View cancel = contentView.findViewById(R.id.rl_cancel);


        groupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Group and private rows use the UserListActivity intents unless a subclass
                // override returns non-null, then start the picker for a result and close the
                // popup.
                Intent intent = UserListActivity.getGroupChatIntent(getActivity(), "qz-follow-list?username=" + EzAuthHelper.getName() + "&page=0");
                if (getGroupChatIntent() != null) {
                    intent = getGroupChatIntent();
                }
                startActivityForResult(intent, KEY_GROUP_CHAT_USERS);
                mPop.dismiss();
            }
        });

        privateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = UserListActivity.getChatIntent(getActivity(), "qz-follow-list?username=" + EzAuthHelper.getName() + "&page=0");
                if (getSingleChatIntent() != null) {
                    intent = getSingleChatIntent();
                }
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

        // Dims the host window to 0.6 alpha while the popup is up; the dismiss listener restores
        // it to 1.
        setWindowBrightness(0.6f);
        /** 关闭pop时，恢复窗口亮度为 1 */
        mPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowBrightness(1f);
            }
        });
    }


    /**
     * Hook for subclasses; null means the default UserListActivity intent is used.
     */
    protected Intent getSingleChatIntent() {
        return null;
    }


    protected Intent getGroupChatIntent() {
        return null;
    }

    /**
     * Sets the activity window's alpha, from 0 (transparent) to 1 (opaque), through a
     * read-modify-write of its layout params.
     */
    private void setWindowBrightness(float alpha) {
        Window window = getActivity().getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.alpha = alpha;
        window.setAttributes(wl);
    }


    /**
     * Reuses one dialog instance, shown under the tag "dialog".
     */
    private void showBusyDialog() {
        if (mBusyDialog == null)
            mBusyDialog = new BusyDialogFragment();
        mBusyDialog.show(getFragmentManager(), "dialog");
    }


    /**
     * Safe to call before any dialog exists, since it does nothing when mBusyDialog is null.
     */
    private void dismissBusyDialog() {
        if (mBusyDialog != null)
            mBusyDialog.dismiss();
    }


}
