package com.ex.app.view.mycalendar;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ex.app.AppTest;
import com.ex.app.utils.DateUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MonthDateViewTest extends AppTest {
    @Test
    public void drawsTheMonthWithVisitDaysAndReportsATappedFutureDayOnly() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CalendarView calendar = new CalendarView(host);
        final List<String> tapped = new ArrayList<>();
        calendar.setDateViewClick(() -> tapped.add(calendar.getSelectDate()));
        // The doctor visits on Wednesdays.
        calendar.setListWeekAndSub(Collections.singletonList(new WeekAndSubscribe("5", 3)));
        host.setContentView(calendar);
        TextView month = (TextView) ((ViewGroup) calendar.getChildAt(0)).getChildAt(1);
        MonthDateView grid = (MonthDateView) calendar.getChildAt(2);

        // Next month: every day lies ahead.
        ((ViewGroup) calendar.getChildAt(0)).getChildAt(2).performClick();
        Calendar next = Calendar.getInstance();
        next.set(Calendar.DAY_OF_MONTH, 1);
        next.add(Calendar.MONTH, 1);
        int year = next.get(Calendar.YEAR);
        int m = next.get(Calendar.MONTH);
        Bitmap drawn = draw(calendar);
        assertEquals(year + "年" + (m + 1) + "月", month.getText().toString());

        int first = DateUtils.getFirstDayWeek(year, m);
        int wednesday = 1 + (7 + 4 - first) % 7;
        // The lower half of a visit day's cell is filled, beside its "出诊" label.
        int[] cell = cellCentre(grid, first, wednesday);
        int x = (int) (cell[0] - grid.getWidth() / 14f + 4);
        int y = grid.getTop() + cell[1] + 33 - 4;
        assertEquals(Color.parseColor("#03c1af"), drawn.getPixel(x, y));

        tap(grid, cellCentre(grid, first, 15));
        assertEquals(Collections.singletonList(String.format("%d-%02d-15", year, m + 1)), tapped);

        // Back to this month: a day already past is not taken.
        ((ViewGroup) calendar.getChildAt(0)).getChildAt(0).performClick();
        draw(calendar);
        Calendar today = Calendar.getInstance();
        if (today.get(Calendar.DAY_OF_MONTH) > 1) {
            int firstNow = DateUtils.getFirstDayWeek(today.get(Calendar.YEAR), today.get(Calendar.MONTH));
            tap(grid, cellCentre(grid, firstNow, today.get(Calendar.DAY_OF_MONTH) - 1));
            assertEquals(1, tapped.size());
        }
        assertTrue(grid.getHeight() > 0);
    }

    private static Bitmap draw(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 700, view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(700, Math.max(1, view.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Centre of a day's cell in the grid's own coordinates (x) and the host's (y of the row's middle). */
    private static int[] cellCentre(MonthDateView grid, int firstWeekday, int day) {
        int column = (day + firstWeekday - 2) % 7;
        int row = (day + firstWeekday - 2) / 7;
        float columnSize = grid.getWidth() / 7f;
        return new int[]{(int) (columnSize * column + columnSize / 2), row * 66 + 33};
    }

    private static void tap(View grid, int[] at) {
        long now = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at[0], at[1], 0));
    }
}
