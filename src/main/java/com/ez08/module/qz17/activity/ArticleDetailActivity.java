/*
 * Shows one post in full: author, time, text with @-mentions coloured, tag names, an attachment,
 * an image grid, and a two-tab pager holding the comment list and the like list. The post arrives
 * either as a parcelable model in the intent or, when that model has no uid, is fetched by nid.
 * The response body is passed through the main-thread handler to parseJson2Model and then rendered
 * by setData. setData also sets mModel, uid and nid, which onClick later reads to like, report,
 * delete or comment. An optional property map in the "propreties" extra can replace the layout and
 * name by class the activities to open for reporting and for the author's page.
 */
package com.ez08.module.qz17.activity;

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
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cpoopc.scrollablelayoutlib.ScrollableHelper;
import com.cpoopc.scrollablelayoutlib.ScrollableLayout;
import com.ez08.EZApplication;
import com.ez08.activity.ImageScanActivity2;
import com.ez08.attachemen.EzAttachement;
import com.ez08.drupal.EZDrupalEntity;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.qz17.fragment.CommentFragment;
import com.ez08.module.qz17.fragment.PraiseFragment;
import com.ez08.module.qz17.model.EzDrupalTerm;
import com.ez08.module.qz17.model.FriendGroupItemModel;
import com.ez08.module.qz17.view.CommentPopupWindow;
import com.ez08.module.zone.EzZoneHelper;
import com.ez08.module.zone.model.DeleteNodeEvent;
import com.ez08.module.zone.model.PariseEvent;
import com.ez08.tools.DeviceUtils;
import com.ez08.tools.DiaLogProgressUtils;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.tools.EditTextUtils;
import com.ez08.tools.EzParseJson2Map;
import com.ez08.tools.MapItem;
import com.ez08.tools.SystemUtils;
import com.facebook.drawee.view.SimpleDraweeView;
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

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;

/**
 * 帖子详情页
 */
public class ArticleDetailActivity extends AppCompatActivity implements View.OnClickListener {


    /**
     * The post now on screen; taken from the intent in onCreate, replaced by every setData call,
     * and changed in place by the like callback (is_flagged and flag_cnt).
     */
    private FriendGroupItemModel mModel;

    GridLayout gridLayout;
    SimpleDraweeView avater;
    TextView name;
    TextView content, time, shrink, group, interest, comment;
    /**
     * Raw post text kept by setData for the @-mention scan.
     */
    String allcontent;
    /**
     * 4dp in pixels, set in onCreate; spacing between image cells in the grid.
     */
    int margin;
    private LayoutInflater inflater;

    private String headImage;
    /**
     * Optional property map from the "propreties" extra; may be null, and is handed on unchanged
     * to both fragments and to every activity this screen starts.
     */
    private MapItem plist;

    /**
     * The "more" dialog; assigned only when the more button is pressed, and dismissed by the
     * report and delete branches.
     */
    private AlertDialog dialog;

    RelativeLayout sendComment;

    private EzAttachement mAttachement;
    /**
     * Post id: first the "nid" extra, then the model's nid when that is non-empty, then whatever
     * setData receives.
     */
    private String nid;
    /**
     * Author uid, set only in setData; compared with the signed-in uid to choose between showing
     * delete and showing report.
     */
    private String uid;
    LinearLayout detail;
    private String username;

    ViewPager viewPager;
    TabLayout tabLayout;
    ViewPagerAdapter adapter;
    ScrollableLayout mScrollLayout;

    /**
     * Shared busy-dialog helper, shown while a delete request runs.
     */
    private DiaLogProgressUtils utils;
    /*判断此人是否被点过赞*/
    private boolean isPraise;
    /**
     * Vocabulary id passed to EzZoneHelper.getVocabularys when the post has tags.
     */
    private String vid = "11";//标签的id
    /**
     * Created during construction on the main thread, so handleMessage runs there and may touch
     * views; the "data" string is either the response body or absent.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String result = msg.getData().getString("data");
            // A failed request or an answer without the post leaves the screen as it is and says so.
            FriendGroupItemModel model = parseJson2Model(result);
            if (model != null) {
                setData(model);
            } else {
                SystemUtils.show_msg(ArticleDetailActivity.this, "获取帖子详情失败");
            }
        }
    };
    /**
     * Index 0 is the comment list and index 1 the like list; the adapter titles and the page
     * listener both rely on this order.
     */
    ArrayList<Fragment> fragmentList = new ArrayList<>();
    boolean flag = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        plist = (MapItem) getIntent().getSerializableExtra("propreties");
        if (plist != null) {
            if (plist.getMap().containsKey("ezGoNodeDetailLayout")) {
                // Resolves a layout resource by the name given in the property map; a supplied
                // layout has to hold the same view ids that findViewById reads, since each is used
                // without a null check.
                int layout = getResources().getIdentifier(plist.getMap().get("ezGoNodeDetailLayout").toString(), "layout", this.getPackageName());
                setContentView(layout);
            } else {
                setContentView(R.layout.activity_article_detail1);
            }
        } else {
            setContentView(R.layout.activity_article_detail1);
        }
        mModel = getIntent().getParcelableExtra("data");
        nid = getIntent().getStringExtra("nid");
        // A non-empty nid inside the passed model wins over the separate "nid" extra.
        if (mModel != null) {
            if (!TextUtils.isEmpty(mModel.nid)) {
                nid = mModel.nid;
            }
        }
        findViewById();
        CommentFragment commentFragment = CommentFragment.getInstance(nid, plist);
        fragmentList.add(commentFragment);
        // The like list gets the post id plus its own request path built from that id.
        PraiseFragment praiseFragment = PraiseFragment.getInstance(nid, plist, "qz-like-list?nid=" + nid);
        fragmentList.add(praiseFragment);
        inflater = LayoutInflater.from(this);
        utils = DiaLogProgressUtils.getDialogProgressUtils();
        mScrollLayout = (ScrollableLayout) findViewById(R.id.scrollableLayout);
        // The scroll layout has to know the visible page's scrollable list so the header can hand
        // scrolling over to it; page 0 is shown first.
        mScrollLayout.getHelper().setCurrentScrollableContainer((ScrollableHelper.ScrollableContainer) fragmentList.get(0));
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // There are only two pages, so both stay alive while the user swipes between them.
        viewPager.setOffscreenPageLimit(2);
        tabLayout.setupWithViewPager(viewPager);
        //viewpager滑动监听
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Page 1 is the like list, where the comment bar is hidden; any other page shows
                // it.
                if (i == 1) {
                    sendComment.setVisibility(View.GONE);
                } else {
                    sendComment.setVisibility(View.VISIBLE);
                }
                // Keeps the header-to-list scroll handoff pointed at whichever page is now
                // selected.
                mScrollLayout.getHelper().setCurrentScrollableContainer((ScrollableHelper.ScrollableContainer) fragmentList.get(i));
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // Width available to the image grid: screen width minus 68dp. For example, a 1080px screen
        // at density 3 gives 1080 − 204 = 876px.
        viewWidth = DeviceUtils.getScreenWidth(this) - SystemUtils.convertDpToPixel(this, 68);
        margin = SystemUtils.convertDpToPixel(this, 4);

        // A passed model is taken as complete only when it carries a uid; otherwise the detail is
        // requested by nid and rendered later through the handler.
        if (mModel != null && !TextUtils.isEmpty(mModel.uid)) {
            setData(mModel);
        } else {//没有Model 只有nid
            getNidData(nid);
        }
    }

    //本地没有model数据，通过nid拿取详情
    private void getNidData(String nid) {
        // Each call builds a new client with a 10 s read and 15 s connect timeout, and sends the
        // session's CSRF token and cookie so the request is made as the signed-in user.
        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.setReadTimeout(10000L, TimeUnit.MILLISECONDS);
        okHttpClient.setConnectTimeout(15000L, TimeUnit.MILLISECONDS);
        Request request = new Request.Builder()
                .header("X-CSRF-TOKEN", EzAuthHelper.getToken())
                .header("Cookie", EzAuthHelper.getCookie())
                .url(EZGlobalProperties.USER_URL + "/userapi/asr_detail?nid=" + nid)
                .get()
                .build();
        okHttpClient.newCall(request).enqueue(new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // An empty message carries an empty bundle, so the handler reads null for "data"
                // and treats it as a failure.
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // onResponse runs on OkHttp's worker thread, where views must not be touched. The
                // body is read here and passed to the main-thread handler, which parses it and
                // fills the views. An error status passes no body, as a failure does.
                Message message = new Message();
                Bundle b = new Bundle();
                // The body is read even on an error status, which also consumes and closes it.
                String body = response.body().string();
                b.putString("data", response.isSuccessful() ? body : null);
                message.setData(b);
                handler.sendMessage(message);
            }
        });
    }

    //解析服务器请求到的数据封装成Model
    private FriendGroupItemModel parseJson2Model(String result) {
        // Only the first element of the returned array is used. An empty array, or no array, gives
        // null.
        List<MapItem> items = EzParseJson2Map.paresJsonFromArray(result);
        if (items.isEmpty()) {
            return null;
        }
        // Every present key is copied into the model; a value that serialized as "[]", the
        // parser's form for an empty JSON array, becomes "" or a numeric default.
        Map<String, Object> map = items.get(0).getMap();
        FriendGroupItemModel model = new FriendGroupItemModel();
        if (map.containsKey("field_qz_text")) {
            model.field_qz_text = map.get("field_qz_text").toString().equals("[]") ? "" : map.get("field_qz_text").toString();
        }
        if (map.containsKey("field_qz_visibility")) {
            model.field_qz_visibility = map.get("field_qz_visibility").toString().equals("[]") ? "" : map.get("field_qz_visibility").toString();
        }
        if (map.containsKey("field_qz_recipient_type")) {
            model.field_qz_recipient_type = map.get("field_qz_recipient_type").toString().equals("[]") ? "" : map.get("field_qz_recipient_type").toString();
        }
        if (map.containsKey("field_qz_recipient_id")) {
            model.field_qz_recipient_id = map.get("field_qz_recipient_id").toString().equals("[]") ? "" : map.get("field_qz_recipient_id").toString();
        }
        if (map.containsKey("field_qz_attachment")) {
            // The attachment is stored base64-encoded in field_qz_data and decoded only in
            // setData.
            model.field_qz_data = map.get("field_qz_attachment").toString().equals("[]") ? "" : map.get("field_qz_attachment").toString();
        }
        if (map.containsKey("time")) {
            model.time = map.get("time").toString().equals("[]") ? "" : map.get("time").toString();
        }
        if (map.containsKey("comment_cnt")) {
            model.comment_cnt = map.get("comment_cnt").toString().equals("[]") ? "" : map.get("comment_cnt").toString();
        }
        if (map.containsKey("flag_cnt")) {
            // An empty array becomes "0" here rather than "", so the count stays numeric for the
            // like callback.
            model.flag_cnt = map.get("flag_cnt").toString().equals("[]") ? "0" : map.get("flag_cnt").toString();
        }
        if (map.containsKey("is_flagged")) {
            // is_flagged is 1 when the current user has liked the post; onClick picks flag or
            // unflag from it.
            model.is_flagged = map.get("is_flagged").toString().equals("[]") ? 0 : string2Int(map.get("is_flagged").toString());
        }
        if (map.containsKey("field_nickname")) {
            model.field_nickname = map.get("field_nickname").toString().equals("[]") ? "" : map.get("field_nickname").toString();
        }
        if (map.containsKey("username")) {
            model.username = map.get("username").toString().equals("[]") ? "" : map.get("username").toString();
        }
        if (map.containsKey("field_user_avatar")) {
            model.field_avator = map.get("field_user_avatar").toString().equals("[]") ? "" : map.get("field_user_avatar").toString();
        }
        if (map.containsKey("uid")) {
            model.uid = map.get("uid").toString().equals("[]") ? "" : map.get("uid").toString();
        }
        if (map.containsKey("nid")) {
            // nid is copied as is, and whether it is set decides how the list fields below are
            // read.
            model.nid = map.get("nid").toString();
        }
        if (map.containsKey("field_qz_image")) {
            // With a nid, the image list arrives as a JSON-array string and is split by
            // imageString2List; without one, the map already holds a List<String>.
            if (model.nid != null) {
                model.field_qz_image = imageString2List(map.get("field_qz_image").toString());
            } else {
                model.field_qz_image = (List<String>) map.get("field_qz_image");
            }
        }
        if (map.containsKey("field_qz_tags")) {
            if (model.nid != null) {
                model.field_qz_tags = string2List(map.get("field_qz_tags").toString());
            } else {
                // Without a nid, tags arrive as term objects and only their term ids are kept,
                // matching the string ids produced by the other branch.
                List<EzDrupalTerm> terms = (List<EzDrupalTerm>) map.get("field_qz_tags");
                List<String> tags = new ArrayList<>();
                for (EzDrupalTerm term : terms) {
                    tags.add(term.termID);
                }
                model.field_qz_tags = tags;
            }
        }
        if (map.containsKey("field_qz_image_medium")) {
            if (model.nid != null) {
                model.field_qz_image_medium = imageString2List(map.get("field_qz_image_medium").toString());
            } else {
                model.field_qz_image_medium = (List<String>) map.get("field_qz_image_medium");
            }
        }
        // Mentions are read only when a nid is present; otherwise field_qz_at is left unset.
        if (map.containsKey("field_qz_at")) {
            if (model.nid != null) {
                model.field_qz_at = string2List(map.get("field_qz_at").toString());
            }
        }
        return model;
    }

    //初始化控件
    private void findViewById() {
        comment = (TextView) findViewById(R.id.comment_count);
        sendComment = (RelativeLayout) findViewById(R.id.send_comment1);
        detail = (LinearLayout) findViewById(R.id.detail);
        shrink = (TextView) findViewById(R.id.shrink);
        gridLayout = (GridLayout) findViewById(R.id.gridlayout);
        content = (TextView) findViewById(R.id.content);
        time = (TextView) findViewById(R.id.time);
        group = (TextView) findViewById(R.id.group);
        name = (TextView) findViewById(R.id.name);
        avater = (SimpleDraweeView) findViewById(R.id.images);
        interest = (TextView) findViewById(R.id.interest);
        viewPager = (ViewPager) findViewById(R.id.main_viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        RelativeLayout goBack = (RelativeLayout) findViewById(R.id.btn_go_back);
        mAttachement = (EzAttachement) findViewById(R.id.attachement);
        goBack.setVisibility(View.VISIBLE);
        goBack.setOnClickListener(this);
        avater.setOnClickListener(this);
        toolbarTitle.setText("帖子详情");
        sendComment.setOnClickListener(this);
    }

    /**
     * Pixel width for the image grid, set once in onCreate before the first setData call.
     */
    int viewWidth;

    /*
    * 网络数据回调，填充界面*/
    public void setData(final FriendGroupItemModel data) {
        mModel = data;
        uid = data.uid;
        nid = data.nid;
        allcontent = data.field_qz_text;
        if (TextUtils.isEmpty(allcontent)) {
            content.setVisibility(View.GONE);
        } else {
            content.setVisibility(View.VISIBLE);
        }
        // Only a non-empty time is formatted with formatDate1; otherwise the time view keeps its
        // layout text.
        if (!TextUtils.isEmpty(data.time)) {
            String times = data.time;
            if (!TextUtils.isEmpty(times)) {
                time.setText(EditTextUtils.formatDate1(times));
            }
        }
        // When there is neither a nickname nor a uid, the name view ends up hidden.
        username = data.field_nickname;
        if (!TextUtils.isEmpty(username)) {
            name.setText(username);
        } else {
            if (!TextUtils.isEmpty(data.uid)) {
                // Without a nickname, the author is labelled "我" when the uid is the signed-in
                // user's, and "用户" otherwise.
                if (data.uid.equals(EzAuthHelper.getUid())) {
                    name.setText("我");
                } else {
                    name.setText("用户");
                }
            } else {
                name.setVisibility(View.GONE);
            }
        }
        name.setOnClickListener(this);
        avater.setOnClickListener(this);
        headImage = data.field_avator;
        // No avatar URL hides the avatar view; otherwise Fresco loads it from the parsed URI.
        if (TextUtils.isEmpty(headImage)) {
            avater.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(headImage) && avater != null) {
            avater.setImageURI(Uri.parse(headImage));
        }
        // Final so the asynchronous tag callback can append to it; it stays empty until the
        // vocabulary arrives.
        final StringBuffer sb = new StringBuffer();
        if (data.field_qz_tags != null) {
            if (data.field_qz_tags.size() == 0) {
                group.setVisibility(View.GONE);
            } else {
                group.setVisibility(View.VISIBLE);
                // Loads every term of vocabulary vid and shows the names of those whose id is
                // among the post's tags, in the vocabulary's order, each followed by two spaces.
                // For example, tags ["9","5"] with terms 5 "A" and 9 "B" show "A  B  ". A failed
                // lookup leaves the view as it was.
                EzZoneHelper.getVocabularys(this, vid, new retrofit.Callback<List<EzDrupalTerm>>() {

                    @Override
                    public void success(List<EzDrupalTerm> ezDrupalTerms, retrofit.client.Response response) {
                        // Clears the label before the names are appended.
                        group.setText("");
                        for (EzDrupalTerm term : ezDrupalTerms) {
                            for (String s : data.field_qz_tags) {
                                if (TextUtils.equals(s, term.termID)) {
                                    sb.append(term.termName + "  ");
                                }
                            }
                        }
                        group.setText(sb);
                    }

                    @Override
                    public void failure(RetrofitError error) {

                    }
                });
            }
        } else {
            group.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(data.field_qz_data)) {
            String type = getResources().getString(R.string.artic_detail_attachment_type);
            // Base64 flag 0 is DEFAULT decoding; the result is expected to be JSON text.
            String attachment = new String(Base64.decode(data.field_qz_data, 0));
            // When the artic_detail_attachment_type string resource is empty the decoded JSON is
            // used unchanged; otherwise its "mime" field is overwritten with that value. If the
            // text is not valid JSON, nothing is set on the attachment view.
            if (TextUtils.isEmpty(type)) {
                mAttachement.setContentData(attachment);
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(attachment);
                    jsonObject.put("mime", type);
                    mAttachement.setContentData(jsonObject.toString());
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

        } else {
            mAttachement.setVisibility(View.GONE);
        }
        shrink.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(allcontent) && !"[]".equals(allcontent)) {
            // getEmotion returns a spannable built from the text; the scan below uses that
            // builder's own string, so its indices line up with the spans being set.
            SpannableStringBuilder builder = EditTextUtils.getEmotion(this, allcontent);
            String text = builder.toString();
            char[] textArray = text.toCharArray();
            int start = -1;
            int end = -1;
            // Each "@" starts (or restarts) a mention, and the next space after it closes one. The
            // span runs from the "@" up to, but not including, that space. For example, "hi @bob
            // ok" has "@" at 3 and a space at 7, so "@bob" (3..7) is coloured. A mention at the
            // very end, with no space after it, stays plain.
            for (int i = 0; i < textArray.length; i++) {
                char[] tmp = {textArray[i]};
                if (new String(tmp).equals("@")) {
                    start = i;
                }
                if (new String(tmp).equals(" ") && start != -1) {
                    end = i;
                }
                if (start != -1 && end != -1) {
                    builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)), start,
                            end, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                    start = -1;
                    end = -1;
                }
            }

            content.setText(builder);
        }
        // Cleared first so a second setData call does not add the images again.
        gridLayout.removeAllViews();
        if (data.field_qz_image_medium != null) {
            // Thumbnails come from the medium list and full-size URLs from field_qz_image, paired
            // by index i; the full-size array is filled only when a nid is known.
            final String[] images0 = new String[data.field_qz_image_medium.size()];
            for (int i = 0; i < data.field_qz_image_medium.size(); i++) {
                String imageUrl = data.field_qz_image_medium.get(i);
                if (nid != null) {
                    images0[i] = data.field_qz_image.get(i);
                }
                View convertView = LayoutInflater.from(this).inflate(R.layout.item_drawee, gridLayout, false);
                // The tag records the cell's position in the grid.
                convertView.setTag(i);
                final GridLayout.LayoutParams lp = (GridLayout.LayoutParams) convertView.getLayoutParams();
                // Three square cells per row after the side margins. With viewWidth 876 and margin
                // 12: (876 − 24) / 3 = 284px per side, and each cell has a 6px margin on every
                // side.
                lp.width = (viewWidth - margin * 2) / 3;
                lp.height = (viewWidth - margin * 2) / 3;
                lp.setMargins(margin / 2, margin / 2, margin / 2, margin / 2);
                gridLayout.addView(convertView);
                // A post with a nid shows remote URLs; without one, the entries are local file
                // paths and are loaded through file URIs.
                if (nid != null) {//已发出的Uri
                    ((SimpleDraweeView) convertView).setImageURI(Uri.parse(imageUrl));
                } else {//未发出的本地Uri
                    ((SimpleDraweeView) convertView).setImageURI(Uri.fromFile(new File(imageUrl)));
                }
                final int index = i;
                // Only posts with a nid open the full-size viewer, starting at the tapped index.
                if (nid != null) {
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = ImageScanActivity2.newIntent(ArticleDetailActivity.this, images0, index);
                            startActivity(intent);
                        }
                    });
                }
            }
        }
    }

    public List<String> imageString2List(String s) {
        List<String> list = new ArrayList<>();
        if (!s.startsWith("[]")) {
            String[] datas = s.substring(1, s.length() - 1).split(",");
            for (int i = 0; i < datas.length; i++) {
                String str = datas[i];
                String imageUrl = str.substring(1, str.length() - 1).replace("\\", "");
                list.add(imageUrl);
            }
        }
        return list;
    }

    /**
     * Empty text or "[]" gives 0; anything else goes to Integer.parseInt, which throws
     * NumberFormatException on non-numeric text.
     */
    public int string2Int(String s) {
        int result = 0;
        if (!TextUtils.isEmpty(s) && !TextUtils.equals("[]", s)) {
            result = Integer.parseInt(s);
        }
        return result;
    }

    /**
     * Same splitting as imageString2List without removing backslashes. For example, ["12","34"]
     * gives 12 and 34.
     */
    public List<String> string2List(String s) {
        List<String> list = new ArrayList<>();
        if (!s.startsWith("[]")) {
            String[] items = s.substring(1, s.length() - 1).split(",");
            for (int i = 0; i < items.length; i++) {
                String ss = items[i];
                list.add(ss.substring(1, ss.length() - 1));
            }
        }
        return list;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.name || id == R.id.images) {
            //点击昵称或头像不做处理
        } else if (id == R.id.btn_go_back) {//返回
            finish();
        } else if (id == R.id.zan_group && mModel != null) {//赞
            // Toggles the like. Already flagged (1) sends "unflag", otherwise "flag". On success
            // the model is updated locally, e.g. flag_cnt "3" with flag becomes "4", and a
            // PariseEvent is posted for other screens.
            final String action = mModel.is_flagged == 1 ? "unflag" : "flag";
            EzZoneHelper.parise("dianzan", nid, action, new retrofit.Callback<String>() {
                @Override
                public void success(String s, retrofit.client.Response response) {
                    mModel.is_flagged = action.equals("flag") ? 1 : 0;
                    mModel.flag_cnt = string2Int(mModel.flag_cnt) + (action.equals("flag") ? 1 : -1) + "";
                    EventBus.getDefault().post(new PariseEvent());
                }

                @Override
                public void failure(RetrofitError error) {
                    SystemUtils.show_msg(ArticleDetailActivity.this, "点赞失败" + error.toString());
                }
            });
        } else if (id == R.id.report) {
            // Opens the report screen named by class in the property map, passing the map, author
            // uid and post id. Without that entry, or if the class cannot be loaded, nothing
            // happens and the dialog stays open.
            if (plist != null && plist.getMap().containsKey("ezZoneCellReportAction")) {
                try {
                    Class c = Class.forName((String) plist.getMap().get("ezZoneCellReportAction"));
                    Intent intent1 = new Intent(this, c);
                    intent1.putExtra("propreties", plist);
                    intent1.putExtra("uid", uid);
                    intent1.putExtra("nid", nid);
                    startActivity(intent1);
                    dialog.dismiss();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        } else if (id == R.id.delete) {
            // On success the delete shows a toast, posts DeleteNodeEvent, hides the busy dialog
            // and closes this screen; on failure it shows the error and stays.
            utils.showBusyDialog(this);
            if (nid != null) {
                EZDrupalEntity entity = new EZDrupalEntity("node", nid);
                entity.deleteNode(new retrofit.Callback() {
                    @Override
                    public void success(Object o, retrofit.client.Response response) {
                        SystemUtils.show_msg(ArticleDetailActivity.this, "删除成功!");
                        EventBus.getDefault().post(new DeleteNodeEvent());
                        utils.dismissBusyDialog();
                        finish();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        SystemUtils.show_msg(ArticleDetailActivity.this, "删除失败" + error.toString());
                        Log.e("ee", error.toString());
                        utils.dismissBusyDialog();
                    }
                });
            } else {
                SystemUtils.show_msg(ArticleDetailActivity.this, "删除失败!");
                utils.dismissBusyDialog();
            }
            // Runs as soon as the request is started, so the more dialog closes without waiting
            // for the result.
            dialog.dismiss();
        } else if (id == R.id.send_comment1) {//评论帖子本身
            // Comments on the post itself, by the nid known since onCreate, so the box opens before
            // or without the detail.
            new CommentPopupWindow(this, detail, nid, "0", null);
            EditTextUtils.popupInputMethodWindow(this);
        } else if (id == R.id.more) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View view = inflater.inflate(R.layout.layout_more, null);
            Button report = (Button) view.findViewById(R.id.report);
            Button delete = (Button) view.findViewById(R.id.delete);
            if (!TextUtils.equals(uid, EzAuthHelper.getUid())) {
                delete.setVisibility(View.GONE);
            } else {
                delete.setVisibility(View.VISIBLE);
                report.setVisibility(View.GONE);
            }
            report.setOnClickListener(this);
            delete.setOnClickListener(this);
            dialog = builder.setView(view).show();
        }
    }

    //跳转到个人中心
    private void goInfo(String uid) {
        if (plist != null && plist.getMap().containsKey("ezZoneCellHeadAction")) {
            try {
                Class c = Class.forName((String) plist.getMap().get("ezZoneCellHeadAction"));
                Intent intent1 = new Intent(this, c);
                intent1.putExtra("propreties", plist);
                intent1.putExtra("name", username);
                intent1.putExtra("headimage", mModel.field_avator);
                intent1.putExtra("uid", uid);
                startActivity(intent1);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            Intent intent2 = new Intent(this, PersonDetailActivity.class);
            intent2.putExtra("propreties", plist);
            intent2.putExtra("name", username);
            intent2.putExtra("headimage", headImage);
            intent2.putExtra("uid", uid);
            startActivity(intent2);
        }
    }

    /**
     * Raises the number shown in the comment-count view by one; an empty view is left as is, and
     * non-numeric text makes parseInt throw.
     */
    public void addCommentCount() {
        String count = comment.getText().toString().trim();
        if (!TextUtils.isEmpty(count)) {
            int num = Integer.parseInt(count);
            comment.setText(num + 1 + "");
        }

    }

    /**
     * Lowers the shown comment count by one, under the same empty-text and parse rules as
     * addCommentCount.
     */
    public void deleteCommentCount() {
        String count = comment.getText().toString().trim();
        if (!TextUtils.isEmpty(count)) {
            int num = Integer.parseInt(count);
            comment.setText(num - 1 + "");
        }
    }

    /*
    * viewPager*/
    private class ViewPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Tab titles; their count sets the page count, so they have to match the order of
         * fragmentList.
         */
        private String title[] = new String[]{"评论", "点赞"};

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
        public int getItemPosition(Object object) {//数据刷新时重建所有页面
            return POSITION_NONE;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EZApplication.mTools.stopPlaying();
        EZApplication.audioRunning = false;
    }
}
