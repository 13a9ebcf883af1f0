/*
 * Renders one timeline post as a list cell and routes the taps made on it. setContentData turns a
 * raw field map into a FriendGroupItemModel, with "[]" values made empty. It then calls init to
 * find the child views and setData to fill in the date, author, text, attachment, tag chips,
 * visibility marker and image grid. A non-null nid marks a posted item whose list fields arrive as
 * strings; without it the lists are used as they are and the images are loaded as local paths. The
 * async callbacks for the tag lookup and for praise compare the model they captured with mModel,
 * so a recycled cell is not painted with results for another post. The map passed to setPlist can
 * name activity classes that replace the default report, profile and detail screens.
 */
package com.ex.app.view;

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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ex.app.R;
import com.ez08.activity.ImageScanActivity2;
import com.ez08.attachemen.EzAttachement;
import com.ez08.drupal.EZDrupalEntity;
import com.ez08.drupal.EzVocabularyManager;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.qz17.activity.ArticleDetailActivity;
import com.ez08.module.qz17.activity.PersonDetailActivity;
import com.ez08.module.qz17.model.EzDrupalTerm;
import com.ez08.module.qz17.model.FriendGroupItemModel;
import com.ez08.module.zone.EzZoneHelper;
import com.ez08.module.zone.activity.ReportActivity;
import com.ez08.module.zone.model.DeleteNodeEvent;
import com.ez08.module.zone.model.PariseEvent;
import com.ez08.module.zone.tools.BitmapCache;
import com.ez08.module.zone.view.EzZone;
import com.ez08.tools.DeviceUtils;
import com.ez08.tools.DiaLogProgressUtils;
import com.ez08.tools.EditTextUtils;
import com.ez08.tools.MapItem;
import com.ez08.tools.SystemUtils;
import com.ez08.view.EzViewRootFrame;
import com.facebook.drawee.view.SimpleDraweeView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Both overrides, setContentData and setPlist, come from EzZone; onClick handles this view's own
 * buttons and the more-actions dialog.
 */
public class ItemPatientTimeline extends EzViewRootFrame implements View.OnClickListener, EzZone {
    SimpleDraweeView avater;
    TextView content, time, comment, name, group, shrink, txt_month, txt_day, txt_visibilty;
    GridLayout gridLayout;
    LinearLayout interest;
    RelativeLayout ll_data;
    TextView zanNum;
    ImageView imageZan;
    /**
     * Pixel sizes computed in init and used to size the image grid cells.
     */
    int viewWidth, margin;
    String allcontent, headImage;
    /**
     * True while the long text is expanded; onClick toggles it.
     */
    boolean flag = false;
    private String TAG = getClass().getSimpleName();
    /**
     * The constructor casts the given Context to Activity, so this view must be inflated with an
     * Activity context or construction throws ClassCastException.
     */
    Activity context;
    /**
     * Vocabulary id read from a string resource; passed to the vocabulary lookup that resolves tag
     * ids to names.
     */
    String vid;
    public int type = 1;
    private String uid, username;
    /**
     * The more-actions dialog shown from the "more" button; the report and delete branches dismiss
     * it, so they rely on it having been shown first.
     */
    private AlertDialog dialog;
    private EzAttachement mAttachement;
    private DiaLogProgressUtils utils;
    private MapItem plist;
    /**
     * Model of the currently bound post; async callbacks compare against it to detect that the
     * view was rebound meanwhile.
     */
    private FriendGroupItemModel mModel;
    /**
     * Null for a post that has no server node; detail, delete and the image viewer act only when
     * it is set.
     */
    private String nid;
    private boolean isPraise;

    public ItemPatientTimeline(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = (Activity) context;
        vid = context.getResources().getString(R.string.quanzi_term);
    }

    public ItemPatientTimeline(Context context) {
        this(context, null);
    }

    @Override
    public void setContentData(Object data) {
        // Each field is copied only when its key exists, and the string "[]" (an empty array in
        // string form) is turned into "" so later empty checks treat it as absent.
        MapItem mapItem = (MapItem) data;
        Map<String, Object> map = mapItem.getMap();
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
            model.field_qz_data = map.get("field_qz_attachment").toString().equals("[]") ? "" : map.get("field_qz_attachment").toString();
        }
        if (map.containsKey("time")) {
            model.time = map.get("time").toString().equals("[]") ? "" : map.get("time").toString();
        }
        if (map.containsKey("comment_cnt")) {
            model.comment_cnt = map.get("comment_cnt").toString().equals("[]") ? "" : map.get("comment_cnt").toString();
        }
        if (map.containsKey("flag_cnt")) {
            // The like count falls back to "0" rather than "", so it always holds a number string
            // when the key is present.
            model.flag_cnt = map.get("flag_cnt").toString().equals("[]") ? "0" : map.get("flag_cnt").toString();
        }
        if (map.containsKey("is_flagged")) {
            // string2Int throws NumberFormatException if this value is neither empty, "[]" nor an
            // integer string.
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
            // Copied without the "[]" check; whether it is set decides how the list fields below
            // are read.
            model.nid = map.get("nid").toString();
        }
        if (map.containsKey("field_qz_image")) {
            //原图
            if (model.nid != null) {
                // With a nid the value is the string form of a JSON array and is parsed into URLs;
                // without one the map already holds a List of paths.
                model.field_qz_image = imageString2List(map.get("field_qz_image").toString());
            } else {
                model.field_qz_image = (List<String>) map.get("field_qz_image");
            }
        }

        if (map.containsKey("field_qz_tags")) {
            if (model.nid != null) {
                model.field_qz_tags = string2List(map.get("field_qz_tags").toString());
            } else {
                // Items without a nid carry EzDrupalTerm objects; only their term ids are kept,
                // matching the id strings parsed for posted items.
                List<EzDrupalTerm> terms = (List<EzDrupalTerm>) map.get("field_qz_tags");
                List<String> tags = new ArrayList<>();
                for (EzDrupalTerm term : terms) {
                    tags.add(term.termID);
                }
                model.field_qz_tags = tags;
            }
        }


        if (map.containsKey("field_qz_image_medium")) {//中等图
            if (model.nid != null) {
                model.field_qz_image_medium = imageString2List(map.get("field_qz_image_medium").toString());
            } else {
                model.field_qz_image_medium = (List<String>) map.get("field_qz_image_medium");
            }
        }
        // Mentions are read only for posted items; without a nid field_qz_at stays as the model
        // left it.
        if (map.containsKey("field_qz_at")) {
            if (model.nid != null) {
                model.field_qz_at = string2List(map.get("field_qz_at").toString());
            }
        }

        // init must run before setData because setData writes into the views it looks up; it runs
        // again on every bind.
        init();
        setData(model);
    }

    /**
     * Strips the outer brackets, splits on every comma, then drops the first and last character of
     * each piece (the quotes), so "[\"12\",\"34\"]" gives ["12", "34"]. Input starting with "[]"
     * gives an empty list; other input must be at least two characters long or substring throws.
     */
    public List<String> string2List(String s) {
        List<String> list = new ArrayList<String>();
        if (!s.startsWith("[]")) {
            String[] items = s.substring(1, s.length() - 1).split(",");
            for (int i = 0; i < items.length; i++) {
                String ss = items[i];
                list.add(ss.substring(1, ss.length() - 1));
            }
        }
        return list;
    }


    /**
     * Same parsing as string2List, but every backslash is also removed so escaped slashes come out
     * plain, e.g. "[\"img\\/a.jpg\"]" gives ["img/a.jpg"].
     */
    public List<String> imageString2List(String s) {
        List<String> list = new ArrayList<String>();

        if (!s.startsWith("[]")) {
            String[] datas = s.substring(1, s.length() - 1).split(",");
            for (int i = 0; i < datas.length; i++) {
                String s1 = datas[i];
                String imageUrl = s1.substring(1, s1.length() - 1).replace("\\", "");
                list.add(imageUrl);
            }
        }
        return list;
    }

    private void init() {
        utils = DiaLogProgressUtils.getDialogProgressUtils();
        // Width available to the image grid: screen width minus 95dp taken by the rest of the row;
        // the gap between cells is 4dp.
        viewWidth = DeviceUtils.getScreenWidth(getContext()) - SystemUtils.convertDpToPixel(getContext(), 95);
        margin = SystemUtils.convertDpToPixel(getContext(), 4);
        imageZan = (ImageView) findViewById(R.id.image_zan);
        zanNum = (TextView) findViewById(R.id.zan);
        comment = (TextView) findViewById(R.id.comment_count);
        shrink = (TextView) findViewById(R.id.shrink);
        gridLayout = (GridLayout) findViewById(R.id.gridlayout);
        content = (TextView) findViewById(R.id.content);
        time = (TextView) findViewById(R.id.time);
        txt_visibilty = (TextView) findViewById(R.id.txt_visibilty);
        interest = (LinearLayout) findViewById(R.id.interest);
        ll_data = (RelativeLayout) findViewById(R.id.ll_data);

        group = (TextView) findViewById(R.id.group);
        name = (TextView) findViewById(R.id.name);
        avater = (SimpleDraweeView) findViewById(R.id.images);
        mAttachement = (EzAttachement) findViewById(R.id.attachement);
        // The name listener is attached in setData, and the report and delete listeners in the
        // more-actions dialog; all of them land in onClick.
        findViewById(R.id.more).setOnClickListener(this);
        findViewById(R.id.content).setOnClickListener(this);
        findViewById(R.id.comment_count_group).setOnClickListener(this);

        txt_day = (TextView) findViewById(R.id.txt_day);
        txt_month = (TextView) findViewById(R.id.txt_month);
    }

    public void setData(final FriendGroupItemModel data) {
        mModel = data;
        uid = data.uid;
        nid = data.nid;
        allcontent = data.field_qz_text;

        // Visibility is set before the line-count check and the span building further down, which
        // only change the text.
        if (TextUtils.isEmpty(allcontent)) {
            content.setVisibility(GONE);
        } else {
            content.setVisibility(VISIBLE);
        }
        String times = data.time;
        Log.e("time", String.valueOf(times));
        if (!TextUtils.isEmpty(times)) {
            time.setText(EditTextUtils.formatDate1(times));
            // The time is expected to look like "Y-M-D hh:mm": the first space-separated token is
            // split on hyphens, index 2 gives the day and index 1 the month. A value without that
            // shape throws ArrayIndexOutOfBoundsException.
            String date[] = times.split(" ");
            String day = date[0].split("-")[2];
            String month = date[0].split("-")[1];
            txt_day.setText(day);
            txt_month.setText(month + "月");
        }

        // The raw count string is shown as is, so a "[]" count from the server appears as an empty
        // label.
        comment.setText(data.comment_cnt);
        username = data.field_nickname;
        // Without a nickname the label depends on whether the post's uid equals the signed-in
        // user's uid.
        if (!TextUtils.isEmpty(username)) {
            name.setText(username);
        } else {
            if (TextUtils.equals(data.uid, EzAuthHelper.getUid())) {
                name.setText("我");
            } else {
                name.setText("用户");
            }
        }
        name.setOnClickListener(this);
        if (!TextUtils.isEmpty(data.field_qz_data)) {
            mAttachement.setVisibility(VISIBLE);
            // The attachment field is Base64 text; flag 0 is Base64.DEFAULT, and the decoded bytes
            // become the string handed to EzAttachement.
            String strData = new String(Base64.decode(data.field_qz_data, 0));
            mAttachement.setContentData(strData);
        } else {
            mAttachement.setVisibility(GONE);
        }
        // Cleared up front so a recycled cell never shows the previous post's chips while the
        // vocabulary lookup is pending.
        interest.setVisibility(GONE);
        interest.removeAllViews();
        if (data.field_qz_tags != null) {
            if (data.field_qz_tags.size() == 0) {
                interest.setVisibility(GONE);
            } else {
                // The lookup for vid finishes later through the callback; until then the tag row
                // stays hidden.
                EzVocabularyManager.getVocabularysCache1(context, vid, new Callback<List<MapItem>>() {
                    @Override
                    public void success(List<MapItem> mapItems, Response response) {
                        // The cell was rebound to another model before the result arrived, so
                        // these chips would belong to a different post.
                        if (mModel != data) return;
                        // Cleared again so a second delivery of the callback does not add the
                        // chips twice.
                        interest.removeAllViews();
                        // One chip is added for each vocabulary term whose id equals a tag id, so
                        // the chips follow vocabulary order rather than the post's tag order, and
                        // a tag id listed twice gives two chips.
                        for (MapItem mapItem : mapItems) {

                            String termid = (String) mapItem.getMap().get("termID");
                            String termName = (String) mapItem.getMap().get("termName");
                            for (String s : data.field_qz_tags) {
                                if (TextUtils.equals(s, termid)) {
                                    View view = LayoutInflater.from(context).inflate(R.layout.timeline_term, null);
                                    TextView txt_term = (TextView) view.findViewById(R.id.txt_term);
                                    txt_term.setText(termName);
                                    // Background color is picked by term name; a name matched by
                                    // neither chain keeps the layout's default background.
                                    if (termName.equals("初诊")) {
                                        txt_term.setBackgroundColor(getResources().getColor(R.color.color_chuzhen));
                                    } else if (termName.equals("复诊")) {
                                        txt_term.setBackgroundColor(getResources().getColor(R.color.color_fuzhen));
                                    } else if (termName.equals("用药")) {
                                        txt_term.setBackgroundColor(getResources().getColor(R.color.color_yongyao));
                                    } else if (termName.equals("备注")) {
                                        txt_term.setBackgroundColor(getResources().getColor(R.color.color_beizhu));
                                    } else if (termName.equals("会诊")) {
                                        txt_term.setBackgroundColor(getResources().getColor(R.color.color_huizhen));
                                    } else if (termName.equals("检查单")) {
                                        txt_term.setBackgroundColor(getResources().getColor(R.color.color_jiancha));
                                    } else if (termName.equals("图片")) {
                                        txt_term.setBackgroundColor(getResources().getColor(R.color.color_tupian));
                                    } else if (termName.equals("量表")) {
                                        txt_term.setBackgroundColor(getResources().getColor(R.color.color_liangbiao));
                                    }else if (termName.equals("诊断")){
                                        txt_term.setBackgroundColor(getResources().getColor(R.color.color_zhenduan));
                                    }else if (termName.equals("门诊")){
                                        txt_term.setBackgroundColor(getResources().getColor(R.color.color_menzhen));
                                    }else if (termName.equals("病房")){
                                        txt_term.setBackgroundColor(getResources().getColor(R.color.color_bingfang));
                                    }

                                    // This chain is checked on its own after the first one, so a
                                    // name found in both chains gets this chain's color.
                                    if (termName.equals("病历记录")){
                                        txt_term.setBackgroundColor(getResources().getColor(R.color.color_tupian));
                                    }else if (termName.equals("实验室检查")){
                                        txt_term.setBackgroundColor(getResources().getColor(R.color.color_jiancha));
                                    }else if (termName.equals("影像学检查")){
                                        txt_term.setBackgroundColor(getResources().getColor(R.color.color_liangbiao));
                                    }else if (termName.equals("特殊检查")){
                                        txt_term.setBackgroundColor(getResources().getColor(R.color.color_bingfang));
                                    }else if (termName.equals("治疗措施")){
                                        txt_term.setBackgroundColor(getResources().getColor(R.color.color_menzhen));
                                    }else if (termName.equals("用药")){
                                        txt_term.setBackgroundColor(getResources().getColor(R.color.color_yongyao));
                                    }
                                    interest.addView(view);
                                }
                            }
                        }
                        // The row is made visible even when no vocabulary term matched, in which
                        // case it is empty.
                        interest.setVisibility(VISIBLE);
                    }

                    @Override
                    public void failure(RetrofitError error) {

                    }
                });
            }
        } else {
            interest.setVisibility(GONE);
        }

        //隐藏文字
        txt_visibilty.setVisibility(GONE);
        // "0" restores the normal background. "1" and "2" switch to the alternate background and
        // show the matching label. Any other value leaves the background from the previous
        // binding.
        if (data.field_qz_visibility != null) {
            if (data.field_qz_visibility.equals("0")) {
                ll_data.setBackground(content.getResources().getDrawable(R.drawable.record_bag));
                txt_visibilty.setVisibility(GONE);
            } else if (data.field_qz_visibility.equals("1")) {
                txt_visibilty.setText("患者不可见");
                ll_data.setBackground(content.getResources().getDrawable(R.drawable.record_bag_un));
                txt_visibilty.setVisibility(VISIBLE);
            } else if (data.field_qz_visibility.equals("2")) {
                txt_visibilty.setText("医生不可见");
                ll_data.setBackground(content.getResources().getDrawable(R.drawable.record_bag_un));
                txt_visibilty.setVisibility(VISIBLE);
            }
        }


        // Measured against the full text. More than 6 lines collapses the content to 6 and shows
        // the toggle. flag is reset here, so each binding starts collapsed.
        if (DeviceUtils.measureLineNum(context, content, allcontent) > 6) {
            flag = false;
            shrink.setVisibility(VISIBLE);
            content.setMaxLines(6);
            shrink.setText("全文");
            shrink.setOnClickListener(this);
        } else {
            shrink.setVisibility(GONE);
        }
        // Mentions are highlighted on the text built by getEmotion, so span indexes line up with
        // that builder. Each '@' sets start, and the next space after it sets end. The span covers
        // [start, end), e.g. in "hi @bob ok" '@' is at 3 and the space at 7, which colors "@bob".
        // A later '@' before any space moves start, and a mention with no space after it stays
        // uncolored.
        if (!TextUtils.isEmpty(allcontent) && !"[]".equals(allcontent)) {
            SpannableStringBuilder builder = EditTextUtils.getEmotion(context, allcontent);
            char[] textArray = builder.toString().toCharArray();
            int start = -1;
            int end = -1;
            for (int i = 0; i < textArray.length; i++) {
                char[] tmp = new char[1];
                tmp[0] = textArray[i];
                if (new String(tmp).equals("@")) {
                    start = i;
                }
                if (new String(tmp).equals(" ")) {
                    if (start != -1) {
                        end = i;
                    }
                }
                if (start != -1 && end != -1) {
                    builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    start = -1;
                    end = -1;
                }
            }
            content.setText(builder);
        }
        // Cleared before adding cells so a recycled cell does not keep the previous post's images.
        gridLayout.removeAllViews();


        // Sized by the medium list and filled with full-size URLs only for posted items; the
        // viewer receives it on tap.
        final String[] images = new String[data.field_qz_image_medium.size()];

        for (int i = 0; i < data.field_qz_image_medium.size(); i++) {
            String imageUrl = data.field_qz_image_medium.get(i);
            //中等图
            if (nid != null) {
                // The full-size list is read at the same index as the medium list, so it needs at
                // least as many entries or get throws.
                images[i] = data.field_qz_image.get(i);
            }
            View convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_drawee, gridLayout, false);
            convertView.setTag(i);
            GridLayout.LayoutParams lp = (GridLayout.LayoutParams) convertView.getLayoutParams();
            // Three square cells per row: e.g. viewWidth 900px and margin 12px give (900 - 24) / 3
            // = 292px per side, and each cell gets margin / 2 on all four sides.
            lp.width = (viewWidth - margin * 2) / 3;
            lp.height = (viewWidth - margin * 2) / 3;
            lp.setMargins(margin / 2, margin / 2, margin / 2, margin / 2);
            gridLayout.addView(convertView);
            // Posted images load from their URL; local ones are decoded from the file path through
            // BitmapCache.
            if (nid != null) {
                ((SimpleDraweeView) convertView).setImageURI(Uri.parse(imageUrl));
            } else {
                ((SimpleDraweeView) convertView).setImageBitmap(BitmapCache.revitionImageSize(imageUrl));
            }
            // Copied to a final local so the anonymous listener can capture this cell's position.
            final int index = i;
            //  如果是本地文件，只显示图片
            if (nid != null) {
                convertView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the full-size viewer at the tapped position, with all the post's
                        // images available.
                        Intent intent = ImageScanActivity2.newIntent(getContext(), images, index);
                        getContext().startActivity(intent);
                    }
                });
            }
        }

    }


    @Override
    public void onClick(View view) {
        // One handler serves the cell's own views and the report/delete buttons of the
        // more-actions dialog, which also use this view as their listener.
        int i = view.getId();
        if (i == R.id.shrink) {
            if (!flag) {
                // 100 lines serves as the expanded height; text longer than that is still cut.
                content.setMaxLines(100);
                shrink.setText("收起");
                flag = !flag;
            } else {
                content.setMaxLines(6);
                shrink.setText("全文");
                flag = !flag;
            }
        } else if (i == R.id.name || i == R.id.images) {
            // 点击昵称或头像不做处理
        } else if (i == R.id.report) {
            //举报
            if (plist != null && plist.getMap().containsKey("ezZoneCellReportAction")) {
                try {
                    Class clazz = Class.forName((String) plist.getMap().get("ezZoneCellReportAction"));
                    Intent intent = new Intent(context, clazz);
                    intent.putExtra("uid", uid);
                    intent.putExtra("propreties", plist);
                    intent.putExtra("nid", nid);
                    context.startActivity(intent);
                    dialog.dismiss();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                // The extra key "propreties" is spelled as it is; the receiving screen must read
                // the same key.
                Intent intent = new Intent(context, ReportActivity.class);
                intent.putExtra("uid", uid);
                intent.putExtra("propreties", plist);
                intent.putExtra("nid", nid);
                context.startActivity(intent);
                dialog.dismiss();
            }
        } else if (i == R.id.delete) {
            //删除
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
            // The more-actions dialog closes right away, without waiting for the delete request to
            // finish.
            dialog.dismiss();
        }
        else if (i == R.id.more) {
            //更多操作Dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            final View view1 = LayoutInflater.from(context).inflate(R.layout.layout_more, null);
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
            // Tapping the text or the comment area opens the detail screen, but only for posted
            // items.
            if (nid != null) {
                detail();
            }
        } else if (i == R.id.comment_count_group) {
            if (nid != null) {
                detail();
            }
        }
    }

    /**
     * Opens the profile screen for the given uid, using a class named by plist under
     * "ezZoneCellHeadAction" when present and PersonDetailActivity otherwise.
     */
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
     * Sends a praise request with action "flag" or "unflag" for the current nid. On success it
     * posts PariseEvent and, only if the cell still shows the captured model, steps the visible
     * count and icon. The captured model is updated either way, e.g. flag_cnt "3" with "flag"
     * becomes "4" and is_flagged 1.
     */
    public void zan1(final String action) {
        final FriendGroupItemModel item = mModel;
        EzZoneHelper.parise("dianzan", nid, action, new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                EventBus.getDefault().post(new PariseEvent());
                String zan = zanNum.getText().toString().trim();
                int zannumber = string2Int(zan);
                int flagC = 0;
                if (action.equals("flag")) {
                    if (item == mModel) {
                        zanNum.setText(++zannumber + "");
                        imageZan.setImageResource(R.drawable.zan_pre);
                    }
                    flagC = string2Int(item.flag_cnt) + 1;
                    //更新集合
                    item.is_flagged = 1;
                } else if (action.equals("unflag")) {
                    if (item == mModel) {
                        zanNum.setText(--zannumber + "");
                        imageZan.setImageResource(R.drawable.zhan_nor);
                    }
                    flagC = string2Int(item.flag_cnt) - 1;
                    item.is_flagged = 0;
                }
                //更新集合
                item.flag_cnt = "" + flagC;
            }

            @Override
            public void failure(RetrofitError error) {
                Log.e("failureerror", error.toString());
            }
        });
    }


    /**
     * Empty or "[]" gives 0; anything else goes to Integer.parseInt, which throws
     * NumberFormatException for text such as "1.0".
     */
    public int string2Int(String s) {
        int value;
        if (TextUtils.isEmpty(s) || TextUtils.equals("[]", s)) {
            value = 0;
        } else {
            value = Integer.parseInt(s);
        }
        return value;
    }


    /**
     * Opens the detail screen with the bound model in the "data" extra, using a class named by
     * plist under "ezZoneCellContentAction" when present and ArticleDetailActivity otherwise.
     */
    public void detail() {
        if (plist != null && plist.getMap().containsKey("ezZoneCellContentAction")) {
            try {
                Class clazz = Class.forName((String) plist.getMap().get("ezZoneCellContentAction"));
                Intent intent = new Intent(context, clazz);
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
