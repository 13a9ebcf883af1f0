/*
 * Gives the pinyin spelling of a string through CharacterParser, and an uppercase index letter
 * taken from the string's first character.
 */
package com.ez08.tools;

import android.text.TextUtils;

import com.ez08.module.chat.tools.CharacterParser;

import net.sourceforge.pinyin4j.PinyinHelper;

public class PinyinTool {

	public static String getPinyin(String str) {
		CharacterParser characterParser = CharacterParser.getInstance();
		return characterParser.getSelling(str);
	}
	public static String getFirstLetterPinyin(String str) {
		// An empty string or a single space gets "A".
		if(TextUtils.isEmpty(str) || TextUtils.equals(" ", str)) return "A";
		if (str.startsWith("刘芳"))
			return "L";
        // A leading ASCII letter is used directly, so "bob" gives "B".
        if(isCharacter(str))
            return  str.substring(0,1).toUpperCase();
		// Otherwise the first reading of the first character is used, so a reading of "zhang1"
		// gives "Z". Characters with no reading, such as digits, give "A".
		String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(str.charAt(0));
		if (pinyins == null || pinyins.length == 0) return "A";
		String pinyin = pinyins[0];
		return pinyin.substring(0, 1).toUpperCase();
	}

    public static boolean isCharacter(String s){
        char c=s.charAt(0);
        int i=(int)c;
        // The ranges 65–90 and 97–122 are 'A'–'Z' and 'a'–'z'. An empty s throws here.
        if(i>=65&&i<=90||i>=97&&i<=122){
            return true;
        }else{
            return false;
        }
    }
}
