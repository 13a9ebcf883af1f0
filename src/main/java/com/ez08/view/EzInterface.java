/*
 * Declares one method through which a view receives its content object.
 */
package com.ez08.view;

public interface EzInterface {
    public void setContentData(Object object);
}
