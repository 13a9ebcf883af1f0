/*
 * Shows one circle post (an EzZoneItem) as a feed row and handles every action on it.
 * setContentData parses the item's JSON into a FriendGroupItemModel, looks up the child views and
 * hands the model to setData, which fills the name, time, text, tags, image grid, attachment and
 * send state. Taps go through onClick to expand or collapse the text, open the author's page or
 * the detail screen, report, delete, like or resend. Likes and deletes are saved to the local
 * IMDao table and announced on EventBus. The plist from setPlist is read only when a tap happens;
 * it can name other activity classes and is passed along in the intents.
 */
package com.ez08.module.newzone.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ez08.activity.ImageScanActivity2;
import com.ez08.attachemen.EzAttachement;
import com.ez08.drupal.EZDrupalAttachment;
import com.ez08.drupal.EZDrupalEntity;
import com.ez08.model.EZAtherModle;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.newzone.EzQzItemDetailActivity;
import com.ez08.module.newzone.EzQzMyMainActivity;
import com.ez08.module.newzone.bean.EzQzItemSender;
import com.ez08.module.newzone.bean.EzZoneItem;
import com.ez08.module.newzone.database.IMDao;
import com.ez08.module.qz17.activity.PersonDetailActivity;
import com.ez08.module.qz17.model.EzDrupalTerm;
import com.ez08.module.qz17.model.FriendGroupItemModel;
import com.ez08.module.qz17.view.TagCloudView;
import com.ez08.module.zone.EzZoneHelper;
import com.ez08.module.zone.activity.ReportActivity;
import com.ez08.module.zone.model.DeleteNodeEvent;
import com.ez08.module.zone.model.NodeEvent;
import com.ez08.module.zone.model.PariseEvent;
import com.ez08.module.zone.view.EzZone;
import com.ez08.tools.ActionManager;
import com.ez08.tools.DeviceUtils;
import com.ez08.tools.DiaLogProgressUtils;
import com.ez08.tools.EditTextUtils;
import com.ez08.tools.EzParseJson2Map;
import com.ez08.tools.MapItem;
import com.ez08.tools.SystemUtils;
import com.ez08.view.EzCustomView;
import com.facebook.drawee.view.SimpleDraweeView;

import de.greenrobot.event.EventBus;

import ez08.com.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Must already hold child views with every id that findViewById looks up. The cell is its own
 * click listener for most of those children.
 */
public class EzQzItemNewCell extends RelativeLayout implements View.OnClickListener,
        EzCustomView, EzZone {
    public EzQzItemNewCell(Context context) {
        this(context, null);
    }

    /**
     * The context is cast to Activity, so building the cell with any other kind of Context throws
     * ClassCastException. Each cell opens its own IMDao for the like and delete writes.
     */
    public EzQzItemNewCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = (Activity) context;
        dao = IMDao.newInstance(context);
        init();
    }

    /**
     * True while the text shows in full. setData sets it back to false, so a reused cell always
     * starts collapsed.
     */
    boolean expanded = false;
    Activity context;
    /**
     * 评论数量
     */
    TextView comment;
    /**
     * 内容
     */
    TextView content;
    private TagCloudView mTagView;
    /**
     * 时间
     */
    TextView time;
    /**
     * 收起
     */
    TextView shrink;
    /**
     * 正文图片-九宫格
     */
    GridLayout gridLayout;
    ImageView imageZan;
    /**
     * 赞数量
     */
    TextView zanNum;
    /**
     * 姓名
     */
    TextView name;
    /**
     * 头像
     */
    SimpleDraweeView avater;
    private EzAttachement mAttachement;
    private View zanCommentMore;
    private TextView mAglean;
    private AlertDialog dialog;
    private EzZoneItem item;
    /**
     * Gap between grid thumbnails in pixels: 4dp, converted once in init.
     */
    int margin;
    /**
     * Width the image grid may use: the screen width minus 72dp, computed in findViewById.
     * Example: a 1080px screen at density 3 gives 1080 - 216 = 864.
     */
    int viewWidth;
    private ImageView commentImg;
    private ProgressBar mBar;
    private TextView mPort;
    private TextView mTimeDay;
    private View leftImg;
    private View leftLine;
    private View tempView;
    private TagCloudView mFlodTag;
    private TextView mTopic;
    String headImage;
    /**
     * 这是全部
     */
    String allcontent;
    /**
     * Built fresh by each setContentData. The like and resend handlers read it and change it in
     * place.
     */
    private FriendGroupItemModel model;
    /**
     * Stays null until setPlist is called. Reflection lookups check for null before reading keys,
     * and the intents carry it as it is.
     */
    private MapItem plist;
    private String username;
    private DiaLogProgressUtils utils;
    /**
     * Copied from item.getNid() in setData. The like, detail, image preview and server delete
     * actions run only when it is non-null.
     */
    private String nid;
    private String uid;
    private IMDao dao;
    /**
     * The like state the next tap works from. setData sets it from is_flagged, each tap flips it
     * and zan1 sets it back on failure.
     */
    private boolean isPraise;
    private TextView mUserTitle;
    private String TAG = getClass().getSimpleName();

    /**
     * Runs once from the constructor, so margin is fixed for the life of the cell.
     */
    private void init() {
        utils = DiaLogProgressUtils.getDialogProgressUtils();
        margin = SystemUtils.convertDpToPixel(getContext(), 4);
    }

    /**
     * Reads the value as a string and cuts off its first and last characters, then removes
     * backslashes, quotes and spaces and splits on commas. Example: the array ["12","34"] reads as
     * ["12","34"], becomes "12","34", then 12,34, then the list [12, 34]. A missing or empty key,
     * or a value starting with "[]", returns null rather than an empty list, and setData treats
     * null and empty the same.
     */
    public List<String> parseJsonArray(JSONObject object, String key) throws JSONException {
        List<String> list = null;
        String a = object.optString(key);
        if (!TextUtils.isEmpty(a) && !a.startsWith("[]")) {
            String[] arr = a
                    .substring(1, a.length() - 1)
                    .replace("\\", "")
                    .replace("\"", "")
                    .replace(" ", "")
                    .split(",");
            list = new ArrayList<String>();
            for (int i = 0; i < arr.length; i++) {
                list.add(arr[i]);
            }
        }
        return list;
    }

    /**
     * item is assigned first because setData and all the click handlers read it. If the JSON
     * cannot be parsed, the model keeps its default field values and binding still goes ahead with
     * them.
     */
    @Override
    public void setContentData(Object data) {
        item = (EzZoneItem) data;
        model = new FriendGroupItemModel();
        try {
            JSONObject object = new JSONObject(item.getJson());
            model.field_qz_text = object.optString("field_qz_text");
            model.field_qz_image = parseJsonArray(object, "field_qz_image");
            model.field_qz_image_medium = parseJsonArray(object, "field_qz_image_medium");
            model.field_qz_tags = parseJsonArray(object, "field_qz_tags");
            model.field_qz_foldtags = parseJsonArray(object, "field_qz_foldtags");
            model.field_qz_at = parseJsonArray(object, "field_qz_at");
            model.field_qz_visibility = object.optString("field_qz_visibility");
            model.field_qz_recipient_type = object.optString("field_qz_recipient_type");
            model.field_qz_recipient_id = object.optString("field_qz_recipient_id");
            // The action target comes from the "target" key, not from a field_qz_ key. The topic
            // click and its MapItem use it.
            model.field_qz_recipient_action = object.optString("target");
            model.time = object.optString("time");
            model.comment_cnt = object.optString("comment_cnt");
            model.flag_cnt = object.optString("flag_cnt");
            model.is_flagged = object.optInt("is_flagged");
            model.field_nickname = object.optString("field_nickname");
            model.username = object.optString("username");
            model.field_avator = object.optString("field_user_avatar");
            model.uid = object.optString("uid");
            // Holds the attachment in base64 text. setData decodes it before handing it to the
            // attachment view.
            model.field_qz_data = object.optString("field_qz_attachment");
            model.nid = object.optString("nid");
            model.author_role = object.optString("author_role");
            model.topic = object.optString("topic");
            model.field_user_title = object.optString("field_user_title");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Views are looked up and listeners set again on every bind. setData relies on the fields
        // set there.
        findViewById();
        setData(model);
        // A tap anywhere on the row opens the detail screen, but only for an item that already has
        // a nid.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(item.getNid()))
                    detail();
            }
        });
    }

    /**
     * Besides caching the views, sets this cell as the click listener for likes, the more menu,
     * the content, the comment count, the avatar, the name and resend. The shrink toggle gets its
     * listener in setData, and only when the text is long.
     */
    private void findViewById() {
        imageZan = (ImageView) findViewById(R.id.image_zan);
        zanNum = (TextView) findViewById(R.id.zan);
        comment = (TextView) findViewById(R.id.comment_count);
        shrink = (TextView) findViewById(R.id.shrink);
        gridLayout = (GridLayout) findViewById(R.id.gridlayout);
        content = (TextView) findViewById(R.id.content);
        time = (TextView) findViewById(R.id.time);
        mTagView = (TagCloudView) findViewById(R.id.tags);
        name = (TextView) findViewById(R.id.name);
        avater = (SimpleDraweeView) findViewById(R.id.images);
        mAttachement = (EzAttachement) findViewById(R.id.attachement);
        zanCommentMore = findViewById(R.id.zan_comment_more);
        mAglean = (TextView) findViewById(R.id.aglean);
        commentImg = (ImageView) findViewById(R.id.comment_img);
        mBar = (ProgressBar) findViewById(R.id.sending);
        mPort = (TextView) findViewById(R.id.port);
        mTimeDay = (TextView) findViewById(R.id.txt_day);
        leftImg = findViewById(R.id.left_img);
        leftLine = findViewById(R.id.left_line);
        tempView = findViewById(R.id.ll_data);
        mFlodTag = (TagCloudView) findViewById(R.id.flod_tag);
        mTopic = (TextView) findViewById(R.id.topic);
        mUserTitle = (TextView) findViewById(R.id.user_title);
        findViewById(R.id.zan_group).setOnClickListener(this);
        findViewById(R.id.more).setOnClickListener(this);
        findViewById(R.id.content).setOnClickListener(this);
        findViewById(R.id.comment_count_group).setOnClickListener(this);
        avater.setOnClickListener(this);
        name.setOnClickListener(this);
        mAglean.setOnClickListener(this);
        // The topic action runs only when a target is present and the text is currently expanded
        // (expanded true).
        mTopic.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(model.field_qz_recipient_action) && expanded) {
                    MapItem actionItem = new MapItem();
                    actionItem.getMap().put("target", model.field_qz_recipient_action);
                    actionItem.getMap().put("data", item);
                    actionItem.getMap().put("propreties", plist);
                    ActionManager.execute(context, actionItem);
                }
            }
        });
        // Computed here rather than in init because it is needed only once the image grid is
        // built.
        viewWidth = DeviceUtils.getScreenWidth(getContext())
                - SystemUtils.convertDpToPixel(getContext(), 72);
    }

    private String vid = "11";
    private String foldVid = "47";
    private boolean e = true;

    /**
     * boundItem keeps the item this bind was for. The vocabulary callbacks return later, and if
     * the cell has since been bound to another item, they drop their result instead of touching
     * that item's tags.
     */
    public void setData(final FriendGroupItemModel data) {
        uid = data.uid;
        this.nid = item.getNid();
        final EzZoneItem boundItem = item;
        // Only 0 and 1 are handled. Any other value leaves isPraise and the like icon as they were
        // from the previous bind.
        if (data.is_flagged == 0) {
            this.isPraise = false;
            imageZan.setImageResource(R.drawable.zhan_nor);
        } else if (data.is_flagged == 1) {
            this.isPraise = true;
            imageZan.setImageResource(R.drawable.zan_pre);
        }
        if (!TextUtils.isEmpty(data.topic)) {
            mTopic.setVisibility(View.VISIBLE);
            mTopic.setText("#" + data.topic + "#");
        } else {
            mTopic.setVisibility(View.GONE);
        }
        // string2Int throws NumberFormatException when comment_cnt is neither empty, "[]" nor a
        // number.
        if (string2Int(data.comment_cnt) == 0) {
            commentImg.setImageResource(R.drawable.com_nor);
        } else {
            commentImg.setImageResource(R.drawable.com_pre);
        }
        // With no author uid, the like icon, the action bar and the avatar are all hidden.
        if (TextUtils.isEmpty(uid)) {
            imageZan.setVisibility(View.GONE);
            zanCommentMore.setVisibility(View.GONE);
            avater.setVisibility(View.GONE);
        } else {
            imageZan.setVisibility(View.VISIBLE);
            zanCommentMore.setVisibility(View.VISIBLE);
            avater.setVisibility(View.VISIBLE);
        }
        // When the list URL holds "?uid=", the left timeline marker is hidden. onClick uses the
        // same test to stop opening the profile from such a list.
        if (item.getUrl().contains("?uid=")) {
            leftImg.setVisibility(View.GONE);
            leftLine.setVisibility(View.GONE);
        } else {
            leftImg.setVisibility(View.VISIBLE);
            leftLine.setVisibility(View.VISIBLE);
        }
        allcontent = data.field_qz_text;
        if (!TextUtils.isEmpty(allcontent))
            content.setVisibility(View.VISIBLE);
        else
            content.setVisibility(View.GONE);
        // parseMyMainTime writes the day label into mTimeDay itself. The time view gets the
        // formatted date only when the raw text is non-empty.
        if (!TextUtils.isEmpty(data.time)) {
            String times = data.time;
            EditTextUtils.parseMyMainTime(context, times, mTimeDay);
            if (!TextUtils.isEmpty(times)) {
                time.setText(EditTextUtils.formatDate1(times));
            }
        }
        if (!TextUtils.isEmpty(data.author_role)) {
            // The text "null" counts as no role, since optString gives that text for a JSON null.
            if (TextUtils.equals("null", data.author_role)) {
                mPort.setVisibility(View.GONE);
            } else {
                mPort.setVisibility(View.VISIBLE);
                mPort.setText(data.author_role);
            }
        } else {
            mPort.setVisibility(View.GONE);
        }
        // "[]" counts as no title, just like an empty string.
        if (!TextUtils.isEmpty(data.field_user_title) && !TextUtils.equals("[]", data.field_user_title)) {
            mUserTitle.setVisibility(View.VISIBLE);
            mUserTitle.setText("(" + data.field_user_title + ")");
        } else {
            mUserTitle.setVisibility(View.GONE);
        }
        comment.setText(data.comment_cnt);
        if (!TextUtils.isEmpty(data.flag_cnt)) {
            zanNum.setText(data.flag_cnt);
        } else {
            zanNum.setText("0");
        }
        username = data.field_nickname;
        name.setVisibility(View.VISIBLE);
        // Name order: the nickname, then "我" when the uid is the logged-in user's, then a generic
        // label. With no nickname and no uid, the name is hidden.
        if (!TextUtils.isEmpty(username)) {
            name.setText(username);
        } else if (!TextUtils.isEmpty(data.uid)) {
            if (data.uid.equals(EzAuthHelper.getUid())) {
                name.setText("我");
            } else {
                name.setText("用户");
            }
        } else {
            name.setVisibility(View.GONE);
        }
        headImage = data.field_avator;
        if (!TextUtils.isEmpty(headImage) && avater != null) {
            avater.setImageURI(Uri.parse(headImage));
        }
        // Base64.DEFAULT decoding throws IllegalArgumentException on bad input. The bytes become a
        // string in the platform's default charset.
        if (!TextUtils.isEmpty(data.field_qz_data)
                && !TextUtils.equals("[]", data.field_qz_data)) {
            mAttachement.setVisibility(View.VISIBLE);
            mAttachement.setContentData(new String(Base64.decode(data.field_qz_data, Base64.DEFAULT)));
        } else {
            mAttachement.setVisibility(View.GONE);
        }
        // The fold tags are a list of term ids. The terms of vocabulary foldVid are fetched, and
        // only those whose termID matches an id are kept, in the server's order. An id listed
        // twice adds its term twice. A failed fetch hides the view.
        if (data.field_qz_foldtags != null) {
            if (data.field_qz_foldtags.size() == 0) {
                mFlodTag.setVisibility(GONE);
            } else {
                mFlodTag.setVisibility(VISIBLE);
                EzZoneHelper.getVocabularys(context, foldVid, new Callback<List<EzDrupalTerm>>() {

                    @Override
                    public void success(List<EzDrupalTerm> list, Response response) {
                        if (boundItem != item) return;
                        List<EzDrupalTerm> temp = new ArrayList<EzDrupalTerm>();
                        for (EzDrupalTerm term : list) {
                            for (String s : data.field_qz_foldtags) {
                                if (TextUtils.equals(s, term.termID)) {
                                    temp.add(term);
                                }
                            }
                        }
                        mFlodTag.setTags(temp);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        if (boundItem != item) return;
                        mFlodTag.setVisibility(GONE);
                    }
                });
            }
        } else {
            mFlodTag.setVisibility(GONE);
        }

        // Same matching as the fold tags, against vocabulary vid. Null or empty tag lists hide the
        // view without a request.
        if (data.field_qz_tags != null) {
            if (data.field_qz_tags.size() == 0) {
                mTagView.setVisibility(GONE);
            } else {
                mTagView.setVisibility(VISIBLE);
                EzZoneHelper.getVocabularys(context, vid, new Callback<List<EzDrupalTerm>>() {
                    @Override
                    public void success(List<EzDrupalTerm> list, Response response) {
                        if (boundItem != item) return;
                        List<EzDrupalTerm> temp = new ArrayList<EzDrupalTerm>();
                        for (EzDrupalTerm term : list) {
                            for (String s : data.field_qz_tags) {
                                if (TextUtils.equals(s, term.termID)) {
                                    temp.add(term);
                                }
                            }
                        }
                        mTagView.setTags(temp);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        if (boundItem != item) return;
                        mTagView.setVisibility(GONE);
                    }
                });
            }
        } else {
            mTagView.setVisibility(GONE);
        }

        // Text measured at more than 6 lines is capped at 6 and shows the toggle, whose clicks go
        // to onClick. At 6 lines or fewer the toggle is hidden and maxLines is not set here.
        expanded = false;
        if (DeviceUtils.measureLineNum(context, content, allcontent) > 6) {
            shrink.setVisibility(View.VISIBLE);
            content.setMaxLines(6);
            shrink.setText("全文");
            shrink.setOnClickListener(this);
        } else {
            shrink.setVisibility(View.GONE);
        }
        // Mentions are colored only when the post has a non-empty field_qz_at list. Otherwise the
        // text gets the emotion conversion only.
        if (!TextUtils.isEmpty(allcontent) && !"[]".equals(allcontent) &&
                data.field_qz_at != null && data.field_qz_at.size() != 0) {

            SpannableStringBuilder builder = EditTextUtils.getEmotion(context, allcontent);
            String text = builder.toString();
            char[] textArray = text.toCharArray();
            // start keeps the latest '@' and end the next space after it. The span [start, end) is
            // colored and both reset. Example: "hi @ann ok" gives start 3 and end 7, so "@ann" is
            // colored. An '@' with no space after it stays plain, and a second '@' before a space
            // moves start forward.
            int start = -1;
            int end = -1;
            for (int i = 0; i < textArray.length; i++) {
                char[] tmp = new char[1];
                tmp[0] = textArray[i];
                if (new String(tmp).equals("@")) {
                    start = i;
                }
                if (new String(tmp).equals(" ") && start != -1) {
                    end = i;
                }
                if (start != -1 && end != -1) {
                    builder.setSpan(
                            new ForegroundColorSpan(getResources().
                                    getColor(R.color.qz_item_name_color)),
                            start,
                            end,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    start = -1;
                    end = -1;
                }
            }
            content.setText(builder);
        } else {
            content.setText(EditTextUtils.getEmotion(context, allcontent));
        }
        // The grid is cleared and rebuilt on every bind, so a reused cell never keeps an older
        // post's thumbnails.
        gridLayout.removeAllViews();
        if (data.field_qz_image_medium != null && data.field_qz_image_medium.size() != 0) {
            final String[] images = new String[data.field_qz_image_medium.size()];
            // Each thumbnail is a square of viewWidth / 3 - 2 * margin, with margin / 2 on each
            // side. Example: 864 / 3 - 2 * 12 = 264px at density 3.
            for (int i = 0; i < data.field_qz_image_medium.size(); i++) {
                String imageUrl = data.field_qz_image_medium.get(i);
                // The full-size list is read at the same index, so it must hold at least as many
                // entries as the medium list. The preview uses these full-size URLs.
                if (nid != null) {
                    images[i] = data.field_qz_image.get(i);
                }
                View convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_drawee, gridLayout, false);
                convertView.setTag(i);
                GridLayout.LayoutParams lp = (GridLayout.LayoutParams) convertView.getLayoutParams();
                lp.width = viewWidth / 3 - margin * 2;
                lp.height = viewWidth / 3 - margin * 2;
                lp.setMargins(margin / 2, margin / 2, margin / 2, margin / 2);
                gridLayout.addView(convertView);
                // 判断一下图片来源， 从服务器来的还是从用户本地来的
                if (imageUrl.contains("http://") || imageUrl.contains("https://")) {
                    ((SimpleDraweeView) convertView).setImageURI(Uri.parse(imageUrl));
                } else {
                    // Anything not starting as an http or https URL is treated as a local file
                    // path, as with a post not yet uploaded.
                    Uri uri = Uri.fromFile(new File(imageUrl));
                    ((SimpleDraweeView) convertView).setImageURI(uri);
                }
                // Copied into a final local so each thumbnail's listener opens the preview at its
                // own position.
                final int index = i;
                if (nid != null) {
                    convertView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = ImageScanActivity2.newIntent(getContext(), images, index);
                            getContext().startActivity(intent);
                        }
                    });
                }
            }
        }
        // State 0 shows the resend button (handled by the aglean branch of onClick), state 1 shows
        // the progress bar, and any other state hides both.
        if (item.getState() == 0) {
            mAglean.setVisibility(VISIBLE);
            mBar.setVisibility(GONE);
        } else if (item.getState() == 1) {
            mAglean.setVisibility(GONE);
            mBar.setVisibility(VISIBLE);
        } else {
            mAglean.setVisibility(GONE);
            mBar.setVisibility(GONE);
        }
    }

    /**
     * Works out which child was tapped from the view id. The report and delete ids belong to
     * buttons in the dialog built by the more branch, which stores that dialog for them to
     * dismiss.
     */
    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.shrink) {
            // 100 lines is the cap used for the expanded state. The label and the expanded flag
            // change together.
            if (!expanded) {
                content.setMaxLines(100);
                shrink.setText("收起");
                expanded = !expanded;
            } else {
                content.setMaxLines(6);
                shrink.setText("全文");
                expanded = !expanded;
            }
        } else if (i == R.id.name || i == R.id.images) {
            // The profile opens only when the list URL has no "?uid=", the same test that hides
            // the timeline marker.
            if (!item.getUrl().contains("?uid="))
                goInfoMain();
        } else if (i == R.id.report) {
            // A plist entry under ezZoneCellReportAction names an activity class, loaded by
            // reflection. If the class is not found, the error is printed and the dialog stays
            // open.
            if (plist != null && plist.getMap().containsKey("ezZoneCellReportAction")) {
                try {
                    Class clazz = Class.forName((String) plist.getMap().get("ezZoneCellReportAction"));
                    Intent intent = new Intent(context, clazz);
                    intent.putExtra("uid", uid);
                    intent.putExtra("propreties", plist);
                    intent.putExtra("nid", nid);
                    context.startActivity(intent);
                    dialog.dismiss();
                } catch (ClassNotFoundException e1) {
                    e1.printStackTrace();
                }
            } else {
                Intent intent = new Intent(context, ReportActivity.class);
                intent.putExtra("uid", uid);
                intent.putExtra("propreties", plist);
                intent.putExtra("nid", nid);
                context.startActivity(intent);
                dialog.dismiss();
            }
        } else if (i == R.id.delete) {
            // A post with a nid is deleted on the server first and then from the local table by
            // nid. Without a nid, only the local row matching its time is deleted. DeleteNodeEvent
            // is posted only when the local delete reports success, and the busy dialog is
            // dismissed either way.
            utils.showBusyDialog(context);
            if (nid != null) {
                EZDrupalEntity entity = new EZDrupalEntity("node", nid);
                entity.deleteNode(new Callback() {
                    @Override
                    public void success(Object o, Response response) {
                        boolean flag = dao.deleteItem("nid=?", new
                                String[]{nid});
                        if (flag) {
                            SystemUtils.show_msg(context, "删除成功!");
                            EventBus.getDefault().post(new DeleteNodeEvent());
                        }
                        utils.dismissBusyDialog();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        SystemUtils.show_msg(context, "删除失败" + error.toString());
                        Log.e("ee", error.toString());
                        utils.dismissBusyDialog();
                    }
                });
            } else {
                if (dao.deleteItem("time=?", new String[]{"" + item.getTime()})) {
                    SystemUtils.show_msg(context, "删除成功!");
                    EventBus.getDefault().post(new DeleteNodeEvent());
                }
                utils.dismissBusyDialog();
            }
            // Closes the menu right away, even while the server delete is still running.
            dialog.dismiss();
        } else if (i == R.id.zan_group) {
            if (nid != null) {
                // isPraise flips before the request returns, so a second tap sends the opposite
                // action. A failed request restores it.
                if (isPraise == true) {
                    isPraise = false;
                    zan1("unflag");
                } else {
                    isPraise = true;
                    zan1("flag");
                }
            }
        } else if (i == R.id.more) {
            // The user's own posts show only delete, and everyone else's show only report. The
            // dialog is kept in a field so the report and delete branches can close it.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            View view1 = LayoutInflater.from(context).inflate(R.layout.layout_more, null);
            Button report = (Button) view1.findViewById(R.id.report);
            Button delete = (Button) view1.findViewById(R.id.delete);
            if (!TextUtils.equals(uid, EzAuthHelper.getUid())) {
                delete.setVisibility(GONE);
            } else {
                report.setVisibility(GONE);
            }
            report.setOnClickListener(this);
            delete.setOnClickListener(this);
            dialog = builder.setView(view1).show();
        } else if (i == R.id.content) {
            if (nid != null) {
                detail();
            }
        } else if (i == R.id.comment_count_group) {
            if (nid != null) {
                detail();
            }
        } else if (i == R.id.aglean) {
            // Builds a new node from the current model: the recipient type is "1" and the
            // recipient id is the logged-in uid. Each mention becomes a map with target_id, and
            // each full image URL becomes an attachment under field_qz_image. item.get_id() is
            // passed so the sender can link the send to this item.
            Map<String, Object> mFields = new HashMap<String, Object>();
            mFields.put("title", EzAuthHelper.getNickName() + "title");
            mFields.put("type", "quanzi17");
            mFields.put("field_qz_recipient_type", "1");
            mFields.put("field_qz_recipient_id", EzAuthHelper.getUid());
            mFields.put("field_qz_text", model.field_qz_text);
            mFields.put("field_qz_visibility", model.field_qz_visibility);
            List<EZAtherModle> ats = new ArrayList<EZAtherModle>();
            if (model.field_qz_at != null)
                for (String s : model.field_qz_at) {
                    EZAtherModle modle = new EZAtherModle();
                    modle.map.put("target_id", s);
                    ats.add(modle);
                }
            mFields.put("field_qz_at", ats);
            Map<String, List<EZDrupalAttachment>> image = new HashMap<String, List<EZDrupalAttachment>>();
            if (model.field_qz_image != null) {
                List<EZDrupalAttachment> images = new ArrayList<EZDrupalAttachment>();
                for (String s : model.field_qz_image) {
                    EZDrupalAttachment attachment = new EZDrupalAttachment();
                    attachment.setUrl(s);
                    images.add(attachment);
                }
                image.put("field_qz_image", images);
            }
            if (model.field_qz_tags != null)
                mFields.put("field_qz_tags", model.field_qz_tags);
            EzQzItemSender sender = new EzQzItemSender(context);
            sender.sendNode("entity_node", mFields, image, item.get_id());
        }
    }

    /**
     * Sends the author's name, avatar, uid and plist in a MapItem to EzQzMyMainActivity. It uses
     * the values setData stored in the fields.
     */
    private void goInfoMain() {
        MapItem action = new MapItem();
        action.getMap().put("name", username);
        action.getMap().put("headimage", headImage);
        action.getMap().put("uid", uid);
        action.getMap().put("propreties", plist);
        context.startActivity(EzQzMyMainActivity.newIntent(context, action));
    }

    private void goInfo(String uid) {
        if (plist != null && plist.getMap().containsKey("ezZoneCellHeadAction")) {
            try {
                Class clazz = Class.forName((String) plist.getMap().get("ezZoneCellHeadAction"));
                Intent intent = new Intent(context, clazz);
                intent.putExtra("propreties", plist);
                intent.putExtra("name", username);
                intent.putExtra("headimage", headImage);
                intent.putExtra("uid", uid);
                context.startActivity(intent);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            Intent intent = new Intent(context, PersonDetailActivity.class);
            intent.putExtra("propreties", plist);
            intent.putExtra("name", username);
            intent.putExtra("headimage", headImage);
            intent.putExtra("uid", uid);
            context.startActivity(intent);
        }
    }

    /**
     * On success, the shown count moves by one from the number on screen, and the icon and
     * model.is_flagged change. That shown number, not flag_cnt, goes into the saved JSON. Example:
     * "5" and flag give 6 on screen and flag_cnt 6 in the table. On failure, isPraise goes back to
     * its value before the tap.
     */
    public void zan1(final String action) {
        EzZoneHelper.parise("dianzan", nid, action, new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                EventBus.getDefault().post(new PariseEvent());
                String zan = zanNum.getText().toString().trim();
                int zannumber = string2Int(zan);
                int flagC = 0;
                if (action.equals("flag")) {
                    zanNum.setText("" + (++zannumber));
                    imageZan.setImageResource(R.drawable.zan_pre);
                    flagC = string2Int(model.flag_cnt);
                    flagC++;
                    model.is_flagged = 1;
                } else if (action.equals("unflag")) {
                    zanNum.setText("" + (--zannumber));
                    imageZan.setImageResource(R.drawable.zhan_nor);
                    flagC = string2Int(model.flag_cnt);
                    flagC--;
                    model.is_flagged = 0;
                }
                try {
                    // NodeEvent is posted only when the local row update succeeds.
                    boolean flag = updateDatabase(zannumber, model.is_flagged);
                    if (flag)
                        EventBus.getDefault().post(new NodeEvent());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // flag_cnt is worked out from its own previous value, not from the shown number,
                // so the two can differ if they differed before.
                model.flag_cnt = "" + flagC;
            }

            @Override
            public void failure(RetrofitError error) {
                Log.e("failureerror", error.toString());
                isPraise = action.equals("unflag");
            }
        });
    }

    /**
     * Updates flag_cnt and is_flagged in the item's JSON, both in memory and in the json column of
     * the row with this item's nid. Returns IMDao's success flag.
     */
    private boolean updateDatabase(int zannumber, int isFlag) throws JSONException {
        JSONObject object = new JSONObject(item.getJson());
        object.put("flag_cnt", zannumber);
        object.put("is_flagged", isFlag);
        item.setJson(object.toString());
        ContentValues values = new ContentValues();
        values.put("json", object.toString());
        boolean i = dao.updateItem(values, "nid=?", new String[]{item.getNid
                ()});
        return i;
    }

    /**
     * Empty text and "[]" both count as 0. Example: "12" gives 12. Any other non-numeric text
     * throws NumberFormatException.
     */
    public int string2Int(String s) {
        if (TextUtils.isEmpty(s) || TextUtils.equals("[]", s)) return 0;
        return Integer.parseInt(s);
    }

    /**
     * A plist entry under ezZoneCellContentAction names the detail activity, loaded by reflection.
     * Otherwise EzQzItemDetailActivity opens. Both get plist, the item and vid.
     */
    public void detail() {
        if (plist != null && plist.getMap().containsKey("ezZoneCellContentAction")) {
            try {
                Class clazz = Class.forName((String) plist.getMap().get("ezZoneCellContentAction"));
                Intent intent = new Intent(context, clazz);
                intent.putExtra("propreties", plist);
                intent.putExtra("data", item);
                intent.putExtra("vid", vid);
                context.startActivity(intent);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            context.startActivity(EzQzItemDetailActivity.newIntent(context, plist, item, vid));
        }
    }

    /**
     * Can be called before or after setContentData, since plist is read only when a tap happens.
     */
    @Override
    public void setPlist(MapItem plist) {
        this.plist = plist;
    }
}
