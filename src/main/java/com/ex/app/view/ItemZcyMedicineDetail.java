/*
 * Shows one proprietary Chinese medicine entry from a MapItem: its name plus four radio groups for
 * usage, frequency, amount and time of taking. Each group is filled from a fixed option array, not
 * from the map. The map supplies only the name and the saved choice for each group, which
 * prechecks the equal option. Selecting an option, or confirming deletion, clears and refills one
 * shared event with the name and that field, then posts it on the default EventBus. The child
 * views are found with findViewById, so the layout must already be inflated into this view.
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
import com.ex.app.event.ZcyItemsEvent;
import com.ex.app.utils.MyDialogUtil;
import com.ez08.tools.MapItem;
import com.ez08.view.EzCustomView;

import de.greenrobot.event.EventBus;

import java.util.Map;

/**
 * 自定义显示中成药明细
 * 
 */
public class ItemZcyMedicineDetail extends LinearLayout implements
		EzCustomView {
	/**
	 * Used for building buttons and cast to FragmentActivity for the delete dialog.
	 */
	Context mContext;
	private TextView txt_xy_name;
	/**
	 * Last text picked in each group, kept after posting.
	 */
	private String txt_usage;
	private String txt_volume;
	private String txt_use_cycle;
	private String txt_use_time;
	/**
	 * Single event instance reused for every post; subscribers always get this same object.
	 */
	ZcyItemsEvent event = new ZcyItemsEvent();
	RadioGroupEx rg_usage;
	RadioGroupEx rg_volume;
	RadioGroupEx rg_period;
	RadioGroupEx rg_time;

	public ItemZcyMedicineDetail(Context context) {
		super(context);
		this.mContext = context;
	}

	public ItemZcyMedicineDetail(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}

	public ItemZcyMedicineDetail(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
	}

	@Override
	public void setContentData(Object data) {
		// data must be a MapItem.
		MapItem mapItem = (MapItem) data;
		Map<String, Object> map = mapItem.getMap();
		/** 用法 **/
		rg_usage = (RadioGroupEx) findViewById(R.id.rg_usage);
		/** 用量 **/
		rg_volume = (RadioGroupEx) findViewById(R.id.rg_volume);
		/** 周期 **/
		rg_period = (RadioGroupEx) findViewById(R.id.rg_period);
		/** 中成药-服用时间 **/
		rg_time = (RadioGroupEx) findViewById(R.id.rg_time);
		rg_time = (RadioGroupEx) findViewById(R.id.rg_time);

		/** 中成药名称 **/
		txt_xy_name = (TextView) findViewById(R.id.txt_xy_name);

		String name = (String) map.get("field_zcy_name");
		txt_xy_name.setText(name);

		// Saved selections. A null or non-matching value leaves that group unchecked, and both
		// sides are trimmed, so " 煎服 " matches "煎服".
		String field_zcy_volume = (String) map.get("field_zcy_volume");
		String field_zcy_usage = (String) map.get("field_zcy_usage");
		String field_zcy_use_cycle = (String) map.get("field_zcy_use_cycle");
		String field_zcy_use_time = (String) map.get("field_zcy_use_time");

		// 用法
		String[] strs1 = { "煎服", "外敷" };
		// Existing buttons are cleared first so a rebind does not add the fixed options twice.
		rg_usage.removeAllViews();
		for (String s : strs1) {
			RadioButton radioButton = createdRadioButton();
			radioButton.setText(s.trim());
			rg_usage.addView(radioButton);
			if (field_zcy_usage != null
					&& s.trim().equals(field_zcy_usage.trim())) {
				rg_usage.check(radioButton.getId());
			}
		}
		// Registered after the precheck loop, so the initial selection on the first bind posts
		// nothing.
		rg_usage.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The found button's text becomes txt_usage and, trimmed, event.usage. The name is
				// trimmed here too, whereas the delete post sends it untrimmed.
				RadioButton radioButton = (RadioButton) findViewById(checkedId);
				txt_usage = radioButton.getText().toString();
				event.clear();
				event.name = txt_xy_name.getText().toString().trim();
				event.usage = txt_usage.trim();
				EventBus.getDefault().post(event);
			}
		});

		// 周期
		String[] strs2 = { "一天一次", "一天两次", "一天三次" };
		rg_period.removeAllViews();
		for (String s : strs2) {
			RadioButton radioButton = createdRadioButton();
			radioButton.setText(s.trim());
			rg_period.addView(radioButton);
			if (field_zcy_use_cycle != null
					&& s.trim().equals(field_zcy_use_cycle.trim())) {
				rg_period.check(radioButton.getId());
			}
		}
		rg_period.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Same pattern: only the name and use_cycle are set before posting.
				RadioButton radioButton = (RadioButton) findViewById(checkedId);
				txt_use_cycle = radioButton.getText().toString();
				event.clear();
				event.name = txt_xy_name.getText().toString().trim();
				event.use_cycle = txt_use_cycle.trim();
				EventBus.getDefault().post(event);
			}
		});

		// 剂量
		String[] strs = { "一次一片", "一次两片", "一次三片", "一次四片" };
		rg_volume.removeAllViews();
		for (String s : strs) {
			RadioButton radioButton = createdRadioButton();
			radioButton.setText(s.trim());
			rg_volume.addView(radioButton);
			if (field_zcy_volume != null
					&& s.trim().equals(field_zcy_volume.trim())) {
				rg_volume.check(radioButton.getId());
			}
		}
		rg_volume.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton radioButton = (RadioButton) findViewById(checkedId);
				txt_volume = radioButton.getText().toString();
				event.clear();
				event.name = txt_xy_name.getText().toString().trim();
				event.volume = txt_volume.trim();
				EventBus.getDefault().post(event);
			}
		});

		// 服用时间
		String[] strs4 = { "清晨空腹服用", "饭前服用","饭后服用" };
		// Time-of-taking options; a saved field_zcy_use_time equal to one of them prechecks it.
		rg_time.removeAllViews();
		for (String s : strs4) {
			RadioButton radioButton = createdRadioButton();
			radioButton.setText(s.trim());
			rg_time.addView(radioButton);
			if (field_zcy_use_time != null
					&& s.trim().equals(field_zcy_use_time.trim())) {
				rg_time.check(radioButton.getId());
			}
		}
		rg_time.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton radioButton = (RadioButton) findViewById(checkedId);
				txt_use_time = radioButton.getText().toString();
				event.clear();
				event.name = txt_xy_name.getText().toString().trim();
				event.use_time = txt_use_time.trim();
				EventBus.getDefault().post(event);
			}
		});

		// 删除结构
		findViewById(R.id.img_del).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Needs mContext to be a FragmentActivity; the delete event with type "0" is
				// posted only when the positive button is pressed.
				new MyDialogUtil.Builder((FragmentActivity) mContext)
						.setTitle("温馨提示").setText("是否确定删除？")
						.setPositive("确定", new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// 删除事件
								event.clear();
								event.name = txt_xy_name.getText().toString();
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
		// setCompoundDrawables uses the drawable's bounds, so they are set to its intrinsic size
		// first.
		drawable_left.setBounds(0, 0, drawable_left.getIntrinsicWidth(),
				drawable_left.getIntrinsicHeight());
		radioButton.setCompoundDrawables(drawable_left, null, null, null);
		// A transparent button drawable hides the default circle, leaving the left selector as the
		// indicator.
		radioButton.setButtonDrawable(android.R.color.transparent);
		radioButton.setTextSize(16);
		radioButton.setTextColor(mContext.getResources().getColor(
				R.color.color_deep_default));

		// Weight 1 spreads the buttons; the margins are pixels, with 50 on the left.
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
