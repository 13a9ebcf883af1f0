/*
 * Shows a vertical list of MapItem rows, filled either from data handed in or from a paged HTTP
 * endpoint, with optional pull-to-refresh, load-more, a reply cache and a long-press menu. The
 * constructor reads XML attributes, lets values from a plist asset override them, and builds the
 * list and its adapter. Attaching to a window or a refresh calls onRefresh, which requests page 0,
 * while onLoadMore requests the next page. Both go through httpRequest, whose replies reach
 * onSuccess, which replaces rows through setContentData or appends them through addContentData.
 * The items field mirrors the adapter's rows and mPage tracks the last page asked for.
 */
package com.ez08.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ez08.activity.EZControllerApi;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.auth.activity.LoginActivity;
import com.ez08.module.chat.tools.ToastUtil;
import com.ez08.net.http.RestApiCreater;
import com.ez08.tools.DiaLogProgressUtils;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.tools.EzActionHelper;
import com.ez08.tools.EzCacheHelper;
import com.ez08.tools.EzParseJson2Map;
import com.ez08.tools.EzPlistHandler;
import com.ez08.tools.MapItem;
import com.ez08.tools.NetworkUtils;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import ez08.com.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class EzTableView extends FrameLayout implements EzCustomView, XRecyclerView.LoadingListener {

    /**
     * Page number of the latest request; 0 means a refresh, onLoadMore raises it before asking,
     * and a failed or offline load-more lowers it again so the next attempt asks for the same
     * page.
     */
    public int mPage = 0;
    /**
     * Set once setContentData has received an address string; after that, attaching to a window no
     * longer starts its own load.
     */
    boolean flag = false;
    /**
     * Kept in a field so the menu's click listener can dismiss the dialog that shows the menu.
     */
    Dialog dialog = null;

    public interface CallBack {
        void onMenuSelect(int i, int j, MapItem item);// i- 选择的是第i个item，j表示是第j个选项（比如菜单有2项）
    }

    public interface OnStartRefreshing {
        void onRefresh();
    }

    /**
     * 获取所有的数据
     *
     * @return
     */
    public List<MapItem> getAllData() {
        return adapter.getList();
    }

    XRecyclerView recyclerView;

    ViewGroup emptyLayot;

    TextView errorView;

    int cell_layout;

    int head_layout;
    /**
     * Full request address without the page parameter; attribute and plist values get
     * EZGlobalProperties.USER_URL prepended, while strings and MapItems passed to setContentData
     * are used as they stand.
     */
    String url;
    String config;
    /**
     * 1 enables pull-to-refresh; ezLoadMore 0 turns load-more off (default 1); ezNeedCache 1 lets
     * a cached reply show before the network answers.
     */
    Integer ezRefreshType;
    Integer ezLoadMore;
    Integer ezNeedCache;
    String defaultTip;
    private boolean ezLine;

    int divideLineColor;
    float divideLineHeight;

    /**
     * Mirror of the adapter's rows, used by the long-press menu to pass the chosen MapItem;
     * addItem and removeItem copy the adapter's list back into it.
     */
    List<MapItem> items;
    /**
     * Key-value map parsed from the config asset; setContentData and addContentData copy all its
     * entries into each incoming row, overwriting row keys of the same name. Stays null if reading
     * or parsing the asset fails.
     */
    MapItem plist;
    ListTemplateAdapter adapter;
    CallBack menuCallBack;
    String[] menuList;
    //下拉刷新回调
    private OnStartRefreshing startRefreshing;

    /**
     * Builds no children: recyclerView, adapter and items stay null, so the other methods need a
     * view made by the attribute constructor.
     */
    public EzTableView(Context context) {
        super(context);
    }

    public EzTableView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this as the parent makes the recycler, empty layout and error text
        // children of this FrameLayout.
        View frame = LayoutInflater.from(getContext()).inflate(R.layout.eztable_frame1, this);

        recyclerView = (XRecyclerView) frame.findViewById(R.id.recycler);
        emptyLayot = (ViewGroup) frame.findViewById(R.id.empty_layout);
        errorView = (TextView) frame.findViewById(R.id.error);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.EzView);
        cell_layout = typedArray.getResourceId(R.styleable.EzView_cell_layout, 0);
        head_layout = typedArray.getResourceId(R.styleable.EzView_head_layout, 0);
        url = typedArray.getNonResourceString(R.styleable.EzView_ezUrl);
        if (url != null) {
            url = EZGlobalProperties.USER_URL + url;
        }
        config = typedArray.getNonResourceString(R.styleable.EzView_config);
        ezRefreshType = typedArray.getInteger(R.styleable.EzView_ezRefreshType, 0);
        ezLoadMore = typedArray.getInteger(R.styleable.EzView_ezLoadMore, 1);//默认为1，有加载更多
        ezNeedCache = typedArray.getInteger(R.styleable.EzView_ezNeedCache, 0);
        defaultTip = typedArray.getNonResourceString(R.styleable.EzView_default_tip);
        ezLine = typedArray.getBoolean(R.styleable.EzView_ezDrawLine, true);
        // The divider colour is kept as a resource id, and the height defaults to 1dp converted to
        // pixels for this screen.
        divideLineColor = typedArray.getResourceId(R.styleable.EzView_ezDivideLineColor, R.color.home_backgroundcolor);
        divideLineHeight = typedArray.getDimension(R.styleable.EzView_ezDivideLineHeight, TypedValue.applyDimension
                (TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));

        typedArray.recycle();
        // The tip fills the empty layout's list_empty text if that layout has one; setEmptyLayot
        // reuses it for a custom empty view.
        if (defaultTip == null)
            defaultTip = getResources().getString(R.string.default_tip);
        View temp = emptyLayot.findViewById(R.id.list_empty);
        if (temp != null) {
            TextView tv = (TextView) temp;
            tv.setText(defaultTip);
        }

        if (head_layout != 0) {
            View header = LayoutInflater.from(getContext()).inflate(head_layout, null);
            recyclerView.addHeaderView(header);
        }

        items = new ArrayList<>();

        // Reads the plist named by the config attribute from assets; any key present there
        // overrides the matching attribute, so an ezLoadMore of 0 in the plist turns load-more off
        // even when the attribute says 1. These values must be integer strings, since parseInt's
        // NumberFormatException is not among the exceptions caught below.
        SAXParserFactory factory = SAXParserFactory.newInstance();
        try {
            SAXParser saxparser = factory.newSAXParser();
            //自定义的plist解析Handler
            EzPlistHandler plistHandler = new EzPlistHandler();

            //使用context从assets获取输入流
            InputStream in = context.getAssets().open(config);
            // The stream is closed whether parsing succeeds or throws.
            try {
                saxparser.parse(in, plistHandler);
            } finally {
                in.close();
            }
            //得到handler执行结果
            plist = plistHandler.getMapResult();
            if (plist.getMap().get("ezRefreshType") != null) {
                ezRefreshType = Integer.parseInt(plist.getMap().get("ezRefreshType").toString());
            }
            if (plist.getMap().get("ezLoadMore") != null) {
                ezLoadMore = Integer.parseInt(plist.getMap().get("ezLoadMore").toString());
            }
            if (plist.getMap().get("ezNeedCache") != null) {
                ezNeedCache = Integer.parseInt(plist.getMap().get("ezNeedCache").toString());
            }
            if (plist.getMap().get("ezDefaultCellLayout") != null) {
                cell_layout = getContext().getResources().getIdentifier(plist.getMap().get("ezDefaultCellLayout").toString
                        (), "layout", getContext().getPackageName());
            }
            if (plist.getMap().get("ezDataUrl") != null) {
                url = EZGlobalProperties.USER_URL + plist.getMap().get("ezDataUrl").toString();
            }
            if (plist.getMap().get("ezDefaultCellAction") != null) {

            }
        } catch (IOException e) {
            // On these failures only the stack trace is printed; plist stays null and the
            // attribute values stand.
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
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
            LinearLayoutColorDivider divider = new LinearLayoutColorDivider(getResources(), divideLineColor,
                    (int) divideLineHeight, LinearLayoutManager.VERTICAL);
            recyclerView.addItemDecoration(divider);
        }
        // This view receives both onRefresh and onLoadMore from the list.
        recyclerView.setLoadingListener(this);
        if (ezRefreshType == 1) {
            recyclerView.setPullRefreshEnabled(true);
        } else {
            recyclerView.setPullRefreshEnabled(false);
        }
        // adapter is still null at this point, so a new ListTemplateAdapter with the chosen cell
        // layout is made and installed.
        recyclerView.setAdapter(null != adapter ? adapter : (adapter = new ListTemplateAdapter(getContext(),
                cell_layout)));

        if (ezLoadMore == 0) {
            recyclerView.setLoadingMoreEnabled(false);
        } else {
            recyclerView.setLoadingMoreEnabled(true);
        }

        // A long press opens a menu only after setContentMenu has supplied a callback; the entries
        // come from menuList.
        adapter.setOnItemLongClickListener(new ListTemplateAdapter.MyItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, int postion) {
                //click tip dialog
                Log.e("onItemLongClick", "" + postion);
                if (menuCallBack != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    DialogInterface.OnClickListener btnListener = new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            // The adapter position is one past the index in items, so a press at
                            // position 3 reports index 2 and items.get(2); which is the index of
                            // the chosen menu entry.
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

    Callback<String> callback;

    /**
     * Sends one GET for the full address, page included, and routes the reply to onSuccess.
     * isLoadMore decides whether rows are appended, and whether the footer is finished and the
     * page rolled back on failure.
     */
    private void httpRequest(final String temp, final boolean isLoadMore) {
        if (NetworkUtils.isNetworkAvaliable(EZGlobalProperties.mApplication)) {
            // With caching on and a refresh, a stored reply for this exact address is shown at
            // once; the request below still runs, so the fresh reply then replaces those rows.
            if (EzCacheHelper.getInstance(getContext()).isCached(temp) && ezNeedCache == 1 && !isLoadMore) {
                recyclerView.refreshComplete();
                Log.e("EzTableView", "hit -- >" + EzCacheHelper.getInstance(getContext()).get(temp));
                onSuccess(temp, EzCacheHelper.getInstance(getContext()).get(temp), isLoadMore);
            }
            EZControllerApi api = RestApiCreater.createRestApi(temp, EZControllerApi.class);
            api.getController(EZGlobalProperties.token, EZGlobalProperties.cookie, new Callback<String>() {
                @Override
                public void success(String s, Response response) {
                    // The refresh state is ended on every reply so the header stops spinning; the
                    // load-more footer only for a load-more.
                    recyclerView.refreshComplete();
                    if (isLoadMore) {
                        recyclerView.loadMoreComplete();
                    }
                    Log.e("EzTableView", "get");
                    // The old cache entry is dropped before onSuccess, which stores the new reply
                    // again only if it is a non-empty array, so an empty reply leaves nothing
                    // cached.
                    EzCacheHelper.getInstance(getContext()).clear(temp);
                    onSuccess(temp, s, isLoadMore);

                    // The external callback runs after the rows have been updated.
                    if (callback != null) {
                        callback.success(s, response);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    recyclerView.refreshComplete();
                    if (isLoadMore) {
                        // Undoes the page step taken in onLoadMore so a retry asks for the same
                        // page.
                        mPage--;
                        recyclerView.loadMoreComplete();
                    }

                    if (callback != null) {
                        callback.failure(error);
                    }
                    if (error != null) {
                        DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                        // Only the text after the last colon is examined; for a message ending in
                        // ": 403 Forbidden" the examined part is " 403 Forbidden".
                        String[] ss = error.toString().split(":");
                        if (ss.length > 0) {
                            String errorStr = ss[ss.length - 1];
                            if (errorStr.contains(("403 Forbidden"))) {
                                // A 403 sends the user to log in, through the main activity with a
                                // needlogin extra when EZGlobalProperties.mustLogin is set and
                                // otherwise straight to LoginActivity, then clears the session
                                // through EzAuthHelper.logout and shows a toast.
                                Log.i("toLoginActivity", "");
                        /* 如果403,则跳转到登录界面   */
                                if (EZGlobalProperties.mustLogin) {
                                    Intent intent = new Intent();
                                    intent.putExtra("needlogin", 0);
                                    EzActionHelper.JumpToMainActivity(getContext(), intent);
                                } else {
                                    Intent viewIntent = new Intent(getContext(), LoginActivity.class);
                                    getContext().
                                            startActivity(viewIntent);
                                }
                                // 清除用户的登录态
                                EzAuthHelper.logout(new Callback<String>() {
                                    @Override
                                    public void success(String s, Response response) {

                                    }

                                    @Override
                                    public void failure(RetrofitError error) {
                                    }
                                });
                                ToastUtil.show("您出现了登陆异常，请重新登陆。");
                            } else if (errorStr.contains(("timeout")) || errorStr.contains(("failed to connect")) || errorStr
                                    .contains(("Network is unreachable"))) {
                                ToastUtil.show("网络出现异常，请检查网络!");
                            }
                            // Independently of the cases above, a last segment holding any CJK
                            // ideograph from U+4E00 to U+9FA5 is shown as it is, so a message that
                            // also matched a case above gets a second toast.
                            Pattern p = Pattern.compile("[\u4e00-\u9fa5]");//匹配中文字符
                            Matcher m = p.matcher(errorStr);
                            if (m.find()) {
                                ToastUtil.show(errorStr);
                            }
                        }
                    }
                }
            });
        } else {
            // Without a network no request is made; the error text is shown and the refresh or
            // load-more state is ended, with the page rolled back as in failure.
            Toast.makeText(EZGlobalProperties.mApplication, "当前网络不可用，请检查网络情况", Toast.LENGTH_SHORT).show();
            errorView.setText("当前网络不可用，请检查网络");
            errorView.setVisibility(VISIBLE);
            recyclerView.refreshComplete();
            if (isLoadMore) {
                mPage--;
                recyclerView.loadMoreComplete();
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Loads automatically only when an address is already known and no address string has been
        // given to setContentData; with pull-to-refresh on, the load starts through the list's
        // refreshing state instead of a direct onRefresh call.
        if (url != null && !flag) {
            recyclerView.setVisibility(VISIBLE);
            emptyLayot.setVisibility(GONE);
            errorView.setVisibility(GONE);
            if (ezRefreshType == 1) {
                recyclerView.setRefreshing(true);
            } else {
                onRefresh();
            }

        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

    }

    @Override
    public void setContentData(Object data) {
        // Any content set here counts as page 0, so a later onLoadMore asks for page 1.
        mPage = 0;// 第0页表示刷新。
        // A List replaces all rows; an empty one hides the list and shows the empty layout.
        if (data instanceof List) {
            items.clear();
            List<MapItem> temp = (List<MapItem>) data;
            if (temp.size() == 0) {
                recyclerView.setVisibility(GONE);
                emptyLayot.setVisibility(VISIBLE);
                errorView.setVisibility(GONE);
            } else {
                for (MapItem item : temp) {
                    if (plist != null) {
                        item.getMap().putAll(plist.getMap());
                    }
                }
                items.addAll(temp);
                adapter.updateItems(items);
                recyclerView.setVisibility(VISIBLE);
                emptyLayot.setVisibility(GONE);
                errorView.setVisibility(GONE);
            }
        } else if (data instanceof String) {
            // A String is taken as a new address, used without the USER_URL prefix, and loaded
            // from page 0; flag stops onAttachedToWindow from loading it again.
            items.clear();
            url = (String) data;
            if (url != null) {
                items.clear();
                adapter.clear();
                recyclerView.setVisibility(VISIBLE);
                emptyLayot.setVisibility(GONE);
                errorView.setVisibility(GONE);
                if (ezRefreshType == 1) {
                    recyclerView.setRefreshing(true);
                } else {
                    onRefresh();
                }
                flag = true;
            }
        } else {
            // Any other non-null value must be a MapItem whose ezDataUrl entry is requested
            // directly, without a page parameter; null shows the empty layout.
            items.clear();
            if (data != null) {
                MapItem targetData = (MapItem) data;
                url = targetData.getMap().get("ezDataUrl").toString();
                httpRequest(url, false);
            } else {
                recyclerView.setVisibility(GONE);
                emptyLayot.setVisibility(VISIBLE);
                errorView.setVisibility(GONE);
            }
        }
    }

    /**
     * 追加数据
     *
     * @param data
     */
    @SuppressWarnings("unchecked")
    public void addContentData(Object data) {
        // data must be a List of MapItem; rows get the same plist merge as in setContentData and
        // are appended after the current ones.
        List<MapItem> temp = (List<MapItem>) data;
        for (MapItem item : temp) {
            if (plist != null) {
                item.getMap().putAll(plist.getMap());
            }
        }
        items.addAll(temp);
        adapter.updateItems(items);
    }

    /**
     * 添加一个条目
     *
     * @param item     指定条目
     * @param position 位置
     */
    public void addItem(MapItem item, int position) {
        // The adapter's list is the source here; items is rebuilt from it so the long-press menu
        // indexes the same rows.
        adapter.addItem(item, position);
        items.clear();
        items.addAll(adapter.getList());
    }

    /**
     * 移除一个条目
     *
     * @param position 移除条目的位置
     */
    public void removeItem(int position) {
        adapter.removeItem(position);
        items.clear();
        items.addAll(adapter.getList());
    }

    /**
     * 刷新一个条目
     *
     * @param item     需要刷新的内容
     * @param position 是哪个条目
     */
    public void updateItem(MapItem item, int position) {
        // Clears the empty and error overlays before handing the change to the adapter.
        if (emptyLayot.getVisibility() == VISIBLE || errorView.getVisibility() == VISIBLE) {
            emptyLayot.setVisibility(GONE);
            errorView.setVisibility(GONE);
        }
        adapter.updateDataSetChanged(item, position);
    }

    @Override
    public void onRefresh() {
        // The external refresh hook runs first; load-more is then reset to the configured setting,
        // since onSuccess or onLoadMore may have switched it.
        if (startRefreshing != null) {
            startRefreshing.onRefresh();
        }
        Log.e("EzTableView", "onRefresh");
        emptyLayot.setVisibility(GONE);
        errorView.setVisibility(GONE);
        recyclerView.setVisibility(VISIBLE);
        if (ezLoadMore == 0) {
            recyclerView.setLoadingMoreEnabled(false);
        } else {
            recyclerView.setLoadingMoreEnabled(true);
        }

        mPage = 0;// 第0页表示刷新。
        if (url != null) {
            String temp;
            // The page goes in as a query parameter: "list" becomes "list?page=0" and
            // "list?type=1" becomes "list?type=1&page=0".
            if (!url.contains("?")) {
                temp = url + "?page=" + Integer.toString(mPage);
            } else {
                temp = url + "&page=" + Integer.toString(mPage);
            }
            httpRequest(temp, false);
        }
    }

    @Override
    public void onLoadMore() {
        Log.e("EzTableView", "onLoadMore");
        if (url != null) {
            // The page is raised before the request, so with mPage 2 this asks for page 3; failure
            // or no network lowers it back.
            mPage++;
            String temp;
            if (!url.contains("?")) {
                temp = url + "?page=" + Integer.toString(mPage);
            } else {
                temp = url + "&page=" + Integer.toString(mPage);
            }
            httpRequest(temp, true);
        } else {
            Log.e("onLoadMore", "false");
            // Without an address there is nothing to page, so the load-more footer is switched
            // off.
            recyclerView.setLoadingMoreEnabled(false);
        }
    }

    /**
     * 设置上拉加载是否显示
     *
     * @param state
     */
    public void setLoadingMoreEnabled(boolean state) {
        recyclerView.setLoadingMoreEnabled(state);
    }

    /**
     * Handles both network and cached replies. A reply counts as empty when null or starting with
     * "[]", bare or wrapped in newlines; otherwise it is parsed as a JSON array of MapItems,
     * replacing rows on refresh or appending on load-more, and stored in the cache under the full
     * paged address.
     */
    public void onSuccess(String url, String json, boolean isLoadMore) {
        if (ezLoadMore == 0) {
            recyclerView.setLoadingMoreEnabled(false);
        } else {
            recyclerView.setLoadingMoreEnabled(true);
        }
        if (json != null && !json.startsWith("\n[]\n") && !json.startsWith("[]")) {
            if (!isLoadMore) {
                setContentData(EzParseJson2Map.paresJsonFromArray(json));
            } else {
                addContentData(EzParseJson2Map.paresJsonFromArray(json));
            }
            EzCacheHelper.getInstance(getContext()).put(url, json);
        } else {
            // An empty first page clears all rows and shows the empty layout while the list itself
            // stays visible; an empty later page only logs.
            if (mPage == 0) {
                items.clear();
                adapter.clear();
                recyclerView.setVisibility(VISIBLE);
                emptyLayot.setVisibility(VISIBLE);
                errorView.setVisibility(GONE);
            } else {
                Log.e("onLoadMore", "false");
            }
        }
    }


    public void addHeadView(View view) {
        recyclerView.addHeaderView(view);
    }

    public void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
    }

    public void setRefreshing(boolean b) {
        if (recyclerView != null) {
            recyclerView.setRefreshing(b);
        }
    }

    /**
     * Only the adapter receives this map; the plist field merged into rows by setContentData keeps
     * the value read from the config asset.
     */
    public void setPlist(MapItem plist) {
        adapter.setPlist(plist);
    }

    /**
     * Extra listener told of every HTTP reply: on success after the rows are updated, on failure
     * before the error toasts.
     */
    public void setCallBack(Callback<String> callBack) {
        this.callback = callBack;
    }

    /**
     * list supplies the long-press menu entries; the callback gets the row index, the entry index
     * and the row.
     */
    public void setContentMenu(String[] list, CallBack callBack) {
        this.menuCallBack = callBack;
        this.menuList = list;
    }

    public void setOnStartRefreshing(OnStartRefreshing startRefreshing) {
        this.startRefreshing = startRefreshing;
    }

    private TextView empty_text;

    /**
     * Replaces the empty layout's contents with view, stretched to fill it; view must contain a
     * TextView with id empty_text, which receives defaultTip.
     */
    public void setEmptyLayot(View view) {
        emptyLayot.removeAllViews();
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                .MATCH_PARENT);
        view.setLayoutParams(layoutParams);
        empty_text =(TextView)view.findViewById(R.id.empty_text);
        empty_text.setText(defaultTip);
        emptyLayot.addView(view);
    }

}
