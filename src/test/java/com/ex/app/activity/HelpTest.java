/*
 * The help screen must list only one of the three seeded articles: 患者须知 shows, while 如何添加患者 and
 * the 春季养生 article stay hidden. The screen's own 帮助 title must be shown too.
 */
package com.ex.app.activity;

import com.ex.app.ShellTest;
import com.ex.app.WindowsActivity;

import org.junit.Test;

import java.util.List;

import standin.VisitRoutes;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class HelpTest extends ShellTest {
    @Test
    public void listsThePatientsHelpArticles() throws Exception {
        cacheUser("13800000806", u -> {
            VisitRoutes visits = server.part(VisitRoutes.class);
            visits.addArticle("2", "1", "如何添加患者");
            visits.addArticle("2", "2", "患者须知");
            visits.addArticle("1", "", "春季养生");
        });
        WindowsActivity main = startMain("帮助");
        click(tile(main, "帮助"));
        final HelpActivity help = next(main, HelpActivity.class);

        // Waits for the expected article before checking the absent ones, so those checks run
        // against a loaded list.
        waitFor("the help article", () -> texts(help.getWindow().getDecorView()).contains("患者须知"));
        List<String> shown = texts(help.getWindow().getDecorView());
        assertFalse(shown.contains("如何添加患者"));
        assertFalse(shown.contains("春季养生"));
        assertTrue(shown.contains("帮助"));
    }
}
