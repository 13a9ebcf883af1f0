/*
 * Builds a searchable contact picker from an inflated layout: a list sorted by pinyin, a side bar
 * of initial letters that jumps through it, a search box that filters it, and a strip that shows
 * the chosen contacts. setContentData must run first; it reads the config map, sorts the data and
 * fills the side bar, then initData creates the adapter and wires the listeners. Selection state
 * lives in the adapter's Integer-to-Boolean map, keyed by index in sourceDataList.
 * getSelectedDataList and initSelcetedContacts rebuild the chosen list and the strip from that map
 * after each click.
 */
package com.ez08.module.chat.view;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ez08.module.chat.EZContactsInterface;
import com.ez08.module.chat.adapter.EZContactsListViewAdapter;
import com.ez08.module.chat.tools.CharacterParser;
import com.ez08.module.chat.tools.EzContactsPinyinComparator;
import com.ez08.tools.PinyinTool;
import com.ez08.view.EzCustomView;

import ez08.com.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class EzContactsListView extends LinearLayout implements EzCustomView {
	private ListView sortListView;
	protected EZContactsListViewAdapter adapter;
	private ClearEditText mClearEditText;
	private SideBar sideBar;
	private TextView dialog, txt_empty;
	private RelativeLayout empty_layout;
	protected CharacterParser characterParser;
	private EzContactsPinyinComparator pinyinComparator;
	/**
	 * Sorted in place by setContentData; the selection map is keyed by index in this list, not by
	 * row in the possibly filtered adapter.
	 */
	private List<EZContactsInterface> sourceDataList;
	private List<EZContactsInterface> selectedDataList;
	private String ezLayout;
	private String ezSelectedLayout;
	private List<String> list;
	private AutoLinefeedLayout ll_checked_contacts;
	private LinearLayout ll_checked_contacts_parent, ll_search;
	private ImageView iv_back;
	private boolean ifShowCheckedContacts;
	private boolean ifShowBack;
	/**
	 * Selection cap parsed from the "number" key; zero or less turns off selection toggling on
	 * click, and 1 or less keeps the chosen strip hidden.
	 */
	private int num;
	/**
	 * Same map the adapter returns from getIsSelected, so changes here and in the adapter refer to
	 * the same selection state.
	 */
	private HashMap<Integer, Boolean> hashMap;
	private OnItemClickListener itemClickListener;

	public interface OnItemClickListener {
		void onItemClick(AdapterView<?> parent, View view, int position, long id);
	}

	public EzContactsListView(Context context) {
		this(context, null);

	}

	public EzContactsListView(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

	public EzContactsListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Attaching to this view lets init find the children with findViewById; init needs every
		// id to exist in this layout.
		LayoutInflater.from(context).inflate(R.layout.layout_ezcontacts_view, this, true);

		init();
	}

	private void init() {
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new EzContactsPinyinComparator();
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		txt_empty = (TextView) findViewById(R.id.txt_empty);
		empty_layout = (RelativeLayout) findViewById(R.id.empty_layout);
		ll_search = (LinearLayout) findViewById(R.id.ll_search);
		sideBar.setTextView(dialog);
		sortListView = (ListView) findViewById(R.id.lv);
		selectedDataList = new ArrayList<EZContactsInterface>();
		ll_checked_contacts = (AutoLinefeedLayout) findViewById(R.id.ll_checked_contacts);
		ll_checked_contacts_parent = (LinearLayout) findViewById(R.id.ll_checked_contacts_parent);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		// The cast requires the view to be created with an Activity context.
		iv_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((Activity) getContext()).finish();
			}
		});
	}

	/**
	 * Only runs the setup when there is data; with null or empty data the list is hidden, the
	 * empty layout is shown and adapter stays null.
	 */
	private void initData() {
		if (sourceDataList != null && sourceDataList.size() > 0) {
			sortListView.setVisibility(View.VISIBLE);
			empty_layout.setVisibility(View.GONE);
			adapter = new EZContactsListViewAdapter(getContext(), sourceDataList, selectedDataList, ezLayout, num);
			hashMap = adapter.getIsSelected();
			initSelcetedContacts();
			sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

				@Override
				public void onTouchingLetterChanged(String s) {
					// A result of -1 means no entry starts with that letter, so the list is not
					// moved.
					int position = adapter.getPositionForSection(s.charAt(0));
					if (position != -1) {
						sortListView.setSelection(position);
					}

				}
			});


			sortListView.setAdapter(adapter);
			sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					//在这里要确定哪个item被选择了
					if(num > 0) {
						// Maps the clicked row back to its index in the full source list, because
						// row positions shift while a search filter is active.
						int index = sourceDataList.indexOf(parent.getItemAtPosition(position));
						//已选的个数
						int selectnum = 0;
						// Counts the flags that are true before this click, to check it against
						// the cap.
						for(int i = 0; i < hashMap.size(); i++) {
							if(hashMap.get(i)) {
								selectnum ++;
							}
						}

						//对于已经选中的，直接设置为false
						if (hashMap.get(index)) {
							hashMap.put(index, false);
							adapter.setIsSelected(hashMap);
							//这里选中并且没有超过选择总数的，直接设置为true
						} else if (selectnum < num) {
							hashMap.put(index, true);
							adapter.setIsSelected(hashMap);
							//最多选择数为1的时候，在这里把其它全部选中状态去掉
						} else if (num == 1) {
							for (int i = 0; i < hashMap.size(); i++) {
								hashMap.put(i, false);
							}
							hashMap.put(index, true);
							adapter.setIsSelected(hashMap);
						} else {
							Toast.makeText(getContext(), "最多只能选" + num + "个", Toast.LENGTH_SHORT).show();
						}

						adapter.notifyDataSetChanged();

						//把当前的集合赋值
						hashMap = adapter.getIsSelected();

						//每次item被点击的时候去改变已经选择的view的数据
						initSelcetedContacts();
					}
					if (itemClickListener != null) {
						itemClickListener.onItemClick(parent, view, position, id);
					}
				}
			});

			mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);

			mClearEditText.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Filters on every keystroke, so deleting the last character restores the full
					// list.
					filterData(s.toString());
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});
		} else {
			sortListView.setVisibility(View.GONE);
			empty_layout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Adds 0.5 before truncating to round to the nearest pixel: at density 3, 10 dp gives 30.5,
	 * which becomes 30 px.
	 */
	private int calculateDpToPx(int padding_in_dp) {
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (padding_in_dp * scale + 0.5f);
	}

	/**
	 * 显示已选的头像
	 */
	public void initSelcetedContacts() {
		// Clears and rebuilds the whole strip on each call, so calling it repeatedly never leaves
		// duplicate views.
		ll_checked_contacts.removeAllViews();
		List<EZContactsInterface> list = getSelectedDataList();
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				final EZContactsInterface entity = list
						.get(i);
				// Looks up the layout by the resource name from "ezSelectedLayout"; a view that
				// implements EzCustomView receives the contact.
				ViewGroup view = (ViewGroup) LayoutInflater.from(getContext()).inflate(
						getContext().getResources().getIdentifier(ezSelectedLayout, "layout", getContext().getPackageName()), null);
				if (view instanceof EzCustomView) {
					((EzCustomView) view).setContentData(entity);
				}
				view.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Tapping a chosen avatar scrolls to the first source entry whose getWords
						// text is equal, so two contacts with the same text go to the first.
						for (int j = 0; j < sourceDataList.size(); j++) {
							if (sourceDataList.get(j).getWords().equals(entity.getWords())) {
								sortListView.setSelection(j);
								return;
							}
						}
					}
				});
				ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				view.setLayoutParams(lp);
				// Only the left padding is converted from dp; the 10 on top and bottom is in raw
				// pixels.
				view.setPadding(calculateDpToPx(10), 10, 0, 10);
				ll_checked_contacts.addView(view);
			}
			// The strip is shown only with something chosen, a cap above 1 and
			// ifShowCheckedContacts set.
			if (num <= 1) {
				ll_checked_contacts_parent.setVisibility(View.GONE);
			} else if (ifShowCheckedContacts) {
				ll_checked_contacts_parent.setVisibility(View.VISIBLE);
			} else {
				ll_checked_contacts_parent.setVisibility(View.GONE);
			}
		} else {
			ll_checked_contacts_parent.setVisibility(View.GONE);
		}
	}

	/**
	 * Reads a String-keyed config map; for any other type it skips straight to initData.
	 */
	@Override
	public void setContentData(Object data) {
		HashMap<String, Object> params = null;
		if (data instanceof HashMap) {
			params = ((HashMap<String, Object>) data);
			ezLayout = (String) params.get("ezLayout");
			if (params.containsKey("ezSelectedLayout")) {
				ezSelectedLayout = (String) params.get("ezSelectedLayout");
			}
			// These Boolean keys are unboxed, so each must be present or a NullPointerException is
			// thrown.
			ifShowCheckedContacts = (Boolean) params.get("ifShowCheckedContacts");
			ifShowBack = (Boolean) params.get("ifShowBack");
			if (ifShowBack) {
				iv_back.setVisibility(View.VISIBLE);
			} else {
				iv_back.setVisibility(View.GONE);
			}
			// "number" must hold a decimal string, or Integer.parseInt throws
			// NumberFormatException.
			String number = (String) params.get("number");
			num = Integer.parseInt(number);
			sourceDataList = (List<EZContactsInterface>) params.get("data");
			// When given, the caller's list becomes the selected list, and getSelectedDataList
			// later clears and refills that same list.
			if (params.containsKey("selectedList")) {
				selectedDataList = (List<EZContactsInterface>) params.get("selectedList");
			}
			// Sorts the caller's list in place, so its order changes for the caller too.
			Collections.sort(sourceDataList, pinyinComparator);
			list = new ArrayList<>();
			for (int i = 0; i < sourceDataList.size(); i++) {
				String str = getAlpha(PinyinTool.getPinyin(sourceDataList.get(i).getWords()));
				list.add(str);
			}

			// Keeps each initial once, in the order it first appears in the sorted list.
			List<String> directory = new ArrayList<>();
			for (String cd : list) {
				if (!directory.contains(cd)) {
					directory.add(cd);
				}
			}
			sideBar.setData(directory);
		}
		initData();
	}


	private void filterData(String filterStr) {
		List<EZContactsInterface> filterDateList = new ArrayList<>();

		// An empty query uses the source list itself; otherwise a name matches if it contains the
		// query or its spelling starts with it.
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = sourceDataList;
		} else {
			filterDateList.clear();
			for (EZContactsInterface sortModel : sourceDataList) {
				String name = sortModel.getWords();
				if (name.contains(filterStr) || characterParser.getSelling(name).startsWith(filterStr)) {
					filterDateList.add(sortModel);
				}
			}
		}

		Collections.sort(filterDateList, pinyinComparator);

		adapter.updateListView(filterDateList);
	}

	/**
	 * Rebuilds the list in source order from the selection map on every call; it returns null if
	 * the selected list is null and needs initData to have set the map.
	 */
	public List<EZContactsInterface> getSelectedDataList() {
		if (selectedDataList != null) {
			selectedDataList.clear();
			for (int i = 0; i < sourceDataList.size(); i++) {
				if (hashMap.get(i)) {
					selectedDataList.add(sourceDataList.get(i));
				}
			}
		}
		return selectedDataList;
	}

	public int getNum() {
		return num;
	}

	/**
	 * Takes the first letter of the trimmed pinyin, upper-cased: "zhang" gives "Z", and anything
	 * outside A to Z gives "#".
	 */
	private String getAlpha(String str) {
		String sortStr = str.trim().substring(0, 1).toUpperCase();
		if (sortStr.matches("[A-Z]")) {
			return sortStr;
		} else {
			return "#";
		}
	}

	public Object getItemData(int position) {
		return adapter.getItem(position);
	}

	public void setEmptyLayot(String hint) {
		txt_empty.setText(hint);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.itemClickListener = listener;
	}

	public void setPosition(int position) {
		sortListView.setSelection(position);
	}

	public void setSearchVisibility(int visibility) {
		if (visibility == View.VISIBLE)
			ll_search.setVisibility(View.VISIBLE);
		else if (visibility == View.INVISIBLE)
			ll_search.setVisibility(View.INVISIBLE);
		else if (visibility == View.GONE) {
			// Clearing the text fires the text watcher with an empty query, which restores the
			// unfiltered list before the box is hidden.
			if (mClearEditText != null)
				mClearEditText.setText("");
			ll_search.setVisibility(View.GONE);
		}
	}

	public int getSearchVisibility() {
		return ll_search.getVisibility();
	}
}
