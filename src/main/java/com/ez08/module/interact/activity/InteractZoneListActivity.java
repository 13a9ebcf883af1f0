/*
 * Shows a three-page pager, labelled 推荐, 关注 and 互动, and keeps it in step with a segment control at
 * the top. onCreate sets the layout and calls initView, which builds the page list and wires the
 * back button, the publish button and the sync in both directions between pager and segment. The
 * page-change listener and the segment click listener both show the publish button on pages 0 and
 * 1 and hide it on page 2. A click on the publish button opens NewPublishActivity with an item key
 * joined to the current user id.
 */
package com.ez08.module.interact.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.interact.fragment.InteractFragment;
import com.ez08.module.newzone.NewPublishActivity;
import com.ez08.module.newzone.fragment.Qz17AllFragment1;
import com.ez08.module.zone.adapter.ShareViewPagerAdapter;
import com.ez08.view.SegmentView3;

import ez08.com.R;

import java.util.ArrayList;
import java.util.List;

public class InteractZoneListActivity extends AppCompatActivity implements View.OnClickListener {

    private ViewPager mPager;

    private SegmentView3 segment;

    private ShareViewPagerAdapter adapter;

    /**
     * Last page reported by onPageSelected; nothing else in this class writes it.
     */
    public int mPosition;

    private String urlType = "qz-items";

    private String url = "entity_node";

    private TextView mSend;

    /**
     * Pages in pager order, which must match the segment indexes 0 to 2 used by both listeners.
     */
    private List<Fragment> list;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interact_qz);
        // The list must exist before initView, which clears and refills it.
        list = new ArrayList<>();
        initView();
    }

    private void initView() {
        mPager = (ViewPager) findViewById(R.id.share_pager);
        segment = (SegmentView3) findViewById(R.id.tag);
        findViewById(R.id.ic_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mSend = (TextView) findViewById(R.id.state);
        mSend.setOnClickListener(this);
        // Clearing first means the pager gets exactly three pages even if initView runs again on
        // the same list.
        list.clear();
        List<String> names = new ArrayList<>();
        // Page 0 lists the recommended posts and page 1 the posts of followed users. The second
        // argument joins the item key with the current user id.
        list.add(Qz17AllFragment1.getInstance("qz-items", "qz-items" + EzAuthHelper.getUid(),null));
        list.add(Qz17AllFragment1.getInstance("qz-items-follow", "qz-items" + EzAuthHelper.getUid(),null));
        list.add(new InteractFragment());
        names.add("推荐");
        names.add("关注");
        names.add("互动");
        segment.setSegmentText("推荐",0);
        segment.setSegmentText("关注",1);
        segment.setSegmentText("互动",2);
        // Sized to names, so toArray fills this array in place rather than allocating a new one.
        String[] titles = new String[names.size()];
        adapter = new ShareViewPagerAdapter(getSupportFragmentManager(), list, names.toArray(titles));
        mPager.setAdapter(adapter);
        // A limit equal to the page count (3) keeps every page alive, so switching tabs never
        // recreates a fragment.
        mPager.setOffscreenPageLimit(list.size());
        // The page-change listener is only added below, so this jump to page 1 fires no
        // onPageSelected; the segment has to be selected by hand on the next line.
        mPager.setCurrentItem(1);
        segment.setSegmentSelect(1);
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mPosition = position;
                segment.setSegmentSelect(position);
                // Pages 0 and 1 are post lists and offer publishing; the interaction page hides
                // the button.
                if (position == 0) {
                    mSend.setVisibility(View.VISIBLE);
                } else if (position == 1) {
                    mSend.setVisibility(View.VISIBLE);
                }else{
                    mSend.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        segment.setOnSegmentViewClickListener(new SegmentView3.onSegmentViewClickListener(){

            @Override
            public void onSegmentViewClick(View v, int position) {
                if (position == 0) {
                    // Passing false jumps without animation; the pager still reports the change to
                    // onPageSelected, which applies the same visibility again.
                    mPager.setCurrentItem(0,false);
                    mSend.setVisibility(View.VISIBLE);
                } else if(position == 1){
                    mPager.setCurrentItem(1,false);
                    mSend.setVisibility(View.VISIBLE);
                }else{
                    mPager.setCurrentItem(2,false);
                    mSend.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // These locals shadow the fields; the key passed on is the prefix joined to the uid, so a
        // uid of 12 gives "userapi/qz-items12".
        String urlType = "userapi/qz-items";
        String url = "entity_node";
        startActivity(NewPublishActivity.newIntent(InteractZoneListActivity.this,url,urlType + EzAuthHelper.getUid()));
    }
}
