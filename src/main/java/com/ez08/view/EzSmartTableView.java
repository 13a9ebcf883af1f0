/*
 * Fills a pull-to-refresh XRecyclerView with MapItem rows, either from lists handed in directly or
 * from a paged JSON endpoint. The constructor reads the XML attributes, then lets a plist asset
 * override the refresh mode, the cache flag, the cell layout and the data URL. Refresh and
 * load-more build "page=N" requests, and httpRequest answers them from EzCacheHelper or the
 * network. onSuccess sends page 0 to setContentData and later pages to addContentData, advancing
 * mPage after each non-empty response. An empty first page hides the list and shows the tip text
 * instead.
 */
package com.ez08.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ez08.activity.EZControllerApi;
import com.ez08.net.http.RestApiCreater;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.tools.EzCacheHelper;
import com.ez08.tools.EzParseJson2Map;
import com.ez08.tools.EzPlistHandler;
import com.ez08.tools.MapItem;
import com.ez08.tools.SystemUtils;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import ez08.com.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class EzSmartTableView extends FrameLayout implements EzCustomView, XRecyclerView.LoadingListener  {
    XRecyclerView recyclerView;
    int cell_layout;
    int head_layout;
    TextView textView;
    String url;
    String config;
    Integer ezRefreshType;
    Integer ezNeedCache;
    String defaultTip;

    /**
     * Index of the next page to request. At 0 the next response replaces the list, and above 0 it
     * appends. It only grows in onSuccess.
     */
    public int mPage = 0;
    List<MapItem> items;

    /**
     * The parsed config. Its top-level entries are merged into every loaded row, and it stays null
     * if the asset could not be read or parsed.
     */
    MapItem plist;
    ListTemplateAdapter adapter;
    /**
     * Set once setContentData has started a refresh for a URL string, so that onAttachedToWindow
     * does not start a second one.
     */
    boolean flag = false;
    /**
     * Only the attribute-set constructor inflates the frame and creates the list, the adapter and
     * the items. This one leaves every field at its default.
     */
    public EzSmartTableView(Context context) {
        super(context);
    }

    public EzSmartTableView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Passing this as the root attaches the inflated frame's content directly to this
        // FrameLayout.
        View frame = LayoutInflater.from(getContext()).inflate(R.layout.eztable_frame, this);
        recyclerView = (XRecyclerView) frame.findViewById(R.id.recycler);
        textView = (TextView) frame.findViewById(R.id.list_empty);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EzView);
        cell_layout = a.getResourceId(R.styleable.EzView_cell_layout, 0);
        head_layout = a.getResourceId(R.styleable.EzView_head_layout, 0);
        url = a.getNonResourceString(R.styleable.EzView_ezUrl);
        config = a.getNonResourceString(R.styleable.EzView_config);
        // Both default to 0, which means no pull refresh and no caching.
        ezRefreshType = a.getInteger(R.styleable.EzView_ezRefreshType,0);
        ezNeedCache = a.getInteger(R.styleable.EzView_ezNeedCache,0);
        defaultTip = a.getNonResourceString(R.styleable.EzView_default_tip);
        a.recycle();
        if(defaultTip == null) defaultTip = getResources().getString(R.string.default_tip);
        textView.setText(defaultTip);

        if(head_layout != 0) {
            View header = LayoutInflater.from(getContext()).inflate(head_layout, null);
            recyclerView.addHeaderView(header);
        }

        items = new ArrayList<MapItem>();

        //生成一个解析器工厂
        SAXParserFactory factory = SAXParserFactory
                .newInstance();
        SAXParser saxparser;
        // An I/O, parser-configuration or SAX failure is only printed, so setup carries on with
        // the attribute values alone.
        try {
            //从解析器工厂中获得SAX解析器
            saxparser = factory.newSAXParser();
            EzPlistHandler h = new EzPlistHandler();
            //开始解析
            InputStream in = context.getAssets().open(config);
            try {
                saxparser.parse(in, h);
            } finally {
                in.close();
            }
            plist = h.getMapResult();

            //如果在这里指定了，就用这里的
            if(plist.getMap().get("ezRefreshType") != null)
                ezRefreshType = Integer.parseInt(plist.getMap().get("ezRefreshType").toString());
            if(plist.getMap().get("ezNeedCache") != null)
                ezNeedCache = Integer.parseInt(plist.getMap().get("ezNeedCache").toString());
            if(plist.getMap().get("ezDefaultCellLayout") != null)
                cell_layout = getContext().getResources().getIdentifier(plist.getMap().get("ezDefaultCellLayout").toString(),"layout",getContext().getPackageName());
            if(plist.getMap().get("ezDataUrl") != null)
                url = plist.getMap().get("ezDataUrl").toString();
            if(plist.getMap().get("ezDefaultCellAction") != null);

        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }

        //添加线性布局
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setRefreshProgressStyle(-1);
        recyclerView.setLoadingMoreProgressStyle(-1);
        recyclerView.setArrowImageView(R.drawable.iconfont_downgrey);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(5);

        //增加分隔线
        DividerLine decor = new DividerLine(1);
        decor.setSize(SystemUtils.convertDpToPixel(getContext(),1));
        decor.setColor(getResources().getColor(R.color.home_backgroundcolor));
        recyclerView.addItemDecoration(decor);
        recyclerView.setLoadingListener(this);
        // Only the value 1 enables pull-to-refresh, while load-more is switched on regardless.
        if(ezRefreshType == 1) recyclerView.setPullRefreshEnabled(true);
        else recyclerView.setPullRefreshEnabled(false);
        // adapter is still null at this point, so a ListTemplateAdapter bound to cell_layout is
        // created and kept in the field.
        recyclerView.setAdapter(adapter == null ? adapter = new ListTemplateAdapter(getContext(),cell_layout) :adapter);
        recyclerView.setLoadingMoreEnabled(true);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Entering the refreshing state loads the first page, unless setContentData has already
        // done so for a URL string.
        if(url != null && !flag){
            recyclerView.setRefreshing(true);
        }
    }

    @Override
    public void setContentData(Object datas) {
        // Resetting mPage here is why onSuccess, which increments right after calling this, leaves
        // mPage at 1 after the first page.
        mPage = 0;
        if(datas instanceof List) {
            items.clear();
            List<MapItem> temp = (List<MapItem>) datas;
            for (MapItem item : temp) {
                // putAll lets config keys overwrite same-named row keys. A row {"title":"x"}
                // merged with a plist {"title":"y"} ends up with "y".
                if (plist != null) item.getMap().putAll(plist.getMap());
            }
            items.addAll(temp);
            adapter.updateItems(items);
            recyclerView.setVisibility(View.VISIBLE);
            textView.setVisibility(View.GONE);
        }else if(datas instanceof String){
            items.clear();
            url = (String) datas;
            if(url != null) {
                recyclerView.setRefreshing(true);
                flag = true;
            }
        }else {
            // Any other argument is cast to MapItem and must contain "ezDataUrl". That URL is
            // requested without a page parameter, and since mPage is 0 the response replaces the
            // rows.
            items.clear();
            MapItem targetData = (MapItem) datas;
            url = targetData.getMap().get("ezDataUrl").toString();
            httpRequest(url);
        }
    }

    public void addContentData(Object datas) {
        // The argument must be a List. onSuccess calls this only for pages after the first.
        List<MapItem> temp = (List<MapItem>) datas;
        for(MapItem item:temp) {
            if (plist != null) item.getMap().putAll(plist.getMap());
        }
        items.addAll(temp);
        adapter.updateItems(items);
    }

    @Override
    public void onRefresh() {
        Log.e("EzTableView","onRefresh");
        // This undoes the disable that onLoadMore applies when there is no URL.
        recyclerView.setLoadingMoreEnabled(true);
        mPage = 0;
        if(url != null) {
            // Drops the cached base URL and its pages, which are stored under the paged URLs.
            EzCacheHelper.getInstance(getContext()).clear(url);
            String temp;
            // Picks the separator from the existing query, e.g. "a/list" is requested as
            // "a/list?page=0" and "a/list?t=1" as "a/list?t=1&page=0".
            if (!url.contains("?")) {
                temp = url + "?page=" + Integer.toString(mPage);
            } else {
                temp = url + "&page=" + Integer.toString(mPage);
            }
            httpRequest(temp);
        }
    }

    @Override
    public void onLoadMore()  {
        Log.e("EzTableView","onLoadMore");
        if(url != null) {
            String temp;
            // mPage already points past the last loaded page. After page 0 loads, mPage is 1, so
            // this requests "page=1".
            if (!url.contains("?")) {
                temp = url + "?page=" + Integer.toString(mPage);
            } else {
                temp = url + "&page=" + Integer.toString(mPage);
            }
            httpRequest(temp);
        }else {
            Log.e("onLoadMore","false");
            recyclerView.setLoadingMoreEnabled(false);
        }
    }

    private void httpRequest(String temp) {
        // When ezNeedCache is 1, a cached response skips the network but goes through the same
        // onSuccess path as a live one, so paging and caching behave the same.
        if(ezNeedCache == 1 && EzCacheHelper.getInstance(getContext()).isCached(temp)) {
            // The refresh indicator is stopped on every path, whether the response came from the
            // cache or from the network, and whether it succeeded or failed.
            recyclerView.refreshComplete();
            Log.e("EzTableView","hit -- >" + EzCacheHelper.getInstance(getContext()).get(temp));
            onSuccess(temp,EzCacheHelper.getInstance(getContext()).get(temp));
        }else {
            EZControllerApi api = RestApiCreater.createRestApi(temp, EZControllerApi.class);
            api.getController(EZGlobalProperties.token, EZGlobalProperties.cookie, new Callback<String>() {
                @Override
                public void success(String s, Response response) {
                    recyclerView.refreshComplete();
                    Log.e("EzTableView", "get");
                    onSuccess(temp,s);
                }

                @Override
                public void failure(RetrofitError error) {
                    // A failure leaves mPage unchanged, so the next load-more asks for the same
                    // page again.
                    recyclerView.refreshComplete();
                }
            });
        }

    }

    public void onSuccess(String url, String json) {
        recyclerView.setLoadingMoreEnabled(true);
        // A null body or one starting with "[]" counts as the end of the data. On page 0 it clears
        // the rows and shows the tip text. On later pages nothing changes and mPage stays put.
        if(json != null && !json.startsWith("[]")){
            if(mPage == 0){
                setContentData(EzParseJson2Map.paresJsonFromArray(json));
            }else {
                addContentData(EzParseJson2Map.paresJsonFromArray(json));
            }
            mPage ++;
            // When ezNeedCache is 1, the response is cached under the exact paged url that was
            // requested.
            if(ezNeedCache == 1)
                EzCacheHelper.getInstance(getContext()).put(url,json);
        }else {
            if(mPage == 0) {
                items.clear();
                recyclerView.setVisibility(View.GONE);
                textView.setVisibility(View.VISIBLE);
            }else {
                Log.e("onLoadMore","false");
            }
        }
    }

    /**
     * This header is added after any head_layout header the constructor already placed.
     */
    public void addHeadView(View view){
        recyclerView.addHeaderView(view);
    }
}
