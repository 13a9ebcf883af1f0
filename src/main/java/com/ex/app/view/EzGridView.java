/*
 * Shows a three-column grid of MapItem rows loaded as JSON pages from a URL, with pull-to-refresh
 * and load-more. The constructor reads XML attributes, then lets a plist asset named by the config
 * attribute override refresh type, caching, cell layout and data URL. A load runs through
 * onRefresh or onLoadMore, which add a page parameter taken from mPage. It then goes to
 * httpRequest, which either stops at the network check, serves a cached response or makes a
 * Retrofit call. Finally onSuccess replaces or appends the rows and advances mPage. The plist map
 * is merged into every row before the rows reach the adapter.
 */
package com.ex.app.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ex.app.R;
import com.ex.app.adapter.DividerGridItemDecoration;
import com.ez08.activity.EZControllerApi;
import com.ez08.module.chat.tools.ToastUtil;
import com.ez08.net.http.RestApiCreater;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.tools.EzCacheHelper;
import com.ez08.tools.EzParseJson2Map;
import com.ez08.tools.EzPlistHandler;
import com.ez08.tools.MapItem;
import com.ez08.tools.NetworkUtils;
import com.ez08.view.EzCustomView;
import com.ez08.view.ListTemplateAdapter;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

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
 * 自定义的列表控件
 */
public class EzGridView extends FrameLayout implements EzCustomView, XRecyclerView.LoadingListener {
    /**
     * Long-press menu dialog, kept in a field so the menu's click handler can dismiss it after
     * reporting the choice.
     */
    Dialog dialog = null;
    CallBack menuCallBack;
    String[] menuList;
    XRecyclerView recyclerView;
    TextView textView, errorView;
    int cell_layout, head_layout;
    String url, config;
    /**
     * ezRefreshType 1 turns on pull-to-refresh; ezNeedCache 1 lets httpRequest answer from a
     * stored response for the same paged URL.
     */
    Integer ezRefreshType, ezNeedCache;
    String defaultTip;
    private boolean ezLine;
    int divideLineColor;
    float divideLineHeight;
    List<MapItem> items;
    /**
     * Root map parsed from the config plist; it stays null if reading or parsing the asset fails,
     * and then rows are shown without merged keys.
     */
    MapItem plist;
    /**
     * Next page to request. At 0 the next non-empty response replaces the list, and each non-empty
     * response adds one.
     */
    public int mPage = 0;
    ListTemplateAdapter adapter;
    Callback<String> callback;
    private StartRefreshing startRefreshing;
    /**
     * Set once setContentData receives a URL string, so a later onAttachedToWindow does not start
     * another refresh.
     */
    boolean flag=false;

    public EzGridView(Context context) {
        super(context);
    }

    public EzGridView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.eztable_frame, this);
        recyclerView = (XRecyclerView) findViewById(R.id.recycler);
        textView = (TextView) findViewById(R.id.list_empty);
        errorView = (TextView) findViewById(R.id.error);
        final TypedArray mTypedArray = context.obtainStyledAttributes(attrs, ez08.com.R.styleable.EzView);
        cell_layout = mTypedArray.getResourceId(ez08.com.R.styleable.EzView_cell_layout, 0);
        head_layout = mTypedArray.getResourceId(ez08.com.R.styleable.EzView_head_layout, 0);
        // The URL is the global base followed by the ezUrl attribute; an ezDataUrl entry in the
        // plist replaces it below, with the same base.
        url = EZGlobalProperties.USER_URL + mTypedArray.getNonResourceString(ez08.com.R.styleable.EzView_ezUrl);
        config = mTypedArray.getNonResourceString(ez08.com.R.styleable.EzView_config);
        ezRefreshType = mTypedArray.getInteger(ez08.com.R.styleable.EzView_ezRefreshType, 0);
        ezNeedCache = mTypedArray.getInteger(ez08.com.R.styleable.EzView_ezNeedCache, 0);
        defaultTip = mTypedArray.getNonResourceString(ez08.com.R.styleable.EzView_default_tip);
        ezLine = mTypedArray.getBoolean(ez08.com.R.styleable.EzView_ezDrawLine, true);
        divideLineColor = mTypedArray.getResourceId(ez08.com.R.styleable.EzView_ezDivideLineColor, R.color.home_backgroundcolor);
        // Default thickness is 1dp converted to pixels for the current screen density.
        divideLineHeight = mTypedArray.getDimension(ez08.com.R.styleable.EzView_ezDivideLineHeight, TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources()
                        .getDisplayMetrics()));
        mTypedArray.recycle();

        if (defaultTip == null) {
            defaultTip = getResources().getString(R.string.default_tip);
        }
        textView.setText(defaultTip);

        if (head_layout != 0) {
            View header = LayoutInflater.from(getContext()).inflate(head_layout, null);
            recyclerView.addHeaderView(header);
        }

        items = new ArrayList<>();

        // IO, parser-setup and SAX errors are only printed, so the attribute values read above
        // stay in effect.
        SAXParserFactory factory = SAXParserFactory.newInstance();
        try {
            SAXParser saxparser;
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

            if (plist.getMap().get("ezRefreshType") != null) {
                ezRefreshType = Integer.parseInt(plist.getMap().get("ezRefreshType").toString());
            }

            if (plist.getMap().get("ezNeedCache") != null) {
                ezNeedCache = Integer.parseInt(plist.getMap().get("ezNeedCache").toString());
            }
            if (plist.getMap().get("ezDefaultCellLayout") != null) {
                // The plist names the layout by resource name, and the name is resolved to an id
                // in this package; getIdentifier yields 0 when no such layout exists.
                cell_layout = getContext().getResources().getIdentifier(
                        plist.getMap().get("ezDefaultCellLayout").toString(),
                        "layout", getContext().getPackageName());
            }
            if (plist.getMap().get("ezDataUrl") != null) {
                url = EZGlobalProperties.USER_URL + plist.getMap().get("ezDataUrl").toString();
            }
            plist.getMap().get("ezDefaultCellAction");
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }


        final GridLayoutManager mLayoutManager = new GridLayoutManager(getContext(), 3);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setRefreshProgressStyle(-1);
        recyclerView.setLoadingMoreProgressStyle(-1);
        recyclerView.setArrowImageView(R.drawable.iconfont_downgrey);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerGridItemDecoration(context, 4));
        recyclerView.setItemViewCacheSize(5);

        recyclerView.setLoadingListener(this);
        // Pull-to-refresh depends on ezRefreshType, while load-more is enabled below regardless.
        if (ezRefreshType == 1) {
            recyclerView.setPullRefreshEnabled(true);
        } else {
            recyclerView.setPullRefreshEnabled(false);
        }

        // The adapter is created here with the resolved cell layout, so the plist's layout choice
        // takes effect.
        recyclerView.setAdapter(adapter == null ? adapter = new ListTemplateAdapter(getContext(), cell_layout) : adapter);
        recyclerView.setLoadingMoreEnabled(true);
        adapter.setOnItemLongClickListener(new ListTemplateAdapter.MyItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, final int postion) {
                Log.e("onItemLongClick", postion + "");
                if (menuCallBack != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    DialogInterface.OnClickListener btnListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            // The adapter position is shifted down by one before indexing items.
                            // For example, a long press at position 3 reports p = 2 and
                            // items.get(2); which is the index into menuList.
                            menuCallBack.onMenuSelect(postion - 1, which, items.get(postion - 1));
                            dialog.dismiss();
                        }
                    };
                    builder.setItems(menuList, btnListener);
                    dialog = builder.create();
                    dialog.show();
                }
            }
        });
    }

    private void httpRequest(final String temp) {
        // When offline, no request is made: the error text is shown and the refresh indicator is
        // stopped.
        if (!NetworkUtils.isNetworkAvaliable(EZGlobalProperties.mApplication)) {
            Toast.makeText(EZGlobalProperties.mApplication, "当前网络不可用，请检查网络情况", Toast.LENGTH_SHORT).show();
            errorView.setText("当前网络不可用，请检查网络");
            errorView.setVisibility(VISIBLE);
            recyclerView.refreshComplete();
        } else if (EzCacheHelper.getInstance(getContext()).isCached(temp) && ezNeedCache == 1) {
            recyclerView.refreshComplete();
            Log.e("EzTableView", "hit -- >" + EzCacheHelper.getInstance(getContext()).get(temp));
            onSuccess(temp, EzCacheHelper.getInstance(getContext()).get(temp));
        } else {
            EZControllerApi api = RestApiCreater.createRestApi(temp, EZControllerApi.class);
            // The global token and cookie go with every request. The view processes the data
            // before the optional external callback is told.
            api.getController(EZGlobalProperties.token, EZGlobalProperties.cookie, new Callback<String>() {
                @Override
                public void success(String s, Response response) {
                    recyclerView.refreshComplete();
                    Log.e("EzTableView", "get");
                    onSuccess(temp, s);
                    if (callback != null) {
                        callback.success(s, response);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    recyclerView.refreshComplete();
                    if (callback != null) {
                        callback.failure(error);
                    }
                    // A 404 response shows nothing, and neither does a failure that has no
                    // response at all. Any other status shows a toast and the error text.
                    if (error != null && error.getResponse() != null) {
                        if (error.getResponse().getStatus() != 404) {
                            ToastUtil.show(getContext(), "请求失败，请下拉重试");
                            errorView.setText("请求失败，请下拉重试");
                            errorView.setVisibility(VISIBLE);
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // On the first attach with a URL, the list is made visible and refreshing is switched on.
        // After setContentData has taken a URL string, flag stops later attaches from doing this
        // again.
        if (url != null&&!flag) {
            recyclerView.setVisibility(VISIBLE);
            textView.setVisibility(GONE);
            errorView.setVisibility(GONE);
            recyclerView.setRefreshing(true);
        }
    }

    @Override
    public void setContentData(Object data) {
        // Any new content resets paging, so the next successful response counts as page 0.
        mPage = 0;
        if (data instanceof List) {
            items.clear();
            List<MapItem> temp = (List<MapItem>) data;
            for (MapItem s : temp) {
                // putAll lets plist keys overwrite row keys of the same name. For example, a row
                // with ezDefaultCellLayout=a and a plist with ezDefaultCellLayout=b ends up with
                // b.
                if (plist != null) s.getMap().putAll(plist.getMap());
            }
            items.addAll(temp);
            adapter.updateItems(items);
        } else if (data instanceof String) {
            items.clear();
            // A URL given here is stored as passed, without the global base prefix, and is then
            // loaded through the refreshing state.
            url = (String) data;
            if (url != null) {
                items.clear();
                adapter.clear();
                recyclerView.setVisibility(VISIBLE);
                textView.setVisibility(GONE);
                errorView.setVisibility(GONE);
                recyclerView.setRefreshing(true);
                flag=true;
            }
        } else {
            items.clear();
            if (data != null) {
                MapItem targetData = (MapItem) data;
                // A MapItem's ezDataUrl is requested directly, with no base prefix and no page
                // parameter. Its response reaches onSuccess with mPage 0, which calls back here
                // with the parsed list.
                url = targetData.getMap().get("ezDataUrl").toString();
                httpRequest(url);
            }
        }
    }

    /**
     * Appends a page. data must be a List of MapItem, and the same plist merge as in
     * setContentData is applied.
     */
    public void addContentData(Object data) {
        List<MapItem> temp = (List<MapItem>) data;
        for (MapItem s : temp) {
            if (plist != null) s.getMap().putAll(plist.getMap());
        }
        items.addAll(temp);
        adapter.updateItems(items);
    }

    /**
     * Single-row changes go straight to the adapter, not to items.
     */
    public void addItem(MapItem item, int postion) {
        adapter.addItem(item, postion);
    }

    public void removeItem(int postion) {
        adapter.removeItem(postion);
    }

    public void updateItem(MapItem item, int postion) {
        adapter.updateDataSetChanged(item, postion);
    }

    @Override
    public void onRefresh() {
        // The external hook runs first, before the error and empty views are hidden.
        if (startRefreshing != null) {
            startRefreshing.onRefresh();
        }
        Log.e("EzTableView", "onRefresh");
        textView.setVisibility(GONE);
        errorView.setVisibility(GONE);
        recyclerView.setVisibility(VISIBLE);
        recyclerView.setLoadingMoreEnabled(true);
        EzCacheHelper.getInstance(getContext()).clear(url);
        mPage = 0;
        // The page parameter is joined with ? or &, depending on whether a query already exists.
        // For example, list is requested as list?page=0 and list?a=1 as list?a=1&page=0. url
        // itself is unchanged.
        if (url != null) {
            // The page parameter is joined with ? or &, depending on whether a query already
            // exists. For example, list is requested as list?page=0 and list?a=1 as
            // list?a=1&page=0. url itself is unchanged.
            String temp;
            if (!url.contains("?")) {
                temp = url + "?page=" + Integer.toString(mPage);
            } else {
                temp = url + "&page=" + Integer.toString(mPage);
            }
            httpRequest(temp);
        }
    }

    @Override
    public void onLoadMore() {
        Log.e("EzTableView", "onLoadMore");
        if (url != null) {
            String temp;
            // As in onRefresh, the paged URL goes into a local, so url is unchanged. mPage was
            // advanced by onSuccess, so after two loaded pages the request ends in page=2.
            if (!url.contains("?")) {
                temp = url + "?page=" + Integer.toString(mPage);
            } else {
                temp = url + "&page=" + Integer.toString(mPage);
            }
            httpRequest(temp);
        } else {
            Log.e("onLoadMore", "false");
            // Without a URL there is nothing to page, so load-more is switched off.
            recyclerView.setLoadingMoreEnabled(false);
        }
    }

    public void setLoadingMoreEnabled(boolean state) {
        recyclerView.setLoadingMoreEnabled(state);
    }

    public void onSuccess(String url, String json) {
        recyclerView.setLoadingMoreEnabled(true);
        // A null body, or one starting with [] (optionally wrapped in newlines), counts as no more
        // data.
        if (json != null && !json.startsWith("\n[]\n") && !json.startsWith("[]")) {
            if (mPage == 0) {
                setContentData(EzParseJson2Map.paresJsonFromArray(json));
            } else {
                addContentData(EzParseJson2Map.paresJsonFromArray(json));
            }
            // mPage advances, and the body is cached under the paged URL, only for non-empty
            // responses. After pages 0 and 1 have loaded, the next request asks for page 2.
            mPage++;
            EzCacheHelper.getInstance(getContext()).put(url, json);
        } else {
            // An empty first page clears the rows and shows the default tip. An empty later page
            // leaves the shown rows as they are.
            if (mPage == 0) {
                items.clear();
                adapter.clear();
                recyclerView.setVisibility(VISIBLE);
                textView.setVisibility(VISIBLE);
                errorView.setVisibility(GONE);
            } else {
                Log.e("onLoadMore", "false");
            }
        }
    }

    public void addHeadView(View view) {
        recyclerView.addHeaderView(view);
    }

    public void setRefreshing(boolean flag) {
        if (recyclerView != null) {
            recyclerView.setRefreshing(flag);
        }
    }

    /**
     * Passed only to the adapter; the plist field used for merging rows is not changed.
     */
    public void setPlist(MapItem mapItem) {
        adapter.setPlist(mapItem);
    }

    public void setCallBack(Callback<String> callBack) {
        this.callback = callBack;
    }

    /**
     * The long-press menu appears only after a non-null callBack is set here.
     */
    public void setContentMenu(String[] list, CallBack callBack) {
        this.menuCallBack = callBack;
        this.menuList = list;
    }

    public void setStartRefreshing(StartRefreshing startRefreshing) {
        this.startRefreshing = startRefreshing;
    }

    /**
     * Called at the start of every onRefresh.
     */
    public interface StartRefreshing {
        void onRefresh();
    }

    public interface CallBack {
        void onMenuSelect(int p, int which, MapItem item);
    }
}
