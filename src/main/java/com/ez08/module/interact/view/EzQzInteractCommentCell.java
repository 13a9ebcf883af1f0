/*
 * Fills one comment-notification row from an EzZoneItem whose JSON is parsed into a map.
 * setContentData finds the child views on its first call with data and caches them in fields. It
 * then writes the action text, the commenter's name and avatar, the time, the comment lines and
 * the attachment. When parent_field_nickname is non-null, the row shows a reply: the first line
 * holds the parent author and parent comment, and a second group holds the replier and the reply.
 * Otherwise only the first line is used, with the commenter and the comment. Where the uid matches
 * the current user, the name is shown as 我.
 */
package com.ez08.module.interact.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ez08.attachemen.EzAttachement;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.auth.view.EZAvatarView;
import com.ez08.module.newzone.bean.EzZoneItem;
import com.ez08.tools.EditTextUtils;
import com.ez08.tools.EzParseJson2Map;
import com.ez08.tools.MapItem;
import com.ez08.view.EzCustomView;

import ez08.com.R;

import java.util.Map;

public class EzQzInteractCommentCell extends RelativeLayout implements EzCustomView{

    private TextView mName;
    private EZAvatarView mHeadImg;
    private TextView mContent;
    private TextView mTime;
    private TextView mOffice;
    private EzAttachement mAttachment;
    /**
     * Name and comment labels of the two lines: group 1 holds mName1 and mComment1, group 2 holds
     * mName2, mName2Name2 and mComment2.
     */
    private TextView mName1,mComment1,mName2,mComment2,mName2Name2,mPName2;
    private LinearLayout mGroup1,mGroup2;

    public EzQzInteractCommentCell(Context context) {
        this(context, null);
    }

    public EzQzInteractCommentCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setContentData(Object data) {
        // Null data changes nothing, and the cached views stay unresolved until a later call
        // passes data.
        if(data != null){
            // Each view is looked up once and then reused, so the layout must already be inflated
            // into this cell before the first call.
            if (mHeadImg == null) {
                mHeadImg = (EZAvatarView) findViewById(R.id.head_img);
            }
            if(mName == null){
                mName = (TextView) findViewById(R.id.t_name);
            }
            if(mTime == null){
                mTime = (TextView) findViewById(R.id.t_time);
            }
            if(mContent == null){
                mContent = (TextView) findViewById(R.id.t_content);
            }
            if(mOffice == null){
                mOffice = (TextView) findViewById(R.id.t_office);
            }
            if(mAttachment == null){
                mAttachment = findViewById(R.id.attachment);
            }
            if(mName1 == null){
                mName1 = findViewById(R.id.name1);
            }
            if(mName2 == null){
                mName2 = findViewById(R.id.name2);
            }
            if(mName2Name2 == null){
                mName2Name2 = findViewById(R.id.name2_name2);
            }
            if(mComment1 == null){
                mComment1 = findViewById(R.id.comment1);
            }
            if(mComment2 == null){
                mComment2 = findViewById(R.id.comment2);
            }
            if(mGroup1 == null){
                mGroup1 = findViewById(R.id.c_group1);
            }
            if(mGroup2 == null){
                mGroup2 = findViewById(R.id.c_group2);
            }
            EzZoneItem item = (EzZoneItem) data;
            MapItem datas = EzParseJson2Map.parseJsonFromObject(item.getJson());
            Map<String, Object> map = datas.getMap();
            // Each field is written only when its key is present; a missing key leaves the view's
            // earlier text in place.
            if(map.containsKey("action_name")){
                mContent.setText(map.get("action_name")==null?"":map.get("action_name" ).toString());
            }
            if(map.containsKey("comment_field_nickname")){
                mName.setText(map.get("comment_field_nickname")==null?"":map.get("comment_field_nickname").toString());
            }
            if(map.containsKey("comment_field_user_avatar")){
                // The avatar gets the nickname as its display name plus the image URL; a null
                // value becomes "".
                mHeadImg.setNameAndImageUrl(map.get("comment_field_nickname")==null?"":map.get("comment_field_nickname" ).toString(), map.get("comment_field_user_avatar" ) == null ? "" : map.get("comment_field_user_avatar" ).toString());
            }
            if(map.containsKey("comment_time")){
                mTime.setText(EditTextUtils.formatDate1(map.get("comment_time")==null?"":map.get("comment_time").toString()));
            }
            // The reply group is hidden on every call and shown again only in the reply case, so a
            // reused cell does not keep an old reply line.
            mGroup2.setVisibility(GONE);
            if(map.get("parent_field_nickname") != null){
                // Only an empty string skips this block.
                if(!TextUtils.isEmpty("" + map.get("parent_field_nickname"))){
                    mGroup2.setVisibility(VISIBLE);
                    // When the parent comment is the current user's own, both parent-name labels
                    // read "我 : " instead of the nickname.
                    if(TextUtils.equals(EzAuthHelper.getUid(),map.get("parent_uid").toString())){
                        mName1.setText("我 : ");
                        mName2Name2.setText("我 : ");
                    }else{
                        mName1.setText(  map.get("parent_field_nickname") + " : ");
                        mName2Name2.setText(  map.get("parent_field_nickname") + " : ");
                    }
                }
                // Cleared first, so a missing or empty parent body shows blank rather than the
                // text of an earlier item.
                mComment1.setText("");
                if(map.containsKey("parent_comment_body")){
                    if(!TextUtils.isEmpty("" + map.get("parent_comment_body"))){
                        mComment1.setText(map.get("parent_comment_body").toString());
                    }
                }
                if(map.containsKey("comment_field_nickname")){
                    // The replier's label on the second line has no colon, and it reads "我 " when
                    // comment_uid is the current user.
                    if(TextUtils.equals(map.get("comment_uid").toString(),EzAuthHelper.getUid())){
                        mName2.setText("我 ");
                    }else{
                        mName2.setText("" + map.get("comment_field_nickname"));
                    }
                }

                if(map.containsKey("comment_body")){
                    mComment2.setText(map.get("comment_body") == null ? "" : map.get("comment_body").toString());
                }
            }else{
                // A top-level comment puts the commenter and the comment body on the first line,
                // and group 2 stays hidden.
                if(map.containsKey("comment_field_nickname")){
                    if(TextUtils.equals(map.get("comment_uid").toString(),EzAuthHelper.getUid())){
                        mName1.setText("我 : ");
                    }else{
                        mName1.setText(  map.get("comment_field_nickname") + " : ");
                    }
                }
                if(map.containsKey("comment_body")){
                    mComment1.setText(map.get("comment_body") == null ? "" : map.get("comment_body").toString());
                }
            }

            if(map.containsKey("attachment")){
                // The attachment map is turned back into a JSON string, because EzAttachement
                // takes its data as text.
                mAttachment.setContentData(EzParseJson2Map.parseMapItem2Json((MapItem) map.get("attachment")).toString());
            }
        }
    }

}
