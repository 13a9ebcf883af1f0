/*
 * Checks a search by hot word. The cached user's team 1 names vocabulary 60 as its hot-search
 * list, and that list holds the term 养生. Four articles are stored, and two of type 1 have 养生 in
 * the title. Tapping the term on the search screen must list those two, with 冬季养生 directly before
 * 春季养生. It must not list the type-1 article without the word or the type-2 article that has it.
 */
package com.ex.app.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ex.app.R;
import com.ex.app.ShellTest;
import com.ex.app.WindowsActivity;

import org.junit.Test;

import java.util.List;

import standin.CoreRoutes;
import standin.VisitRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class HomeSearchTest extends ShellTest {
    @Test
    public void aHotWordFindsTheNewsWithItInTheTitle() throws Exception {
        cacheUser("13800000807", u -> {
            shell().teams.get("1").config.put("field_hot_search_vid", "60");
            // The setup lambda cannot throw checked exceptions, so a failure to add the term is
            // rethrown unchecked.
            try {
                server.part(CoreRoutes.class).term("60", "热搜", "养生", "0");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            VisitRoutes visits = server.part(VisitRoutes.class);
            visits.addArticle("1", "", "春季养生");
            visits.addArticle("1", "", "高血压用药");
            visits.addArticle("2", "2", "养生帮助");
            visits.addArticle("1", "", "冬季养生");
        });
        WindowsActivity main = startMain("帮助");
        click(main.findViewById(R.id.img_search));
        final HomeSearchActivity search = next(main, HomeSearchActivity.class);
        final View searchView = search.findViewById(R.id.search_view);
        waitFor("the hot word", () -> word(searchView, "养生") != null);

        click(word(searchView, "养生"));
        final View list = search.findViewById(R.id.recyclerview_info);
        waitFor("the found news", () -> texts(list).contains("春季养生"));
        List<String> shown = texts(list);
        // The article added last, 冬季养生, must sit directly before 春季養生 in the shown order.
        assertEquals(shown.indexOf("冬季养生") + 1, shown.indexOf("春季养生"));
        assertFalse(shown.contains("高血压用药"));
        assertFalse(shown.contains("养生帮助"));
    }

    /** The view showing exactly the text. */
    private static View word(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())
                && view.getVisibility() == View.VISIBLE && view.isClickable()) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = word(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
