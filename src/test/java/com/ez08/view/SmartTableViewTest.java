/*
 * Tests EzSmartTableView on a news list. It shows ten rows per page, newest first, and loads the
 * rest on scrolling to the end. Pull-down reloads the first page with a new node on top. An empty
 * answer hides the list and shows the empty tip.
 */
package com.ez08.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ez08.CoreTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;

public class SmartTableViewTest extends CoreTest {
    private EzSmartTableView table;
    private RecyclerView recycler;

    private void open() throws Exception {
        mainWindow();
        table = show(new EzSmartTableView(mainController.get(), Robolectric.buildAttributeSet()
                .addAttribute(ez08.com.R.attr.ezUrl, listUrl("node?type=news"))
                .addAttribute(ez08.com.R.attr.config, "ez_table.plist")
                .addAttribute(ez08.com.R.attr.ezRefreshType, "1")
                .addAttribute(ez08.com.R.attr.cell_layout, "@layout/item_news").build()));
        // Both tests read the rows from this recycler child rather than from the table itself.
        recycler = (RecyclerView) table.findViewById(ez08.com.R.id.recycler);
    }

    private String title(int row) {
        // The row must be laid out, otherwise the view holder is null and this throws.
        return ((TextView) recycler.findViewHolderForAdapterPosition(row).itemView.findViewWithTag("title")).getText().toString();
    }

    @Test
    public void pagesAndRefreshes() throws Exception {
        StandInServer.Session session = loggedIn("13800000071");
        nodes(session, "news", "新闻", 1, 12);
        open();
        waitFor("first page", () -> recycler.getAdapter().getItemCount() == 10);
        // With news 1 to 12 stored, the newest, 新闻12, heads the first page.
        assertEquals("新闻12", title(0));
        recycler.scrollBy(0, 100000);
        // Scrolling to the end loads the remaining two, 12 rows in all.
        waitFor("next page", () -> recycler.getAdapter().getItemCount() == 12);
        nodes(session, "news", "新闻", 13, 13);
        recycler.scrollBy(0, -100000);
        pullDown(recycler);
        // The refresh gives back one page of 10 headed by the new 新闻13; the view holder check
        // avoids reading a row not yet laid out.
        waitFor("refreshed", () -> recycler.getAdapter().getItemCount() == 10
                && recycler.findViewHolderForAdapterPosition(0) != null && "新闻13".equals(title(0)));
    }

    @Test
    public void emptyAnswerShowsTheTip() throws Exception {
        loggedIn("13800000072");
        open();
        TextView empty = (TextView) table.findViewById(ez08.com.R.id.list_empty);
        // This test stores no news, so the answer is empty and the tip must become visible.
        waitFor("empty", () -> empty.getVisibility() == View.VISIBLE);
        assertEquals("暂无数据", empty.getText().toString());
        // The list itself is hidden while the tip shows.
        assertEquals(View.GONE, recycler.getVisibility());
    }
}
