/*
 * Fills one like-notification row from an EzZoneItem. On non-null data it finds and caches its
 * child views, parses the item's JSON into a map, and sets the action text, the liker's name and
 * avatar, the formatted like time and the attachment. Each field is written only when its key is
 * present, so a missing key leaves the view's earlier content.
 */
package com.ez08.module.interact.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ez08.attachemen.EzAttachement;
import com.ez08.module.auth.view.EZAvatarView;
import com.ez08.module.newzone.bean.EzZoneItem;
import com.ez08.tools.EditTextUtils;
import com.ez08.tools.EzParseJson2Map;
import com.ez08.tools.MapItem;
import com.ez08.view.EzCustomView;

import ez08.com.R;

import java.util.Map;

public class EzQzInteractLikeCell extends RelativeLayout implements EzCustomView{

    private TextView mName;
    private EZAvatarView mHeadImg;
    private TextView mContent;
    private TextView mTime;
    private TextView mOffice;
    private EzAttachement mAttachment;

    public EzQzInteractLikeCell(Context context) {
        this(context, null);
    }

    public EzQzInteractLikeCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setContentData(Object data) {
        if(data != null){
            // Views are found on the first call with data and cached, so the layout must be
            // inflated into this cell beforehand.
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
            EzZoneItem item = (EzZoneItem) data;
            MapItem datas = EzParseJson2Map.parseJsonFromObject(item.getJson());
            Map<String, Object> map = datas.getMap();
            if(map.containsKey("action_name")){
                mContent.setText(map.get("action_name")==null?"":map.get("action_name" ).toString());
            }
            if(map.containsKey("field_nickname_flag")){
                // A null value writes "", which clears the label; an absent key leaves it as it
                // was.
                mName.setText(map.get("field_nickname_flag")==null?"":map.get("field_nickname_flag").toString());
            }
            if(map.containsKey("field_user_avatar_flag")){
                // The avatar label comes from field_nickname_flag, and the image comes from
                // field_user_avatar_flag.
                mHeadImg.setNameAndImageUrl(map.get("field_nickname_flag")==null?"":map.get("field_nickname_flag" ).toString(), map.get("field_user_avatar_flag" ) == null ? "" : map.get("field_user_avatar_flag" ).toString());
            }
            if(map.containsKey("flagged_time")){
                // A null time passes "" to formatDate1 instead of skipping the update.
                mTime.setText(EditTextUtils.formatDate1(map.get("flagged_time")==null?"":map.get("flagged_time").toString()));
            }
            if(map.containsKey("attachment")){
                // The attachment map is turned back into a JSON string before it is handed to
                // EzAttachement.
                mAttachment.setContentData(EzParseJson2Map.parseMapItem2Json((MapItem) map.get("attachment")).toString());
            }
        }
    }

}
