/*
 * Compound view that inflates a personal-binding layout and shows whether the current EzAuthHelper
 * user has a phone number, WeChat or Weibo linked. Each state is shown as label text plus full or
 * half icon opacity. Clicks on those three icons go to a PlatformTool, whose UpdateState callback
 * re-runs update so the labels follow its notifications. The Alipay icon is dimmed once in init,
 * and its clicks trigger nothing.
 */
package com.ez08.module.bind;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ez08.module.auth.EzAuthHelper;

import ez08.com.R;

/**
 * 绑定页面的控件
 */
public class BindView extends FrameLayout implements View.OnClickListener {
    TextView wxTv, wbTv, aliTv, phoneTv;
    ImageView wxIv, wbIv, aliIv, phoneIv;
    PlatformTool platfromTool;

    /**
     * Every constructor chains into the three-argument one, so init runs exactly once per
     * instance.
     */
    public BindView(Context context) {
        this(context, null);
    }

    public BindView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BindView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater from = LayoutInflater.from(getContext());
        View view = from.inflate(R.layout.view_bind_personal, this);

        wxTv = (TextView) view.findViewById(R.id.weixin_tv);
        wbTv = (TextView) view.findViewById(R.id.weibo_tv);
        aliTv = (TextView) view.findViewById(R.id.alipay_tv);
        phoneTv = (TextView) view.findViewById(R.id.phone_tv);
        wxIv = (ImageView) view.findViewById(R.id.weixin_iv);
        wbIv = (ImageView) view.findViewById(R.id.weibo_iv);
        aliIv = (ImageView) view.findViewById(R.id.alipay_iv);
        phoneIv = (ImageView) view.findViewById(R.id.phone_iv);

        // update never touches the Alipay views, so this half opacity is permanent.
        aliIv.setAlpha(0.5f);

        //绑定 点击事件
        wbIv.setOnClickListener(this);
        wxIv.setOnClickListener(this);
        aliIv.setOnClickListener(this);
        phoneIv.setOnClickListener(this);

        //更新 绑定状态
        update();

        //平台 绑定工具集
        platfromTool = new PlatformTool(getContext(), new PlatformTool.UpdateState() {
            @Override
            public void notification() {
                update();
            }
        });
    }

    /**
     * 更新 绑定状态
     */
    public void update() {
        //手机号码
        if (!EzAuthHelper.getEZDrupalUser().getPhoneNum().equals("")) {
            phoneTv.setText("已绑定");
            phoneIv.setAlpha(1.0f);
        } else {
            phoneTv.setText("未绑定");
            phoneIv.setAlpha(0.5f);
        }
        //微信
        if (EzAuthHelper.getEZDrupalUser().getWeChat() != null) {
            wxTv.setText("已绑定");
            wxIv.setAlpha(1.0f);
        } else {
            wxTv.setText("未绑定");
            wxIv.setAlpha(0.5f);
        }
        //微博
        if (EzAuthHelper.getEZDrupalUser().getWeibo() != null) {
            wbTv.setText("已绑定");
            wbIv.setAlpha(1.0f);
        } else {
            wbTv.setText("未绑定");
            wbIv.setAlpha(0.5f);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.weixin_iv) {    //微信
            platfromTool.weixinPerformClick();
        } else if (id == R.id.weibo_iv) {    //微博
            platfromTool.weiboPerformClick();
        } else if (id != R.id.alipay_iv && id == R.id.phone_iv) {    //手机号码，支付宝不处理
            platfromTool.phonePerformClick();
        }
    }
}
