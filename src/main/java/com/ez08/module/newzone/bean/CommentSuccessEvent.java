package com.ez08.module.newzone.bean;

/**
 * 评论成功
 *
 */

public class CommentSuccessEvent {
}
