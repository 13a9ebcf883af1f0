/*
 * Chooses a child layout for a JSON attachment by its "mime" field and passes it the "data"
 * object. The mime-to-layout mapping comes from a static registry filled through
 * registerAttachementMimeType. An instance's mime_layout XML attribute can override entries in
 * that registry. The inflated layout is added as the only child. When no layout name is found, a
 * text view reports the unknown mime instead.
 */
package com.ez08.attachemen;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ez08.view.EzCustomView;

import ez08.com.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析json数据，如果type是指定类型，使用指定视图
 */
@SuppressWarnings("all")
public class EzAttachement extends FrameLayout implements EzCustomView {
	private Context mContext;
	/**
	 * Shared by every instance and filled through registerAttachementMimeType.
	 */
	private static Map<String, String> types = new HashMap<>();
	/**
	 * Per-instance entries parsed from XML; these win over the static registry for the same mime.
	 */
	private Map<String, String> tempTypes;

	public EzAttachement(Context context) {
		this(context, null);
	}

	public EzAttachement(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

	public EzAttachement(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mContext = context;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EzAttachement);
		String custom_types = a.getString(R.styleable.EzAttachement_mime_layout);
		a.recycle();
		tempTypes = new HashMap<>();
		// For example, "image|item_image;link|item_link" gives two entries, image to item_image
		// and link to item_link; each segment needs a "|" or indexing [1] fails.
		if (!TextUtils.isEmpty(custom_types)) {
			// 格式: mime|layout;mime|layout
			String[] mildLayout = custom_types.split("\\;");
			for (int i = 0; i < mildLayout.length; i++) {
				String[] layout_types = mildLayout[i].split("\\|");
				tempTypes.put(layout_types[0],layout_types[1]);
			}
		}
	}

	/**
	 * Registering the same mime again replaces the layout name, since this is a plain map put.
	 */
	public static void registerAttachementMimeType(String mimeType, String xibName) {
		types.put(mimeType, xibName);
	}

	/**
	 * json: {
	 * "mime": "https://wiki.example/module#image",
	 * "updated": "1480326139",
	 * "data": {
	 * "image": "http://203.0.113.11/files/-75828536.jpg",
	 * "description": "图片说明"
	 * }
	 * }
	 * @param data 解析后的json字符模型
	 */
	@Override public void setContentData(Object data) {
		// A null or empty string returns early and keeps the current child views.
		if (data == null || TextUtils.isEmpty((String) data)) {
			return;
		}
		// Old children are cleared before parsing, so an empty mime or a missing "data" object
		// leaves the view blank.
		removeAllViews();

		try {
			JSONObject jsonObject = new JSONObject((String) data);
			String mime = jsonObject.optString("mime");

			if (TextUtils.isEmpty(mime)) {
				return;
			}
			JSONObject dataObject = jsonObject.optJSONObject("data");
			// Takes the static mapping first, then the instance mapping when that one is
			// non-empty.
			String parserMime = types.get(mime);
			if(!TextUtils.isEmpty(tempTypes.get(mime))){
				parserMime = tempTypes.get(mime);
			}
			if(dataObject != null) {
				parserLayout(parserMime, dataObject, mime);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void parserLayout(String layout, JSONObject json, String mime) {
		//去找到该类型的自定义layout
		//动态加载,添加到FrameLayout中
		if(!TextUtils.isEmpty(layout)){
			// The name is resolved as a layout resource in the app package; getIdentifier returns
			// 0 when nothing matches, and then nothing is added.
			int resourceId = mContext.getResources().getIdentifier(layout, "layout", mContext.getPackageName());
			if(resourceId > 0){
				// Inflated with no parent, and the root must be a ViewGroup for the cast to hold.
				ViewGroup childAt = (ViewGroup) LayoutInflater.from(mContext).inflate(resourceId, null);
				// A root that is itself an EzCustomView receives the "data" object re-serialised
				// as a JSON string.
				if(childAt instanceof EzCustomView){
					((EzCustomView)childAt).setContentData(json.toString());
				}
				addView(childAt);
			}
		}else{
			//default UI
			TextView default_ui = new TextView(mContext);
			LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			layoutParams.gravity = Gravity.CENTER;
			default_ui.setLayoutParams(layoutParams);
			default_ui.setText("没有找到此mime类型("+mime+")你可能需要更新客户端!");
			addView(default_ui);
		}
	}
}
