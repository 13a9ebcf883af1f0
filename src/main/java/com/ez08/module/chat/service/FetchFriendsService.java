/*
 * Started service that, when it is created, downloads the list of users the current account
 * follows and saves each one as a local user record tied to the logged-in uid. It then stops
 * itself after a non-empty reply or a failed request. onStartCommand only logs, so further start
 * requests while the service is alive do not fetch again.
 */
package com.ez08.module.chat.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.chat.bean.EzUser;
import com.ez08.module.zone.EzZoneHelper;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FetchFriendsService extends Service{
    private static final String TAG="FetchFriendsService";

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        getFriends();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e(TAG,"on start command");
        // START_STICKY asks the system to recreate the service if it is killed, and recreation
        // runs onCreate and therefore the fetch again.
        return START_STICKY;
    }

    private void getFriends(){
        // The request is keyed by the account name from EzAuthHelper. The callback runs later, so
        // onCreate returns before any data arrives.
        EzZoneHelper.showFollow(EzAuthHelper.getName(), new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                Log.e(TAG,s);
                if(!TextUtils.isEmpty(s)){
                    List<EzUser> userList=EzUser.getUsers(s);
                    for(EzUser user : userList){
                        // Each user is marked with relationship "0" and the current login uid
                        // before insertion, so the stored rows belong to this account.
                        user.setRelationShip("0");
                        user.setLoginUid(EzAuthHelper.getUid());
                        user.insertUserInfo(FetchFriendsService.this);
                    }
                    // Stops after a non-empty reply or a failure. An empty reply leaves the
                    // service running.
                    stopSelf();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // On failure the service stops without saving anything.
                Log.e(TAG,"fetch friends failed",error);
                stopSelf();
            }
        });
    }

}
