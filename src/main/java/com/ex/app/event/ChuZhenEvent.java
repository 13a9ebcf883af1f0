package com.ex.app.event;

/**出诊设置 -全局处理*/
public class ChuZhenEvent {
}
