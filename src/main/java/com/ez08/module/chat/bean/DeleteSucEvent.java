/*
 * Empty class whose instances carry no data beyond their type.
 */
package com.ez08.module.chat.bean;

public class DeleteSucEvent {
    
}
