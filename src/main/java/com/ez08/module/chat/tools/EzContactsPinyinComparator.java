/*
 * Orders contacts by the first letter of the pinyin of getWords(). Letters A to Z sort
 * alphabetically, and any non-letter initial is mapped to "#" and sorts after them.
 */
package com.ez08.module.chat.tools;

import com.ez08.module.chat.EZContactsInterface;
import com.ez08.tools.PinyinTool;

import java.util.Comparator;

/**
 * 联系人排序
 * 
 * 
 */
public class EzContactsPinyinComparator implements
		Comparator<EZContactsInterface> {

	@Override
	public int compare(EZContactsInterface lhs, EZContactsInterface rhs) {

		// Example: if one pinyin starts with z and the other with 1, the values are "Z" and "#",
		// so the second branch returns -1 and Z comes first.
		String str1 = getAlpha(PinyinTool.getPinyin(lhs.getWords()));
		String str2 = getAlpha(PinyinTool.getPinyin(rhs.getWords()));
		if (str1.equals(str2)) {
			return 0;
		} else if (str1.equals("@") || str2.equals("#")) {
			return -1;
		} else if (str1.equals("#") || str2.equals("@")) {
			return 1;
		} else {
			return str1.compareTo(str2);
		}
	}

	private String getAlpha(String str) {
		// The pinyin must be non-blank after trimming, because substring(0, 1) throws on an empty
		// string.
		String sortStr = str.trim().substring(0, 1).toUpperCase();
		if (sortStr.matches("[A-Z]")) {
			return sortStr;
		} else {
			return "#";
		}

	}

}
