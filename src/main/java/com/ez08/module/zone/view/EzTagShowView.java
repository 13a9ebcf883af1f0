/*
 * Shows a chosen set of vocabulary terms in a TagCloudView inflated from layout_tag, styled from
 * the TagCloudView XML attributes. The constructor configures the cloud and starts an asynchronous
 * term load for the vocabulary id. setContentData then supplies term ids, and a Handler re-checks
 * every 100 ms until the load finishes, then marks the matching terms selected and shows them.
 * Tapping the cloud opens EzTagActivity for a result with the current tags, and single tag taps go
 * to an optional OnTagClickListener. The fields list, loading and tids are shared by the load
 * callback, the handler and setContentData.
 */
package com.ez08.module.zone.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ez08.drupal.EzVocabulary;
import com.ez08.module.zone.activity.EzTagActivity;
import com.ez08.module.zone.model.EzDrupalTerm;
import com.ez08.view.EzCustomView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import ez08.com.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class EzTagShowView extends RelativeLayout implements EzCustomView{
    private TagCloudView cloudView;
    private static final int DEFAULT_TEXT_COLOR=0xFFFFFFFF;
    private static final int DEFAULT_TEXT_SIZE=14;
    private static final int DEFAULT_TEXT_BACKGROUND=R.drawable.tag_background;
    private static final int DEFAULT_TEXT_BORDER_HORIZONTAL=8;
    private static final int DEFAULT_TEXT_BORDER_VERTICAL=5;
    private static final int DEFAULT_VIEW_BORDER=6;
    private static final boolean DEFAULT_CAN_TAG_CLICK=true;
    private static final int DEFAULT_RIGHT_IMAGE=0;
    private static final boolean DEFAULT_SINGLE_LINE=false;
    private static final boolean DEFAULT_SHOW_RIGHT_IMAGE=true;
    private static final boolean DEFAULT_SHOW_END_TEXT=true;
    private static final int DEFAULT_TAG_RESID=R.layout.item_tag;
    private static final boolean DEFAULT_SHOW_TOP_TEXT=true;
    private static final int DEFAULT_CHILD_COUND=9;
    private static final boolean DEFAULT_CAN_CLICK=true;
    /**
     * Holds every term of the vocabulary once loaded; the handler takes a size of zero to mean
     * "not loaded yet", and a successful load replaces the whole list.
     */
    private List<EzDrupalTerm> list=new ArrayList<EzDrupalTerm>();
    /**
     * Term ids to mark as selected; null until setContentData receives a non-null array.
     */
    private List<String> tids;
    /**
     * Hint text above the cloud; setChoselList hides it while tags are shown.
     */
    private TextView tv;
    private String vid="11";
    /**
     * True from the start of a request until either callback runs; the handler only keeps
     * re-checking while this is true.
     */
    private boolean loading;
    
    public EzTagShowView(Context context) {
        this(context, null);
    }

    public EzTagShowView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public EzTagShowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TagCloudView, defStyleAttr, defStyleAttr);
        float mTagSize = typedArray.getInteger(R.styleable.TagCloudView_tcvTextSize, DEFAULT_TEXT_SIZE);
        int mTagColor = typedArray.getColor(R.styleable.TagCloudView_tcvTextColor, DEFAULT_TEXT_COLOR);
        int mBackground_nomr = typedArray.getResourceId(R.styleable.TagCloudView_tcvBackground, DEFAULT_TEXT_BACKGROUND);
        int mViewBorder = typedArray.getDimensionPixelSize(R.styleable.TagCloudView_tcvBorder, DEFAULT_VIEW_BORDER);
        int mTagBorderHor = typedArray.getDimensionPixelSize(R.styleable.TagCloudView_tcvItemBorderHorizontal, DEFAULT_TEXT_BORDER_HORIZONTAL);
        int mTagBorderVer = typedArray.getDimensionPixelSize(R.styleable.TagCloudView_tcvItemBorderVertical, DEFAULT_TEXT_BORDER_VERTICAL);
        boolean mCanTagClick = typedArray.getBoolean(R.styleable.TagCloudView_tcvCanTagClick, DEFAULT_CAN_TAG_CLICK);
        int mRightImageResId= typedArray.getResourceId(R.styleable.TagCloudView_tcvRightResId, DEFAULT_RIGHT_IMAGE);
        boolean mSingleLine = typedArray.getBoolean(R.styleable.TagCloudView_tcvSingleLine, DEFAULT_SINGLE_LINE);
        boolean mShowRightImage = typedArray.getBoolean(R.styleable.TagCloudView_tcvShowRightImg, DEFAULT_SHOW_RIGHT_IMAGE);
        boolean mShowEndText = typedArray.getBoolean(R.styleable.TagCloudView_tcvShowEndText, DEFAULT_SHOW_END_TEXT);
        String endTextString = typedArray.getString(R.styleable.TagCloudView_tcvEndText);
        int mTagResId=typedArray.getResourceId(R.styleable.TagCloudView_tcvTagResId, DEFAULT_TAG_RESID);
        boolean mShowTopText=typedArray.getBoolean(R.styleable.TagCloudView_tcvShowTopText, DEFAULT_SHOW_TOP_TEXT);
        int childCound=typedArray.getInt(R.styleable.TagCloudView_tcvChildCound, DEFAULT_CHILD_COUND);
        boolean canClick=typedArray.getBoolean(R.styleable.TagCloudView_tcvCanClick, DEFAULT_CAN_CLICK);
        int backSelect=typedArray.getResourceId(R.styleable.TagCloudView_tcvBakcgroundSelect, R.drawable.tag_background_select);
        // This is null when tcvVid is not set, which replaces the initial "11"; onLoadData below
        // then loads nothing until setVid gives the vocabulary.
        vid=typedArray.getString(R.styleable.TagCloudView_tcvVid);
        int textColorSelect=typedArray.getResourceId(R.styleable.TagCloudView_tcvTextColorSelect, DEFAULT_TEXT_COLOR);
        // Final so the click listener below can capture it; it becomes the request code of
        // startActivityForResult, so the host activity's onActivityResult sees 51 unless
        // tcvResultCode is set.
        final int resultCode=typedArray.getInteger(R.styleable.TagCloudView_tcvResultCode, 51);
        String text=typedArray.getString(R.styleable.TagCloudView_tcvText);
        typedArray.recycle();
        View view=LayoutInflater.from(context).inflate(R.layout.layout_tag, null);
        cloudView = (TagCloudView) view.findViewById(R.id.tag);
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
        // Runs only after vid has been read from the attributes; if tcvVid is absent, vid is null
        // and no request is made.
        onLoadData();
        tv = (TextView) view.findViewById(R.id.default_tag);
        tv.setText(text);
        if(mShowTopText)
            tv.setVisibility(View.VISIBLE);
        else
            tv.setVisibility(View.GONE);
        if(canClick){
            cloudView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the currently shown tags and vid so the activity can start from them;
                    // getContext() must be an Activity, or the cast below throws
                    // ClassCastException.
                    Intent intent=EzTagActivity.newIntent(getContext(), cloudView.getTags(), vid);
                    ((Activity)getContext()).startActivityForResult(intent, resultCode);
                    // The shown tags are cleared as soon as the activity is launched, so the cloud
                    // is empty until the caller sets a result with setChoselList.
                    cloudView.clearTags();
                }
            });
        }
        // The listener field is read at click time, so setOnTagClickListener may be called after
        // construction; when tcvCanTagClick is false, no tag listener is installed at all.
        if(mCanTagClick)
        cloudView.setOnTagClickListener(new TagCloudView.OnTagClickListener() {
            @Override
            public void onTagClick(int position,EzDrupalTerm tag) {
                if(onTagClickListener!=null)
                    onTagClickListener.onTagClick(position,tag);
            }
        });
        addView(view);
    }
    
    @Override
    public void setContentData(Object data) {
        // data must be a JSONArray or the cast throws; a null array leaves tids and the tags
        // unchanged.
        JSONArray arrays=(JSONArray)data;
        if(arrays!=null){
            tids=new ArrayList<String>();
            for (int i = 0; i < arrays.length(); i++) {
                try {
                    // An entry that cannot be read as a string is logged and skipped, so tids may
                    // be shorter than the array.
                    tids.add(arrays.getString(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Starts the wait for the term load; if the load already finished, the tags are set on
            // the first message.
            handler.sendEmptyMessage(0);
        }
    }
    
    // Polls until the vocabulary terms are loaded, then marks the selected ones
    Handler handler=new Handler(){
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // Re-posts every 100 ms while the load is pending; a failed or empty load ends
            // polling. An empty tids list ends polling without changing the tags.
            if(list.size()!=0){
                if(tids.size()!=0){
                    setTagText();
                }
            }else if(loading){
                handler.sendEmptyMessageDelayed(0, 100);
            }
        };
    };
    
    /**
     * Compares every loaded term against every id, so the work is list size times tids size.
     * Example: terms with tids "3" and "5" and tids ["5"] give one selected term, 5. A term is
     * added once per matching id, so a repeated id adds it twice. isSelect is set on the shared
     * list objects and stays true on later calls.
     */
    private void setTagText() {
        List<EzDrupalTerm> selectTag=new ArrayList<EzDrupalTerm>();
        for (int i = 0; i < list.size(); i++) {
            EzDrupalTerm model1 = list.get(i);
            for (int j = 0; j < tids.size(); j++) {
                if(tids.get(j).equals(model1.tid)){
                    model1.isSelect = true;
                    selectTag.add(model1);
                }
            }
        }
        cloudView.setTags(selectTag);
    }
    
    /**
     * 给标签赋值显示选中的标签
     * @param tagList
     */
    public void setChoselList(List<EzDrupalTerm> tagList){
        // A null or empty list shows the hint text and hides nothing; the list is still passed to
        // the cloud as given.
        if(tagList!=null&&tagList.size()!=0){
            tv.setVisibility(View.GONE);
        }else{
            tv.setVisibility(View.VISIBLE);
        }
        cloudView.setTags(tagList);
    }
    
    /**
     * 获取当前选中的标签
     * @return
     */
    public List<EzDrupalTerm> getChoselList(){
        // Returns whatever the cloud holds now, including tags set by setTagText or setChoselList.
        return cloudView.getTags();
    }
    
    public void onLoadData() {
        // A null vid skips the request and leaves loading unchanged.
        if(vid==null)
            return;
        EzVocabulary mVocabulary = new EzVocabulary();
        mVocabulary.setVid(vid);
        // Set before the request so a handler message arriving meanwhile keeps re-checking.
        loading=true;
        mVocabulary.getTerms(new Callback<String>() {
            @Override
            public void success(String result, Response response) {
                Gson gson=new Gson();
                List<EzDrupalTerm> ezDrupalTerms=gson.fromJson(result, new TypeToken<List<EzDrupalTerm>>(){}.getType());
                // Replaces the whole list instead of merging, so a later load for another vid
                // discards the earlier terms.
                list=ezDrupalTerms;
                loading=false;
            }
            @Override
            public void failure(RetrofitError error) {
                // Ends the handler's re-checking; list stays as it was, so a pending selection is
                // not applied.
                loading=false;
            }});
    }
    
    private OnTagClickListener onTagClickListener;

    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        this.onTagClickListener = onTagClickListener;
    }
    
    public static interface OnTagClickListener{
        void onTagClick(int position,EzDrupalTerm model);
    }
    
    public void clearAllTags(){
        cloudView.clearAllTags();
    }
    
    /**
     * Starts a new load immediately; a selection already applied is not redone unless
     * setContentData runs again.
     */
    public void setVid(String vid) {
        this.vid = vid;
        onLoadData();
    }
}
