/*
 * Static gateway to the qz17 zone REST endpoints. init builds the API proxy for an endpoint, and
 * the request methods pass their arguments, often with the login cookie from EzAuthHelper, to that
 * proxy together with the caller's callback. init must run before any request, because every
 * request goes through mZoneApi. initTerms keeps a shared map of all terms keyed by termID, and
 * saveNode2Location writes one MapItem to external storage and announces it on the EventBus.
 */
package com.ez08.module.qz17;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.qz17.model.EzDrupalTerm;
import com.ez08.module.qz17.net.Qz17ZoneApi;
import com.ez08.module.zone.model.SaveNodeBus;
import com.ez08.net.http.RestApiCreater;
import com.ez08.tools.MapItem;
import com.ez08.tools.SystemUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class Qz17ZoneHelper {
    private static Qz17ZoneHelper instance;
    /**
     * Public cache filled by initTerms; it stays empty until that request succeeds.
     */
    public static Map<String,EzDrupalTerm> mTermMap = new HashMap<>();
    private static Context mContext;
    private static String mEndpoint;
    private static Qz17ZoneApi mZoneApi;

    /**
     * A repeated call keeps the same instance but replaces the context, endpoint and proxy, so
     * later requests go to the newest endpoint.
     */
    public static void init(Context context, String endpoint) {
        if (instance == null) {
            instance = new Qz17ZoneHelper();
        }
        mContext =  context;
        mEndpoint =  endpoint;
        mZoneApi = RestApiCreater.createRestApi(endpoint, Qz17ZoneApi.class);
    }

    //获取我关注的items
    public static void getFollowItems(String tid,int page,Callback<String> callback){
        mZoneApi.getQz17ZoneItem(tid,page,callback);
    }

    //获取qz17items
    public static void getQz17Items(String filters,String name,int page,Callback<String> callback){
        mZoneApi.getQz17Items(filters,name,page,callback);
    }

    //获取qz17UserItems
    public static void getQz17UserItems(String filters,int page,Callback<String> callback){
        mZoneApi.getQz17UserItems(EzAuthHelper.getCookie(),filters,page,callback);
    }

    //获取我的关注
    public static void getQz17FollowedList(String uid, int page, Callback<String> callback) {
        // An empty uid shows a missing-parameter message instead of sending a request, so the
        // callback is never called in that case.
        if (TextUtils.isEmpty(uid)){
            SystemUtils.show_msg(mContext,"缺少必要参数-username");
        }else{
            mZoneApi.getQz17Followedlist(EzAuthHelper.getCookie(), uid, page, callback);
        }
    }

    //获取关注列表
    public static void getQz17FollowList(String uid, int page, Callback<String> callback) {
        if (TextUtils.isEmpty(uid)){
            SystemUtils.show_msg(mContext,"缺少必要参数-username");
        }else{
            mZoneApi.getQz17Followlist(EzAuthHelper.getCookie(), uid, page, callback);
        }
    }

    //获取点赞列表
    public static void getQz17Likelist(String uid, int page, Callback<String> callback) {
        if (TextUtils.isEmpty(uid)){
            // Same guard as the follow lists: an empty id shows the message and sends nothing.
            SystemUtils.show_msg(mContext,"缺少必要参数-nid");
        }else{
            mZoneApi.getQz17Likelist(uid, page, callback);
        }
    }

    //获取用户标签
    public static void getQz17Terms(String vid ,Callback<String> callback){
        mZoneApi.getQz17Terms(EzAuthHelper.getCookie(),vid, callback);
    }

    //获取全部标签
    public static void getQz17AllTerms(Callback<String> callback){
        mZoneApi.getQz17AllTerms(EzAuthHelper.getCookie(),callback);
    }

    //加载全部标签并按termID缓存
    public static void initTerms(){
        mZoneApi.getQz17AllTerms(EzAuthHelper.getCookie(), new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                Gson gson = new Gson();
                List<EzDrupalTerm> ezDrupalTerms = gson.fromJson(s,new TypeToken<List<EzDrupalTerm>>(){}.getType());
                // The map is cleared only after a successful response has been parsed, so a failed
                // request keeps the old entries; when two terms share a termID, the later one
                // wins.
                mTermMap.clear();
                for (EzDrupalTerm term:ezDrupalTerms){
                    mTermMap.put(term.termID,term);
                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    //获取全部评论
    public static void getQz17Comments(String nid,Callback<String> callback){
        if (TextUtils.isEmpty(nid)){
            SystemUtils.show_msg(mContext,"缺少必须参数-nid");
        }else {
            mZoneApi.getQz17Comments(nid, callback);
        }
    }

    public static void saveNode2Location(MapItem item) {
        FileOutputStream fos = null;
        try {
            // Writes to node.text in the external storage root and replaces that file on each
            // call.
            fos = new FileOutputStream(
                    /*这里是获取SD卡的根路径 */
                    Environment.getExternalStorageDirectory().getPath()+"/node.text");
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(item);
            oos.flush();
            // Posted after flush so that listeners reading the file find the written object; if
            // writing throws, no event is posted.
            EventBus.getDefault().post(new SaveNodeBus());
            oos.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // fos is closed again in finally so that the file is released even when serialising
            // fails before oos.close.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }
}
