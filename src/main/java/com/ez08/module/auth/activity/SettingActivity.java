/*
 * Settings screen that routes each row tap to a destination. The agreement, privacy and about rows
 * load a plist from assets and open whichever activity that plist names. The endpoint and
 * socket-state rows open fixed activities, the update row only shows a toast, and the clear-cache
 * row asks for confirmation before wiping chat history. The plist from pariseConfig supplies both
 * the target class name and the extra handed to the opened screen. The database helper is obtained
 * only when a clear is confirmed, and onDestroy closes it if it was set.
 */
package com.ez08.module.auth.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ez08.activity.EzSettingEndpointActivity;
import com.ez08.activity.SocketState;
import com.ez08.activity.TextViewActivity;
import com.ez08.module.chat.database.IMDBHelper;
import com.ez08.module.chat.database.IMDao;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.tools.EZLOG;
import com.ez08.tools.EzPlistHandler;
import com.ez08.tools.MapItem;

import ez08.com.R;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

@SuppressWarnings("ALL")
public class SettingActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Clickable rows wired to onClick in onCreate; their ids decide which branch runs there.
     */
    private LinearLayout use_aggrement, private_aggrement, about_app, mClearCache;
    private RelativeLayout software_update;
    private Context mContext;
    /**
     * Set only by the confirm button of the clear-cache dialog, so it stays null unless a clear
     * happened.
     */
    private IMDBHelper helper;
    /**
     * Row that opens the socket-state screen; it is shown only in debug builds, see onCreate.
     */
    private View mSocketState;

    private boolean isSwitchOn ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ez_setting);
        mContext = this;
        use_aggrement = (LinearLayout) findViewById(R.id.use_aggrement);
        private_aggrement = (LinearLayout) findViewById(R.id.private_aggrement);
        software_update = (RelativeLayout) findViewById(R.id.software_update);
        about_app = (LinearLayout) findViewById(R.id.about_app);
        mClearCache = (LinearLayout) findViewById(R.id.clear_cache);
        mSocketState = findViewById(R.id.ll_net_state);
        findViewById(R.id.change_endpoint).setOnClickListener(this);
        mClearCache.setOnClickListener(this);
        use_aggrement.setOnClickListener(this);
        private_aggrement.setOnClickListener(this);
        software_update.setOnClickListener(this);
        about_app.setOnClickListener(this);
        mSocketState.setOnClickListener(this);

        TextView textView = (TextView) findViewById(R.id.toolbar_title);
        textView.setText("设置");
        View goBack = findViewById(R.id.btn_go_back);
        goBack.setOnClickListener(this);
        goBack.setVisibility(View.VISIBLE);
        // The socket-state row is a diagnostic entry: it is visible when EZLOG.DEBUG is on and
        // otherwise GONE, so it takes no layout space.
        if (EZLOG.DEBUG){
            mSocketState.setVisibility(View.VISIBLE);
        }else {

            mSocketState.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {


        // All branches share one dispatch on the view id; plist and activity are filled in only by
        // the three plist-driven rows.
        MapItem plist = null;
        String activity = null;
        if (v.getId() == R.id.btn_go_back) {
            finish();
        } else if (v.getId() == R.id.clear_cache) {
            showClearDialog();
        } else if (v.getId() == R.id.use_aggrement) {
            // pariseConfig returns null on any read or parse failure, and in that case the tap
            // does nothing.
            plist = pariseConfig("service.xml");
            if (plist != null) {
                // The plist's ezDefaultCellAction map holds a targetClass value, which is a key
                // into EZGlobalProperties.activityMap; the mapped string is the class name given
                // to Class.forName. The whole parsed plist is passed on as the cell extra, so the
                // target screen receives the full entry.
                activity = ((MapItem) plist.getMap().get("ezDefaultCellAction")).getMap().get("targetClass").toString();
                Intent intent = new Intent();
                try {


                    intent.setClass(this, Class.forName(EZGlobalProperties.activityMap.get(activity)));
                    intent.putExtra("cell", plist);
                    startActivity(intent);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }


            }
        } else if (v.getId() == R.id.private_aggrement) {
            // Same lookup as the agreement row, driven by secret.xml instead of service.xml.
            plist = pariseConfig("secret.xml");
            if (plist != null) {
                activity = ((MapItem) plist.getMap().get("ezDefaultCellAction")).getMap().get("targetClass").toString();
                Intent intent = new Intent();
                try {
                    intent.setClass(this, Class.forName(EZGlobalProperties.activityMap.get(activity)));
                    intent.putExtra("cell", plist);
                    startActivity(intent);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        } else if (v.getId() == R.id.software_update) {

            // The version shown in this toast is a fixed literal; it is not read from the package
            // info.
            Toast.makeText(this, "已经是最新版本\n版本号    " + "1.0.0", Toast.LENGTH_LONG).show();

        } else if (v.getId() == R.id.about_app) {

            // Same plist-driven lookup, using about.xml.
            plist = pariseConfig("about.xml");
            if (plist != null) {
                activity = ((MapItem) plist.getMap().get("ezDefaultCellAction")).getMap().get("targetClass").toString();
                Intent intent = new Intent();

                try {
                    intent.setClass(this, Class.forName(EZGlobalProperties.activityMap.get(activity)));
                    intent.putExtra("cell", plist);
                    startActivity(intent);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }

            }

        }else if (v.getId() == R.id.change_endpoint){
            Intent intent = new Intent(this, EzSettingEndpointActivity.class);
            startActivity(intent);
        }else if (v.getId() == R.id.ll_net_state){
            Intent intent = new Intent(this, SocketState.class);
            startActivity(intent);
        }
    }





    /**
     * 清除缓存弹框
     */
    protected void showClearDialog() {

        // Confirming clears the chat history through IMDao and keeps an IMDBHelper in helper so
        // that onDestroy can close it; the cancel button does nothing.
        new AlertDialog.Builder(mContext)
                .setTitle("清除缓存")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        helper = IMDBHelper.getInstance(mContext);
                        IMDao.getInstance(SettingActivity.this).clearChatHistory();
                        Toast.makeText(mContext, "清除成功", Toast.LENGTH_LONG).show();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }

                }).setMessage("清除缓存功能会清除所有聊天记录以及图片缓存，是否继续?").show();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The guard is needed because helper is assigned only when the user confirmed a clear.
        if (helper != null) {
            helper.close();
        }
    }

    Handler handler = new Handler(){
        public void handleMessage(Message msg){
            Intent intent = (Intent) msg.obj;
            startActivity(intent);
        }
    };

    /*
        读取assets中的plist配置文件
     */
    private MapItem pariseConfig(String path) {
        // Parses an assets file with SAX, and EzPlistHandler builds the MapItem tree. Any
        // IOException, parser configuration error or SAX error is printed and null is returned.
        // The finally block closes the stream whether parsing succeeded or not.
        SAXParserFactory factory = SAXParserFactory.newInstance();
        InputStream inputStream = null;
        MapItem plist = null;
        try {
            SAXParser saxparser = factory.newSAXParser();
            EzPlistHandler plistHandler = new EzPlistHandler();

            inputStream = getAssets().open(path);
            saxparser.parse(inputStream, plistHandler);
            plist = plistHandler.getMapResult();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return plist;
    }


    /**
     * Has the public View-parameter signature that a layout onClick attribute needs; it opens the
     * text size screen.
     */
    public void changeTextSize(View v){
        Intent intent=new Intent(this,TextSizeActivity.class);
        startActivity(intent);
    }

    /**
     * Same signature pattern; it opens the text view screen.
     */
    public void viewText(View v){
        Intent intent=new Intent(this, TextViewActivity.class);
        startActivity(intent);
    }
}
