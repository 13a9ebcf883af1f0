/*
 * A TextView that reads as a prompt until tapped, then opens a year-month-day picker dialog set to
 * the current time. Both constructors run init, which builds the picker and makes the view its own
 * click listener, and setListener hands the picker's selection callback through.
 */
package com.ez08.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.ez08.tools.pickertool.TimePickerView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class EzTimePicker extends TextView implements EzCustomView, View.OnClickListener {
    TimePickerView tpView;

    public EzTimePicker(Context context) {
        super(context);
        init();
    }

    /**
     * This constructor builds the picker and the click handler. A view made with the
     * one-argument constructor builds them too.
     */
    public EzTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    public void setContentData(Object data) {

    }

    public String getContentData() {
        return null;
    }

    @Override
    public void onClick(View v) {
        tpView.show();  // 弹出日期选框
    }

    private void init() {// 初始化日期选择器并设置控件的点击事件
        this.setText("点击选择日期");
        // 弹出式时间选择器
        tpView = new TimePickerView(getContext(), TimePickerView.Type.YEAR_MONTH_DAY);
        tpView.setTime(new Date());
        tpView.setCyclic(false);
        tpView.setCancelable(true);

        // 点击事件
        this.setOnClickListener(this);
    }

    // 将日期格式化为字符串
    private String getTime(Date date) {
        // The pattern gives a four-digit year, month and day, then 24-hour hours and minutes.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return format.format(date);
    }

    /**
     * The picker already exists after either constructor, so this can be called right after
     * construction.
     */
    public void setListener(TimePickerView.OnTimeSelectListener listener) {
        tpView.setOnTimeSelectListener(listener);
    }


}
