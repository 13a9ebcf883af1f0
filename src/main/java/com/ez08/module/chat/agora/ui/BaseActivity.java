package com.ez08.module.chat.agora.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.ez08.EZApplication;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.chat.agora.model.CurrentUserSettings;
import com.ez08.module.chat.agora.model.EngineConfig;
import com.ez08.module.chat.agora.model.EngineEventHandler;
import com.ez08.module.chat.agora.model.WorkerThread;

import io.agora.rtc.RtcEngine;

/**
 * Base of the agora screens. After the subclass's onCreate has set its views, the application's
 * worker thread is started and initUIandEvent runs; deInitUIandEvent runs when the screen is
 * destroyed.
 */
public abstract class BaseActivity extends AppCompatActivity {

    private boolean mUIandEventReady = false;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        ((EZApplication) getApplication()).initWorkerThread();
        // The login uid is the uid in the channel, so member lists can mark this user online.
        config().mUid = loginUid();
        initUIandEvent();
        mUIandEventReady = true;
    }

    protected abstract void initUIandEvent();

    protected abstract void deInitUIandEvent();

    @Override
    protected void onDestroy() {
        if (mUIandEventReady) {
            mUIandEventReady = false;
            deInitUIandEvent();
        }
        super.onDestroy();
    }

    /**
     * The login uid as a number; 0 (the engine picks one) when there is none.
     */
    private int loginUid() {
        String uid = EzAuthHelper.getUid();
        if (uid != null) {
            try {
                return Integer.parseInt(uid.trim());
            } catch (NumberFormatException e) {
                // not numeric
            }
        }
        return 0;
    }

    protected WorkerThread worker() {
        return ((EZApplication) getApplication()).getWorkerThread();
    }

    protected RtcEngine rtcEngine() {
        return worker().getRtcEngine();
    }

    protected EngineConfig config() {
        return worker().getEngineConfig();
    }

    protected EngineEventHandler event() {
        return worker().eventHandler();
    }

    protected CurrentUserSettings vSettings() {
        return EZApplication.mVideoSettings;
    }

    public void showLongToast(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
            }
        });
    }
}
