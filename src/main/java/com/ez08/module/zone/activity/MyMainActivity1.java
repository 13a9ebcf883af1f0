/*
 * Shows a user's profile page. onCreate picks either the default layout or one named in the
 * "propreties" MapItem extra, reads the uid, head image and name extras, and requests the profile
 * asynchronously. It then binds the views and loads the table from a URL built from the uid. The
 * request's success callback passes the response to setContentData, which parses the first JSON
 * object, fills the header views, stores the account name, and only then makes the two count
 * labels clickable. onClick opens a list screen for either label and forwards the MapItem and the
 * stored name.
 */
package com.ez08.module.zone.activity;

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

import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.zone.EzZoneHelper;
import com.ez08.module.zone.view.EzFollowView;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.tools.MapItem;
import com.ez08.view.EzTableView;
import com.facebook.drawee.view.SimpleDraweeView;

import ez08.com.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.Response;

/*
* 我的主页
* */
public class MyMainActivity1 extends AppCompatActivity implements View.OnClickListener {
    /**
     * Launch extras copied in onCreate; uid keys the profile request and the table URL, and
     * decides whether the follow control is shown.
     */
    private String uid, imageurl, names;
    private EzTableView ezTableView;
    private TextView left, right, name;
    private SimpleDraweeView headImage;
    /**
     * Account name from the profile's "name" field, forwarded as the "name" extra by onClick; it
     * stays null if the response lacks that key.
     */
    private String username;
    private AppBarLayout appBarLayout;
    EzFollowView mFollow;
    /**
     * Null when the launcher supplied no "propreties" extra; the layout choice and onClick check
     * for null, while the table view and started screens receive it as is.
     */
    private MapItem plist;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        plist = (MapItem) getIntent().getSerializableExtra("propreties");
        if (plist == null || !plist.getMap().containsKey("ezGoMyMainLayout")) {
            setContentView(R.layout.activity_mymain1);
        } else {
            // The configured value is a layout resource name looked up in this package, e.g.
            // "my_main" resolves to R.layout.my_main.
            int layoutid = getResources().getIdentifier(plist.getMap().get("ezGoMyMainLayout").toString(), "layout",
                    getPackageName());
            this.setContentView(layoutid);
        }
        Intent intent = getIntent();
        uid = intent.getStringExtra("uid");
        imageurl = intent.getStringExtra("headimage");
        names = intent.getStringExtra("name");

        // The success path calls setContentData, which writes to name, left, right and headImage,
        // so it relies on findViewById below having bound them. A failed request leaves the header
        // at its layout defaults and the count labels without listeners.
        EzZoneHelper.showUserProFile(uid, new retrofit.Callback<String>() {
            @Override
            public void success(String s, Response response) {
                setContentData(s);
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
        findViewById();
    }

    /**
     * Binds the views, wires the toolbar back arrow to finish, and starts the table loading from
     * USER_URL plus the personal list path with the uid as uid_raw.
     */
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

        // getUid() is the receiver, so a null uid extra compares unequal and still reaches setUid.
        // INVISIBLE rather than GONE keeps the control's space in the layout.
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
            public void onClick(View v) {
                MyMainActivity1.this.finish();
            }
        });
        // For uid 42 the URL ends in /userapi/personalquanzi?uid_raw=42; the uid is appended
        // without URL encoding.
        String url = EZGlobalProperties.USER_URL + "/userapi/personalquanzi?uid_raw=" + uid;
        //如果item 那儿带过来配置信息，那么传给ez 里面去
        ezTableView.setPlist(plist);
        ezTableView.setContentData(url);
    }


    /**
     * The two labels differ only in the config key read and the string resource sent as "uri".
     * Each opens the class named under its key, or EzListActivity when the key or plist is absent.
     * A class name that cannot be loaded is logged and nothing opens.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_go_back) {
            finish();
        } else if (id == R.id.left) {
            if (plist != null && plist.getMap().containsKey("ezMainLeftAction")) {
                try {
                    Class cls = Class.forName((String) plist.getMap().get("ezMainLeftAction"));
                    Intent intent = new Intent(this, cls);
                    intent.putExtra("uri", (getResources().getString(R.string.leftUrl)));
                    intent.putExtra("propreties", plist);
                    intent.putExtra("name", username);
                    startActivity(intent);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                Intent intent = new Intent(this, EzListActivity.class);
                intent.putExtra("uri", (getResources().getString(R.string.leftUrl)));
                intent.putExtra("propreties", plist);
                intent.putExtra("name", username);
                startActivity(intent);
            }

        } else if (id == R.id.right) {
            if (plist != null && plist.getMap().containsKey("ezMainRightAction")) {
                try {
                    Class cls = Class.forName((String) plist.getMap().get("ezMainRightAction"));
                    Intent intent = new Intent(this, cls);
                    intent.putExtra("uri", (getResources().getString(R.string.rightUrl)));
                    intent.putExtra("propreties", plist);
                    intent.putExtra("name", username);
                    startActivity(intent);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                Intent intent = new Intent(this, EzListActivity.class);
                intent.putExtra("uri", (getResources().getString(R.string.rightUrl)));
                intent.putExtra("propreties", plist);
                intent.putExtra("name", username);
                startActivity(intent);
            }
        }
    }

    /**
     * Puts the three extras onCreate reads but no "propreties" extra, so screens launched this way
     * use the default layout unless the caller adds one.
     */
    public static Intent newIntent(Context context, String uid, String headImage, String name) {
        Intent intent = new Intent(context, MyMainActivity1.class);
        intent.putExtra("uid", uid);
        intent.putExtra("headimage", headImage);
        intent.putExtra("name", name);
        return intent;
    }

    /**
     * Expects a JSON array whose first element is the profile object. An empty array or malformed
     * text throws JSONException, which is logged and leaves every view unchanged, including the
     * labels' missing click listeners.
     */
    public void setContentData(String json) {
        try {
            JSONArray array = new JSONArray(json);
            JSONObject jsonob = array.getJSONObject(0);
            Map<String, Object> jsonMap = toHashMap(jsonob);
            if (jsonMap.containsKey("nickname")) {
                String s = jsonMap.get("nickname").toString();
                String ss = "";
                // An empty JSON array converts to "[]" through toString and is shown as empty
                // text; other values, numbers included, show their toString. E.g. followcnt 12
                // gives "关注 : 12", while [] gives "关注 : ".
                if (s.equals("[]")) {
                    ss = "";
                } else {
                    ss = s;
                }
                name.setText(ss);

            }
            if (jsonMap.containsKey("followcnt")) {
                String s = jsonMap.get("followcnt").toString();
                String ss = "";
                if (s.equals("[]")) {
                    ss = "";
                } else {
                    ss = s;
                }

                left.setText("关注 : " + ss);
            }
            if (jsonMap.containsKey("followedcnt")) {
                String s = jsonMap.get("followedcnt").toString();
                String ss = "";
                if (s.equals("[]")) {
                    ss = "";
                } else {
                    ss = s;
                }

                right.setText("粉丝 : " + ss);
            }
            if (jsonMap.containsKey("picture")) {
                String s = jsonMap.get("picture").toString();
                String ss = "";
                if (s.equals("[]")) {
                    ss = "";
                } else {
                    ss = s;
                }

                // An empty picture value gives Uri.parse(""), an empty URI.
                headImage.setImageURI(Uri.parse(ss));
            }
            if (jsonMap.containsKey("name")) {
                // No "[]" check here, so an empty array would be stored as the text "[]".
                username = jsonMap.get("name").toString();
            }

            // Attached only after a successful parse, so the labels cannot be tapped before
            // username has been read.
            left.setOnClickListener(this);
            right.setOnClickListener(this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Copies only the top-level entries; nested values stay as JSONArray or JSONObject, and
     * JSONObject.NULL stays as that sentinel, whose toString is "null".
     */
    private static Map<String, Object> toHashMap(JSONObject object) throws JSONException {
        Map<String, Object> data = new HashMap<String, Object>();

        Iterator<?> keys = object.keys();

        while (keys.hasNext()) {
            String key = String.valueOf(keys.next());
            Object value = object.get(key);
            data.put(key, value);
        }
        return data;
    }


}
