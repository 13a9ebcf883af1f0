/*
 * Shows a vertical list of zone items that are fetched from a server endpoint, cached in the local
 * database and paged through that cache. A String passed to setContentData selects the JSON id and
 * time field names and the cache key, then starts a load either through the recycler's refresh
 * state or by calling onRefresh. onRefresh calls httpRequest, and its success path hands the body
 * to saveQzItem. saveQzItem writes the parsed rows to IMDao, reads a 20-row window back and passes
 * it to onSuccess. onLoadMore pages through the cache first and asks the server only when the
 * cache is used up. startIndex, flag, databaseUrl, idName and timeName are shared by all these
 * steps, so the String form of setContentData must run before any load.
 */
package com.ez08.module.newzone.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ez08.activity.EZControllerApi;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.chat.tools.ToastUtil;
import com.ez08.module.newzone.adapter.EzQzTableAdapter;
import com.ez08.module.newzone.bean.EzZoneItem;
import com.ez08.module.newzone.database.IMDao;
import com.ez08.net.http.RestApiCreater;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.tools.MapItem;
import com.ez08.tools.NetworkUtils;
import com.ez08.view.EzCustomView;
import com.ez08.view.LinearLayoutColorDivider;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import ez08.com.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 自定义表格封装类
 */
public class EzQzTableView extends FrameLayout implements EzCustomView, XRecyclerView.LoadingListener {
    private String TAG = getClass().getSimpleName();
    private Context mContext;
    private XRecyclerView recyclerView;
    private EzQzTableAdapter adapter;
    private TextView textView;
    private TextView errorView;
    private int cell_layout;
    private int head_layout;
    private String httpUrl;
    /**
     * Holds 1 when pull-to-refresh is on, in which case loads start by putting the recycler into
     * its refreshing state. Any other value turns pull-to-refresh off, and loads then call
     * onRefresh directly.
     */
    private Integer ezRefreshType;
    /**
     * Holds 0 to hide the load-more footer; any other value shows it. onRefresh and onSuccess
     * apply it again each time they run, so a footer that was turned off comes back on the next
     * load.
     */
    private Integer ezLoadMore;
    private Integer ezNeedCache;
    private String defaultTip;
    private boolean ezLine;
    private int divideLineColor;
    private float divideLineHeight;
    /**
     * Only matters when ezRefreshType is 1. When true, setContentData starts with the refresh
     * state; when false, it first shows up to 20 cached rows and uses no network.
     */
    private boolean firstRefresh;
    private IMDao dao;
    /**
     * Offset of the next cached row to read. It is sent to getQzHistory as the text
     * "start,start+20", so a value of 20 becomes "20,40".
     */
    private int startIndex = 0;
    /**
     * Set to true when a request fails with a response other than 404, or when a refresh returns
     * no rows. Set to false when rows are shown. onAttachedToWindow reloads only while this is
     * true, so a list that already shows data is not fetched again when it is reattached.
     */
    private boolean flag;
    private String config;
    private MapItem plist;

    private static boolean isLog = true;
    /**
     * Cache key for this list: httpUrl followed by the current uid. It keeps each user's rows for
     * the same endpoint apart, and it is also the value stored in every row's url column.
     */
    private String databaseUrl;
    /**
     * Name of the JSON field read as the row id, and sent as the paging parameter in onLoadMore.
     */
    private String idName;
    /**
     * Name of the JSON field holding the row time, in the yyyy-MM-dd HH:mm:ss format.
     */
    private String timeName;

    public EzQzTableView(Context context) {
        this(context, null);
    }

    public EzQzTableView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        View viewFrame = LayoutInflater.from(getContext()).inflate(R.layout.eztable_frame, this);
        recyclerView = (XRecyclerView) viewFrame.findViewById(R.id.recycler);
        textView = (TextView) viewFrame.findViewById(R.id.list_empty);
        errorView = (TextView) viewFrame.findViewById(R.id.error);

        // When an attribute is absent, the defaults are: refresh type 0, load more 1, cache 0,
        // divider drawn, a divider height of 1dp converted to pixels, and first refresh true.
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.EzQzTableView);
        cell_layout = attributes.getResourceId(R.styleable.EzQzTableView_qz_cell_layout, 0);
        head_layout = attributes.getResourceId(R.styleable.EzQzTableView_qz_head_layout, 0);
        httpUrl = attributes.getNonResourceString(R.styleable.EzQzTableView_qz_ezUrl);
        ezRefreshType = attributes.getInteger(R.styleable.EzQzTableView_qz_ezRefreshType, 0);
        ezLoadMore = attributes.getInteger(R.styleable.EzQzTableView_qz_ezLoadMore, 1);
        ezNeedCache = attributes.getInteger(R.styleable.EzQzTableView_qz_ezNeedCache, 0);
        defaultTip = attributes.getNonResourceString(R.styleable.EzQzTableView_qz_default_tip);
        ezLine = attributes.getBoolean(R.styleable.EzQzTableView_qz_ezDrawLine, true);
        divideLineColor = attributes.getResourceId(R.styleable.EzQzTableView_qz_ezDivideLineColor, R.color.home_backgroundcolor);
        divideLineHeight = attributes.getDimension(R.styleable.EzQzTableView_qz_ezDivideLineHeight, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
        firstRefresh = attributes.getBoolean(R.styleable.EzQzTableView_qz_first_refresh, true);
        // Recycle only after every attribute has been read, because the TypedArray must not be
        // used after this call.
        attributes.recycle();

        if (defaultTip == null) {
            defaultTip = getResources().getString(R.string.default_tip);
        }
        textView.setText(defaultTip);
        if (head_layout != 0) {
            View headerView = LayoutInflater.from(getContext()).inflate(head_layout, null);//引入头部
            recyclerView.addHeaderView(headerView);
        }
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setRefreshProgressStyle(-1);
        recyclerView.setLoadingMoreProgressStyle(-1);
        recyclerView.setArrowImageView(R.drawable.iconfont_downgrey);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(5);
        if (ezLine) {
            LinearLayoutColorDivider divider = new LinearLayoutColorDivider(getResources(), divideLineColor, (int) divideLineHeight, LinearLayoutManager.VERTICAL);
            recyclerView.addItemDecoration(divider);
        }
        // Pull-down and footer gestures call back into onRefresh and onLoadMore on this view.
        recyclerView.setLoadingListener(this);
        if (ezRefreshType == 1) {
            recyclerView.setPullRefreshEnabled(true);
        } else {
            recyclerView.setPullRefreshEnabled(false);
        }
        // adapter is still null at this point, so a new adapter is built with the cell_layout read
        // from the attributes.
        recyclerView.setAdapter(adapter == null ? adapter = new EzQzTableAdapter(getContext(), cell_layout) : adapter);
        if (ezLoadMore == 0) {
            recyclerView.setLoadingMoreEnabled(false);
        } else {
            recyclerView.setLoadingMoreEnabled(true);
        }
        dao = IMDao.newInstance(mContext);
        // Starting with flag false means attaching to a window loads nothing until setContentData
        // has run.
        flag = false;
    }

    /**
     * 设置列表布局文件
     *
     * @param resoureId
     */
    public void setCell_layout(int resoureId) {
        cell_layout = resoureId;
    }

    /**
     * 设置头部布局文件
     *
     * @param resoureId
     */
    public void setHead_layout(int resoureId) {
        head_layout = resoureId;
    }

    /**
     * 设置url地址
     *
     * @param url
     */
    public void setHttpUrl(String url) {
        httpUrl = url;
    }

    /**
     * 设置刷新类型
     *
     * @param type
     */
    public void setEzRefreshType(int type) {
        ezRefreshType = type;
    }

    /**
     * 设置是否支持分页
     *
     * @param type 0为false，1为true
     */
    public void setEzLoadMore(int type) {
        ezLoadMore = type;
    }

    public void setEzNeedCache(int type) {
        ezNeedCache = type;
    }

    /**
     * 如果后台没有数据 或者没有请求到数据
     *
     * @param text
     */
    public void setDefaultTip(String text) {
        defaultTip = text;
    }

    /**
     * 设置是否绘制分割线
     *
     * @param flag
     */
    public void setEzLine(boolean flag) {
        ezLine = flag;
    }

    /**
     * 设置分割线的颜色
     *
     * @param resoureId
     */
    public void setDivideLineColor(int resoureId) {
        divideLineColor = resoureId;
    }

    /**
     * 设置分割线的高度
     *
     * @param height
     */
    public void setDivideLineHeight(float height) {
        divideLineHeight = height;
    }

    /**
     * 设置是够需要第一次加载的动画
     *
     * @param flag
     */
    public void setFirstRefresh(boolean flag) {
        firstRefresh = flag;
    }

    public void addHeader(View view) {
        recyclerView.addHeaderView(view);
    }

    /**
     * temp is the path after userapi/, with any query string included. isPullTorefresh makes
     * saveQzItem replace the cache, and isLoadMore makes every exit close the load-more footer.
     */
    private void httpRequest(final String temp, final boolean isPullTorefresh, final boolean isLoadMore) {
        if (!NetworkUtils.isNetworkAvaliable(EZGlobalProperties.mApplication)) {
            Toast.makeText(EZGlobalProperties.mApplication, "当前网络不可用，请检查网络情况", Toast.LENGTH_SHORT).show();
            errorView.setText("当前网络不可用，请检查网络");
            errorView.setVisibility(View.VISIBLE);
            // Without a network, no request is made. The refresh animation and a pending load
            // more footer are closed.
            recyclerView.refreshComplete();
            if (isLoadMore) {
                recyclerView.loadMoreComplete();
            }
        } else {
            // For example, temp "qz-items-like?fid=88" requests USER_URL +
            // "userapi/qz-items-like?fid=88", sending the global token and cookie.
            EZControllerApi api = RestApiCreater.createRestApi(EZGlobalProperties.USER_URL + "userapi/" + temp, EZControllerApi.class);
            api.getController(EZGlobalProperties.token, EZGlobalProperties.cookie, new Callback<String>() {
                @Override
                public void success(String s, Response response) {
                    // The refresh indicator is closed before parsing. On the success path,
                    // saveQzItem itself closes the footer, so here the footer is closed only when
                    // parsing throws.
                    recyclerView.refreshComplete();
                    try {
                        saveQzItem(s, isPullTorefresh, isLoadMore);

                    } catch (Exception e) {
                        e.printStackTrace();
                        if (isLoadMore) {
                            recyclerView.loadMoreComplete();
                        }
                        ToastUtil.show(getContext(), "请求失败，请下拉重试");
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    recyclerView.refreshComplete();
                    if (isLoadMore) {
                        recyclerView.loadMoreComplete();
                    }
                    // A 404, or an error with no response at all, shows no message and leaves flag
                    // unchanged, so attaching again does not retry.
                    if (error != null && error.getResponse() != null) {
                        if (error.getResponse().getStatus() != 404) {
                            flag = true;
                            ToastUtil.show(getContext(), "请求失败，请下拉重试");
                            errorView.setText("请求失败，请下拉重试");
                            errorView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        }
    }


    /**
     * 取数据库中时间最早的一条数据的id，作为继续向服务器请求的起点
     */
    private String getDatabaseLastDataNid() {
        String nid = null;
        // A null limit reads every cached row for this key, not just a 20-row window.
        List<EzZoneItem> ezItems = dao.getQzHistory("url", new String[]{databaseUrl}, null);
        if (ezItems != null && ezItems.size() != 0) {
            // Collections.min keeps the row with the smallest time, and returns null when the
            // cache is empty. If several rows share that time, the row it picks depends on list
            // order.
            EzZoneItem ezZoneItem = Collections.min(ezItems, new Comparator<EzZoneItem>() {
                @Override
                public int compare(EzZoneItem lhs, EzZoneItem rhs) {
                    return (lhs.getTime() > rhs.getTime() ? 1 : (lhs.getTime() < rhs.getTime() ? -1 : 0));
                }
            });
            nid = ezZoneItem.getNid();
        }
        return nid;
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A reattached view reloads only when a URL is set and the last load failed or came back
        // empty.
        if (httpUrl != null && flag) {
            recyclerView.setVisibility(View.VISIBLE);
            textView.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
            if (ezRefreshType == 1) {
                recyclerView.setRefreshing(true);//执行下拉刷新操作
            } else {
                onRefresh();
            }
        }
    }

    @Override
    public void setContentData(Object data) {
        // onSuccess also comes here, with the fetched list, so this branch replaces all adapter
        // items.
        if (data instanceof List) {
            List<EzZoneItem> temp = (List<EzZoneItem>) data;
            adapter.updateItems(temp);
        } else if (data instanceof String) {
            httpUrl = (String) data;
            // The checks run in order. A URL containing "qz-items-comment" gives idName "cid" and
            // timeName "comment_time". Any URL that matches neither pattern uses "nid" and "time".
            if (httpUrl.contains("qz-items-like")) {
                idName = "fid";
                timeName = "flagged_time";
            } else if (httpUrl.contains("qz-items-comment")) {
                idName = "cid";
                timeName = "comment_time";
            } else {
                idName = "nid";
                timeName = "time";
            }
            databaseUrl = httpUrl + EzAuthHelper.getUid();
            if (httpUrl != null) {
                adapter.clear();
                recyclerView.setVisibility(View.VISIBLE);
                textView.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                if (ezRefreshType == 1) {//滑动刷新
                    if (firstRefresh) {
                        recyclerView.setRefreshing(true);//正在刷新的动画
                    } else {
                        // With no startup animation, the first window "0,20" is read from the
                        // cache. If it holds rows, startIndex becomes their count (for example 20)
                        // and they are shown without a request. If it is empty, loading starts
                        // through the refresh state.
                        startIndex = 0;
                        List<EzZoneItem> ezItems = dao.getQzHistory("url", new String[]{databaseUrl},
                                startIndex + "," + (startIndex + 20));
                        if (ezItems.size() == 0) {
                            flag = false;
                            recyclerView.setRefreshing(true);
                        } else {
                            startIndex = ezItems.size();
                            onSuccess(ezItems, false);
                        }
                    }
                } else {
                    onRefresh();
                }
            }
        }
    }

    /**
     * 添加更多的适配数据
     *
     * @param data
     */
    private void addContentData(Object data) {
        // Appends the rows to the adapter without clearing the current items.
        List<EzZoneItem> temp = (List<EzZoneItem>) data;
        adapter.updateItemsNoClear(temp);
    }

    public void addItem(EzZoneItem item, int position) {
        adapter.addItem(item, position);
    }

    public void removeItem(int position) {
        adapter.removeItem(position);
    }

    public void updateItem(EzZoneItem item, int position) {
        adapter.updateDataSetChanged(item, position);
    }

    /**
     * Besides replacing the items, this shows the empty tip when the list is empty and hides it
     * otherwise.
     */
    public void updateItems(List<EzZoneItem> list) {
        adapter.updateItems(list);
        if (list.size() != 0) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRefresh() {
        textView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        if (ezLoadMore == 0) {
            recyclerView.setLoadingMoreEnabled(false);
        } else {
            recyclerView.setLoadingMoreEnabled(true);
        }
        if (httpUrl != null) {
            // The reset to 0 and the isPullTorefresh flag together make saveQzItem clear this
            // key's cache and read the first window again.
            startIndex = 0;
            httpRequest(httpUrl, true, false);
        }
    }

    @Override
    public void onLoadMore() {
        // The cache is read first. From startIndex 20 it asks for "20,40"; if 15 rows come back,
        // startIndex becomes 35 and those rows are appended.
        List<EzZoneItem> ezItems = dao.getQzHistory("url", new String[]{databaseUrl},
                startIndex + "," + (startIndex + 20));
        startIndex += ezItems.size();
        if (ezItems != null && ezItems.size() != 0) {//先从数据库去读取
            addContentData(ezItems);
            recyclerView.loadMoreComplete();
        } else {
            if (httpUrl != null) {
                // Once the cache is used up, the id of the earliest cached row is sent as a paging
                // parameter. For example, httpUrl "qz-items-like" with id "88" requests
                // "qz-items-like?fid=88", and "&" is used instead when the URL already has a
                // query.
                String nid = getDatabaseLastDataNid();
                if (!TextUtils.isEmpty(nid)) {
                    if (httpUrl.contains("?")) {
                        httpRequest(httpUrl + "&" + idName + "=" + nid, false, true);//开始异步加载
                    } else {
                        httpRequest(httpUrl + "?" + idName + "=" + nid, false, true);//开始异步加载
                    }
                } else {
                    // With no cached row there is nothing to page from, so the footer is simply
                    // closed.
                    recyclerView.loadMoreComplete();
                }
            } else {
                recyclerView.setLoadingMoreEnabled(false);
            }
        }
    }

    public void saveQzItem(String json, boolean isPullTorefresh, boolean isLoadMore) throws Exception {
        // A body of "[]", or one starting with a newline, "[]" and a newline, counts as no data
        // and goes to the else branch.
        if (json != null && !json.startsWith("\n[]\n") && !json.startsWith("[]")) {
            JSONArray jsonArray = new JSONArray(json);
            List<EzZoneItem> items = new ArrayList<EzZoneItem>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String time = jsonObject.optString(timeName);
                // The pattern is parsed in the device's default time zone. Dividing the result by
                // 1000 turns milliseconds into whole seconds, dropping any remainder.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // optString gives "" for a missing time field, so parse throws. That aborts the
                // loop before any row is cached. The exception reaches success(), which reports
                // it.
                Date d = sdf.parse(time);
                EzZoneItem item = new EzZoneItem(jsonObject.optString(idName), d.getTime() / 1000,
                        jsonObject.optString("field_qz_recipient_id"), jsonObject.optString("field_qz_recipient_type"),
                        jsonObject.optString("uid"), 2, jsonObject.toString(), databaseUrl);
                items.add(item);
            }
            // The cache is cleared only after the whole array has parsed, so a parse failure
            // leaves the old rows in place.
            if (isPullTorefresh) {
                dao.clearDatabase("url", new String[]{databaseUrl});//刷新之前先清空
            }
            for (EzZoneItem item : items) {
                dao.insertItem(item);
            }
            // The rows are read back from the cache rather than taken from the response, so the
            // list follows the order returned by getQzHistory. On a refresh, startIndex is 0 and
            // this returns the first 20 rows.
            List<EzZoneItem> ezItems = dao.getQzHistory("url", new String[]{databaseUrl},
                    startIndex + "," + (startIndex + 20));
            if (isLoadMore) {
                startIndex += ezItems.size();//如果是上拉加载，那么索引加上本次取出的条数
                recyclerView.loadMoreComplete();
            }
            if (isPullTorefresh) {//如果是第一刷新的话
                // After a refresh, the next cache read starts right after the rows just shown: 20
                // rows shown means startIndex 20.
                startIndex = ezItems.size();
            }
            onSuccess(ezItems, isLoadMore);
        } else {
            if (isLoadMore) {
                recyclerView.loadMoreComplete();
            }
            // The empty tip appears only when the adapter holds no items and the recycler has
            // exactly two child views.
            if (adapter.getList() == null || adapter.getList().size() == 0) {
                if (recyclerView.getChildCount() == 2) {
                    textView.setVisibility(View.VISIBLE);
                }
            }
        }
    }


    public void onSuccess(List<EzZoneItem> datas, boolean isLoadMore) {
        if (ezLoadMore == 0) {
            recyclerView.setLoadingMoreEnabled(false);
        } else {
            recyclerView.setLoadingMoreEnabled(true);
        }
        // If a load-more window comes back empty, nothing changes. If a refresh comes back empty,
        // the list is cleared, the empty tip is shown and flag is set so the next attach retries.
        if (datas != null && datas.size() != 0) {
            flag = false;
            if (!isLoadMore) {
                setContentData(datas);
            } else {
                addContentData(datas);
            }
        } else {
            if (!isLoadMore) {
                flag = true;
                adapter.clear();
                recyclerView.setVisibility(View.VISIBLE);
                textView.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
            }
        }
    }


    /**
     * The map is only passed on to the adapter; the plist field of this view is not assigned.
     */
    public void setPlist(MapItem plist) {
        adapter.setPlist(plist);
    }
}
