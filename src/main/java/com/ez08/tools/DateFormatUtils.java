/*
 * Turns a timestamp string into a relative label: days, hours or minutes ago, or just now.
 */
package com.ez08.tools;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatUtils {

	public static String formatDate(String t) {
		// Pieces are cut at fixed offsets and rejoined to match yyyy-MM-dd-HH:mm:ss. Input shorter
		// than 23 characters throws StringIndexOutOfBoundsException, which is not caught.
		String y = t.substring(3,4);
		String d = t.substring(6,7);
		String m = t.substring(8, 16);
		String n = t.substring(23);

		Log.e("formatDate1", n+y+d+m);
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
		Date d1 = null;
		try {
			d1 = df.parse(n + "-" + y + "-" + d + "-" + m);
			
			Long datess = d1.getTime();
			Date datenow = new Date();
			Long nowss = datenow.getTime();
			Long times = nowss - datess;

			// 判断是否大于一天
			if (times >= 24 * 60 * 60 * 1000) {
				Long days = times / (24 * 60 * 60 * 1000);
				return days + "天前";
			}
			// 判断是否大于一小时
			if (times >= 60 * 60 * 1000 && times < 24 * 60 * 60 * 1000) {
				Long days = (times % (24 * 60 * 60 * 1000)) / (60 * 60 * 1000);
				return days  + "小时前";
			}
			// 判断是否大于1分钟
			if (times >= 60 * 1000 && times < 60 * 60 * 1000) {
				Long days = (times % (60 * 60 * 1000)) / (60 * 1000);
				return days  + "分钟前";
			}
			// 小于1分钟
			if (times < 60 * 1000) {
				return "刚刚" ;
			}
		} catch (ParseException e1) {
			e1.printStackTrace();
		}

		// Reached only when parsing fails, because a future time gives a negative gap and falls
		// into the last branch.
		return " ";
	}
}
