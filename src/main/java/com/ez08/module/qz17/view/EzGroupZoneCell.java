/*
 * Shows one zone post as a list cell: it turns a raw key/value map into a FriendGroupItemModel,
 * then binds author, time, text, tags, attachment, images and like/comment counts into the
 * inflated item_friend_group layout. Maps that carry an "nid" hold server values flattened to
 * JSON-like strings and are parsed back into lists; maps without one hold ready lists and local
 * image file paths. Clicks route through one onClick to profile, detail, report, delete or like
 * actions, and the optional plist can swap in other activity classes by name. Because a cell can
 * be rebound while a network call is pending, async callbacks compare the model they started with
 * against mModel before touching the views.
 */
package com.ez08.module.qz17.view;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ez08.activity.ImageScanActivity2;
import com.ez08.attachemen.EzAttachement;
import com.ez08.drupal.EZDrupalEntity;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.qz17.activity.ArticleDetailActivity;
import com.ez08.module.qz17.activity.MyMainActivity1;
import com.ez08.module.qz17.model.EzDrupalTerm;
import com.ez08.module.qz17.model.FriendGroupItemModel;
import com.ez08.module.zone.EzZoneHelper;
import com.ez08.module.zone.activity.ReportActivity;
import com.ez08.module.zone.model.DeleteNodeEvent;
import com.ez08.module.zone.model.PariseEvent;
import com.ez08.module.zone.view.EzZone;
import com.ez08.tools.DeviceUtils;
import com.ez08.tools.DiaLogProgressUtils;
import com.ez08.tools.EditTextUtils;
import com.ez08.tools.MapItem;
import com.ez08.tools.SystemUtils;
import com.ez08.view.EzCustomView;
import com.facebook.drawee.view.SimpleDraweeView;

import de.greenrobot.event.EventBus;

import ez08.com.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Zone条目自定义View
 */
public class EzGroupZoneCell extends RelativeLayout implements View.OnClickListener, EzCustomView, EzZone {

    private LayoutInflater inflater;

    /**
     * View references filled once by findViewById(View) during construction; setData only changes
     * their content and visibility.
     */
    TextView zanNum, comment, name, content, time, interest, group, shrink;
    private ImageView commentImg;
    SimpleDraweeView avater;
    RelativeLayout circle;
    GridLayout gridLayout;
    private EzAttachement mAttachement;

    private View zanCommentMore;
    /**
     * Tracks whether the long text is shown in full; setData resets it to false whenever the text
     * needs the "全文" toggle.
     */
    boolean expanded = false;
    private String TAG = getClass().getSimpleName();
    /**
     * viewWidth is the screen width minus 68dp and margin is 4dp, both in pixels; the image grid
     * derives its cell size from them.
     */
    int viewWidth, margin;
    /**
     * Holds the "more" dialog so the report and delete handlers can dismiss it after acting.
     */
    private AlertDialog dialog;
    /**
     * uid, username and nid are copied from the bound model so click handlers and goInfo can use
     * them without the model.
     */
    private String uid;
    private String username;
    private String nid;
    /**
     * Vocabulary id passed to EzZoneHelper.getVocabularys when tag ids are turned into tag names.
     */
    private String vid = "11";
    String headImage;
    ImageView imageZan;
    private DiaLogProgressUtils utils;
    /**
     * Full post text kept for line measuring and for building the styled content.
     */
    String allcontent;

    /**
     * 当前是否已点赞
     **/
    private boolean isPraise;
    public int type = 1;

    /**
     * 当前条目数据模型
     **/
    private FriendGroupItemModel mModel;
    /**
     * Optional configuration map; the keys ezZoneCellHeadAction, ezZoneCellContentAction and
     * ezZoneCellReportAction name activity classes to open instead of the defaults.
     */
    private MapItem plist;

    public EzGroupZoneCell(Context context) {
        this(context, null);
    }

    /**
     * The constructor casts the given context to Activity, so this view can only be created with
     * an Activity context.
     */
    Activity context;

    public EzGroupZoneCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = (Activity) context;
        init();
    }

    @Override
    public void setContentData(Object data) {
        // A value of "[]" is treated as empty for each string field, and flag_cnt falls back to
        // "0" so the like counter never shows blank.
        MapItem mapItem = (MapItem) data;
        Map<String, Object> map = mapItem.getMap();
        FriendGroupItemModel model = new FriendGroupItemModel();

        if (map.containsKey("field_qz_text")) {
            model.field_qz_text = map.get("field_qz_text").toString().equals("[]") ? "" : map.get("field_qz_text")
                    .toString();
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
            model.field_qz_data = map.get("field_qz_attachment").toString().equals("[]") ? "" : map.get("field_qz_attachment").toString();
        }
        if (map.containsKey("time")) {
            model.time = map.get("time").toString().equals("[]") ? "" : map.get("time").toString();
        }
        if (map.containsKey("comment_cnt")) {
            model.comment_cnt = map.get("comment_cnt").toString().equals("[]") ? "" : map.get("comment_cnt").toString();
        }
        if (map.containsKey("flag_cnt")) {
            model.flag_cnt = map.get("flag_cnt").toString().equals("[]") ? "0" : map.get("flag_cnt").toString();
        }
        if (map.containsKey("is_flagged")) {
            // is_flagged is parsed with string2Int, so a non-numeric value throws
            // NumberFormatException.
            model.is_flagged = map.get("is_flagged").toString().equals("[]") ? 0 : string2Int(map.get("is_flagged")
                    .toString());
        }
        if (map.containsKey("field_nickname")) {
            model.field_nickname = map.get("field_nickname").toString().equals("[]") ? "" : map.get("field_nickname")
                    .toString();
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
        // nid is stored without the "[]" check; its presence is what marks the map as server data
        // for the list fields below.
        if (map.containsKey("nid")) {
            model.nid = map.get("nid").toString();
        }

        // For server data the image list is a string such as ["a\/b.jpg"] that imageString2List
        // turns into a list; without nid the map already holds a List<String> of local paths.
        if (map.containsKey("field_qz_image")) {
            if (model.nid != null) {
                model.field_qz_image = imageString2List(map.get("field_qz_image").toString());
            } else {
                model.field_qz_image = (List<String>) map.get("field_qz_image");
            }
        }

        // Server tags arrive as a bracketed string of ids; local tags arrive as EzDrupalTerm
        // objects and only their termID is kept, so both shapes end as a list of id strings.
        if (map.containsKey("field_qz_tags")) {
            if (model.nid != null) {
                model.field_qz_tags = string2List(map.get("field_qz_tags").toString());
            } else {
                List<EzDrupalTerm> terms = (List<EzDrupalTerm>) map.get("field_qz_tags");
                List<String> tags = new ArrayList<String>();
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
        // Mentions are parsed only for server data; without nid the model's field_qz_at is left as
        // created.
        if (map.containsKey("field_qz_at")) {
            if (model.nid != null) {
                model.field_qz_at = string2List(map.get("field_qz_at").toString());
            }
        }
        setData(model);

        // Tapping anywhere on the cell outside the child views with their own listeners opens the
        // detail screen.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                detail();
            }
        });

    }

    /**
     * Expects a bracketed list of quoted items and removes the outer brackets, then the first and
     * last character of each comma-separated item; for example ["3","7"] gives 3 and 7. A string
     * starting with "[]" yields an empty list.
     */
    public List<String> string2List(String s) {
        List<String> list = new ArrayList<String>();
        if (!s.startsWith("[]")) {
            String[] items = s.substring(1, s.length() - 1).split(",");
            for (int i = 0; i < items.length; i++) {
                String ss = items[i];
                ss = ss.substring(1, ss.length() - 1);
                list.add(ss);
            }
        }
        return list;
    }

    /**
     * Same parsing as string2List but also strips every backslash, so an escaped path like
     * "a\/b.jpg" becomes a/b.jpg before it is used as an image URI.
     */
    public List<String> imageString2List(String s) {
        List<String> list = new ArrayList<String>();
        if (!s.startsWith("[]")) {
            String[] datas = s.substring(1, s.length() - 1).split(",");
            for (int i = 0; i < datas.length; i++) {
                String s1 = datas[i];
                String imageUrl = s1.substring(1, s1.length() - 1);
                imageUrl = imageUrl.replace("\\", "");
                list.add(imageUrl);
            }
        }
        return list;
    }

    /**
     * Inflates the layout into this view first, since findViewById(View) and every later binding
     * depend on the inflated children.
     */
    private void init() {
        utils = DiaLogProgressUtils.getDialogProgressUtils();
        inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.item_friend_group, this);
        findViewById(view);
        // The 68dp subtracted from the screen width is the horizontal space the layout leaves
        // outside the image grid; the grid splits what remains into three columns.
        viewWidth = DeviceUtils.getScreenWidth(getContext()) - SystemUtils.convertDpToPixel(getContext(), 68);
        margin = SystemUtils.convertDpToPixel(getContext(), 4);
    }

    /**
     * Registers this cell as the click listener for the like group, more button, content text and
     * comment group; name and avatar listeners are set in setData.
     */
    private void findViewById(View view) {
        imageZan = (ImageView) view.findViewById(R.id.image_zan);
        zanNum = (TextView) view.findViewById(R.id.zan);
        comment = (TextView) view.findViewById(R.id.comment_count);
        shrink = (TextView) view.findViewById(R.id.shrink);
        gridLayout = (GridLayout) view.findViewById(R.id.gridlayout);
        content = (TextView) view.findViewById(R.id.content);
        time = (TextView) view.findViewById(R.id.time);
        interest = (TextView) view.findViewById(R.id.interest);
        group = (TextView) view.findViewById(R.id.group);
        name = (TextView) view.findViewById(R.id.name);
        avater = (SimpleDraweeView) view.findViewById(R.id.images);
        circle = (RelativeLayout) view.findViewById(R.id.circle);
        mAttachement = (EzAttachement) view.findViewById(R.id.attachement);
        zanCommentMore = view.findViewById(R.id.zan_comment_more);
        commentImg = (ImageView) findViewById(R.id.comment_img);
        view.findViewById(R.id.zan_group).setOnClickListener(this);
        view.findViewById(R.id.more).setOnClickListener(this);
        view.findViewById(R.id.content).setOnClickListener(this);
        view.findViewById(R.id.comment_count_group).setOnClickListener(this);
    }

    /**
     * Binds one model to the views; it is called again each time the cell is reused, so every
     * branch sets both the shown and hidden state instead of assuming fresh views.
     */
    public void setData(final FriendGroupItemModel data) {

        // mModel is replaced first so that callbacks from an earlier binding see a different model
        // and skip their view updates.
        mModel = data;

        uid = data.uid;
        nid = data.nid;

        // Only 0 and 1 are handled; any other is_flagged value leaves isPraise and the like icon
        // as they were from the previous binding.
        if (data.is_flagged == 0) {
            isPraise = false;
            imageZan.setImageResource(R.drawable.zhan_nor);
        } else if (data.is_flagged == 1) {
            isPraise = true;
            imageZan.setImageResource(R.drawable.zan_pre);
        }

        if (string2Int(data.comment_cnt) == 0) {
            commentImg.setImageResource(R.drawable.com_nor);
        } else {
            commentImg.setImageResource(R.drawable.com_pre);
        }
        // Without a uid the item has no author, so the like icon, the like/comment/more row and
        // the avatar are hidden.
        if (TextUtils.isEmpty(uid)) {
            imageZan.setVisibility(GONE);
            zanCommentMore.setVisibility(GONE);
            avater.setVisibility(GONE);
        } else {
            imageZan.setVisibility(VISIBLE);
            zanCommentMore.setVisibility(VISIBLE);
            avater.setVisibility(VISIBLE);
        }
        allcontent = data.field_qz_text;

        if (TextUtils.isEmpty(allcontent) || "[]".equals(allcontent)) {
            content.setVisibility(GONE);
        } else {
            content.setVisibility(VISIBLE);
        }
        if (!TextUtils.isEmpty(data.time)) {
            String times = data.time;
            Log.e("time", times);
            if (!TextUtils.isEmpty(times)) {
                time.setText(EditTextUtils.formatDate1(times));
            }
        } else {
            time.setText("");
        }
        comment.setText(data.comment_cnt);
        if (data.flag_cnt != null) {
            zanNum.setText(data.flag_cnt);
        } else {
            zanNum.setText("0");
        }
        username = data.field_nickname;
        name.setVisibility(VISIBLE);
        // Name falls back in order: nickname, then "我" when the post's uid equals the logged-in
        // uid, then "用户" for other users with a username, else the name view is hidden.
        if (!TextUtils.isEmpty(username)) {
            name.setText(username);
        } else if (!TextUtils.isEmpty(data.username)) {
            if (TextUtils.equals(uid, EzAuthHelper.getUid())) {
                name.setText("我");
            } else {
                name.setText("用户");
            }
        } else {
            name.setVisibility(GONE);
        }
        name.setOnClickListener(this);
        avater.setOnClickListener(this);
        headImage = data.field_avator;

        if (!TextUtils.isEmpty(headImage) && avater != null) {
            avater.setImageURI(Uri.parse(headImage));
        } else if (avater != null) {
            avater.setImageURI((Uri) null);
        }

        // The attachment field holds Base64 text that is decoded to a string before being handed
        // to EzAttachement.
        if (!TextUtils.isEmpty(data.field_qz_data)) {
            mAttachement.setVisibility(VISIBLE);
            mAttachement.setContentData(new String(Base64.decode(data.field_qz_data, Base64.DEFAULT)));
        } else {
            mAttachement.setVisibility(GONE);
        }

        final StringBuffer sb = new StringBuffer();

        if (data.field_qz_tags != null) {
            if (data.field_qz_tags.size() == 0) {
                interest.setVisibility(GONE);
            } else {
                interest.setVisibility(VISIBLE);
                interest.setText("");
                // Tag names are fetched asynchronously; until the callback runs the tag view is
                // visible but empty, and a failed fetch leaves it empty.
                EzZoneHelper.getVocabularys(context, vid, new Callback<List<EzDrupalTerm>>() {
                    @Override
                    public void success(List<EzDrupalTerm> list, Response response) {
                        // The cell may have been rebound to another post before the vocabulary
                        // arrives, so the result is dropped unless this binding is still current.
                        if (mModel != data) {
                            return;
                        }
                        interest.setText("");
                        // Each vocabulary term whose id appears in the post's tags adds its name
                        // plus two spaces, in vocabulary order rather than tag order.
                        for (EzDrupalTerm term : list) {
                            for (String s : data.field_qz_tags) {
                                if (TextUtils.equals(s, term.termID)) {
                                    sb.append(term.termName + "  ");
                                }
                            }
                        }
                        interest.setText(sb);
                    }

                    @Override
                    public void failure(RetrofitError error) {

                    }
                });
            }
        } else {
            interest.setVisibility(GONE);
        }

        // The text is measured at the content view's width; more than 6 lines turns on the "全文"
        // toggle and caps the view at 6 lines.
        int num = DeviceUtils.measureLineNum(context, content, allcontent);

        if (num > 6) {
            shrink.setVisibility(VISIBLE);
            content.setMaxLines(6);
            expanded = false;
            shrink.setText("全文");
            shrink.setOnClickListener(this);
        } else {
            shrink.setVisibility(GONE);
        }

        if (!TextUtils.isEmpty(allcontent) && !"[]".equals(allcontent)) {
            // Emotion markup is converted to an emotion-aware builder first, and the @ spans are
            // then placed on the builder's own text so offsets match what is displayed.
            SpannableStringBuilder builder = EditTextUtils.getEmotion(context, allcontent);

            String text = builder.toString();
            char[] textArray = text.toCharArray();
            // Scans for an @ and the next space and colors that range; for "hi @tom ok", @ is at 3
            // and the space at 7, so "@tom" is colored. A later @ before any space restarts the
            // match, and an @ with no space after it stays uncolored.
            int start = -1, end = -1;// start为当前找到的@位置，end为其后的空格位置
            for (int i = 0; i < textArray.length; i++) {
                char[] tmp = new char[1];
                tmp[0] = textArray[i];
                if (new String(tmp).equals("@"))
                    start = i;
                if (new String(tmp).equals(" ") && start != -1)
                    end = i;
                if (start != -1 && end != -1) {
                    builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.qz_item_name_color)),
                            start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    start = -1;
                    end = -1;
                }
            }
            content.setText(builder);
        }

        // Old image views are removed first because the grid keeps children from the previous
        // binding.
        gridLayout.removeAllViews();
        if (data.field_qz_image_medium != null && data.field_qz_image_medium.size() != 0) {
            // Full-size image URLs are collected at the same index as each medium image, so
            // field_qz_image must have at least as many entries as field_qz_image_medium for
            // server data.
            final String images[] = new String[data.field_qz_image_medium.size()];

            for (int index = 0; index < data.field_qz_image_medium.size(); index++) {
                final String imageUrl = data.field_qz_image_medium.get(index);

                if (nid != null) {
                    images[index] = data.field_qz_image.get(index);
                }
                View convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_drawee, gridLayout, false);
                convertView.setTag(index);
                GridLayout.LayoutParams lp = (GridLayout.LayoutParams) convertView.getLayoutParams();
                // Three square cells per row: with a 1080px screen at 3x density, viewWidth is 876
                // and margin 12, so each cell is (876 − 24) / 3 = 284px with 6px on every side.
                lp.width = (viewWidth - margin * 2) / 3;
                lp.height = (viewWidth - margin * 2) / 3;
                lp.setMargins(margin / 2, margin / 2, margin / 2, margin / 2);
                gridLayout.addView(convertView);

                // Server items load from URLs, local items from file paths.
                if (nid != null) {
                    ((SimpleDraweeView) convertView).setImageURI(Uri.parse(imageUrl));
                } else {
                    ((SimpleDraweeView) convertView).setImageURI(Uri.fromFile(new File(imageUrl)));
                }

                final int finalIndex = index;

                // Only server items open the full-size image viewer, starting at the tapped index.
                if (nid != null) {
                    convertView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = ImageScanActivity2.newIntent(getContext(), images, finalIndex);
                            getContext().startActivity(intent);
                        }
                    });
                }

            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.shrink) {
            if (!expanded) {
                // 100 lines is the expanded limit; expanded records whether the text is currently
                // shown in full.
                content.setMaxLines(100);
                shrink.setText("收起");
                expanded = !expanded;
            } else {
                content.setMaxLines(6);
                shrink.setText("全文");
                expanded = !expanded;
            }
        } else if (id == R.id.name) {
            goInfo(uid);
        } else if (id == R.id.images) {
            goInfo(uid);
        } else if (id == R.id.report) {
            // The report screen class can be chosen by name through plist; otherwise
            // ReportActivity is used, and either way uid, plist and nid are passed along.
            if (plist != null && plist.getMap().containsKey("ezZoneCellReportAction")) {

                try {
                    Class<?> tCls = Class.forName((String) plist.getMap().get("ezZoneCellReportAction"));
                    Intent intent = new Intent(context, tCls);
                    intent.putExtra("uid", uid);
                    intent.putExtra("propreties", plist);
                    intent.putExtra("nid", nid);
                    context.startActivity(intent);
                    dialog.dismiss();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }

            } else {

                Intent intent = new Intent(context, ReportActivity.class);
                intent.putExtra("uid", uid);
                intent.putExtra("propreties", plist);
                intent.putExtra("nid", nid);
                context.startActivity(intent);
                dialog.dismiss();
            }
        } else if (id == R.id.delete) {
            // The busy dialog is closed in both server callbacks, or at once when there is no nid;
            // a successful delete posts DeleteNodeEvent so other screens can refresh.
            utils.showBusyDialog(context);
            if (nid != null) {
                EZDrupalEntity entity = new EZDrupalEntity("node", nid);
                entity.deleteNode(new Callback() {
                    @Override
                    public void success(Object o, Response response) {
                        SystemUtils.show_msg(context, "删除成功!");
                        EventBus.getDefault().post(new DeleteNodeEvent());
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
                SystemUtils.show_msg(context, "删除失败!");
                utils.dismissBusyDialog();
            }
            dialog.dismiss();
        } else if (id == R.id.zan_group) {

            // Likes need a server node; isPraise is flipped before the request and zan1 is told
            // which action to send.
            if (nid != null) {
                if (isPraise) {
                    isPraise = false;
                    zan1("unflag");
                } else {
                    isPraise = true;
                    zan1("flag");
                }
            }
        } else if (id == R.id.more) {
            AlertDialog.Builder builderMore = new AlertDialog.Builder(context);
            View v = inflater.inflate(R.layout.layout_more, null);
            Button report = (Button) v.findViewById(R.id.report);
            Button delete = (Button) v.findViewById(R.id.delete);
            // The poster sees only delete and everyone else sees only report, decided by comparing
            // the post's uid with the logged-in uid.
            if (!TextUtils.equals(uid, EzAuthHelper.getUid())) {
                delete.setVisibility(GONE);
            } else {
                report.setVisibility(GONE);
            }
            report.setOnClickListener(this);
            delete.setOnClickListener(this);
            dialog = builderMore.setView(v).show();
        } else if (id == R.id.content) {
            if (nid != null) {
                detail();
            }
        } else if (id == R.id.comment_count_group) {
            if (nid != null) {
                detail();
            }
        }

    }

    /**
     * Opens the author's profile, with plist able to name another class; name, avatar URL, uid and
     * plist travel as extras.
     */
    private void goInfo(String uid) {
        if (plist != null && plist.getMap().containsKey("ezZoneCellHeadAction")) {
            try {
                Class<?> tCls = Class.forName((String) plist.getMap().get("ezZoneCellHeadAction"));
                Intent intent = new Intent(context, tCls);
                intent.putExtra("propreties", plist);
                intent.putExtra("name", username);
                intent.putExtra("headimage", headImage);
                intent.putExtra("uid", uid);
                context.startActivity(intent);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }

        } else {
            Intent intent = new Intent(context, MyMainActivity1.class);
            intent.putExtra("propreties", plist);
            intent.putExtra("name", username);
            intent.putExtra("headimage", headImage);
            intent.putExtra("uid", uid);
            context.startActivity(intent);
        }
    }

    /**
     * Sends the like or unlike request for nid; the model is captured now so the reply updates the
     * right post even if the cell has been rebound.
     */
    public void zan1(final String action) {

        final FriendGroupItemModel item = mModel;
        EzZoneHelper.parise("dianzan", nid, action, new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                // On success the on-screen count changes by one only while the same post is shown,
                // while the captured model's flag_cnt and is_flagged are always updated; for
                // example flag_cnt "5" with "flag" becomes "6".
                EventBus.getDefault().post(new PariseEvent());
                String zan = zanNum.getText().toString().trim();
                int zannumber = string2Int(zan);
                int flagC = 0;
                if (action.equals("flag")) {
                    if (item == mModel) {
                        zanNum.setText("" + (++zannumber));
                        imageZan.setImageResource(R.drawable.zan_pre);
                    }
                    flagC = string2Int(item.flag_cnt) + 1;
                    item.is_flagged = 1;
                } else if (action.equals("unflag")) {
                    if (item == mModel) {
                        zanNum.setText("" + (--zannumber));
                        imageZan.setImageResource(R.drawable.zhan_nor);
                    }
                    flagC = string2Int(item.flag_cnt) - 1;
                    item.is_flagged = 0;
                }
                item.flag_cnt = flagC + "";
            }

            @Override
            public void failure(RetrofitError error) {
                Log.e("failureerror", error.toString());
                if (item == mModel) {
                    // On failure isPraise is restored: a failed "unflag" means the post is still
                    // liked, so it goes back to true, and a failed "flag" back to false.
                    isPraise = action.equals("unflag");
                }
            }
        });
    }

    /**
     * Empty text and "[]" count as 0; any other non-numeric text makes Integer.parseInt throw
     * NumberFormatException.
     */
    public int string2Int(String s) {
        if (TextUtils.isEmpty(s) || TextUtils.equals("[]", s)) {
            return 0;
        }
        return Integer.parseInt(s);
    }

    /**
     * Opens the detail screen with the current model as the "data" extra, using the plist-named
     * class when present and ArticleDetailActivity otherwise.
     */
    public void detail() {
        if (plist != null && plist.getMap().containsKey("ezZoneCellContentAction")) {
            try {
                Class<?> tCls = Class.forName((String) plist.getMap().get("ezZoneCellContentAction"));
                Intent intent = new Intent(context, tCls);
                intent.putExtra("propreties", plist);
                intent.putExtra("data", mModel);
                context.startActivity(intent);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }

        } else {
            Intent intent = new Intent(context, ArticleDetailActivity.class);
            intent.putExtra("propreties", plist);
            intent.putExtra("data", mModel);
            context.startActivity(intent);
        }

    }

    @Override
    public void setPlist(MapItem plist) {
        this.plist = plist;
    }

}
