/*
 * Drives EzCollectionView against the server's node list. It shows a two-column grid filled ten
 * items per page and loads the rest when scrolled to the end. Pull-down reloads the first page. An
 * empty answer leaves it with no adapter at all.
 */
package com.ez08.view;

import android.support.v7.widget.GridLayoutManager;
import android.widget.TextView;

import com.ez08.CoreTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;

public class CollectionViewTest extends CoreTest {
    private EzCollectionView grid;

    private void open() throws Exception {
        mainWindow();
        // The attributes give the list URL, the table config, refresh type 1 and the cell layout
        // whose title child title() finds by tag.
        grid = show(new EzCollectionView(mainController.get(), Robolectric.buildAttributeSet()
                .addAttribute(ez08.com.R.attr.ezUrl, listUrl("node?type=case"))
                .addAttribute(ez08.com.R.attr.config, "ez_table.plist")
                .addAttribute(ez08.com.R.attr.ezRefreshType, "1")
                .addAttribute(ez08.com.R.attr.cell_layout, "@layout/item_news").build()), 120);
    }

    private String title(int row) {
        // Only works for laid-out rows; findViewHolderForAdapterPosition returns null for others.
        return ((TextView) grid.findViewHolderForAdapterPosition(row).itemView.findViewWithTag("title")).getText().toString();
    }

    @Test
    public void twoColumnsPagesAndRefreshes() throws Exception {
        StandInServer.Session session = loggedIn("13800000073");
        nodes(session, "case", "病例", 1, 12);
        open();
        waitFor("first page", () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 10);
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // Nodes come newest first: with 12 stored, the first page holds 病例12 down to 病例3, so row 1
        // is 病例11.
        assertEquals("病例11", title(1));
        // A large scroll reaches the end and loads the remaining two, 12 items in all.
        grid.scrollBy(0, 100000);
        waitFor("next page", () -> grid.getAdapter().getItemCount() == 12);
        // A 13th node added after paging must appear only once the list is refreshed.
        nodes(session, "case", "病例", 13, 13);
        grid.scrollBy(0, -100000);
        pullDown(grid);
        waitFor("refreshed", () -> grid.getAdapter().getItemCount() == 10
                && grid.findViewHolderForAdapterPosition(0) != null && "病例13".equals(title(0)));
        // Exactly two GETs of the bare list URL, the first load and the refresh; the next-page
        // request does not match this exact string.
        assertEquals(2, Collections.frequency(server.log, "GET /node?type=case"));
    }

    @Test
    public void emptyAnswerShowsNothing() throws Exception {
        loggedIn("13800000074");
        open();
        waitFor("answer", () -> server.log.contains("GET /node?type=case"));
        Thread.sleep(200);
        // The request being logged does not mean the answer was handled; the pause and the
        // main-looper idle let it finish before the adapter is checked.
        shadowIdle();
        assertEquals(null, grid.getAdapter());
    }

    private static void shadowIdle() {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
