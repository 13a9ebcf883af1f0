package com.ex.app.event;

/**联系人刷新通知类*/
public class ContactsEvent {

}
