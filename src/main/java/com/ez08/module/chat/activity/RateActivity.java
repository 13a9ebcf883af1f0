/*
 * Lets the user rate a support agent at one of three levels with a text comment, then creates a
 * user_evaluation node on the server. onCreate binds the views, attaches one shared listener to
 * the three option rows and the submit button, and reads the target uid and name from the extras
 * that the static getIntent factory sets. The listener marks the chosen dot and stores rank.
 * Submit checks for text, builds a field map and calls createNode. The activity closes only after
 * a successful response.
 */
package com.ez08.module.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ez08.drupal.EZDrupalNode;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.tools.SystemUtils;

import ez08.com.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class RateActivity extends AppCompatActivity {
    private LinearLayout lRate1;
    private LinearLayout lRate2;
    private LinearLayout lRate3;
    private ImageView rate1, rate2, rate3;
    private EditText etContent;
    private TextView txtSubmit, txtTitle;
    private View back;
    /**
     * Sent as the rating if the user submits without tapping any option row.
     */
    private String rank = "好评";

    private static final String TARGET_UID = "targetUid";
    private static final String TARGET_NAME = "targetName";
    /**
     * Null when the activity is started without the extras set by getIntent(Context, String,
     * String).
     */
    private String mTargetUid, mTargetName;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate);
        lRate1 = (LinearLayout) findViewById(R.id.kefu_rate1);
        lRate2 = (LinearLayout) findViewById(R.id.kefu_rate2);
        lRate3 = (LinearLayout) findViewById(R.id.kefu_rate3);
        rate1 = (ImageView) findViewById(R.id.kefu_dot1);
        rate2 = (ImageView) findViewById(R.id.kefu_dot2);
        rate3 = (ImageView) findViewById(R.id.kefu_dot3);
        etContent = (EditText) findViewById(R.id.et_content);
        txtSubmit = (TextView) findViewById(R.id.txt_submit);
        txtTitle = (TextView) findViewById(R.id.toolbar_title);
        back = findViewById(R.id.btn_go_back);
        txtTitle.setText("评价客服");

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        lRate1.setOnClickListener(mListener);
        lRate2.setOnClickListener(mListener);
        lRate3.setOnClickListener(mListener);
        txtSubmit.setOnClickListener(mListener);

        // Runs after the listeners are attached, which is fine because the listener reads these
        // fields only when clicked.
        processIntent();

    }

    private void processIntent() {
        Intent intent = getIntent();
        mTargetUid = intent.getStringExtra(TARGET_UID);
        mTargetName = intent.getStringExtra(TARGET_NAME);
    }



    /**
     * A field initializer runs when the activity object is built, so mListener already exists when
     * onCreate attaches it.
     */
    private View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each option sets its own dot to the selected icon, resets the other two, and stores
            // its label as rank.
            if (v.getId() == R.id.kefu_rate1) {
                rate1.setImageResource(R.mipmap.dot_p);
                rate2.setImageResource(R.mipmap.dot_n);
                rate3.setImageResource(R.mipmap.dot_n);
                rank = "好评";
            } else if (v.getId() == R.id.kefu_rate2) {
                rate2.setImageResource(R.mipmap.dot_p);
                rate1.setImageResource(R.mipmap.dot_n);
                rate3.setImageResource(R.mipmap.dot_n);
                rank = "中评";
            } else if (v.getId() == R.id.kefu_rate3) {
                rate3.setImageResource(R.mipmap.dot_p);
                rate2.setImageResource(R.mipmap.dot_n);
                rate1.setImageResource(R.mipmap.dot_n);
                rank = "差评";
            } else if (v.getId() == R.id.txt_submit) {
                String content = etContent.getText().toString();
                // Only an empty string is rejected; text made only of spaces is submitted.
                if (TextUtils.isEmpty(content)) {
                    SystemUtils.show_msg(RateActivity.this, "请输入评价");
                } else {
                    // The title joins the nickname and agent name; for nickname "A" and agent "B"
                    // it reads "A对客服B的评价".
                    submit(mTargetUid, rank, content,EzAuthHelper.getNickName()+"对客服" + mTargetName+ "的评价");
                }
            }
        }
    };

    private void submit(String uid, String evaluation, String content, String title) {

        // Every field value except type and title is wrapped in a one-element list under its node
        // field key.
        HashMap<String, Object> map = new HashMap<>();
        map.put("type", "user_evaluation");
        map.put("title", title);
        List<String> evals = new ArrayList<>();
        evals.add(content);
        map.put("field_user_eval_detail", evals);
        List<String> uids = new ArrayList<>();
        uids.add(uid);
        map.put("field_user_eval_uid", uids);
        // This local list shadows the rank field; the chosen level arrives through the evaluation
        // parameter.
        List<String> rank = new ArrayList<>();
        rank.add(evaluation);
        map.put("field_user_eval_rank", rank);
        final EZDrupalNode node = new EZDrupalNode();
        node.setUrl("entity_node");
        node.setFields(map);
        node.createNode(new retrofit.Callback() {
            @Override
            public void success(Object o, Response response) {
                Log.e("ggg",o.toString());
                SystemUtils.show_msg(RateActivity.this,"评价完成");
                // Closing happens only on success; on failure the screen stays open with its input
                // so the user can submit again.
                finish();

            }

            @Override
            public void failure(RetrofitError error) {
                Log.e("err",String.valueOf(error.getLocalizedMessage()));
                SystemUtils.show_msg(RateActivity.this, "评价失败,请重试");
            }
        });

    }

    /**
     * Overloads the inherited no-argument getIntent(); processIntent calls the inherited one to
     * read what this factory stored.
     */
    public static Intent getIntent(Context context, String targetUid, String targetName) {
        Intent intent = new Intent(context, RateActivity.class);
        intent.putExtra(TARGET_UID, targetUid);
        intent.putExtra(TARGET_NAME, targetName);
        return intent;
    }
}
