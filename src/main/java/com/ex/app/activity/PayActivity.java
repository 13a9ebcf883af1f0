package com.ex.app.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.ex.app.Constants;
import com.ex.app.R;
import com.ex.app.event.ServiceEvent;
import com.ex.app.utils.ApiUtil;
import com.ex.app.utils.ClickFilter;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.chat.tools.ToastUtil;
import com.ez08.tools.DiaLogProgressUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Pays a visit appointment (patient_vist_subscribe) with WeChat Pay.
 * <p>
 * Extras: "orderId" (String, the appointment id) and "finaltotalprice" (the price in yuan, a
 * Double passed as Serializable). The order id is kept in the static
 * {@link #orderId}, which WXPayEntryActivity reads when WeChat reports the result.
 * <p>
 * "微信支付" posts userapi/zfborder/get_wx_orderinfo (out_trade_no = order id, total_fee = price in
 * fen). The answer is WeChat's payment request: appid, partnerid, prepayid, package, noncestr,
 * timestamp, sign; it is sent to the WeChat app as a PayReq (without the WeChat app the SDK refuses
 * it and the order stays unpaid). When the payment has been recorded (ServiceEvent) the screen
 * closes.
 */
public class PayActivity extends BaseActivity {

    public static String orderId;

    private double price;
    private IWXAPI api;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        setCustomTitle("支付");
        orderId = getIntent().getStringExtra("orderId");
        price = (Double) getIntent().getSerializableExtra("finaltotalprice");
        TextView txtMoney = (TextView) findViewById(R.id.txt_pay_money);
        txtMoney.setText(String.format(Locale.CHINA, "￥%.2f", price));
        api = WXAPIFactory.createWXAPI(this, Constants.APP_ID);
        api.registerApp(Constants.APP_ID);
        findViewById(R.id.bt_wx_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickFilter.isCanClick()) {
                    payByWx();
                }
            }
        });
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEventMainThread(ServiceEvent event) {
        finish();
    }

    private void payByWx() {
        if (orderId == null || orderId.isEmpty()) {
            ToastUtil.show("订单信息有误");
            return;
        }
        String totalFee = String.valueOf(Math.round(price * 100));
        DiaLogProgressUtils.getDialogProgressUtils().showBusyDialog(this);
        ApiUtil.userApi.getWxOrderinfo(orderId, totalFee, EzAuthHelper.getToken(), EzAuthHelper.getCookie(), new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                try {
                    JSONObject json = new JSONObject(s);
                    PayReq req = new PayReq();
                    req.appId = json.getString("appid");
                    req.partnerId = json.getString("partnerid");
                    req.prepayId = json.getString("prepayid");
                    req.packageValue = json.optString("package", "Sign=WXPay");
                    req.nonceStr = json.getString("noncestr");
                    req.timeStamp = json.getString("timestamp");
                    req.sign = json.getString("sign");
                    // The SDK hands the request to the WeChat app; without it nothing is paid.
                    if (!api.sendReq(req)) {
                        ToastUtil.show("请先安装微信");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.show("获取支付信息失败");
                }
            }

            @Override
            public void failure(RetrofitError error) {
                ErrorUtil.init(PayActivity.this, error);
            }
        });
    }
}
