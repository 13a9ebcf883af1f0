/*
 * Checks the doctor news screen: the team's categories become pager tabs after a 全部 tab, and each
 * tab lists only its own category's articles. The setup builds a root term and points the team's
 * article-type config at it. It then hangs two child terms under the root and adds articles,
 * including one with a different first argument. The helpers page and tidOf find fragments by the
 * MapItem each carries in its "cell" argument, so a tab's list is read by tid rather than by pager
 * position.
 */
package com.ex.app.activity;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ex.app.R;
import com.ex.app.ShellTest;
import com.ex.app.WindowsActivity;
import com.ez08.tools.MapItem;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

import standin.CoreRoutes;
import standin.VisitRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DoctorNewsTest extends ShellTest {
    @Test
    public void showsTheCategoriesAsTabsEachWithItsArticles() throws Exception {
        cacheUser("13800000808", u -> {
            shell().addDoctor(u, "1");
            // The callback cannot throw checked exceptions, so a JSON error from a term lookup is
            // rethrown unchecked and fails the test.
            try {
                CoreRoutes core = server.part(CoreRoutes.class);
                String root = core.term("44", "资讯分类", "团队资讯", "0").getString("termID");
                // The tabs come from this config: the root's children 养生 and 用药 appear after 全部,
                // as the title checks below show.
                shell().teams.get("1").config.put("field_teamconfig_article_type", root);
                JSONObject health = core.term("44", "资讯分类", "养生", root);
                JSONObject drugs = core.term("44", "资讯分类", "用药", root);
                VisitRoutes visits = server.part(VisitRoutes.class);
                visits.addArticle("1", "", "春季养生").tid = health.getString("termID");
                visits.addArticle("1", "", "降压药").tid = drugs.getString("termID");
                // An article with first argument "2" instead of "1"; it must not appear on the 全部
                // news page.
                visits.addArticle("2", "1", "如何添加患者");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        WindowsActivity main = startMain("资讯");
        click(tile(main, "资讯"));
        final DoctorNewsActivity news = next(main, DoctorNewsActivity.class);
        final ViewPager pager = (ViewPager) news.findViewById(R.id.pager);
        waitFor("the category tabs", () -> pager.getAdapter() != null);
        // Three pages in total: 全部 plus the two child terms of the root.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("全部", pager.getAdapter().getPageTitle(0));
        assertEquals("养生", pager.getAdapter().getPageTitle(1));
        assertEquals("用药", pager.getAdapter().getPageTitle(2));

        // The 全部 page is the fragment whose tid is the empty string.
        waitFor("all the news", () -> page(news, "").containsAll(java.util.Arrays.asList("春季养生", "降压药")));
        assertFalse(page(news, "").contains("如何添加患者"));

        // Moves the pager to the 用药 tab so that its fragment is shown and loads. Its tid is then
        // looked up by the tab title rather than assumed.
        pager.setCurrentItem(2);
        final String drugs = (String) pager.getAdapter().getPageTitle(2);
        waitFor("the drug news", () -> page(news, tidOf(news, drugs)).contains("降压药"));
        assertFalse(page(news, tidOf(news, drugs)).contains("春季养生"));
        assertTrue(pager.getCurrentItem() == 2);
    }

    /** The texts of the category page with the tid ("" for all). */
    private static List<String> page(DoctorNewsActivity news, String tid) {
        for (Fragment f : news.getSupportFragmentManager().getFragments()) {
            MapItem cell = (MapItem) f.getArguments().getSerializable("cell");
            // A fragment counts only once its view exists. Until then the loop falls through to an
            // empty list, which keeps waitFor polling.
            if (tid.equals(String.valueOf(cell.getMap().get("tid"))) && f.getView() != null) {
                return texts(f.getView().findViewById(R.id.recyclerview_info));
            }
        }
        return new java.util.ArrayList<>();
    }

    private static String tidOf(DoctorNewsActivity news, String name) {
        for (Fragment f : news.getSupportFragmentManager().getFragments()) {
            MapItem cell = (MapItem) f.getArguments().getSerializable("cell");
            if (name.equals(cell.getMap().get("name"))) return String.valueOf(cell.getMap().get("tid"));
        }
        // "?" matches none of the tids here, so page called with it returns the empty list.
        return "?";
    }
}
