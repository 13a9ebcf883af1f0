/*
 * Empty EventBus marker posted after a comment is sent successfully.
 */
package com.ez08.module.zone.view;

public class CommentEvent {
}
