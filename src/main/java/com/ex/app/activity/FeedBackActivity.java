/*
 * Collects free-text feedback from an EditText and submits it as a new node through
 * EzZoneHelper.createNode, with a busy dialog shown while the request runs. onCreate must run
 * first, because it wires both buttons to onClick and fills the edit field and dialog helper that
 * onClick reads. On success a thank-you message is shown and the screen closes. On failure the
 * dialog is dismissed, the error goes to ErrorUtil, and the screen stays open so the text can be
 * sent again.
 */
package com.ex.app.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ex.app.R;
import com.ex.app.activity.ErrorUtil;
import com.ez08.module.zone.EzZoneHelper;
import com.ez08.tools.DiaLogProgressUtils;
import com.ez08.tools.SystemUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class FeedBackActivity extends BaseActivity implements
        View.OnClickListener {

    private EditText edite;

    private Context mContext;

    private DiaLogProgressUtils dialogUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_layout);
        mContext = this;
        Button btn = (Button) findViewById(R.id.feed_back_btn);
        edite = (EditText) findViewById(R.id.feed_back_editetext);
        btn.setOnClickListener(this);

        findViewById(R.id.img_back).setOnClickListener(this);

        // Obtained once here; onClick shows the dialog through this field and both Retrofit
        // callbacks dismiss it through the same field.
        dialogUtils = DiaLogProgressUtils.getDialogProgressUtils();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.feed_back_btn) {
            String feed_back_msg = edite.getText().toString();
            // Empty text stops here with a message, before any dialog is shown or request is sent.
            // Whitespace-only text is not empty for TextUtils.isEmpty, so it is sent.
            if (TextUtils.isEmpty(feed_back_msg)) {
                SystemUtils.show_msg(this, "反馈内容不能为空!");
                return;
            }
            dialogUtils.showBusyDialog(this);
            // The body is sent as a one-element list rather than a plain string. Title and type
            // are fixed, so only the body differs between submissions.
            Map<String, Object> mFields = new HashMap<String, Object>();
            List<String> bodys = new ArrayList<>();
            bodys.add(feed_back_msg);
            mFields.put("title", "意见反馈");
            mFields.put("body", bodys);
            mFields.put("type", "feedback");

            EzZoneHelper.createNode(mFields, null, "entity_node",
                    new retrofit.Callback<String>() {
                        @Override
                        public void success(String result,
                                            Response arg1) {
                            SystemUtils.show_msg(FeedBackActivity.this, "您的反馈我们已收到,谢谢您的支持!");
                            dialogUtils.dismissBusyDialog();
                            // The screen closes only on success, after the message is shown and
                            // the dialog is dismissed.
                            finish();
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            dialogUtils.dismissBusyDialog();
                            ErrorUtil.init(FeedBackActivity.this, error);
                        }
                    });
        } else if (id == R.id.img_back) {
            finish();
        }
    }
}
