/*
 * Reuses the TalkActivity1 chat screen to list one chat's saved messages. getChatHistory swaps the
 * history source for IMDao's annotation query, and several inherited views are hidden. setTitle
 * rebuilds the header with a back button and a fixed, centred title. onResume attaches an empty
 * view to the list so that a placeholder appears when there is nothing to show.
 */
package com.ez08.module.chat.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.chat.bean.EzChatMessage;
import com.ez08.module.chat.database.IMDao;

import ez08.com.R;

import java.util.List;

public class AnnotationActivity extends TalkActivity1 {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideLayout.setVisibility(View.GONE);
        mImgSetting.setVisibility(View.GONE);
        mTextSetting.setVisibility(View.GONE);

        // This is set after super.onCreate, so this value, not one set during the parent's setup,
        // is what later code sees.
        inTalking = false;
    }

    /**
     * Messages are filtered by the signed-in user's uid and the current chat id, so mChatInfo must
     * already be set when the parent asks for history.
     */
    @Override
    protected List<EzChatMessage> getChatHistory() {
        IMDao dao = IMDao.getInstance(getApplicationContext());
        return dao.getAnnotationMessages(EzAuthHelper.getUid(), mChatInfo.getChatId());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Hidden after super.onResume so that this change is applied last on every resume.
        icBackground.setVisibility(View.GONE);

        // ListView.setEmptyView shows this layout whenever the list's adapter is empty and hides
        // it once items exist.
        View emptyView = findViewById(R.id.rl_chat_empty_view);
        mLv.setEmptyView(emptyView);
    }

    @Override
    protected void setTitle() {
        mIcAvatar.setVisibility(View.GONE);

        findViewById(R.id.ic_back).setVisibility(View.VISIBLE);
        findViewById(R.id.ic_back).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finish();
                                }
                            }
        );


        TextView txtTitle = (TextView) findViewById(R.id.text_name);
        txtTitle.setText("收藏信息");
        // Fresh MATCH_PARENT params with CENTER_HORIZONTAL replace the title's existing layout
        // params, so the title spans the header and sits in its middle.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        txtTitle.setLayoutParams(lp);

        // Both setting views are fetched from the layout again and kept gone; the text colour is
        // set even though the view stays hidden.
        mImgSetting = (TextView) findViewById(R.id.talk_img_setting);
        mImgSetting.setTextColor(ContextCompat.getColor(AnnotationActivity.this, R.color.colorPrimary));
        mImgSetting.setVisibility(View.GONE);

        mTextSetting = findViewById(R.id.talk_text_setting);
        mTextSetting.setVisibility(View.GONE);

        hideLayout.setVisibility(View.GONE);
    }
}
