/*
 * A screen with a back button, an invitation line built from the app name, and a button that sends
 * that line as plain text through the system chooser.
 */
package com.ez08.module.auth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import ez08.com.R;

/**
 * Invite friends: shows the invitation text and shares it through the system share sheet.
 */
public class InvateFriendActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invate_friend);
        ((TextView) findViewById(R.id.toolbar_title)).setText("邀请好友");
        findViewById(R.id.btn_go_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Built once and captured by the click listener, so the shared text always matches the
        // text shown.
        final String text = "我正在使用" + getString(R.string.app_name) + "，邀请你一起来使用！";
        ((TextView) findViewById(R.id.txt_invate_content)).setText(text);
        findViewById(R.id.bt_invate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent send = new Intent(Intent.ACTION_SEND);
                send.setType("text/plain");
                send.putExtra(Intent.EXTRA_TEXT, text);
                // createChooser shows the app picker every time, with this title as its heading,
                // instead of a remembered default app.
                startActivity(Intent.createChooser(send, "邀请好友"));
            }
        });
    }
}
