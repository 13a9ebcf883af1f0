/*
 * Builds a link preview for a URL. A new thread fetches and parses the page with jsoup. The thread
 * then calls the Retrofit Callback with {"mime":"link","data":{title,url,description,linkUrl}} as
 * a JSON string and a null Response. On failure it calls failure(null). Either callback runs on
 * that worker thread, not the main thread.
 */
package com.ez08.tools;

import android.text.TextUtils;

import java.net.URL;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

import retrofit.Callback;

public class EzParseHtmlUtils {
    public static void getUrlData(final String linkUrl, final Callback callback){
        Thread mThread=new Thread(new Runnable() {
            @Override
            public void run() {
                // For a null or empty URL, neither callback is ever called.
                if (!TextUtils.isEmpty(linkUrl)) {
                    try {
                        //链接jsoup框架
                        Document doc = Jsoup.parse(new URL(linkUrl), 5000); //Url路径，超时时间
                        if(doc==null) {
                            callback.failure(null);
                            return;
                        }
                        //使用标签定位获取标题
                        Elements e = doc.getElementsByTag("title");
                        // A page without a title element counts as a failure.
                        if(e.size()==0) {
                            callback.failure(null);
                            return;
                        }

                        String title = e.get(0).text();
                        //使用Css选择器获取描述
                        String description =  doc.select("meta[name=description]").attr("content");
                        JSONObject jo=new JSONObject();
                        jo.put("mime","link");
                        JSONObject js=new JSONObject();
                        js.put("title",title);
                        js.put("url",linkUrl);
                        js.put("description",description);
                        js.put("linkUrl",linkUrl);
                        jo.put("data",js);
                        callback.success(jo.toString(),null);

                    } catch (Exception e) {
                        // Any error, such as a timeout, a bad URL or a JSON error, ends in
                        // failure(null).
                        e.printStackTrace();
                            callback.failure(null);
                    }
                }
            }
        });
        mThread.start();
    }
}
