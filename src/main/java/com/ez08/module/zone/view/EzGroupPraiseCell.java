/*
 * Renders one entry in a list of users who praised a post, with an avatar and name built from a
 * MapItem. setContentData copies the map into a FriendGroupItemPraiseModel, and setData shows it.
 * setData also makes the whole cell open that user's page in EzQzMyMainActivity.
 */
package com.ez08.module.zone.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ez08.module.newzone.EzQzMyMainActivity;
import com.ez08.module.zone.model.FriendGroupItemPraiseModel;
import com.ez08.tools.MapItem;
import com.ez08.view.EzCustomView;
import com.facebook.drawee.view.SimpleDraweeView;

import ez08.com.R;

import java.util.Map;

public class EzGroupPraiseCell extends RelativeLayout implements EzCustomView, EzZone {
    final private Context mContext;
    private View view;
    private SimpleDraweeView image;
    private TextView username;
    private MapItem plist;

    public EzGroupPraiseCell(Context context) {
        this(context, null);
    }

    public EzGroupPraiseCell(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public EzGroupPraiseCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;

        view = LayoutInflater.from(context).inflate(R.layout.item_praise, this);
        image = (SimpleDraweeView) findViewById(R.id.image);
        username = (TextView) findViewById(R.id.username);
    }

    @Override
    public void setContentData(Object data) {

        MapItem item=(MapItem)data;
        final Map<String,Object> map=item.getMap();
        FriendGroupItemPraiseModel model=new FriendGroupItemPraiseModel();
        // Values whose text is "[]" become empty strings. Because "Uid" is read after "uid", a map
        // holding both keys ends with the "Uid" value.
        if(map.containsKey("uid")){
            model.uid=map.get("uid").toString().equals("[]")?"":map.get("uid").toString();
        }
        if(map.containsKey("name")){
            model.name=map.get("name").toString().equals("[]")?"":map.get("name").toString();
        }
        if(map.containsKey("picture")){
            model.picture=map.get("picture").toString().equals("[]")?"":map.get("picture").toString();
        }
        if(map.containsKey("Uid")){
            model.uid=map.get("Uid").toString().equals("[]")?"":map.get("Uid").toString();
        }
        setData(model);
    }

    public void setData(final FriendGroupItemPraiseModel model) {
        final String name=model.name;
        final  String uid=model.uid;
        String imageUri=model.picture;
        // Without a picture URL, the bundled default head image is decoded and shown instead, so
        // every call replaces the avatar one way or the other.
        if(!TextUtils.isEmpty(imageUri)){
            image.setImageURI(Uri.parse(imageUri));
        }else{
            Bitmap ditail = BitmapFactory.decodeResource(getResources(),R.drawable.default_head);
            image.setImageBitmap(ditail);
        }

        username.setText(name);
        // The click listener captures this call's name, URL and uid. A later setData installs a
        // new listener in its place.
        final  String finalUrl=imageUri;
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The profile screen receives a fresh MapItem with name, headimage and uid, and an
                // explicit null under "propreties" rather than this cell's plist.
                MapItem item = new MapItem();
                item.getMap().put("name", name);
                item.getMap().put("headimage", finalUrl);
                item.getMap().put("uid", uid);
                item.getMap().put("propreties", null);
                mContext.startActivity(EzQzMyMainActivity.newIntent(mContext, item));
            }
        });
    }

    @Override
    public void setPlist(MapItem plist) {
        this.plist=plist;
    }

}
