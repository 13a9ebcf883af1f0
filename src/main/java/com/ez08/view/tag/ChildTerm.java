/*
 * Child term that also records the ID and name of its parent term.
 */
package com.ez08.view.tag;

class ChildTerm extends ParentTerm{

    public String parentID;

    public String parentName;

}
