/*
 * Lays out a horizontally scrolling row of tappable tiles, each an image above a centred title,
 * built from a list of MapItems. init fixes the tile sizes from the screen width so that about
 * five tiles fit across. setContentData rebuilds the whole row on each call and wires each tile to
 * run its MapItem through ActionManager.
 */
package com.ez08.module.newzone.view;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ez08.tools.ActionManager;
import com.ez08.tools.MapItem;
import com.ez08.tools.SystemUtils;
import com.ez08.view.EzCustomView;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EzHozirontalView extends HorizontalScrollView implements EzCustomView {

	private int margin;
	private int itemWidth;
	private int itemCount;
	private int imageWidth;

	public EzHozirontalView(Context context) {
		super(context);
		init();
	}

	public EzHozirontalView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public EzHozirontalView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Example on a 1080 px wide screen at density 3: margin is 18 px, and itemWidth is (1080 − 6 ×
	 * 18) / 5 = 194 px after integer division. imageWidth is then 194 − 4 × 18 = 122 px.
	 */
	private void init() {
		itemCount = 5;
		margin = SystemUtils.convertDpToPixel(getContext(), 6);
		itemWidth = (SystemUtils.getScreenWidth(getContext()) - (itemCount + 1) * margin) / itemCount;
		imageWidth = itemWidth - margin * 4;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void setContentData(Object data) {
		// Clearing first lets the same view take new data without stacking rows, since a
		// HorizontalScrollView holds only one direct child.
		this.removeAllViews();
		List<MapItem> mapItems = (List<MapItem>) data;

		LinearLayout root = new LinearLayout(getContext());
		LayoutParams hl = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		root.setOrientation(LinearLayout.HORIZONTAL);
		root.setLayoutParams(hl);
		addView(root);

		for (final MapItem item : mapItems) {
			Map<String, String> newMap = new HashMap<String, String>();
			// Only String values are kept, so createItem can read "image" and "title" as strings;
			// values of other types are dropped.
			for (Map.Entry<String, Object> entry : item.getMap().entrySet()) {
				if (entry.getValue() instanceof String) {
					newMap.put(entry.getKey(), (String) entry.getValue());
				}
			}
			LinearLayout itemView = createItem(newMap);
			LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// Half a margin on each side puts neighbouring tiles one full margin apart.
			ll.leftMargin = margin / 2;
			ll.rightMargin = ll.leftMargin;
			ll.topMargin = SystemUtils.convertDpToPixel(getContext(), 16);
			ll.bottomMargin = SystemUtils.convertDpToPixel(getContext(), 16);
			itemView.setLayoutParams(ll);
			itemView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The click passes the original MapItem, not the filtered string map, so
					// non-string entries still reach the action.
					ActionManager.execute(getContext(), item);
				}
			});
			root.addView(itemView);
		}
	}

	private LinearLayout createItem(Map<String, String> mapitem) {
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);

		SimpleDraweeView imageView = new SimpleDraweeView(getContext());
		imageView.setImageURI(Uri.parse(mapitem.get("image")));
		LinearLayout.LayoutParams ivLayoutParams = new LinearLayout.LayoutParams(imageWidth, imageWidth);
		imageView.setLayoutParams(ivLayoutParams);
		layout.addView(imageView);

		TextView textView = new TextView(getContext());
		textView.setTextSize(12);
		textView.setTextColor(Color.parseColor("#4A4A4A"));
		textView.setText(mapitem.get("title"));
		textView.setGravity(Gravity.CENTER);
		// The title is itemWidth wide and the square image is smaller, so the title sets the width
		// of each centred column.
		LinearLayout.LayoutParams tvLayoutParams = new LinearLayout.LayoutParams(itemWidth, LayoutParams.WRAP_CONTENT);
		textView.setLayoutParams(tvLayoutParams);
		layout.addView(textView);
		return layout;
	}

}
