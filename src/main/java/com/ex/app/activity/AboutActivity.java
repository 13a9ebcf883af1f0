/*
 * Shows the app's about screen. onCreate inflates the layout, fills in the version, support-phone
 * and title texts, and keeps the support number from resources in a field. click finishes the
 * screen for the back button. For the support row it asks for confirmation and then opens the
 * dialer with that stored number.
 */
package com.ex.app.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.ex.app.R;
import com.ez08.tools.UtilTools;

public class AboutActivity extends BaseActivity {

    /**
     * Support phone number, read from resources in onCreate and later used by the confirm dialog
     * in click, so dialing relies on onCreate having run first.
     */
    String tel;

    @Bind(R.id.version_code)
    TextView versionCode;
    @Bind(R.id.txt_kefu)
    TextView txtKefu;
    @Bind(R.id.txt_title)
    TextView txtTitle;


    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setCustomTitle("关于" + getResources().getString(R.string.app_name));
        versionCode.setText("当前版本：" + UtilTools.getVersion(this));
        tel = getResources().getString(R.string.tel);
        txtKefu.setText("客服电话：" + tel);
        getPackageName();
        txtTitle.setText(getResources().getString(R.string.app_name));
    }

    @OnClick({R.id.rl_kefus, R.id.btn_go_back})
    public void click(View view) {
        switch (view.getId()) {
            case R.id.rl_kefus:
                //点击跳转客服
                new AlertDialog.Builder(this).setTitle("拨打号码").setMessage("是否拨打" + tel + "?")
                        .setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        // ACTION_DIAL only opens the dialer with the number filled in; the user
                        // still has to place the call.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));

                        startActivity(intent);

                    }

                }).show();
                break;
            case R.id.btn_go_back:
                finish();
                break;
        }
    }
}
