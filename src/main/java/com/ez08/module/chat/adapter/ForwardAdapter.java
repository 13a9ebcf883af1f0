/*
 * Backs a forward-target list that splits entries into two sections, chats as section 0 and other
 * contacts as section 1, each row shown with a checkbox. The section methods decide which row
 * carries the header text. getView ticks a row when its chat id or uid matches an entry held in
 * mSelectedItems. updateSelectedItems toggles an entry in that set and redraws, and
 * getSelectedItems hands the set to callers.
 */
package com.ez08.module.chat.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.ez08.module.chat.activity.ForwardActivity.IForward;
import com.facebook.drawee.view.SimpleDraweeView;

import ez08.com.R;

import java.util.ArrayList;
import java.util.List;

public class ForwardAdapter extends BaseAdapter implements SectionIndexer {

	private List<IForward> forwards;
	private Context mCtx;
	private LayoutInflater mInflater;
	/**
	 * Entries the user has ticked; toggled by updateSelectedItems and returned as the same list by
	 * getSelectedItems.
	 */
	private List<IForward> mSelectedItems = new ArrayList<IForward>();

	public ForwardAdapter(Context mCtx, List<IForward> forwards) {
		this.mCtx = mCtx;
		mInflater = LayoutInflater.from(mCtx);
		this.forwards = forwards;
	}

	@Override
	public int getCount() {
		return this.forwards.size();
	}

	@Override
	public Object getItem(int position) {
		return this.forwards.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	static final class ViewHolder {
		TextView tvLetter;
		TextView tvTitle;
		SimpleDraweeView imgAvatar;
		// 显示当前checkBox的选中状况
		CheckBox cb;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		final IForward mContent = forwards.get(position);
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mCtx).inflate(R.layout.item_user_sort, null);
			viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.title);
			viewHolder.tvLetter = (TextView) convertView.findViewById(R.id.catalog);
			viewHolder.imgAvatar = (SimpleDraweeView) convertView.findViewById(R.id.img_avatar);
			viewHolder.cb = (CheckBox) convertView.findViewById(R.id.cb);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		int section = getSectionForPosition(position);

		// Only the first row of each section shows a header: the recent group chats label for
		// section 0 and the contacts label for section 1.
		if (position == getPositionForSection(section)) {
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			if (section == 0) {
				viewHolder.tvLetter.setText("最近群聊");
			} else {
				viewHolder.tvLetter.setText("联系人");
			}
		} else {
			viewHolder.tvLetter.setVisibility(View.GONE);
		}
		viewHolder.cb.setVisibility(View.VISIBLE);
		//判断当前的数据是不是是在mSelectedItems，如果在mSelectedItems中，就填充
		if (mContent.isChat()) {
			if (checkSelect(mContent.getChatId(), mSelectedItems)) {
				viewHolder.cb.setChecked(true);
			} else {
				viewHolder.cb.setChecked(false);
			}
		} else {
			if (checkSelect(mContent.getUid(), mSelectedItems)) {
				viewHolder.cb.setChecked(true);
			} else {
				viewHolder.cb.setChecked(false);
			}
		}


		viewHolder.tvTitle.setText(mContent.getName());
		String avatar = mContent.getPicture();
		// The default avatar is set first so a recycled row does not keep the previous entry's
		// image; it is replaced only when the picture is an http or https URL.
		viewHolder.imgAvatar.setImageURI(new Uri.Builder().scheme("res").path(String.valueOf(R.drawable.avatar_default)).build());
		if (avatar != null) {
			if (avatar.startsWith("http://") || avatar.startsWith("https://")) {
				viewHolder.imgAvatar.setImageURI(Uri.parse(avatar));
			}
		}

		return convertView;

	}
	//比对数据，如果data在sources中 就返回true，表示需要填充
	private boolean checkSelect(String data, List<IForward> sources) {
		// Each source entry is compared by its own kind of id, chat id for chats and uid
		// otherwise; the loop stops at the first match.
		boolean flag = false;
		for (IForward temp : sources) {
			if (temp.isChat()) {
				if (temp.getChatId().equals(data)) {
					flag = true;
					break;
				}
			} else {
				if (temp.getUid().equals(data)) {
					flag = true;
					break;
				}
			}

		}
		return flag;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	@Override
	public int getPositionForSection(int section) {
		// Returns the first row whose section matches, or -1 when the list has no entry of that
		// kind.
		for (int i = 0; i < forwards.size(); i++) {
			IForward forward = forwards.get(i);
			int sectionIndex = forward.isChat() ? 0 : 1;
			if (sectionIndex == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		return forwards.get(position).isChat() ? 0 : 1;
	}

	/**
	 * Toggles the entry at that position, matching by equals, then redraws so the checkboxes
	 * follow the new set.
	 */
	public void updateSelectedItems(int position) {
		IForward forward = (IForward) this.getItem(position);
		if (mSelectedItems.contains(forward)) {
			mSelectedItems.remove(forward);
		} else {
			mSelectedItems.add((IForward) this.getItem(position));
		}
		notifyDataSetChanged();
	}

	public List<IForward> getSelectedItems() {
		return mSelectedItems;
	}
}
