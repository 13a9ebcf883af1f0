/*
 * Shows one user's wall: a profile header with nickname, follow and fan counts, avatar, background
 * picture, intro text and interest tags above a list of that user's posts. onCreate reads the
 * launching MapItem, chooses a layout, registers on EventBus, binds views through findViewById and
 * then asks EzZoneHelper.showUserSpace for the profile, whose success callback fills the header
 * through setContent. When the uid is empty or is the signed-in user, follow, chat and
 * private-message controls are hidden. Post events reload the list from the IMDao cache keyed by
 * databaseUrl, while profile events fetch the profile again. Every click is routed through the
 * single onClick by view id.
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.chat.activity.TalkActivity1;
import com.ez08.module.chat.bean.EzChatInfo;
import com.ez08.module.chat.tools.ToastUtil;
import com.ez08.module.newzone.bean.EzZoneItem;
import com.ez08.module.newzone.database.IMDao;
import com.ez08.module.newzone.view.EzHozirontalView;
import com.ez08.module.newzone.view.EzQzTableView;
import com.ez08.module.qz17.activity.EzListActivity;
import com.ez08.module.qz17.model.EzDrupalTerm;
import com.ez08.module.qz17.view.TagCloudView;
import com.ez08.module.zone.EzZoneHelper;
import com.ez08.module.zone.model.DeleteNodeEvent;
import com.ez08.module.zone.model.NodeEvent;
import com.ez08.module.zone.model.PersonProfileEvent;
import com.ez08.module.zone.view.EzFollowView;
import com.ez08.tools.DeviceUtils;
import com.ez08.tools.EzParseJson2Map;
import com.ez08.tools.MapItem;
import com.ez08.tools.NetworkUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import de.greenrobot.event.EventBus;

import ez08.com.R;

import java.util.ArrayList;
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

public class EzQzMyMainActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Background picture at the top of the page, filled from field_pps_background_pic in
     * setContent.
     */
    SimpleDraweeView backimage;

    private AppBarLayout appBarLayout;
    private EzQzTableView ezTableView;
    private TextView name;
    private SimpleDraweeView headImage;
    private ImageView sendNode;
    private TextView right;
    private TextView left;
    private EzFollowView mFollow;
    /**
     * names, uid and imageurl come from the ezAction map keys name, uid and headimage, and are
     * reused for EzDataActivity and for opening a private chat.
     */
    private String names;
    private String uid;
    private String imageurl;
    private IMDao dao;
    private String url;
    /**
     * The "propreties" map inside ezAction; it may be null, can supply a layout override and
     * left/right target classes, and is forwarded to the list view and to the screens opened from
     * the counters.
     */
    private MapItem plist;
    private String databaseUrl;
    /**
     * Server-side account name taken from the profile response; it stays null until a response
     * with a name key arrives and is sent as the "name" extra to the follow and fan lists.
     */
    private String username;
    TagCloudView cloudView;
    TextView shrink;
    TextView content;
    /**
     * True while the intro text is shown in full; setContent resets it to false on each profile
     * load.
     */
    boolean expanded = false;
    LinearLayout tagLayout;
    LinearLayout introLayout;
    EzHozirontalView horzirontalview;
    RelativeLayout guanzhulayout,siliaolayout,fatielayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // action is dereferenced without a check, so the activity must be started with an ezAction
        // extra, as newIntent does.
        MapItem action = (MapItem) getIntent().getSerializableExtra("ezAction");
        plist = (MapItem) action.getMap().get("propreties");
        // ezGoMyMainLayout is a layout resource name resolved with getIdentifier in this package;
        // a replacement layout must still contain every id that findViewById looks up.
        if (plist != null && plist.getMap().containsKey("ezGoMyMainLayout")) {
            int resId = getResources().getIdentifier(plist.getMap().get("ezGoMyMainLayout").toString(), "layout", getPackageName());
            setContentView(resId);
        } else {
            setContentView(R.layout.activity_ezqzmymain);
        }

        // Registration lets the onEvent methods receive post and profile events until onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
        names = (String) action.getMap().get("name");
        uid = (String) action.getMap().get("uid");
        imageurl= (String) action.getMap().get("headimage");



        // Must run after setContentView and after uid is read, because it tests uid and builds the
        // list url from it.
        findViewById();
        if (TextUtils.isEmpty(uid) || uid.equals(EzAuthHelper.getUid()))
        {
            siliaolayout.setVisibility(View.GONE);
            guanzhulayout.setVisibility(View.GONE);
        }
        // Asynchronous; on success setContent fills the header, and on failure nothing happens, so
        // the header keeps its layout defaults.
        EzZoneHelper.showUserSpace(uid, new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                setContent(s);
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    public static Intent newIntent(Context context, MapItem map) {
        Intent intent = new Intent(context, EzQzMyMainActivity.class);
        intent.putExtra("ezAction", map);
        return intent;
    }


    /**
     * Binds the views, sets up the toolbar, gives the list its url and header, and attaches the
     * click listeners that do not depend on the profile response.
     */
    private void findViewById() {
        mFollow = (EzFollowView) findViewById(R.id.follow);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        CollapsingToolbarLayout collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        ezTableView = (EzQzTableView) findViewById(R.id.recyclerview);
        left = ((TextView) findViewById(R.id.left));
        right = ((TextView) findViewById(R.id.right));
        name = ((TextView) findViewById(R.id.name));
        headImage = (SimpleDraweeView) findViewById(R.id.image);
        sendNode = (ImageView) findViewById(R.id.send_node);
        backimage= (SimpleDraweeView) findViewById(R.id.backimage);
        TextView goSpeak = (TextView) findViewById(R.id.go_to_speak);
        goSpeak.setOnClickListener(this);
        View more = findViewById(R.id.more);

        // TextUtils.isEmpty is tested first, so a null uid never reaches equals; INVISIBLE keeps
        // the follow view's space in the layout, while GONE removes the chat button entirely.
        if (TextUtils.isEmpty(uid) || EzAuthHelper.getUid().equals(uid)) {
            mFollow.setVisibility(View.INVISIBLE);
            goSpeak.setVisibility(View.GONE);
        } else {
            mFollow.setUid(uid);
        }

        setSupportActionBar(toolbar);//作用：将toolbar与actionbar关联起来，这样就可以用actionbar的一些方法了
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);//左上角的返回图标
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        dao = IMDao.newInstance(EzQzMyMainActivity.this);
        // With uid "42" this gives "qz-items?rtype=0&rid=42"; if the signed-in uid is "7",
        // databaseUrl becomes "qz-items?rtype=0&rid=427".
        url = "qz-items?rtype=0&rid=" + uid;
        // databaseUrl is the key for this wall's cached items in IMDao and is passed to
        // NewPublishActivity. Like EzQzTableView, it appends the signed-in user's uid to url.
        databaseUrl = url + EzAuthHelper.getUid();
        ezTableView.setPlist(plist);
        ezTableView.setContentData(url);
        sendNode.setOnClickListener(this);
        // The header is inflated without a parent and added to the list, so the intro, tags and
        // horizontal view scroll with the posts; the lookups that follow search headerView, not
        // the activity layout.
        View headerView = LayoutInflater.from(this).inflate(R.layout.view_wall_header, null);
        ezTableView.addHeader(headerView);
        cloudView = ((TagCloudView) headerView.findViewById(R.id.fold_tag));
        shrink = (TextView) headerView.findViewById(R.id.shrink);
        content = (TextView) headerView.findViewById(R.id.content);
        introLayout = (LinearLayout) headerView.findViewById(R.id.introlayout);
        tagLayout = (LinearLayout) headerView.findViewById(R.id.introlayout);
        horzirontalview = (EzHozirontalView) headerView.findViewById(R.id.horzirontalview);
        // These three rows belong to the activity layout, so they are looked up on the activity
        // rather than on headerView.
        guanzhulayout= (RelativeLayout) findViewById(R.id.guanzhulayout);
        siliaolayout= (RelativeLayout) findViewById(R.id.siliaolayout);
        fatielayout= (RelativeLayout) findViewById(R.id.fatielayout);
        fatielayout.setOnClickListener(this);
    }

    /**
     * Takes a View parameter, the signature a layout onClick attribute requires, and opens
     * EzDataActivity with this user's name and uid.
     */
    public void more(View v) {
        startActivity(EzDataActivity.newIntent(EzQzMyMainActivity.this,names,uid));
    }


    @Override
    public void onClick(View v) {
        // Listeners reach this method from go_to_speak, send_node and fatielayout in findViewById,
        // from left and right once profile data arrives, and from shrink only when the intro is
        // longer than three lines.
        int id = v.getId();
        if (id == R.id.btn_go_back) {
            finish();
        } else if (id == R.id.left) {
            // ezMainLeftAction names a class that is loaded through Class.forName and started with
            // the same extras as the default; if the class is missing, the stack trace is printed
            // and no screen opens.
            if (plist!=null&&plist.getMap().containsKey("ezMainLeftAction")){
                try {
                    Class<?>clz=Class.forName((String) plist.getMap().get("ezMainLeftAction"));
                    Intent intent = new Intent(EzQzMyMainActivity.this, clz);
                    intent.putExtra("uri", getResources().getString(R.string.qz17leftUrl));
                    intent.putExtra("propreties", plist);
                    intent.putExtra("name", username);
                    startActivity(intent);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }

            }else{
                // With no override, the follow list opens in EzListActivity using the qz17leftUrl
                // string resource.
                Intent intent = new Intent(EzQzMyMainActivity.this, EzListActivity.class);
                intent.putExtra("uri", getResources().getString(R.string.qz17leftUrl));
                intent.putExtra("propreties", plist);
                intent.putExtra("name", username);
                startActivity(intent);
            }
        } else if (id == R.id.right) {
            // Same as the left counter, but for the fan list, using ezMainRightAction and
            // qz17rightUrl.
            if (plist!=null&&plist.getMap().containsKey("ezMainRightAction")){
                try {
                    Class<?>clz=Class.forName((String) plist.getMap().get("ezMainRightAction"));
                    Intent intent = new Intent(EzQzMyMainActivity.this, clz);
                    intent.putExtra("uri", getResources().getString(R.string.qz17rightUrl));
                    intent.putExtra("propreties", plist);
                    intent.putExtra("name", username);
                    startActivity(intent);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }

            }else{
                Intent intent = new Intent(EzQzMyMainActivity.this, EzListActivity.class);
                intent.putExtra("uri", getResources().getString(R.string.qz17rightUrl));
                intent.putExtra("propreties", plist);
                intent.putExtra("name", username);
                startActivity(intent);
            }
        } else if (id == R.id.send_node) {
            // The publish screen receives databaseUrl, the same key the onEvent handlers use to
            // read posts back from IMDao.
            startActivity(NewPublishActivity.newIntent(EzQzMyMainActivity.this, "entity_node", databaseUrl, "0", uid, ""));
        } else if (id == R.id.go_to_speak) {
            createPrivateChat(uid, imageurl, names);
        } else if (id == R.id.shrink) {
            // This toggles between three lines and 100 lines; 100 lines serves as "show all".
            // expanded records whether the text is currently shown in full.
            if (!expanded) {

                // 100 lines stands in for no limit; collapsing returns to the three-line clamp
                // that setContent sets.
                content.setMaxLines(100);
                shrink.setText("收起");
                expanded = expanded ? false : true;
            } else {
                content.setMaxLines(3);
                shrink.setText("全文");
                expanded = expanded ? false : true;
            }
        } else if (id == R.id.fatielayout) {
            startActivity(NewPublishActivity.newIntent(EzQzMyMainActivity.this, "entity_node", databaseUrl, "0", uid, ""));
        }
    }


    /**
     * Checks connectivity first and only shows a toast when offline; otherwise EzChatInfo creates
     * the chat and the callback opens TalkActivity1 with the chat info passed as a Parcelable.
     */
    private void createPrivateChat(String toUid, String toAvatar, final String toName) {
        if (!NetworkUtils.isNetworkAvaliable(this)){
            ToastUtil.show("无可用网络");
        }else {
            String myUid = EzAuthHelper.getUid();
            EzChatInfo.createPrivateChat(myUid, toUid, toAvatar, toName, new EzChatInfo.PrivateChatCallback() {
                @Override
                public void onPrivateChatCreated(EzChatInfo info) {
                    Intent intent = new Intent(EzQzMyMainActivity.this, TalkActivity1.class);
                    intent.putExtra("ezChatInfo", (Parcelable) info);
                    startActivity(intent);
                }
            }, EzQzMyMainActivity.this);
        }
    }



    /**
     * Parses a JSON array and reads only its first object; an empty array makes getJSONObject(0)
     * throw, and the catch then leaves the header unchanged and the counters without click
     * listeners.
     */
    public void setContentData(String s) {
        try {
            JSONArray ary = new JSONArray(s);
            JSONObject obj = ary.getJSONObject(0);
            Map<String, Object> map = toHashMap(obj);


            // A value whose text is "[]" is shown as an empty string, so followcnt 12 shows "关注 :
            // 12" while an empty array shows "关注 : ".
            if (map.containsKey("nickname")) {
                String nickname = map.get("nickname").toString();
                String nickname1 = nickname.equals("[]")?"":nickname;
                name.setText(nickname1);
            }
            if (map.containsKey("followcnt")) {
                String followcnt = map.get("followcnt").toString();
                String followcnt1 = followcnt.equals("[]")?"":followcnt;
                left.setText("关注 : "+followcnt1);
            }
            if (map.containsKey("followedcnt")) {
                String followedcnt = map.get("followedcnt").toString();
                String followedcnt1 = followedcnt.equals("[]")?"":followedcnt;
                right.setText("粉丝 : "+followedcnt1);
            }
            if (map.containsKey("picture")) {
                String picture = map.get("picture").toString();
                String picture1 = picture.equals("[]")?"":picture;
                headImage.setImageURI(Uri.parse(picture1));
            }
            if (map.containsKey("name")){
                 username=map.get("name").toString();
            }

            left.setOnClickListener(this);
            right.setOnClickListener(this);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 将JSONObject转成Map对象
     */
    private static Map<String, Object> toHashMap(JSONObject object) throws JSONException {
        Map<String, Object> data = new HashMap();
        Iterator it = object.keys();
        // 遍历jsonObject数据，添加到Map对象
        while (it.hasNext()) {
            String key = String.valueOf(it.next());
            Object value = object.get(key);
            data.put(key, value);
        }
        return data;
    }

    /**
     * Turns the profile JSON into a MapItem and fills the header from its field_* keys, applying
     * the same "[]"-to-empty rule as setContentData.
     */
    public void setContent(String s) {
        MapItem mMapItem = EzParseJson2Map.parseJsonFromObject(s);
        Map<String, Object> map = mMapItem.getMap();

        if (map.containsKey("field_nickname")) {
            String field_nickname = map.get("field_nickname").toString();
            String field_nickname1 = field_nickname.equals("[]")?"":field_nickname;
            name.setText(field_nickname1);
        }
        if (map.containsKey("field_followcnt")) {
            String field_followcnt = map.get("field_followcnt").toString();
            String field_followcnt1 = field_followcnt.equals("[]")?"":field_followcnt;
            left.setText("关注 : "+field_followcnt1);
        }
        if (map.containsKey("field_followedcnt")) {
            String field_friendscnt = map.get("field_followedcnt").toString();
            String field_friendscnt1 = field_friendscnt.equals("[]")?"":field_friendscnt;
            right.setText("粉丝 : "+field_friendscnt1);
        }
        if (map.containsKey("field_user_avatar")) {
            String field_imgurl = map.get("field_user_avatar").toString();
            String field_imgurl1 = field_imgurl.equals("[]")?"":field_imgurl;
            headImage.setImageURI(Uri.parse(field_imgurl1));
        }
        if (map.containsKey("field_pps_background_pic")) {
            String field_backpic = map.get("field_pps_background_pic").toString();
            String field_backpic1 = field_backpic.equals("[]")?"":field_backpic;
            backimage.setImageURI(Uri.parse(field_backpic1));
        }
        if (map.containsKey("name")){
            username=map.get("name").toString();
        }

        // profile_ezaction is handed to the horizontal view exactly as parsed.
        if (map.containsKey("profile_ezaction")){
            horzirontalview.setContentData(map.get("profile_ezaction"));
        }
        // The intro defaults to "无" when the key is absent, but becomes an empty string when the
        // key is present with a null value.
        String perdonIntrod="无";
        if (map.containsKey("field_pps_personal_profile")) {
            String field_perint = map.get("field_pps_personal_profile")==null?"":map.get("field_pps_personal_profile").toString();
            perdonIntrod=field_perint;
        }
        if (map.containsKey("field_pps_interest")) {
            String fieldInterest =map.get("field_pps_interest")==null?"无":map.get("field_pps_interest").toString();
            // Only a value containing "[" is parsed as a JSON array of term ids; each element's
            // text becomes a termID used for matching.
            if (fieldInterest.contains("[")) {
                try {
                    JSONArray array=new JSONArray(fieldInterest);
                 final List<EzDrupalTerm>terms=new ArrayList<>();
                    for (int i=0;i<array.length();i++){
                        EzDrupalTerm term=new EzDrupalTerm();
                        term.termID=array.get(i).toString();
                        terms.add(term);
                    }
                    // Fetches vocabulary "11" and keeps the terms whose ids match the user's
                    // interests; with interests ["3","5"], terms 3 and 5 become tags in the
                    // vocabulary's order, and a duplicated id adds the same tag twice.
                    EzZoneHelper.getVocabularys(EzQzMyMainActivity.this, "11", new Callback<List<EzDrupalTerm>>() {
                        @Override
                        public void success(List<EzDrupalTerm> termses, Response response) {
                            List<EzDrupalTerm> names = new ArrayList<>(terms.size());
                            for (EzDrupalTerm temp : termses) {
                                for (EzDrupalTerm rem : terms) {
                                    if (TextUtils.equals(rem.termID, temp.termID)) {
                                        names.add(temp);
                                    }
                                }
                            }
                            cloudView.setTags(names);
                        }

                        @Override
                        public void failure(RetrofitError error) {

                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // The line count is measured using the content view and its text, and only text longer
        // than three lines gets the "全文" toggle; expanded is reset because a later
        // PersonProfileEvent reload starts collapsed.
        int lineCount = DeviceUtils.measureLineNum(EzQzMyMainActivity.this, content, perdonIntrod);
        expanded = false;
        if (lineCount > 3) {
            shrink.setVisibility(View.VISIBLE);
            content.setMaxLines(3);
            content.setText(perdonIntrod);
            shrink.setText("全文");
            shrink.setOnClickListener(this);
        } else {
            shrink.setVisibility(View.GONE);
            content.setMaxLines(3);
            content.setText(perdonIntrod);
        }

        // The counters become clickable only after a profile response, so username has been set if
        // the response carried a name key.
        left.setOnClickListener(this);
        right.setOnClickListener(this);

    }

    /**
     * Reloads the cached posts stored under databaseUrl and replaces the list contents; the
     * NodeEvent handler below does the same.
     */
    public void onEvent(DeleteNodeEvent event) {
        List<EzZoneItem> items = dao.getQzHistory("url", new String[]{databaseUrl}, null);
        ezTableView.updateItems(items);
    }

    public void onEvent(NodeEvent event) {
        List<EzZoneItem> items = dao.getQzHistory("url", new String[]{databaseUrl}, null);
        ezTableView.updateItems(items);
    }

    /**
     * Requests the user space again and reruns setContent, which also resets the intro toggle.
     */
    public void onEvent(PersonProfileEvent event) {
        EzZoneHelper.showUserSpace(uid, new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                setContent(s);
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops EventBus from delivering events to this activity after it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }
}
