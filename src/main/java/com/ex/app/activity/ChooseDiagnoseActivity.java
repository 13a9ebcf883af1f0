/*
 * Lets the user pick diagnosis terms from one vocabulary and return them to the caller. Terms are
 * fetched into a tag cloud, and terms the caller already chose are marked selected. The toolbar's
 * right button returns the cloud's current tags. The add button creates a new term on the server
 * and then reloads the cloud, carrying over the picks made so far through the tags field. A second
 * path builds a clickable tree of the same vocabulary and returns a single node instead.
 */
package com.ex.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.OnClick;

import com.ex.app.R;
import com.ex.app.WindowsActivity;
import com.ex.app.treelist.Bean;
import com.ex.app.treelist.FileBean;
import com.ex.app.treelist.Node;
import com.ex.app.treelist.SimpleTreeAdapter;
import com.ex.app.treelist.TreeListViewAdapter;
import com.ex.app.utils.ApiUtil;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.chat.tools.ToastUtil;
import com.ez08.module.zone.EzZoneHelper;
import com.ez08.module.zone.model.EzDrupalTerm;
import com.ez08.module.zone.view.TagCloudView;
import com.ez08.tools.DiaLogProgressUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ChooseDiagnoseActivity extends BaseActivity {

    @Bind(R.id.txt_term_name)
    EditText txt_term_name;

    TagCloudView tagCloudView;
    private List<Bean> mDatas = new ArrayList<Bean>();
    private List<FileBean> mDatas2 = new ArrayList<FileBean>();
    private ListView mTree;
    private TreeListViewAdapter mAdapter;
    private List<EzDrupalTerm> ezDrupalTerms;
    /**
     * Terms to preselect: first the list passed in under "tags", later the cloud's picks taken
     * before each reload. It is null when the caller passes none.
     */
    private List<EzDrupalTerm> tags;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_diagnose);

        setCustomTitle("选择诊断结果");
        // Unchecked cast: the caller must put a serializable List of EzDrupalTerm under "tags".
        tags = (List<EzDrupalTerm>) getIntent().getSerializableExtra("tags");
        mTree = (ListView) findViewById(R.id.id_tree);
        tagCloudView = (TagCloudView) findViewById(R.id.tag_cloud_view);
        initLabelDatas();

    }

    /**
     * Puts the screen into tag-cloud mode, with the tree hidden, the cloud shown and the right
     * toolbar text acting as the finish action, then starts the term request.
     */
    private void initLabelDatas() {

        toolbar_right_txt.setVisibility(View.VISIBLE);
        toolbar_right_txt.setText("完成");
        mTree.setVisibility(View.GONE);
        tagCloudView.setVisibility(View.VISIBLE);
        initData();
        toolbar_right_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The cast fails at runtime unless the cloud's tag list is a Serializable list
                // type.
                intent.putExtra("tags", (Serializable) tagCloudView.getTags());
                // The result code is DiagnoseActivity.tagResult rather than RESULT_OK, so the
                // caller must check for that value.
                setResult(DiagnoseActivity.tagResult, intent);
                finish();
            }
        });

    }

    /**
     * Fetches all terms of the diagnose vocabulary and marks as selected each term whose tid
     * equals the tid of any term in tags, comparing every pair. Example: with server terms of tid
     * 1, 2 and 3 and tags holding tid 2, only term 2 gets isSelect true. Each load parses fresh
     * objects, so selection carries over only through tags.
     */
    private void initData() {
        EzZoneHelper.getTerm(WindowsActivity.field_teamconfig_diagnose_vid, new Callback<String>() {

            @Override
            public void success(String s, Response response) {
                Gson gson = new Gson();
                // This local list is separate from the field of the same name, which only the tree
                // path fills.
                List<EzDrupalTerm> ezDrupalTerms = gson.fromJson(s, new TypeToken<List<EzDrupalTerm>>() {
                }.getType());
                for (EzDrupalTerm t1 : ezDrupalTerms) {
                    if (tags != null && tags.size() != 0)
                        for (EzDrupalTerm t2 : tags) {
                            if (t1.tid.equals(t2.tid)) {
                                t1.isSelect = true;
                            }
                        }
                }
                tagCloudView.setTags(ezDrupalTerms);
                // Closes the dialog that myClick shows before creating a term; the first load from
                // onCreate runs this too, although this class shows no dialog for it.
                DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
            }

            @Override
            public void failure(RetrofitError error) {
                DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                ErrorUtil.init(ChooseDiagnoseActivity.this, error);

            }
        });
    }

    @OnClick({R.id.bt_add_tag})
    public void myClick(View v) {
        switch (v.getId()) {
            case R.id.bt_add_tag:
                // An empty name shows a toast and sends no request; whitespace-only text is not
                // empty and is sent.
                if (txt_term_name.getText().toString().isEmpty()) {
                    ToastUtil.show("请填写内容");
                    break;
                }
                DiaLogProgressUtils.getDialogProgressUtils().showBusyDialog(this);

                String term_name = txt_term_name.getText().toString();
                String term_description = "";
                // The new term is created with parent id "0" and an empty description in the
                // diagnose vocabulary.
                String pid = "0";
                ApiUtil.userApi.creatTaxonomyTerm(EzAuthHelper.getToken(), EzAuthHelper.getCookie(), WindowsActivity.field_teamconfig_diagnose_vid, term_name, term_description, pid, new Callback<String>() {
                    @Override
                    public void success(String s, Response response) {
                        DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                        // Reloads the vocabulary so the new term appears. Preselection comes from
                        // the tags currently picked in the cloud.
                        tags = tagCloudView.getTags();
                        initData();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                        ErrorUtil.init(ChooseDiagnoseActivity.this, error);

                    }
                });


                break;

            default:
                break;
        }
    }

    /**
     * Switches to tree mode and builds the tree from the vocabulary. Each term becomes a FileBean
     * of its numeric tid, numeric first parent and name. A node click returns that node's name, id
     * and parent id as strings with result code 200. mDatas2 is only appended to, so each call
     * adds to the entries from earlier calls.
     */
    private void initTreeDatas() {
        mTree.setVisibility(View.VISIBLE);
        tagCloudView.setVisibility(View.GONE);
        ApiUtil.userApi.getTaxonomyTree2(WindowsActivity.field_teamconfig_diagnose_vid, EzAuthHelper.getToken(), EzAuthHelper.getCookie(), new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                Gson gson = new Gson();
                ezDrupalTerms = gson.fromJson(s, new TypeToken<List<EzDrupalTerm>>() {
                }.getType());

                for (EzDrupalTerm ezDrupalTerm : ezDrupalTerms) {
                    // Integer.parseInt throws NumberFormatException on a non-numeric tid or
                    // parent, and parents must hold at least one element.
                    mDatas2.add(new FileBean(Integer.parseInt(ezDrupalTerm.tid), Integer.parseInt(ezDrupalTerm.parents[0]), ezDrupalTerm.name));
                }

                try {
                    mAdapter = new SimpleTreeAdapter<FileBean>(mTree, ChooseDiagnoseActivity.this,
                            mDatas2, 10);
                    mAdapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
                        @Override
                        public void onClick(Node node, int position) {
                            Intent intent = new Intent();
                            intent.putExtra("name", node.getName());
                            intent.putExtra("id", String.valueOf(node.getId()));
                            intent.putExtra("pid", String.valueOf(node.getpId()));
                            setResult(200, intent);
                            finish();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

                mTree.setAdapter(mAdapter);
            }

            @Override
            public void failure(RetrofitError error) {
                ErrorUtil.init(ChooseDiagnoseActivity.this, error);

            }
        });
    }

}
