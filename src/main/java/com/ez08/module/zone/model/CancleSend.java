package com.ez08.module.zone.model;

/**
 * 取消发送文章bus
 */
public class CancleSend {
}
