/*
 * Shows one row for a user who liked an item. setContentData copies the uid, nickname and avatar
 * from a MapItem into a FriendGroupItemPraiseModel and passes it to setData, which shows the
 * avatar, or a default head drawable when there is none, next to the name. Tapping the row opens
 * EzQzMyMainActivity for that user.
 */
package com.ez08.module.qz17.view;

import android.content.Context;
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
import com.ez08.module.zone.view.EzZone;
import com.ez08.tools.MapItem;
import com.ez08.view.EzCustomView;
import com.facebook.drawee.view.SimpleDraweeView;

import ez08.com.R;

import java.util.Map;

public class EzGroupPraiseCell extends RelativeLayout implements EzCustomView, EzZone {

    private final Context mContext;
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
        mContext = context;
        // Inflating with this as root returns the cell itself, so the click listener set on view
        // covers the whole row.
        view = LayoutInflater.from(context).inflate(R.layout.item_praise, this);
        image = (SimpleDraweeView) findViewById(R.id.image);
        username = (TextView) findViewById(R.id.username);
    }

    @Override
    public void setContentData(Object o) {
        MapItem tree = (MapItem) o;
        Map<String, Object> map = tree.getMap();
        FriendGroupItemPraiseModel praiseModel = new FriendGroupItemPraiseModel();
        // A value whose string form is "[]" becomes "" and any other is stored via toString;
        // missing keys leave the field unset.
        if (map.containsKey("uid"))
            praiseModel.uid = map.get("uid").toString().equals("[]") ? "" : map.get("uid").toString();
        if (map.containsKey("field_nickname"))
            praiseModel.name = map.get("field_nickname").toString().equals("[]") ? "" : map.get("field_nickname").toString();
        if (map.containsKey("field_user_avatar"))
            praiseModel.picture = map.get("field_user_avatar").toString().equals("[]") ? "" : map.get("field_user_avatar").toString();
        // Read after "uid", so a capitalised "Uid" key overrides "uid" when both are present.
        if (map.containsKey("Uid")) {
            praiseModel.uid = map.get("Uid").toString().equals("[]") ? "" : map.get("Uid").toString();
        }
        setData(praiseModel);
    }

    public void setData(FriendGroupItemPraiseModel praiseModel) {
        final String name = praiseModel.name;
        final String uid = praiseModel.uid;
        final String imageUri = praiseModel.picture;
        // An empty avatar URL falls back to decoding R.drawable.default_head, so the row never
        // keeps a previous avatar.
        if (!TextUtils.isEmpty(imageUri)) {
            image.setImageURI(Uri.parse(imageUri));
        } else {
            image.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.default_head));
        }
        username.setText(name);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a new tree from the values captured at bind time; "propreties" is always
                // null here, and EzQzMyMainActivity.newIntent turns the tree into the launch
                // intent.
                MapItem tempTree = new MapItem();
                tempTree.getMap().put("name", name);
                tempTree.getMap().put("headimage", imageUri);
                tempTree.getMap().put("uid", uid);
                tempTree.getMap().put("propreties", null);
                mContext.startActivity(EzQzMyMainActivity.newIntent(mContext, tempTree));
            }
        });
    }

    @Override
    public void setPlist(MapItem tree) {
        this.plist = tree;
    }
}
