/*
 * Opens article 9 from the settings screen's user-agreement row and checks its toolbar title and
 * body.
 */
package com.ex.app.activity;

import com.ex.app.R;
import com.ex.app.WindowsActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ArticleDetailTest extends PatientTest {
    @Test
    public void theUserAgreementOpensAsAnArticle() throws Exception {
        patientUser("13800000123");
        patients().addArticle("9", "用户协议", "<p>使用本应用即表示<b>同意</b>本协议。</p>");
        WindowsActivity main = startMain("设置");
        tile(main, "设置").performClick();
        SystemSettingActivity settings = next(main, SystemSettingActivity.class);

        tap(settings, R.id.use_aggrement);
        final ArticleDetailActivity article = next(settings, ArticleDetailActivity.class);
        waitFor("the article", () -> "用户协议".equals(text(article, R.id.toolbar_title)));
        // The stored body is HTML, and the expected text is that body with the tags dropped, so
        // the body must be rendered rather than shown raw.
        assertEquals("使用本应用即表示同意本协议。", text(article, R.id.txt_artdetail_body).trim());
    }
}
