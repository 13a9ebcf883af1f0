/*
 * Empty marker type; an instance carries no data beyond its class.
 */
package com.ez08.module.auth.model;

public class StartLogSuccessEvent {

}
