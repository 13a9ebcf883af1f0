/*
 * Loads an image into a Fresco SimpleDraweeView from either a String or a JSONArray whose first
 * object has a url field. URLs containing "public" are rewritten onto
 * EZGlobalProperties.IMAGE_URL, http and https URLs are loaded as given, and any other non-empty
 * string is loaded as a local file path. The resolved string is kept in url and returned by
 * getDataUrl.
 */
package com.ez08.view;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.ez08.tools.EZGlobalProperties;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EzSimpleDraweeView extends SimpleDraweeView implements EzCustomView{
    private String url;

    public EzSimpleDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }

    public EzSimpleDraweeView(Context context) {
        super(context);
    }

    public EzSimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EzSimpleDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public EzSimpleDraweeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void setContentData(Object data) {
        // In this array branch the "public" check runs before the http check. An http URL that
        // contains "public" is therefore rewritten here, but loaded as given when it arrives as a
        // plain String.
        if(data!=null&&data instanceof JSONArray){
            JSONArray arrays=(JSONArray)data;
            if(arrays.length()>0){
                try {
                    JSONObject object=arrays.getJSONObject(0);
                    // A missing or JSON-null url leaves the previous url and image untouched.
                    if(object.isNull("url")){
                        return;
                    }else{
                        url=object.getString("url");
                        if(url.contains("public")){
                            // The first nine characters are dropped before IMAGE_URL is prepended.
                            url= EZGlobalProperties.IMAGE_URL +url.substring(9);
                            setImageURI(Uri.parse(url));
                        }else if(!TextUtils.isEmpty(url)){
                            if(url.contains("http://")||url.contains("https://")){
                                setImageURI(Uri.parse(url));
                            }else {
                                setImageURI(Uri.fromFile(new File(url)));
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }else {
            // null data lands here: url becomes null and nothing is loaded, the same as for an
            // empty string.
            url= (String) data;
            if(!TextUtils.isEmpty(url)){
                if(url.contains("http://")||url.contains("https://")){
                    setImageURI(Uri.parse(url));
                }else if(url.contains("public")){
                    url= EZGlobalProperties.IMAGE_URL +url.substring(9);
                    setImageURI(Uri.parse(url));
                } else {
                    setImageURI(Uri.fromFile(new File(url)));
                }
            }
        }
    }

    /**
     * Returns the last resolved string, after any IMAGE_URL rewrite.
     */
    public String getDataUrl(){
        return url;
    }
}
