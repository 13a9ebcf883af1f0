/*
 * Background Service that creates a zone node from the field map carried in its start Intent.
 * onStartCommand unpacks the MapItem, the target url, an optional linkUrl and the images into
 * fields, then calls sendNode. sendNode either creates the node directly or, when a link is
 * present, first fetches the linked page on a worker thread to build an "ezlink" attachment.
 * Results go out over EventBus: a NodeEvent with action "send" on success, and a SendNodeFailure
 * carrying the post text on failure. While the service is registered between onCreate and
 * onDestroy, an AgleanSendNode event re-runs sendNode with the fields from the latest start
 * command.
 */
package com.ez08.module.qz17.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.ez08.drupal.EZDrupalAttachment;
import com.ez08.module.zone.EzZoneHelper;
import com.ez08.module.zone.model.AgleanSendNode;
import com.ez08.module.zone.model.NodeEvent;
import com.ez08.module.zone.model.SendNodeFailure;
import com.ez08.tools.MapItem;
import com.ez08.tools.SystemUtils;

import de.greenrobot.event.EventBus;

import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SendNodeService extends Service {
    private String url;//文章接口
    private Map<String, Object> mFields;//文章的数据实体
    private String attachementUrl;//文章附件url可为空
    /**
     * The image attachments from the "images" entry. Every createNode path sends them under
     * field_qz_image.
     */
    private List<EZDrupalAttachment> list;
    /**
     * The MapItem from the latest start command. mFields comes from its getMap(), and the failure
     * callbacks read field_qz_text from it.
     */
    private MapItem item;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service works only through start commands.
        return null;
    }

    /**
     * The MapItem goes under the key "mFields" and the url under "url", which are the keys
     * onStartCommand reads back. The MapItem is read back with getSerializableExtra.
     */
    public static Intent newIntent(String url, Context context, MapItem mItem) {
        Intent intent = new Intent(context, SendNodeService.class);
        intent.putExtra("mFields", mItem);
        intent.putExtra("url", url);
        return intent;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
         // A null intent, as the platform passes when it restarts a sticky service, is ignored, so
         // nothing is sent.
         if (intent == null) {
             return super.onStartCommand(intent, flags, startId);
         }
         item = (MapItem) intent.getSerializableExtra("mFields");
        mFields = item.getMap();
        url = intent.getStringExtra("url");
        // Whether linkUrl is empty decides which branch sendNode takes. The images entry is cast
        // unchecked to a list of EZDrupalAttachment.
        attachementUrl = (String) mFields.get("linkUrl");
        list = (List<EZDrupalAttachment>) mFields.get("images");
        // Each start command overwrites all the fields and sends once. A later AgleanSendNode
        // resend uses whichever start came last.
        sendNode();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registration here, paired with unregister in onDestroy, lets onEvent receive
        // AgleanSendNode posts for as long as the service lives.
        EventBus.getDefault().register(this);
    }

    /**
     * EventBus delivers events to methods named onEvent. If no start command has arrived yet, url
     * is null and sendNode does nothing.
     */
    public void onEvent(AgleanSendNode evend) {
        sendNode();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Nothing happens while url is null. A null or empty link creates the node straight away, and
     * any other link goes through getUrlData to build the link attachment first.
     */
    public void sendNode() {
        if (url != null) {
            if (TextUtils.isEmpty(attachementUrl)) {
                Map<String, List<EZDrupalAttachment>> image = new HashMap<>();
                image.put("field_qz_image", list);
                EzZoneHelper.createNode(mFields, image, url, new Callback<String>() {
                    @Override
                    public void success(String s, Response response) {
                        NodeEvent event = new NodeEvent();
                        event.action = "send";
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        SystemUtils.show_msg(SendNodeService.this, "发送失败" + error.toString());
                        SendNodeFailure failure = new SendNodeFailure();
                        // The failed post's text is copied from field_qz_text into the failure
                        // event. That entry must be non-null here, because toString is called on
                        // it.
                        failure.body = item.getMap().get("field_qz_text").toString();
                        EventBus.getDefault().post(failure);
                        Log.e("Error", error.toString());
                    }
                });
            } else {
                getUrlData(attachementUrl);
            }
        }

    }

    /**
     * An empty link is ignored. Otherwise the page is fetched on a new thread, because
     * Jsoup.parse(URL, 5000) does blocking network I/O with a 5000 ms timeout, and Android rejects
     * network access on the main thread.
     */
    private void getUrlData(final String linkUrl) {

        if (!TextUtils.isEmpty(linkUrl)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Document document = Jsoup.parse(new URL(linkUrl), 5000);
                        // A page with no title element is turned into an exception, so the catch
                        // block below still posts the node, without the link attachment.
                        if (document == null || document.getElementsByTag("title").size() == 0) {
                            throw new IllegalStateException("page has no title");
                        }
                        if (document != null) {
                            Elements e = document.getElementsByTag("title");
                            if (e.size() != 0) {
                                String title = e.get(0).text();
                                // Jsoup's attr returns an empty string when no description meta
                                // tag exists, so description is never null.
                                String description = document.select("meta[name=description]").attr("content");
                                // Resulting JSON:
                                // {"mime":"ezlink","data":{"title","url","description","linkUrl"}}.
                                // Both url and linkUrl hold the same link, because getUrlData is
                                // called with attachementUrl.
                                JSONObject jo = new JSONObject();
                                jo.put("mime", "ezlink");
                                JSONObject js = new JSONObject();
                                js.put("title", title);
                                js.put("url", attachementUrl);
                                js.put("description", description);
                                js.put("linkUrl", linkUrl);
                                jo.put("data", js);

                                // Base64.DEFAULT wraps the output at 76 characters and appends a
                                // newline. getBytes uses the platform default charset.
                                String jsong = Base64.encodeToString(jo.toString().getBytes(), Base64.DEFAULT);
                                Map<String, List<EZDrupalAttachment>> image = new HashMap<>();
                                image.put("field_qz_image", list);
                                // These entries stay in mFields afterwards, so an AgleanSendNode
                                // resend sends the map with them still in it.
                                mFields.put("field_qz_attachment", jsong);
                                mFields.put("field_qz_attachment_type", jo.get("mime"));
                                EzZoneHelper.createNode(mFields, image, url, new Callback<String>() {
                                    @Override
                                    public void success(String s, Response response) {
                                        NodeEvent event = new NodeEvent();
                                        event.action = "send";
                                        EventBus.getDefault().post(event);
                                    }

                                    @Override
                                    public void failure(RetrofitError error) {
                                        SystemUtils.show_msg(SendNodeService.this, "发送失败" + error.toString());
                                        SendNodeFailure failure = new SendNodeFailure();
                                        failure.body = item.getMap().get("field_qz_text").toString();
                                        EventBus.getDefault().post(failure);
                                        Log.e("Error", error.toString());
                                    }
                                });
                            }

                        }
                    } catch (Exception e) {
                        // On any failure (bad URL, timeout, missing title, JSON error), the node is still sent,
                        // just without the link attachment.
                        Map<String, List<EZDrupalAttachment>> image = new HashMap<>();
                        image.put("field_qz_image", list);
                        EzZoneHelper.createNode(mFields, image, url, new Callback<String>() {
                            @Override
                            public void success(String s, Response response) {
                                NodeEvent event = new NodeEvent();
                                event.action = "send";
                                EventBus.getDefault().post(event);
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                SystemUtils.show_msg(SendNodeService.this, "发送失败" + error.toString());
                                SendNodeFailure failure = new SendNodeFailure();
                                failure.body = item.getMap().get("field_qz_text").toString();
                                EventBus.getDefault().post(failure);
                                Log.e("Error", error.toString());
                            }
                        });

                        e.printStackTrace();
                    }

                }
            }).start();


        }
    }

}
