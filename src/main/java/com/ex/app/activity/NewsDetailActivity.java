/*
 * Shows one article. The node id is read from the "cell" MapItem in the intent and the node is
 * fetched through EZDrupalNode. On success the node's fields are rendered into the bound frame,
 * the created timestamp is formatted into the time label, an optional image is shown or hidden,
 * and the HTML body is rendered with RichText. A busy dialog covers the request.
 * setControllerListener is a static helper that sets a Drawee view to a given width with the
 * image's aspect ratio once the image has loaded.
 */
package com.ex.app.activity;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ex.app.R;
import com.ex.app.activity.ErrorUtil;
import com.ez08.drupal.EZDrupalFile;
import com.ez08.drupal.EZDrupalNode;
import com.ez08.tools.DiaLogProgressUtils;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.tools.MapItem;
import com.ez08.view.EzSimpleDraweeView;
import com.ez08.view.EzViewRootFrame;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.zzhoujay.richtext.RichText;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class NewsDetailActivity extends BaseActivity {

    @Bind(R.id.picture)
    EzSimpleDraweeView picture;
    /**
     * Overwritten in onCreate from the intent extra, so this initial value only holds until then.
     */
    String nodeId = "290";
    @Bind(R.id.node_group)
    EzViewRootFrame mNodeGroup;
    @Bind(R.id.txt_time)
    TextView txtTime;
    @Bind(R.id.txt_artdetail_body)
    TextView txt_artdetail_body;
    private EZDrupalNode mNode;
    /**
     * The entity path that EZDrupalNode receives along with the node id.
     */
    private String url = "entity_node";

    /**
     * Builds a new SimpleDateFormat on each call, using the device's default locale and time zone;
     * dateTime is in milliseconds since the epoch.
     */
    public static String getFormatedDateTime(String pattern, long dateTime) {
        SimpleDateFormat sDateFormat = new SimpleDateFormat(pattern);
        return sDateFormat.format(new Date(dateTime + 0));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);
        ButterKnife.bind(this);

        MapItem customItemModel = (MapItem) getIntent().getSerializableExtra("cell");
        // The screen requires the "cell" extra with a "nid" entry; without the extra,
        // customItemModel is null and this line throws.
        nodeId = (String) customItemModel.getMap().get("nid");

        setCustomTitle("详情");

        mNode = new EZDrupalNode(url, nodeId);

        DiaLogProgressUtils.getDialogProgressUtils().showBusyDialog(this);
        mNode.getNode(new retrofit.Callback<String>() {
            @Override
            public void success(String s, Response response) {

                // Every view update below, including the dialog dismissal, runs only while
                // mNodeGroup is non-null.
                if (mNodeGroup != null) {
                    mNode.showFields(mNodeGroup);

                    try {
                        JSONObject obj = new JSONObject(s);
                        String createDate = (String) obj.get("created");

                        // The created field holds seconds, so it is multiplied by 1000 for Date;
                        // "1000" becomes 1000000 ms. Only JSONException is caught, so a value that
                        // is not a string of digits throws out of the callback.
                        String time = NewsDetailActivity.getFormatedDateTime("yy/MM/dd HH:mm:ss", Long.valueOf(createDate) * 1000);
                        txtTime.setText(time);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // A missing image field and an empty URL both hide the picture, so visibility
                    // is set on every path.
                    EZDrupalFile image = (EZDrupalFile) mNode.getSingleFieldValue("field_image_ad");
                    if (null != image) {
                        String uri = image.mUrl;
                        if (!TextUtils.isEmpty(uri)) {
                            picture.setVisibility(View.VISIBLE);
                            // The first nine characters of the stored URL are dropped before the
                            // rest is appended to IMAGE_URL.
                            Uri mUri = Uri.parse(EZGlobalProperties.IMAGE_URL + uri.substring(9));
                            picture.setImageURI(mUri);

                        } else {
                            picture.setVisibility(View.GONE);
                        }
                    } else {
                        picture.setVisibility(View.GONE);
                    }

                    String html = (String) mNode.getSingleFieldValue("body");
                    // RichText parses the HTML and sets the result into the TextView itself.
                    RichText.from(html).into(txt_artdetail_body);

                    DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // The dialog is dismissed before ErrorUtil handles the error; the screen stays
                // open.
                DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                ErrorUtil.init(NewsDetailActivity.this, error);
            }

        });

    }

    public static void setControllerListener(final SimpleDraweeView simpleDraweeView,
                                             final String imagePath,
                                             final int imageWidth,
                                             Context mContext) {
        // The same LayoutParams object is captured here, changed in the callback, then set back so
        // the view is measured again.
        final ViewGroup.LayoutParams layoutParams = simpleDraweeView
                .getLayoutParams();
        ControllerListener controllerListener = new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(
                    String id,
                    @Nullable ImageInfo imageInfo,
                    @Nullable Animatable anim) {
                // No resize takes place when no image info is delivered.
                if (imageInfo == null) {
                    return;
                }
                int height = imageInfo.getHeight();
                int width = imageInfo.getWidth();
                layoutParams.width = imageWidth;
                // The height keeps the image's aspect ratio at the given width; a 400x300 image at
                // imageWidth 200 gets 200*300/400 = 150.
                layoutParams.height = (int) ((float) (imageWidth * height) / width);
                simpleDraweeView.setLayoutParams(layoutParams);
            }

            @Override
            public void onIntermediateImageSet(String id, @Nullable ImageInfo imageInfo) {
                Log.d("TAG", "Intermediate image received");
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                throwable.printStackTrace();
            }
        };
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setControllerListener(controllerListener)
                .setUri(Uri.parse(imagePath))
                .build();
        // Setting the controller starts the load; the size changes only later, when
        // onFinalImageSet fires.
        simpleDraweeView.setController(controller);
    }

    @OnClick(R.id.btn_go_back)
    public void goback() {
        finish();
    }
}
