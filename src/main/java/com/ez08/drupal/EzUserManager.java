/*
 * Maps EzEntityManager's entity operations onto entities of type "user" keyed by "uid", and wraps
 * each returned EZDrupalEntity in an EzDrupalUser. Every read returns the wrapped result that
 * EzEntityManager hands back directly. It also forwards later results to the caller's callback,
 * wrapping success values the same way and passing failures through as the original RetrofitError.
 * Updates go straight to updateEntity with the caller's raw Callback.
 */
package com.ez08.drupal;

import com.ez08.module.auth.EzAuthHelper;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class EzUserManager {
    static final String tag = "EzUserManager";
    static final boolean D = true;

    public static int MIN_REQUEST_INTERVAL = 100;//获取user最短间隔
    public static String DEFAULT_USER_URL = "";//默认url

    /**
     * Fetches the listed uids. The returned list has one EzDrupalUser per entity in getEntitys'
     * direct result, in order, while the callback gets a freshly built list.
     */
    public static List<EzDrupalUser> getUsersInfo(List<String> uids, String url, long timeOut, Callback<List<EzDrupalUser>> callback) {
        List<EzDrupalUser> ezusers = new ArrayList<>();
        List<EZDrupalEntity> ezentities = EzEntityManager.getEntitys("user", "uid", uids, url, timeOut, new Callback<List<EZDrupalEntity>>() {
            @Override
            public void success(List<EZDrupalEntity> ezDrupalEntities, Response response) {
                List<EzDrupalUser> users = new ArrayList<EzDrupalUser>();
                for (int i = 0; i < ezDrupalEntities.size(); i++) {
                    users.add(new EzDrupalUser(ezDrupalEntities.get(i)));
                }
                callback.success(users, response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
        for(int i=0; i<ezentities.size(); i++) {
            ezusers.add(new EzDrupalUser(ezentities.get(i)));
        }
        return ezusers;
    }

    /**
     * Same as the list overload, but it passes null instead of a uid list and leaves getEntitys to
     * decide which users that selects.
     */
    public static List<EzDrupalUser> getUsersInfo(String url, long timeOut, Callback<List<EzDrupalUser>> callback) {
        List<EzDrupalUser> ezusers = new ArrayList<>();
        List<EZDrupalEntity> ezentities = EzEntityManager.getEntitys("user", "uid", null, url, timeOut, new Callback<List<EZDrupalEntity>>() {
            @Override
            public void success(List<EZDrupalEntity> ezDrupalEntities, Response response) {
                List<EzDrupalUser> users = new ArrayList<EzDrupalUser>();
                for (int i = 0; i < ezDrupalEntities.size(); i++) {
                    users.add(new EzDrupalUser(ezDrupalEntities.get(i)));
                }
                callback.success(users, response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
        for(int i=0; i<ezentities.size(); i++) {
            ezusers.add(new EzDrupalUser(ezentities.get(i)));
        }
        return ezusers;
    }

    public static EzDrupalUser getUserInfo(String uid, String url, long timeOut, final Callback<EzDrupalUser> callback) {
        EzDrupalUser ezuser = null;
        // A null or empty uid is replaced by EzAuthHelper.getUid(), so getUserInfo(null, url, t,
        // cb) and getUserInfo("", url, t, cb) both request that uid. Any other value, even
        // whitespace, is sent as given.
        EZDrupalEntity entity = EzEntityManager.getEntity("user", "uid", (uid == null || uid.equals("")) ? EzAuthHelper.getUid() : uid, url, timeOut, new Callback<EZDrupalEntity>() {
            @Override
            public void success(EZDrupalEntity ezDrupalEntity, Response response) {
                callback.success(new EzDrupalUser(ezDrupalEntity), response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
        // Returns null when getEntity gives no entity directly; the callback is handled
        // separately.
        if(entity != null)
            ezuser = new EzDrupalUser(entity);
        return ezuser;
    }

    /**
     * There is no EzDrupalUser wrapping here: the untyped Callback receives updateEntity's results
     * as they come.
     */
    public static boolean updateUserInfo(String url, EZDrupalEntity e, EzFileCallBack fileCallBack, Callback callback) {
        return EzEntityManager.updateEntity("user", "uid", url, e, fileCallBack, callback);
    }




    public static boolean updateLocalUserInfo(EzDrupalUser ezuserinfo, boolean local) {
        return true;
    }
}
