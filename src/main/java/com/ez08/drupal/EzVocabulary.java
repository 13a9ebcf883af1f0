/*
 * Holds a vocabulary id and fetches its terms through EzZoneHelper.getTerm, relaying the raw
 * String result or the RetrofitError to the caller. setVid must be called before getTerms, which
 * otherwise passes a null id.
 */
package com.ez08.drupal;

import com.ez08.module.zone.EzZoneHelper;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class EzVocabulary {
    private String mVid;
    private EZDrupalEntity mNode;

    public void setVid(String vid) {
        mVid = vid;
    }

    public void getTerms(final Callback<String> callback) {
        EzZoneHelper.getTerm(mVid, new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                callback.success(s, response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }
}
