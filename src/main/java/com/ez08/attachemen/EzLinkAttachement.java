/*
 * Renders a link preview card from a JSON string with title, description, url, image and linkUrl
 * fields. Empty title, description or image hide their views. Tapping anywhere on the card opens
 * the stored linkUrl with an ACTION_VIEW intent, and only when it contains an http or https
 * scheme.
 */
package com.ez08.attachemen;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ez08.tools.EzParseJson2Map;
import com.ez08.tools.MapItem;
import com.ez08.view.EzCustomView;
import com.facebook.drawee.view.SimpleDraweeView;

import ez08.com.R;

/**
 * 链接类型的自定义view
 */

public class EzLinkAttachement extends LinearLayout implements EzCustomView,View.OnClickListener{
    private final Context context;
    private TextView mTitle;
    private SimpleDraweeView mImg;
    private TextView mUrl;
    private TextView mDelite;
    /**
     * Set in setContentData and read in onClick; it stays null until a non-empty "linkUrl"
     * arrives.
     */
    private String linkUrl;
    private String imgUrl;

    public EzLinkAttachement(Context context) {
        this(context,null);
    }

    public EzLinkAttachement(Context context, AttributeSet attrs) {
        this(context, attrs,-1);
    }

    public EzLinkAttachement(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // The whole layout is the click target, not any single child view.
        this.setOnClickListener(this);
    }

    /**
     * {"linkUrl":"https://wiki.example/module#link_url","image":"https://www.baidu.com/img/bd_logo1.png","title":"百度一下，你就知道","description":"全球最大的中文搜索引擎","url":"www.baidu.com"}
     * @param data
     */
    @Override
    public void setContentData(Object data) {
        // Children are looked up on the first call and cached in fields for later calls.
        if(mTitle==null)
            mTitle=(TextView)findViewById(R.id.title);
        if(mDelite==null)
            mDelite=(TextView)findViewById(R.id.delite);
        if(mUrl==null)
            mUrl=(TextView)findViewById(R.id.url);
        if(mImg==null)
            mImg=(SimpleDraweeView) findViewById(R.id.img);

        // A parse result of null hides the entire card.
        MapItem mapItem = EzParseJson2Map.parseJsonFromObject((String) data);
        if(mapItem == null){
            setVisibility(GONE);
        }else{
            if(!TextUtils.isEmpty((String)mapItem.getMap().get("title")))
                mTitle.setText((String)mapItem.getMap().get("title"));
            else mTitle.setVisibility(GONE);

            if(!TextUtils.isEmpty((String)mapItem.getMap().get("description")))
                mDelite.setText((String)mapItem.getMap().get("description"));
            else mDelite.setVisibility(GONE);

            // The display URL is set without an emptiness check, unlike the other fields.
            mUrl.setText((String)mapItem.getMap().get("url"));

            // An empty "linkUrl" leaves the field unchanged.
            if(!TextUtils.isEmpty((String)mapItem.getMap().get("linkUrl")))
                linkUrl = (String)mapItem.getMap().get("linkUrl");

            // The image view loads the URL on its own; an empty value hides it.
            if(!TextUtils.isEmpty((String)mapItem.getMap().get("image")))
                mImg.setImageURI(Uri.parse((String)mapItem.getMap().get("image")));
            else mImg.setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if(linkUrl != null && (linkUrl.contains("http://") || linkUrl.contains("https://"))){
            Intent intent = new Intent();
            // This string is the value of Intent.ACTION_VIEW, so the system picks an app to open
            // the link.
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(linkUrl);
            intent.setData(content_url);
            context.startActivity(intent);
        }
    }
}
