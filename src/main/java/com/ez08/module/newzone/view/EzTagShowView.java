/*
 * Wraps a tag cloud in a layout that takes its look and behaviour from XML attributes. It shows a
 * placeholder text while no tags are chosen, and clicking the whole view can open a tag-picking
 * activity. When a vocabulary id is present, the vocabulary's terms are fetched in the background
 * into a list. setContentData stores the wanted term ids and starts a handler that polls every 100
 * ms until that list arrives, then shows the matching terms as selected. Tag clicks reach the
 * listener set through setOnTagClickListener.
 */
package com.ez08.module.newzone.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ez08.module.qz17.activity.EzTagActivity;
import com.ez08.module.qz17.model.EzDrupalTerm;
import com.ez08.module.qz17.view.TagCloudView;
import com.ez08.module.zone.EzZoneHelper;
import com.ez08.tools.EZLOG;
import com.ez08.view.EzCustomView;

import ez08.com.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Implements EzCustomView so that a host can pass in a JSONArray of term ids through
 * setContentData.
 */
public class EzTagShowView extends RelativeLayout implements EzCustomView {
    private String TAG = getClass().getSimpleName();
    private boolean isDebug = true;

    private OnTagClickListener onTagClickListener;
    private TagCloudView cloudView;
    private TextView tv;
    /**
     * Kept for the vocabulary request that onLoadData sends.
     */
    private final Context mContext;

    public EzTagShowView(Context context) {
        this(context, null);
    }

    public EzTagShowView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }


    //标签焦点之间的间距
    private static final int DEFAULT_TEXT_BORDER_HORIZONTAL = 8;
    //行与行之间的间距
    private static final int DEFAULT_TEXT_BORDER_VERTICAL = 5;
    //标签的字体大小
    private static final int DEFAULT_TEXT_SIZE = 14;
    //标签的字体颜色
    private static final int DEFAULT_TEXT_COLOR = Color.WHITE;
    //标签的背景默认背景
    private static final int DEFAULT_TEXT_BACKGROUND = R.drawable.tag_background;
    //整个控件的内边距
    private static final int DEFAULT_VIEW_BORDER = 6;
    //是否可以点击item
    private static final boolean DEFAULT_CAN_TAG_CLICK = true;
    //右边显示的图片资源id
    private static final int DEFAULT_RIGHT_IMAGE = 0;
    //是否单行显示
    private static final boolean DEFAULT_SINGLE_LINE = false;
    //是否显示右边的图片
    private static final boolean DEFAULT_SHOW_RIGHT_IMAGE = true;
    //是否显示结尾字段
    private static final boolean DEFAULT_SHOW_END_TEXT = true;
    //item布局的样式
    private static final int DEFAULT_TAG_RESID = R.layout.item_tag;
    //选择器是否显示
    private static final boolean DEFAULT_SHOW_TOP_TEXT = true;
    //限制最多显示的自控件个数
    private static final int DEFAULT_CHILD_COUND = 9;
    //整个控件是否可以点击
    private static final boolean DEFAULT_CAN_CLICK = true;

    /**
     * Vocabulary id sent with the term request. A null or empty value makes onLoadData fetch
     * nothing; the XML attribute, setVid or setVidAndTid can replace it.
     */
    private String vid = "";


    public EzTagShowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Each read below falls back to its DEFAULT_ constant when the attribute is absent, and
        // the array is recycled right after the last read.
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TagCloudView, defStyleAttr, defStyleAttr);
        mContext = context;
//        得到xml文件中的属性
//        字体大小
        float mTagSize = ta.getInteger(R.styleable.TagCloudView_tcvTextSize, DEFAULT_TEXT_SIZE);
//        字体颜色
        int mTagColor = ta.getColor(R.styleable.TagCloudView_tcvTextColor, DEFAULT_TEXT_COLOR);
//        正常背景
        int mBackground_nomr = ta.getResourceId(R.styleable.TagCloudView_tcvBackground, DEFAULT_TEXT_BACKGROUND);
//        整个item的外边距
        int mViewBorder = ta.getDimensionPixelSize(R.styleable.TagCloudView_tcvBorder, DEFAULT_VIEW_BORDER);
//        水平边距(两个标签之间的间距)
        int mTagBorderHor = ta.getDimensionPixelSize(R.styleable.TagCloudView_tcvItemBorderHorizontal, DEFAULT_TEXT_BORDER_HORIZONTAL);
//        垂直边距（行和行之间的间距）
        int mTagBorderVer = ta.getDimensionPixelSize(R.styleable.TagCloudView_tcvItemBorderVertical, DEFAULT_TEXT_BORDER_VERTICAL);
//        标签是否可以点击
        boolean mCanTagClick = ta.getBoolean(R.styleable.TagCloudView_tcvCanTagClick, DEFAULT_CAN_TAG_CLICK);
//        右边显示的图片id
        int mRightImageResId = ta.getResourceId(R.styleable.TagCloudView_tcvRightResId, DEFAULT_RIGHT_IMAGE);
//        是否单行显示
        boolean mSingleLine = ta.getBoolean(R.styleable.TagCloudView_tcvSingleLine, DEFAULT_SINGLE_LINE);
//        是否显示图片
        boolean mShowRightImage = ta.getBoolean(R.styleable.TagCloudView_tcvShowRightImg, DEFAULT_SHOW_RIGHT_IMAGE);
//        是否显示结尾字段
        boolean mShowEndText = ta.getBoolean(R.styleable.TagCloudView_tcvShowEndText, DEFAULT_SHOW_END_TEXT);
//        整个尾部字段的内容
        String endTextString = ta.getString(R.styleable.TagCloudView_tcvEndText);
//        标签显示的xml布局样式
        int mTagResId = ta.getResourceId(R.styleable.TagCloudView_tcvTagResId, DEFAULT_TAG_RESID);
//        是否显示顶部标签
        boolean mShowTopText = ta.getBoolean(R.styleable.TagCloudView_tcvShowTopText, DEFAULT_SHOW_TOP_TEXT);
//        限制最多显示的子view的个数
        int childCound = ta.getInt(R.styleable.TagCloudView_tcvChildCound, DEFAULT_CHILD_COUND);

//        整个控件是否可以点击
        boolean canClick = ta.getBoolean(R.styleable.TagCloudView_tcvCanClick, DEFAULT_CAN_CLICK);
//        选中背景
        int backSelect = ta.getResourceId(R.styleable.TagCloudView_tcvBakcgroundSelect, R.drawable.tag_background_select);

//        接口需要的参数
        vid = ta.getString(R.styleable.TagCloudView_tcvVid);

        int textColorSelect = ta.getResourceId(R.styleable.TagCloudView_tcvTextColorSelect, Color.WHITE);

//        resultCode
        int resultCode = ta.getInteger(R.styleable.TagCloudView_tcvResultCode, 51);

//        设置没选择的时候的默认显示字段
        String text = ta.getString(R.styleable.TagCloudView_tcvText);

        boolean onlyClick = ta.getBoolean(R.styleable.TagCloudView_onlyClick, false);
        boolean useDefaultBg = ta.getBoolean(R.styleable.TagCloudView_useDefaultBg, true);

        ta.recycle();


        // Inflated without a parent so that the whole layout can be added as this view's child at
        // the end of the constructor.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_newzone_tag, null);
        cloudView = (TagCloudView) view.findViewById(R.id.tag);
        Log.e(TAG, cloudView.toString());
        // Runs after vid has been read from the attributes; if vid is null or empty no request
        // starts, and setVid can start one later.
        onLoadData();
        cloudView.setTagSize(mTagSize);
        cloudView.setTagColor(mTagColor);
        cloudView.setBackground_nomr(mBackground_nomr);
        cloudView.setViewBorder(mViewBorder);
        cloudView.setTagBorderHor(mTagBorderHor);
        cloudView.setTagBorderVer(mTagBorderVer);
        cloudView.setCanTagClick(mCanTagClick);
        cloudView.setRightImageResId(mRightImageResId);
        cloudView.setSingleLine(mSingleLine);
        cloudView.setShowRightImage(mShowRightImage);
        cloudView.setShowEndText(mShowEndText);
        cloudView.setEndTextString(endTextString);
        cloudView.setTagResId(mTagResId);
        cloudView.setChildCound(childCound);
        cloudView.setBackGroundSelect(backSelect);
        cloudView.setTextColorSelect(textColorSelect);
        cloudView.setmOnlyClick(onlyClick);
        cloudView.setmUseDefaultBg(useDefaultBg);

        tv = (TextView) view.findViewById(R.id.default_tag);
        tv.setText(text);
        if (mShowTopText) {
            tv.setVisibility(View.VISIBLE);
        } else {
            tv.setVisibility(View.GONE);
        }

        if (canClick) {
            cloudView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the picker with the tags shown now and the vocabulary id; the cast
                    // requires this view to sit in an Activity context.
                    Intent intent = EzTagActivity.newIntent(getContext(), cloudView.getTags(), vid);
                    Activity activity = (Activity) getContext();
                    activity.startActivityForResult(intent, resultCode);
                }
            });

        }
        // A tag click is passed on only when setOnTagClickListener has set a listener.
        if (mCanTagClick) {
            cloudView.setOnTagClickListener(new TagCloudView.OnTagClickListener() {
                @Override
                public void onTagClick(int position, EzDrupalTerm model) {
//                    点击标签所做的处理
                    if (onTagClickListener != null) {
                        onTagClickListener.onTagClick(position, model);
                    }
                }
            });
        }
        addView(view);

    }


    /**
     * Shows the placeholder when the list is null or empty and hides it otherwise, then hands the
     * list, null included, to the cloud.
     */
    public void setChoselList(List<EzDrupalTerm> tagList) {
        if (tagList == null || tagList.size() == 0) {
            tv.setVisibility(View.VISIBLE);
        } else {
            tv.setVisibility(View.GONE);
        }
        cloudView.setTags(tagList);
    }

    public List<EzDrupalTerm> getChoselList() {
        return cloudView.getTags();
    }

    public TagCloudView getTagView() {
        return cloudView;
    }

    /**
     * Vocabulary terms from the last successful request; null until one succeeds.
     */
    private List<EzDrupalTerm> list;
    /**
     * True while a term request is in flight; both callbacks clear it, which ends the handler's
     * polling.
     */
    private boolean loading;
    /**
     * Term ids from the last non-null array given to setContentData.
     */
    private List<String> tids;


    //等待标签列表加载完成后再设置选中的标签
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (list == null || list.size() == 0) {
                if (loading)
                    handler.sendEmptyMessageDelayed(0, 100);
            } else {
                if (tids.size() != 0) {
                    setTagText();
                }
            }
        }
    };

    @Override
    public void setContentData(Object o) {
        // The cast requires a JSONArray or null; null leaves the earlier ids and the shown tags
        // untouched.
        JSONArray tidArray = (JSONArray) o;

        if (tidArray != null) {
            List<String> tids = new ArrayList<>();

            for (int i = 0; i < tidArray.length(); i++) {
                try {
                    // An element that cannot be read as a string is logged and skipped, so the id
                    // list can be shorter than the array.
                    tids.add(tidArray.getString(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            this.tids = tids;

            // Hands the work to the polling handler rather than setting tags here, because the
            // vocabulary may not have arrived yet.
            handler.sendEmptyMessage(0);
        }


    }

    /**
     * Keeps, in vocabulary order, each term whose termID equals one of the ids, flags it isSelect
     * and replaces the cloud's tags with the result. Example: vocabulary 1,2,3 with ids [3,1]
     * gives terms 1 then 3. Ids that are not in the vocabulary are dropped, and an id listed twice
     * adds its term twice. The flag is set on the objects held in list itself, so it stays set for
     * later calls.
     */
    private void setTagText() {
        List<EzDrupalTerm> selectTag = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            EzDrupalTerm onetag = list.get(i);
            for (int j = 0; j < tids.size(); j++) {
                if (tids.get(j).equals(onetag.termID)) {
                    onetag.isSelect = true;
                    selectTag.add(onetag);
                }
            }
        }
        cloudView.setTags(selectTag);
    }


    /**
     * Skips the request when vid is null or empty. A later call replaces list only when its own
     * request succeeds.
     */
    private void onLoadData() {

        if (!TextUtils.isEmpty(vid)) {
            loading = true;
            EzZoneHelper.getVocabularys(mContext, vid, new retrofit.Callback<List<EzDrupalTerm>>() {
                @Override
                public void success(List<EzDrupalTerm> ezDrupalTerms, Response response) {
                    list = ezDrupalTerms;
                    loading = false;
                }

                @Override
                public void failure(RetrofitError error) {
                    EZLOG.e(isDebug, TAG, error.toString());
                    loading = false;
                }
            });
        }
    }


    public interface OnTagClickListener {
        void onTagClick(int position, EzDrupalTerm model);
    }

    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        this.onTagClickListener = onTagClickListener;
    }

    public void clearAllTags() {
        cloudView.clearAllTags();
    }

    public void setVid(String vid) {
        this.vid = vid;
        onLoadData();
    }

    /**
     * The tid is appended to vid as an extra query parameter, so vid 3 and tid 7 give "3&tid=7",
     * and the terms are then loaded again.
     */
    public void setVidAndTid(String vid, String tid) {
        this.vid = vid + "&tid=" + tid;
        onLoadData();
    }


}
