/*
 * Builds its whole view tree in code: a white vertical layout with a button bar over three
 * NumberPicker wheels, placed in a Dialog pinned to the bottom of the window. The constructor
 * builds the views and then sets the wheels to today; setTime and getTime move between a Date and
 * the wheels, and updateDayRange runs whenever the year or month changes so the day wheel only
 * offers days that exist. show opens the dialog with an entry animation when one is available, and
 * both buttons close it through dismiss.
 */
package com.ez08.tools.pickertool;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

/**
 * Date picker that slides in from the bottom of the screen: one wheel each for year, month and
 * day, with "取消" and "确定" above them. "确定" hands the chosen date to the OnTimeSelectListener
 * and closes the picker.
 */
public class TimePickerView {

    public enum Type {
        YEAR_MONTH_DAY
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }

    /**
     * Fixed limits of the year wheel; setTime clamps a year outside them to the nearest limit, so
     * 1850 shows as 1900.
     */
    private static final int START_YEAR = 1900;
    private static final int END_YEAR = 2100;

    private final Context context;
    private final Type type;
    private Dialog dialog;
    private LinearLayout contentView;
    private NumberPicker yearPicker;
    private NumberPicker monthPicker;
    private NumberPicker dayPicker;
    private boolean cancelable = true;
    private OnTimeSelectListener timeSelectListener;

    public TimePickerView(Context context, Type type) {
        this.context = context;
        this.type = type;
        // initViews must come first, because setTime reads and writes the pickers it creates.
        initViews();
        setTime(new Date());
    }

    private void initViews() {
        contentView = new LinearLayout(context);
        contentView.setOrientation(LinearLayout.VERTICAL);
        contentView.setBackgroundColor(Color.WHITE);

        int padding = dp(12);
        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        TextView cancel = new TextView(context);
        cancel.setText("取消");
        cancel.setPadding(padding, padding, padding, padding);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        View space = new View(context);
        TextView submit = new TextView(context);
        submit.setText("确定");
        submit.setPadding(padding, padding, padding, padding);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (timeSelectListener != null) {
                    timeSelectListener.onTimeSelect(getTime());
                }
                dismiss();
            }
        });
        bar.addView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The zero-width view with weight 1 takes all spare width, pushing 确定 to the right edge
        // and leaving 取消 on the left.
        bar.addView(space, new LinearLayout.LayoutParams(0, 1, 1));
        bar.addView(submit, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        contentView.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout wheels = new LinearLayout(context);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        wheels.setGravity(Gravity.CENTER);
        yearPicker = newPicker(START_YEAR, END_YEAR);
        monthPicker = newPicker(1, 12);
        dayPicker = newPicker(1, 31);
        // Shared by year and month only, since only those change how many days the month has; a
        // day change needs no range update.
        NumberPicker.OnValueChangeListener dayRange = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDayRange();
            }
        };
        yearPicker.setOnValueChangedListener(dayRange);
        monthPicker.setOnValueChangedListener(dayRange);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        wheels.addView(yearPicker, params);
        // Each wheel gets its own copy of the weighted params, so the three split the row into
        // equal thirds.
        wheels.addView(monthPicker, new LinearLayout.LayoutParams(params));
        wheels.addView(dayPicker, new LinearLayout.LayoutParams(params));
        contentView.addView(wheels, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(contentView);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        // Applies the field's initial true; setCancelable later changes both settings together.
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
    }

    private NumberPicker newPicker(int min, int max) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        // Blocking descendant focus keeps the wheel's inner text field from taking focus, so a tap
        // does not open the keyboard for typing.
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        return picker;
    }

    private int dp(int value) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 12 dp at density 2.0 gives 24
        // px.
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Keeps the day wheel within the days of the chosen month.
     */
    private void updateDayRange() {
        Calendar calendar = Calendar.getInstance();
        // clear drops the current time fields so only year, month and day count; Calendar months
        // are 0-based, hence the minus one.
        calendar.clear();
        calendar.set(yearPicker.getValue(), monthPicker.getValue() - 1, 1);
        int max = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // The day is lowered before the range shrinks: moving from a 31-day month to a 30-day
        // month turns day 31 into 30, and moving back only widens the range.
        if (dayPicker.getValue() > max) {
            dayPicker.setValue(max);
        }
        dayPicker.setMaxValue(max);
    }

    /**
     * Puts the wheels on the given date (today for null).
     */
    public void setTime(Date date) {
        Calendar calendar = Calendar.getInstance();
        if (date != null) {
            calendar.setTime(date);
        }
        int year = Math.max(START_YEAR, Math.min(END_YEAR, calendar.get(Calendar.YEAR)));
        yearPicker.setValue(year);
        monthPicker.setValue(calendar.get(Calendar.MONTH) + 1);
        // The day range must match the new month before the day is set, so a day such as 31 is not
        // limited by the previous month's range.
        updateDayRange();
        dayPicker.setValue(Math.min(calendar.get(Calendar.DAY_OF_MONTH), dayPicker.getMaxValue()));
    }

    /**
     * The date on the wheels, at midnight.
     */
    public Date getTime() {
        Calendar calendar = Calendar.getInstance();
        // Month goes back to Calendar's 0-based numbering, and clear keeps the current clock time
        // out of the result.
        calendar.clear();
        calendar.set(yearPicker.getValue(), monthPicker.getValue() - 1, dayPicker.getValue());
        return calendar.getTime();
    }

    /**
     * Whether the wheels run round from their last value to their first.
     */
    public void setCyclic(boolean cyclic) {
        // NumberPicker wraps only when a wheel has more values than it shows at once, so a very
        // short range may still not wrap.
        yearPicker.setWrapSelectorWheel(cyclic);
        monthPicker.setWrapSelectorWheel(cyclic);
        dayPicker.setWrapSelectorWheel(cyclic);
    }

    /**
     * Whether back or a tap outside the picker closes it.
     */
    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        // Applied to the existing dialog at once, so this works before or after show.
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        this.timeSelectListener = listener;
    }

    public void show() {
        // Returns early when already open, so a second call does not restart the animation.
        if (dialog.isShowing()) {
            return;
        }
        dialog.show();
        int anim = PickerViewAnimateUtil.getAnimationResource(Gravity.BOTTOM, true);
        // Only a positive resource id is loaded; otherwise the picker just appears.
        if (anim > 0) {
            contentView.startAnimation(AnimationUtils.loadAnimation(context, anim));
        }
    }

    private void dismiss() {
        // Guarded so closing an already closed dialog does nothing.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
