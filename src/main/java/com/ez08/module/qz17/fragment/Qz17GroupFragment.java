/*
 * Builds a tab strip and pager with one Qz17DepartmentFragment per term. The term list comes from
 * a JSON string cached in shared preferences under "department", or from Qz17ZoneHelper when that
 * value is empty, and the network result refills the cache. The url given to getInstance sits in a
 * static field, and each page gets it with "?tid=" and the term's id appended. While the view
 * exists the fragment is on the default EventBus, where a SendNodeFailure slides in a banner
 * offering retry or cancel. Any other clicked view opens a publishing screen.
 */
package com.ez08.module.qz17.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ez08.module.qz17.Qz17ZoneHelper;
import com.ez08.module.qz17.activity.NewPublishActivity;
import com.ez08.module.qz17.model.EzDrupalTerm;
import com.ez08.module.zone.adapter.ShareViewPagerAdapter;
import com.ez08.module.zone.model.AgleanSendNode;
import com.ez08.module.zone.model.Department;
import com.ez08.module.zone.model.SendNodeFailure;
import com.ez08.tools.EditTextUtils;
import com.ez08.tools.EzPlistHandler;
import com.ez08.tools.MapItem;
import com.ez08.tools.SharedPreferencesHelper;
import com.ez08.tools.SystemUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import ez08.com.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class Qz17GroupFragment extends Fragment implements View.OnClickListener {
    /**
     * Child pages in tab order; onInitLoadData clears and refills it, so a reload does not stack
     * duplicate pages.
     */
    List<Fragment> list = new ArrayList<>();
    TabLayout tabLayout;
    ViewPager mPager;
    List<Department> mPageData;
    /**
     * Static, so every instance shares it and each getInstance call replaces it; onInitLoadData
     * reads it when building page urls.
     */
    private static String mUrl;
    ShareViewPagerAdapter adapter;
    private View send;
    private TextView body;

    private SharedPreferencesHelper helper;

    /**
     * Sets the shared url, then returns a new fragment with no arguments bundle.
     */
    public static  Qz17GroupFragment getInstance(String url) {
        mUrl = url;
        return new Qz17GroupFragment();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // tabLayout is found in onCreateView, which runs before this; the check covers a layout
        // without R.id.tab_layout.
        if (!(tabLayout == null)) {
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }
    }

    /**
     * Root of the inflated layout; failure banners are added to it as extra children.
     */
    private RelativeLayout view;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = (RelativeLayout) inflater.inflate(R.layout.fragment_base_share, container, false);
        // Paired with the unregister in onDestroyView, so events arrive only while this view
        // exists.
        EventBus.getDefault().register(this);
        mPager = (ViewPager) view.findViewById(R.id.share_pager);
        tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Settings parsed from zone.xml; stays null unless pariseConfig succeeds, and is handed to
     * onClick and to every page as it stands.
     */
    private MapItem plist;

    /**
     * Parses assets/zone.xml with SAX, EzPlistHandler collecting the result into plist. It needs
     * an attached activity for the assets. Any IO, parser-setup or SAX error is only printed and
     * leaves plist unchanged.
     */
    private void pariseConfig() {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        try {
            SAXParser sar = factory.newSAXParser();
            EzPlistHandler plistHandler = new EzPlistHandler();
            sar.parse(getActivity().getAssets().open("zone.xml"), plistHandler);
            plist = plistHandler.getMapResult();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);

        helper = SharedPreferencesHelper.getInstance(getActivity());

        // cached department terms are used before asking the server
        String departmental = helper.getValue("department");
        // Both null and "" count as no cache.
        if (TextUtils.isEmpty(departmental)) {
            onLoadData();
        } else {
            Gson gson = new Gson();
            // The TypeToken keeps the List element type for Gson; cached JSON null yields null,
            // which onInitLoadData skips.
            List<EzDrupalTerm> mPageData =  gson.fromJson(departmental, new TypeToken<List<EzDrupalTerm>>(){}.getType());
            onInitLoadData(mPageData);
        }

    }

    /**
     * Requests every term asynchronously; the raw response is stored before parsing, so the next
     * onViewCreated reads it instead of the network.
     */
    public void onLoadData() {
        Qz17ZoneHelper.getQz17AllTerms(new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                Gson gson = new Gson();
                helper.setValue("department", s);
                List<EzDrupalTerm> mPageData =  gson.fromJson(s, new TypeToken<List<EzDrupalTerm>>(){}.getType());
                // The reply can arrive after the fragment has left its activity; building pages
                // needs the child fragment manager, so then the result is only cached.
                if (isAdded()) {
                    onInitLoadData(mPageData);
                }
            }

            // Errors are dropped with no retry or message, and the pager keeps whatever it had.
            @Override
            public void failure(RetrofitError error) {

            }
        });
    }


    /**
     * Null input leaves the current pages untouched. Page i gets title termName and url mUrl +
     * "?tid=" + termID, so mUrl "list" and termID "7" give "list?tid=7".
     */
    protected void onInitLoadData(List<EzDrupalTerm> mPageData) {
        if (!(mPageData == null)) {
            list.clear();
            List<String> titles = new ArrayList<>();
            for(int i=0;i < mPageData.size();i++) {
                Qz17DepartmentFragment fragment = Qz17DepartmentFragment.getInstance(mUrl+"?tid="+mPageData.get(i).termID,plist);
                list.add(fragment);
                titles.add(mPageData.get(i).termName);
            }
            String[] array = new String[titles.size()];
            titles.toArray(array);
            // A new adapter replaces the old one on each call, and setupWithViewPager rebuilds the
            // tabs from the pager's adapter.
            adapter = new ShareViewPagerAdapter(getChildFragmentManager(), list, array);
            mPager.setAdapter(adapter);
            // Keeps one page on each side of the current one alive.
            mPager.setOffscreenPageLimit(1);
            tabLayout.setupWithViewPager(mPager);
        }
    }

    /**
     * EventBus finds this by its onEvent name. Each event inflates and adds a new banner; send and
     * body then point to the newest one.
     */
    public void onEvent(SendNodeFailure failure) {

        send = LayoutInflater.from(getActivity()).inflate(R.layout.layout_send_failure, null);
        view.addView(send);

        send.findViewById(R.id.aglean).setOnClickListener(this);
        send.findViewById(R.id.cancle).setOnClickListener(this);
        body = (TextView) send.findViewById(R.id.body);
        body.setText(EditTextUtils.getEmotion(getActivity(), failure.body));

        // Slides the banner from 45dp above its place down into it over 1.5 seconds; fillAfter
        // holds the end position.
        TranslateAnimation am = new TranslateAnimation(0, 0, - SystemUtils.convertDpToPixel(getContext(), 45) , 0);
        am.setFillAfter(true);
        am.setDuration(1500);
        send.startAnimation(am);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Retry posts AgleanSendNode for subscribers and hides the banner; cancel only hides it.
        // The animation is cleared first because fillAfter keeps it attached to the view.
        if (id == R.id.aglean) {
            EventBus.getDefault().post(new AgleanSendNode());
            send.clearAnimation();
            send.setVisibility(View.GONE);
        } else if (id == R.id.cancle) {
            send.clearAnimation();
            send.setVisibility(View.GONE);
        } else {
            // A plist entry "ezGoSendNodeClass" names the activity class to open by reflection,
            // and the whole plist is passed under the extra key "propreties". An unknown class
            // name is only printed and nothing opens. Without the entry NewPublishActivity opens
            // with no extras.
            if (plist != null && plist.getMap().containsKey("ezGoSendNodeClass")) {
                String go = (String) plist.getMap().get("ezGoSendNodeClass");
                try {
                    Class clazz = Class.forName(go);
                    Intent intent = new Intent(getActivity(),clazz);
                    intent.putExtra("propreties",plist);
                    startActivity(intent);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                Intent intent = new Intent(getActivity(),NewPublishActivity.class);
                startActivity(intent);
            }
        }
    }



}
