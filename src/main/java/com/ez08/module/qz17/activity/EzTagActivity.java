/*
 * Lets the user pick tags from one vocabulary and returns the chosen list to the caller. The
 * caller passes the terms already chosen and a vocabulary id; initData fetches that vocabulary's
 * terms, marks those already chosen, groups them with checkTags and hands the groups to
 * Qz17TagAdapter, which shows one titled TagCloudView per group. Select and unselect callbacks
 * from the tag views edit the shared selectTags list and the static childCound counter, and the
 * confirm button returns selectTags as result code 49. New tags are added through AddTagActivity,
 * and a 264 result reloads the vocabulary.
 */
package com.ez08.module.qz17.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ez08.module.chat.tools.ToastUtil;
import com.ez08.module.qz17.Qz17ZoneHelper;
import com.ez08.module.qz17.model.EzDrupalTerm;
import com.ez08.module.qz17.view.TagCloudView;
import com.ez08.module.zone.EzZoneHelper;

import ez08.com.R;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class EzTagActivity extends AppCompatActivity implements View.OnClickListener, TagCloudView.OnTagSelectListener {
    private String TAG = getClass().getSimpleName();
    private RecyclerView mRecycler;
    /**
     * Static, so it is shared across instances; onCreate and updateItems reset it to 9, each
     * selection lowers it by one and each unselection raises it by one.
     */
    public static int childCound = 9;
    private Qz17TagAdapter mAdapter;
    private List<EzDrupalTerm> tags;
    /**
     * Only a default; onCreate overwrites it with the vid extra, which is null if the intent lacks
     * it.
     */
    private String vid = "11";
    ImageView imgAdd;
    RelativeLayout btnNewChat;

    //选中的标签
    private List<EzDrupalTerm> selectTags;
    public String key;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qz17_tag);

        selectTags = new ArrayList<>();
        childCound = 9;
        findViewById();

        Intent intent = getIntent();
        // Expects the tags extra to hold a list, as newIntent puts it; copying it into selectTags
        // keeps the caller's earlier choices selected.
        tags = (List<EzDrupalTerm>) intent.getSerializableExtra("tags");
        selectTags.addAll(tags);
        vid = intent.getStringExtra("vid");

        Qz17ZoneHelper.initTerms();
        initData();
    }

    public static Intent newIntent(Context context, List<EzDrupalTerm> terms, String vid) {
        Intent intent = new Intent(context, EzTagActivity.class);
        // The cast makes the list Serializable for putExtra, so terms must be an ArrayList at
        // runtime or this throws ClassCastException.
        intent.putExtra("tags", (ArrayList) terms);
        intent.putExtra("vid", vid);
        return intent;
    }

    private void findViewById() {
        mRecycler = (RecyclerView) findViewById(R.id.recyclerview);
        imgAdd = (ImageView) findViewById(R.id.img_add);
        btnNewChat = (RelativeLayout) findViewById(R.id.btn_new_chat);
        RelativeLayout goBack = (RelativeLayout) findViewById(R.id.btn_go_back);
        goBack.setVisibility(View.VISIBLE);
        goBack.setOnClickListener(this);

        TextView toolbarTitle = (TextView)findViewById(R.id.toolbar_title);
        findViewById(R.id.img_add).setVisibility(View.GONE);
        TextView txtRight = (TextView) findViewById(R.id.txt_right);
        txtRight.setVisibility(View.VISIBLE);
        txtRight.setText("确定");
        txtRight.setTextColor(getResources().getColor(R.color.color_white));
        txtRight.setTextSize(16);

        toolbarTitle.setText("标签");
        findViewById(R.id.btn_go_back).setOnClickListener(this);

        btnNewChat.setVisibility(View.VISIBLE);
        // btn_new_chat is the confirm action; onClick returns the selection when it is pressed.
        btnNewChat.setOnClickListener(this);
        mAdapter = new Qz17TagAdapter(this);
        mRecycler.setAdapter(mAdapter);
        mRecycler.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * Groups terms by vocabularyID, keeping each group's terms in input order. When a term's
     * vocabulary already has a group, that group is removed and re-appended after the term is
     * added, so groups end up ordered by their latest member: for vocabularies A, B, A the lists
     * go [A1], then [A1],[B1], then [B1],[A1,A2].
     */
    public List<List<EzDrupalTerm>> checkTags(List<EzDrupalTerm> tags) {
        List<List<EzDrupalTerm>> lists = new ArrayList<>();
        for (int i = 0; i < tags.size(); i++) {
            EzDrupalTerm term = tags.get(i);
            String id = term.vocabularyID;
            List<EzDrupalTerm> list = null;
            boolean contain = false;
            // Scans every term of every group; since each id only ever gets one group, any match
            // points to that single group.
            for (int j = 0; j < lists.size(); j++) {
                for (EzDrupalTerm m : lists.get(j)) {
                    if (m.vocabularyID.equals(id)) {
                        contain = true;
                        list = lists.get(j);
                    }
                }
            }
            if (contain) {
                lists.remove(list);
            } else {
                list = new ArrayList<>();
            }
            list.add(term);
            lists.add(list);
        }
        return lists;
    }

    private void initData() {
        EzZoneHelper.getVocabularys(this, vid, new retrofit.Callback<List<EzDrupalTerm>>() {
            @Override
            public void success(List<EzDrupalTerm> ezDrupalTerms, Response response) {
                // A fetched term is marked selected when it equals any term in selectTags, as
                // judged by EzDrupalTerm.equals; this runs before grouping so the tag views can
                // show the earlier choice.
                for (EzDrupalTerm t1 : ezDrupalTerms) {
                    if (selectTags != null && selectTags.size() != 0) {
                        for (EzDrupalTerm t2 : selectTags) {
                            if (t1.equals(t2)) {
                                t1.isSelect = true;
                            }
                        }
                    }
                }
                List<List<EzDrupalTerm>> mTags = checkTags(ezDrupalTerms);
                mAdapter.updateItems(mTags);
            }

            @Override
            public void failure(RetrofitError error) {
                ToastUtil.show(EzTagActivity.this, "标签获取失败!");
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.btn_new_chat){
            Intent intent = new Intent();
            intent.putExtra("tags", (ArrayList) selectTags);
            // Returns the selection under the same "tags" key the activity reads on launch, so the
            // caller can pass it back through newIntent.
            setResult(49, intent);
            finish();
        }else if(id == R.id.btn_go_back){
            finish();
        }
    }

    @Override
    public void onTagSelect(int position, EzDrupalTerm model) {
        // Same bookkeeping as the adapter's select callback for existing tags, without its -1
        // add-tag branch.
        selectTags.add(model);
        childCound--;
    }

    class Qz17TagAdapter extends RecyclerView.Adapter<Qz17TagAdapter.Qz17TagViewHolder> implements TagCloudView.OnTagSelectListener, TagCloudView.OnTagUnSelectListener {

        private final Context mContext;
        private List<List<EzDrupalTerm>> mDatas;
        /**
         * Holds only the most recently created holder; binding uses the holder passed in, not this
         * field.
         */
        private Qz17TagViewHolder holder;

        public Qz17TagAdapter(Context context) {
            mContext = context;
            mDatas = new ArrayList<>();
        }

        @Override
        public Qz17TagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            holder = new Qz17TagViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_qz17_tag, null));
            return holder;
        }

        @Override
        public int getItemCount() {
            return mDatas.size();
        }

        @Override
        public void onBindViewHolder(final Qz17TagViewHolder holder, final int position) {
            List<EzDrupalTerm> terms = getItem(position);
            // checkTags never builds an empty group, so the first term exists and decides the
            // title: a three-level term shows its parent term's name, others the vocabulary name.
            if (EzDrupalTerm.isThreeLevel(terms.get(0))) {
                holder.mTagTitle.setText(terms.get(0).parentTermName);
            } else {
                holder.mTagTitle.setText(terms.get(0).vocabularyName);
            }

            holder.mTagView.setTags(terms);
            // The adapter itself receives tag events, so every group's view edits the same
            // selectTags list.
            holder.mTagView.setOnTagSelectListener(this);
            holder.mTagView.setOnTagUnSelectListener(this);

        }

        public List<EzDrupalTerm> getItem(int position) {
            return mDatas.get(position);
        }

        public void updateItems(List<List<EzDrupalTerm>> items) {
            if (items == null) return;
            childCound = 9;
            mDatas.clear();
            mDatas.addAll(items);
            // With 2 terms already selected the counter becomes 9 - 2 = 7; this is recomputed on
            // every reload, including after AddTagActivity returns.
            childCound -= selectTags.size();
            notifyDataSetChanged();
        }

        @Override
        public void onTagSelect(int position, EzDrupalTerm model) {
            if (position == -1) {//position为-1添加标签
                // For a three-level term the new tag belongs under its parent term, so the parent
                // id is sent as tid; otherwise only the vocabulary id is sent.
                if (EzDrupalTerm.isThreeLevel(model)) {
                    Intent intent = new Intent();
                    intent.setClass(EzTagActivity.this, AddTagActivity.class);
                    intent.putExtra("vid", model.vocabularyID);
                    intent.putExtra("tid", model.parentTermID);
                    // onActivityResult does not check this request code; it reloads on result code
                    // 264 alone.
                    startActivityForResult(intent, 263);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(EzTagActivity.this, AddTagActivity.class);
                    intent.putExtra("vid", model.vocabularyID);
                    startActivityForResult(intent, 263);
                }
            } else {
                selectTags.add(model);
                childCound --;
                System.out.println("count :" + childCound);
            }
        }

        @Override
        public void onTagUnSelect(int position, EzDrupalTerm model) {
            // Removal finds the entry through EzDrupalTerm.equals, because terms carried in from
            // the launch intent are different objects from the fetched ones shown in the views.
            selectTags.remove(model);
            childCound += 1;
            System.out.println("count :" + childCound);
        }

        class Qz17TagViewHolder extends RecyclerView.ViewHolder {
            TextView mTagTitle;
            TagCloudView mTagView;
            ImageView addImage;

            public Qz17TagViewHolder(View view) {
                super(view);
                mTagView = (TagCloudView) view.findViewById(R.id.qz17_tag);
                mTagTitle = (TextView) view.findViewById(R.id.qz17_tag_title);
                addImage = (ImageView) view.findViewById(R.id.add_img);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A reload recomputes marks and the counter from selectTags, so choices made before
        // opening AddTagActivity survive.
        if(resultCode==264) {
            initData();
        }
    }
}
