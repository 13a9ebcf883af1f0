/*
 * Data holder for a list named und of entries with one tid.
 */
package com.ez08.module.auth.model;

import java.util.List;

public class UserDepart {

    /**
     * und : [{"tid":"11495"}]
     */

    public List<UndBean> und;

    public static class UndBean {
        /**
         * tid : 11495
         */

        public String tid;
    }
}
