/*
 * Turns a JSON array of upload results into EZDrupalFile items with mFid and mUrl from fid and
 * uri_full. EzEntityManager uses it after uploads. Malformed JSON is logged, and the items parsed
 * so far are returned.
 */
package com.ez08.drupal;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EzNodeImgParse2 {

	public ArrayList<EZDrupalFile> parseNode(String resp) {
		ArrayList<EZDrupalFile> list = new ArrayList<EZDrupalFile>();
		try {
			JSONArray array = new JSONArray(resp);
			for (int i = 0; i < array.length(); i++) {
				EZDrupalFile attach = new EZDrupalFile();
				JSONObject obj = (JSONObject) array.get(i);
				attach.mFid = obj.getString("fid");
				attach.mUrl = obj.getString("uri_full");
				list.add(attach);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
}
