/*
 * Shows one western-medicine entry from a MapItem: the trade name plus radio groups for single
 * dose, dose, frequency and, when options exist, a decrement rule. setContentData looks up the
 * child views, builds one button per comma-separated option with createdRadioButton, prechecks the
 * option equal to the saved value and then attaches listeners. Each selection, and each confirmed
 * deletion, clears and refills one shared event with the name and one chosen field, then posts it
 * on the default EventBus. The child views are found with findViewById, so the layout must already
 * be inflated into this view before setContentData runs.
 */
package com.ex.app.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ex.app.R;
import com.ex.app.event.XiYaoItemsEvent;
import com.ex.app.utils.MyDialogUtil;
import com.ez08.tools.MapItem;
import com.ez08.view.EzCustomView;

import de.greenrobot.event.EventBus;

import java.util.Map;

/**
 * 自定义显示西药详情
 */
public class ItemWestMedicineDetail extends LinearLayout implements
		EzCustomView {
	/**
	 * Used to create radio buttons, and cast to FragmentActivity in the delete handler to show the
	 * confirm dialog.
	 */
	Context mContext;
	/**
	 * Saved choices read from the map; each is trimmed and compared with the trimmed options to
	 * decide which button starts checked.
	 */
	private String dose;
	private String single_dose;
	private String operating_frequency;
	private String decrement_rule;

	/**
	 * Comma-separated option lists from the map, one radio button per entry.
	 */
	private String field_xy_dose;
	private String field_xy_single_dose;
	private String field_xy_operating_frequency;
	private String field_xy_decrement_rule;

	private TextView txt_xy_name;
	private RadioGroupEx rg_usage;/** 单次剂量 **/
	private RadioGroupEx rg_volume;/** 剂量 **/
	private RadioGroupEx rg_use_cycle;/** 使用周期 **/

	private LinearLayout rl_use_time;/** 递减规律 **/
	private RadioGroupEx rg_decrement_rule;/** 递减规律 **/

	/**
	 * One event instance shared by every listener, so subscribers always receive this same object
	 * with only the fields of the latest post filled.
	 */
	private XiYaoItemsEvent event = new XiYaoItemsEvent();
	private BottomMenuDialog dialog;

	public ItemWestMedicineDetail(Context context) {
		super(context);
		this.mContext = context;
	}

	public ItemWestMedicineDetail(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}

	public ItemWestMedicineDetail(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
	}

	@Override
	public void setContentData(Object data) {
		// data must be a MapItem, or this cast throws.
		MapItem mapItem = (MapItem) data;
		Map<String, Object> map = mapItem.getMap();
		/** 商品名称 **/
		txt_xy_name = (TextView) findViewById(R.id.txt_xy_name);
		/** 单次剂量 **/
		rg_usage = (RadioGroupEx) findViewById(R.id.rg_usage);
		/** 剂量 **/
		rg_volume = (RadioGroupEx) findViewById(R.id.rg_volume);
		/** 使用周期 **/
		rg_use_cycle = (RadioGroupEx) findViewById(R.id.rg_use_cycle);
		/** 递减规律 **/
		rg_decrement_rule = (RadioGroupEx) findViewById(R.id.rg_decrement_rule);
		/** ReadioButton布局 **/
		rl_use_time = (LinearLayout) findViewById(R.id.rl_use_time);

		String name = (String) map.get("field_xy_trade_name");
		txt_xy_name.setText(name);

		field_xy_dose = (String) map.get("field_xy_dose");
		field_xy_single_dose = (String) map.get("field_xy_single_dose");
		field_xy_operating_frequency = (String) map
				.get("field_xy_operating_frequency");
		field_xy_decrement_rule = (String) map.get("field_xy_decrement_rule");

		dose = (String) map.get("dose");
		single_dose = (String) map.get("single_dose");
		operating_frequency = (String) map.get("operating_frequency");
		decrement_rule = (String) map.get("decrement_rule");

		// 单次剂量
		String[] strs1 = field_xy_single_dose.trim().split(",");
		// Options are split on commas and trimmed, so "5mg, 10mg" gives buttons "5mg" and "10mg",
		// while an empty string still gives one blank button. The single-dose, dose and frequency
		// lists must be present, since trim() is called on them directly. Old buttons are removed
		// first so that a rebind does not stack them.
		rg_usage.removeAllViews();
		for (String s : strs1) {
			RadioButton radioButton = createdRadioButton();
			radioButton.setText(s.trim());
			rg_usage.addView(radioButton);
			// check() uses the button's id after addView, so it must follow the add; with no saved
			// value, or no match, nothing starts checked.
			if (single_dose != null && s.trim().equals(single_dose.trim())) {
				rg_usage.check(radioButton.getId());
			}
		}
		// Registered after the precheck loop, so the preselection made on the first bind posts no
		// event.
		rg_usage.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// checkedId is -1 when the group is cleared; findViewById then returns null and
				// nothing is posted.
				RadioButton radioButton = (RadioButton) findViewById(checkedId);
				event.clear();
				if (radioButton != null) {
					event.name = txt_xy_name.getText().toString();
					event.usage = radioButton.getText().toString();
					if (event.usage == null) {
						event.usage = "";
					}
					// Only name and usage are assigned before this post.
					EventBus.getDefault().post(event);
				}
			}
		});

		// 剂量
		String[] strs = field_xy_dose.trim().split(",");
		rg_volume.removeAllViews();
		for (String s : strs) {
			RadioButton radioButton = createdRadioButton();
			radioButton.setText(s.trim());
			rg_volume.addView(radioButton);
			if (dose != null && s.trim().equals(dose.trim())) {
				rg_volume.check(radioButton.getId());
			}
		}
		rg_volume.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton radioButton = (RadioButton) findViewById(checkedId);
				if (radioButton != null) {
					event.clear();
					event.name = txt_xy_name.getText().toString();
					event.volume = radioButton.getText().toString();
					if (event.volume == null) {
						event.volume = "";
					}
					EventBus.getDefault().post(event);
				}
			}
		});

		// 使用周期
		String[] strs2 = field_xy_operating_frequency.trim().split(",");
		rg_use_cycle.removeAllViews();
		for (String s : strs2) {
			RadioButton radioButton = createdRadioButton();
			radioButton.setText(s.trim());
			rg_use_cycle.addView(radioButton);
			if (operating_frequency != null
					&& s.trim().equals(operating_frequency.trim())) {
				rg_use_cycle.check(radioButton.getId());
			}
		}
		rg_use_cycle.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton radioButton = (RadioButton) findViewById(checkedId);
				if (radioButton != null) {
					event.clear();
					event.name = txt_xy_name.getText().toString();
					event.use_cycle = radioButton.getText().toString();
					if (event.use_cycle == null) {
						event.use_cycle = "";
					}
					EventBus.getDefault().post(event);
				}
			}
		});

		// 递减规律
		if (field_xy_decrement_rule != null
				&& !field_xy_decrement_rule.isEmpty()) {
			// The decrement-rule row is shown only when options exist; a null or empty list hides
			// it and skips its buttons and listener.
			rl_use_time.setVisibility(View.VISIBLE);
			String[] strs3 = field_xy_decrement_rule.trim().split(",");
			rg_decrement_rule.removeAllViews();
			for (String s : strs3) {
				RadioButton radioButton = createdRadioButton();
				radioButton.setText(s.trim());
				rg_decrement_rule.addView(radioButton);
				if (decrement_rule != null
						&& s.trim().equals(decrement_rule.trim())) {
					rg_decrement_rule.check(radioButton.getId());
				}
			}

			rg_decrement_rule
					.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(RadioGroup group,
								int checkedId) {
							RadioButton radioButton = (RadioButton) findViewById(checkedId);
							if (radioButton != null) {
								event.clear();
								event.name = txt_xy_name.getText().toString();
								event.use_time = radioButton.getText()
										.toString();
								if (event.use_time == null) {
									event.use_time = "";
								}
								EventBus.getDefault().post(event);
							}
						}
					});
		} else {
			rl_use_time.setVisibility(View.GONE);
		}

		// 删除结构
		findViewById(R.id.img_del).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Needs mContext to be a FragmentActivity. The delete event is posted only from
				// the positive button; the negative button gets no handler.
				new MyDialogUtil.Builder((FragmentActivity) mContext)
						.setTitle("温馨提示").setText("是否确定删除？")
						.setPositive("确定", new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// 删除事件
								event.clear();
								event.name = txt_xy_name.getText().toString();
								// The type "0" marks this post as a deletion of the entry named by
								// event.name.
								event.type = "0";
								EventBus.getDefault().post(event);
							}
						}).setNegative("取消", null).show();
			}
		});

	}

	/**
	 * 生成单选按钮
	 */
	private RadioButton createdRadioButton() {
		RadioButton radioButton = new RadioButton(mContext);

		// 动态设置RadioButton
		Drawable drawable_left = getResources().getDrawable(
				R.drawable.selector_radiobutton);
		// setCompoundDrawables draws with the drawable's own bounds, so without setBounds the
		// selector would have zero size.
		drawable_left.setBounds(0, 0, drawable_left.getIntrinsicWidth(),
				drawable_left.getIntrinsicHeight());
		radioButton.setCompoundDrawables(drawable_left, null, null, null);
		// Hides the default radio circle so that the left selector drawable serves as the
		// indicator.
		radioButton.setButtonDrawable(android.R.color.transparent);
		radioButton.setTextSize(16);
		radioButton.setTextColor(mContext.getResources().getColor(
				R.color.color_deep_default));

		// Weight 1 shares free space among the buttons; the margins are in pixels, with 50 on the
		// left.
		RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(
				RadioGroup.LayoutParams.WRAP_CONTENT,
				RadioGroup.LayoutParams.WRAP_CONTENT, 1);
		lp.setMargins(50, 8, 0, 8);
		radioButton.setLayoutParams(lp);
		radioButton.setCompoundDrawablePadding(8);
		radioButton.setPadding(1, 0, 0, 0);
		return radioButton;
	}

}
