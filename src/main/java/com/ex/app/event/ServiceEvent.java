package com.ex.app.event;

/**服务刷新通知类*/
public class ServiceEvent {
}
