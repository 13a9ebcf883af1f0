/*
 * Loads the current user's saved interest ids, then the tag terms, into an EzTagContainer, and
 * writes the final selection back to the profile. The calls are chained: getData fetches the user
 * space, getTag fetches the terms and applies the saved ids, and the finish listener sends the
 * chosen term ids through saveData.
 */
package com.ez08.view.tag;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.ez08.drupal.EzDrupalProfile;
import com.ez08.model.EZAtherModle;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.chat.tools.ToastUtil;
import com.ez08.module.qz17.Qz17ZoneHelper;
import com.ez08.module.zone.EzZoneHelper;
import com.ez08.tools.EzParseJson2Map;
import com.ez08.tools.MapItem;

import ez08.com.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class TagTestActivity extends AppCompatActivity{
    EzTagContainer container;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_tag_layout);
        container= (EzTagContainer) findViewById(R.id.ez_container);
        // Stays disabled until the term list arrives in getTag, and remains disabled if that load
        // fails.
        container.setEnabled(false);
        getData();

        container.setOnFinishListener(new EzTagContainer.OnFinishListener() {
            @Override
            public void onSuccess(List<ParentTerm> parentTerms, List<ChildTerm> childTerms) {
                // Children share this list because ChildTerm is a ParentTerm; saveData reads only
                // viewID from each entry.
                List<ParentTerm> mAllTerms=new ArrayList<>();
                mAllTerms.addAll(parentTerms);
                mAllTerms.addAll(childTerms);
                saveData(mAllTerms);
            }

            @Override
            public void onCancel() {

            }
        });
    }
    private void getTag(final String tagString){
        Qz17ZoneHelper.getQz17Terms("13", new Callback<String>() {
            @Override
            public void success(String result, Response response) {
                // The order is enable, load the terms, then apply the ids, because the id lookup
                // reads the terms just parsed by setContentData.
                container.setEnabled(true);
                //first setview
                container.setContentData(result);
                //设置选择标签
                TagUtils.vids2TermsAndSetView(tagString,container);
            }
            @Override
            public void failure(RetrofitError error) {
                ToastUtil.show(TagTestActivity.this, "加载失败");
            }
        });
    }
    private void saveData(final List<ParentTerm> tagList) {
        // The returned s is used as the profile id for the update; each selected term becomes one
        // entry holding only its viewID under "tid".
        EzAuthHelper.getPids("personal_space", "space_pid", new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                Map<String, Object> mFields = new HashMap<>();
                List<ParentTerm> listTerms=tagList;

                List<EZAtherModle> tids = new ArrayList<EZAtherModle>();
                for (ParentTerm term : listTerms) {
                    EZAtherModle modle = new EZAtherModle();
                    modle.map.put("tid", term.viewID);
                    tids.add(modle);
                }
                // The field is set to exactly the current selection, so an empty selection puts an
                // empty list in the field map.
                mFields.put("field_pps_interest", tids);

                EzDrupalProfile ezProfile = new EzDrupalProfile();
                ezProfile.setFields(mFields);
                ezProfile.setId(s);
                ezProfile.setType("personal_space");
                ezProfile.setUrl("entity_profile2");
                ezProfile.updateNode(new Callback() {
                    @Override
                    public void success(Object o, Response response) {
                        ToastUtil.show(TagTestActivity.this, "修改成功");
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        ToastUtil.show(TagTestActivity.this, "修改失败");
                    }
                });
            }
            @Override
            public void failure(RetrofitError error) {
                ToastUtil.show(TagTestActivity.this, "修改失败");
            }
        });
    }
    private void getData(){
        EzZoneHelper.showUserSpace(EzAuthHelper.getUid(), new Callback<String>() {
            @Override
            public void success(String result, Response response) {
                // The interest value is turned into a string with toString and passed on only when
                // it contains "[", since getTag parses it as a JSON array.
                MapItem mapItem = EzParseJson2Map.parseJsonFromObject(result);
                Map<String, Object> mapInfo = mapItem.getMap();
                if (mapInfo.containsKey("field_pps_interest")) {   //兴趣
                    // A null value becomes "无", which contains no "[", so it is not passed on.
                    String s = mapInfo.get("field_pps_interest")== null?"无":mapInfo.get("field_pps_interest").toString();
                    if (s.contains("[")){
                         getTag(s);
                         return;
                    }
                }
                // Reached when the field is missing or holds no "[", so the terms still load with
                // nothing preselected.
                getTag("[]");
            }
            @Override
            public void failure(RetrofitError error) {
                ToastUtil.show(TagTestActivity.this, "加载失败");
            }
        });
    }
}
