/*
 * Loads the terms of a vocabulary as a list of MapItem, using EzCacheHelper to keep the raw JSON
 * under the vid as key and EzDrupalHelper.getTerms for the network fetch. Both public methods
 * parse with EzParseJson2Map, store each fetched string before calling back, and pass null as the
 * Response.
 */
package com.ez08.drupal;

import android.content.Context;
import android.text.TextUtils;

import com.ez08.module.qz17.model.EzDrupalTerm;
import com.ez08.tools.EzCacheHelper;
import com.ez08.tools.EzParseJson2Map;
import com.ez08.tools.MapItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class EzVocabularyManager {
    public static void getVocabularys1(Context context,String vid,final Callback<List<MapItem>> callback){
        final EzCacheHelper mHelper = EzCacheHelper.getInstance(context);
        String cacheJson = mHelper.get(vid);
        // A cache hit is reported at once, but the request below is still sent. The callback can
        // therefore get success twice (cached, then fresh), or success followed by failure.
        if(!TextUtils.isEmpty(cacheJson)){
            List<MapItem> items  = EzParseJson2Map.paresJsonFromArray(cacheJson);
            callback.success(items,null);
        }
        EzDrupalHelper.getTerms(vid, new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                List<MapItem> items  = EzParseJson2Map.paresJsonFromArray(s);
                // The raw string is stored rather than the parsed list, so the next cache read
                // parses it again.
                mHelper.put(vid, s);
                callback.success(items,null);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * 获取vocabulary 有缓存则调用缓存，没缓存则网络请求
     */
    public static void getVocabularysCache1(Context context,String vid,final Callback<List<MapItem>> callback){
        final EzCacheHelper mHelper = EzCacheHelper.getInstance(context);
        String cacheJson = mHelper.get(vid);
        // An empty cache entry and a missing one both count as a miss. On a hit no request is
        // made, so this method never refreshes cached terms.
        if(!TextUtils.isEmpty(cacheJson)){
            List<MapItem> items  = EzParseJson2Map.paresJsonFromArray(cacheJson);
            callback.success(items,null);

        }else{
            EzDrupalHelper.getTerms(vid, new Callback<String>() {
                @Override
                public void success(String s, Response response) {
                    List<MapItem> items  = EzParseJson2Map.paresJsonFromArray(s);
                    mHelper.put(vid, s);
                    callback.success(items,null);
                }

                @Override
                public void failure(RetrofitError error) {
                    callback.failure(error);
                }
            });
        }

    }
    private static  List<EzDrupalTerm> parseJson(String cacheJson){
        Gson gson = new Gson();
        List<EzDrupalTerm> ezDrupalTerms = gson.fromJson(cacheJson,
                new TypeToken<List<EzDrupalTerm>>() {
                }.getType());
        return ezDrupalTerms;
    }
}
