/*
 * A paged, pull-to-refresh list that fetches a JSON array from a URL, turns it into MapItem rows
 * and shows them through a ListTemplateAdapter in an XRecyclerView, with separate empty and error
 * texts. Setup happens in the attribute constructor, which inflates the frame, reads XML
 * attributes and then lets an asset plist set refresh, cache, cell layout and URL; the
 * one-argument constructor sets up nothing beyond the frame itself. Loading runs through
 * XRecyclerView's callbacks: onRefresh requests page 0, onLoadMore requests the current mPage, and
 * httpRequest answers each page from the cache or the network. onSuccess then replaces or appends
 * rows and advances mPage. items mirrors the adapter's rows so that long-click menu positions can
 * be mapped to a row.
 */
package com.ex.app.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ex.app.R;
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
import com.ez08.view.LinearLayoutColorDivider;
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

public class EzCollectionView extends FrameLayout implements EzCustomView, XRecyclerView.LoadingListener {
    //加载更多页page
    public int mPage = 0;
    /**
     * Set when setContentData receives a URL string, which stops onAttachedToWindow from starting
     * its own refresh.
     */
    boolean flag = false;
    /**
     * The open long-click menu, dismissed after a choice.
     */
    Dialog dialog = null;
    /**
     * An external listener, told only of network results and not of cache hits.
     */
    Callback<String> callback;
    CallBack menuCallBack;
    String[] menuList;
    private StartRefreshing startRefreshing;
    private boolean ezLine;
    XRecyclerView recyclerView;
    TextView textView, errorView;
    /**
     * Layout resource ids; 0 means none.
     */
    int cell_layout, head_layout;
    String url, config;
    /**
     * A value of 1 enables pull-to-refresh and reading cached responses, respectively.
     */
    Integer ezRefreshType, ezNeedCache;
    String defaultTip;
    /**
     * Rows as handed to the adapter, with plist entries merged in; long-click menu positions index
     * this list.
     */
    List<MapItem> items;
    MapItem plist;
    ListTemplateAdapter adapter;

    public EzCollectionView(Context context) {
        super(context);

    }
    public EzCollectionView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // The frame must be inflated before the lookups below, which return its children.
        LayoutInflater.from(getContext()).inflate(R.layout.eztable_frame, this);
        recyclerView = (XRecyclerView) findViewById(R.id.recycler);
        textView = (TextView) findViewById(R.id.list_empty);
        errorView = (TextView) findViewById(R.id.error);


        TypedArray a = context.obtainStyledAttributes(attrs, ez08.com.R.styleable.EzView);

        cell_layout = a.getResourceId(ez08.com.R.styleable.EzView_cell_layout, 0);
        head_layout = a.getResourceId(ez08.com.R.styleable.EzView_head_layout, 0);

        // The attribute path is appended to the global base URL.
        url = EZGlobalProperties.USER_URL + a.getNonResourceString(ez08.com.R.styleable.EzView_ezUrl);
        config = a.getNonResourceString(ez08.com.R.styleable.EzView_config);

        ezRefreshType = a.getInteger(ez08.com.R.styleable.EzView_ezRefreshType, 0);//0不需要刷新，1需要刷新
        ezNeedCache = a.getInteger(ez08.com.R.styleable.EzView_ezNeedCache, 0);//0不需要缓存，1需要缓存

        defaultTip = a.getNonResourceString(ez08.com.R.styleable.EzView_default_tip);
        ezLine = a.getBoolean(ez08.com.R.styleable.EzView_ezDrawLine, true);
        a.recycle();    //回收内存资源

        if (defaultTip == null) {
            defaultTip = getResources().getString(R.string.default_tip);
        }

        textView.setText(defaultTip);

        if (head_layout != 0) {
            // The header is inflated without a parent and added above the rows.
            View headView = LayoutInflater.from(getContext()).inflate(head_layout, null);
            recyclerView.addHeaderView(headView);
        }


        items = new ArrayList<>();
        //plist解析
        SAXParserFactory factory = SAXParserFactory.newInstance();
        try {
            SAXParser saxparser = factory.newSAXParser();
            EzPlistHandler plistHandler = new EzPlistHandler();
            // config must name an asset file. Plist values override the XML attributes. An
            // IOException or parse failure leaves plist null, and rows then get no plist entries.
            InputStream in = context.getAssets().open(config);
            try {
                saxparser.parse(in, plistHandler);
            } finally {
                in.close();
            }
            plist = plistHandler.getMapResult();

            // Plist numbers go through Integer.parseInt, and the cell layout is looked up by
            // resource name in this app's package, where an unknown name yields 0.
            if (plist.getMap().get("ezRefreshType") != null)
                ezRefreshType = Integer.parseInt(plist.getMap().get("ezRefreshType").toString());
            if (plist.getMap().get("ezNeedCache") != null)
                ezNeedCache = Integer.parseInt(plist.getMap().get("ezNeedCache").toString());
            if(plist.getMap().get("ezDefaultCellLayout")!=null)
                cell_layout = getContext().getResources().getIdentifier(plist.getMap().get("ezDefaultCellLayout").toString(), "layout", getContext().getPackageName());
            if (plist.getMap().get("ezDataUrl") != null)
                url = EZGlobalProperties.USER_URL + plist.getMap().get("ezDataUrl").toString();
            plist.getMap().get("ezDefaultCellAction");
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);

        recyclerView.setRefreshProgressStyle(-1);//默认原型加载
        recyclerView.setLoadingMoreProgressStyle(-1);
        recyclerView.setArrowImageView(R.drawable.iconfont_downgrey);

        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(5);
        if (ezLine) {
            LinearLayoutColorDivider lld = new LinearLayoutColorDivider(
                    getResources(), R.color.home_backgroundcolor,
                    R.dimen.vertical_divide,
                    LinearLayoutManager.VERTICAL);
            recyclerView.addItemDecoration(lld);
        }
        // This view receives the refresh and load-more callbacks handled below.
        recyclerView.setLoadingListener(this);

        // Pull-to-refresh is on only for type 1, while load-more is enabled regardless.
        if (ezRefreshType == 1) {
            //可以刷新

            recyclerView.setPullRefreshEnabled(true);
        } else {
            recyclerView.setPullRefreshEnabled(false);
        }
        // The adapter is created here, after the plist step, so a cell layout from the plist takes
        // effect.
        recyclerView.setAdapter(adapter == null ? adapter = new ListTemplateAdapter(getContext(), cell_layout) : adapter);
        recyclerView.setLoadingMoreEnabled(true);

        adapter.setOnItemLongClickListener(new ListTemplateAdapter.MyItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, final int postion) {
                Log.e("onItemLongClick", "" + postion);
                // The menu is shown only after setContentMenu has supplied a callback.
                if (menuCallBack != null) {
                    AlertDialog.Builder bl = new AlertDialog.Builder(getContext());

                    DialogInterface.OnClickListener clistener = new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialogInterface, int which) {
                            // The adapter position is shifted down by one before indexing items,
                            // so a long click at position 3 reports position 2 and items.get(2).
                            menuCallBack.onMenuSelect(postion - 1, which, items.get(postion - 1));
                            dialog.dismiss();

                        }
                    };
                    bl.setItems(menuList, clistener);
                    dialog = bl.create();
                    dialog.show();

                }

            }
        });

    }

    /**
     * Sends one page request. With no network it shows the error text and ends the refresh. With
     * caching on and a stored body for this exact URL, it replays that body through onSuccess at
     * once. Otherwise it issues the request with the global token and cookie and handles the
     * answer in the callback.
     */
    private void httpRequest(final String temp) {
        //当网络不可用时
        if (!NetworkUtils.isNetworkAvaliable(EZGlobalProperties.mApplication)) {
            Toast.makeText(EZGlobalProperties.mApplication, "当前网络不可用，请检查网络情况", Toast.LENGTH_SHORT).show();
            errorView.setText("当前网络不可用，请检查网络");
            errorView.setVisibility(View.VISIBLE);
            recyclerView.refreshComplete();
        } else {
            // The cache key is the full request URL, including its page parameter.
            if (EzCacheHelper.getInstance(getContext()).isCached(temp) && ezNeedCache == 1) {
                recyclerView.refreshComplete();


                Log.e("EzTableView", "hit -- >" + EzCacheHelper.getInstance(getContext()).get(temp));
                // Cache hits skip the external callback.
                onSuccess(temp, EzCacheHelper.getInstance(getContext()).get(temp));


            } else {
                EZControllerApi viewcreater = RestApiCreater.createRestApi(temp, EZControllerApi.class);
                viewcreater.getController(EZGlobalProperties.token, EZGlobalProperties.cookie, new Callback<String>() {
                    @Override
                    public void success(String s, Response response) {
                        //加载完成
                        recyclerView.refreshComplete();
                        Log.e("EzTableView", "get");
                        onSuccess(temp, s);
                        //回调
                        if (callback != null)
                            callback.success(s, response);
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        //加载完成
                        recyclerView.refreshComplete();
                        //回调
                        if (callback != null)
                            callback.failure(retrofitError);
                        // Error text is shown only when a response exists and its status is not
                        // 404; a failure without a response, or a 404, only ends the refresh.
                        if (retrofitError != null && retrofitError.getResponse() != null && retrofitError.getResponse().getStatus() != 404) {
                            ToastUtil.show(getContext(), "请求失败，请下拉重试");
                            errorView.setText("请求失败，请下拉重试");
                            errorView.setVisibility(View.VISIBLE);
                        }

                    }
                });
            }

        }
    }

    /**
     * Runs on each attach while a URL is known and setContentData has not supplied one, making the
     * list visible and putting it into its refreshing state.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();


        if (url != null && !flag) {
            //第一次刷新
            recyclerView.setVisibility(VISIBLE);
            textView.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
            recyclerView.setRefreshing(true);
        }
    }

    /**
     * Resets paging, then handles three kinds of data: a List replaces the rows, a String becomes
     * the new base URL and starts a refresh, and any other non-null value is taken as a MapItem
     * whose ezDataUrl is requested at once.
     */
    public void setContentData(Object data) {
        mPage = 0;
        if (data instanceof List) {
            items.clear();
            List<MapItem> temp = (List<MapItem>) data;
            for (MapItem item : temp) {
                // putAll lets plist entries overwrite same-named keys in each row.
                if (plist != null) item.getMap().putAll(plist.getMap());
            }
            items.addAll(temp);
            adapter.updateItems(items);
        } else if (data instanceof String) {
            items.clear();
            // Used as given, without the global base URL prefix.
            url = (String) data;
            if (url != null) {
                items.clear();
                adapter.clear();
                recyclerView.setVisibility(VISIBLE);
                textView.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                recyclerView.setRefreshing(true);
                flag = true;
            }

        } else {
            items.clear();
            if (data != null) {
                MapItem targetData = (MapItem) data;
                // This URL is requested without a page parameter, yet its success still counts as
                // page 0, so mPage ends at 1.
                url = targetData.getMap().get("ezDataUrl").toString();


                httpRequest(url);

            }

        }
    }

    /**
     * Appends a page; data must be a List of MapItem, and each row is merged with the plist in the
     * same way as setContentData's rows.
     */
    public void addContentData(Object data) {
        List<MapItem> temp = (List<MapItem>) data;
        for (MapItem item : temp) {
            if (plist != null) item.getMap().putAll(plist.getMap());
        }
        items.addAll(temp);
        adapter.updateItems(items);
    }


    /**
     * These change the adapter, and the items list that the long-click menu indexes follows it.
     */
    public void addItem(MapItem item, int position) {
        adapter.addItem(item, position);
        items.clear();
        items.addAll(adapter.getList());
    }

    public void removeItem(int position) {
        adapter.removeItem(position);
        items.clear();
        items.addAll(adapter.getList());
    }

    public void updateItem(MapItem item, int position) {
        adapter.updateDataSetChanged(item, position);
    }

    /**
     * 接口回调
     */
    public interface CallBack {
        void onMenuSelect(int position, int which, MapItem item);
    }
    public interface StartRefreshing {
        void onRefresh();
    }

    /**
     * Tells the startRefreshing listener first, resets the views and paging, asks the cache to
     * clear the base URL, then requests page 0.
     */
    @Override
    public void onRefresh() {

        if (startRefreshing != null) startRefreshing.onRefresh();

        Log.e("EzTableView", "onRefresh");
        textView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        recyclerView.setVisibility(VISIBLE);
        recyclerView.setLoadingMoreEnabled(true);
        EzCacheHelper.getInstance(getContext()).clear(url);

        mPage = 0;
        if (url != null) {
            // For example "list" is requested as "list?page=0" and "list?a=1" as "list?a=1&page=0".
            // url itself is unchanged, so later pages build on the base: page 1 is "list?page=1".
            String temp;
            if (!url.contains("?")) {
                temp = url + "?page=" + Integer.toString(mPage);
            } else {
                temp = url + "&page=" + Integer.toString(mPage);
            }
            httpRequest(temp);
        }

    }

    /**
     * Requests the page in mPage, which onSuccess has already moved past the last loaded page;
     * after page 0 it is 1, so the request asks for page=1. Without a URL, load-more is switched
     * off.
     */
    @Override
    public void onLoadMore() {

        Log.e("EzTableView", "onLoadMore");
        if (url != null) {
            String temp;
            if (!url.contains("?")) {
                temp = url + "?page=" + Integer.toString(mPage);
            } else {
                temp = url + "&page=" + Integer.toString(mPage);
            }
            httpRequest(temp);
        } else {
            Log.e("onLoadMore", "false");
            recyclerView.setLoadingMoreEnabled(false);
        }
    }

    public void setLoadingMoreEnabled(boolean b) {
        recyclerView.setLoadingMoreEnabled(b);
    }

    /**
     * Handles a page body from the network or the cache. A null body or one starting with "[]"
     * counts as empty: on page 0 it clears the list and shows the empty text, and on later pages
     * nothing changes and mPage stays put. Any other body is parsed as a JSON array, replaces the
     * rows on page 0 or is appended otherwise, advances mPage and is cached under the page URL.
     */
    public void onSuccess(String temp, String s) {
        recyclerView.setLoadingMoreEnabled(true);
        if (s == null || s.startsWith("\n[]\n") || s.startsWith("[]")) {
            if (mPage == 0) {
                //空数据
                items.clear();
                adapter.clear();
                recyclerView.setVisibility(VISIBLE);
                textView.setVisibility(VISIBLE);
                errorView.setVisibility(View.GONE);
            } else {
                //其它页
                Log.e("onLoadMore", "false");
            }
        } else {
            //返回数据转换成ContentData（）
            if (mPage == 0) {
                // setContentData resets mPage to 0, so the increment below leaves it at 1.
                setContentData(EzParseJson2Map.paresJsonFromArray(s));
            } else {
                addContentData(EzParseJson2Map.paresJsonFromArray(s));
            }
            mPage++;
            // Stored under the page URL, the same key httpRequest checks when caching is on.
            EzCacheHelper.getInstance(getContext()).put(temp, s);
        }
    }

    /**
     * 添加View;
     *
     * @param view 需要添加的View
     */
    public void addHeadView(View view) {
        recyclerView.addHeaderView(view);
    }

    public void setRefreshing(boolean b) {
        // recyclerView is null when the one-argument constructor was used.
        if (recyclerView != null) {
            recyclerView.setRefreshing(b);
        }
    }

    /**
     * Only the adapter gets this plist; the plist that setContentData merges into rows is
     * unchanged.
     */
    public void setPlist(MapItem plist) {
        adapter.setPlist(plist);
    }

    //外部接收回调
    public void setCallBack(Callback<String> callBack) {
        callback = callBack;
    }

    /**
     * Both the labels and the callback are needed for the long-click menu, and which is the index
     * of the chosen label.
     */
    public void setContentMenu(String[] list, CallBack callBack) {
        menuCallBack = callBack;
        menuList = list;
    }

    /**
     * Called at the start of every onRefresh.
     */
    public void setStartRefreshing(StartRefreshing startRefreshing) {
        this.startRefreshing = startRefreshing;
    }
}
