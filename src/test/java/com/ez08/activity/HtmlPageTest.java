/*
 * Checks that an htmlPage action for an article node opens EzHtmlTextActivity. The page must show
 * the title and load the node's body into its WebView as HTML. The fetched entity must then be
 * readable from EzEntityDAO.
 */
package com.ez08.activity;

import android.webkit.WebView;
import android.widget.TextView;

import com.ex.app.WindowsActivity;
import com.ez08.CoreTest;
import com.ez08.drupal.EzEntityDAO;
import com.ez08.tools.ActionManager;
import com.ez08.tools.MapItem;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import standin.CoreRoutes;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HtmlPageTest extends CoreTest {
    @Test
    public void articleBodyIsShownAsHtml() throws Exception {
        StandInServer.Session session = loggedIn("13800000045");
        Map<String, String> form = new HashMap<>();
        form.put("type", "article");
        form.put("title", "高血压的日常管理");
        // The body uses Drupal's form key for the first value in the undefined language. The same
        // markup must appear unchanged in what the WebView loads.
        form.put("body[und][0][value]", "<p>每天<b>定时</b>测量血压</p>");
        CoreRoutes.Entity article = core().put("node", session.user.uid, form);
        MapItem action = new MapItem();
        action.getMap().put("target", "htmlPage");
        action.getMap().put("nid", article.id);
        action.getMap().put("title", "高血压的日常管理");
        WindowsActivity main = mainWindow();
        // The target key makes the action open the HTML page; nid tells it which node to fetch.
        ActionManager.execute(main, action);
        EzHtmlTextActivity page = next(main, EzHtmlTextActivity.class);
        assertEquals("高血压的日常管理", ((TextView) page.findViewById(ez08.com.R.id.title)).getText().toString());
        // The webview is checked for null before its loaded data is read, since it may not exist
        // yet while the node is being fetched.
        waitFor("html shown", () -> page.findViewById(ez08.com.R.id.webView) != null
                && shadowOf((WebView) page.findViewById(ez08.com.R.id.webView)).getLastLoadDataWithBaseURL() != null);
        String shown = shadowOf((WebView) page.findViewById(ez08.com.R.id.webView)).getLastLoadDataWithBaseURL().data;
        assertTrue(shown, shown.contains("<p>每天<b>定时</b>测量血压</p>"));
        // The page is expected to leave the fetched node in the local entity store.
        assertNotNull(EzEntityDAO.readEntity("node", article.id, "node"));
    }
}
