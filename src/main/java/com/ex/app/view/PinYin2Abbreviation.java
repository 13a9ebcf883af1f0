package com.ex.app.view;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.io.UnsupportedEncodingException;

/**
 * 汉字转拼音首字母，用于药品、成方的字母检索
 */
public class PinYin2Abbreviation {

    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    /**
     * Lower-case initials of the text: each Chinese character gives the first letter of its first
     * reading ("板蓝根" gives "blg"); every other character is kept as it is. The text is checked
     * to be encodable in GBK first.
     */
    public static String getGBKpy(String text) throws UnsupportedEncodingException {
        if (text == null) {
            return "";
        }
        text.getBytes("GBK");
        StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            String[] readings = null;
            if (c >= 0x4e00 && c <= 0x9fa5) {
                try {
                    readings = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    e.printStackTrace();
                }
            }
            if (readings != null && readings.length > 0 && readings[0].length() > 0) {
                buffer.append(readings[0].charAt(0));
            } else {
                buffer.append(c);
            }
        }
        return buffer.toString();
    }
}
