package com.ez08.module.zone.model;

import java.io.Serializable;

/**
 * One entry of terms_of_department: the tab title (termName) and the list path of its feed
 * (ezAction, relative to userapi/).
 */
public class Department implements Serializable {
    private String termName;
    private String ezAction;

    public String getTermName() {
        return termName;
    }

    public void setTermName(String termName) {
        this.termName = termName;
    }

    public String getEzAction() {
        return ezAction;
    }

    public void setEzAction(String ezAction) {
        this.ezAction = ezAction;
    }
}
