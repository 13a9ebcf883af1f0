/*
 * Serializable bean describing an action: a url plus target class, layout, data and stb strings,
 * and a second set of ezTarget type, xib, class and data strings. Each field has a plain getter
 * and setter with no checks. All values start as null, and any string, including an empty one, is
 * accepted.
 */
package com.ez08.model;

import java.io.Serializable;

public class EzAction implements Serializable {

    private String url;
    private String targetClass;
    private String targetLayout;
    private String targetData;
    private String targetStb;

    public String getTargetClass() {
        return targetClass;
    }

    public void setTargetClass(String targetClass) {
        this.targetClass = targetClass;
    }

    public String getTargetLayout() {
        return targetLayout;
    }

    public void setTargetLayout(String targetLayout) {
        this.targetLayout = targetLayout;
    }

    public String getTargetStb() {
        return targetStb;
    }

    public void setTargetStb(String targetStb) {
        this.targetStb = targetStb;
    }

    public String getTargetData() {
        return targetData;
    }

    public void setTargetData(String targetData) {
        this.targetData = targetData;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }



    /**
     * This second group is independent of the target fields above. Setting ezTargetClass does not
     * change targetClass, nor does targetData change ezTargetData, so callers must read the group
     * they wrote.
     */
    private String ezTargetType;
    private String ezTargetXib;
    private String ezTargetClass;
    private String ezTargetData;

    public String getEzTargetType() {
        return ezTargetType;
    }

    public void setEzTargetType(String ezTargetType) {
        this.ezTargetType = ezTargetType;
    }

    public String getEzTargetXib() {
        return ezTargetXib;
    }

    public void setEzTargetXib(String ezTargetXib) {
        this.ezTargetXib = ezTargetXib;
    }

    public String getEzTargetClass() {
        return ezTargetClass;
    }

    public void setEzTargetClass(String ezTargetClass) {
        this.ezTargetClass = ezTargetClass;
    }

    public String getEzTargetData() {
        return ezTargetData;
    }

    public void setEzTargetData(String ezTargetData) {
        this.ezTargetData = ezTargetData;
    }
}
