/*
 * Renders one comment row (avatar, author name, time and text) from a MapItem and wires its taps.
 * setContentData copies map entries into a FriendGroupItemCommentModel and hands it to setData.
 * setData builds the text, as a reply with a clickable parent author when one is given, and
 * installs the listeners. Taps on a name or avatar go to goMyMain, which opens a profile screen
 * chosen by the plist set through setPlist. Taps on the row or reply body go to convertViewClick,
 * which opens a reply popup or, for the signed-in user's own comment, a delete confirmation.
 */
package com.ez08.module.zone.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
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
import com.ez08.module.zone.activity.ArticleDetailActivity;
import com.ez08.module.zone.activity.PersonDetailActivity;
import com.ez08.module.zone.model.FriendGroupItemCommentModel;
import com.ez08.module.zone.model.NodeEvent;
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

public class EzGroupCommentCell extends RelativeLayout implements EzCustomView,EzZone{
    final private Context mContext;
    private SimpleDraweeView image;
    private TextView username;
    private TextView time;
    private TextView comment;
    /**
     * Root returned by inflating into this layout, which is the cell itself. It receives the
     * row-wide click listener and anchors the reply popup.
     */
    private View convertView;
    /**
     * Display configuration given through setPlist. Its "ezZoneCellHeadAction" entry picks the
     * profile activity in goMyMain.
     */
    private MapItem plist;

    public EzGroupCommentCell(Context context) {
        this(context, null);
    }

    public EzGroupCommentCell(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public EzGroupCommentCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        convertView = LayoutInflater.from(context).inflate(R.layout.item_comment, this);
        image = (SimpleDraweeView) findViewById(R.id.image);
        username = (TextView) findViewById(R.id.username);
        time = (TextView) findViewById(R.id.time);
        comment = (TextView) findViewById(R.id.comment);
    }

    @Override
    public void setContentData(Object data) {
        MapItem item=(MapItem)data;
        Map<String,Object> map=item.getMap();
        FriendGroupItemCommentModel model=new FriendGroupItemCommentModel();
        // Each field is copied only when its key exists. A value whose text is "[]" is stored as
        // an empty string, so setData's emptiness checks treat it as absent. For example,
        // {"comment": "[]"} yields comment "", while a missing key leaves the field untouched.
        if(map.containsKey("Nid")){
            model.Nid=map.get("Nid").toString().equals("[]")?"":map.get("Nid").toString();
        }
        if(map.containsKey("commentID")){
            model.commentID=map.get("commentID").toString().equals("[]")?"":map.get("commentID").toString();
        }
        if(map.containsKey("comment")){
            model.comment=map.get("comment").toString().equals("[]")?"":map.get("comment").toString();
        }
        if(map.containsKey("ParentCid")){
            model.ParentCid=map.get("ParentCid").toString().equals("[]")?"":map.get("ParentCid").toString();
        }
        if(map.containsKey("comnmentAuthorUid")){
            model.comnmentAuthorUid=map.get("comnmentAuthorUid").toString().equals("[]")?"":map.get("comnmentAuthorUid").toString();
        }
        if(map.containsKey("commentAuthor")){
            model.commentAuthor=map.get("commentAuthor").toString().equals("[]")?"":map.get("commentAuthor").toString();
        }
        if(map.containsKey("authorPic")){
            model.authorPic=map.get("authorPic").toString().equals("[]")?"":map.get("authorPic").toString();
        }
        if(map.containsKey("parentAuthorUid")){
            model.parentAuthorUid=map.get("parentAuthorUid").toString().equals("[]")?"":map.get("parentAuthorUid").toString();
        }
        if(map.containsKey("parentAuthor")){
            model.parentAuthor=map.get("parentAuthor").toString().equals("[]")?"":map.get("parentAuthor").toString();
        }
        if(map.containsKey("parentAuthorPic")){
            model.parentAuthorPic=map.get("parentAuthorPic").toString().equals("[]")?"":map.get("parentAuthorPic").toString();
        }
        if(map.containsKey("time")){
            model.time=map.get("time").toString().equals("[]")?"":map.get("time").toString();
        }

        setData(model);
    }

    public void setData(final  FriendGroupItemCommentModel data){
        String imageUri=data.authorPic;
        String parentUrl=data.parentAuthorPic;
        // An empty avatar URL skips setImageURI and leaves the image view as it was.
        if(!TextUtils.isEmpty(imageUri)){
            image.setImageURI(Uri.parse(imageUri));
        }
        username.setText(data.commentAuthor);

        final View finalConvertView = convertView;
        // The reply format needs both the parent author's name and uid. Otherwise only the comment
        // text is shown.
        if(!TextUtils.isEmpty(data.parentAuthor)&&!TextUtils.isEmpty(data.parentAuthorUid)){
            SpannableStringBuilder s = new SpannableStringBuilder();
            // The prefix "回复 " (reply) is three characters, which is why the name span starts at
            // offset 3. With parentAuthor "Tom", the name spans 3 to 6, and the grey span covers "
            // : " plus the comment from 6 to the end.
            s.append("回复 ");
            s.append(data.parentAuthor + " : ");
            s.append(EditTextUtils.getEmotion(mContext, data.comment));
            SpannableString ss = new SpannableString(s);
            final  String finalParentUrl=parentUrl;
            ss.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {
                    goMyMain(data.parentAuthor,finalParentUrl,data.parentAuthorUid);
                }
            }, 3, 3 + data.parentAuthor.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Clicking the grey part acts like clicking the row, so a reply body still opens the
            // reply popup or delete dialog.
            ss.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(Color.GRAY);
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {
                    convertViewClick(data, finalConvertView);

                }
            }, 3 + data.parentAuthor.length(), s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Gives the parent author's name the primary dark color.
            ss.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.colorPrimaryDark)), 3, 3 + data.parentAuthor.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            comment.setText(ss);
            // LinkMovementMethod routes taps on the text to the ClickableSpans. Without it they
            // are never clicked.
            comment.setMovementMethod(LinkMovementMethod.getInstance());
        }else {
            comment.setText(EditTextUtils.getEmotion(mContext , data.comment));
        }
        String times=data.time;
        time.setText(EditTextUtils.formatDate(times));

        final String finalUrl=imageUri;
        // Name and avatar both open the comment author's profile. The parent author's profile is
        // reached through the name span above.
        username.setOnClickListener(new OnClickListener() {
            @Override
             public void onClick(View v) {
                goMyMain(data.commentAuthor,finalUrl,data.comnmentAuthorUid);
            }
         });
        image.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                goMyMain(data.commentAuthor,finalUrl,data.comnmentAuthorUid);
            }
        });

        convertView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                convertViewClick(data, finalConvertView);
            }
        });
    }

    private void  convertViewClick(FriendGroupItemCommentModel data,View view){
        // TextUtils.equals treats two nulls as equal, so a comment with no author uid counts as
        // the user's own when no uid is signed in. Other authors' comments open a reply popup
        // anchored on the row, carrying the node id, comment id and author name, and raise the
        // keyboard.
        if(!TextUtils.equals(data.comnmentAuthorUid, EzAuthHelper.getUid())){
            new CommentPopupWindow(mContext,view,data.Nid,data.commentID,data.commentAuthor);
            EditTextUtils.popupInputMethodWindow(mContext);
        }else{
            deleteComment(data);
       }
    }

    private void deleteComment(final FriendGroupItemCommentModel model){
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);//创建对话框
        builder.setTitle("确定删除?");
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The comment is addressed as a Drupal entity of type "comment" by its commentID.
                EZDrupalEntity entity=new EZDrupalEntity("comment",model.commentID);
                entity.deleteNode(new Callback() {
                    @Override
                    public void success(Object o, Response response) {
                        SystemUtils.show_msg(mContext,"删除成功");
                        // Both events go out on the default EventBus so subscribers can refresh
                        // comment lists and node views. For the count update that follows, the
                        // context must be an ArticleDetailActivity, or the cast throws
                        // ClassCastException.
                        EventBus.getDefault().post(new CommentEvent());
                        EventBus.getDefault().post(new NodeEvent());
                        ((ArticleDetailActivity)mContext).deleteCommentCount();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // Failure shows the error text after the failure message and changes
                        // nothing else.
                        SystemUtils.show_msg(mContext,"删除失败"+error.toString());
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
        builder.show();//显示对话框
    }

    public void goMyMain(String username,String url,String uid){
        // A configured "ezZoneCellHeadAction" must be a fully qualified activity class name,
        // because it is loaded by reflection. If the class cannot be found, the stack trace is
        // printed and no screen opens.
        if(plist!=null && plist.getMap().containsKey("ezZoneCellHeadAction")){
            try {
                Class clazz=Class.forName((String)plist.getMap().get("ezZoneCellHeadAction"));
                Intent intent=new Intent(mContext,clazz);
                // Extras are name, the plist under "propreties", the avatar URL under "headimage",
                // and uid.
                intent.putExtra("name",username);
                intent.putExtra("propreties", plist);
                intent.putExtra("headimage", url);
                intent.putExtra("uid",uid);
                mContext.startActivity(intent);
            } catch ( ClassNotFoundException e) {
                e.printStackTrace();
            }
        }else{
            // The default target is PersonDetailActivity, with the same four extras as the
            // configured branch.
            Intent intent=new Intent(mContext, PersonDetailActivity.class);
            intent.putExtra("name",username);
            intent.putExtra("propreties", plist);
            intent.putExtra("headimage", url);
            intent.putExtra("uid",uid);
            mContext.startActivity(intent);
        }
    }

    @Override
    public void setPlist(MapItem plist) {
        // Only affects later goMyMain calls. A null plist selects the PersonDetailActivity path.
        this.plist=plist;
    }
}
