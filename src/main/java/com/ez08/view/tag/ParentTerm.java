/*
 * Serializable tag term holding a display name, an ID and the pressed flag used for selection.
 */
package com.ez08.view.tag;

import java.io.Serializable;

class ParentTerm implements Serializable {

    public String viewName;

    public String viewID;

    public boolean isPressed = false;

}
