/*
 * Pairs a string rid with a boolean state that is false until assigned.
 */
package com.ez08.module.zone.model;

public class FollowStateModel {
    public String rid;
    public boolean state;
}
