/*
 * Shows a user's profile page: a header with nickname, avatar and follow counts, a follow button,
 * and an EzTableView listing that user's items. The uid comes from an "ezAction" MapItem or from
 * plain extras; onCreate starts the profile request, whose JSON reply setContentData parses into
 * the header and the username, and only then arms the two count labels, which open follow lists in
 * EzListActivity or in classes named by the optional properties MapItem. EventBus delivers
 * DeleteNodeEvent to refresh the list, so registering in onCreate is paired with unregistering in
 * onDestroy.
 */
package com.ez08.module.qz17.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.zone.EzZoneHelper;
import com.ez08.module.zone.model.DeleteNodeEvent;
import com.ez08.module.zone.view.EzFollowView;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.tools.MapItem;
import com.ez08.view.EzTableView;
import com.facebook.drawee.view.SimpleDraweeView;

import de.greenrobot.event.EventBus;

import ez08.com.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class MyMainActivity1 extends AppCompatActivity implements View.OnClickListener {
    private AppBarLayout appBarLayout;
    private EzTableView ezTableView;
    private String uid;
    private String url;
    private TextView left,right,name;
    private SimpleDraweeView headImage;
    private String imageurl;
    private String names;
    private String username;
    EzFollowView mFollow;
    private MapItem plist;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        plist = (MapItem) getIntent().getSerializableExtra("propreties");

        int layoutId ;
        // The properties may name a layout resource by its name; getIdentifier resolves it in this
        // app's package and returns 0 when no such layout exists, and a replacement layout needs
        // the view ids findViewById looks up.
        if(plist!=null && plist.getMap().containsKey("ezGoMyMainLayout")){
            layoutId = getResources().getIdentifier(plist.getMap().get("ezGoMyMainLayout").toString(),"layout",getPackageName());
            setContentView(layoutId);
        }else{
            setContentView(R.layout.activity_qz17_mymain1);
        }
        Intent intent = getIntent();
        MapItem mapItem = (MapItem) intent.getSerializableExtra("ezAction");


        // An ezAction MapItem supplies only uid; the headimage and name extras are read only when
        // it is absent.
        if(mapItem != null){
            uid = mapItem.getMap().get("uid").toString();
        }else{
            uid = intent.getStringExtra("uid");
            imageurl = intent.getStringExtra("headimage");
            names = intent.getStringExtra("name");
        }

        // The reply is JSON text for setContentData, which sets the header views and the username
        // used by the list links.
        EzZoneHelper.showUserProFile(uid,new retrofit.Callback<String>() {
            @Override
            public void success(String map, Response response) {
                setContentData(map);
            }

            @Override
            public void failure(RetrofitError error) {
                Toast.makeText(MyMainActivity1.this, "加载失败", Toast.LENGTH_SHORT).show();
            }
        });
        EventBus.getDefault().register(this);
        findViewById();

    }

    private void findViewById() {
        mFollow = (EzFollowView) findViewById(R.id.follow);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        CollapsingToolbarLayout collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        ezTableView = (EzTableView) findViewById(R.id.recyclerview);
        left = (TextView) findViewById(R.id.left);
        right = (TextView) findViewById(R.id.right);
        name = (TextView) findViewById(R.id.name);
        headImage = (SimpleDraweeView) findViewById(R.id.image);
        // On the signed-in user's own page the follow view is hidden; INVISIBLE keeps its space in
        // the layout.
        if (!EzAuthHelper.getUid().equals(uid)) {
            mFollow.setUid(uid);
        } else {
            mFollow.setVisibility(View.INVISIBLE);
        }
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Item list address for this uid, loaded by the table view together with the same
        // properties.
        url = EZGlobalProperties.USER_URL + "/userapi/qz-items?uid=" + uid ;
        ezTableView.setPlist(plist);
        ezTableView.setContentData(url);

    }

    /**
     * Called through EventBus for each posted DeleteNodeEvent while registered; reloading the
     * table drops the deleted item.
     */
    public void onEvent(DeleteNodeEvent event) {
        ezTableView.onRefresh();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.btn_go_back){
            finish();
        }else if(id == R.id.left){
            if(plist!= null && plist.getMap().containsKey("ezMainLeftAction")){
                try{
                    // The property value must be a fully qualified activity class name; if it
                    // cannot be loaded the stack trace is printed and nothing opens.
                    Class<?> clazz = Class.forName((String) plist.getMap().get("ezMainLeftAction"));
                    Intent intent = new Intent(this, clazz);
                    // uri, propreties and name are the keys EzListActivity reads, so a configured
                    // class gets the same extras; name is the username taken from the profile
                    // reply.
                    intent.putExtra("uri",getResources().getString(R.string.leftUrl));
                    intent.putExtra("propreties", plist);
                    intent.putExtra("name",username);
                    startActivity(intent);
                }catch(ClassNotFoundException e){
                    e.printStackTrace();
                }
            }else {
                // Without a configured class, the default EzListActivity opens with the qz17 left
                // url.
                Intent intent = new Intent(this, EzListActivity.class);
                intent.putExtra("uri", getResources().getString(R.string.qz17leftUrl));
                intent.putExtra("propreties", plist);
                intent.putExtra("name", username);
                startActivity(intent);
            }
        }else if(id == R.id.right){
            if(plist!= null && plist.getMap().containsKey("ezMainRightAction")){
                try{
                    Class<?> clazz = Class.forName((String) plist.getMap().get("ezMainRightAction"));
                    Intent intent = new Intent(this, clazz);
                    intent.putExtra("uri",getResources().getString(R.string.rightUrl));
                    intent.putExtra("propreties", plist);
                    intent.putExtra("name",username);
                    startActivity(intent);
                }catch(ClassNotFoundException e){
                    e.printStackTrace();
                }
            }else {
                Intent intent = new Intent(this, EzListActivity.class);
                intent.putExtra("uri", getResources().getString(R.string.qz17rightUrl));
                intent.putExtra("propreties", plist);
                intent.putExtra("name", username);
                startActivity(intent);
            }
        }
    }

    /**
     * Feeds the plain-extras path of onCreate; the url argument is stored as the headimage extra.
     */
    public static  Intent newIntent(Context context,String uid,String url,String name){
        Intent intent = new Intent(context,MyMainActivity1.class);
        intent.putExtra("uid",uid);
        intent.putExtra("headimage",url);
        intent.putExtra("name",name);
        return intent;
    }

    /**
     * Reads only the first object of the reply array; an empty array makes getJSONObject throw
     * JSONException, which is printed and leaves the header unchanged and the count labels without
     * listeners.
     */
    public void setContentData(String json){
        try {
            JSONArray jsonarray = new JSONArray(json);
            JSONObject jo = jsonarray.getJSONObject(0);
            Map<String, Object> map = toHashMap(jo);
            if(map.containsKey("nickname")){
                // A value that is an empty JSON array turns into "[]" through toString and is
                // shown as blank text instead.
                String names = map.get("nickname").toString().equals("[]")? "" : map.get("nickname").toString();
                name.setText(names);
            }
            if(map.containsKey("followcnt")){
                String counts = map.get("followcnt").toString().equals("[]")? "" : map.get("followcnt").toString();
                // With followcnt 12 the label reads "关注 : 12".
                left.setText("关注 : " +counts );
            }
            if(map.containsKey("followedcnt")){
                String counts = map.get("followedcnt").toString().equals("[]")? "" : map.get("followedcnt").toString();
                right.setText("粉丝 : " + counts );
            }
            if(map.containsKey("picture")){
                String picture = map.get("picture").toString().equals("[]")? "" : map.get("picture").toString();
                headImage.setImageURI(Uri.parse(picture));
            }
            if(map.containsKey("name")){
                // Unlike the other fields, name is kept even when it is "[]"; it becomes the name
                // extra when a count label is tapped.
                username = map.get("name").toString();

            }

            // Listeners are attached only after a parsed reply, so the list screens never start
            // before username is set.
            left.setOnClickListener(this);
            right.setOnClickListener(this);


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Copies only the top-level keys; nested objects and arrays stay as JSONObject or JSONArray
     * values, which is why setContentData compares their toString with "[]".
     */
    private static Map<String,Object> toHashMap(JSONObject jsonObject) throws JSONException
    {
        Map<String,Object> data = new HashMap<String, Object>();
        Iterator<String> it = jsonObject.keys();
        while(it.hasNext())
        {
            String key = String.valueOf(it.next());
            Object value = jsonObject.get(key);
            data.put(key, value);
        }
        return data;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate so the bus no longer holds this activity.
        EventBus.getDefault().unregister(this);
    }


}
