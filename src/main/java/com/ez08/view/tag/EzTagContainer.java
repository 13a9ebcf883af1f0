/*
 * Clickable container that shows the user's current tag selection and opens a TagsPopupWindow to
 * change it. The full term data comes in through setContentData or setTerms, and the current
 * selection through setBackTerms or the popup's success callback. Each of these changes runs
 * updateViewState. That method rebuilds the content as either an empty-state layout or a
 * TwoTagView holding the selection, then resets the isPressed flags on the full data to match the
 * selection. The popup is built on the first click and reused afterwards, is always shown with the
 * full lists, and its result is passed on to this class's OnFinishListener.
 */
package com.ez08.view.tag;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import ez08.com.R;

import java.util.ArrayList;
import java.util.List;

public class EzTagContainer extends FrameLayout implements View.OnClickListener {

    //默认值
    protected static final int DEFAULT_LAYOUT = R.layout.view_default_container;
    protected static final int DEFAULT_TAG_VIEW = R.layout.default_tag_view;
    protected static final int DEFAULT_TAG_SELECT = R.layout.layout_popup_tags;
    List<RemoteTerm> remoteTerms;
    List<ParentTerm> parentTerms;
    List<ChildTerm> childTerms;
    String[] strings = {"sa", "34", "552s", "ggsdfasfsfsaf", "2323ghsdf", "gsag2", "a", "sdfaf", "dsffsadf",
            "fsjfiasfasfs", "fsdfasf", "qwfwf", "qwfwf", "fqwefwfaosfjasf", "fsafsaf", "weww", "ab"};

    public EzTagContainer(Context context) {
        this(context, null);
    }

    public EzTagContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public EzTagContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        //初始化属性
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.TagView, defStyleAttr, defStyleAttr);
        // Passed to the popup through setMixPressSize; defaults to 9 when the attribute is absent.
        mixSize = a.getInteger(R.styleable.TagView_tvMixPressSize, 9);
        defaultLayhout = a.getResourceId(R.styleable.TagView_tvDefaultBackground, DEFAULT_LAYOUT);
        defaultTagView = a.getResourceId(R.styleable.TagView_tvDefaultTagView, DEFAULT_TAG_VIEW);
        defaultTagSelect = a.getResourceId(R.styleable.TagView_tvDefaultTagSelect, DEFAULT_TAG_SELECT);
        a.recycle();

        init();

    }

    private int defaultLayhout;
    private int defaultTagView;
    private int defaultTagSelect;
    private int mixSize;


    Context mContext;
    private void init() {
        mContext = getContext();

        // These null checks keep cleanPressedState from failing on the first updateViewState call,
        // before any data has been set.
        if (parentTerms == null) {
            parentTerms = new ArrayList<>();
        }
        if (childTerms == null) {
            childTerms = new ArrayList<>();
        }
        updateViewState();
    }

    /**
     * 动态设置数据
     * #gson
     * @param jsonData 后台返回的JsonString
     *
     *
     (
     [{"vocabularyID":"a1","vocabularyName":"数据1","parentTermID":"0","termID":"11","termName":"数据11"},
     {"vocabularyID":"a1","vocabularyName":"数据1","parentTermID":"11","termID":"112","termName":"数据112"},
     {"vocabularyID":"a2","vocabularyName":"数据2","parentTermID":"0","termID":"22","termName":"数据22"},
     {"vocabularyID":"a2","vocabularyName":"数据2","parentTermID":"22","termID":"223","termName":"数据223"},
     {"vocabularyID":"a2","vocabularyName":"数据2","parentTermID":"223","termID":"2235","termName":"数据2235"}]
     )
     *
     *
     */
    public void setContentData(String jsonData) {

        // Empty or null input leaves the current data untouched.
        if(!TextUtils.isEmpty(jsonData)){

            Gson gson = new Gson();
            List<RemoteTerm> list = gson.fromJson(jsonData,new TypeToken<List<RemoteTerm>>(){}.getType());
            remoteTerms = list;

            //为两队数据转换类型
            List<ParentTerm> parentTerms = new ArrayList<>();
            List<ChildTerm> childTerms = new ArrayList<>();
            for (RemoteTerm remote : list) {
                // Entries whose parentTermID is "0" become top-level parents, and every other
                // entry becomes a child keyed by that ID, so a nested term points to its immediate
                // parent: termID 2235 gets parentID 223.
                if(remote.parentTermID.equals("0")){
                    parentTerms.add(remote.toParent());
                }else{
                    childTerms.add(remote.toChild());
                }
            }

            //设置入内容（全部数据）
            setTerms(parentTerms, childTerms);
        }
    }

    /**
     * 默认数据
     * @param parentTerms 大字段部分
     * @param childTerms 明细部分
     */
    public void setTerms(List<ParentTerm> parentTerms, List<ChildTerm> childTerms) {
        this.parentTerms = parentTerms;
        this.childTerms = childTerms;
        updateViewState();
    }


    List<ParentTerm> backParentTerms;
    List<ChildTerm> backChildTerms;

    /**
     * 设置已选过的数据并刷新
     */
    public void setBackTerms(List<ParentTerm> parentTerms, List<ChildTerm> childTerms) {
        backParentTerms = parentTerms;
        backChildTerms = childTerms;
        updateViewState();
    }

    /**
     * 每次修改，需要刷新视图并同步选中状态
     */
    private void updateViewState() {

        // A null selection counts as empty, so the empty-state layout is shown.
        if (backChildTerms == null) backChildTerms = new ArrayList<>();
        if (backParentTerms == null) backParentTerms = new ArrayList<>();

        removeAllViews();
        // Re-registered on every rebuild; clicking anywhere on the container, not on a single tag,
        // opens the popup.
        setOnClickListener(this);

        if (backParentTerms.isEmpty() && backChildTerms.isEmpty()) {
            inflate(mContext, defaultLayhout, this);
        } else {
            inflate(mContext, defaultTagView, this);
            // The selected-state layout must contain a TwoTagView with id two_tag_view, and it
            // receives only the selected terms, not the full data.
            TwoTagView simpleTagView = (TwoTagView) findViewById(R.id.two_tag_view);
            simpleTagView.setTerms(backParentTerms, backChildTerms);
        }

        //同步已选数据的状态
        cleanPressedState();
        // Clearing first matters because the sync flips flags instead of setting them; without the
        // clear, a second updateViewState would turn previously matched terms unpressed again.
        SyncBackPressedState();

        TagUtils.printlnTermsIsPressed(parentTerms, childTerms);
    }


    /**
     * 清除原数据按下状态
     */
    private void cleanPressedState() {
        for (ParentTerm term : parentTerms) {
            term.isPressed = false;
        }
        for (ChildTerm term : childTerms) {
            term.isPressed = false;
        }
    }


    /**
     * 在原数据中找到已选数据，将相应状态同步过来
     */
    private void SyncBackPressedState() {

        for (ParentTerm backTerm : backParentTerms) {
            for (ParentTerm myTerm : parentTerms) {
                // Parents match on viewID alone; because the flag is flipped, a term listed twice
                // in the selection ends up unpressed.
                if(backTerm.viewID.equals(myTerm.viewID)){
                    myTerm.isPressed = !myTerm.isPressed;
                }
            }
        }

        for (ChildTerm backTerm : backChildTerms) {
            for (ChildTerm myTerm : childTerms) {
                // Children must match on both viewID and parentID, so a child ID selected under
                // one parent does not mark the same ID under another parent.
                if(backTerm.viewID.equals(myTerm.viewID) && myTerm.parentID.equals(backTerm.parentID)){
                    myTerm.isPressed = !myTerm.isPressed;
                }
            }
        }
    }


    //布局弹框显示
    TagsPopupWindow popupWindow;
    /**
     * 弹框设置数据
     * 弹框持有全部原数据的引用
     */
    private void showSelectorPopup() {

        // The popup is created once; its listener is attached after the first show and stays in
        // place for later shows.
        if(popupWindow==null){
            View view = inflate(mContext, defaultTagSelect, null);
            popupWindow = new TagsPopupWindow(this,getContext(), view);
            popupWindow.setMixPressSize(mixSize);
            popupWindow.show(parentTerms, childTerms);
            popupWindow.setOnFinishListener(new TagsPopupWindow.OnFinishListener() {
                @Override
                public void onSuccess(List<ParentTerm> parentTerms, List<ChildTerm> childTerms) {
                    // The returned lists become the selection, and updateViewState then clears and
                    // re-derives the pressed flags on the full data from them.
                    EzTagContainer.this.backParentTerms = parentTerms;
                    EzTagContainer.this.backChildTerms = childTerms;

                    //更新UI
                    updateViewState();

                    //第一层回调（数据回传）
                    if (onFinishListener != null) {
                        // The outer listener is optional and receives the same lists that were
                        // just stored.
                        onFinishListener.onSuccess(parentTerms, childTerms);
                    }
                }

                @Override
                public void onCancel() {

                    //打印当前选中状态
                    TagUtils.printlnTermsIsPressed(parentTerms, childTerms);

                    //第一层回调（无改变）
                    if (onFinishListener != null) {
                        // Cancel leaves the stored selection and the view unchanged.
                        onFinishListener.onCancel();
                    }
                }
            });

        }else{
            //再次显示（部分数据已被用户选中，需要回显效果）
            popupWindow.show(parentTerms, childTerms);
        }



    }

    /**
     * Returns the last parsed JSON list, or null if setContentData has not parsed any input.
     */
    public List<RemoteTerm> getRemoteTerms(){
        return remoteTerms;
    }

    //点击弹出选择框
    @Override
    public void onClick(View v) {
        showSelectorPopup();
    }


    private OnFinishListener onFinishListener;

    /**
     * 选择结束的回调
     */
    public interface OnFinishListener {
        void onSuccess(List<ParentTerm> parentTerms, List<ChildTerm> childTerms);
        void onCancel();
    }


    /**
     * 回调的set方法，为了得到选择的结果
     *
     * @param onFinishListener
     */
    public void setOnFinishListener(OnFinishListener onFinishListener) {
        this.onFinishListener = onFinishListener;
    }

}
