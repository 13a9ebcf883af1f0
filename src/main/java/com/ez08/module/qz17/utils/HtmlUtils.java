package com.ez08.module.qz17.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds web links in text typed by the user.
 */
public class HtmlUtils {
    private static final Pattern WEB_URL = Pattern.compile(
            "(?i)\\b(?:https?://|www\\.)[\\w\\-]+(?:\\.[\\w\\-]+)+(?::\\d+)?(?:[/?#][^\\s\\u3000-\\u303F\\uFF00-\\uFFEF]*)?");

    /**
     * Returns the first http(s) link in the text ("www." links get "http://" in front), or "" when
     * there is none.
     */
    public static String getWebUrl(String text) {
        if (text == null || text.length() == 0) {
            return "";
        }
        Matcher matcher = WEB_URL.matcher(text);
        if (!matcher.find()) {
            return "";
        }
        String url = matcher.group();
        if (url.toLowerCase().startsWith("www.")) {
            url = "http://" + url;
        }
        return url;
    }
}
