package com.ez08.module.auth.model;

/**
 * 其他地方注销了账号
 */
public class LogoutOthersEvent {
}
