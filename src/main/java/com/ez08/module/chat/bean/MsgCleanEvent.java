package com.ez08.module.chat.bean;

/**
 * 删除聊天记录触发事件
 */
public class MsgCleanEvent {
    
}
