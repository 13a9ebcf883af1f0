/*
 * Backs a contact list view whose rows are grouped under letter headers taken from the pinyin of
 * each entry's words, with an optional checkbox per row. The constructor seeds a
 * position-to-checked map from the words of the given selected entries. getView reads that map for
 * each row, while the section methods decide which rows show a header. updateListView swaps in a
 * new list, such as a filtered one, while the map stays keyed by positions in the list given to
 * the constructor, so rows are mapped back through that original list.
 */
package com.ez08.module.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.ez08.module.chat.EZContactsInterface;
import com.ez08.tools.PinyinTool;
import com.ez08.view.EzCustomView;

import ez08.com.R;

import java.util.HashMap;
import java.util.List;

public class EZContactsListViewAdapter extends BaseAdapter implements SectionIndexer {

	private Context mContext;
	private List<EZContactsInterface> list = null;
	/**
	 * Name of a layout resource, resolved at runtime in getView and inflated as each row's
	 * content.
	 */
	private String xibName;
	
	/**
	 * Only compared with zero: above zero every row gets a checkbox, at zero the checkbox is
	 * hidden.
	 */
	private int selecteNum;
	private List<EZContactsInterface> selectedList;

	/**
	 * CheckBox选中状态
	 */
	private HashMap<Integer, Boolean> isSelected;
	/**
	 * The list given to the constructor; it keeps isSelected keys meaningful after updateListView
	 * replaces list.
	 */
	private List<EZContactsInterface> sourceList;

	public EZContactsListViewAdapter(Context mContext, List<EZContactsInterface> list ,List<EZContactsInterface> selectedList,String xibName,int selectNum) {
		this.mContext = mContext;
		this.list = list;
		this.sourceList = list;
		this.xibName=xibName;
		this.selecteNum = selectNum;
		this.selectedList = selectedList;

		// Keys are positions in the list given here. Every position shown with a checkbox needs an
		// entry, or unboxing null throws.
		isSelected = new HashMap<Integer, Boolean>();
		// 初始化数据
		if(list != null){
			for (int i = 0; i < list.size(); i++) {
				getIsSelected().put(i, false);
				// An entry counts as selected when its words equal those of any entry in
				// selectedList, so every position with matching words starts checked.
				if(selectedList != null && selectedList.size() > 0){
					EZContactsInterface ezContactsInterface = list.get(i);
					for(int j = 0; j < selectedList.size(); j ++){
						if(ezContactsInterface.getWords().equals(selectedList.get(j).getWords())){
							getIsSelected().put(i, true);
						}
					}
				}
			}
		}


	}

	public int getCount() {
		return this.list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	static final class ViewHolder {
		TextView tv_Letter;
		LinearLayout ll_contacts_item_content;
		CheckBox cb;
	}

	public View getView(final int position, View view, ViewGroup arg2) {
		ViewHolder viewHolder = null;
		final EZContactsInterface mContent = list.get(position);
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.item_ezcontacts_listview, null);
			viewHolder.tv_Letter = (TextView) view.findViewById(R.id.tv_letter);
			viewHolder.ll_contacts_item_content = (LinearLayout) view.findViewById(R.id.ll_contacts_item_content);
			viewHolder.cb = (CheckBox) view.findViewById(R.id.cb);


			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		// A new content view is inflated on every call, even for recycled rows, since the holder
		// keeps only the container; the layout id is looked up by xibName in this app's package.
		ViewGroup contentView = (ViewGroup) LayoutInflater.from(mContext).inflate(mContext.getResources().getIdentifier(xibName, "layout", mContext.getPackageName()), null);
		if (contentView instanceof EzCustomView) {
			((EzCustomView) contentView).setContentData(list.get(position));
		}
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		contentView.setLayoutParams(lp);
		//先移除contentView里面的内容
		viewHolder.ll_contacts_item_content.removeAllViews();
		// Removing all children also detaches the checkbox, so it is added back first, ahead of
		// the content, only when selection is enabled.
		if(selecteNum > 0){
			viewHolder.ll_contacts_item_content.addView(viewHolder.cb);
		}
		viewHolder.ll_contacts_item_content.addView(contentView);

		// Only the first row of a section shows the letter header; e.g. if rows 3 and 4 both start
		// with Z, section 90 maps back to row 3, so row 4 hides its header.
		int section = getSectionForPosition(position);
		if (position == getPositionForSection(section)) {
			viewHolder.tv_Letter.setVisibility(View.VISIBLE);
			viewHolder.tv_Letter.setText(getAlpha(PinyinTool.getPinyin(mContent.getWords())));
		} else {
			viewHolder.tv_Letter.setVisibility(View.GONE);
		}
		//不可选
		if(selecteNum == 0){
			viewHolder.cb.setVisibility(View.GONE);
		}else{
			// The checked state is read through the entry's index in sourceList rather than
			// position, because after a filtered list is set the two differ.
			viewHolder.cb.setVisibility(View.VISIBLE);
			// 根据isSelected来设置checkbox的选中状况
			viewHolder.cb.setChecked(getIsSelected().get(sourceList.indexOf(list.get(position))));
		}

		return view;
	}


	public int getSectionForPosition(int position) {
		// The section is the character code of the header letter, e.g. 'Z' gives 90 and '#' gives
		// 35.
		return getAlpha(PinyinTool.getPinyin(list.get(position).getWords())).charAt(0);
	}

	/**
	 * Linear scan returning the first row whose header letter has that code, or -1 if none does.
	 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			String sortStr = getAlpha(PinyinTool.getPinyin(list.get(i).getWords()));
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}


	public Object[] getSections() {
			return null;
	}

	public HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
		this.isSelected = isSelected;
	}

	/**
	 * Replaces only the shown list; sourceList and isSelected keep the original positions.
	 */
	public void updateListView(List<EZContactsInterface> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * Takes the first non-space character, uppercased; letters A to Z are kept and anything else
	 * becomes "#", e.g. "zhang" gives "Z" and "3d" gives "#".
	 */
	private String getAlpha(String str) {
		String sortStr = str.trim().substring(0, 1).toUpperCase();
		if (sortStr.matches("[A-Z]")) {
			return sortStr;
		} else {
			return "#";
		}
	}

}
