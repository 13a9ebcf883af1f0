/*
 * Profile header that shows a user's nickname, follow and follower counts, avatar and a fixed
 * background image, filled from a JSON response string passed to setContentData. The first object
 * of the array is copied into a map. Its known keys are pushed into the child views inflated from
 * my_head, and the user's name is kept for later. Tapping either count opens the activity named in
 * the plist map under ezMainLeftAction or ezMainRightAction, or EzListActivity when no class is
 * named, passing the plist and the stored name. setPlist should therefore be called before the
 * first tap.
 */
package com.ez08.module.qz17.view;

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
import com.ez08.module.zone.view.EzZone;
import com.ez08.tools.MapItem;
import com.facebook.drawee.view.SimpleDraweeView;

import ez08.com.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EzMyMainHeadView extends RelativeLayout implements EzZone, View.OnClickListener {
	private int defaultBackImage = R.drawable.mybg;
	private ImageView backImage;
	private SimpleDraweeView headImage;
	private TextView name;
	private TextView left;
	private TextView right;
	private String leftUrl = "followList";
	private String rightUrl = "followedList";
	/**
	 * Page properties supplied through setPlist. They are sent as the propreties extra and looked
	 * up for the class to open, and stay null until set.
	 */
	private MapItem plist;
	private final Context context;
	/**
	 * Taken from the name key of the last parsed response. It stays null until a response with
	 * that key arrives, and is sent as the name extra.
	 */
	private String username;

	public EzMyMainHeadView(Context context) {
		this(context, null);
	}

	public EzMyMainHeadView(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

	public EzMyMainHeadView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.EzMyMainHeadView);
		// getString returns null when the attribute is absent from the layout, so in that case
		// these assignments replace the field defaults with null.
		leftUrl = typedArray.getString(R.styleable.EzMyMainHeadView_leftUrl);
		rightUrl = typedArray.getString(R.styleable.EzMyMainHeadView_rightUrl);
		typedArray.recycle();

		LayoutInflater.from(context).inflate(R.layout.my_head, this);
		backImage = (ImageView) findViewById(R.id.backimage);
		headImage = (SimpleDraweeView) findViewById(R.id.image);
		name = (TextView) findViewById(R.id.name);
		left = (TextView) findViewById(R.id.left);
		right = (TextView) findViewById(R.id.right);
	}

	public void setContentData(String result) {
		try {
			// Only the first element is used. An empty array makes getJSONObject(0) throw; the
			// exception is caught below, so no view changes and no click listener is attached.
			JSONArray array = new JSONArray(result);
			JSONObject jsonObject = array.getJSONObject(0);
			Map<String, Object> data = toHashMap(jsonObject);
			if (data.containsKey("nickname")) {
				String string = data.get("nickname").toString();
				// A key whose value is an empty JSON array prints as [] through toString, so it is
				// shown as blank text instead.
				if (string.equals("[]")) {
					string = "";
				}
				name.setText(string);
			}
			if (data.containsKey("followcnt")) {
				String string = data.get("followcnt").toString();
				if (string.equals("[]")) {
					string = "";
				}
				left.setText("关注 : " + string);
			}
			if (data.containsKey("followedcnt")) {
				String string = data.get("followedcnt").toString();
				if (string.equals("[]")) {
					string = "";
				}
				right.setText("粉丝 : " + string);
			}
			if (data.containsKey("picture")) {
				String string = data.get("picture").toString();
				if (string.equals("[]")) {
					string = "";
				}
				headImage.setImageURI(Uri.parse(string));
			}
			if (data.containsKey("name")) {
				username = data.get("name").toString();
			}
			// Click listeners are attached only after a successful parse, so the counts ignore
			// taps until data has been shown once.
			backImage.setImageResource(defaultBackImage);
			left.setOnClickListener(this);
			right.setOnClickListener(this);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies only the top-level keys. Nested objects and arrays stay as JSONObject or JSONArray
	 * values, which is why callers compare their toString output.
	 */
	private static Map<String, Object> toHashMap(JSONObject jsonObject) throws JSONException {
		Map<String, Object> data = new HashMap<String, Object>();
		// 加载key
		for (Iterator iterator = jsonObject.keys(); iterator.hasNext();) {
			String key = (String) iterator.next();
			Object value = jsonObject.get(key);
			data.put(key, value);
		}
		return data;
	}

	@Override
	public void setPlist(MapItem plist) {
		this.plist = plist;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.left) {
			// The plist entry must be a fully qualified class name. If Class.forName cannot find
			// it, the exception is printed and no activity starts; there is no fallback to
			// EzListActivity.
			if (plist != null && plist.getMap().containsKey("ezMainLeftAction")) {
				try {
					Class t = Class.forName((String) plist.getMap().get("ezMainLeftAction"));
					Intent intent = new Intent(context, t);
					intent.putExtra("uri", getResources().getString(R.string.leftUrl));
					intent.putExtra("propreties", plist);
					intent.putExtra("name", username);
					context.startActivity(intent);
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			} else {
				// Without a configured class, plist may still be null here and is then passed as a
				// null extra.
				Intent intent = new Intent(context, EzListActivity.class);
				intent.putExtra("uri", getResources().getString(R.string.leftUrl));
				intent.putExtra("propreties", plist);
				intent.putExtra("name", username);
				context.startActivity(intent);
			}
		} else if (id == R.id.right) {
			if (plist != null && plist.getMap().containsKey("ezMainRightAction")) {
				try {
					Class t = Class.forName((String) plist.getMap().get("ezMainRightAction"));
					Intent intent = new Intent(context, t);
					intent.putExtra("uri", getResources().getString(R.string.rightUrl));
					intent.putExtra("propreties", plist);
					intent.putExtra("name", username);
					context.startActivity(intent);
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			} else {
				Intent intent = new Intent(context, EzListActivity.class);
				intent.putExtra("uri", getResources().getString(R.string.rightUrl));
				intent.putExtra("propreties", plist);
				intent.putExtra("name", username);
				context.startActivity(intent);
			}
		}
	}

}
