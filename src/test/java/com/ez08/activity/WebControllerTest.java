package com.ez08.activity;

import android.webkit.WebView;
import android.widget.TextView;

import com.ex.app.WindowsActivity;
import com.ez08.CoreTest;
import com.ez08.tools.EzActionHelper;
import com.ez08.tools.EzParseJson2Map;
import com.ez08.tools.MapItem;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import standin.CoreRoutes;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebControllerTest extends CoreTest {
    @Test
    public void cellWithoutTargetClassOpensWebPageAndTogglesCollect() throws Exception {
        StandInServer.Session session = loggedIn("13800000043");
        Map<String, String> form = new HashMap<>();
        form.put("type", "article");
        form.put("title", "用药须知");
        CoreRoutes.Entity article = core().put("node", session.user.uid, form);
        // The flag key joins shoucang, the node id and the user id. Presetting it makes the
        // article start collected.
        String flag = "shoucang/" + article.id + "/" + session.user.uid;
        core().flags.add(flag);
        // isCollected is "1" to match the preset flag, so the page should open showing 已收藏.
        MapItem cell = EzParseJson2Map.parseJsonFromObject("{\"nid\":\"" + article.id + "\",\"title\":\"用药须知\","
                + "\"isCollected\":\"1\",\"content_\":\"摘要\",\"img\":\"\","
                + "\"ezAction\":{\"ezTargetData\":{\"ezDataUrl\":\"127.0.0.1:18080/article/medicine\"}}}");
        WindowsActivity main = mainWindow();
        EzActionHelper.JumpActivity(main, cell);
        EZWebViewController page = next(main, EZWebViewController.class);
        WebView web = (WebView) page.findViewById(ez08.com.R.id.webview);
        assertEquals("http://127.0.0.1:18080/article/medicine", shadowOf(web).getLastLoadedUrl());
        assertEquals("用药须知", ((TextView) page.findViewById(ez08.com.R.id.toolbar_title)).getText().toString());
        TextView collect = (TextView) page.findViewById(ez08.com.R.id.tv_collection);
        assertEquals("已收藏", collect.getText().toString());

        page.findViewById(ez08.com.R.id.ll_collection).performClick();
        waitFor("uncollected", () -> "收藏".equals(collect.getText().toString()));
        assertFalse(core().flags.contains(flag));
        page.findViewById(ez08.com.R.id.ll_collection).performClick();
        waitFor("collected", () -> "已收藏".equals(collect.getText().toString()));
        assertTrue(core().flags.contains(flag));
    }
}
