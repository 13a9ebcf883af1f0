/*
 * Placeholder chat-list item that reports item type 1 to the history adapter.
 */
package com.ez08.module.chat.bean;

import com.ez08.module.chat.adapter.ChatHistoryAdapter;

public class ChatInfoEmpty implements ChatHistoryAdapter.IChatItemType{

    // 空聊天条目的类型
    @Override
    public int getChatType() {
        return 1;
    }

}
