/*
 * Receives the result of a WeChat Pay request. The activity builds an API client for the app id
 * and passes both its launch intent and any later intent to handleIntent, which calls onResp. For
 * a pay response, code 0 shows a success toast and marks the order in PayActivity.orderId as paid
 * on the server. Codes -1 and -2 show failure and cancel messages, and the activity finishes for
 * every pay response. The server update sets the pay status field to "1". On success it posts a
 * ServiceEvent for subscribers.
 */
package com.dorvitro.app.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.ex.app.Constants;
import com.ex.app.activity.ErrorUtil;
import com.ex.app.activity.PayActivity;
import com.ex.app.event.ServiceEvent;
import com.ez08.drupal.EZDrupalEntity;
import com.ez08.module.chat.tools.ToastUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "WXPayEntryActivity";

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, Constants.APP_ID);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent in step with the intent just handled when
        // the activity is reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }


    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);
        // Responses of other types are ignored, and the activity stays open for them.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (resp.errCode == 0) {
                ToastUtil.show("支付成功");
                updateNode(PayActivity.orderId);
            } else if (resp.errCode == -1) {
                ToastUtil.show("支付失败，请重试");
            } else if (resp.errCode == -2) {
                ToastUtil.show("取消支付");
            }
            // Reached for every pay result code. Codes other than 0, -1 and -2 close the activity
            // without a toast.
            finish();
        }
    }

    /**
     * Builds an update for the "entity_patient_vist_subscribe" endpoint, keyed by the "id" field
     * with the given order id. Only the type and the pay status field are sent.
     */
    private void updateNode(String orderId){
        EZDrupalEntity ezDrupalEntity = new EZDrupalEntity();
        ezDrupalEntity.setUrl("entity_patient_vist_subscribe");
        ezDrupalEntity.setIDName("id");
        ezDrupalEntity.setId(orderId);
        final Map<String,Object> fields = new HashMap<>();
        fields.put("type","patient_vist_subscribe");
        fields.put("field_fzyy_pay_status","1");
        ezDrupalEntity.setFields(fields);
        ezDrupalEntity.updateNode(new Callback() {
            @Override
            public void success(Object o, Response response) {
                ToastUtil.show("支付完成");
                EventBus.getDefault().post(new ServiceEvent());
                finish();
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // A failed update is passed to ErrorUtil with this activity and logged. Unlike
                // success, this path does not call finish itself.
                ErrorUtil.init(WXPayEntryActivity.this, retrofitError);
                Log.e("", retrofitError.toString());
            }
        });
    }
}
