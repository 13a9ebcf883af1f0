/*
 * Shows a vertically scrolling, pull-to-refresh list of grouped cells whose rows are fetched as
 * JSON from a URL, one page at a time. Settings come from XML attributes, and a plist asset named
 * by the config attribute can override them. Attaching to a window fetches page 0. onSuccess turns
 * each JSON array into MapItems and either replaces the rows through setContentData (page 0) or
 * appends them through addContentData, then advances mPage. mPage is shared state: onRefresh,
 * onAttachedToWindow and setContentData reset it to 0, onLoadMore builds the next page URL from
 * it, and only a non-empty response advances it.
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

/**
 * 带分组的listview
 * ezRefreshType:0不刷新1下拉刷新
 */
public class EzGroupView extends XRecyclerView implements EzCustomView, XRecyclerView.LoadingListener {
    /**
     * Layout resource for each row; it is 0 when there is no cell_layout attribute and no
     * ezDefaultCellLayout config entry.
     */
    int cell_layout;
    /**
     * Optional header layout; when nonzero, the constructor inflates it once and adds it above the
     * rows.
     */
    int head_layout;
    String url;
    String config;
    List<MapItem> items;
    /**
     * Parsed config plist; its whole map is merged into every row item so rows can read the config
     * keys. It stays null when config is absent or the parse fails.
     */
    MapItem plist;
    GroupListAdapter adapter;
    /**
     * Index of the next page to request: 0 before the first response, then the count of successful
     * non-empty responses since the last reset.
     */
    public int mPage = 0;
    /**
     * Only the value 1 enables pull-to-refresh; the constructor reads it after the config may have
     * replaced it.
     */
    Integer ezRefreshType;//是否允许刷新
    /**
     * Only the value 1 turns on reading the response cache in httpRequest and writing it in
     * onSuccess.
     */
    Integer ezNeedCache;//是否允许 cache

    public EzGroupView(Context context) {
        this(context, null);
    }

    public EzGroupView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.EzView);
        cell_layout = array.getResourceId(R.styleable.EzView_cell_layout, 0);
        head_layout = array.getResourceId(R.styleable.EzView_head_layout, 0);
        url = array.getNonResourceString(R.styleable.EzView_ezUrl);
        config = array.getNonResourceString(R.styleable.EzView_config);
        // Both flags default to 0 and are boxed, so the later == 1 checks unbox them.
        ezRefreshType = array.getInteger(R.styleable.EzView_ezRefreshType, 0);
        ezNeedCache = array.getInteger(R.styleable.EzView_ezNeedCache, 0);
        array.recycle();
        if (head_layout != 0) {
            View header = LayoutInflater.from(getContext()).inflate(head_layout, null);
            addHeaderView(header);
        }
        items = new ArrayList<>();
        SAXParserFactory factory = SAXParserFactory.newInstance();
        SAXParser saxParser;
        InputStream is;
        // Config values are applied after the attributes, so any key present in the plist wins
        // over the XML attribute.
        if (config != null) try {
            saxParser = factory.newSAXParser();
            EzPlistHandler handler = new EzPlistHandler();
            is = context.getAssets().open(config);
            try {
                // The stream is closed in finally even when parsing throws; the exception then
                // reaches the outer catch blocks.
                saxParser.parse(is, handler);
            } finally {
                is.close();
            }
            plist = handler.getMapResult();
            if (plist.getMap().get("ezRefreshType") != null)
                ezRefreshType = Integer.parseInt(plist.getMap().get("ezRefreshType").toString());
            if (plist.getMap().get("ezNeedCache") != null)
                ezNeedCache = Integer.parseInt(plist.getMap().get("ezNeedCache").toString());
            if (plist.getMap().get("ezDefaultCellLayout") != null)
                cell_layout = getContext().getResources().getIdentifier(plist.getMap().get("ezDefaultCellLayout").toString(), "layout", getContext().getPackageName());
            if (plist.getMap().get("ezDataUrl") != null) {
                url = plist.getMap().get("ezDataUrl").toString();
            }
            if (plist.getMap().get("ezDefaultCellAction") != null) {
            }
        } catch (IOException e) {
            // On a read or parse failure the attribute values stay in effect and plist remains
            // null.
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        setLayoutManager(mLayoutManager);
        setRefreshProgressStyle(-1);
        setLoadingMoreProgressStyle(-1);
        setArrowImageView(R.drawable.iconfont_downgrey);
        setHasFixedSize(true);
        setItemViewCacheSize(5);
        DividerLine dividerLine = new DividerLine(1);
        dividerLine.setSize(SystemUtils.convertDpToPixel(getContext(), 1));
        dividerLine.setColor(getResources().getColor(R.color.home_backgroundcolor));
        addItemDecoration(dividerLine);
        setLoadingListener(this);
        // Load-more is enabled whatever ezRefreshType is; only pull-to-refresh depends on the
        // flag.
        if (ezRefreshType == 1) setPullRefreshEnabled(true);
        else setPullRefreshEnabled(false);
        setLoadingMoreEnabled(true);
    }

    /**
     * When ezNeedCache is 1, a cache hit is answered synchronously. Every path calls
     * refreshComplete, so the refresh indicator is always closed. The cache key is the full
     * request URL, including any page parameter.
     */
    private void httpRequest(final String temp) {
        // The cache is consulted only when ezNeedCache is 1; otherwise every call goes to the
        // network.
        if (ezNeedCache == 1 && EzCacheHelper.getInstance(getContext()).isCached(temp)) {
            refreshComplete();
            Log.e("EzTableView", "hit -- >" + EzCacheHelper.getInstance(getContext()).get(temp));
            onSuccess(temp, EzCacheHelper.getInstance(getContext()).get(temp));
        } else {
            EZControllerApi mEztobService;
            // The full request URL, including any page parameter, is handed to RestApiCreater.
            mEztobService = RestApiCreater.createRestApi(temp, EZControllerApi.class);
            mEztobService.getController(EZGlobalProperties.token, EZGlobalProperties.cookie, new Callback<String>() {
                @Override
                public void success(String s, Response response) {
                    EzGroupView.this.refreshComplete();
                    Log.e("EzTableView", "get");
                    onSuccess(temp, s);
                }

                @Override
                public void failure(RetrofitError error) {
                    // A failure only closes the indicator; mPage is unchanged, so the next
                    // load-more asks for the same page again.
                    EzGroupView.this.refreshComplete();
                }
            });
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reattaching restarts from page 0, so the first successful response replaces the rows
        // already shown.
        mPage = 0;
        if (url != null) {
            httpRequest(url);
        }
    }

    @Override
    public void setContentData(Object object) {
        // A List is a fresh page-0 result; anything else is taken as a MapItem that names a new
        // ezDataUrl to load.
        if (object instanceof List) {//全新
            items.clear();//清除之前数据
            List<MapItem> temp = (List<MapItem>) object;
            for (MapItem item : temp) {//加入督导参数 global
                if (plist != null) item.getMap().putAll(plist.getMap());
            }
            items.addAll(temp);
            if (adapter == null) {
                // The adapter is created once, with the cell layout known at that moment, and is
                // reused for later lists.
                adapter = new GroupListAdapter(getContext(), cell_layout);
            }
            setAdapter(adapter);
            adapter.updateItems(items);
        } else {//内部调整
            MapItem targetData = (MapItem) object;
            // The new URL is kept, so later refreshes and load-more pages use it too.
            url = targetData.getMap().get("ezDataUrl").toString();
            mPage = 0;
            httpRequest(url);
        }
    }

    /**
     * Appends a later page; it needs adapter to exist, which holds once a page-0 response has gone
     * through setContentData.
     */
    public void addContentData(Object object) {
        List<MapItem> temp = (List<MapItem>) object;
        for (MapItem item : temp) {
            if (plist != null) item.getMap().putAll(plist.getMap());
        }
        items.addAll(temp);
        adapter.addItems(temp);
    }

    @Override
    public void onRefresh() {
        Log.e("EzTableView", "onRefresh");
        setLoadingMoreEnabled(true);
        // The unpaged URL and its "page=" URLs are evicted, so page 0 is refetched.
        EzCacheHelper.getInstance(getContext()).clear(url);
        mPage = 0;
        httpRequest(url);
    }

    @Override
    public void onLoadMore() {
        Log.e("EzTableView", "onLoadMore");
        String temp = null;
        if (url != null) {
            if (!url.contains("?")) {
                temp = url + "?page=" + Integer.toString(mPage);
            } else {
                temp = url + "&page=" + Integer.toString(mPage);
            }
        }
        httpRequest(temp);
    }

    public void onSuccess(String temp, String response) {
        setLoadingMoreEnabled(true);
        // A null body, or one starting with "[]" (an empty JSON array), ends paging by disabling
        // load-more, and mPage is not advanced.
        if (response == null || response.startsWith("[]")) {
            setLoadingMoreEnabled(false);
        } else {
            // Page 0 replaces the rows; later pages are appended.
            if (mPage == 0) {
                setContentData(EzParseJson2Map.paresJsonFromArray(response));
            } else {
                addContentData(EzParseJson2Map.paresJsonFromArray(response));
            }
            mPage = mPage + 1;
            // When ezNeedCache is 1, the response is stored under the exact request URL, so the
            // same request is later served from the cache.
            if (ezNeedCache == 1) {
                EzCacheHelper.getInstance(getContext()).put(temp, response);
            }
        }
    }
}
