/*
 * Shows the members of one chat in a sorted, checkable list for removing members, on top of
 * UserListActivity. processIntent reads the chat id and calls setUsers, which loads members
 * through getUsersInfo. Both the directly returned list and the success callback's list go through
 * sendUserData to a static MyHandler. The handler replaces sourceDataList, sorts it with
 * pinyinComparator and refreshes the adapter. Item taps report a "+" or "-" change for that user
 * to the adapter, depending on the checkbox state.
 */
package com.ez08.module.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import com.ez08.drupal.EzDrupalUser;
import com.ez08.drupal.EzUserManager;
import com.ez08.module.chat.adapter.SortAdapter;
import com.ez08.tools.EZLOG;

import ez08.com.R;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class GroupMemberManager extends UserListActivity {
    public static final String KEY_CHATID = "chatId";
    private static final String TAG = "GroupMemberManager";

    private String mChatId;
    /**
     * Static so the handler does not keep the activity alive; it reaches the activity only through
     * a weak reference, and each onCreate replaces it.
     */
    private static MyHandler mHandler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the handler already exists if the base class's setup
        // leads to sendUserData.
        mHandler = new MyHandler(this);
        super.onCreate(savedInstanceState);

        // Replaces the adapter with one bound to sourceDataList, the list the handler refills.
        adapter = new SortAdapter(this, sourceDataList, null);
        sortListView.setAdapter(adapter);
        sortListView.setOnItemClickListener(new SelectMemberItemClickListener());
        txtComplete.setVisibility(View.VISIBLE);
        txtComplete.setText("完成");
        setToolBar("删除群成员");
        mBack.setVisibility(View.GONE);
    }


    @Override
    protected void processIntent() {
        // Must be read before setUsers, since getMembers builds its query from mChatId.
        mChatId = getIntent().getStringExtra(KEY_CHATID);
        setUsers();
    }

    @Override
    protected void setUsers() {
        getMembers(mChatId);
    }



    private void getMembers(final String chatId) {

        // Queries users by chat id.
        List<EzDrupalUser> list = EzUserManager.getUsersInfo(null, "query_userinfo_by_chatid?chatid=" +
                        chatId, 0L,
                new retrofit.Callback<List<EzDrupalUser>>() {
                    @Override
                    public void success(List<EzDrupalUser> ezDrupalUsers, Response response) {
                        sendUserData(ezDrupalUsers);

                    }

                    @Override
                    public void failure(RetrofitError error) {
                        EZLOG.e(true,TAG, error.toString());
                    }
                });
        // The direct result is sent as well; when the callback later sends the server list, the
        // handler replaces the contents again, so the last delivery wins.
        sendUserData(list);
    }

    private void sendUserData(List<EzDrupalUser> ezDrupalUsers) {
        // The message targets mHandler, so the list is applied later on the handler's thread, not
        // inside this call.
        Message message = mHandler.obtainMessage();
        message.obj = ezDrupalUsers;
        message.sendToTarget();
        // Runs after every send, both the direct one and the one from the callback.
        dismissBusyDialog();
    }


    public static Intent getGroupMemberMamager(Context context, String chatId) {
        Intent intent = new Intent(context, GroupMemberManager.class);
        intent.putExtra(KEY_CHATID, chatId);
        return intent;
    }


    private class SelectMemberItemClickListener implements
            AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            CheckBox cb = (CheckBox) view.findViewById(R.id.cb);
            EzDrupalUser model = (EzDrupalUser)
                    parent.getItemAtPosition(position);

            // Reads the checkbox before it changes: a checked box sends "-" for this user, an
            // unchecked one sends "+".
            adapter.updateSelectedUids(model, cb.isChecked() ? "-" : "+");

        }
    }


    private static class MyHandler extends Handler {
        private WeakReference<GroupMemberManager> wr;

        private MyHandler(GroupMemberManager memberManager) {
            wr = new WeakReference<>(memberManager);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            GroupMemberManager memberManager = wr.get();
            // If the activity has already been collected, the message is dropped.
            if (memberManager != null) {
                List<EzDrupalUser> list = (List<EzDrupalUser>) msg.obj;
                // Clearing before addAll keeps repeated deliveries from stacking duplicate
                // members.
                memberManager.sourceDataList.clear();
                memberManager.sourceDataList.addAll(list);

                // 根据a-z进行排序源数据
                Collections.sort(memberManager.sourceDataList, memberManager.pinyinComparator);
                memberManager.adapter.notifyDataSetChanged();

            }
        }
    }
}
