/*
 * Shows a selectable tag list inside a FrameLayout, without a dialog. setContentData parses a JSON
 * array of RemoteTerm into parent and child lists. setChoosedTerms then maps term ids back to
 * terms and hands them to setBackTerms, which marks the matching shown terms pressed and swaps the
 * placeholder layout for the tag layout holding a OneTagView. That order is required, because the
 * id lookup reads getRemoteTerms(), which stays null until setContentData has parsed data. Taps
 * flip the pressed flag on the shared parentTerms and childTerms lists, capped at mixSize, and
 * getChoosedTerms reads those same flags back as viewID strings.
 */
package com.ez08.view.tag;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import ez08.com.R;

import java.util.ArrayList;
import java.util.List;

/**
 * <b>{@link  com.ez08.view.tag.TagHighLevelView}</b>: 标签container 高级别封装的view: 非dailog状态<br/>
 **/
public class TagHighLevelView extends FrameLayout implements View.OnClickListener {

    String TAG = "TagHighLevelView";
    /**
     * The lists drawn by OneTagView and toggled in place by the click listener; setContentData
     * replaces them wholesale through setTerms.
     */
    List<ParentTerm> parentTerms;  //用来显示的数据
    List<ChildTerm> childTerms;
    /**
     * Terms to show as pressed, rebuilt on each setBackTerms call; only their viewID, plus
     * parentID for children, is used to find the matching shown terms.
     */
    List<ParentTerm> backParentTerms;//用来记录每次中当中获得数据
    List<ChildTerm> backChildTerms;
    Context mContext;
    protected static final int DEFAULT_TAG_LAYOUT = R.layout.layout_config_tagview;// 标签显示的布局
    protected static final int DEFAULT_TAG_EMPTY = R.layout.view_default_container;//设置标签默认背景
    /**
     * Upper bound on pressed terms across both lists, from the tvMixPressSize attribute, or 9 when
     * unset; a tap that pushes the count above it is undone.
     */
    private int mixSize;//最多选择几个标签
    private int defaultTagView;
    /**
     * Every parsed term, kept so ids can later be mapped back to terms; null until setContentData
     * receives a non-empty string.
     */
    List<RemoteTerm> remoteTerms;
    /**
     * Placeholder layout attached by init and removed once setBackTerms inflates defaultTagView.
     */
    private int emptyView;
    /**
     * Assigned only inside setBackTerms, so it is null before the first call.
     */
    OneTagView oneTagView;

    public TagHighLevelView(Context context) {
        this(context, null);
    }

    public TagHighLevelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagHighLevelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // defStyleAttr is passed both as default style attribute and as default style resource;
        // the TypedArray is recycled once the three values are read.
        TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TagView, defStyleAttr, defStyleAttr);
        mixSize = array.getInteger(R.styleable.TagView_tvMixPressSize, 9);//默认最多选择9个标签
        defaultTagView = array.getResourceId(R.styleable.TagView_tvDefaultTagView, DEFAULT_TAG_LAYOUT);
        emptyView = array.getResourceId(R.styleable.TagView_tvDefaultBackground, DEFAULT_TAG_EMPTY);
        array.recycle();
        init();
    }

    /**
     * Called from the constructor, when all four lists are still null, so each gets an empty
     * ArrayList; the placeholder layout is then attached as this view's child.
     */
    private void init() {

        mContext = getContext();
        //初始化所有数据
        if (parentTerms == null)
            this.parentTerms = new ArrayList<>();
        if (childTerms == null)
            this.childTerms = new ArrayList<>();
        if (backParentTerms == null)
            this.backParentTerms = new ArrayList<>();
        if (backChildTerms == null)
            this.backChildTerms = new ArrayList<>();

        inflate(mContext, emptyView, this);

    }

    /**
     * 第一步,在加载界面之前设置:一次性加载
     *
     * @param resultData
     * @param vid        需要过滤的父term 的varID
     */
    public void setContentData(String resultData, String vid) {
        // A null or empty string leaves remoteTerms and both lists untouched.
        if (!TextUtils.isEmpty(resultData)) {
            Gson gson = new Gson();
            List<RemoteTerm> termList = gson.fromJson(resultData, new TypeToken<List<RemoteTerm>>() {
            }.getType());
            remoteTerms = termList;
            //筛选父类和子类
            List<ParentTerm> parentTerms = new ArrayList<>();
            List<ChildTerm> childTerms = new ArrayList<>();
            for (RemoteTerm term : termList) {
                // A term whose parentTermID equals vid becomes a parent and every other term
                // becomes a child; e.g. with vid "0", a term under "0" goes to parentTerms and one
                // under "12" goes to childTerms.
                if (term.parentTermID.equals(vid))
                    parentTerms.add(term.toParent());
                else
                    childTerms.add(term.toChild());
            }
            // The new lists replace the old ones, so pressed flags set earlier are not carried
            // over.
            setTerms(parentTerms, childTerms);
        }
    }

    /**
     * 设置选择的标签状态
     *
     * @param terms
     */
    public void setChoosedTerms(String terms[]) {

        // A null array is ignored; otherwise each id is matched against the parsed terms, and the
        // result is applied through setBackTerms.
        if (terms != null) {
            TagUtils.vids2TermsAndSetView(terms, this);
        }
    }

    /**
     * 设置选择的标签状态
     *
     * @param termList
     */
    public void setChoosedTerms(List<String> termList) {
        if (termList != null) {
            // The pre-sized array is filled by toArray and passed on as String[].
            String[] terms = new String[termList.size()];
            setChoosedTerms(termList.toArray(terms));
        }
    }

    /**
     * 获得选择的状态
     */
    public String[] getChoosedTerms() {
        // ChildTerm entries fit in a ParentTerm list only because ChildTerm is a subtype of it;
        // the result holds pressed parents first, then pressed children, each in list order.
        List<ParentTerm> mTerms = new ArrayList<>();
        List<ParentTerm> mPresentTerms = getTermsWithPressed();
        List<ChildTerm> mPresentChildTerms = getChildTermsWithPressed();
        mTerms.addAll(mPresentTerms);
        mTerms.addAll(mPresentChildTerms);
        String[] data = new String[mTerms.size()];
        for (int i = 0; i < mTerms.size(); i++) {
            // Only viewID is returned, so a child's parentID is dropped; two pressed children with
            // the same viewID under different parents give the same string twice.
            data[i] = mTerms.get(i).viewID;
        }
        return data;
    }

    /**
     * 设置显示模块
     */
    public void setBackTerms(final List<ParentTerm> parentTerms, final List<ChildTerm> childTerms) {
        this.backParentTerms = parentTerms;
        this.backChildTerms = childTerms;
        // Clearing must come first because SyncBackPressedState flips flags instead of setting
        // them. From all-false, a term matched once ends pressed, while one matched by two
        // duplicate back entries, e.g. id "67" listed twice, flips twice and ends unpressed.
        cleanPressedState();
        SyncBackPressedState();
        TagUtils.printlnTermsIsPressed(parentTerms, childTerms);

        // Drops the placeholder, or the layout from an earlier call, before adding a fresh tag
        // layout and listener.
        removeAllViews();
        // With this as root, View.inflate attaches the layout and returns this view, so
        // findViewById below searches the whole inflated tree.
        View view = inflate(mContext, defaultTagView, this);
        oneTagView = (OneTagView) view.findViewById(R.id.tag_view);
        // OneTagView gets the same list objects the listener mutates, and it is handed them again
        // after each tap to redraw.
        oneTagView.setTerms(TagHighLevelView.this.parentTerms, TagHighLevelView.this.childTerms);

        oneTagView.setTagClickListener(new OneTagView.OnTagClickListener() {
            @Override
            public void onTagClick(String parent, String child) {
                Log.d(TAG, "onTagClick: " + parent + " And" + child);
                ParentTerm mParentTerm;
                ChildTerm mChildTerm;
                // 0  表示父容器 否则是 子容器
                if (parent.equals("0")) {
                    // A parent tap carries the parent's own id in child.
                    mParentTerm = getTermById(child);
                    if (mParentTerm != null) {
                        boolean press = mParentTerm.isPressed;
                        mParentTerm.isPressed = !press;
                        // Toggle first, then count. With mixSize 9 and nine pressed, a tenth press
                        // gives 10 > 9, so the toast shows and the flag is flipped back. An
                        // unpress is also undone while the count stays above the cap; e.g. eleven
                        // preselected terms still leave ten after one unpress.
                        if (TagUtils.termTotalPressSize(TagHighLevelView.this.parentTerms, TagHighLevelView.this.childTerms) > mixSize) {
                            Toast.makeText(mContext, "最多选择" + mixSize + "个标签", Toast.LENGTH_LONG).show();
                            mParentTerm.isPressed = mParentTerm.isPressed ? false : true;
                        }
                    }
                } else {
                    // Children are found by parent id plus their own id, since viewID alone may
                    // repeat under different parents.
                    mChildTerm = getChildTermById(parent, child);
                    if (mChildTerm != null) {
                        mChildTerm.isPressed = !mChildTerm.isPressed;
                        if (TagUtils.termTotalPressSize(TagHighLevelView.this.parentTerms, TagHighLevelView.this.childTerms) > mixSize) {
                            Toast.makeText(mContext, "最多选择" + mixSize + "个标签", Toast.LENGTH_LONG).show();
                            mChildTerm.isPressed = mChildTerm.isPressed ? false : true;
                        }
                    }
                }
                //show tag
                oneTagView.setTerms(TagHighLevelView.this.parentTerms, TagHighLevelView.this.childTerms);
            }
        });
    }

    private void setTerms(List<ParentTerm> parentTerms, List<ChildTerm> childTerms) {
        this.parentTerms = parentTerms;
        this.childTerms = childTerms;
    }

    /**
     * 返回所有标签
     */
    public List<RemoteTerm> getRemoteTerms() {
        return remoteTerms;
    }


    // State--------------------------------------
    private void cleanPressedState() {
        for (ParentTerm pt : this.parentTerms)
            pt.isPressed = false;
        for (ChildTerm ct : this.childTerms)
            ct.isPressed = false;
    }

    /**
     * Toggles rather than sets, so it relies on cleanPressedState having run first; children must
     * match both viewID and parentID.
     */
    private void SyncBackPressedState() {
        for (ParentTerm ptb : this.backParentTerms) {
            for (ParentTerm tag : this.parentTerms) {
                if (ptb.viewID.equals(tag.viewID))
                    tag.isPressed = !tag.isPressed;
            }
        }
        for (ChildTerm ptb : this.backChildTerms) {
            for (ChildTerm tag : this.childTerms) {
                if (ptb.viewID.equals(tag.viewID) && tag.parentID.equals(ptb.parentID))
                    tag.isPressed = !tag.isPressed;
            }
        }
    }

    /**
     * Linear search for the first parent with this viewID; when it returns null, the tap changes
     * nothing but the redraw.
     */
    private ParentTerm getTermById(String id) {
        ParentTerm term = null;
        for (int i = 0; i < parentTerms.size(); i++) {
            ParentTerm t = parentTerms.get(i);
            if (t.viewID.equals(id)) {
                term = t;
                break;
            }
        }
        return term;
    }

    private ChildTerm getChildTermById(String parentId, String childId) {
        ChildTerm term = null;
        for (int i = 0; i < childTerms.size(); i++) {
            ChildTerm t = childTerms.get(i);
            if (t.parentID.equals(parentId) && t.viewID.equals(childId)) {
                term = t;
                break;
            }
        }
        return term;
    }

    /**
     * 获取所有Parent状态为选择的
     *
     * @return
     */
    private List<ParentTerm> getTermsWithPressed() {
        // Holds the same term objects as parentTerms, not copies.
        List<ParentTerm> terms = new ArrayList<ParentTerm>();
        for (int i = 0; i < parentTerms.size(); i++) {
            ParentTerm t = parentTerms.get(i);
            if (t.isPressed) {
                terms.add(t);
            }
        }
        return terms;
    }


    /**
     * 获取所有child 状态为选择的
     *
     * @return
     */
    private List<ChildTerm> getChildTermsWithPressed() {
        List<ChildTerm> childTerms = new ArrayList<ChildTerm>();
        for (int i = 0; i < this.childTerms.size(); i++) {
            ChildTerm t = this.childTerms.get(i);
            if (t.isPressed) {
                childTerms.add(t);
            }
        }
        return childTerms;
    }

    @Override
    public void onClick(View v) {

    }
}
