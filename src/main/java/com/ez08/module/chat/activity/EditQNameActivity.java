/*
 * Edits a group chat's name and saves it to the server. The EzChatInfo arrives as the "info"
 * extra, and its current name prefills the field. On submit the text is checked and
 * updateChatNameToServer runs with a busy dialog showing. Success finishes with result code 124
 * and the new name under "data"; failure keeps the screen open for another try.
 */
package com.ez08.module.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ez08.module.chat.bean.EzChatInfo;
import com.ez08.module.chat.tools.ToastUtil;
import com.ez08.tools.DiaLogProgressUtils;
import com.ez08.tools.SystemUtils;
import com.ez08.view.MyDelEditetext;

import ez08.com.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class EditQNameActivity extends AppCompatActivity implements View.OnClickListener {

    private MyDelEditetext edit;
    private RelativeLayout back;
    private TextView toolbar_title;
    private DiaLogProgressUtils dialogUtils;
    EzChatInfo info;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_name);
        // Required, because onCreate reads the chat name from it right away.
        info = getIntent().getParcelableExtra("info");
        Button btn = (Button) findViewById(R.id.feed_back_btn);
        edit = (MyDelEditetext) findViewById(R.id.feed_back_editetext);
        btn.setOnClickListener(this);
        back = (RelativeLayout) findViewById(R.id.btn_go_back);
        back.setOnClickListener(this);
        back.setVisibility(View.VISIBLE);
        toolbar_title = (TextView) findViewById(R.id.toolbar_title);
        toolbar_title.setText("修改群名称");
        toolbar_title.setVisibility(View.VISIBLE);
        dialogUtils = DiaLogProgressUtils.getDialogProgressUtils();
        edit.setText(info.getChatName());
        // Puts the cursor after the last character of the prefilled name.
        edit.setSelection(info.getChatName().length());
        // Deferred by 100 ms, which gives the field time to be attached and laid out before the
        // keyboard is requested.
        edit.postDelayed(new Runnable() {
            @Override
            public void run() {
                showSoftInput(edit);
            }
        }, 100);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.feed_back_btn) {
            final String text = edit.getText().toString();
            if (TextUtils.isEmpty(text)) {
                SystemUtils.show_msg(this, "群名称不能为空!");
                return;
            }

            final String nickName = text;
            if (nickName == null || nickName.length() == 0)
                return;
            // String.length counts UTF-16 units, so a 9-character name passes and a 10-character
            // name is refused; a character outside the Basic Multilingual Plane counts as two.
            if (nickName.length() > 9) {
                SystemUtils.show_msg(this, "最多支持9个字符");
                return;
            }
            // Both callbacks below dismiss this dialog, whichever way the request ends.
            dialogUtils.showBusyDialog(EditQNameActivity.this);
            info.updateChatNameToServer(text, this, new Callback<String>() {
                @Override
                public void success(String s, Response response) {
                    dialogUtils.dismissBusyDialog();
                    Intent intent = new Intent();
                    intent.putExtra("data", nickName);
                    // Result code 124 is used rather than RESULT_OK, and the name sent back is the
                    // same text that was sent to the server.
                    setResult(124, intent);
                    finish();
                }

                @Override
                public void failure(RetrofitError error) {
                    // The activity stays open with the edited text still in place, so the user can
                    // submit again.
                    ToastUtil.show("修改失败，请重试");
                    dialogUtils.dismissBusyDialog();
                }
            });
        } else if (v.getId() == R.id.btn_go_back) {
            finish();
        }
    }

    /**
     * Asks the input method manager to show the keyboard for the given view, with no flags.
     */
    public void showSoftInput(View view) {
        ((InputMethodManager) view.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE)).showSoftInput(view, 0);
    }
}
