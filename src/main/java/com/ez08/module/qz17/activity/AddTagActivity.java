/*
 * Collects a tag name from one text field and submits it as a new term through
 * EzZoneHelper.createTerms, closing the screen with a result code when the request succeeds.
 * onCreate wires the views and reads the "vid" and "tid" intent extras, which onClick later places
 * in the JSON request body. A busy dialog is shown before the request and dismissed in both
 * callbacks.
 */
package com.ez08.module.qz17.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ez08.module.zone.EzZoneHelper;
import com.ez08.tools.DiaLogProgressUtils;
import com.ez08.tools.SystemUtils;

import ez08.com.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

public class AddTagActivity extends AppCompatActivity implements View.OnClickListener {

    private RelativeLayout back;
    private TextView toolbar_title;
    private DiaLogProgressUtils dialogUtils;
    private EditText edit;
    /**
     * Intent extras read in onCreate; getStringExtra leaves either one null when the caller does
     * not supply it.
     */
    String vid;
    String tid;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_tag);
        Button btn=(Button)findViewById(R.id.feed_back_btn);
        edit=(EditText)findViewById(R.id.feed_back_editetext);
        btn.setOnClickListener(this);
        back=(RelativeLayout)findViewById(R.id.btn_go_back);
        back.setOnClickListener(this);
        back.setVisibility(View.VISIBLE);
        toolbar_title = (TextView) findViewById(R.id.toolbar_title);
        toolbar_title.setText("添加标签");
        toolbar_title.setVisibility(View.VISIBLE);
        dialogUtils =DiaLogProgressUtils.getDialogProgressUtils();
        vid = getIntent().getStringExtra("vid");
        tid = getIntent().getStringExtra("tid");
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.feed_back_btn){
            String text = edit.getText().toString();
            // TextUtils.isEmpty catches both null and "", but whitespace-only text such as "  "
            // passes and is sent.
            if (TextUtils.isEmpty(text)) {
                SystemUtils.show_msg(AddTagActivity.this,"标签内容不能为空!");
            }else{
                dialogUtils.showBusyDialog(AddTagActivity.this);
                Map<String, Object> params = new HashMap<>();
                // Name and description both carry the same field text, so typing "news" sends name
                // "news" and description "news".
                params.put("name",edit.getText().toString());
                params.put("vid",vid);
                params.put("description",edit.getText().toString());
                List<String> list = new ArrayList<>();
                // "0" marks a top-level tag when no parent term is given
                if(tid==null){
                    list.add("0");
                }else{
                    list.add(tid);
                }

                // Parent goes out as a JSON array holding one id, for example ["0"] for a
                // top-level tag or ["12"] when tid is "12".
                params.put("parent", list);

                JSONObject jsonObject = new JSONObject(params);
                TypedByteArray byteArray = new TypedByteArray("application/json;charset=UTF-8", jsonObject.toString().getBytes());
                EzZoneHelper.createTerms(byteArray, new retrofit.Callback<String>() {
                    @Override
                    public void success(String data, Response response) {
                        dialogUtils.dismissBusyDialog();
                        // Result code 0x108 (264) lets the calling screen recognise that a tag was
                        // created.
                        setResult(0x108);
                        finish();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // On failure, only the dialog is dismissed, so the screen stays open with
                        // the typed text for another attempt.
                        dialogUtils.dismissBusyDialog();
                    }
                });
            }
        }else if(v.getId() == R.id.btn_go_back) {
            finish();
        }
    }
}
