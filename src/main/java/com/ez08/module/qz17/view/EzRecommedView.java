/*
 * Horizontally scrolling row of recommended users, built from the recommed list inside a MapItem.
 * setContentData clears the row and inflates one item per entry, with an avatar, a name and a
 * follow control bound to the entry's uid. Tapping an item records its name and image in fields
 * and then calls goInfo. goInfo opens the class named in the plist map under ezZoneCellHeadAction,
 * or PersonDetailActivity when none is named.
 */
package com.ez08.module.qz17.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ez08.module.zone.activity.PersonDetailActivity;
import com.ez08.module.zone.view.EzFollowView;
import com.ez08.module.zone.view.EzZone;
import com.ez08.tools.MapItem;
import com.ez08.view.EzCustomView;
import com.facebook.drawee.view.SimpleDraweeView;

import ez08.com.R;

import java.util.List;

public class EzRecommedView extends HorizontalScrollView implements
		EzCustomView, EzZone {
	private final Context mContext;
	private MapItem plist;
	private LinearLayout linearLayout;
	private String mInfoName;
	private String mInfoImage;

	public EzRecommedView(Context context) {
		this(context, null);
	}

	public EzRecommedView(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

	public EzRecommedView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		// A HorizontalScrollView accepts a single direct child, so every item goes into this one
		// LinearLayout, which lays its children out horizontally by default.
		linearLayout = new LinearLayout(mContext);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		linearLayout.setLayoutParams(lp);
		addView(linearLayout);
	}

	@Override
	public void setContentData(Object aa) {
		// Clearing first makes repeated calls replace the row instead of appending to it.
		linearLayout.removeAllViews();
		MapItem mapItem = (MapItem) aa;
		final List<MapItem> data = (List<MapItem>) mapItem.getMap().get(
				"recommed");
		// Each entry must carry image, name and uid. A missing value, or a missing recommed list,
		// throws NullPointerException.
		for (final MapItem i : data) {
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.item_recommend, null);
			SimpleDraweeView image = (SimpleDraweeView) view
					.findViewById(R.id.images);
			TextView name = (TextView) view.findViewById(R.id.name);
			EzFollowView follow = (EzFollowView) view.findViewById(R.id.follow);
			image.setImageURI(Uri.parse(i.getMap().get("image").toString()));
			name.setText(i.getMap().get("name").toString());
			follow.setUid(i.getMap().get("uid").toString());
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// goInfo reads these fields rather than parameters, so they must be set before
					// it runs.
					mInfoName = i.getMap().get("name").toString();
					mInfoImage = i.getMap().get("image").toString();
					goInfo(i.getMap().get("uid").toString());
				}
			});
			linearLayout.addView(view);
		}

	}

	@Override
	public void setPlist(MapItem plist) {
		this.plist = plist;
	}

	/**
	 * 跳到个人详情
	 * */
	private void goInfo(String uid) {
		// A class name that cannot be loaded is only logged, so the tap then opens nothing.
		if (plist != null && plist.getMap().containsKey("ezZoneCellHeadAction")) {
			try {
				Class t = Class.forName((String) plist.getMap().get(
						"ezZoneCellHeadAction"));
				Intent intent = new Intent(mContext, t);
				intent.putExtra("propreties", plist);
				intent.putExtra("name", mInfoName);
				intent.putExtra("headimage",
						mInfoImage);
				intent.putExtra("uid", uid);
				mContext.startActivity(intent);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		} else {
			Intent intent = new Intent(mContext, PersonDetailActivity.class);
			intent.putExtra("propreties", plist);
			intent.putExtra("name", mInfoName);
			intent.putExtra("headimage",
					mInfoImage);
			intent.putExtra("uid", uid);
			mContext.startActivity(intent);
		}
	}

}
