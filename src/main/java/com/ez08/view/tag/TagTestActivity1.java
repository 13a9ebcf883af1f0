/*
 * Loads tag terms into a TagHighLevelView, preselects four fixed ids once the terms arrive, and
 * logs the chosen ids on demand.
 */
package com.ez08.view.tag;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.ez08.module.qz17.Qz17ZoneHelper;

import ez08.com.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class TagTestActivity1 extends AppCompatActivity {
    TagHighLevelView levelView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_tag_layout1);
        levelView = (TagHighLevelView) findViewById(R.id.level_view);
        getTag();
    }

    private void getTag() {

        Qz17ZoneHelper.getQz17Terms("13", new Callback<String>() {

            @Override
            public void success(String s, Response response) {
                // Data must be set before the preselection, because setChoosedTerms maps ids
                // through the parsed terms; a failed load leaves the view showing its placeholder.
                levelView.setContentData(s, "");
                //设置选择标签
                levelView.setChoosedTerms(new String[]{"67","92","73","90"});
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    public void getChoose(View view) {
        // Prints each selected viewID between two log markers, parents first and then children.
        String used[] = levelView.getChoosedTerms();
        Log.d("choose start", "Choose:------------------------------");
        for (int i = 0; i < used.length; i++) {
            System.out.println(used[i]);
        }
        Log.d("choose end", "Choose:------------------------------");
    }
}
