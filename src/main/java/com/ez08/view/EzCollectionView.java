/*
 * Shows a two-column, paged grid of MapItem rows loaded as JSON from a URL, with optional
 * pull-to-refresh, load-more and response caching. Settings come from XML attributes and can be
 * overridden by a plist asset named by config, whose map is also merged into every row. Requests
 * go through httpRequest, which serves a cached body or calls the REST API, and each response
 * lands in onSuccess: while mPage is 0 the rows replace the list through setContentData, otherwise
 * addContentData appends them, and mPage then advances. Attaching to a window and onRefresh start
 * again at page 0.
 */
package com.ez08.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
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

public class EzCollectionView extends XRecyclerView implements EzCustomView, XRecyclerView.LoadingListener {
    /**
     * Number of the next page to request; 0 also means the next response replaces the rows rather
     * than appending to them.
     */
    public int mPage = 0;
    int cell_layout, head_layout;
    String url, config;
    /**
     * Only the value 1 turns pull refresh or caching on; the one-argument constructor sets neither
     * field.
     */
    Integer ezRefreshType, ezNeedCache;

    List<MapItem> items;
    /**
     * Parsed config plist; besides supplying overrides, its whole map is copied into every loaded
     * row.
     */
    MapItem plist;
    ListTemplateAdapter adapter;

    public EzCollectionView(Context context) {
        super(context);
    }

    public EzCollectionView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Attribute values are read first so that the plist parsed below can override them.
        TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.EzView);
        cell_layout = t.getResourceId(R.styleable.EzView_cell_layout, 0);
        head_layout = t.getResourceId(R.styleable.EzView_head_layout, 0);
        url = t.getNonResourceString(R.styleable.EzView_ezUrl);
        config = t.getNonResourceString(R.styleable.EzView_config);
        ezRefreshType = t.getInteger(R.styleable.EzView_ezRefreshType, 0);
        ezNeedCache = t.getInteger(R.styleable.EzView_ezNeedCache, 0);
        t.recycle();
        // A header layout id of 0 means no head_layout attribute was given.
        if (head_layout != 0) {
            View header = LayoutInflater.from(getContext()).inflate(head_layout, null);
            addHeaderView(header);
        }

        items = new ArrayList<>();

        SAXParserFactory factory = SAXParserFactory.newInstance();
        SAXParser saxparser = null;
        // Without a config attribute no plist is read and plist stays null, so rows get no merged
        // keys.
        if (config != null) try {
            saxparser = factory.newSAXParser();
            EzPlistHandler plistHandler = new EzPlistHandler();
            InputStream in = context.getAssets().open(config);
            try {
                saxparser.parse(in, plistHandler);
            } finally {
                // Closed in finally so the asset stream is released even when parsing throws.
                in.close();
            }
            plist = plistHandler.getMapResult();
            // Each plist key that is present replaces the attribute value; the two numeric keys
            // must hold integer text, since NumberFormatException is not among the exceptions
            // caught below.
            if (plist.getMap().get("ezRefreshType") != null) {
                ezRefreshType = Integer.parseInt(plist.getMap().get("ezRefreshType").toString());
            }
            if (plist.getMap().get("ezNeedCache") != null) {
                ezNeedCache = Integer.parseInt(plist.getMap().get("ezNeedCache").toString());
            }
            if (plist.getMap().get("ezDefaultCellLayout") != null) {
                // The layout is looked up by resource name in the app package; a name that matches
                // nothing gives 0.
                cell_layout = getContext().getResources().getIdentifier(plist.getMap().get("ezDefaultCellLayout").toString(), "layout", getContext().getPackageName());
            }
            if (plist.getMap().get("ezDataUrl") != null) {
                url = plist.getMap().get("ezDataUrl").toString();
            }
            plist.getMap().get("ezDefaultCellAction");
        } catch (IOException e) {
            // I/O and parser failures are only printed, so the attribute values stay in effect;
            // plist is assigned only after a successful parse.
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }


        GridLayoutManager mLayoutManager = new GridLayoutManager(getContext(), 2);//创建一个2列的网格布局
        setLayoutManager(mLayoutManager);

        setRefreshProgressStyle(-1);
        setLoadingMoreProgressStyle(-1);
        setArrowImageView(R.drawable.iconfont_downgrey);

        setHasFixedSize(true);
        setItemViewCacheSize(5);
        addItemDecoration(new GridMarginDecoration(getResources().getDimensionPixelSize(R.dimen.grid_item_spacing)));
        // Pull-down and scrolling to the end therefore call this view's onRefresh and onLoadMore.
        setLoadingListener(this);
        // Pull refresh follows ezRefreshType, while load-more starts enabled and is switched off
        // only by an empty response in onSuccess.
        if (ezRefreshType == 1) {
            setPullRefreshEnabled(true);
        } else {
            setPullRefreshEnabled(false);
        }
        setLoadingMoreEnabled(true);
    }

    /**
     * When ezNeedCache is 1, serves a cached body for url when one exists; otherwise fetches it.
     * Both paths stop the refresh indicator before the body reaches onSuccess.
     */
    private void httpRequest(String url) {
        final String temp = url;
        if (ezNeedCache == 1 && EzCacheHelper.getInstance(getContext()).isCached(url)) {
            refreshComplete();
            Log.e("EzTableView", "hit -- >" + EzCacheHelper.getInstance(getContext()).get(url));
            onSuccess(url, EzCacheHelper.getInstance(getContext()).get(url));
            return;
        } else {
            EZControllerApi api = RestApiCreater.createRestApi(temp, EZControllerApi.class);
            api.getController(EZGlobalProperties.token, EZGlobalProperties.cookie, new Callback<String>() {
                @Override
                public void success(String s, Response response) {
                    refreshComplete();
                    Log.e("EzTableView", "get");
                    // Passes the requested URL, page parameter included, so onSuccess caches under
                    // the same key that isCached checks on later requests.
                    onSuccess(temp, s);
                }

                @Override
                public void failure(RetrofitError error) {
                    // A failed request only stops the indicator; mPage is unchanged, so the next
                    // load-more asks for the same page again.
                    refreshComplete();
                }
            });
        }
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Every attach restarts at page 0, so the first response replaces whatever rows are shown.
        mPage = 0;
        if (url != null) {
            httpRequest(url);
        }
    }

    @Override
    public void setContentData(Object data) {
        // Accepts three forms: a row list to display, a URL string to fetch, or a MapItem whose
        // ezDataUrl is fetched.
        if (data instanceof List) {
            items.clear();
            List<MapItem> temp = (List<MapItem>) data;
            for (MapItem item : temp) {
                // putAll lets plist keys overwrite keys of the same name already in a row.
                if (plist != null) item.getMap().putAll(plist.getMap());
            }
            items.addAll(temp);
            ListTemplateAdapter adapter;
            // The adapter is built once with cell_layout and reused; later calls only push the new
            // rows.
            if (this.adapter == null) {
                adapter = new ListTemplateAdapter(getContext(), cell_layout);
                this.adapter = adapter;
            } else {
                adapter = this.adapter;
            }
            setAdapter(adapter);
            this.adapter.updateItems(items);

        } else if (data instanceof String) {
            // Unlike the MapItem branch this leaves mPage as it is, so once earlier pages have
            // loaded, the response is appended instead of replacing the rows.
            url = (String) data;
            httpRequest(url);
        } else {
            MapItem targetData = (MapItem) data;
            url = targetData.getMap().get("ezDataUrl").toString();
            mPage = 0;
            httpRequest(url);
        }
    }

    public void addContentData(Object data) {
        // Appends without clearing and uses the adapter that the first page's call to
        // setContentData created.
        List<MapItem> temp = (List<MapItem>) data;
        for (MapItem item : temp) {
            if (plist != null) item.getMap().putAll(plist.getMap());
        }
        items.addAll(temp);
        adapter.updateItems(items);
    }


    @Override
    public void onRefresh() {
        Log.e("EzTableView", "onRefresh");
        // Re-enables load-more, which an earlier empty page may have turned off.
        setLoadingMoreEnabled(true);
        // Drops the cached bodies for the base URL and its pages so they are fetched fresh.
        EzCacheHelper.getInstance(getContext()).clear(url);
        mPage = 0;
        httpRequest(url);
    }

    @Override
    public void onLoadMore() {
        Log.e("EzTableView", "onLoadMore");
        String temp = null;
        if (url != null) {
            // With url "list" and mPage 1 this requests "list?page=1"; with "list?type=2" it
            // requests "list?type=2&page=1". The bare url counts as page 0 and its response moves
            // mPage to 1, so the first load-more asks for page=1.
            if (!url.contains("?")) {
                temp = url + "?page=" + Integer.toString(mPage);
            } else {
                temp = url + "&page=" + Integer.toString(mPage);
            }
        }
        httpRequest(temp);
    }

    public void onSuccess(String url, String json) {
        // Enabled first so that any non-empty response reopens load-more.
        setLoadingMoreEnabled(true);
        // A null body or one starting with an empty JSON array marks the end of the data:
        // load-more is disabled, and neither mPage nor the cache changes.
        if (json == null || json.startsWith("[]")) {
            setLoadingMoreEnabled(false);
            return;
        }
        if (mPage == 0)
            setContentData(EzParseJson2Map.paresJsonFromArray(json));
        else {
            addContentData(EzParseJson2Map.paresJsonFromArray(json));
        }
        // The page count advances only for non-empty pages. When ezNeedCache is 1, the body is
        // cached under the exact URL it came from, including any page parameter.
        mPage++;
        if (ezNeedCache == 1) {
            EzCacheHelper.getInstance(getContext()).put(url, json);
        }
    }
}
