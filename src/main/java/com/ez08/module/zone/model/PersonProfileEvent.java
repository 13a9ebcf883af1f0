package com.ez08.module.zone.model;

/**
 * 个人资料变更事件
 */
public class PersonProfileEvent {
}
