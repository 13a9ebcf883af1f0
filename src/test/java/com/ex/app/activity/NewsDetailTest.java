/*
 * Checks that a tapped help article opens in its detail screen. The test stores a type-2 article
 * with an HTML paragraph as body, opens the help screen from the 帮助 tile and taps the article's
 * row. The detail screen must show the article's creation time in yy/MM/dd HH:mm:ss form. Its body
 * text must contain the paragraph's words.
 */
package com.ex.app.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ex.app.R;
import com.ex.app.ShellTest;
import com.ex.app.WindowsActivity;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

import standin.VisitRoutes;

import static org.junit.Assert.assertEquals;

public class NewsDetailTest extends ShellTest {
    @Test
    public void aTappedHelpArticleOpensWithItsTimeAndText() throws Exception {
        final VisitRoutes.Article[] article = new VisitRoutes.Article[1];
        cacheUser("13800000809", u -> {
            article[0] = server.part(VisitRoutes.class).addArticle("2", "2", "患者须知");
            article[0].body = "<p>请按时复诊</p>";
        });
        WindowsActivity main = startMain("帮助");
        click(tile(main, "帮助"));
        final HelpActivity help = next(main, HelpActivity.class);
        waitFor("the help article", () -> row(help.getWindow().getDecorView(), "患者须知") != null);

        click(row(help.getWindow().getDecorView(), "患者须知"));
        final NewsDetailActivity detail = next(help, NewsDetailActivity.class);
        final TextView time = (TextView) detail.findViewById(R.id.txt_time);
        waitFor("the article's time", () -> time.getText().length() > 0);
        // created holds seconds since the epoch, so it is scaled by 1000 to milliseconds and
        // formatted in the default time zone.
        assertEquals(new SimpleDateFormat("yy/MM/dd HH:mm:ss").format(new Date(Long.parseLong(article[0].created) * 1000)),
                time.getText().toString());
        waitFor("the article's text", () -> ((TextView) detail.findViewById(R.id.txt_artdetail_body)).getText().toString().contains("请按时复诊"));
    }

    /** The clickable row showing the text. */
    private static View row(View view, String text) {
        if (view.isClickable() && view instanceof ViewGroup && texts(view).contains(text)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = row(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = row(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
