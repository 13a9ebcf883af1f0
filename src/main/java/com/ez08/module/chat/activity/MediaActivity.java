/*
 * Hosts three tabs for a chat's shared images, links and attachments in a NoScrollViewPager driven
 * by a SegmentView3 tab bar. A state label toggles between "选择" and "取消" and, on the image or link
 * tab, posts an ImageStateEvent or LinkStateEvent with false when it becomes "取消" and true when it
 * returns to "选择". Switching tabs resets the label and posts true to both image and link
 * listeners. The activity is registered on EventBus from onCreate until onDestroy; a
 * DeleteSucEvent replays a tap on the label.
 */
package com.ez08.module.chat.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.ez08.module.chat.bean.DeleteSucEvent;
import com.ez08.module.chat.fragment.AttachMediaFragment;
import com.ez08.module.chat.fragment.ImageMediaFragment;
import com.ez08.module.chat.fragment.LinkMediaFragment;
import com.ez08.module.zone.adapter.ShareViewPagerAdapter;
import com.ez08.view.NoScrollViewPager;
import com.ez08.view.SegmentView3;

import de.greenrobot.event.EventBus;

import ez08.com.R;

import java.util.ArrayList;
import java.util.List;

public class MediaActivity extends AppCompatActivity implements View.OnClickListener {
    SegmentView3 segmentView;
    NoScrollViewPager viewPager;
    TextView stateView;
    /**
     * Changed only in onPageSelected; onClick uses it to choose which event to post. It starts at
     * 0, matching the first page shown.
     */
    public int mPosition;
    /**
     * Passed to the pager adapter in the same order as the fragments added below.
     */
    private String[] titles = {"媒体", "链接", "附件"};
    List<Fragment> list = new ArrayList<>();
    String chatId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media);
        // Registered here and unregistered in onDestroy, so onEvent runs only while the activity
        // exists.
        EventBus.getDefault().register(this);
        // The image and link fragments receive this chat id; the attachment fragment is created
        // without it.
        chatId = getIntent().getStringExtra("chat_id");
        segmentView = (SegmentView3) findViewById(R.id.tag);
        viewPager = (NoScrollViewPager) findViewById(R.id.viewpager);
        stateView = (TextView) findViewById(R.id.state);
        findViewById(R.id.ic_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        stateView.setOnClickListener(this);
        //设置文字
        segmentView.setSegmentText("媒体", 0);
        segmentView.setSegmentText("链接", 1);
        segmentView.setSegmentText("附件", 2);

        // Fragment order must match segment indices 0, 1 and 2, because the click listener and
        // mPosition address pages by index.
        list.add(ImageMediaFragment.getInstance(chatId));
        list.add(LinkMediaFragment.getInstance(chatId));
        list.add(AttachMediaFragment.getInstance());
        ShareViewPagerAdapter adapter = new ShareViewPagerAdapter(getSupportFragmentManager(), list, titles);
        viewPager.setAdapter(adapter);
        viewPager.setNoScroll(true);
        viewPager.setCurrentItem(0, false);
        // With only three pages, a limit of 3 keeps every fragment alive while switching tabs.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Also fires after setCurrentItem from a segment click, which is where mPosition
                // gets updated and the segment highlight stays in step.
                mPosition = position;
                segmentView.setSegmentSelect(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        //监听tab选择变换viewpager
        segmentView.setOnSegmentViewClickListener(new SegmentView3.onSegmentViewClickListener() {
            @Override
            public void onSegmentViewClick(View v, int position) {
                // Every tab switch resets the label through initStateBar; the label is shown on
                // the media and link tabs and hidden on the attachment tab.
                if (position == 0) {
                    viewPager.setCurrentItem(0, false);
                    initStateBar();
                    stateView.setVisibility(View.VISIBLE);
                } else if (position == 1) {
                    viewPager.setCurrentItem(1, false);
                    initStateBar();
                    stateView.setVisibility(View.VISIBLE);
                } else {
                    viewPager.setCurrentItem(2, false);
                    initStateBar();
                    stateView.setVisibility(View.GONE);
                }
            }


        });
    }

    /**
     * 初始化页面切换后状态栏
     */
    private void initStateBar() {
        stateView.setText("选择");
        // Both events are sent whatever the tab, so leaving a tab in "取消" mode also resets the
        // other listener.
        EventBus.getDefault().post(new ImageStateEvent(true));
        EventBus.getDefault().post(new LinkStateEvent(true));
    }

    @Override
    public void onClick(View v) {
        if (v == stateView) {
            if (stateView.getText().equals("选择")) {
                //选择标志点击之后改为"取消"显示
                stateView.setText("取消");
                // On the attachment tab the label is hidden, and only positions 0 and 1 post an
                // event.
                if (mPosition == 0) {
                    EventBus.getDefault().post(new ImageStateEvent(false));
                } else if (mPosition == 1) {
                    EventBus.getDefault().post(new LinkStateEvent(false));
                }
            } else if (stateView.getText().equals("取消")) {
                stateView.setText("选择");
                if (mPosition == 0) {
                    EventBus.getDefault().post(new ImageStateEvent(true));
                } else if (mPosition == 1) {
                    EventBus.getDefault().post(new LinkStateEvent(true));
                }
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 收到删除成功消息
     */
    public void onEvent(DeleteSucEvent event) {
        // Acts as if the label were tapped: after a delete while showing "取消", the label goes back
        // to "选择" and the current tab's event is posted with true.
        stateView.performClick();
    }

    /**
     * The field default of true is always overwritten, since the only constructor sets it.
     */
    public class LinkStateEvent {
        public LinkStateEvent(boolean flag) {
            state = flag;
        }

        boolean state = true;

        public boolean isState() {
            return state;
        }

        public void setState(boolean state) {
            this.state = state;
        }
    }

    public class ImageStateEvent {
        public ImageStateEvent(boolean flag) {
            state = flag;
        }

        boolean state = true;

        public boolean isState() {
            return state;
        }

        public void setState(boolean state) {
            this.state = state;
        }
    }
}
