/*
 * Sorts users by the first character of the pinyin of their nickname. Users with an empty nickname
 * go before users who have one, "@" initials go first, and "#" initials go last.
 */
package com.ez08.module.chat.tools;

import android.text.TextUtils;

import com.ez08.drupal.EzDrupalUser;
import com.ez08.tools.PinyinTool;

import java.util.Comparator;

public class PinyinComparator implements Comparator<EzDrupalUser> {  
      
    @Override  
    public int compare(EzDrupalUser o1, EzDrupalUser o2) {  
    	String nickname1 = o1.getNickName();
    	String nickname2 = o2.getNickName();
    	// The -1 default covers an empty first nickname; two empty nicknames compare as
    	// 0.
    	int result = TextUtils.isEmpty(nickname2) ? 0 : -1;
    	
    	if(!TextUtils.isEmpty(nickname1)){
    		if(TextUtils.isEmpty(nickname2)){
    			result = 1;
    		}else{
    			// Unlike EzContactsPinyinComparator, the character is neither uppercased nor
    			// mapped, so "a" and "A" differ and compareTo orders them by char code, with "A"
    			// before "a".
    			String str1 = PinyinTool.getPinyin(o1.getNickName()).substring(0,1);
    			String str2 = PinyinTool.getPinyin(o2.getNickName()).substring(0,1);
    			if(str1.equals(str2)){
    				result = 0;
    			}else if(str1.equals("@")||str2.equals("#")){
    				result = -1;
    			}else if(str1.equals("#")||str2.equals("@")){
    				result = 1;
    			}else{
    				result = str1.compareTo(str2);
    			}
    		}
    	}
    	return result;
    }  
          
}
