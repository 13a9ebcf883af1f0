/*
 * Shows a node's body as rich text under a title bar. The Intent may carry a MapItem under
 * "ezAction" and an EZDrupalEntity under "entity"; when both are given, the entity supplies the
 * title and the nid. With a nid, initData fetches the node through EzNodeManager.
 * getAttachmentData then merges the node's body HTML with the passed item's data into a JSON
 * object with mime "htmlText" and hands it to the EzAttachement view. RichText.recycle runs in
 * onDestroy.
 */
package com.ez08.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ez08.attachemen.EzAttachement;
import com.ez08.drupal.EZDrupalEntity;
import com.ez08.drupal.EZDrupalNode;
import com.ez08.drupal.EzNodeManager;
import com.ez08.tools.EzParseJson2Map;
import com.ez08.tools.MapItem;
import com.ez08.tools.SystemUtils;
import com.zzhoujay.richtext.RichText;

import ez08.com.R;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class EzHtmlTextActivity extends AppCompatActivity {
    TextView titleText;
    private MapItem mapItem;//由上一页面传过来的
    private EZDrupalEntity entity;//由上一页面传过来的
    private EzAttachement mAttachment;
    private ProgressBar pbProgress;

    String title;

    private String shareTitle;
    private String shareContent;
    private String shareimgId;
    private String shareurl;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_html_text);
        // The order matters. initData's callbacks use pbProgress and mAttachment, which
        // findViewById assigns, and the nid comes from the extras read by initIntent.
        initIntent();
        findViewById();
        initData();

        pbProgress.setMax(100);
        // nextInt(99) gives a value from 0 to 98. The bar shows it until the node request returns
        // and is not tied to real progress.
        Random random = new Random();
        int progress = random.nextInt(99);
        pbProgress.setProgress(progress);

        if(mapItem !=null){
            title = (String) mapItem.getMap().get("title");
        }
        // The entity's title overrides the map's title when both extras are present.
        if(entity !=null){
            title = (String) entity.getFiledValue("title");
        }
        titleText.setText(title);

    }

    private void initIntent() {
        mapItem = (MapItem) getIntent().getSerializableExtra("ezAction");
        entity = (EZDrupalEntity) getIntent().getSerializableExtra("entity");
    }

    /**
     * Takes no arguments, so it overloads rather than overrides Activity.findViewById(int), which
     * it calls.
     */
    private void findViewById() {
        mAttachment = (EzAttachement) findViewById(R.id.attachement);
        pbProgress = (ProgressBar)findViewById(R.id.progressBar);
        titleText = (TextView) findViewById(R.id.title);

        View goBack = findViewById(R.id.btn_go_back);
        goBack.setVisibility(View.VISIBLE);
        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void initData() {
        String nid = null;
        if(mapItem !=null){
            nid = (String) mapItem.getMap().get("nid");
        }
        if(entity !=null){
            nid = (String) entity.getFiledValue("nid");
        }

        // An empty or missing nid skips the request, leaving the progress bar at its random value
        // and the attachment empty.
        if(!TextUtils.isEmpty(nid)){
            EzNodeManager.getNodeInfo(nid, "node",0L, new Callback<EZDrupalNode>() {
                @Override
                public void success(EZDrupalNode node, Response response) {
                    pbProgress.setProgress(80);
                    pbProgress.setVisibility(View.GONE);
                    getAttachmentData(node);
                }

                @Override
                public void failure(RetrofitError error) {
                    // On failure only a message is shown, and the attachment stays empty.
                    pbProgress.setVisibility(View.GONE);
                    //加载数据错误
                    SystemUtils.show_msg(EzHtmlTextActivity.this, "最新数据获取失败!");
                }
            });
        }
    }

    /**
     * 显示富文本
     * @param node
     */
    public void getAttachmentData(EZDrupalNode node) {

        // A null node leaves the view unchanged.
        if(node !=null){
            String html = (String) node.getSingleFieldValue("body");
            try {
                // Resulting shape: {"mime":"htmlText","data":{...the item's fields..., "html":
                // body}}.
                JSONObject data = new JSONObject();
                data.put("mime", "htmlText");
                JSONObject content = null;
                if (mapItem != null) {
                    content = EzParseJson2Map.parseMapItem2Json(mapItem);
                    // If the map cannot be converted, content stays null. Putting a null value
                    // removes the "data" key in org.json, so it is then absent.
                    if (content != null) {
                        content.put("html", html);
                    }
                } else if (entity != null) {
                    // The entity's JSON text is parsed into a new object, so adding "html" leaves
                    // the entity's stored string unchanged.
                    String json = entity.getJson();
                    content = new JSONObject(json);
                    content.put("html", html);
                }
                data.put("data", content);
                mAttachment.setContentData(data.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }


	public void share(View view){
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Called when the page closes to release what RichText holds for rendered text.
        RichText.recycle();
    }
}
