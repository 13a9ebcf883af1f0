/*
 * Checks HomeHorizontalView. It fetches banner nodes and puts one cell per banner into its linear
 * row, newest first. A tap on a cell opens EZWebViewActivity. An empty answer leaves the row with
 * no cells.
 */
package com.ez08.view;

import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ez08.CoreTest;
import com.ez08.activity.EZWebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;

public class HomeHorizontalViewTest extends CoreTest {
    @Test
    public void showsOneCellPerBannerThatOpensIt() throws Exception {
        StandInServer.Session session = loggedIn("13800000076");
        // Three banners, each targeting a web view with its own article URL, so the row should get
        // three cells.
        for (int i = 1; i <= 3; i++) {
            Map<String, String> form = new HashMap<>();
            form.put("type", "banner");
            form.put("title", "专题" + i);
            form.put("target", "webview");
            form.put("field_article_url[und][0][value]", listUrl("../topic/" + i));
            core().put("node", session.user.uid, form);
        }
        mainWindow();
        HomeHorizontalView row = show(new HomeHorizontalView(mainController.get(), Robolectric.buildAttributeSet()
                .addAttribute(ez08.com.R.attr.ezUrl, listUrl("node?type=banner"))
                .addAttribute(ez08.com.R.attr.config, "home_horizontal.plist").build()));
        LinearLayout cells = (LinearLayout) row.findViewById(ez08.com.R.id.linear);
        // Cells are added once the answer is handled, so the count is polled.
        waitFor("cells", () -> cells.getChildCount() == 3);
        ViewGroup first = (ViewGroup) cells.getChildAt(0);
        // 专题3 was stored last and is expected in the first cell.
        assertEquals("专题3", ((TextView) first.findViewWithTag("title")).getText().toString());
        // The click goes to the cell's root child; the assertion then reads the next activity the
        // main window started.
        first.findViewById(ez08.com.R.id.root).performClick();
        assertEquals(EZWebViewActivity.class.getName(), started(mainController.get()));
    }

    @Test
    public void emptyAnswerLeavesTheRowEmpty() throws Exception {
        loggedIn("13800000077");
        mainWindow();
        HomeHorizontalView row = show(new HomeHorizontalView(mainController.get(), Robolectric.buildAttributeSet()
                .addAttribute(ez08.com.R.attr.ezUrl, listUrl("node?type=banner"))
                .addAttribute(ez08.com.R.attr.config, "home_horizontal.plist").build()));
        // A logged request does not mean the answer was handled; the pause and the main-looper
        // idle let that finish before the count must be zero.
        waitFor("answer", () -> server.log.contains("GET /node?type=banner"));
        Thread.sleep(200);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, ((LinearLayout) row.findViewById(ez08.com.R.id.linear)).getChildCount());
    }
}
