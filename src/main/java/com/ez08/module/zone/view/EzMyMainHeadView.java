/*
 * Shows the header of a user's own page: background, avatar, nickname and two count labels, filled
 * from the first object of a JSON array string passed to setContentData. The two count labels
 * become clickable only after that parse succeeds. onClick then opens a list screen for each
 * label, using an activity class named in the plist from setPlist, or EzListActivity by default.
 * The username stored during parsing is passed on to that screen.
 */
package com.ez08.module.zone.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ez08.module.zone.activity.EzListActivity;
import com.ez08.tools.MapItem;
import com.facebook.drawee.view.SimpleDraweeView;

import ez08.com.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的模块头部的布局
 */
public class EzMyMainHeadView extends RelativeLayout implements EzZone,
		View.OnClickListener {

	private TextView left;

	private TextView right;

	private SimpleDraweeView headImage;
	private String username;
	private final Context context;

	/**
	 * Drawable shown behind the header after each successful setContentData.
	 */
	private int defaultBackImage = R.drawable.mybg;

	/**
	 * The constructor replaces both defaults with the layout attributes; TypedArray.getString
	 * returns null when an attribute is not set.
	 */
	private String leftUrl = "followList";

	private String rightUrl = "followedList";

	public EzMyMainHeadView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		TypedArray obtainStyledAttributes = context.obtainStyledAttributes(
				attrs, R.styleable.EzMyMainHeadView);
		leftUrl = obtainStyledAttributes
				.getString(R.styleable.EzMyMainHeadView_leftUrl);
		rightUrl = obtainStyledAttributes
				.getString(R.styleable.EzMyMainHeadView_rightUrl);
		obtainStyledAttributes.recycle();
		LayoutInflater.from(context).inflate(R.layout.my_head, this);
		backImage = (ImageView) findViewById(R.id.backimage);
		headImage = (SimpleDraweeView) findViewById(R.id.image);
		name = (TextView) findViewById(R.id.name);
		left = (TextView) findViewById(R.id.left);
		right = (TextView) findViewById(R.id.right);
	}

	private TextView name;

	public EzMyMainHeadView(Context context) {
		this(context, null);
	}

	private ImageView backImage;
	private MapItem plist;

	public EzMyMainHeadView(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

	/**
	 * Every JSONException comes from parsing, an empty array or the map copy, all before any view
	 * changes, so a failure is printed and leaves the header and its listeners untouched. Values
	 * whose text is "[]" are shown as empty, and the two counts get fixed prefixes.
	 */
	public void setContentData(String json) {
		JSONArray ja;
		try {
			ja = new JSONArray(json);
			JSONObject jo = ja.getJSONObject(0);
			Map<String, Object> map = toHashMap(jo);
			if (map.containsKey("nickname")) {
				String s = map.get("nickname").toString();
				s = s.equals("[]") ? "" : map.get("nickname").toString();
				name.setText(s);
			}
			if (map.containsKey("followcnt")) {
				String s = map.get("followcnt").toString();
				s = s.equals("[]") ? "" : map.get("followcnt").toString();
				left.setText("关注 : " + s);

			}
			if (map.containsKey("followedcnt")) {
				String s = map.get("followedcnt").toString();
				s = s.equals("[]") ? "" : map.get("followedcnt").toString();
				right.setText("粉丝 : " + s);
			}
			if (map.containsKey("picture")) {
				String s = map.get("picture").toString();
				s = s.equals("[]") ? "" : map.get("picture").toString();
				headImage.setImageURI(Uri.parse(s));
			}
			if (map.containsKey("name")) {
				// Kept for the list screens opened by onClick.
				username = map.get("name").toString();
			}

			backImage.setImageResource(defaultBackImage);
			left.setOnClickListener(this);
			right.setOnClickListener(this);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Copies only the top level; nested values stay JSONObject or JSONArray, so an empty array
	 * value prints as "[]", which setContentData checks for.
	 */
	private static Map<String, Object> toHashMap(JSONObject jsonObject)
			throws JSONException {
		Map map = new HashMap<String, Object>();
		Iterator<String> iterator = jsonObject.keys();
		while (iterator.hasNext()) {
			String key = String.valueOf(iterator.next());
			Object value = jsonObject.get(key);
			map.put(key, value);
		}
		return map;
	}

	@Override
	public void setPlist(MapItem plist) {
		this.plist = plist;
	}

	/**
	 * Left and right each open a list screen, passing a URI from the leftUrl or rightUrl string
	 * resource, the plist and the username. A class named under ezMainLeftAction or
	 * ezMainRightAction replaces EzListActivity, and if that class can't be loaded nothing opens.
	 */
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.left) {
			if (plist != null
					&& plist.getMap().containsKey("ezMainLeftAction")) {
				try {
					Class clazz = Class.forName((String) plist.getMap().get(
							"ezMainLeftAction"));
					Intent intent = new Intent(context, clazz);
					intent.putExtra("uri",
							getResources().getString(R.string.leftUrl));
					intent.putExtra("propreties", plist);
					intent.putExtra("name", username);
					context.startActivity(intent);
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			} else {
				Intent intent = new Intent(context, EzListActivity.class);
				intent.putExtra("uri",
						getResources().getString(R.string.leftUrl));
				intent.putExtra("propreties", plist);
				intent.putExtra("name", username);
				context.startActivity(intent);
			}
		} else if (viewId == R.id.right) {
			if (plist != null
					&& plist.getMap().containsKey("ezMainRightAction")) {
				try {
					Class clazz = Class.forName((String) plist.getMap().get(
							"ezMainRightAction"));
					Intent intent = new Intent(context, clazz);
					intent.putExtra("uri",
							getResources().getString(R.string.rightUrl));
					intent.putExtra("propreties", plist);
					intent.putExtra("name", username);
					context.startActivity(intent);
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			} else {
				Intent intent = new Intent(context, EzListActivity.class);
				intent.putExtra("uri",
						getResources().getString(R.string.rightUrl));
				intent.putExtra("propreties", plist);
				intent.putExtra("name", username);
				context.startActivity(intent);
			}
		}

	}

}
