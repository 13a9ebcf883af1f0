/*
 * Constant page names for analysis nodes: login, plus two steps each for registration and
 * forgot-password.
 */
package com.ez08.tools;

/**
 * 用于定义analysis的节点，规范各节点的命名
 */
public class AnalysisPonit {

    public static String login = "PAGE_LOGIN";

    public static String register = "PAGE_REGIST_PHONE";

    public static String registerFinish = "PAGE_REGIST_SET";

    public static String forget = "PAGE_FORGET_PHONE";

    public static String forgetFinish = "PAGE_FORGET_SET";

}
