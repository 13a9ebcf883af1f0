/*
 * Lets the user pick tags from a vocabulary's terms and returns the picks to the caller. newIntent
 * passes the terms already chosen and a vocabulary id. onCreate builds the toolbar, reads both
 * extras and calls initData, which fetches the terms through EzZoneHelper.getTerm and parses the
 * JSON with Gson. Terms that match the earlier picks are flagged before the list goes to the
 * TagCloudView. The confirm button returns the view's current tags as the result.
 */
package com.ez08.module.zone.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ez08.module.zone.EzZoneHelper;
import com.ez08.module.zone.model.EzDrupalTerm;
import com.ez08.module.zone.view.TagCloudView;
import com.ez08.tools.DiaLogProgressUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import ez08.com.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class EzTagActivity extends AppCompatActivity implements android.view.View.OnClickListener {
    private List<EzDrupalTerm> tags;
    /**
     * onCreate overwrites this with the intent's "vid" value, so this starting value is not what
     * initData sends.
     */
    private String vid = "11";

    public String key;
    TagCloudView listView;
    ImageView imgAdd;
    RelativeLayout btnNewChat;
    private DiaLogProgressUtils diaLogProgressUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ez_tag);
        findViewById();
        Intent intent = getIntent();
        tags = (List<EzDrupalTerm>) intent.getSerializableExtra("tags");
        vid = intent.getStringExtra("vid");
        // The dialog helper must be set before initData, which shows the busy dialog at once.
        diaLogProgressUtils = DiaLogProgressUtils.getDialogProgressUtils();
        initData();
    }

    public static Intent newIntent(Context context, List<EzDrupalTerm> tags, String vid) {
        Intent mIntent = new Intent(context, EzTagActivity.class);
        // Because of the cast, the caller's list must be an ArrayList or null, or a
        // ClassCastException is thrown.
        mIntent.putExtra("tags", (ArrayList<EzDrupalTerm>) tags);
        mIntent.putExtra("vid", vid);
        return mIntent;
    }

    private void findViewById() {
        listView = (TagCloudView) findViewById(R.id.tag_cloud_view);
        imgAdd = (ImageView) findViewById(R.id.img_add);
        btnNewChat = (RelativeLayout) findViewById(R.id.btn_new_chat);
        RelativeLayout goBack = (RelativeLayout) findViewById(R.id.btn_go_back);
        goBack.setVisibility(View.VISIBLE);
        goBack.setOnClickListener(this);
        TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        findViewById(R.id.img_add).setVisibility(View.GONE);
        TextView txtRight = (TextView) findViewById(R.id.txt_right);
        txtRight.setVisibility(View.VISIBLE);
        // The right-hand text is the confirm label; its clicks arrive as btn_new_chat in onClick.
        txtRight.setText("确定");
        toolbarTitle.setText("标签");
        findViewById(R.id.btn_go_back).setOnClickListener(this);
        btnNewChat.setVisibility(View.VISIBLE);
        btnNewChat.setOnClickListener(this);
    }

    private void initData() {
        diaLogProgressUtils.showBusyDialog(this);
        EzZoneHelper.getTerm(vid, new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                Gson gson = new Gson();
                Type type = new TypeToken<List<EzDrupalTerm>>() {
                }.getType();
                // The response body is read as a JSON array of terms; the TypeToken keeps the
                // generic List type for Gson.
                List<EzDrupalTerm> list = gson.fromJson(s, type);
                // Mark the terms that were already selected
                for (EzDrupalTerm term : list) {
                    // With no earlier picks nothing is flagged. Matching uses EzDrupalTerm.equals,
                    // so earlier picks [A] and fetched terms [A, B] leave only A flagged.
                    if (tags != null && tags.size() != 0) {
                        for (EzDrupalTerm term2 : tags) {
                            if (term.equals(term2)) {
                                term.isSelect = true;
                            }
                        }
                    }
                }
                listView.setTags(list);
                diaLogProgressUtils.dismissBusyDialog();
            }

            @Override
            public void failure(RetrofitError error) {
                // On failure setTags is never called, so the cloud shows no terms.
                diaLogProgressUtils.dismissBusyDialog();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_new_chat) {
            Intent intent = new Intent();
            // The result is whatever the tag view holds now, so its getTags must return an
            // ArrayList for this cast. It goes back under "tags" with result code 0x31.
            intent.putExtra("tags", (ArrayList<EzDrupalTerm>) listView.getTags());
            setResult(0x31, intent);
            finish();
        } else if (id == R.id.btn_go_back) {
            finish();
        }
    }
}
