package com.ez08.module.auth.model;

/**
 * 当前用户的数据（EZGlobalProperties.user），注销时置为 null
 */
public class UserData {
}
