package com.ex.app.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.support.v7.widget.RecyclerView;

import com.ex.app.R;
import com.ex.app.utils.DateUtils;
import com.ex.app.view.ItemDoctor;
import com.ex.app.view.mycalendar.CalendarView;

import org.robolectric.annotation.GraphicsMode;

import java.util.Calendar;

import standin.VisitRoutes;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the out-visit tests: a doctor's visit calendar opened from his row on the team
 * page and turned to the next January (every day ahead; month index 0), and its days as drawn and
 * tapped.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class OutVisitTest extends PatientTest {
    private static final int WIDTH = 700;

    protected VisitRoutes visits() {
        return server.part(VisitRoutes.class);
    }

    /** The next January. */
    protected static Calendar january() {
        Calendar c = Calendar.getInstance();
        c.set(c.get(Calendar.YEAR) + 1, Calendar.JANUARY, 1);
        return c;
    }

    protected static String date(Calendar c, int day) {
        return String.format("%d-%02d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, day);
    }

    /** The team page's row of the doctor, its calendar button tapped: the calendar, loaded, at next January. */
    protected OutVisitPlanActivity calendar(final Activity team, final String doctorName) throws Exception {
        final RecyclerView list = recycler(team.findViewById(R.id.recyclerview_info));
        waitFor(doctorName + " on the team page", () -> {
            // The team's header fills the screen; the doctors' rows are bound when scrolled to.
            if (list.getAdapter() != null && list.getAdapter().getItemCount() > 0) {
                list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            }
            return find(team.getWindow().getDecorView(), doctorName) != null;
        });
        View row = find(team.getWindow().getDecorView(), doctorName);
        while (!(row instanceof ItemDoctor)) row = (View) row.getParent();
        click(row.findViewById(R.id.img_more));
        final OutVisitPlanActivity plan = next(team, OutVisitPlanActivity.class);
        waitFor("the plan loaded", () -> plan.findViewById(R.id.progressbar).getVisibility() == View.GONE);
        String shown = january().get(Calendar.YEAR) + "年1月";
        for (int i = 0; i < 12 && !shown.equals(((TextView) header(plan).getChildAt(1)).getText().toString()); i++) {
            header(plan).getChildAt(2).performClick();
            visitDay(plan, january(), 1);
        }
        return plan;
    }

    /** Whether the calendar draws the day of the shown month as a visit day (its lower half filled). */
    protected static boolean visitDay(OutVisitPlanActivity plan, Calendar month, int day) {
        CalendarView calendar = (CalendarView) plan.findViewById(R.id.calendarView);
        calendar.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.AT_MOST));
        calendar.layout(0, 0, WIDTH, calendar.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, calendar.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        calendar.draw(new Canvas(bitmap));
        View grid = calendar.getChildAt(2);
        int[] at = cell(month, day);
        return bitmap.getPixel(at[0] - WIDTH / 14 + 4, grid.getTop() + at[1] + 33 - 4) == Color.parseColor("#03c1af");
    }

    /** A tap on the day of the shown month. */
    protected static void tapDay(OutVisitPlanActivity plan, Calendar month, int day) {
        visitDay(plan, month, day);
        View grid = ((CalendarView) plan.findViewById(R.id.calendarView)).getChildAt(2);
        int[] at = cell(month, day);
        long now = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at[0], at[1], 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RecyclerView recycler(View view) {
        if (view instanceof RecyclerView) return (RecyclerView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = recycler(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static ViewGroup header(OutVisitPlanActivity plan) {
        return (ViewGroup) ((CalendarView) plan.findViewById(R.id.calendarView)).getChildAt(0);
    }

    /** The centre of the day's cell (x) and the top of its row (y), in the grid (rows of 66). */
    private static int[] cell(Calendar month, int day) {
        int first = DateUtils.getFirstDayWeek(month.get(Calendar.YEAR), month.get(Calendar.MONTH));
        int column = (day + first - 2) % 7;
        int row = (day + first - 2) / 7;
        float columnSize = WIDTH / 7f;
        return new int[]{(int) (columnSize * column + columnSize / 2), row * 66 + 33};
    }
}
