/*
 * Gson target for one JSON term entry, converted into a ParentTerm or a ChildTerm in which termID
 * and termName become the view ID and name.
 */
package com.ez08.view.tag;

class RemoteTerm {

    public String vocabularyID;
    public String vocabularyName;
    public String parentTermID = "0";
    public String parentTermName;
    public String termID;
    public String termName;


    /**
     * Pressed state is not copied, so new terms start unpressed.
     */
    public ParentTerm toParent() {
        ParentTerm term = new ParentTerm();
        term.viewID = termID;
        term.viewName = termName;
        return term;
    }

    public ChildTerm toChild() {
        ChildTerm term = new ChildTerm();
        term.parentID = parentTermID;
        term.parentName = parentTermName;
        term.viewID = termID;
        term.viewName = termName;
        return term;
    }
}
