/*
 * Horizontal strip of equal square cells, filled from a JSON array that is fetched from a URL or
 * served from a cache. init reads an optional plist asset named by the config attribute; the plist
 * supplies the cell layout and can replace the URL. init then sizes the cells and inflates the
 * container. When attached to a window, the view requests its URL, and onSuccess parses the reply,
 * rebuilds the strip through setContentData and stores the reply in the cache. Each cell layout
 * must contain an EzViewRootFrame with id root, which binds one record.
 */
package com.ez08.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ez08.activity.EZControllerApi;
import com.ez08.net.http.RestApiCreater;
import com.ez08.tools.DeviceUtils;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.tools.EzCacheHelper;
import com.ez08.tools.EzParseJson2Map;
import com.ez08.tools.EzPlistHandler;
import com.ez08.tools.MapItem;
import com.ez08.tools.SystemUtils;

import ez08.com.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class HomeHorizontalView extends RelativeLayout implements EzCustomView {

    Context mContext;

    String url;

    /**
     * Parsed plist from the config asset; stays null when no config is set.
     */
    MapItem plist;

    /**
     * Layout resource id for each cell. It is 0 when the plist names none, and then setContentData
     * shows nothing.
     */
    int cell_layout;
    LinearLayout linearLayout;

    protected int margin;

    protected int item_width;
    protected int item_height;

    String config;

    public HomeHorizontalView(Context context) {
        super(context);
        mContext=context;
        init(context);
    }

    public HomeHorizontalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext=context;
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.EzView);
        url = typedArray.getNonResourceString(R.styleable.EzView_ezUrl);
        config = typedArray.getNonResourceString(R.styleable.EzView_config);
        typedArray.recycle();
        init(context);
    }

    private void init(Context context){
        SAXParserFactory factory = SAXParserFactory.newInstance();
        SAXParser saxparser = null;

        try {
            // Only the attribute constructor sets config, so the one-argument constructor skips
            // the plist and keeps cell_layout at 0.
            if(config!=null){
            saxparser = factory.newSAXParser();
            EzPlistHandler plistHandler=new EzPlistHandler();
            InputStream in = context.getAssets().open(config);
            try {
                saxparser.parse(in, plistHandler);
            } finally {
                in.close();
            }
            plist=plistHandler.getMapResult();

            if(plist.getMap().get("ezDefaultCellLayout")!=null){
                cell_layout=getContext().getResources().getIdentifier(plist.getMap().get("ezDefaultCellLayout").toString(), "layout", getContext().getPackageName());
            }
            // A plist ezDataUrl replaces any URL taken from the ezUrl attribute.
            if(plist.getMap().get("ezDataUrl")!=null){
                url=plist.getMap().get("ezDataUrl").toString();
            }
            plist.getMap().get("ezDefaultCellAction");
            }

        } catch (IOException e) {//配置文件解析异常
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }

        float screen_width = DeviceUtils.getScreenWidth(getContext());
        margin = SystemUtils.convertDpToPixel(getContext(), 8);
        // Three cells fit across the screen with four margins. With a 1080 px screen and an 8 dp
        // margin of 24 px, the width is (1080 - 96) / 3 = 328 px, and the height equals the width.
        item_width = (int) ((screen_width - margin * 4) / 3.0f);
        item_height = item_width;

        View view= LayoutInflater.from(getContext()).inflate(R.layout.view_home_horizontal,this);
        linearLayout=(LinearLayout) view.findViewById(R.id.linear);
    }

    @Override
    public void setContentData(Object data) {
        // The data must be a List of MapItem. The strip is cleared before the layout check, so a
        // missing layout leaves it empty.
        List<MapItem> list=(List<MapItem>)data;
        linearLayout.removeAllViews();
        if(cell_layout==0) return;
        for (int i=0;i<list.size();i++) {
            // Inflating against this RelativeLayout without attaching gives
            // RelativeLayout.LayoutParams, which the cast below depends on.
            View view = LayoutInflater.from(mContext).inflate(cell_layout, this, false);
            EzViewRootFrame rootFrame = (EzViewRootFrame) view.findViewById(R.id.root);
            RelativeLayout.LayoutParams ll=(RelativeLayout.LayoutParams)view.getLayoutParams();
            ll.width=item_width;
            ll.height=item_height;
            // These margins are raw pixels, not dp.
            ll.setMargins(20, 40, 40, 20);
            rootFrame.setContentData(list.get(i));
            linearLayout.addView(view);
        }
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A request is made on every attach, so re-attaching fetches again or re-reads the cache.
        if(url!=null)
            httpRequest(url);
    }

    private void httpRequest(final String temp){
        // A cached reply is shown without a network call; a failed request leaves the strip as it
        // is.
        if(EzCacheHelper.getInstance(getContext()).isCached(temp)){
            Log.e("BannerView", "hit -- >"+EzCacheHelper.getInstance(getContext()).get(temp));
            onSuccess(temp, EzCacheHelper.getInstance(getContext()).get(temp));
        }else {
            EZControllerApi api = RestApiCreater.createRestApi(temp, EZControllerApi.class);
            api.getController(EZGlobalProperties.token, EZGlobalProperties.cookie, new Callback<String>() {
                @Override
                public void success(String json, Response response) {
                    Log.e("BannerView", "get");
                    onSuccess(temp,json);
                }

                @Override
                public void failure(RetrofitError error) {

                }
            });
        }
    }

    public void onSuccess(String url, String json) {
        // Null replies and replies starting with an empty JSON array are ignored and not cached. A
        // cache hit also passes through here and is stored again.
        if(json==null||json.startsWith("[]")) return;
        setContentData(EzParseJson2Map.paresJsonFromArray(json));
        EzCacheHelper.getInstance(getContext()).put(url, json);
    }
}
