/*
 * Shows one comment row built from a MapItem. setContentData copies the map's entries into a
 * FriendGroupItemCommentModel and hands it to setData, which binds the avatar, the nickname, the
 * formatted time and the comment text. When the comment answers another user, the text gets a
 * highlighted, clickable parent nickname and a gray, clickable body. Tapping the avatar or name
 * goes through goMyMain, which opens the class named by "ezZoneCellHeadAction" in the tree given
 * to setPlist, or MyMainActivity1 otherwise. Tapping the row or the reply body opens a reply popup
 * for someone else's comment, or a delete confirmation for the user's own comment.
 */
package com.ez08.module.qz17.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ez08.drupal.EZDrupalEntity;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.qz17.activity.ArticleDetailActivity;
import com.ez08.module.qz17.activity.MyMainActivity1;
import com.ez08.module.qz17.model.FriendGroupItemCommentModel;
import com.ez08.module.zone.model.NodeEvent;
import com.ez08.module.zone.view.CommentEvent;
import com.ez08.module.zone.view.EzZone;
import com.ez08.tools.EditTextUtils;
import com.ez08.tools.MapItem;
import com.ez08.tools.SystemUtils;
import com.ez08.view.EzCustomView;
import com.facebook.drawee.view.SimpleDraweeView;

import de.greenrobot.event.EventBus;

import ez08.com.R;

import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class EzGroupCommentCell extends RelativeLayout implements EzCustomView, EzZone {

    private final Context mContext;
    private View convertView;
    private SimpleDraweeView image;
    private TextView username;
    private TextView time;
    private TextView comment;
    /**
     * Stays null until setPlist is called; goMyMain reads it to pick the target activity and
     * always passes it on as the "propreties" extra, even when null.
     */
    private MapItem plist;

    public EzGroupCommentCell(Context context) {
        this(context, null);
    }

    public EzGroupCommentCell(Context context, AttributeSet attrs) {
        // Passes -1 as defStyleAttr, so the three-argument constructor does all the inflation and
        // view lookup.
        this(context, attrs, -1);
    }

    public EzGroupCommentCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // Inflating with this as root attaches the layout to the cell and returns the root, so
        // convertView is this cell itself and its click listener covers the whole row.
        convertView = LayoutInflater.from(context).inflate(R.layout.item_comment, this);
        image = (SimpleDraweeView) findViewById(R.id.image);
        username = (TextView) findViewById(R.id.username);
        time = (TextView) findViewById(R.id.time);
        comment = (TextView) findViewById(R.id.comment);
    }

    @Override
    public void setContentData(Object o) {
        MapItem tree = (MapItem) o;
        Map<String, Object> map = tree.getMap();
        FriendGroupItemCommentModel data = new FriendGroupItemCommentModel();
        // Each field is filled only when its key exists; a value whose string form is "[]" becomes
        // "", and any other value is stored via toString, so values must be non-null. Missing keys
        // leave the model's field unset.
        if (map.containsKey("nid"))
            data.nid = map.get("nid").toString().equals("[]") ? "" : map.get("nid").toString();
        if (map.containsKey("cid"))
            data.cid = map.get("cid").toString().equals("[]") ? "" : map.get("cid").toString();
        if (map.containsKey("comment"))
            data.comment = map.get("comment").toString().equals("[]") ? "" : map.get("comment").toString();
        // Checked after "comment", so "comment_body" wins when the map has both keys.
        if (map.containsKey("comment_body"))
            data.comment = map.get("comment_body").toString().equals("[]") ? "" : map.get("comment_body").toString();
        if (map.containsKey("parent_cid"))
            data.parent_cid = map.get("parent_cid").toString().equals("[]") ? "" : map.get("parent_cid").toString();
        // This uid is compared with the logged-in uid to decide between reply and delete, and it
        // is passed as the uid when opening the author's profile.
        if (map.containsKey("comnment_uid"))
            data.comnment_uid = map.get("comnment_uid").toString().equals("[]") ? "" : map.get("comnment_uid").toString();
        if (map.containsKey("field_nickname"))
            data.field_nickname = map.get("field_nickname").toString().equals("[]") ? "" : map.get("field_nickname").toString();
        if (map.containsKey("field_user_avatar"))
            data.field_avator = map.get("field_user_avatar").toString().equals("[]") ? "" : map.get("field_user_avatar").toString();
        if (map.containsKey("parent_field_nickname"))
            data.parent_field_nickname = map.get("parent_field_nickname").toString().equals("[]") ? "" : map.get("parent_field_nickname").toString();
        if (map.containsKey("parent_field_user_avatar"))
            data.parent_field_avator = map.get("parent_field_user_avatar").toString().equals("[]") ? "" : map.get("parent_field_user_avatar").toString();
        if (map.containsKey("time"))
            data.time = map.get("time").toString().equals("[]") ? "" : map.get("time").toString();
        setData(data);
    }

    public void setData(final FriendGroupItemCommentModel data) {
        final String url = data.field_avator;
        final String parentUrl = data.parent_field_avator;
        // An empty avatar URL skips setImageURI, so the view keeps whatever image it already had.
        if (!TextUtils.isEmpty(url)) {
            image.setImageURI(Uri.parse(url));
        }
        username.setText(data.field_nickname);
        final View finalConvertView = convertView;
        // With no parent nickname the comment is a plain comment, shown only with emotion
        // conversion.
        if (TextUtils.isEmpty(data.parent_field_nickname)) {
            comment.setText(EditTextUtils.getEmotion(mContext, data.comment));
        } else {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            // The prefix is exactly three characters, and the span offsets below hard-code that 3.
            // Example: parent "Tom" and body "hi" give "回复 Tom : hi"; the nickname span covers
            // indices 3 to 6, and the body span covers 6 to the end, including " : ".
            builder.append("回复 ");
            builder.append(data.parent_field_nickname + " : ");
            builder.append(EditTextUtils.getEmotion(mContext, data.comment));
            SpannableString ss = new SpannableString(builder);
            final String finalParentUrl = parentUrl;
            ss.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // Drops the link underline but keeps the default link paint; the
                    // ForegroundColorSpan below sets the nickname's color.
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {
                    // Opens a profile using the parent nickname and the parent avatar URL.
                    goMyMain(data.parent_field_nickname, finalParentUrl, data.parent_field_nickname);
                }
            }, 3, data.parent_field_nickname.length() + 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // Paints the " : " separator and the reply body gray, unlike the highlighted
                    // nickname.
                    ds.setColor(Color.GRAY);
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {
                    convertViewClick(data, finalConvertView);
                }
            }, data.parent_field_nickname.length() + 3, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.colorPrimaryDark)),
                    3, data.parent_field_nickname.length() + 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            comment.setText(ss);
            // Without LinkMovementMethod the TextView would not deliver taps to the
            // ClickableSpans.
            comment.setMovementMethod(LinkMovementMethod.getInstance());
        }
        String time = data.time;
        // Shows the raw time string only after passing it through EditTextUtils.formatDate.
        this.time.setText(EditTextUtils.formatDate(time));
        final String finalUrl = url;
        // The nickname and the avatar share one action: both open the comment author's profile.
        username.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                goMyMain(data.field_nickname, finalUrl, data.comnment_uid);
            }
        });
        image.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                goMyMain(data.field_nickname, finalUrl, data.comnment_uid);
            }
        });
        // A tap anywhere else on the row does the same as a tap on the reply body.
        convertView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                convertViewClick(data, finalConvertView);
            }
        });
    }

    /*点击评论，如果是自己的评论弹出删除，如果是别人的弹出是否回复*/
    private void convertViewClick(FriendGroupItemCommentModel data, View finalConvertView) {
        // TextUtils.equals treats two nulls as equal, so a comment with no author uid and no
        // logged-in uid takes the delete branch. The reply popup is anchored to the row and
        // carries nid, cid and the author's nickname, and the soft keyboard is raised right after
        // it.
        if (!TextUtils.equals(data.comnment_uid, EzAuthHelper.getUid())) {
            new CommentPopupWindow(mContext, finalConvertView, data.nid, data.cid,
                    data.field_nickname);
            EditTextUtils.popupInputMethodWindow(mContext);
        } else {
            deleteComment(data);
        }
    }

    /*删除评论*/
    private void deleteComment(final FriendGroupItemCommentModel data) {
        // The negative button is the one labelled to confirm and runs the deletion, while the
        // positive button only dismisses the dialog.
        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("确定删除?");
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //删除评论
                EZDrupalEntity entity = new EZDrupalEntity("comment", data.cid);
                // Deletes the comment entity identified by cid and reports the result through the
                // Retrofit callback.
                entity.deleteNode(new Callback() {
                    @Override
                    public void success(Object o, Response response) {
                        // After the toast, both events are posted for listeners, then mContext is
                        // cast to ArticleDetailActivity to lower its comment count, so this path
                        // needs the cell to be built with that activity as its context.
                        SystemUtils.show_msg(mContext, "删除成功");
                        EventBus.getDefault().post(new CommentEvent());
                        EventBus.getDefault().post(new NodeEvent());
                        ((ArticleDetailActivity) mContext).deleteCommentCount();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // The failure toast adds the RetrofitError's text to the message.
                        SystemUtils.show_msg(mContext, "删除失败" + error.toString());
                    }
                });
            }
        });
        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    public void goMyMain(String username, String url, String uid) {
        // The custom target is used only when a plist is set and contains the
        // "ezZoneCellHeadAction" key.
        if (plist != null && plist.getMap().containsKey("ezZoneCellHeadAction")) {
            try {
                // The key's value must be a fully qualified activity class name; if it cannot be
                // loaded, the stack trace is printed and no screen opens.
                Class clazz = Class.forName((String) plist.getMap().get("ezZoneCellHeadAction"));
                Intent intent = new Intent(mContext, clazz);
                // Both branches put the same four extras, so any target must read "name",
                // "propreties", "headimage" and "uid".
                intent.putExtra("name", username);
                intent.putExtra("propreties", plist);
                intent.putExtra("headimage", url);
                intent.putExtra("uid", uid);
                mContext.startActivity(intent);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            // Used when there is no plist or it has no custom action.
            Intent intent = new Intent(mContext, MyMainActivity1.class);
            intent.putExtra("name", username);
            intent.putExtra("propreties", plist);
            intent.putExtra("headimage", url);
            intent.putExtra("uid", uid);
            mContext.startActivity(intent);
        }
    }

    @Override
    public void setPlist(MapItem tree) {
        this.plist = tree;
    }
}
