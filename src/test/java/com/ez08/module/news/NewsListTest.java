/*
 * Drives the news list screen against the server. Each test logs in a user, stores nodes through
 * core().put, opens the screen and waits for its EzTableView to fill. Each test also stores one
 * "article" node, which must never be counted. The first test pages, refreshes and opens an item;
 * the second shows the empty tip.
 */
package com.ez08.module.news;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ez08.CoreTest;
import com.ez08.activity.EzHtmlTextActivity;
import com.ez08.view.EzTableView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;

public class NewsListTest extends CoreTest {
    /**
     * Set at the start of each test, before news() runs, because news() stores every node under
     * this session's uid.
     */
    private StandInServer.Session session;

    /**
     * Stores one node owned by the logged-in user, sending only a type and a title.
     */
    private void news(String title, String type) {
        Map<String, String> form = new HashMap<>();
        form.put("type", type);
        form.put("title", title);
        core().put("node", session.user.uid, form);
    }

    /** The news list screen (named, not linked: it joins the build when the pom stops excluding it). */
    private Activity open() throws Exception {
        // Found by name through reflection and cast with asSubclass. Class.forName throws
        // ClassNotFoundException if the class is absent from the test classpath.
        Class<? extends Activity> screen = Class.forName("com.ez08.module.news.NewsListActivity").asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume, so the list has started
        // loading before the test looks it up.
        return Robolectric.buildActivity(screen, new Intent(app(), screen)).setup().get();
    }

    @Test
    public void pagesRefreshesAndOpensANews() throws Exception {
        session = loggedIn("13800000061");
        // Twelve news nodes are stored in order, so 新闻12 is the newest and 新闻1 the oldest.
        for (int i = 1; i <= 12; i++) news("新闻" + i, "news");
        news("不是新闻", "article");
        Activity screen = open();
        EzTableView list = (EzTableView) screen.findViewById(ez08.com.R.id.news_list);
        // The first page holds 10 of the 12 news items, newest first, which is why index 0 is
        // 新闻12.
        waitFor("first page", () -> list.getAllData().size() == 10);
        assertEquals("新闻12", list.getAllData().get(0).getMap().get("title"));

        View recycler = list.findViewById(ez08.com.R.id.recycler);
        // Scrolling far past the end loads the next page. The 2 remaining items bring the total to
        // 12, with the oldest, 新闻1, at index 11.
        recycler.scrollBy(0, 100000);
        waitFor("next page", () -> list.getAllData().size() == 12);
        assertEquals("新闻1", list.getAllData().get(11).getMap().get("title"));

        // A 13th news node is added after both pages have loaded, so only a refresh can bring it
        // in.
        news("新闻13", "news");
        recycler.scrollBy(0, -100000);
        // Scroll back to the top, then pull down. The refresh replaces the 12 loaded items with a
        // new first page of 10, headed by 新闻13.
        pullDown(recycler);
        waitFor("refreshed", () -> "新闻13".equals(list.getAllData().get(0).getMap().get("title")));
        assertEquals(10, list.getAllData().size());

        // The recycler's first child is the row for 新闻13; its title TextView is found by the tag
        // "title".
        View first = ((android.view.ViewGroup) recycler).getChildAt(0);
        assertEquals("新闻13", ((TextView) first.findViewWithTag("title")).getText().toString());
        first.performClick();
        EzHtmlTextActivity page = next(screen, EzHtmlTextActivity.class);
        assertEquals("新闻13", ((TextView) page.findViewById(ez08.com.R.id.title)).getText().toString());
    }

    @Test
    public void noNewsShowsTheEmptyTip() throws Exception {
        session = loggedIn("13800000062");
        news("不是新闻", "article");
        Activity screen = open();
        EzTableView list = (EzTableView) screen.findViewById(ez08.com.R.id.news_list);
        // The empty layout turning visible marks the end of loading with no news; the single
        // article node does not count.
        waitFor("empty", () -> list.findViewById(ez08.com.R.id.empty_layout).getVisibility() == View.VISIBLE);
        assertEquals("暂无数据", ((TextView) list.findViewById(ez08.com.R.id.list_empty)).getText().toString());
        assertEquals(0, list.getAllData().size());
    }
}
