/*
 * Maps the generic entity operations of EzEntityManager onto entities of type "profile" keyed by
 * "pid", and wraps each returned EZDrupalEntity in an EzDrupalProfile. Reads both return a value
 * directly and report through the caller's callback. The callback's success receives wrapped
 * entities, and its failure gets the RetrofitError unchanged. Create, update and delete pass the
 * url, entity and file callback straight through and return EzEntityManager's boolean.
 */
package com.ez08.drupal;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class EzProfileManager {
    static final String tag = "EzProfileManager";
    static final boolean D = true;

    public static int MIN_REQUEST_INTERVAL = 100;//获取user最短间隔
    public static String DEFAULT_USER_URL = "";//默认url

    /**
     * Returns a profile built from whatever getEntity hands back directly, or null when that is
     * null. The callback is told separately, with a new wrapper for each success.
     */
    public static EzDrupalProfile getProfileInfo(String pid, String url, long timeOut, final Callback<EzDrupalProfile> callback) {
        EzDrupalProfile ezprofile = null;
        EZDrupalEntity entity = EzEntityManager.getEntity("profile", "pid", pid, url, timeOut, new Callback<EZDrupalEntity>() {
            @Override
            public void success(EZDrupalEntity ezDrupalEntity, Response response) {
                callback.success(new EzDrupalProfile(ezDrupalEntity), response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
        if(entity != null)
            ezprofile = new EzDrupalProfile(entity);
        return ezprofile;
    }

    /**
     * The returned list holds one EzDrupalProfile per entity in the list that getEntitys returns,
     * in the same order. The callback's success builds its own new list from the entities it is
     * given.
     */
    public static List<EzDrupalProfile> getProfilesInfo(List<String> pids, String url, long timeOut, Callback<List<EzDrupalProfile>> callback) {
        List<EzDrupalProfile> ezprofiles = new ArrayList<>();
        List<EZDrupalEntity> ezentities = EzEntityManager.getEntitys("profile", "pid", pids, url, timeOut, new Callback<List<EZDrupalEntity>>() {
            @Override
            public void success(List<EZDrupalEntity> ezDrupalEntities, Response response) {
                List<EzDrupalProfile> profiles = new ArrayList<EzDrupalProfile>();
                for (int i = 0; i < ezDrupalEntities.size(); i++) {
                    profiles.add(new EzDrupalProfile(ezDrupalEntities.get(i)));
                }
                callback.success(profiles, response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
        for(int i=0; i<ezentities.size(); i++) {
            ezprofiles.add(new EzDrupalProfile(ezentities.get(i)));
        }
        return ezprofiles;
    }

    /**
     * The boolean is createEntity's return value passed back unchanged. The created profile
     * arrives only through the callback, wrapped in an EzDrupalProfile.
     */
    public static boolean createProfile(String url, EZDrupalEntity e, EzFileCallBack fileCallBack, final Callback<EzDrupalProfile> callback) {
        boolean isNetConnect = EzEntityManager.createEntity("profile", "pid", url, e, fileCallBack, new Callback<EZDrupalEntity>() {
            @Override
            public void success(EZDrupalEntity entity, Response response) {
                EzDrupalProfile ezDrupalProfile = new EzDrupalProfile(entity);
                callback.success(ezDrupalProfile, response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
        return isNetConnect;
    }

    /**
     * Unlike the other calls, no key field is passed, and the callback is handed on as is, so it
     * receives deleteEntity's String result directly.
     */
    public static boolean deleteProfileInfo(String url, String id, Callback<String> callback) {
        return EzEntityManager.deleteEntity("profile", url, id, callback);
    }

    /**
     * 更新用户信息
     */
    public static boolean updateProfileInfo(String url, EZDrupalEntity e, EzFileCallBack fileCallBack, Callback callback) {
        // The raw Callback goes straight to updateEntity, so its success receives whatever
        // updateEntity reports, without an EzDrupalProfile wrapper.
        return EzEntityManager.updateEntity("profile", "pid", url, e, fileCallBack, callback);
    }


    public static boolean updateLocalUserInfo(EzDrupalUser ezuserinfo, boolean local) {
        return true;
    }

}
