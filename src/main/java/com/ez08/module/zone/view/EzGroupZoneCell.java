/*
 * Shows one feed post as a card (author, text, image grid, like count, department and interest
 * tags) and handles taps on it. setContentData turns a MapItem's map into a FriendGroupItemModel1,
 * parsing bracketed list strings, and passes it to setData, which binds every view and rebuilds
 * the image grid. onClick dispatches by view id to the text toggle, the profile or detail screens,
 * the report/delete dialog, and liking. Target screens can be replaced by class names stored in
 * plist under ezZoneCell* keys; a null plist falls back to the built-in activities.
 */
package com.ez08.module.zone.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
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
import com.ez08.drupal.EZDrupalEntity;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.zone.EzZoneHelper;
import com.ez08.module.zone.activity.ArticleDetailActivity;
import com.ez08.module.zone.activity.PersonDetailActivity;
import com.ez08.module.zone.activity.ReportActivity;
import com.ez08.module.zone.model.DeleteNodeEvent;
import com.ez08.module.zone.model.FriendGroupItemModel1;
import com.ez08.module.zone.model.PariseEvent;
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

public class EzGroupZoneCell extends RelativeLayout implements View.OnClickListener, EzCustomView,EzZone {
    private FriendGroupItemModel1 data;
    /**
     * Width in pixels the image grid can use, computed once in init as screen width minus 68dp;
     * setData splits it into three columns.
     */
    int viewWidth;//控件宽度
    /**
     * 4dp in pixels; each image tile gets half of it as margin on every side.
     */
    int margin;//间隔
    GridLayout gridLayout;
    TextView comment, zanNum, content, time, group, interest, shrink, name;
    SimpleDraweeView avater;
    RelativeLayout circle;
    ImageView imageZan;
    private AlertDialog dialog;
    /**
     * Local like state, set from data.isFlagged in setData and flipped in onClick before the
     * request is sent; zan1's failure handler puts it back.
     */
    private boolean isPraise;
    /**
     * Node id of the post. When null, images load from local files, likes only change the display,
     * and delete reports failure without a request.
     */
    private String nid;
    private String uid, username;
    String headImage;
    String allcontent;
    /**
     * Whether content currently shows all lines; setData resets it to false whenever the text
     * needs the six-line toggle.
     */
    boolean expanded = false;
    /**
     * Optional configuration; may stay null, and every reader checks for null before using it.
     */
    private MapItem plist;
    private DiaLogProgressUtils utils;
    public int type = 1;
    Activity context;
    private LayoutInflater inflater;

    public EzGroupZoneCell(Context context) {
        this(context, null);
    }

    public EzGroupZoneCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The cast requires an Activity context; any other Context throws ClassCastException here.
        this.context = (Activity) context;
        init();
    }

    @Override
    public void setContentData(Object data) {
        // The argument must be a MapItem. Missing keys leave the model field at its default, and a
        // "[]" value for usercompany or userNameText becomes an empty string.
        MapItem mapItem = (MapItem) data;
        Map<String, Object> map = mapItem.getMap();
        FriendGroupItemModel1 model = new FriendGroupItemModel1();
        if (map.containsKey("usercompany"))
            model.usercompany = map.get("usercompany").toString().equals("[]") ? "" : map.get("usercompany").toString();
        if (map.containsKey("useremail"))
            model.useremail = map.get("useremail").toString();
        if (map.containsKey("contentText"))
            model.contentText = map.get("contentText").toString();
        if (map.containsKey("userIdText"))
            model.userIdText = map.get("userIdText").toString();
        if (map.containsKey("userNameText"))
            model.userNameText = map.get("userNameText").toString().equals("[]") ? "" : map.get("userNameText").toString();
        if (map.containsKey("userHeaderImageName"))
            model.userHeaderImageName = map.get("userHeaderImageName").toString();
        if (map.containsKey("CommentCnt"))
            model.CommentCnt = map.get("CommentCnt").toString();
        if (map.containsKey("title"))
            model.title = map.get("title").toString();
        if (map.containsKey("time"))
            model.time = map.get("time").toString();
        if (map.containsKey("nid"))
            model.nid = map.get("nid").toString();
        // Defaults to "0" so the later string2Int calls in zan1 always have a number to parse.
        if (map.containsKey("FlagCounter"))
            model.FlagCounter = map.get("FlagCounter").toString();
        else
            model.FlagCounter = "0";
        // The value must be an integer string, otherwise parseInt throws NumberFormatException.
        if (map.containsKey("isFlagged"))
            model.isFlagged = Integer.parseInt(map.get("isFlagged").toString());
        if (map.containsKey("userdepart"))
            model.userdepart = string2List(map.get("userdepart").toString());
        // With a nid the image list arrives as serialized text and is parsed; without one the map
        // already holds a List of local file paths, used as is.
        if (model.nid != null) {
            if (map.containsKey("imageArray"))
                model.imageArray = imageString2List(map.get("imageArray").toString());
        } else {
            if (map.containsKey("imageArray"))
                model.imageArray = (List<String>) map.get("imageArray");
        }
        if (map.containsKey("imageArrayOriginal"))
            model.imageArrayOriginal = imageString2List(map.get("imageArrayOriginal").toString());
        if (map.containsKey("departmentMarkText"))
            model.departmentMarkText = string2List(map.get("departmentMarkText").toString());
        if (map.containsKey("interestMarkText"))
            model.interestMarkText = string2List(map.get("interestMarkText").toString());
        setData(model);

    }

    /**
     * Parses array text into plain strings by stripping the outer brackets, splitting on commas,
     * then dropping the first and last character of each piece. Example: ["a","b"] becomes "a","b"
     * and then a and b. Input starting with "[]" gives an empty list, and an element that itself
     * contains a comma is split into two.
     */
    public List<String> string2List(String comment) {

        List<String> s = new ArrayList<String>();
        if (!comment.startsWith("[]")) {
            comment = comment.substring(1, comment.length() - 1);
            String datas[] = comment.split(",");
            for (int i = 0; i < datas.length; i++) {
                String url = datas[i];
                url = url.substring(1, url.length() - 1);
                s.add(url);
            }
        }

        return s;
    }

    /**
     * Same parsing as string2List, but also removes every backslash, so an escaped path such as
     * a\/b becomes a/b.
     */
    public List<String> imageString2List(String comment) {

        List<String> s = new ArrayList<String>();
        if (!comment.startsWith("[]")) {
            comment = comment.substring(1, comment.length() - 1);
            String datas[] = comment.split(",");
            for (int i = 0; i < datas.length; i++) {
                String url = datas[i];
                url = url.substring(1, url.length() - 1);
                url = url.replace("\\", "");
                s.add(url);
            }
        }

        return s;
    }

    private void init() {
        utils = DiaLogProgressUtils.getDialogProgressUtils();
        inflater = LayoutInflater.from(getContext());
        // Passing this as the root attaches the layout directly to this view.
        View rootView = inflater.inflate(R.layout.item_friend_group, this);
        findViewById(rootView);
        viewWidth = DeviceUtils.getScreenWidth(getContext()) - SystemUtils.convertDpToPixel(getContext(), 68);
        margin = SystemUtils.convertDpToPixel(getContext(), 4);
    }

    private void findViewById(View v) {
        imageZan = (ImageView) v.findViewById(R.id.image_zan);
        zanNum = (TextView) v.findViewById(R.id.zan);
        comment = (TextView) v.findViewById(R.id.comment_count);
        shrink = (TextView) v.findViewById(R.id.shrink);
        gridLayout = (GridLayout) v.findViewById(R.id.gridlayout);
        content = (TextView) v.findViewById(R.id.content);
        time = (TextView) v.findViewById(R.id.time);
        interest = (TextView) v.findViewById(R.id.interest);
        group = (TextView) v.findViewById(R.id.group);
        name = (TextView) v.findViewById(R.id.name);
        avater = (SimpleDraweeView) v.findViewById(R.id.images);
        circle = (RelativeLayout) v.findViewById(R.id.circle);
        // The name, avatar and shrink listeners are attached later in setData.
        v.findViewById(R.id.zan_group).setOnClickListener(this);
        v.findViewById(R.id.more).setOnClickListener(this);
        v.findViewById(R.id.content).setOnClickListener(this);
        v.findViewById(R.id.comment_count_group).setOnClickListener(this);

    }

    /**
     * Can be called again on the same cell; views are overwritten and the grid is cleared each
     * time. An isFlagged value other than 0 or 1 leaves the previous icon and isPraise untouched.
     */
    public void setData(final FriendGroupItemModel1 data) {
        this.data = data;
        uid = data.userIdText;
        nid = data.nid;
        if (data.isFlagged == 0) {
            isPraise = false;
            imageZan.setImageResource(R.drawable.zhan_nor);
        } else if (data.isFlagged == 1) {
            isPraise = true;
            imageZan.setImageResource(R.drawable.zan_pre);
        }
        allcontent = data.contentText;
        // Empty text or the literal "[]" hides the content view.
        if (TextUtils.isEmpty(allcontent) || "[]".equals(allcontent)) {
            content.setVisibility(GONE);
        } else {
            content.setVisibility(VISIBLE);
        }
        String times = data.time;
        Log.e("time", String.valueOf(times));
        if (!TextUtils.isEmpty(times)) {
            time.setText(EditTextUtils.formatDate(times));
        }
        comment.setText(data.CommentCnt);
        if (data.FlagCounter != null)
            zanNum.setText(data.FlagCounter);
        else
            zanNum.setText("0");
        username = data.userNameText;
        if (!TextUtils.isEmpty(username)) {
            name.setText(username);
        } else {
            // userIdText is dereferenced here, so it must be non-null whenever no user name is
            // set.
            if (data.userIdText.equals(EzAuthHelper.getUid())) {
                name.setText("我");
            } else {
                name.setText("用户");
            }
        }
        name.setOnClickListener(this);
        avater.setOnClickListener(this);
        headImage = data.userHeaderImageName;
        if (!TextUtils.isEmpty(headImage) && avater != null) {
            avater.setImageURI(Uri.parse(headImage));
        }

        String deparMark = "";
        // Departments are joined with " | ", e.g. [A, B] gives "A | B"; an empty or null list
        // hides the view.
        if (data.userdepart != null) {
            if (data.userdepart.size() == 0) {
                group.setVisibility(GONE);
            } else {
                group.setVisibility(VISIBLE);
                for (int i = 0; i < data.userdepart.size(); i++) {
                    if (i == data.userdepart.size() - 1) {
                        deparMark += data.userdepart.get(i);
                    } else {
                        deparMark += data.userdepart.get(i) + " | ";
                    }
                }
            }
            group.setText(deparMark);
        } else {
            group.setVisibility(GONE);
        }

        // Interests are joined with a bare comma, e.g. [x, y] gives "x,y".
        String interestMark = "";
        if (data.interestMarkText != null) {
            if (data.interestMarkText.size() == 0) {
                interest.setVisibility(GONE);
            } else {
                interest.setVisibility(VISIBLE);
                for (int i = 0; i < data.interestMarkText.size(); i++) {
                    if (i == data.interestMarkText.size() - 1) {
                        interestMark += data.interestMarkText.get(i);
                    } else {
                        interestMark += data.interestMarkText.get(i) + ",";
                    }
                }
            }
            interest.setText(interestMark);
        } else {
            interest.setVisibility(GONE);
        }
        // The line count is measured before the text is set below. More than six lines shows the
        // 全文 toggle and clamps the view to six lines; onClick then switches between six and 100.
        if (DeviceUtils.measureLineNum(context, content, allcontent) > 6) {
            shrink.setVisibility(VISIBLE);
            content.setMaxLines(6);
            expanded = false;
            shrink.setText("全文");
            shrink.setOnClickListener(this);
        } else {
            shrink.setVisibility(GONE);
        }

        // For "[]" the text is not replaced, but the view was already hidden above.
        if (!"[]".equals(allcontent))
            content.setText(EditTextUtils.getEmotion(context, allcontent));

        gridLayout.removeAllViews();
        // Holds the original-size URLs handed to the image viewer; with a null nid the entries
        // stay null and no tile gets a click listener.
        final String[] images = new String[data.imageArray.size()];

        for (int i = 0; i < data.imageArray.size(); i++) {
            String imageUrl = data.imageArray.get(i);
            if (nid != null) {
                // imageArrayOriginal needs at least as many entries as imageArray, otherwise get
                // throws IndexOutOfBoundsException.
                images[i] = data.imageArrayOriginal.get(i);
            }
            View convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_drawee, gridLayout, false);
            convertView.setTag(i);
            final GridLayout.LayoutParams lp = (GridLayout.LayoutParams) convertView.getLayoutParams();
            // Square tiles of (viewWidth - 2*margin)/3; e.g. viewWidth 1000 and margin 12 give
            // 976/3 = 325 pixels per side.
            lp.width = (viewWidth - margin * 2) / 3;
            lp.height = (viewWidth - margin * 2) / 3;
            lp.setMargins(margin / 2, margin / 2, margin / 2, margin / 2);
            gridLayout.addView(convertView);

            if (nid != null) {
                ((SimpleDraweeView) convertView).setImageURI(Uri.parse(imageUrl));
            } else {
                ((SimpleDraweeView) convertView).setImageURI(Uri.fromFile(new File(imageUrl)));
            }

            // Copied into a final local so the click listener opens the viewer at this tile's
            // position.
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
    public void onClick(final View view) {
        // The report and delete ids come from the dialog built in the more branch, which also
        // stores it in dialog so those branches can dismiss it.
        final int id = view.getId();
        // expanded switches the text between 6 lines and effectively unlimited lines (100).
        if (id == R.id.shrink) {

            if (!expanded) {
                content.setMaxLines(100);
                shrink.setText("收起");
                expanded = true;
            } else {
                content.setMaxLines(6);
                shrink.setText("全文");
                expanded = false;
            }
        } else if (id == R.id.name) {

            goInfo(uid);

        } else if (id == R.id.images) {


            goInfo(uid);

        } else if (id == R.id.report) {
            // A configured report class receives uid, plist and nid. If the class is not found,
            // only the stack trace is printed and the dialog stays open.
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
                Intent intent = new Intent(context, ReportActivity.class);
                intent.putExtra("uid", uid);
                intent.putExtra("propreties", plist);
                intent.putExtra("nid", nid);
                context.startActivity(intent);
                dialog.dismiss();
            }
        } else if (id == R.id.delete) {
            // The busy dialog is shown first and both callbacks dismiss it. On success
            // DeleteNodeEvent is posted so subscribers can react. The more dialog is closed right
            // away, without waiting for the result.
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
            //点赞
            if (nid != null) {
                // The state flips before the request, so a second tap sends the opposite action;
                // zan1 restores it if the call fails.
                if (isPraise) {
                    isPraise = false;
                    zan1("unflag");
                } else {
                    isPraise = true;
                    zan1("flag");
                }
            } else {
                // An unsaved post only shows a count of 1 and the liked icon. No request is sent
                // and isPraise is not changed.
                zanNum.setText("1");
                imageZan.setImageResource(R.drawable.zan_pre);
            }
        } else if (id == R.id.more) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            View v = inflater.inflate(R.layout.layout_more, null);
            Button report = (Button) v.findViewById(R.id.report);
            Button delete = (Button) v.findViewById(R.id.delete);
            // The author sees only delete, everyone else only report; TextUtils.equals also
            // handles a null uid.
            if (!TextUtils.equals(uid, EzAuthHelper.getUid())) {
                delete.setVisibility(GONE);
            } else {
                report.setVisibility(GONE);
            }
            report.setOnClickListener(this);
            delete.setOnClickListener(this);
            dialog = builder.setView(v).show();
        } else if (id == R.id.content) {
            //点击跳转到详情
            detail();
        } else if (id == R.id.comment_count_group) {
            //点击评论数跳转到详情
            detail();
        }
    }

    /**
     * Opens the class named by ezZoneCellHeadAction, or PersonDetailActivity by default. Both
     * paths pass plist, username, headImage and the given uid; a missing configured class only
     * prints the stack trace.
     */
    private void goInfo(String uid) {
        if (plist != null && plist.getMap().containsKey("ezZoneCellHeadAction")) {
            try {
                Class clazz = Class.forName((String) plist.getMap().get("ezZoneCellHeadAction"));
                Intent intent = new Intent(context, clazz);
                intent.putExtra("propreties", plist);
                intent.putExtra("name", username);
                intent.putExtra("headimage",headImage);
                intent.putExtra("uid", uid);
                context.startActivity(intent);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }

        } else {
            Intent intent = new Intent(context, PersonDetailActivity.class);
            intent.putExtra("propreties", plist);
            intent.putExtra("name", username);
            intent.putExtra("headimage",headImage);
            intent.putExtra("uid", uid);
            context.startActivity(intent);
        }

    }

    /**
     * action must be "flag" or "unflag". The on-screen count is adjusted from its current text,
     * and data.FlagCounter is adjusted separately from its own value. On failure only isPraise is
     * restored.
     */
    public void zan1(final String action) {
        // Snapshot of the bound model. Comparing item == data in the callbacks shows whether the
        // cell was rebound to another post meanwhile; if so, only the old model is updated and the
        // views are left alone.
        final FriendGroupItemModel1 item = data;
        EzZoneHelper.parise("dianzan", nid, action, new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                int zanNumber = 0;
                // Posted on every successful like or unlike, before any count is updated.
                EventBus.getDefault().post(new PariseEvent());
                String zan = zanNum.getText().toString().trim();
                // The displayed count comes from the current label text, e.g. "4" with flag shows
                // 5. FlagCounter is recomputed from its own value, so the two can differ if the
                // label was changed elsewhere.
                final int zannumber = string2Int(zan);
                int flagC = 0;
                if (action.equals("flag")) {
                    zanNumber = zannumber + 1;
                    if (item == data) {
                        zanNum.setText("" + zanNumber);
                        imageZan.setImageResource(R.drawable.zan_pre);
                    }
                    flagC = string2Int(item.FlagCounter) + 1;
                    item.isFlagged = 1;
                } else if (action.equals("unflag")) {
                    zanNumber = zannumber - 1;
                    if (item == data) {
                        zanNum.setText("" + zanNumber);
                        imageZan.setImageResource(R.drawable.zhan_nor);
                    }
                    flagC = string2Int(item.FlagCounter) - 1;
                    item.isFlagged = 0;
                }
                item.FlagCounter = "" + flagC;
            }

            @Override
            public void failure(RetrofitError error) {
                Log.e("failureerror", error.toString());
                if (item == data) {
                    // A failed unflag means the post is still liked, so isPraise goes back to
                    // true; a failed flag sets it to false.
                    isPraise = action.equals("unflag");
                }
            }
        });
    }

    /**
     * Empty or null text gives 0; any other non-numeric text throws NumberFormatException.
     */
    public int string2Int(String str) {
        int result = 0;
        if (TextUtils.isEmpty(str))
            return result;
        result = Integer.parseInt(str);
        return result;
    }

    /**
     * Opens the class named by ezZoneCellContentAction, or ArticleDetailActivity by default,
     * passing plist and the whole bound model as "data". The content text and the comment-count
     * group both lead here.
     */
    public void detail() {
        if (plist != null && plist.getMap().containsKey("ezZoneCellContentAction")) {
            try {
                Class clazz = Class.forName((String) plist.getMap().get("ezZoneCellContentAction"));
                Intent intent = new Intent(context, clazz);
                intent.putExtra("propreties", plist);
                intent.putExtra("data", data);
                context.startActivity(intent);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            Intent intent = new Intent(context, ArticleDetailActivity.class);
            intent.putExtra("propreties", plist);
            intent.putExtra("data", data);
            context.startActivity(intent);
        }
    }

    @Override
    public void setPlist(MapItem plist) {
        this.plist = plist;
    }
}
