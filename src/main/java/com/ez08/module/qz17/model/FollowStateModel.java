/*
 * Plain holder of a String rid and a boolean state.
 */
package com.ez08.module.qz17.model;

public class FollowStateModel {
// 是否关注的实体
    public String rid;
    public boolean state;
}
