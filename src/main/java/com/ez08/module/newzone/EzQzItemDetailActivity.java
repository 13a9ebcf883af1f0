/*
 * Shows one post's detail screen, built from an EzZoneItem and a MapItem of properties passed in
 * the Intent made by newIntent. onCreate picks the layout, initIntent reads the extras, and
 * initView wires the views and the comment/like pager before parseJsonToModel turns the item's
 * JSON into a FriendGroupItemModel. setData then fills the header: name, avatar, tags, attachment,
 * text with highlighted mentions, and an image grid. The model built there is kept so that onClick
 * can read its comment count when the comment popup opens.
 */
package com.ez08.module.newzone;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cpoopc.scrollablelayoutlib.ScrollableHelper;
import com.cpoopc.scrollablelayoutlib.ScrollableLayout;
import com.ez08.activity.ImageScanActivity2;
import com.ez08.attachemen.EzAttachement;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.newzone.bean.EzZoneItem;
import com.ez08.module.newzone.database.IMDao;
import com.ez08.module.newzone.fragment.QzCommentFragment;
import com.ez08.module.newzone.view.CommentPopupWindow;
import com.ez08.module.qz17.fragment.PraiseFragment;
import com.ez08.module.qz17.model.EzDrupalTerm;
import com.ez08.module.qz17.model.FriendGroupItemModel;
import com.ez08.module.zone.EzZoneHelper;
import com.ez08.tools.DeviceUtils;
import com.ez08.tools.EditTextUtils;
import com.ez08.tools.MapItem;
import com.ez08.tools.SystemUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import ez08.com.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 帖子详情
 * Use {@link #newIntent(Context, MapItem, EzZoneItem, String)} to open
 */
public class EzQzItemDetailActivity extends AppCompatActivity implements View.OnClickListener{
    SimpleDraweeView avater;
    TextView content,time;
    TextView name,shrink;
    private FriendGroupItemModel model;
    private boolean isPraise;
    LinearLayout detail;
    RelativeLayout sendComment;
    private String headImage;
    private String username;
    private String uid;
    private EzAttachement mAttachement;
    GridLayout gridLayout;
    String allcontent;
    private String vid;
    private String nid;
    int viewWidth,margin;
    private TextView interest;
    private TextView group;
    ViewPager viewPager;
    TabLayout tabLayout;
    private EzZoneItem mItem;
    private MapItem plist;
    private TextView mUserTitle;
    private TextView mTopic;
    private IMDao dao;
    /**
     * Vocabulary id used to look up the names of the post's fold tags; the interest tags use the
     * vid passed in the Intent instead.
     */
    private String foldVid ="47";//折叠标签vid 47
    /**
     * Page order is fixed: index 0 is the comment list and index 1 the like list, matching the
     * adapter's titles and the position checks in onPageSelected.
     */
    ArrayList<Fragment> fragmentList = new ArrayList<>();
    ViewPagerAdapter adapter;
    ScrollableLayout mScrollLayout;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The key "propreties" must match the one used in newIntent.
        this.plist = (MapItem)getIntent().getSerializableExtra("propreties");
        // A caller can swap in its own layout by naming it under "ezGoNodeDetailLayout"; the name
        // is resolved to a layout resource id in this package, and the default layout is used
        // otherwise.
        if(plist != null && plist.getMap().containsKey("ezGoNodeDetailLayout")){
            int layoutId = getResources().getIdentifier(plist.getMap().get("ezGoNodeDetailLayout").toString(),"layout",getPackageName());
            setContentView(layoutId);
        }else{
            setContentView(R.layout.activity_article_detail1);
        }

        // initIntent must run before initView, because initView reads mItem for the nid and
        // setData later reads vid.
        initIntent();
        initView();
    }

    protected void initIntent() {
        mItem = (EzZoneItem) getIntent().getSerializableExtra("data");
        vid = getIntent().getStringExtra("vid");
    }

    protected void initView() {
        sendComment = (RelativeLayout) findViewById(R.id.send_comment1);
        detail = (LinearLayout) findViewById(R.id.detail);
        shrink = (TextView) findViewById(R.id.shrink);
        gridLayout = (GridLayout) findViewById(R.id.gridlayout);
        content = (TextView) findViewById(R.id.content);
        time = (TextView) findViewById(R.id.time);
        name = (TextView) findViewById(R.id.name);
        avater = (SimpleDraweeView) findViewById(R.id.images);

        viewPager = (ViewPager) findViewById(R.id.main_viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        mTopic = (TextView)findViewById(R.id.topic);

        TextView textView = (TextView) findViewById(R.id.toolbar_title);
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.btn_go_back);
        mAttachement = (EzAttachement) findViewById(R.id.attachement);
        interest = (TextView) findViewById(R.id.interest);
        group = (TextView) findViewById(R.id.group);
        relativeLayout.setVisibility(View.VISIBLE);
        relativeLayout.setOnClickListener(this);
        sendComment.setOnClickListener(this);
        mUserTitle = (TextView) findViewById(R.id.user_title);

        textView.setText("帖子详情");
        dao = IMDao.newInstance(this);
        nid = mItem.getNid();
        QzCommentFragment commentFragment = QzCommentFragment.getInstance(nid, plist);
        fragmentList.add(commentFragment);
        PraiseFragment praiseFragment = PraiseFragment.getInstance(nid, plist, "qz-like-list?nid="+nid);
        fragmentList.add(praiseFragment);

        mScrollLayout = (ScrollableLayout) findViewById(R.id.scrollableLayout);
        // Both fragments are cast to ScrollableContainer, so each must implement it; the comment
        // list starts as the container the outer layout scrolls with.
        mScrollLayout.getHelper().setCurrentScrollableContainer((ScrollableHelper.ScrollableContainer) fragmentList.get(0));

        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // A limit of 2 keeps both pages alive while the user switches between them.
        viewPager.setOffscreenPageLimit(2);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                //切换时 输入框隐藏
                if(position == 1){
                    sendComment.setVisibility(View.GONE);
                }else{
                    sendComment.setVisibility(View.VISIBLE);
                }
                //tablayout切换 滚动
                mScrollLayout.getHelper().setCurrentScrollableContainer((ScrollableHelper.ScrollableContainer) fragmentList.get(position));
            }


            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Width available to the image grid is the screen width minus 88dp. At 1080px wide and
        // density 3, that is 1080 - 264 = 816px, with a margin of 12px.
        viewWidth =com.ez08.tools.DeviceUtils.getScreenWidth(this)- SystemUtils.convertDpToPixel(this,88);
        margin = SystemUtils.convertDpToPixel(this,4);
        parseJsonToModel(mItem);
    }

    /**
     * Reads a JSON array field as a string and splits it by hand instead of using a JSONArray. The
     * first and last characters (the brackets) are cut off, and backslashes, quotes and spaces are
     * removed before splitting on commas. For example, ["12","34"] becomes 12,34 and then the list
     * [12, 34]. A missing field, an empty string or one starting with "[]" gives null, not an
     * empty list.
     */
    public List<String> parseJsonArray(JSONObject d,String str) throws JSONException {
        String array = d.optString(str);
        List<String> images;
        if(!TextUtils.isEmpty(array) && !array.startsWith("[]")) {
            array = array.substring(1, array.length() - 1).replace("\\", "").replace("\"","").replace(" ","");
            String[] arr_image = array.split(",");
            images = new ArrayList<>();
            for (int i = 0; i < arr_image.length; i++) {
                images.add(arr_image[i]);
            }
        }else {
            images = null;
        }
        return images;
    }


    /**
     * optString yields "" and optInt yields 0 for missing keys, so absent fields never throw. If
     * the JSON itself fails to parse, the model keeps its defaults, and setData is still called
     * with it.
     */
    private void parseJsonToModel(EzZoneItem data) {
        model = new FriendGroupItemModel();
        try {
            JSONObject d = new JSONObject(data.getJson());

            model.field_qz_text = d.optString("field_qz_text");
            model.field_qz_image = parseJsonArray(d,"field_qz_image");
            model.field_qz_image_medium = parseJsonArray(d,"field_qz_image_medium");
            model.field_qz_tags = parseJsonArray(d,"field_qz_tags");
            model.field_qz_foldtags = parseJsonArray(d,"field_qz_foldtags");
            model.field_qz_at = parseJsonArray(d,"field_qz_at");
            model.field_qz_visibility = d.optString("field_qz_visibility");
            model.field_qz_recipient_type = d.optString("field_qz_recipient_type");
            model.field_qz_recipient_id = d.optString("field_qz_recipient_id");
            model.field_user_title = d.optString("field_user_title");
            model.time = d.optString("time");
            model.comment_cnt = d.optString("comment_cnt");
            model.flag_cnt = d.optString("flag_cnt");
            model.is_flagged = d.optInt("is_flagged");
            model.field_nickname = d.optString("field_nickname");
            model.username = d.optString("username");
            model.field_avator = d.optString("field_user_avatar");
            model.uid = d.optString("uid");
            model.field_qz_data = d.optString("field_qz_attachment");
            model.nid = d.optString("nid");
            model.topic = d.optString("topic");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setData(model);
    }

    /**
     * Extra keys must stay in step with those read in onCreate and initIntent; both the MapItem
     * and the EzZoneItem travel as Serializable extras.
     */
    public static Intent newIntent(Context host, MapItem plist, EzZoneItem detail, String vid){
        Intent intent = new Intent(host,EzQzItemDetailActivity.class);
        intent.putExtra("propreties",plist);
        intent.putExtra("data",detail);
        intent.putExtra("vid",vid);
        return intent;
    }

    public void setData(final FriendGroupItemModel data) {
        uid = data.uid;
        allcontent = data.field_qz_text;
        if(!TextUtils.isEmpty(allcontent)){
            content.setVisibility(View.VISIBLE);
        }else{
            content.setVisibility(View.GONE);
        }
        if(!TextUtils.isEmpty(data.time)){
            String times = data.time;
            String theTime = null;
            if (!TextUtils.isEmpty(times)) {
                theTime = EditTextUtils.formatDate1(times);
                time.setText(theTime);
            }
        }
        username = data.field_nickname;
        // Fallback order for the displayed name: the nickname, then "我" if the post's uid is the
        // logged-in user's, then "用户" for any other uid, and finally hiding the view when there is
        // no uid either.
        if (!TextUtils.isEmpty(username)){
            name.setText(username);
        }else if (!TextUtils.isEmpty(data.uid)){
            if (data.uid.equals(EzAuthHelper.getUid())){
                name.setText("我");
            }else{
                name.setText("用户");
            }
        }else {
            name.setVisibility(View.GONE);
        }
        name.setOnClickListener(this);
        avater.setOnClickListener(this);
        headImage = data.field_avator;
        if(!TextUtils.isEmpty(headImage)) {
            if (avater != null) {
                avater.setImageURI(Uri.parse(headImage));
            }
        }

        // The server can send an empty list as the literal "[]", which is treated the same as no
        // title.
        if(!TextUtils.isEmpty(data.field_user_title) && !TextUtils.equals("[]",data.field_user_title)) {
            mUserTitle.setText("(" + data.field_user_title + ")");
        }else{
            mUserTitle.setVisibility(View.GONE);
        }

        if(!TextUtils.isEmpty(data.topic)){
            mTopic.setText("#"+data.topic+"#");
        }else{
            mTopic.setVisibility(View.GONE);
        }

        if (data.field_qz_foldtags!=null){
            if(data.field_qz_foldtags.size() == 0){
                group.setVisibility(View.GONE);
            }else{
                group.setVisibility(View.VISIBLE);
                // Loads the whole fold-tag vocabulary and keeps the names of the terms whose
                // termID appears in the post's fold tags, each followed by two spaces. The names
                // come out in vocabulary order, not in the post's tag order. On failure, the view
                // stays visible with whatever text it had.
                EzZoneHelper.getVocabularys(this, foldVid, new Callback<List<EzDrupalTerm>>() {
                    @Override
                    public void success(List<EzDrupalTerm> ezDrupalTerms, Response response) {
                        StringBuffer sb = new StringBuffer();
                        for (EzDrupalTerm value : ezDrupalTerms) {
                            for (String key:data.field_qz_foldtags){
                                if (TextUtils.equals(key,value.termID)){
                                    sb.append(value.termName + "  ");
                                }
                            }
                        }
                        group.setText(sb.toString());
                    }

                    @Override
                    public void failure(RetrofitError error) {

                    }
                });
            }

        }else{
            group.setVisibility(View.GONE);
        }

        if(data.field_qz_tags != null) {
            if(data.field_qz_tags.size() == 0){
                interest.setVisibility(View.GONE);
            }else {
                interest.setVisibility(View.VISIBLE);
                // Same lookup as for the fold tags, but against the vocabulary whose id came in
                // through the Intent.
                EzZoneHelper.getVocabularys(this, vid, new Callback<List<EzDrupalTerm>>() {
                    @Override
                    public void success(List<EzDrupalTerm> ezDrupalTerms, Response response) {
                        StringBuffer sb = new StringBuffer();
                        for (EzDrupalTerm value : ezDrupalTerms) {
                            for (String key : data.field_qz_tags) {
                                if (TextUtils.equals(key, value.termID)) {
                                    sb.append(value.termName + "  ");
                                }
                            }
                        }
                        interest.setText(sb.toString());
                    }

                    @Override
                    public void failure(RetrofitError error) {

                    }
                });
            }
        } else {
            interest.setVisibility(View.GONE);
        }

        // 设置附件
        if (!TextUtils.isEmpty(data.field_qz_data)) {
            String getString = getResources().getString(
                    R.string.artic_detail_attachment_type);
            // The attachment field holds Base64-encoded JSON. When the attachment type string
            // resource is not empty, it is written into that JSON as "mime" before the attachment
            // view receives it. If that JSON fails to parse, the view stays visible with no data
            // set.
            String attJsonData = new String(Base64.decode(
                    data.field_qz_data, Base64.DEFAULT));
            if (TextUtils.isEmpty(getString)) {
                mAttachement.setContentData(attJsonData);
            } else {
                JSONObject object;
                try {
                    object = new JSONObject(attJsonData);
                    object.put("mime", getString);
                    mAttachement.setContentData(object.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }else{
            mAttachement.setVisibility(View.GONE);
        }

        shrink.setVisibility(View.GONE);
        // Mentions are only highlighted when the post lists @ targets. The text is first run
        // through the emotion conversion, so the span indices refer to the converted text.
        if (!TextUtils.isEmpty(allcontent) && !"[]".equals(allcontent) && data.field_qz_at != null && data.field_qz_at.size() != 0){
            //allcontent包含@标签
            SpannableStringBuilder a = EditTextUtils.getEmotion(this, allcontent);
            String b = a.toString();
            char []p = b.toCharArray();
            int start = -1;
            int end = -1;
            // Each '@' resets the start, so the last '@' before a space wins. The next space
            // closes the span, which covers the '@' and the name but not the space. For "hi @Tom
            // ok", the '@' is at 3 and the space at 7, so indices 3 to 7 ("@Tom") are coloured. A
            // mention at the very end, with no space after it, stays uncoloured.
            for (int i = 0;i < p.length;i++){
                char []q = new char[1];
                q[0] = p[i];
                if (new String(q).equals("@")){
                    start = i;
                }
                if (new String(q).equals(" ") ){
                    if (start != -1){
                        end = i;
                    }
                }
                if (start != -1 && end != -1) {
                    a.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.qz_item_name_color)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    start = -1;
                    end = -1;
                }
            }
            content.setText(a);

        }else{
            content.setText(EditTextUtils.getEmotion(this, allcontent));
        }
        // Clearing the grid first keeps cells from piling up if setData runs more than once.
        gridLayout.removeAllViews();

        if(data.field_qz_image_medium != null) {
            // The thumbnails come from the medium list, while the viewer gets the full-size list.
            // field_qz_image is read at the same index, so it needs at least as many entries as
            // the medium list.
            final String[] images = new String[data.field_qz_image_medium.size()];//原图集合
            for (int i =0; i <data.field_qz_image_medium.size();i++){
                String imagePath = data.field_qz_image_medium.get(i);
                if (nid != null) {//若为发布中 不设置传入activity的图片原图
                    images[i] = data.field_qz_image.get(i);
                }

                final View convertView = LayoutInflater.from(this).inflate(R.layout.item_drawee, gridLayout, false);
                convertView.setTag(i);
                GridLayout.LayoutParams params = (GridLayout.LayoutParams) convertView.getLayoutParams();
                // Three square cells per row. Two margins' worth of width is taken off, and each
                // cell gets half a margin on every side. In the 816px example, each cell is (816 -
                // 24) / 3 = 264px.
                params.width = (viewWidth-margin*2)/3;
                params.height = (viewWidth-margin*2)/3;
                params.setMargins(margin/2,margin/2,margin/2,margin/2);
                gridLayout.addView(convertView);

                // Server images arrive as http or https URLs; anything else is treated as a path
                // to a local file.
                if (imagePath.contains("http://")||imagePath.contains("https://")){
                    ((SimpleDraweeView)convertView).setImageURI(Uri.parse(imagePath));
                }else{
                    ((SimpleDraweeView)convertView).setImageURI(Uri.fromFile(new File(imagePath)));
                }
                // The loop index is copied into a final local so the click listener opens the
                // viewer at this image.
                final int index = i;
                // Without a nid, the images array holds no full-size paths, so no click handler is
                // attached.
                if (nid != null){
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //若是发布列表 点击查看 发布的原图
                            Intent intent = ImageScanActivity2.newIntent(EzQzItemDetailActivity.this,images,index);
                            startActivity(intent);
                        }
                    });
                }

            }
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks on the name and the avatar also arrive here, but only the comment bar and the
        // back button are matched.
        int id = v.getId();
        if (id == R.id.send_comment1) {
            // Opens the reply popup anchored to the detail view for this post. The comment count
            // is parsed with Integer.parseInt, so comment_cnt must be a numeric string by the time
            // the user taps.
            new CommentPopupWindow(this, detail, mItem.getNid(), "0", null, Integer.parseInt(model.comment_cnt));
            EditTextUtils.popupInputMethodWindow(this);
        } else if (id == R.id.btn_go_back) {
            finish();
        }
    }



    private class ViewPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Titles are in the same order as fragmentList, and their count sets the number of pages.
         */
        private String[] title = { "评论","点赞"};
        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instances built in initView rather than creating new ones, so the
            // ScrollableLayout and the pager refer to the same fragment objects.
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
            // POSITION_NONE makes the pager treat every page as changed and rebuild it whenever
            // the adapter is notified of a data change.
            return POSITION_NONE;
        }
    }
}
