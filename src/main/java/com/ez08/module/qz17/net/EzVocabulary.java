/*
 * Holds a vocabulary id and fetches that vocabulary's terms through Qz17ZoneHelper, handing the
 * raw response string to the caller. Call setVid before getTerms, or a null id is sent.
 */
package com.ez08.module.qz17.net;

import com.ez08.drupal.EZDrupalEntity;
import com.ez08.module.qz17.Qz17ZoneHelper;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class EzVocabulary {
    private String mVid;
    private EZDrupalEntity mNode;

    public void  setVid(String vid){
        this.mVid = vid;
    }

    /**
     * On success, the response string and Response reach the caller's callback unchanged. The
     * request uses whatever mVid holds at call time.
     */
    public void getTerms(final Callback<String> callback){
        Qz17ZoneHelper.getQz17Terms(mVid, new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                callback.success(s,response);
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }
}
