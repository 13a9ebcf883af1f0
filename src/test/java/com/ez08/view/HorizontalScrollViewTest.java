/*
 * Feeds EzHorizontalScrollView the rows the server would return for six expert nodes. It checks
 * that the view lists all six, newest first, with each cell sized so four fit across the screen.
 */
package com.ez08.view;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.ez08.CoreTest;
import com.ez08.tools.EzParseJson2Map;
import com.ez08.tools.SystemUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;

public class HorizontalScrollViewTest extends CoreTest {
    @Test
    public void showsTheGivenItemsFourToAScreen() throws Exception {
        StandInServer.Session session = loggedIn("13800000078");
        nodes(session, "expert", "专家", 1, 6);
        mainWindow();
        EzHorizontalScrollView strip = show(new EzHorizontalScrollView(mainController.get(),
                Robolectric.buildAttributeSet().build()));
        // the items a screen got from the server
        strip.setContentData(EzParseJson2Map.paresJsonFromArray(
                new org.json.JSONArray(java.util.Arrays.asList(rows(session))).toString()));
        RecyclerView recycler = (RecyclerView) strip.findViewById(ez08.com.R.id.recycler);
        // The item count comes straight from setContentData, before any idling.
        assertEquals(6, recycler.getAdapter().getItemCount());
        // Idling the main looper lets the RecyclerView lay out, so position 0 has a view holder.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder first = recycler.findViewHolderForAdapterPosition(0);
        assertEquals("专家6", ((TextView) first.itemView.findViewWithTag("title")).getText().toString());
        int width = mainController.get().getResources().getDisplayMetrics().widthPixels;
        // Worked example: on a 720 px screen at density 2, 18 dp is 36 px and 6 dp is 12 px,
        // giving (720 - 36) / 4 - 12 = 159.
        int side = (width - SystemUtils.convertDpToPixel(app(), 18)) / 4 - SystemUtils.convertDpToPixel(app(), 6);
        assertEquals(side, first.itemView.getLayoutParams().width);
    }

    /**
     * Builds the JSON rows of every stored node, highest id first, as core().row renders them for
     * this session.
     */
    private org.json.JSONObject[] rows(StandInServer.Session session) throws Exception {
        java.util.List<org.json.JSONObject> rows = new java.util.ArrayList<>();
        java.util.List<standin.CoreRoutes.Entity> all = new java.util.ArrayList<>(core().entities.get("node").values());
        // Ids are numeric strings; b minus a sorts them descending, e.g. 6 before 5, matching the
        // newest-first order the view shows.
        all.sort((a, b) -> Integer.parseInt(b.id) - Integer.parseInt(a.id));
        for (standin.CoreRoutes.Entity e : all) rows.add(core().row(e, session));
        return rows.toArray(new org.json.JSONObject[0]);
    }
}
