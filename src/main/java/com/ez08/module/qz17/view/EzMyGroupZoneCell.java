/*
 * Renders one zone post as a list cell. setContentData turns a raw MapItem of server fields into a
 * FriendGroupItemModel, and setData binds it to the inflated layout: author name, a relative date
 * badge, text with @mention colouring and a six-line fold, tag names fetched asynchronously, an
 * attachment, and a three-column image grid. All clicks go through one onClick, which handles the
 * fold toggle, a "more" dialog offering report or delete, opening the detail screen, and praise
 * toggling through zan1. An optional plist from setPlist can name activity classes that replace
 * the default report and detail screens.
 */
package com.ez08.module.qz17.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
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
import com.ez08.module.qz17.model.EzDrupalTerm;
import com.ez08.module.qz17.model.FriendGroupItemModel;
import com.ez08.module.zone.EzZoneHelper;
import com.ez08.module.zone.activity.ReportActivity;
import com.ez08.module.zone.model.DeleteNodeEvent;
import com.ez08.module.zone.model.FriendGroupItemModel1;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 我发表的消息
 */

public class EzMyGroupZoneCell extends RelativeLayout implements
        View.OnClickListener, EzCustomView, EzZone {

    private String TAG = getClass().getSimpleName();
    /**
     * True while the full text is shown after tapping "全文". setData resets it to false whenever
     * the text needs folding, so a reused cell starts folded.
     */
    boolean expanded = false;
    Activity context;
    TextView name, time, comment, zanNum, content, group, shrink, interest, timeline;
    /**
     * Passed as the vocabulary id to EzZoneHelper.getVocabularys when resolving the post's tag IDs
     * into term names.
     */
    private String vid = "11";
    RelativeLayout circle;
    private FriendGroupItemModel1 data;
    GridLayout gridLayout;
    private LayoutInflater inflater;
    private ImageView imageZan;
    /**
     * Local praise state. onClick flips it before the request is sent, and zan1's failure path
     * sets it back only if the cell still shows the same model.
     */
    private boolean isPraise = false;
    private String uid, nid;
    /**
     * Set only when the "more" dialog is shown. The report and delete branches of onClick dismiss
     * it, so those buttons assume that dialog exists.
     */
    private AlertDialog dialog;
    private ImageView commentImg;
    private String username;
    private String headImage;
    /**
     * The model currently bound. zan1 compares it with a captured reference to tell whether the
     * cell was rebound to another post while a request was in flight.
     */
    private FriendGroupItemModel mModel;
    /**
     * Screen width minus 68dp, computed once in init. It is the width the image grid divides into
     * three columns.
     */
    int viewWidth;
    int margin;
    private DiaLogProgressUtils utils;
    private EzAttachement mAttachement;

    public EzMyGroupZoneCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The Context is cast to Activity because the dialog and startActivity calls use it, so
        // inflating this view with a non-Activity context throws ClassCastException here.
        this.context = (Activity) context;
        init();
    }

    public EzMyGroupZoneCell(Context context) {
        this(context, null);
    }

    /**
     * Raw post text. setData keeps it for line measurement and for building the styled spannable.
     */
    String allcontent;
    /**
     * Optional properties from setPlist. When null, or when a key is absent, the default
     * ReportActivity and ArticleDetailActivity are used.
     */
    private MapItem plist;

    @Override
    public void setContentData(Object msg) {
        // Each field is copied only if its key exists, so missing keys keep the model's defaults.
        // A value whose string form is exactly "[]" is read as empty. A key present with a null
        // value throws NullPointerException at toString.
        MapItem mapItem = (MapItem) msg;
        Map<String, Object> data = mapItem.getMap();
        FriendGroupItemModel data1 = new FriendGroupItemModel();
        if (data.containsKey("field_qz_text")) {
            data1.field_qz_text = data.get("field_qz_text").toString().equals("[]") ? "" : data.get("field_qz_text")
                    .toString();
        }
        if (data.containsKey("field_qz_visibility")) {
            data1.field_qz_visibility = data.get("field_qz_visibility").toString().equals("[]") ? "" : data
                    .get("field_qz_visibility").toString();
        }
        if (data.containsKey("field_qz_recipient_type")) {
            data1.field_qz_recipient_type = data.get("field_qz_recipient_type").toString().equals("[]") ? "" : data
                    .get("field_qz_recipient_type").toString();
        }
        if (data.containsKey("field_qz_recipient_id")) {
            data1.field_qz_recipient_id = data.get("field_qz_recipient_id").toString().equals("[]") ? "" : data
                    .get("field_qz_recipient_id").toString();
        }
        if (data.containsKey("field_qz_attachment")) {
            // The attachment is stored in field_qz_data, which setData passes unchanged to the
            // attachment view.
            data1.field_qz_data = data.get("field_qz_attachment").toString().equals("[]") ? "" : data
                    .get("field_qz_attachment").toString();
        }
        if (data.containsKey("time")) {
            data1.time = data.get("time").toString().equals("[]") ? "" : data.get("time").toString();
        }
        if (data.containsKey("comment_cnt")) {
            data1.comment_cnt = data.get("comment_cnt").toString().equals("[]") ? "" : data
                    .get("comment_cnt").toString();
        }
        if (data.containsKey("flag_cnt")) {
            // An empty count falls back to "0" rather than "", so the praise counter shows a
            // number.
            data1.flag_cnt = data.get("flag_cnt").toString().equals("[]") ? "0" : data
                    .get("flag_cnt").toString();
        }
        if (data.containsKey("is_flagged")) {
            // Parsed through string2Int, so a non-numeric flag throws NumberFormatException.
            // Values other than 0 and 1 leave the praise icon unchanged in setData.
            data1.is_flagged = data.get("is_flagged").toString().equals("[]") ? 0 : string2Int(data.get("is_flagged").toString());
        }
        if (data.containsKey("field_nickname")) {
            data1.field_nickname = data.get("field_nickname").toString().equals("[]") ? "" : data
                    .get("field_nickname").toString();
        }
        if (data.containsKey("username")) {
            data1.username = data.get("username").toString().equals("[]") ? "" : data
                    .get("username").toString();
        }
        if (data.containsKey("field_user_avatar")) {
            data1.field_avator = data.get("field_user_avatar").toString().equals("[]") ? "" : data
                    .get("field_user_avatar").toString();
        }
        if (data.containsKey("uid")) {
            data1.uid = data.get("uid").toString().equals("[]") ? "" : data.get("uid")
                    .toString();
        }
        // Copied without the "[]" check. setData uses nid != null to choose between remote URLs
        // and local file paths for images.
        if (data.containsKey("nid")) {
            data1.nid = data.get("nid").toString();
        }
        if (data.containsKey("field_qz_tags")) {
            data1.field_qz_tags = string2List(data.get("field_qz_tags").toString());
        }
        if (data.containsKey("field_qz_image")) {
            // setData walks the medium list and, when nid is set, reads the full-size list at the
            // same index, so the two lists must line up in length.
            data1.field_qz_image = imageString2List(data.get("field_qz_image").toString());
        }
        if (data.containsKey("field_qz_image_medium")) {
            data1.field_qz_image_medium = imageString2List(data.get("field_qz_image_medium").toString());
        }
        if (data.containsKey("field_qz_at")) {
            data1.field_qz_at = string2List(data.get("field_qz_at").toString());
        }

        setData(data1);
    }

    //[\"200523dsfasfa\", \"sdfsdf332\", \"3424324\", \"dassdfa\"]
    public List<String> string2List(String str) {
        // Strips the outer brackets, splits on commas, trims each piece and drops its first and
        // last character (the quotes). For example, ["a", "b"] yields a and b. An element that
        // contains a comma is split in two. An empty input string throws
        // StringIndexOutOfBoundsException at substring(1, -1).
        List<String> data = new ArrayList<>();
        if (!str.startsWith("[]")) {
            String qzt = str.substring(1, str.length() - 1);
            String[] others = qzt.split(",");
            for (int i = 0; i < others.length; i++) {
                String str2 = others[i].trim();
                data.add(str2.substring(1, str2.length() - 1));
            }
        }
        return data;
    }

    // 解析形如 [\"url1\", \"url2\"] 的图片地址列表，并去掉转义用的反斜杠
    public List<String> imageString2List(String str) {
        // Backslashes are removed after the quotes are stripped. For example, the element
        // "a\/b.jpg" becomes a/b.jpg.
        List<String> data = new ArrayList<>();
        if (!str.startsWith("[]")) {
            String qzt = str.substring(1, str.length() - 1);
            String[] others = qzt.split(",");
            for (int i = 0; i < others.length; i++) {
                String str2 = others[i].trim();
                String imageUrl = str2.substring(1, str2.length() - 1).replace("\\", "");
                data.add(imageUrl);
            }
        }
        return data;
    }

    private void init() {
        utils = DiaLogProgressUtils.getDialogProgressUtils();
        inflater = LayoutInflater.from(getContext());
        // The layout is inflated with this view as the root, so the later findViewById calls on
        // either the returned view or this search the same tree.
        View view = inflater.inflate(R.layout.item_friend_my_group, this);
        zanNum = (TextView) view.findViewById(R.id.zan);
        comment = (TextView) view.findViewById(R.id.comment_count);
        shrink = (TextView) view.findViewById(R.id.shrink);
        gridLayout = (GridLayout) view.findViewById(R.id.gridlayout);
        content = (TextView) view.findViewById(R.id.content);//内容
        time = (TextView) view.findViewById(R.id.time);//时间
        interest = (TextView) view.findViewById(R.id.interest);
        group = (TextView) view.findViewById(R.id.group);
        name = (TextView) view.findViewById(R.id.name);
        timeline = (TextView) view.findViewById(R.id.image);
        circle = (RelativeLayout) view.findViewById(R.id.circle);
        imageZan = (ImageView) view.findViewById(R.id.image_zan);
        mAttachement = (EzAttachement) findViewById(R.id.attachement);
        commentImg = (ImageView) findViewById(R.id.comment_img);
        // These three targets and the content text all route to onClick. The name and the fold
        // button are wired later, in setData.
        view.findViewById(R.id.comment_count_group).setOnClickListener(this);
        view.findViewById(R.id.more).setOnClickListener(this);
        view.findViewById(R.id.zan_group).setOnClickListener(this);
        content.setOnClickListener(this);

        // Example: a 1080px-wide screen at density 3 gives 68dp = 204px, so viewWidth = 876 and
        // margin = 12. Each grid cell is then (876 - 24) / 3 = 284px square.
        viewWidth = DeviceUtils.getScreenWidth(getContext()) - SystemUtils.convertDpToPixel(getContext(), 68);
        margin = SystemUtils.convertDpToPixel(getContext(), 4);
    }

    public void setData(FriendGroupItemModel data) {
        mModel = data;
        uid = data.uid;
        nid = data.nid;
        if (data.is_flagged == 0) {
            isPraise = false;
            imageZan.setImageResource(R.drawable.zhan_nor);
        } else if (data.is_flagged == 1) {
            isPraise = true;
            imageZan.setImageResource(R.drawable.zan_pre);
        }
        // comment_cnt must be empty or numeric, or string2Int throws. A zero count shows the
        // inactive comment icon.
        if (string2Int(data.comment_cnt) == 0) {
            commentImg.setImageResource(R.drawable.com_nor);
        } else {
            commentImg.setImageResource(R.drawable.com_pre);
        }
        allcontent = data.field_qz_text;
        if (TextUtils.isEmpty(allcontent) || "[]".equals(allcontent)) {
            content.setVisibility(GONE);
        } else {
            content.setVisibility(VISIBLE);
        }
        String times = data.time;//获取时间
        Log.e("time", String.valueOf(times));
        // An empty time leaves the previous text in place, which a reused cell may still be
        // showing.
        if (!TextUtils.isEmpty(times)) {
            time.setText(EditTextUtils.formatDate1(times));
        }

        // 获取当前时间与传过来的时间进行比较
        SimpleDateFormat sdf11 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date1 = sdf11.parse(times);
            Long datess = date1.getTime();
            Date date11 = new Date();
            Long nowss = date11.getTime();
            Long timess = nowss - datess;
            if (timess <= 86400000) {
                timeline.setText("今天");
            } else if (timess <= 172800000) {
                timeline.setText("昨天");
            } else {
                // Builds the day padded to two digits, then the month and 月, with the span from
                // index 2 halving the size of the month part. For example, 5 March gives "053月"
                // with the span over 2..4 ("3月"), and 15 November gives "1511月" with the span over
                // 2..5 ("11月").
                String daty = date1.getDate() + "";
                String month = (date1.getMonth() + 1) + "";
                if (daty.length() == 1) {
                    if (month.length() == 1) {
                        SpannableString spanString = new SpannableString("0" + daty + month + "月");
                        RelativeSizeSpan span = new RelativeSizeSpan(0.5f);
                        spanString.setSpan(span, 2, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        timeline.setText(spanString);
                    } else {
                        SpannableString spanString = new SpannableString("0" + daty + month + "月");
                        RelativeSizeSpan span = new RelativeSizeSpan(0.5f);
                        spanString.setSpan(span, 2, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        timeline.setText(spanString);
                    }
                } else {
                    if (month.length() == 1) {
                        SpannableString spanString = new SpannableString(daty + month + "月");
                        RelativeSizeSpan span = new RelativeSizeSpan(0.5f);
                        spanString.setSpan(span, 2, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        timeline.setText(spanString);
                    } else {
                        SpannableString spanString = new SpannableString(daty + month + "月");
                        RelativeSizeSpan span = new RelativeSizeSpan(0.5f);
                        spanString.setSpan(span, 2, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        timeline.setText(spanString);
                    }
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        comment.setText(data.comment_cnt);
        if (data.flag_cnt != null) {
            zanNum.setText(data.flag_cnt);
        } else {
            zanNum.setText("0");
        }
        // 判断是否有附件并进行设置
        if (!TextUtils.isEmpty(data.field_qz_data)) {
            mAttachement.setVisibility(VISIBLE);
            mAttachement.setContentData(data.field_qz_data);
        } else {
            mAttachement.setVisibility(GONE);
        }
        username = data.field_nickname;
        // Name fallback order: nickname, then 我 when the post's uid equals the logged-in uid, then
        // 用户.
        if (!TextUtils.isEmpty(username)) {
            name.setText(username);
        } else if (TextUtils.equals(data.uid, EzAuthHelper.getUid())) {
            name.setText("我");
        } else {
            name.setText("用户");
        }

        name.setOnClickListener(this);
        headImage = data.field_avator;

        // The buffer is captured by the callback, which fills the label once the vocabulary
        // arrives. Names are appended in vocabulary order, separated by two spaces, once per
        // matching tag occurrence. On failure the label keeps whatever text it had.
        final StringBuffer sb = new StringBuffer();
        if (data.field_qz_tags != null) {
            if (data.field_qz_tags.size() == 0) {
                group.setVisibility(GONE);
            } else {
                group.setVisibility(VISIBLE);
                EzZoneHelper.getVocabularys(context, vid, new Callback<List<EzDrupalTerm>>() {
                    @Override
                    public void success(List<EzDrupalTerm> ezDrupalTerms, Response response) {
                        group.setText("");
                        for (EzDrupalTerm term : ezDrupalTerms) {
                            for (String str : data.field_qz_tags) {
                                if (TextUtils.equals(str, term.termID)) {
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
            group.setVisibility(GONE);
        }

        // Text longer than six measured lines is clipped to six and gets a 全文 toggle. onClick
        // switches between 100 and 6 max lines.
        if (DeviceUtils.measureLineNum(context, content, allcontent) > 6) {
            shrink.setVisibility(View.VISIBLE);
            expanded = false;
            content.setMaxLines(6);
            shrink.setText("全文");
            shrink.setOnClickListener(this);
        } else {
            shrink.setVisibility(View.GONE);
        }

        // 文本设置
        if (TextUtils.isEmpty(allcontent) || "[]".equals(allcontent)) {

        } else {
            //申请一个SpannableStringBuilder
            SpannableStringBuilder builder = EditTextUtils.getEmotion(context, allcontent);
            // Indices come from the builder's own string after emotion conversion, so the span
            // positions match the builder rather than the raw text.
            String str = builder.toString();
            char[] ch = str.toCharArray();

            int start = -1;
            int end = -1;

            //遍历字符串
            for (int i = 0; i < ch.length; i++) {
                //判断字符串中的每一个字符是否是@
                char[] ch1 = new char[1];
                ch1[0] = ch[i];
                String s1 = new String(ch1);
                // start moves to the latest '@', and end is the first space after it. For "hi @Tom
                // ok", '@' is at 3 and the space at 7, so span 3..7 colours "@Tom". A mention at
                // the very end, with no space after it, is left uncoloured.
                if (s1.equals("@")) {
                    start = i;
                }


                //判断一个空格
                if (s1.equals(" ") && start != -1) {
                    end = i;
                }


                if (start != -1 && end != -1) {

                    //调用setSpan
                    builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    start = -1;
                    end = -1;
                }
            }
            content.setText(builder);
        }

        //-------------------------大图展示
        gridLayout.removeAllViews();
        // Sized to the medium list. When nid is null the entries stay null, and no viewer is
        // attached to them.
        final String[] images = new String[data.field_qz_image_medium.size()];
        for (int i = 0; i < data.field_qz_image_medium.size(); i++) {
            String imageUrl = data.field_qz_image_medium.get(i);
            if (nid != null)
                images[i] = data.field_qz_image.get(i);
            View convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_drawee, gridLayout, false);
            SimpleDraweeView draweeView = (SimpleDraweeView) convertView;
            convertView.setTag(i);
            GridLayout.LayoutParams lp = (GridLayout.LayoutParams) convertView.getLayoutParams();
            // Three cells plus margin/2 on each side fill the width: 3 × 284 + 6 × 6 = 888 in the
            // example above, which is viewWidth plus 12.
            lp.width = (viewWidth - margin * 2) / 3;
            lp.height = (viewWidth - margin * 2) / 3;
            lp.setMargins(margin / 2, margin / 2, margin / 2, margin / 2);
            gridLayout.addView(convertView);
            // With a nid the medium entry is loaded as a URL. Without one it is treated as a local
            // file path, and tapping it does nothing.
            if (nid != null)
                draweeView.setImageURI(Uri.parse(imageUrl));
            else
                draweeView.setImageURI(Uri.fromFile(new File(imageUrl)));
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

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.shrink) {
            if (!expanded) {
                content.setMaxLines(100);
                shrink.setText("收起");
                expanded = !expanded;
            } else {
                content.setMaxLines(6);
                shrink.setText("全文");
                expanded = !expanded;
            }
        } else if (id == R.id.report) {
            // The plist value must be a fully qualified Activity class name. If the class is not
            // found, the error is printed and the dialog stays open.
            if (plist != null && plist.getMap().containsKey("ezZoneCellReportAction")) {
                try {
                    Class cls = Class.forName((String) plist.getMap().get("ezZoneCellReportAction"));
                    Intent intent = new Intent(context, cls);
                    intent.putExtra("name", username);
                    intent.putExtra("propreties", plist);
                    intent.putExtra("nid", nid);
                    context.startActivity(intent);
                    dialog.dismiss();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                Intent intent = new Intent(context, ReportActivity.class);
                intent.putExtra("name", username);
                intent.putExtra("propreties", plist);
                intent.putExtra("nid", nid);
                context.startActivity(intent);
                dialog.dismiss();
            }
        } else if (id == R.id.delete) {
            //删除
            utils.showBusyDialog(context);
            // The busy dialog is closed on both the success and failure paths. The "more" dialog
            // is dismissed at once, without waiting for the result. Listeners of DeleteNodeEvent
            // react to a successful delete.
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
            dialog.dismiss();
        } else if (id == R.id.comment_count_group) {
            detail();
        } else if (id == R.id.content) {
            detail();
        } else if (id == R.id.more) {
            // The dialog's buttons use this cell as their listener, so their ids reach the report
            // and delete branches above. Delete is shown only when the post's uid equals the
            // logged-in uid, and report only otherwise.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            View view = inflater.inflate(R.layout.layout_more, null);
            final Button report = (Button) view.findViewById(R.id.report);
            final Button delete = (Button) view.findViewById(R.id.delete);
            if (!TextUtils.equals(uid, EzAuthHelper.getUid())) {
                delete.setVisibility(GONE);
            } else {
                report.setVisibility(GONE);
            }
            report.setOnClickListener(this);
            delete.setOnClickListener(this);
            dialog = builder.setView(view).show();
        } else if (id == R.id.zan_group) {
            // 点赞
            if (isPraise) {
                isPraise = false;
                zan1("unflag");
            } else {
                isPraise = true;
                zan1("flag");
            }
        }
    }

    public void zan1(final String action) {
        // The model is captured now so the callback can detect rebinding. The visible count and
        // icon change only if mModel is still this item.
        final FriendGroupItemModel item = mModel;
        EzZoneHelper.parise("dianzan", nid, action, new Callback<String>() {
            @Override
            public void success(String o, Response response) {
                EventBus.getDefault().post(new PariseEvent());
                // The visible count is adjusted by one from the label's current text. The model's
                // own flag_cnt is updated separately, so a later rebind shows the new value. For
                // example, flag_cnt "4" with flag becomes "5" and is_flagged becomes 1.
                String zan = zanNum.getText().toString().trim();
                int zannumber = string2Int(zan);
                int flagC = 0;
                if (action.equals("flag")) {
                    if (item == mModel) {
                        zanNum.setText((++zannumber) + "");
                        imageZan.setImageResource(R.drawable.zan_pre);
                    }
                    if (item != null) {
                        flagC = string2Int(item.flag_cnt) + 1;
                        item.is_flagged = 1;
                    }
                } else if (action.equals("unflag")) {
                    if (item == mModel) {
                        zanNum.setText((--zannumber) + "");
                        imageZan.setImageResource(R.drawable.zhan_nor);
                    }
                    if (item != null) {
                        flagC = string2Int(item.flag_cnt) - 1;
                        item.is_flagged = 0;
                    }
                }
                if (item != null) {
                    item.flag_cnt = flagC + "";
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Log.e("failureerror", error.toString());
                if (item == mModel) {
                    // Restores the state from before the tap: a failed flag leaves isPraise false,
                    // and a failed unflag leaves it true.
                    isPraise = action.equals("unflag");
                }
            }
        });
    }

    public int string2Int(String num) {
        // Null or empty gives 0. Any other non-numeric text throws NumberFormatException.
        return TextUtils.isEmpty(num) ? 0 : Integer.parseInt(num);
    }

    public void detail() {
        // Works like the report branch of onClick: a plist class name overrides
        // ArticleDetailActivity, and the current model travels as the "data" extra.
        if (plist != null && plist.getMap().containsKey("ezZoneCellContentAction")) {
            try {
                Class cls = Class.forName((String) plist.getMap().get("ezZoneCellContentAction"));
                Intent intent = new Intent(context, cls);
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
        // Only stored here. It is read when a click happens, so it may be set before or after
        // setData.
        this.plist = plist;
    }
}
