/*
 * Turns a JSON array of upload results into attachments, taking fid and uri_full from each object.
 * On malformed JSON it logs the error and returns the items parsed so far, possibly none.
 */
package com.ez08.drupal;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EzNodeImgParse {

	public ArrayList<EZDrupalAttachment> parseNode(String resp) {
		ArrayList<EZDrupalAttachment> list = new ArrayList<EZDrupalAttachment>();
		try {
			JSONArray array = new JSONArray(resp);
			for (int i = 0; i < array.length(); i++) {
				EZDrupalAttachment attach = new EZDrupalAttachment();
				JSONObject obj = (JSONObject) array.get(i);
				attach.setFid(obj.getString("fid"));
				attach.setUrl(obj.getString("uri_full"));
				list.add(attach);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
}
