/*
 * Shows one post's detail screen: author header, text that folds past six lines, a three-column
 * image grid, like and comment counters, and a pager with a comment tab and a like tab. The post
 * comes as a parcelled model in the intent, or, when that is absent, it is fetched by nid over
 * OkHttp. In that case the response body is handed to a main-thread Handler, parsed by
 * parseJson2Model and drawn by setData. setData fills uid, username and the like state that
 * onClick and goInfo read, and it attaches the name and avatar listeners. Like, delete and report
 * actions go through Retrofit callbacks or a class named in the MapItem config, and they tell
 * other screens through EventBus.
 */
package com.ez08.module.zone.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cpoopc.scrollablelayoutlib.ScrollableHelper;
import com.cpoopc.scrollablelayoutlib.ScrollableLayout;
import com.ez08.activity.ImageScanActivity2;
import com.ez08.drupal.EZDrupalEntity;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.zone.EzZoneHelper;
import com.ez08.module.zone.fragment.CommentFragment;
import com.ez08.module.zone.fragment.PraiseFragment;
import com.ez08.module.zone.model.DeleteNodeEvent;
import com.ez08.module.zone.model.FriendGroupItemModel1;
import com.ez08.module.zone.model.NodeEvent;
import com.ez08.module.zone.model.PariseEvent;
import com.ez08.module.zone.view.CommentPopupWindow;
import com.ez08.tools.DeviceUtils;
import com.ez08.tools.DiaLogProgressUtils;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.tools.EditTextUtils;
import com.ez08.tools.EzParseJson2Map;
import com.ez08.tools.MapItem;
import com.ez08.tools.SystemUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import ez08.com.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import retrofit.RetrofitError;

/**
 * Handles every click itself in onClick, which switches on the view id, including the report and
 * delete buttons of the "more" dialog.
 */
public class ArticleDetailActivity extends AppCompatActivity implements View.OnClickListener{
    SimpleDraweeView avater;
    /**
     * zanNum and comment hold the like and comment counts as plain text; zan1, addCommentCount and
     * deleteCommentCount parse that text back to an int, so it must stay a bare number.
     */
    TextView name,time,group,zanNum,comment,content,interest;
    private AlertDialog dialog;
    String allcontent; //帖子的详细内容 没经过处理
    private LayoutInflater inflater;
    /**
     * viewWidth is the width left for the image grid, and margin is the gap between its cells.
     * Both are set in onCreate before setData uses them.
     */
    int viewWidth,margin;
    ImageView imageZan;
    /**
     * The post author's user id, taken from the model in setData. It is compared with the
     * logged-in uid to pick the dialog buttons, and it is passed to the profile and report
     * screens.
     */
    private String uid;
    private DiaLogProgressUtils utils;
    /**
     * Screen configuration from the "propreties" extra. Its keys choose the layout and the classes
     * opened for profile and report, and it is forwarded to both fragments and to the screens it
     * opens.
     */
    private MapItem plist;
    /**
     * Whether the current user has liked the post. It is flipped before the like request is sent
     * and set back in the failure callback.
     */
    private boolean isPraise ;

    LinearLayout detail,zanGroup;
    RelativeLayout sendComment;
    /**
     * Post id. It is taken from the parcelled model first and overridden by a "nid" string extra
     * when one is present. When it is null, images are treated as local files and likes change
     * only the display.
     */
    private String nid;
    private String username;
    private FriendGroupItemModel1 data;
    TabLayout tabLayout;
    ScrollableLayout mScrollLayout;
    ArrayList<Fragment> fragmentList = new ArrayList<>();
    TextView shrink;
    /**
     * True while the long text is shown in full; toggled by the shrink view in onClick.
     */
    boolean expanded = false;
    ViewPager viewPager;
    GridLayout gridLayout;
    ViewPagerAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        plist = (MapItem) getIntent().getSerializableExtra("propreties");
        // A config entry can name a layout resource by its string name. getIdentifier resolves it
        // to an id at run time, and the bundled layout is used otherwise.
        if (plist!=null && plist.getMap().containsKey("ezGoNodeDetailLayout")) {
            int layout1 = getResources().getIdentifier(plist.getMap().get("ezGoNodeDetailLayout").toString(),"layout",getPackageName());
            setContentView(layout1);
        }else {
            setContentView(R.layout.activity_article_detail1);
        }

        data = getIntent().getParcelableExtra("data");
        if (data!=null) {
            nid = data.nid;
        }
        // A "nid" extra wins over the model's nid, so both fragments and any fetch use it.
        String extraNid = getIntent().getStringExtra("nid");
        if (extraNid != null) {
            nid = extraNid;
        }

        // Views must be bound before the pager and tabs below are set up. nid is settled first
        // because both fragments are built with it.
        findViewById();
        CommentFragment commentFragment = CommentFragment.getInstance(nid, plist);
        fragmentList.add(commentFragment);
        // The like tab gets a query path ending in the same nid, so both tabs load data for the
        // same post.
        PraiseFragment praiseFragment = PraiseFragment.getInstance(nid, plist, "likeList?nid="+nid);
        fragmentList.add(praiseFragment);
        inflater = LayoutInflater.from(this);
        utils = DiaLogProgressUtils.getDialogProgressUtils();
        mScrollLayout = (ScrollableLayout) findViewById(R.id.scrollableLayout);
        // ScrollableLayout needs to know which inner list scrolls. The comment tab starts
        // selected, so its fragment is set first. Both fragments must implement
        // ScrollableContainer, or this cast and the one in onPageSelected throw
        // ClassCastException.
        mScrollLayout.getHelper().setCurrentScrollableContainer((ScrollableHelper.ScrollableContainer) fragmentList.get(0));
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // A limit of 2 keeps both pages alive, so switching tabs does not rebuild either fragment.
        viewPager.setOffscreenPageLimit(2);
        tabLayout.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            @Override
            public void onPageSelected(int position) {
                    // Page 1 is the like tab, where the comment input bar has no use, so it is
                    // hidden there and shown on page 0.
                    if (position==1) {
                        sendComment.setVisibility(View.GONE);
                    }else {
                        sendComment.setVisibility(View.VISIBLE);
                    }
                // Points the header scrolling at the list of the page now shown.
                mScrollLayout.getHelper().setCurrentScrollableContainer((ScrollableHelper.ScrollableContainer) fragmentList.get(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Example: if the screen width is 1080 px and the two conversions return 204 and 12, then
        // viewWidth is 876 and margin is 12. setData then gives each grid cell (876 - 24) / 3 =
        // 284 px.
        viewWidth = DeviceUtils.getScreenWidth(this)- SystemUtils.convertDpToPixel(this,68);
        margin = SystemUtils.convertDpToPixel(this,4);

        // A parcelled model is drawn at once; otherwise the post is fetched and setData runs later
        // from the handler.
        if (data!=null) {
            setData(data);
        }else {
            getNidData(nid);
        }
    }

    /**
     * The response is a JSON array, and only its first element is read; an empty array, or no
     * array, gives null. A field sent as "[]" means empty and becomes "" or an empty list.
     */
    private FriendGroupItemModel1 parseJson2Model(String result) {
        // Example: a field value of "[]" is how an empty value arrives here, which is why several
        // fields below are compared with that literal.
        List<MapItem> items = EzParseJson2Map.paresJsonFromArray(result);
        if (items.isEmpty()) {
            return null;
        }
        Map<String,Object> map = items.get(0).getMap();
        FriendGroupItemModel1 model = new FriendGroupItemModel1();
        if (map.containsKey("usercompany")) {
            // Example: usercompany "[]" becomes "", and any other text is kept as is.
            model.usercompany = map.get("usercompany").toString().equals("[]")?"":map.get("usercompany").toString();
        }
        if (map.containsKey("useremail")) {
            model.useremail =  map.get("useremail").toString();
        }
        if (map.containsKey("contentText")) {
            model.contentText =  map.get("contentText").toString();
        }
        if (map.containsKey("userIdText")) {
            model.userIdText =  map.get("userIdText").toString();
        }
        if (map.containsKey("userNameText")) {
            model.userNameText =  map.get("userNameText").toString().equals("[]")?"":map.get("userNameText").toString();
        }
        if (map.containsKey("userHeaderImageName")) {
            model.userHeaderImageName =  map.get("userHeaderImageName").toString();
        }
        if (map.containsKey("CommentCnt")) {
            model.CommentCnt =  map.get("CommentCnt").toString();
        }
        if (map.containsKey("title")) {
            model.title =  map.get("title").toString();
        }
        if (map.containsKey("time")) {
            model.time =  map.get("time").toString();
        }
        if (map.containsKey("nid")) {
            model.nid =  map.get("nid").toString();
        }
        // A missing like count becomes "0", so zanNum always gets text that zan1 can parse.
        if (map.containsKey("FlagCounter")) {
            model.FlagCounter =  map.get("FlagCounter").toString();
        }else {
            model.FlagCounter = "0";
        }
        if (map.containsKey("isFlagged")) {
            // isFlagged must be an integer string here, or Integer.parseInt throws
            // NumberFormatException. setData only acts on the values 0 and 1.
            model.isFlagged = Integer.parseInt( map.get("isFlagged").toString());
        }
        if (map.containsKey("userdepart")) {
            model.userdepart = string2List(map.get("userdepart").toString());
        }
        // A post with a nid stores imageArray as a JSON-like string that is split into URLs.
        // Without a nid the map value is used directly as a list of local file paths, which is how
        // setData loads it.
        if (null != model.nid) {
            if (map.containsKey("imageArray")) {
                model.imageArray = imageString2List(map.get("imageArray").toString());
            }
        }
        else {
            if (map.containsKey("imageArray")) {
                model.imageArray = (List<String>) map.get("imageArray");
            }
        }
        if (map.containsKey("imageArrayOriginal")) {
            model.imageArrayOriginal = imageString2List(map.get("imageArrayOriginal").toString());
        }
        if (map.containsKey("departmentMarkText")) {
            model.departmentMarkText = string2List(map.get("departmentMarkText").toString());
        }
        if (map.containsKey("interestMarkText")) {
            model.interestMarkText = string2List(map.get("interestMarkText").toString());
        }
        return model;
    }

    /**
     * Turns a bracketed, quoted, comma-separated string into a list. Example: ["A","B"] has its
     * outer brackets removed, giving "A","B", and splitting on commas and dropping the first and
     * last character of each part yields A and B. Any input starting with "[]" gives an empty
     * list. Items that contain commas would be split apart.
     */
    public List<String> string2List(String s) {
        List<String> list = new ArrayList<>();
        if (!s.startsWith("[]")) {
            String[] split = s.substring(1, s.length() - 1).split(",");
            for (int i = 0;i<split.length;i++){
                String ss = split[i];
                list.add(ss.substring(1,ss.length() - 1));
            }
        }
        return list;
    }
    /**
     * Same split as string2List, and also removes every backslash, so an escaped slash inside a
     * quoted path becomes a plain one. Example: "a\/b.jpg" becomes a/b.jpg.
     */
    public List<String> imageString2List(String s) {
        List<String> list = new ArrayList<>();
        if (!s.startsWith("[]")) {
            String[] split = s.substring(1, s.length() - 1).split(",");
            for (int i = 0;i<split.length;i++) {
                String s1 = split[i];
                String imageUrl = s1.substring(1, s1.length() - 1).replace("\\","");
                list.add(imageUrl);
            }
        }
        return list;
    }

    /**
     * Serves the two prebuilt fragments from fragmentList. The page count comes from the two
     * titles, so fragmentList must hold at least two entries, in the same order as the titles.
     */
    private class ViewPagerAdapter extends FragmentStatePagerAdapter {
        private String[] title = {"评论", "点赞"};

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }
        @Override
        public CharSequence getPageTitle(int position) {
            return title[position];
        }

        @Override
        public int getCount() {
            return title.length;
        }
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
//网络访问
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // An empty message from onFailure carries no "data" key, so result is null here, the
            // same as for an error status.
            String  result = msg.getData().getString("data");
            // A failed request or an answer without the post leaves the screen as it is and says so.
            data = parseJson2Model(result);
            if (data != null) {
                setData(data);
            } else {
                SystemUtils.show_msg(ArticleDetailActivity.this, "获取帖子详情失败");
            }
        }
    };

    private void getNidData(String nid) {
        OkHttpClient okHttpClient = new OkHttpClient();
        // Allows 15 s to connect and 10 s between reads before the call fails into onFailure.
        okHttpClient.setReadTimeout(10000, TimeUnit.MILLISECONDS);
        okHttpClient.setConnectTimeout(15000, TimeUnit.MILLISECONDS);

        // The request carries the CSRF token and the session cookie from EzAuthHelper, so it is
        // made as the logged-in user.
        Request build1 = new Request.Builder().header("X-CSRF-TOKEN", EzAuthHelper.getToken()).header("Cookie", EzAuthHelper.getCookie())
                .url(EZGlobalProperties.USER_URL +"/userapi/asr_detail?nid="+nid).get().build();
        Call call = okHttpClient.newCall(build1);


        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // OkHttp calls onResponse off the main thread. The body is read once here and
                // passed through the handler to reach the UI. An error status passes no body, as a
                // failure does.
                Message msg = new Message();
                Bundle bundle = new Bundle();
                // The body is read whether or not the status succeeded. Only a successful response
                // passes it on.
                String body = response.body().string();
                bundle.putString("data",response.isSuccessful() ? body : null);
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        });
    }

    private void findViewById() {
        zanNum = (TextView) findViewById(R.id.zan);
        comment = (TextView) findViewById(R.id.comment_count);
        sendComment = (RelativeLayout) findViewById(R.id.send_comment1);
        detail = (LinearLayout) findViewById(R.id.detail);
        shrink = (TextView) findViewById(R.id.shrink);
        gridLayout = (GridLayout) findViewById(R.id.gridlayout);
        content = (TextView) findViewById(R.id.content);
        time = (TextView) findViewById(R.id.time);
        group= (TextView) findViewById(R.id.group);
        name = (TextView) findViewById(R.id.name);
        avater = (SimpleDraweeView) findViewById(R.id.images);
        interest = (TextView) findViewById(R.id.interest);
        viewPager = (ViewPager) findViewById(R.id.main_viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        zanGroup = (LinearLayout) findViewById(R.id.zan_group);
        imageZan = (ImageView) findViewById(R.id.image_zan);
        ImageView more = (ImageView) findViewById(R.id.more);
        TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        RelativeLayout goBack = (RelativeLayout) findViewById(R.id.btn_go_back);
        goBack.setVisibility(View.VISIBLE);
        // The back control, the comment bar, the like group and the "more" icon are live as soon
        // as views are bound. The name and avatar get their listeners only in setData.
        goBack.setOnClickListener(this);
        toolbarTitle.setText("帖子详情");
        sendComment.setOnClickListener(this);
        zanGroup.setOnClickListener(this);
        more.setOnClickListener(this);
    }

    /**
     * Fills the header, counters, tags, text and image grid from one model. It may run again after
     * the fetch, so the grid is cleared before it is refilled.
     */
    public void setData(final FriendGroupItemModel1 data) {
        uid = data.userIdText;
        // isFlagged 0 means not liked and 1 means liked; any other value leaves isPraise and the
        // icon as they were.
        if (data.isFlagged == 0) {
            isPraise = false;
            imageZan.setImageResource(R.drawable.zhan_nor);
        }else if (data.isFlagged == 1){
            isPraise = true;
            imageZan.setImageResource(R.drawable.zan_pre);
        }

        allcontent = data.contentText;
        if (TextUtils.isEmpty(allcontent)) {
            content.setVisibility(View.GONE);
        }else {
            content.setVisibility(View.VISIBLE);
        }
        String times = data.time;
        Log.e("time",String.valueOf(times));
        if (!TextUtils.isEmpty(times)) {
            time.setText(EditTextUtils.formatDate(times));
        }
        comment.setText(data.CommentCnt);
        // FlagCounter can still be null for a parcelled model, so "0" is written to keep the like
        // count parseable.
        if (data.FlagCounter!=null) {
            zanNum.setText(data.FlagCounter);
        }else {
            zanNum.setText("0");
        }

        username = data.userNameText;
        name.setText(username);
        name.setOnClickListener(this);
        avater.setOnClickListener(this);
        if (!TextUtils.isEmpty(data.userHeaderImageName) && null != avater) {

            avater.setImageURI(Uri.parse(data.userHeaderImageName));
        }
        String sb = "";
        // Departments are joined with " | ". Example: [A, B, C] gives "A | B | C". An empty or
        // missing list hides the line.
        if (data.userdepart != null) {
            if (data.userdepart.size() == 0) {
                group.setVisibility(View.GONE);
            }else {
                group.setVisibility(View.VISIBLE);
                for (int i = 0;i<data.userdepart.size();i++) {
                    if (i==data.userdepart.size()-1) {
                        sb+=data.userdepart.get(i);
                    }else {
                        sb+=data.userdepart.get(i)+" | ";
                    }
                }
            }
            group.setText(sb);
        }else {
            group.setVisibility(View.GONE);
        }

        sb = "";
        // Interest tags are joined with commas and no spaces. Example: [x, y] gives "x,y". An
        // empty or missing list hides the view.
        if (data.interestMarkText!=null) {
            if (data.interestMarkText.size()==0){
                interest.setVisibility(View.GONE);
            }else {
                interest.setVisibility(View.VISIBLE);
                for (int i = 0; i < data.interestMarkText.size(); i++) {
                    if (i == data.interestMarkText.size() - 1) {
                        sb += data.interestMarkText.get(i);
                    } else {
                        sb += data.interestMarkText.get(i) + ",";
                    }
                }
            }
            interest.setText(sb);
        }else {
            interest.setVisibility(View.GONE);
        }

        // Long posts start collapsed at 6 lines with a "全文" toggle. The expanded field records
        // whether the post is currently open in full.
        if (DeviceUtils.measureLineNum(this,content, allcontent)>6) {
            shrink.setVisibility(View.VISIBLE);
            content.setMaxLines(6);
            shrink.setText("全文");
            shrink.setOnClickListener(this);
        }else {
            shrink.setVisibility(View.GONE);
        }
        content.setText(EditTextUtils.getEmotion(this,allcontent));

        gridLayout.removeAllViews();
        int i = 0;
        // Holds the full-size image addresses passed to the viewer, index for index with the
        // thumbnails. It is filled only when nid is set, and then imageArrayOriginal must have at
        // least as many entries as imageArray. imageArray itself must not be null.
        final String images[] = new String[data.imageArray.size()];
        while (i<data.imageArray.size()) {
            String imageUrl = data.imageArray.get(i);
            if (nid!=null) {
                images[i] = data.imageArrayOriginal.get(i);
            }
            View convertView = LayoutInflater.from(this).inflate(R.layout.item_drawee, gridLayout, false);
            convertView.setTag(i);
            GridLayout.LayoutParams lp = (GridLayout.LayoutParams) convertView.getLayoutParams();
            // Three equal square cells fit in the grid width after two gaps. Each cell has margin
            // / 2 on every side.
            lp.width = (viewWidth-margin*2)/3;
            lp.height = (viewWidth-margin*2)/3;
            lp.setMargins(margin/2,margin/2,margin/2,margin/2);
            gridLayout.addView(convertView);
            // Posts with a nid load images from the network address; those without one load them
            // from a file on the device.
            if (nid!=null) {
                ((SimpleDraweeView) convertView).setImageURI(Uri.parse(imageUrl));
            }else {
                ((SimpleDraweeView) convertView).setImageURI(Uri.fromFile(new File(imageUrl)));
            }

            // A final copy of the loop index, so each click opens the viewer at its own image.
            final int index = i;
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = ImageScanActivity2.newIntent(ArticleDetailActivity.this,images,index);
                    startActivity(intent);
                }
            });
            i++;

        }
    }

    @Override
    public void onClick(View v) {

        int i = v.getId();
        if (i == R.id.name) {
            goInfo(uid);

        } else if (i == R.id.images) {
            goInfo(uid);

        } else if (i == R.id.report) {
            // The report button exists only in the "more" dialog, so dialog is already set when
            // this branch runs.
            if (plist != null && plist.getMap().containsKey("ezZoneCellReportAction")) {
                Class clazz = null;
                try {
                    // The report screen is named by class in the config. With no config or no such key,
                    // the tap does nothing, and an unknown class name is only printed.
                    clazz = Class.forName((String) plist.getMap().get("ezZoneCellReportAction"));
                    Intent intent1 = new Intent(this, clazz);
                    intent1.putExtra("propreties", plist);
                    intent1.putExtra("uid", uid);
                    intent1.putExtra("nid", nid);
                    startActivity(intent1);
                    dialog.dismiss();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        } else if (i == R.id.delete) {
            // The busy dialog stays until a Retrofit callback closes it. The "more" dialog is
            // closed at once, after the request has been started.
            utils.showBusyDialog(this);
            if (nid!=null) {
                EZDrupalEntity entity = new EZDrupalEntity("node", nid);
                entity.deleteNode(new retrofit.Callback() {
                    @Override
                    public void success(Object o, retrofit.client.Response response) {
                        SystemUtils.show_msg(ArticleDetailActivity.this, "删除成功!");
                        // DeleteNodeEvent lets other screens drop the post before this one
                        // finishes.
                        EventBus.getDefault().post(new DeleteNodeEvent());
                        utils.dismissBusyDialog();
                        ArticleDetailActivity.this.finish();

                    }

                    @Override
                    public void failure(RetrofitError error) {
                        SystemUtils.show_msg(ArticleDetailActivity.this, "删除失败" + error.toString());
                        Log.e("ee", error.toString());
                        utils.dismissBusyDialog();
                    }
                });
            }else {
                SystemUtils.show_msg(ArticleDetailActivity.this, "删除失败!");
                utils.dismissBusyDialog();
            }
            dialog.dismiss();
        } else if (i == R.id.shrink) {
            if (!expanded) {
                // 100 lines is the cap used as "full text"; tapping again goes back to 6.
                content.setMaxLines(100);
                shrink.setText("收起");
                expanded = !expanded;
            } else {
                content.setMaxLines(6);
                shrink.setText("全文");
                expanded = !expanded;
            }

        } else if (i == R.id.send_comment1) {
            // Opens the comment input for this post, anchored to the detail view. EditTextUtils
            // then raises the soft keyboard.
            new CommentPopupWindow(this, detail,nid,"0",null);
            EditTextUtils.popupInputMethodWindow(this);

        } else if (i == R.id.zan_group) {
            if (nid!=null) {
                // The state flips before the request. zan1 updates the count and icon only on
                // success, and resets isPraise on failure.
                if (isPraise) {
                    isPraise = false;
                    zan1("unflag");
                } else {
                    isPraise = true;
                    zan1("flag");
                }
            }else {
                // Without a nid nothing is sent; only the display shows one like.
                zanNum.setText("1");
                imageZan.setImageResource(R.drawable.zan_pre);
            }

        } else if (i == R.id.more) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View view = inflater.inflate(R.layout.layout_more, null);
            Button report = (Button) view.findViewById(R.id.report);
            Button delete = (Button) view.findViewById(R.id.delete);
            // Delete is shown only when the post's uid equals the logged-in uid; on their own post
            // the user cannot report it.
            if (!TextUtils.equals(uid, EzAuthHelper.getUid())) {//如果不是自己的帖子
                delete.setVisibility(View.GONE);
            } else {//自己帖子
                delete.setVisibility(View.VISIBLE);
                report.setVisibility(View.GONE);
            }
            report.setOnClickListener(this);
            delete.setOnClickListener(this);
            // The dialog is kept in a field so that the report and delete branches can close it.
            dialog = builder.setView(view).show();
        }else if (i == R.id.btn_go_back) {
            finish();

        }
    }

    /**
     * Sends a "dianzan" flag or unflag for this post. On success it posts PariseEvent and
     * NodeEvent and moves the shown count by one from its current text. Example: "3" becomes 4
     * after "flag" and 2 after "unflag".
     */
    public void zan1(final String action) {
        EzZoneHelper.parise("dianzan", nid, action, new retrofit.Callback<String>() {
            @Override
            public void success(String s, retrofit.client.Response response) {
                EventBus.getDefault().post(new PariseEvent());
                String zan = zanNum.getText().toString().trim();
                int zannumber = Integer.parseInt(zan);
                EventBus.getDefault().post(new NodeEvent());
                if (action.equals("flag")) {
                    zanNum.setText("" + (++zannumber));
                    imageZan.setImageResource(R.drawable.zan_pre);
                    SystemUtils.show_msg(ArticleDetailActivity.this, "点赞成功");
                } else if (action.equals("unflag")) {
                    zanNum.setText("" + (--zannumber));
                    SystemUtils.show_msg(ArticleDetailActivity.this, "取消点赞");
                    imageZan.setImageResource(R.drawable.zhan_nor);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Log.e("failureerror", error.toString());
                // Puts isPraise back to what it was before the tap: false after a failed "flag",
                // true after a failed "unflag".
                isPraise = !action.equals("flag");
            }
        });
    }

    /**
     * Opens the author's profile with the name and avatar from the loaded model. It is reached
     * only through listeners that setData attaches, so data is set by then.
     */
    private void goInfo(String uid) {
        // The profile screen is named by class in the config. With no config or no such key,
        // nothing opens.
        if (plist != null && plist.getMap().containsKey("ezZoneCellHeadAction")) {
            Class clazz = null;
            try {
                clazz = Class.forName((String) plist.getMap().get("ezZoneCellHeadAction"));
                Intent intent = new Intent(this, clazz);
                intent.putExtra("propreties", plist);
                intent.putExtra("name", username);
                intent.putExtra("headimage", data.userHeaderImageName);
                intent.putExtra("uid", uid);
                startActivity(intent);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Adds one to the shown comment count. The text must parse as an int, or Integer.parseInt
     * throws NumberFormatException.
     */
    public void addCommentCount() {
        String count = comment.getText().toString().trim();
        int a = Integer.parseInt(count);
        comment.setText(""+(++a));
    }

    /**
     * Takes one from the shown comment count, with the same need for numeric text. Nothing stops
     * it from going below zero.
     */
    public void deleteCommentCount(){
        String count = comment.getText().toString().trim();
        int a = Integer.parseInt(count);
        comment.setText(""+(--a));
    }
}
