/*
 * Shows a user's wall. The header (nickname, follow and follower counts, avatar) is filled from an
 * asynchronous profile request, and an EzQzTableView lists that user's posts from a per-user URL.
 * Start-up data arrives in the "ezAction" MapItem that newIntent packs. Its optional "propreties"
 * map can swap the layout and choose which classes the count labels open. Node events reload the
 * list from IMDao under the same databaseUrl key that the publish screen receives, and the
 * EventBus registration made in onCreate is undone in onDestroy.
 */
package com.ez08.module.newzone;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.chat.activity.TalkActivity1;
import com.ez08.module.chat.bean.EzChatInfo;
import com.ez08.module.chat.tools.ToastUtil;
import com.ez08.module.newzone.bean.EzZoneItem;
import com.ez08.module.newzone.database.IMDao;
import com.ez08.module.newzone.view.EzQzTableView;
import com.ez08.module.qz17.activity.EzListActivity;
import com.ez08.module.zone.EzZoneHelper;
import com.ez08.module.zone.model.DeleteNodeEvent;
import com.ez08.module.zone.model.NodeEvent;
import com.ez08.module.zone.view.EzFollowView;
import com.ez08.tools.MapItem;
import com.ez08.tools.NetworkUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import de.greenrobot.event.EventBus;

import ez08.com.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class EzQzMyWallActivity extends AppCompatActivity implements View.OnClickListener{
    private SimpleDraweeView headImage;
    private TextView name,left,right;
    private ImageView sendNode;
    private AppBarLayout appBarLayout;
    private EzQzTableView ezTableView;
    private String uid;
    /**
     * Key for this wall's cached rows in IMDao. NewPublishActivity receives it and both onEvent
     * handlers query with it, so the three uses must stay identical.
     */
    private String databaseUrl;
    private String url;
    private EzFollowView mFollow;
    /**
     * Optional configuration taken from ezAction's "propreties" entry. It may be null, so onCreate
     * and onClick check it before reading keys.
     */
    private MapItem plist;
    private IMDao dao;
    private String imageurl;
    private String names;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The intent must carry "ezAction", normally built by newIntent; otherwise action is null
        // and the next line throws.
        MapItem action =  (MapItem)getIntent().getSerializableExtra("ezAction");
        plist = (MapItem) action.getMap().get("propreties");

        if(plist != null && plist.getMap().containsKey("ezGoMyMainLayout")){
            // The configured value is a layout resource name resolved at runtime. Whatever layout
            // it picks must still contain every id that findViewById looks up.
            int id = getResources().getIdentifier(plist.getMap().get("ezGoMyMainLayout").toString(), "layout", getPackageName());
            setContentView(id);
        }else {
            setContentView(R.layout.activity_ezqzmywall);
        }

        // Paired with unregister in onDestroy. The handlers use dao, ezTableView and databaseUrl,
        // which findViewById sets later in this method.
        EventBus.getDefault().register(this);
        names = (String) action.getMap().get("name");
        uid = (String) action.getMap().get("uid");
        imageurl = (String) action.getMap().get("headimage");
        // The result comes back in a later callback, by which time findViewById below has bound
        // the header views that setContentData writes. A failed request leaves the header as the
        // layout defines it.
        EzZoneHelper.showUserProFile(uid, new Callback<String>() {
            @Override
            public void success(String data, Response response) {
                setContentData(data);
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });

        findViewById();


    }
    /**
     * Builds the intent onCreate expects. The MapItem is read for "uid", "name", "headimage" and
     * an optional "propreties" entry.
     */
    public static Intent newIntent(Context context, MapItem key){
        Intent intent = new Intent(context,EzQzMyWallActivity.class);
        intent.putExtra("ezAction",key);
        return intent;
    }

    /**
     * Binds views and sets up uid-dependent behaviour, so it must run after onCreate has read uid.
     */
    private void findViewById() {
        mFollow = (EzFollowView) findViewById(R.id.follow);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        CollapsingToolbarLayout collapsingToolbarLayout =
                (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        ezTableView = (EzQzTableView) findViewById(R.id.recyclerview);
        left = (TextView) findViewById(R.id.left);
        right = (TextView) findViewById(R.id.right);
        name = (TextView)findViewById(R.id.name);
        headImage = (SimpleDraweeView) findViewById(R.id.image);
        sendNode = (ImageView) findViewById(R.id.send_node);

        TextView goSpeak = (TextView) findViewById(R.id.go_to_speak);
        goSpeak.setOnClickListener(this);

        View more = findViewById(R.id.more);
        // Following, chatting and profile details only apply to other users' walls
        if (TextUtils.isEmpty(uid) || EzAuthHelper.getUid().equals(uid)) {
            mFollow.setVisibility(View.INVISIBLE);
            goSpeak.setVisibility(View.GONE);
            more.setVisibility(View.GONE);
        } else {
            mFollow.setUid(uid);
        }
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        dao = IMDao.newInstance(EzQzMyWallActivity.this);
        // For example, uid "42" gives url "userapi/qz-items?uid=42" and databaseUrl
        // "userapi/qz-items?uid=4242".
        url = "userapi/qz-items?uid=" + uid;
        databaseUrl = url+uid;
        // The configuration is handed to the list before it is asked to load url.
        ezTableView.setPlist(plist);
        ezTableView.setContentData(url);
        sendNode.setOnClickListener(this);
    }

    /**
     * Starts EzDataActivity with the wall owner's name and uid taken from ezAction.
     */
    public void more(View view){
        startActivity(EzDataActivity.newIntent(this,names,uid));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_go_back) {
            finish();
        } else if (id == R.id.left) {
            // A configured "ezMainLeftAction" names the activity class to open. If that class
            // cannot be loaded, the exception is only printed and nothing opens. Without the key,
            // EzListActivity receives the same extras. The "name" extra is username from the
            // profile response; these labels get listeners only in setContentData, so this branch
            // runs only after a profile has been parsed.
            if(plist != null && plist.getMap().containsKey("ezMainLeftAction")){
                try {
                    Class<?> clickAction = Class.forName((String) plist.getMap().get("ezMainLeftAction"));
                    Intent intent = new Intent(EzQzMyWallActivity.this,clickAction);
                    intent.putExtra("uri",getResources().getString(R.string.qz17leftUrl));
                    intent.putExtra("propreties",plist);
                    intent.putExtra("name",username);
                    startActivity(intent);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }else {
                Intent intent = new Intent(EzQzMyWallActivity.this,EzListActivity.class);
                intent.putExtra("uri",getResources().getString(R.string.qz17leftUrl));
                intent.putExtra("propreties",plist);
                intent.putExtra("name",username);
                startActivity(intent);
            }
        } else if (id == R.id.right) {
            // Mirrors the left branch, using "ezMainRightAction" and the qz17rightUrl string.
            if(plist != null && plist.getMap().containsKey("ezMainRightAction")){
                try {
                    Class<?> clickAction = Class.forName((String) plist.getMap().get("ezMainRightAction"));
                    Intent intent = new Intent(EzQzMyWallActivity.this,clickAction);
                    intent.putExtra("uri",getResources().getString(R.string.qz17rightUrl));
                    intent.putExtra("propreties",plist);
                    intent.putExtra("name",username);
                    startActivity(intent);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }else {
                Intent intent = new Intent(EzQzMyWallActivity.this,EzListActivity.class);
                intent.putExtra("uri",getResources().getString(R.string.qz17rightUrl));
                intent.putExtra("propreties",plist);
                intent.putExtra("name",username);
                startActivity(intent);
            }
        } else if (id == R.id.send_node) {
            // Passing databaseUrl lets the publish screen store new posts under the key that
            // onEvent reloads.
            startActivity(NewPublishActivity.newIntent(EzQzMyWallActivity.this,"entity_node" ,databaseUrl,"0",uid,""));
        } else if (id == R.id.go_to_speak) {
            createPrivateChat(uid,imageurl,names);
        }
    }

    /**
     * Without a network it shows a toast and returns before any chat request. Once the chat
     * exists, it opens in TalkActivity1 as a Parcelable extra.
     */
    private void createPrivateChat(String uid,String avatar,String name){
        if(!NetworkUtils.isNetworkAvaliable(this)) {
            ToastUtil.show("无可用网络");
            return;
        }
        EzChatInfo.createPrivateChat(EzAuthHelper.getUid(),uid,avatar,name,new EzChatInfo.PrivateChatCallback() {
            @Override
            public void onPrivateChatCreated(EzChatInfo chatInfo) {
                Intent intent =new Intent(EzQzMyWallActivity.this, TalkActivity1.class);
                intent.putExtra("ezChatInfo",(Parcelable) chatInfo);
                startActivity(intent);
            }
        },this);
    }

    /**
     * 设置用户资料内容
     */
    private String username;
    /**
     * Expects a JSON array whose first element holds the profile. An empty array or malformed JSON
     * throws JSONException, which is printed, and no field has been set at that point.
     */
    public void setContentData(String responseStr){
        try {
            JSONArray jsonArray = new JSONArray(responseStr);
            JSONObject data = jsonArray.getJSONObject(0);
            Map<String,Object> map = toHashMap(data);

            if (map.containsKey("nickname")) {

                String nameValue = map.get("nickname").toString();
                // A field sent as an empty JSON array stringifies to "[]", so it is shown as empty
                // text; a nickname of [] therefore displays as "".
                nameValue = nameValue.equals("[]") ? "" : nameValue;
                name.setText(nameValue);
            }
            if (map.containsKey("followcnt")) {

                String leftvalue = map.get("followcnt").toString();
                leftvalue = leftvalue.equals("[]") ? "" :leftvalue;
                left.setText("关注 : "+leftvalue);
            }

            if (map.containsKey("followedcnt")) {
                String rightvalue = map.get("followedcnt").toString();
                rightvalue = rightvalue.equals("[]") ? "" :rightvalue;
                right.setText("粉丝 : "+rightvalue);
            }
            if (map.containsKey("picture")) {

                String picvalue = map.get("picture").toString();
                picvalue = picvalue.equals("[]") ? "" :picvalue;
                // An empty picture value becomes Uri.parse("").
                headImage.setImageURI(Uri.parse(picvalue));
            }
            if (map.containsKey("name")) {
                username = map.get("name").toString();
            }
            // Attaching the listeners only after a successful parse keeps the count labels from
            // being tapped before username has had a chance to be filled.
            left.setOnClickListener(this);
            right.setOnClickListener(this);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies only the top level. Nested values stay JSONObject or JSONArray instances, which is
     * why callers compare their toString output with "[]".
     */
    private static Map<String, Object> toHashMap(JSONObject object) throws JSONException {
        Map<String, Object> data = new HashMap<>();

        Iterator<?> keysItr = object.keys();
        while (keysItr.hasNext()) {
            String key = String.valueOf(keysItr.next());
            Object value = object.get(key);
            data.put(key, value);
        }
        return data;
    }

    /**
     * Both event types trigger the same reload: rows cached under databaseUrl are read from IMDao
     * and handed to the list.
     */
    public void onEvent(DeleteNodeEvent event) {
        List<EzZoneItem> itemList = dao.getQzHistory("url",new String[]{databaseUrl},null);
        ezTableView.updateItems(itemList);
    }

    public void onEvent(NodeEvent event) {
        List<EzZoneItem> itemList = dao.getQzHistory("url",new String[]{databaseUrl},null);
        ezTableView.updateItems(itemList);
    }

    @Override
    protected void onDestroy() {
        // Unregistering here matches the register call in onCreate, so the bus stops delivering
        // events to the destroyed activity.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
