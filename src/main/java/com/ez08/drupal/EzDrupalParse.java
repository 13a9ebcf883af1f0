/*
 * Maps a JSON string onto a new instance of a caller-given class by matching JSON keys to the
 * class's declared field names.
 */
package com.ez08.drupal;

import java.lang.reflect.Field;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EzDrupalParse {
	String json = "";

	public EzDrupalParse(String json) {
		this.json = json;
	}

	/**
	 * 改变从drupal服务器上获得的Json数据,转成对应实体类进行操作
	 * 
	 * @param c
	 * @return
	 */
	@SuppressWarnings({ "unchecked" })
	public <T> T fromJson(Class<T> c) {

		T js = null;
		try {

			// The class needs a no-argument constructor, and only fields declared directly on it
			// are scanned. Each matched field must be a String that reflection may set; otherwise
			// IllegalAccessException stops the filling.
			js = c.newInstance();
			Field[] fd = js.getClass().getDeclaredFields();
			JSONObject jb = new JSONObject(json);

			for (int i = 0; i < fd.length; i++) {
				String s = fd[i].getName();
				// A declared field that is absent from the JSON is skipped and keeps its value.
				if (!jb.has(s)) {
					continue;
				}
				String value = jb.getString(s);
				if (s.startsWith("field_")) {
					if (value == null || value.equals("")) {
						// 空值不赋值
					} else {
						if (value.trim().equals("[]")) {
							fd[i].set(js, "");
						} else {
							// Parses the value as an object and takes und[0].value. For example,
							// {"und":[{"value":"abc"}]} sets the field to "abc".
							JSONObject temp = (JSONObject) new JSONObject(value)
									.getJSONArray("und").get(0);
							fd[i].set(js, temp.getString("value"));
						}

					}
				} else {
					fd[i].set(js, value);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		// Null if instantiation failed; after a JSON or access error, the fields set so far
		// remain.
		return js;

	}

	/**
	 * 得到一个url对应的字段类型
	 * 
	 * @param url
	 * @return
	 */
	public static Map<String, EZDrupalField> getFieldList(String url) {
		return null;
	}
}
