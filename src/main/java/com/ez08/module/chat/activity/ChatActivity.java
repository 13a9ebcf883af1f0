package com.ez08.module.chat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.ez08.module.chat.bean.EzChatInfo;
import com.ez08.module.chat.database.IMDao;
import com.ez08.module.chat.fragment.ChatListFragment;

import ez08.com.R;

/**
 * Message centre: the conversation list (ChatListFragment). It is also the target of message
 * notifications (EZGlobalProperties.messageuri): an intent with extra "chatId" opens that chat in
 * TalkActivity1 over the list, fetching the chat from the server when it is not stored locally.
 */
public class ChatActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_center);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_chat_center, ChatListFragment.getInstance(null))
                    .commit();
            openChat(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        openChat(intent);
    }

    private void openChat(Intent intent) {
        String chatId = intent == null ? null : intent.getStringExtra("chatId");
        if (TextUtils.isEmpty(chatId)) {
            return;
        }
        EzChatInfo info = IMDao.getInstance(this).getChatInfo(chatId);
        if (info != null) {
            startActivity(TalkActivity1.getIntent(this, info));
        } else {
            info = new EzChatInfo(chatId, this);
            info.getChatInfoFromServer(chatId, this, new EzChatInfo.EzChatInfoCallback() {
                @Override
                public void onReceive(EzChatInfo chatInfo) {
                    if (chatInfo != null && !isFinishing()) {
                        startActivity(TalkActivity1.getIntent(ChatActivity.this, chatInfo));
                    }
                }
            });
        }
    }
}
