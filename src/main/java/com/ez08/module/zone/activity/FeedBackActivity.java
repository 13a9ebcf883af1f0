/*
 * Collects free-text feedback and submits it as a new node through EzZoneHelper.createNode.
 * onCreate wires the submit and back buttons and gets the shared busy-dialog helper. onClick
 * checks the text, shows the dialog and sends the request. The callback hides the dialog, then
 * closes the screen on success or keeps it open on failure.
 */
package com.ez08.module.zone.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ez08.module.zone.EzZoneHelper;
import com.ez08.tools.DiaLogProgressUtils;
import com.ez08.tools.SystemUtils;

import ez08.com.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FeedBackActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText edite;
    private Context mContext;
    private DiaLogProgressUtils dialogUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_layout);
        mContext = this;
        View btn = this.findViewById(R.id.feed_back_btn);
        edite = (EditText) findViewById(R.id.feed_back_editetext);
        TextView textView = (TextView) findViewById(R.id.toolbar_title);
        textView.setText("意见反馈");
        btn.setOnClickListener(this);
        findViewById(R.id.btn_go_back).setOnClickListener(this);
        findViewById(R.id.btn_go_back).setVisibility(View.VISIBLE);
        dialogUtils = DiaLogProgressUtils.getDialogProgressUtils();

    }

    @Override
    public void onClick(View arg0) {
        int id = arg0.getId();
        if (id == R.id.feed_back_btn) {
            String body = edite.getText().toString();
            // TextUtils.isEmpty rejects only null or zero-length text, so text made of spaces is
            // still sent.
            if (TextUtils.isEmpty(body)) {
                SystemUtils.show_msg(this, "反馈内容不能为空!");
            } else {
                // The busy dialog is shown before the request, and both callback paths dismiss it.
                dialogUtils.showBusyDialog(this);
                // The node has a fixed title, the type "feedback" and a body that is a one-element
                // list holding the text.
                Map<String, Object> mFields = new HashMap<>();
                List<String> bodys = new ArrayList<>();
                bodys.add(body);
                mFields.put("title", "意见反馈");
                mFields.put("body", bodys);
                mFields.put("type", "feedback");
                // The second argument is null and "entity_node" names the target; both are handled
                // inside EzZoneHelper.
                EzZoneHelper.createNode(mFields, null, "entity_node", new Callback<String>() {
                    @Override
                    public void success(String s, Response response) {
                        SystemUtils.show_msg(FeedBackActivity.this, "您的反馈我们已收到,谢谢您的支持!");
                        dialogUtils.dismissBusyDialog();
                        finish();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // The activity stays open here, so the typed text is kept for another try.
                        SystemUtils.show_msg(FeedBackActivity.this, "反馈失败!");
                        dialogUtils.dismissBusyDialog();
                    }
                });
            }
        } else if (id == R.id.btn_go_back) {
            finish();
        }
    }
}
