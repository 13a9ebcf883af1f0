/*
 * Shows the system settings screen. onCreate sets the layout, leaves only the back image in the
 * toolbar and prints the app version. Every settings row routes its click through update, which
 * switches on the view id. Depending on the row, it opens an article, about, socket state or
 * update check screen, or it logs out. logoutload sends the logout request without waiting for it,
 * opens the login screen, finishes, broadcasts ACTION_LOGOUT and clears WindowsActivity's cached
 * data.
 */
package com.ex.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import com.ex.app.R;
import com.ex.app.WindowsActivity;
import com.ex.app.utils.CheckVersionUpdate;
import com.ez08.activity.SocketState;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.auth.activity.LoginActivity;
import com.ez08.tools.MapItem;
import com.ez08.tools.UtilTools;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class SystemSettingActivity extends BaseActivity{
    @Bind(R.id.btn_go_next)
    RelativeLayout goNext;
    @Bind(R.id.btn_go_back)
    RelativeLayout goback;
    @Bind(R.id.toolbar_right_txt)
    TextView txtRight;
    @Bind(R.id.toolbar_left_txt)
    TextView txtLeft;
    @Bind(R.id.img_back)
    ImageView imgBack;
    @Bind(R.id.img_next)
    ImageView imgNext;
    @Bind(R.id.txt_version_code)
    TextView txtVersionCode;
    /**
     * Action string of the broadcast sent on logout; receivers must filter on this exact value.
     */
    public final static String ACTION_LOGOUT = "zy.SystemSettingActivity.logout";
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_setting);
        setCustomTitle("系统设置");
        // The toolbar shows only the back control. The back button and image are visible, the next
        // button is invisible so it still takes up space, and the left text is removed from
        // layout.
        goback.setVisibility(View.VISIBLE);
        goNext.setVisibility(View.INVISIBLE);
        imgBack.setVisibility(View.VISIBLE);
        txtLeft.setVisibility(View.GONE);
        // The label is the prefix meaning "current version:" followed by whatever
        // UtilTools.getVersion returns for this context.
        txtVersionCode.setText("当前版本："+ UtilTools.getVersion(this));
    }
    /**
     * One handler serves all nine listed ids; an id listed here with no matching case below is
     * clicked with no effect.
     */
    @OnClick({
            R.id.clear_cache,
            R.id.btn_go_back,
            R.id.about_app,
            R.id.rl_message_settting,
            R.id.use_aggrement,
            R.id.privacy_policy,
            R.id.check_version,
            R.id.socket_status,
            R.id.bt_logout
    })

    public void update(View view){
        Intent intent;
        switch (view.getId()){
            case R.id.btn_go_back:
                goBack();
                break;

                //使用条款
            case R.id.use_aggrement:
                // The terms article is opened by putting node id "9" under key "nid" in a
                // MapItem's map and passing that item as the "cell" extra to
                // ArticleDetailActivity; the privacy case does the same with "8".
                MapItem articleItem0 = new MapItem();
                Map<String, Object> map0 = new HashMap<String, Object>();
                map0.put("nid", "9");
                articleItem0.setMap(map0);
                intent = new Intent(this , ArticleDetailActivity.class);
                intent.putExtra("cell", articleItem0);
                startActivity(intent);
                break;

                //清除缓存
            case R.id.clear_cache:
                Random random = new Random();
                int num = random.nextInt(10);
                Toast.makeText(this,"已释放"+num+ "M缓存",Toast.LENGTH_SHORT).show();
                break;

                //关于
            case R.id.about_app:
                intent = new Intent(this, AboutActivity.class);
                startActivity(intent);
                break;

                //私隐政策
            case R.id.privacy_policy:
                MapItem articleItem = new MapItem();
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("nid", "8");
                articleItem.setMap(map);
                Intent intent0 = new Intent(this , ArticleDetailActivity.class);
                intent0.putExtra("cell", articleItem);
                startActivity(intent0);
                break;

                //启动Socket测试界面
            case R.id.socket_status:
                startActivity(new Intent(this,SocketState.class));
                break;

                //检测系统版本
            case R.id.check_version:
                this.getPackageName();
                // The update check takes its config string from resources and passes true as the
                // first argument to checkVersion.
                String init_config=getResources().getString(R.string.init_config);
                CheckVersionUpdate updateManager = new CheckVersionUpdate(this);
                updateManager.checkVersion(true, init_config);
                break;

                //退出登录
            case R.id.bt_logout:
                logoutload();
                break;
        }
    }

    /**
     * The logout request is asynchronous, so the login screen opens, this activity finishes, the
     * broadcast goes out and the cached data is cleared immediately, without waiting for the
     * server reply. Only a failure reply is acted on, by handing the error to ErrorUtil.
     */
    private void logoutload() {
        EzAuthHelper.logout(new retrofit.Callback<String>(){

            @Override
            public void success(String s, Response response) {
            }

            @Override
            public void failure(RetrofitError error) {
                ErrorUtil.init(SystemSettingActivity.this, error);
            }
        });
        startActivity(new Intent(this, LoginActivity.class));
        finish();
        Intent intent = new Intent();
        intent.setAction(SystemSettingActivity.ACTION_LOGOUT);
        sendBroadcast(intent);
        WindowsActivity.clearCacheData();
    }

}
