/*
 * Walks the registration flow as far as step 2, where the agreement text under the form carries
 * two clickable spans. Each span is clicked in turn. Each click must open a web view controller
 * whose toolbar shows the expected title and whose WebView has loaded the matching agreement page
 * from the local server.
 */
package com.ez08.module.auth.fragment;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.ez08.activity.EZWebViewController;
import com.ez08.module.auth.AuthAppTest;
import com.ez08.module.auth.activity.LoginActivity;
import com.ez08.module.auth.activity.RegisterActivity;

import org.junit.Test;

import static ez08.com.R.id.code_load_btn_new;
import static ez08.com.R.id.et_full_name;
import static ez08.com.R.id.identify_code;
import static ez08.com.R.id.regist_btn_new;
import static ez08.com.R.id.setpass_next;
import static ez08.com.R.id.sphone_num;
import static ez08.com.R.id.toolbar_title;
import static ez08.com.R.id.txt_zc;
import static ez08.com.R.id.userName_edit_new;
import static ez08.com.R.id.webview;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The service and privacy agreement links under the register form open their pages. */
public class RegisterAgreementTest extends AuthAppTest {
    @Test
    public void agreementLinksOpenTheirPages() throws Exception {
        String mobile = "13800000091";
        LoginActivity login = loginScreen();
        click(login, code_load_btn_new);
        // The register button is clicked only after the password form exists, which is shown by
        // the userName_edit_new field being found.
        waitFor("the password form", () -> login.findViewById(userName_edit_new) != null);
        click(login, regist_btn_new);
        RegisterActivity register = next(login, RegisterActivity.class);
        type(register, sphone_num, mobile);
        // requestCode asks for a code for this number and gives it back, so step 1 is submitted
        // with a valid code.
        type(register, identify_code, requestCode(register, mobile));
        click(register, setpass_next);
        // Step 2 counts as shown once its full-name field can be found.
        waitFor("step 2", () -> register.findViewById(et_full_name) != null);
        TextView agree = (TextView) register.findViewById(txt_zc);
        // The loop pairs links[0] with the first row of pages and links[1] with the second, so it
        // depends on the order of the spans in the text.
        ClickableSpan[] links = ((Spanned) agree.getText()).getSpans(0, agree.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        String[][] pages = {{"服务协议", "service"}, {"隐私协议", "secret"}};
        for (int i = 0; i < 2; i++) {
            // onClick is called directly on the span with the text view, just as a tap on that
            // part of the text would call it.
            links[i].onClick(agree);
            EZWebViewController page = next(register, EZWebViewController.class);
            assertEquals(pages[i][0], ((TextView) page.findViewById(toolbar_title)).getText().toString());
            // Each URL ends with the second entry of its pages row; for the first link that is
            // .../userapi/agreement/service.
            assertEquals("http://127.0.0.1:18080/userapi/agreement/" + pages[i][1],
                    shadowOf((WebView) page.findViewById(webview)).getLastLoadedUrl());
        }
    }
}
