/*
 * Opens one node whose id arrives in the launching intent, fetches it, fills the node view group
 * with its fields, sets the toolbar title from the node's title and renders its body as rich text
 * into the body view. A busy dialog is shown from the moment the request starts until the reply is
 * handled. The back button finishes the screen.
 */
package com.ex.app.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.ex.app.R;
import com.ez08.drupal.EZDrupalNode;
import com.ez08.tools.DiaLogProgressUtils;
import com.ez08.tools.MapItem;
import com.ez08.view.EzViewRootFrame;
import com.zzhoujay.richtext.RichText;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ArticleDetailActivity extends BaseActivity {

    private EZDrupalNode mNode;

    @Bind(R.id.node_group)
    EzViewRootFrame mNodeGroup;
    /**
     * Passed with the node id as the first argument of the EZDrupalNode constructor and never
     * changed in this class.
     */
    private String url = "entity_node";

    @Bind(R.id.txt_artdetail_body)
    TextView txt_artdetail_body;

    @Bind(R.id.txt_empty_hint)
    TextView txtEmptyHint;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_article_detail);

        // The launching intent must carry a MapItem under "cell" whose map holds the node id as a
        // String under "nid"; a missing extra or a non-String id fails here.
        MapItem customItemModel = (MapItem) getIntent().getSerializableExtra("cell");

        final String nodeId = (String) customItemModel.getMap().get("nid");

        DiaLogProgressUtils.getDialogProgressUtils().showBusyDialog(this);
        mNode = new EZDrupalNode(url, nodeId);

        mNode.getNode(new Callback<String>() {
            @Override
            public void success(String s, Response response) {

                // If unbind has already cleared the fields, the whole update is skipped, including
                // the dialog dismissal.
                if (mNodeGroup != null) {
                    mNode.showFields(mNodeGroup);
                    // The reply string s is not read; body and title are read back from mNode.
                    String body = (String) mNode.getSingleFieldValue("body");
                    String title = (String) mNode.getSingleFieldValue("title");
                    // A null or empty title falls back to a fixed caption.
                    if (title == null || title.isEmpty()) {
                        setCustomTitle("详情");
                    } else {
                        setCustomTitle(title);
                    }

                    RichText.from(body).into(txt_artdetail_body);
                    DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                ErrorUtil.init(ArticleDetailActivity.this, error);
            }
        });

    }


    @OnClick(R.id.btn_go_back)
    public void goback() {
        finish();
    }
}
