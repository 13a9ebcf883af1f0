/*
 * Draws one month as a grid of seven columns, with as many rows as the month needs, and lets the
 * user move between months and pick a day. Layout, drawing and touch handling all read the shared
 * selection mSelYear, mSelMonth (0-based) and mSelDay. onMeasure sizes the height from the row
 * count; onDraw greys past days, highlights days that have per-day or weekday entries, records
 * each cell's day in cellDays and refreshes the optional header TextViews. On release, a
 * horizontal move beyond the touch slop changes the month. A short tap maps to a cell through
 * cellDays, updates the selection and calls the DateClick listener.
 */
package com.ex.app.view.mycalendar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.ex.app.R;
import com.ex.app.utils.DateUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MonthDateView extends View {
    private int mDaySize;
    private int mPriceSize;
    /**
     * Today's date as read at construction, with the month 0-based as in Calendar. onLeftClick
     * stops at this month, and setTodayToView returns the selection to it.
     */
    private int mCurrYear;
    private int mCurrMonth;
    private int mCurrDay;
    private int mEnableDateColor;
    private int mUnableDateColor;
    private int mCircleColor;
    private int mRelaxColor;
    private int mWorkColor;
    private int mPriceColor;
    private int mSelectBGColor;
    private int mCurrentColor;
    /**
     * mSelDay stays 0 after construction until setTodayToView or a tap sets it, because the
     * constructor only selects the year and month.
     */
    private int mSelYear;
    private int mSelMonth;
    private int mSelDay;
    /**
     * mRowSize is fixed to mDateHeight. mColumnSize is recomputed as width / 7 at the start of
     * every draw.
     */
    private float mRowSize;
    private float mColumnSize;
    /**
     * System touch slop in pixels. On release, a horizontal travel larger than this switches the
     * month.
     */
    private int mTouchSlop;
    private int mDateHeight;
    private Paint mPaint;
    // 点击回调
    private DateClick dateClick;
    // 点击x坐标
    private int downX = 0;
    // 点击y坐标
    private int downY = 0;
    //天和总订阅数类
    private List<DayAndSubscribe> dayAndPriceList = new ArrayList<>();
    //周几和总订阅数类
    private List<WeekAndSubscribe> weekAndPriceList = new ArrayList<>();
    private TextView tv_date;
    private TextView tv_week;

    private int weekRow;
    // 起始日期信息
    private int minYear;
    private int maxYear;
    private int minMonth;
    private int maxMonth;
    private int minDay;

    public static abstract interface DateClick {
        public abstract void onClickOnDate();
    }

    /**
     * Replaces the per-day list and re-selects through setSelectYearMonth, whose positive-value
     * guard applies. The list is read during onDraw; this method requests no redraw itself.
     */
    public void setDayAndPriceList(List<DayAndSubscribe> dayAndPriceList) {
        this.dayAndPriceList = dayAndPriceList;
        //重新定位开始时间
        setSelectYearMonth(minYear, minMonth - 1, minDay);

    }

    //周几和总订阅数类
    public void setWeekAndSubList(List<WeekAndSubscribe> weekAndPriceList) {
        // Weekday entries are matched by grid column in weekSubscribeText and only apply to days
        // that have no per-day entry.
        this.weekAndPriceList = weekAndPriceList;
        MonthDateView.this.setSelectYearMonth(minYear, minMonth - 1, minDay);
    }

    /**
     * 每个格子对应的日期，空格子为0*
     */

    private int[][] cellDays;

    /**
     * NUM_ROWS is overwritten by onMeasure with the current month's row count.
     */
    final private int NUM_COLUMNS = 7;
    private int NUM_ROWS = 6;
    /**
     * Colour of the lower band drawn on days that have an entry. mCircleRadius and mMarginSize are
     * in pixels.
     */
    private int mSelectDayColor = Color.parseColor("#03c1af");
    private int mCircleRadius = 6;
    private int mMarginSize = 1;

    /**
     * Styled attributes are read from R.styleable.CalendarView, and each falls back to the literal
     * default beside it.
     */
    public MonthDateView(Context context, AttributeSet attr) {
        super(context, attr);
        // 获取属性
        TypedArray typedArray = context.obtainStyledAttributes(attr, R.styleable.CalendarView);
        // 提示日期字体颜色
        mEnableDateColor = typedArray.getColor(R.styleable.CalendarView_enableDateColor,
                Color.parseColor("#000000"));
        mUnableDateColor = typedArray.getColor(R.styleable.CalendarView_unableDateColor,
                Color.parseColor("#CBCBCB"));
        mCircleColor = typedArray.getColor(R.styleable.CalendarView_circleColor,
                Color.parseColor("#68CB00"));
        mRelaxColor = typedArray.getColor(R.styleable.CalendarView_relaxColor,
                Color.parseColor("#65CD00"));
        mWorkColor = typedArray.getColor(R.styleable.CalendarView_workColor,
                Color.parseColor("#FF9B12"));
        mPriceColor = typedArray.getColor(R.styleable.CalendarView_priceColor,
                Color.parseColor("#FF9B12"));
        // 当前日期底纹背景色
        mSelectBGColor = typedArray.getColor(R.styleable.CalendarView_selectBGColor,
                Color.parseColor("#13A4D3"));
        // 字体指定颜色类型
        mCurrentColor = typedArray.getColor(R.styleable.CalendarView_currentColor,
                Color.parseColor("#FF0000"));

        // 格子高度
        mDateHeight = (int) typedArray.getDimension(R.styleable.CalendarView_dateHeight, 66);
        // 日期字体大小
        mDaySize = (int) typedArray.getDimension(R.styleable.CalendarView_daySize, 15);
        // getDimension returns pixels, and the fallback literals are returned as given, so 66, 15
        // and 12 act as raw pixels without density scaling.
        mPriceSize = (int) typedArray.getDimension(R.styleable.CalendarView_priceSize, 12);

        // A TypedArray has to be recycled once read and must not be used afterwards.
        typedArray.recycle();
        // 初始化日期
        Calendar mCalendar = Calendar.getInstance();
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);


        mCurrYear = mCalendar.get(Calendar.YEAR);
        mCurrMonth = mCalendar.get(Calendar.MONTH);
        mCurrDay = mCalendar.get(Calendar.DAY_OF_MONTH);


        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        mRowSize = mDateHeight;
        // Only the year and month are set here.
        setSelectYearMonthDate(mCurrYear, mCurrMonth);
    }

    /**
     * 图形高度适配*
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 高度的模式和大小不使用，按行数计算
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        // Under AT_MOST the width is fixed at 300 dp converted to pixels, whatever maximum is
        // offered; under EXACTLY or UNSPECIFIED the spec size is kept.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        if (modeWidth == MeasureSpec.AT_MOST) {
            width = (int) (300 * getResources().getDisplayMetrics().density);
        }

        // The height spec is ignored. For example, with mDateHeight 66 and a five-row month the
        // view is 330 px tall.
        NUM_ROWS = getMonthRowNumber();
        height = NUM_ROWS * mDateHeight;

        setMeasuredDimension(width, height);
    }

    // 绘制日历
    @Override
    protected void onDraw(Canvas canvas) {

        // initSize comes first because every cell position depends on the current width. cellDays
        // is rebuilt on each draw so that blank cells hold 0.
        initSize();
        cellDays = new int[6][7];
        int mMonthDays = DateUtils.getMonthDays(mSelYear, mSelMonth);
        // From the column formula below, weekNumber 1 puts day 1 in column 0, and in general
        // weekNumber w puts day 1 in column w - 1.
        int weekNumber = DateUtils.getFirstDayWeek(mSelYear, mSelMonth);

        // 先画横竖线
        drawLines(canvas);
        mPaint.setStyle(Paint.Style.FILL);

        for (int day = 0; day < mMonthDays; day++) {
            String dayString = (day + 1) + "";

            // 判断放在第几个格子
            int column = (day + weekNumber - 1) % 7;
            // Example: with weekNumber 4, day index 9 (day 10) gives 9 + 3 = 12, so column 5 and
            // row 1. With weekNumber 1 to 7 and at most 31 days, the highest row is (30 + 6) / 7 =
            // 5, which fits the six rows of cellDays.
            int row = (day + weekNumber - 1) / 7;
            cellDays[row][column] = day + 1;
            String dayTostr;
            // Builds a zero-padded yyyy-MM-dd string. For example, mSelMonth 2 with day index 3
            // ends in "-03-04".
            if ((mSelMonth + 1) < 10 && (day + 1) < 10) {
                dayTostr = mSelYear + "-0" + (mSelMonth + 1) + "-0" + (day + 1);
            } else {
                if ((day + 1) < 10) {
                    dayTostr = mSelYear + "-" + (mSelMonth + 1) + "-0" + (day + 1);
                } else {
                    if ((mSelMonth + 1) < 10) {
                        dayTostr = mSelYear + "-0" + (mSelMonth + 1) + "-" + (day + 1);
                    } else {
                        dayTostr = mSelYear + "-" + (mSelMonth + 1) + "-" + (day + 1);
                    }
                }
            }
            // The day is passed to DateUtils.IsBeforeTime at its last second, 23:59:59.
            String dayEndTime = dayTostr + " 23:59:59";

            // 有节日时显示节日
            String holiday = "";

            if (! TextUtils.isEmpty(holiday)) {
                dayString = holiday;
            }
            mPaint.setTextSize(mDaySize);

            // Centres the glyphs vertically in the cell: ascent is negative, so subtracting half
            // of ascent + descent moves the baseline below the middle line.
            float baseLineY = mRowSize * row + mRowSize / 2 - (mPaint.ascent() + mPaint.descent()) / 2;
            float baseLineX = mColumnSize * column + (mColumnSize - mPaint.measureText(dayString)) / 2;

            // A ParseException is only logged, and the day then continues to the normal drawing
            // below as if not past.
            try {
                // 已过去的日期置灰
                if (DateUtils.IsBeforeTime(dayEndTime)) {
                    mPaint.setColor(Color.parseColor("#aaaaaa"));
                    canvas.drawText(dayString, baseLineX, baseLineY, mPaint);
                    continue;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

            String isCanSelectValue;
            // A per-day entry takes precedence. A total of "0" greys the day out, while any other
            // entry yields "num/total" and is highlighted. Only days without an entry fall back to
            // weekSubscribeText for their column.
            if (!TextUtils.isEmpty(daySubscribeText(day + 1))) {
                isCanSelectValue = daySubscribeText(day + 1);

                if (isCanSelectValue.equals("0")) {
                    mPaint.setColor(Color.parseColor("#aaaaaa"));
                    canvas.drawText(dayString, baseLineX, baseLineY, mPaint);
                    continue;
                }
            } else {
                isCanSelectValue = weekSubscribeText(column);
            }

            if (!TextUtils.isEmpty(isCanSelectValue)) {
                // The band covers the lower half of the cell, inset by mMarginSize. For example,
                // with row 0, mRowSize 66 and margin 1, it spans y from 34 to 65.
                float startX = mColumnSize * column + mMarginSize;
                float startY = mRowSize * row + mMarginSize;
                float stopX = mColumnSize + startX - mMarginSize * 2;
                float stopY = mRowSize + startY - mMarginSize * 2;

                //画方块，高亮标识
                mPaint.setColor(mSelectDayColor);
                //绘制实心矩形
                mPaint.setStyle(Paint.Style.FILL);
                canvas.drawRect(startX, startY + mRowSize / 2.0F, stopX, stopY, mPaint);
                //重置画笔
                mPaint.reset();
                // reset also clears the anti-alias flag given in the constructor, so it is
                // switched back on before text is drawn.
                mPaint.setAntiAlias(true);
                mPaint.setTextSize(mPriceSize);
                mPaint.setColor(mPriceColor);
                //再画出诊标识
                int price1X = (int) (mColumnSize * column + Math.abs((mColumnSize - mPaint.measureText("出诊")) / 2));
                // The label sits a quarter row below the centred baseline, and the date is drawn a
                // quarter row above it, so the two share the cell.
                int y = (int) (mRowSize / 4 + baseLineY);
                canvas.drawText("出诊", price1X, y, mPaint);

                //再画日期
                mPaint.setColor(Color.parseColor("#03c1af"));
                canvas.drawText(dayString, baseLineX, baseLineY - mRowSize / 4, mPaint);

            } else {
                //没有出诊的日期
                mPaint.setColor(Color.parseColor("#444444"));
                canvas.drawText(dayString, baseLineX, baseLineY, mPaint);
            }

        }

        // The header texts are updated on every draw, so they follow month changes and selection.
        // weekRow is the grid column, 0 (Sunday) to 6, of the selected day.
        weekRow = (mSelDay + weekNumber - 2) % 7;
        if (tv_date != null) {
            tv_date.setText(mSelYear + "年" + (mSelMonth + 1) + "月");
        }
        if (tv_week != null) {
            // Example: mSelDay 10 with weekNumber 3 gives weekRow (10 + 3 - 2) % 7 = 4, which is
            // passed to DateUtils.getWeekName.
            tv_week.setText((mSelMonth + 1) + "月" + mSelDay + "日   " + DateUtils.getWeekName(weekRow));
        }
    }

    /**
     * Scans the list linearly and the first entry matching day, mSelMonth + 1 and mSelYear wins.
     * For example, num "2" with total "5" returns "2/5". It returns "" for a null or empty list or
     * when nothing matches.
     */
    private String daySubscribeText(int day) {
        if (dayAndPriceList == null || dayAndPriceList.size() == 0) {
            return "";
        }
        for (int i = 0; i < dayAndPriceList.size(); i++) {
            DayAndSubscribe dayAndPriceQty = dayAndPriceList.get(i);
            if (dayAndPriceQty.day == day && dayAndPriceQty.month == mSelMonth + 1 && dayAndPriceQty.year == mSelYear) {
                if (dayAndPriceQty.total.equals("0")) {
                    return "0";
                } else {
                    return dayAndPriceQty.num + "/" + dayAndPriceQty.total;
                }

            }
        }
        return "";
    }

    //周几可选
    private String weekSubscribeText(int weekday) {
        // weekday is the grid column of the cell. The first entry for that column returns "0/" +
        // total, and "" is returned when none matches.
        if (weekAndPriceList == null || weekAndPriceList.size() == 0) {
            return "";
        }
        for (int i = 0; i < weekAndPriceList.size(); i++) {
            WeekAndSubscribe weekAndPriceQty = weekAndPriceList.get(i);
            if (weekAndPriceQty.weekday == weekday) {
                return "0/" + weekAndPriceQty.total;
            }
        }
        return "";

    }


    // 当日期下面含有预约的时候，画一个圆，提示用户该天有预约（有订阅数）
    private void drawCircle(int row, int column, int day, Canvas canvas) {
        // Draws a dot only for days with a non-empty per-day entry, placed at 80% of the cell
        // width and 20% of its height.
        if (dayAndPriceList != null && dayAndPriceList.size() > 0) {
            if (!TextUtils.isEmpty(daySubscribeText(day))) {
                mPaint.setColor(mCircleColor);
                mPaint.setStyle(Paint.Style.FILL);
                float stopX = (float) (mColumnSize * column + mColumnSize * 0.8);
                float stopy = (float) (mRowSize * row + mRowSize * 0.2);

                canvas.drawCircle(stopX, stopy, mCircleRadius, mPaint);
            }
        }

    }

    // 画横竖直线
    private void drawLines(Canvas canvas) {
        // Uses the month's row count and the view's real width and height, so the grid matches
        // what onMeasure reserved.
        int width = getWidth();
        int height = getHeight();
        int recordRow = getMonthRowNumber();
        int recordCol = NUM_COLUMNS;
        float startX = 0;
        float stopX = width;

        // 画横线
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(mUnableDateColor);
        // Draws one horizontal line at the bottom of each row and none at the top; the second loop
        // draws the six separators between the seven columns.
        for (int i = 1; i <= recordRow; i++) {
            float startY = i * mRowSize;
            Path path = new Path();
            path.moveTo(startX, startY);
            path.lineTo(stopX, startY);
            canvas.drawPath(path, mPaint);
        }
        float startY = 0;
        float stopY = height;
        // 画竖线
        for (int i = 1; i < recordCol; i++) {
            startX = i * mColumnSize;
            Path path = new Path();
            path.moveTo(startX, startY);
            path.lineTo(startX, stopY);
            canvas.drawPath(path, mPaint);
        }

    }

    /**
     * onTouchEvent calls this on a tap, so click listeners and accessibility click events fire as
     * for a standard click.
     */
    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Always returns true, so the view keeps receiving the gesture through to ACTION_UP, where
        // both swipes and taps are decided.
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // 记录每次按下的坐标
                downX = (int) event.getX();
                downY = (int) event.getY();
                break;
            case MotionEvent.ACTION_UP:
                int lastX = (int) event.getX();
                int lastY = (int) event.getY();
                // A rightward move beyond the slop goes back one month and a leftward move goes
                // forward. Zero horizontal travel takes the else branch but never passes the slop
                // test.
                if (lastX - downX > 0) // 右移
                {
                    if (Math.abs(lastX - downX) > mTouchSlop) {
                        // 左点击
                        onLeftClick();
                    }
                } else {
                    if (Math.abs(lastX - downX) > mTouchSlop) {
                        // 右点击
                        onRightClick();
                    }
                }

                // A tap needs less than 10 px of travel on both axes. Its cell is taken from the
                // midpoint of the down and up positions.
                if (Math.abs(lastX - downX) < 10 && Math.abs(lastY - downY) < 10) {
                    // 触发点击
                    performClick();
                    // 则算匹配点,处理转化
                    doClickAction((downX + lastX) / 2, (downY + lastY) / 2);
                }

                break;
        }
        return true;
    }

    private void initSize() {
        mColumnSize = this.getWidth() * 1.0f / NUM_COLUMNS;
    }

    // 更新行数
    private int getMonthRowNumber() {
        int mMonthDays = DateUtils.getMonthDays(mSelYear, mSelMonth);
        int weekNumber = DateUtils.getFirstDayWeek(mSelYear, mSelMonth);
        // Ceiling of (days + weekNumber - 1) / 7. For example, 31 days with weekNumber 6 gives 36,
        // so 6 rows; 28 days with weekNumber 1 gives exactly 4 rows.
        return (mMonthDays + weekNumber - 1) % 7 == 0 ? (mMonthDays + weekNumber - 1)
                / 7 : (mMonthDays + weekNumber - 1) / 7 + 1;
    }

    private void setSelectYearMonth(int year, int month, int day) {
        // The call only takes effect for a positive year and day and a month index 0..11.
        if (year > 0 && month >= 0 && day > 0) {
            this.mSelYear = year;
            this.mSelMonth = month;
            this.mSelDay = day;
        }
    }

    /**
     * Unlike setSelectYearMonth it has no guard and leaves mSelDay untouched.
     */
    private void setSelectYearMonthDate(int year, int month) {
        this.mSelYear = year;
        this.mSelMonth = month;
    }

    // 点击某天
    private void doClickAction(int x, int y) {
        // 求出点击在哪个格子上
        int recordRow = (int) (y / mRowSize);
        // Example: x 150 with mColumnSize 50 gives column 3. Because the height equals rows ×
        // mDateHeight, the row index stays inside cellDays.
        int recordCol = (int) (x / mColumnSize);
        // cellDays comes from the last onDraw, so this depends on a completed draw. Blank cells
        // hold 0, which isCanClick rejects.
        int day = cellDays[recordRow][recordCol];
        // 判断这天是不是可点击范围内的
        if (isCanClick(day)) {
            // The selection is stored before invalidate and the listener call, so the listener can
            // read the new day through the getters.
            this.setSelectYearMonth(mSelYear, mSelMonth,
                    cellDays[recordRow][recordCol]);
            invalidate();
            if (dateClick != null)
                dateClick.onClickOnDate();

        }

    }

    /**
     * 此方法判断用 点击的时间是可点击范围*
     */
    public boolean isCanClick(int day) {
        // Returns false for blank cells and for days whose last second is already past. The date
        // string is built the same way as in onDraw.
        if (day == 0) {
            return false;
        }

        // 当前选择年月日值

        String dayTostr;
        if ((mSelMonth + 1) < 10 && day < 10) {
            dayTostr = mSelYear + "-0" + (mSelMonth + 1) + "-0" + day;
        } else {
            if (day < 10) {
                dayTostr = mSelYear + "-" + (mSelMonth + 1) + "-0" + day;
            } else {
                if ((mSelMonth + 1) < 10) {
                    dayTostr = mSelYear + "-0" + (mSelMonth + 1) + "-" + day;
                } else {
                    dayTostr = mSelYear + "-" + (mSelMonth + 1) + "-" + day;
                }
            }
        }

        String dayEndTime = dayTostr + " 23:59:59";
        // If parsing fails, the exception is logged and the day counts as clickable.
        try {
            if (DateUtils.IsBeforeTime(dayEndTime)) {
                return false;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return true;

    }

    // 向左滑动一个月
    public void onLeftClick() {
        // 不能早于当前月
        if (mSelYear == mCurrYear && mSelMonth == mCurrMonth) {
            return;
        }
        int mCurrSelectYear = mSelYear;
        int mCurrSelectMonth = mSelMonth;
        int selectDay = mSelDay;
        // From January the selection wraps to December of the previous year, and mSelDay is kept
        // as it is.
        if (mCurrSelectMonth == 0) {
            mCurrSelectYear = mSelYear - 1;
            mCurrSelectMonth = 11;
        } else {
            // 用于处理11月30到10月31的情况
            if (DateUtils.getMonthDays(mCurrSelectYear, mCurrSelectMonth) == selectDay) {
                mCurrSelectMonth--;
                // If the selected day was the last of its month, it becomes the last day of the
                // new month; for example, from day 31 of month index 2 it becomes the length of
                // month index 1.
                mSelDay = DateUtils.getMonthDays(mCurrSelectYear, mCurrSelectMonth);
            } else {
                mCurrSelectMonth--;
            }
        }
        setSelectYearMonthDate(mCurrSelectYear, mCurrSelectMonth);
        // The row count can change between months, so the view is re-measured before it is
        // redrawn. measure(0, 0) passes an UNSPECIFIED spec of size 0, and requestLayout then gets
        // the real spec from the parent.
        forceLayout();
        measure(0, 0);
        requestLayout();
        invalidate();
    }

    // 向右滑动一个月
    public void onRightClick() {
        // Moves forward one month with no upper limit; December wraps to January of the next year.
        int mCurrSelectYear = mSelYear;
        int mCurrSelectMonth = mSelMonth;
        int selectDay = mSelDay;

        if (mCurrSelectMonth == 11) {
            mCurrSelectYear = mSelYear + 1;
            mCurrSelectMonth = 0;
        } else {
            if (DateUtils.getMonthDays(mCurrSelectYear, mCurrSelectMonth) == selectDay) {
                ++mCurrSelectMonth;
                // Same last-day rule as onLeftClick: for example, day 31 of month index 0 becomes
                // the length of month index 1.
                mSelDay = DateUtils.getMonthDays(mCurrSelectYear, mCurrSelectMonth);
            } else {
                ++mCurrSelectMonth;
            }
        }
        setSelectYearMonthDate(mCurrSelectYear, mCurrSelectMonth);
        forceLayout();
        measure(0, 0);
        requestLayout();
        invalidate();
    }

    /**
     * 计算所选月份中有订阅数的最小日期，没有数据时返回 -1
     **/
    private int getMinDayOfMonth(int mCurrSelectMonth) {
        // Returns -1 when the list is null or empty, 32 when entries exist but none fall in that
        // month of mSelYear, and otherwise the smallest matching day.
        int mMinDay = -1;
        if (dayAndPriceList != null && dayAndPriceList.size() != 0) {
            mMinDay = 32;
            for (int i = 0; i < dayAndPriceList.size(); i++) {
                DayAndSubscribe dayAndPriceQty = dayAndPriceList.get(i);
                if (mSelYear == dayAndPriceQty.year && (mCurrSelectMonth + 1) == dayAndPriceQty.month) {
                    if (mMinDay > dayAndPriceQty.day) {
                        mMinDay = dayAndPriceQty.day;
                    }
                }

            }
        }
        return mMinDay;
    }


    public int getmSelYear() {
        return this.mSelYear;
    }

    /**
     * The month is 0-based; the day can be 0 if nothing has been selected yet.
     */
    public int getmSelMonth() {
        return this.mSelMonth;
    }

    public int getmSelDay() {
        return this.mSelDay;
    }

    /**
     * Read in onDraw, so a change shows on the next draw.
     */
    public void setmSelectDayColor(int mSelectDayColor) {
        this.mSelectDayColor = mSelectDayColor;
    }

    public void setmSelectBGColor(int mSelectBGColor) {
        this.mSelectBGColor = mSelectBGColor;
    }

    public void setmCurrentColor(int mCurrentColor) {
        this.mCurrentColor = mCurrentColor;
    }

    /**
     * Applies from the next draw, which sets the day text size again for each day.
     */
    public void setmDaySize(int mDaySize) {
        this.mDaySize = mDaySize;
    }


    /**
     * Both views are optional; onDraw fills them with the month and the selected day on every
     * draw.
     */
    public void setTextView(TextView tv_date, TextView tv_week) {
        this.tv_date = tv_date;
        this.tv_week = tv_week;
        // 刷新界面
        invalidate();
    }

    /**
     * The callback takes no arguments and runs after a valid day has been selected by a tap.
     */
    public void setDateClick(DateClick dateClick) {
        this.dateClick = dateClick;
    }

    public void setTodayToView() {
        // Subject to the positive-value guard in setSelectYearMonth. The row count is
        // recomputed on the next layout pass.
        setSelectYearMonth(mCurrYear, mCurrMonth, mCurrDay);
        requestLayout();
        // 刷新界面
        invalidate();
    }
}
