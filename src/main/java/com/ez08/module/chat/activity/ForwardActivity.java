/*
 * Lets the user pick forward targets from one list of followed users and group chats, then posts
 * the chosen items on EventBus and closes. onCreate binds views, attaches a ForwardAdapter to the
 * shared forwards list, and calls inflateData, which fills that list twice: once from the value
 * getUsersInfo returns directly, and again from the success callback. Taps toggle selection inside
 * the adapter. The complete button posts an OnForwardItemReadyEvent with the adapter's selected
 * items.
 */
package com.ez08.module.chat.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ez08.drupal.EzDrupalUser;
import com.ez08.drupal.EzUserManager;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.chat.adapter.ForwardAdapter;
import com.ez08.module.chat.bean.EzChatInfo;
import com.ez08.module.chat.tools.ToastUtil;

import de.greenrobot.event.EventBus;

import ez08.com.R;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 转发对象选择界面
 */

public class ForwardActivity extends AppCompatActivity {


    private ListView mLv;
    private ForwardAdapter mAdapter;
    /**
     * The one list the adapter was given; refreshAdapter changes it in place rather than replacing
     * it, so the adapter keeps seeing the current contents.
     */
    private List<IForward> forwards = new ArrayList<>();
    private EditText mSearchView;
    private TextView textCancel;
    private TextView textComplete;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forward);
        initViews();

        // Must come after initViews so mLv is bound, and before inflateData because refreshAdapter
        // calls notifyDataSetChanged on mAdapter.
        mAdapter = new ForwardAdapter(this, forwards);
        mLv.setAdapter(mAdapter);

        inflateData();
        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mAdapter.updateSelectedItems(position);
            }
        });

    }

    private void inflateData() {
        // Asks for page 0 of the follow list of the signed-in user's name.
        String mUserUrl = "qz-follow-list?username=" + EzAuthHelper.getName()
                + "&page=0";
        // Final so the callback below can reuse the same chat list when it rebuilds the data.
        final List<EzChatInfo> chatInfos = EzChatInfo.getGroupChatHistory(this, EzAuthHelper.getUid());

        List<EzDrupalUser> temp = EzUserManager.getUsersInfo(null, mUserUrl, -1L,
                new retrofit.Callback<List<EzDrupalUser>>() {
                    @Override
                    public void success(List<EzDrupalUser> ezDrupalUsers, Response response) {
                        refreshAdapter(ezDrupalUsers, chatInfos);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        ToastUtil.show("获取用户信息失败");
                    }
                });

        // Fills the list from whatever getUsersInfo returned at once; if the request later
        // succeeds, the callback rebuilds the list with the server result.
        refreshAdapter(temp, chatInfos);

        textCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        textComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected the screen stays open and only a toast is shown.
                if (mAdapter.getSelectedItems().size() == 0) {
                    ToastUtil.show("请选择转发对象");
                } else {
                    List<IForward> list = mAdapter.getSelectedItems();
                    OnForwardItemReadyEvent event = new OnForwardItemReadyEvent();
                    event.setForwards(list);
                    EventBus.getDefault().post(event);
                    finish();
                }

            }
        });
    }

    /**
     * Users go first and chats after, so with 3 users and 2 chats positions 0 to 2 are users and 3
     * to 4 are chats; clearing first keeps a second call from duplicating entries.
     */
    private void refreshAdapter(List<EzDrupalUser> ezDrupalUsers, List<EzChatInfo> chatInfos) {
        forwards.clear();
        forwards.addAll(ezDrupalUsers);
        forwards.addAll(chatInfos);
        mAdapter.notifyDataSetChanged();
    }

    private void initViews() {
        textCancel = (TextView) findViewById(R.id.text_cancel);
        textComplete = (TextView) findViewById(R.id.txt_complete);
        mSearchView = (EditText) findViewById(R.id.edit_search);
        mLv = (ListView) findViewById(R.id.lv);

    }


    /**
     * 确定了转发对象事件
     */
    public class OnForwardItemReadyEvent {
        private List<IForward> forwards;

        public void setForwards(List<IForward> forwards) {
            this.forwards = forwards;
        }

        public List<IForward> getForwards() {
            return forwards;
        }
    }

    /**
     * Shared shape of both kinds of target; adding EzDrupalUser and EzChatInfo lists into a
     * List<IForward> requires both to implement it, and isChat tells them apart.
     */
    public interface IForward {
        String getName();

        String getPicture();

        String getUid();

        boolean isChat();
        String getChatId();

    }
}
