/*
 * Data holder for a list named und, each entry holding one tid string.
 */
package com.ez08.module.auth.model;

import java.util.List;

public class UserCompany {

    /**
     * und : [{"tid":"20368"},{"tid":"20369"}]
     */

    public List<UndBean> und;

    public static class UndBean {
        /**
         * tid : 20368
         */

        public String tid;
    }
}
