package com.ez08.activity;

import android.webkit.WebView;
import android.widget.TextView;

import com.ex.app.WindowsActivity;
import com.ez08.CoreTest;
import com.ez08.tools.ActionManager;
import com.ez08.tools.EzParseJson2Map;
import com.ez08.tools.MapItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import standin.CoreRoutes;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebViewCollectTest extends CoreTest {
    private CoreRoutes.Entity article(StandInServer.Session session) {
        Map<String, String> form = new HashMap<>();
        form.put("type", "article");
        form.put("title", "冬季养生");
        // The URL holds &amp; on purpose: the loaded URL must read from=app&share=1, so the page
        // has to unescape it.
        form.put("field_article_url[und][0][value]", "http://127.0.0.1:18080/article/winter?from=app&amp;share=1");
        return core().put("node", session.user.uid, form);
    }

    /** The article as a list row gives it, with the webview action. */
    private MapItem row(StandInServer.Session session, CoreRoutes.Entity article) throws Exception {
        MapItem item = EzParseJson2Map.parseJsonFromObject(core().row(article, session).toString());
        // Target webview is what makes ActionManager open EZWebViewActivity.
        item.getMap().put("target", "webview");
        return item;
    }

    @Test
    public void opensArticleAndTogglesCollect() throws Exception {
        StandInServer.Session session = loggedIn("13800000041");
        CoreRoutes.Entity article = article(session);
        WindowsActivity main = mainWindow();
        ActionManager.execute(main, row(session, article));
        EZWebViewActivity page = next(main, EZWebViewActivity.class);
        WebView web = (WebView) page.findViewById(ez08.com.R.id.webview);
        assertEquals("http://127.0.0.1:18080/article/winter?from=app&share=1", shadowOf(web).getLastLoadedUrl());
        assertEquals("冬季养生", ((TextView) page.findViewById(ez08.com.R.id.title)).getText().toString());
        TextView collect = (TextView) page.findViewById(ez08.com.R.id.tv_collection);
        // No flag is preset, so the article starts uncollected.
        assertEquals("收藏", collect.getText().toString());

        page.findViewById(ez08.com.R.id.ll_collection).performClick();
        waitFor("collected", () -> "已收藏".equals(collect.getText().toString()));
        assertTrue(core().flags.contains("shoucang/" + article.id + "/" + session.user.uid));
        page.findViewById(ez08.com.R.id.ll_collection).performClick();
        waitFor("uncollected", () -> "收藏".equals(collect.getText().toString()));
        assertFalse(core().flags.contains("shoucang/" + article.id + "/" + session.user.uid));
    }

    @Test
    public void collectRefusedKeepsButton() throws Exception {
        StandInServer.Session session = loggedIn("13800000042");
        CoreRoutes.Entity article = article(session);
        MapItem row = row(session, article);
        // The row is built first and the node removed after, so the page opens from a full row
        // while the collect request finds no node.
        core().entities.get("node").remove(article.id);
        WindowsActivity main = mainWindow();
        ActionManager.execute(main, row);
        EZWebViewActivity page = next(main, EZWebViewActivity.class);
        page.findViewById(ez08.com.R.id.ll_collection).performClick();
        waitFor("refusal", () -> "收藏失败".equals(ShadowToast.getTextOfLatestToast()));
        // The label keeps 收藏 after the refusal, so the page changes it only when the server
        // accepts.
        assertEquals("收藏", ((TextView) page.findViewById(ez08.com.R.id.tv_collection)).getText().toString());
    }
}
