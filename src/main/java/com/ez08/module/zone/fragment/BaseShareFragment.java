/*
 * Shows one scrollable tab per department, each tab a LeaderFragment page, and lays a slide-in
 * banner over the pager when a post fails to send. onCreateView parses the zone.xml asset into
 * plist before onViewCreated builds the pages, so every page and the click handler receive the
 * parsed config. The department JSON comes from the "department" preference when it is present;
 * otherwise it is fetched through EzZoneHelper.getTermsDepartment and stored there, so once a
 * fetch succeeds, later views reuse the cached text without a network call. The fragment is
 * registered on the default EventBus for the life of its view and receives SendNodeFailure events.
 */
package com.ez08.module.zone.fragment;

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

import com.ez08.module.zone.EzZoneHelper;
import com.ez08.module.zone.activity.PublishedActivity1;
import com.ez08.module.zone.adapter.ShareViewPagerAdapter;
import com.ez08.module.zone.model.AgleanSendNode;
import com.ez08.module.zone.model.Department;
import com.ez08.module.zone.model.SendNodeFailure;
import com.ez08.tools.EditTextUtils;
import com.ez08.tools.EzPlistHandler;
import com.ez08.tools.MapItem;
import com.ez08.tools.SharedPreferencesHelper;
import com.ez08.tools.SystemUtils;

import de.greenrobot.event.EventBus;

import ez08.com.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.SAXException;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class BaseShareFragment extends Fragment implements View.OnClickListener {
    /**
     * Page fragments handed to the adapter; onInitLoadData clears and refills it on each call, so
     * tab i always matches page i.
     */
    List<Fragment> list = new ArrayList<>();
    ShareViewPagerAdapter adapter;
    ViewPager mPager;
    TabLayout tabLayout;
    List<Department> mPageData;
    /**
     * Root layout of the view, kept so the failure banner can be added on top of the pager.
     */
    private RelativeLayout view;
    /**
     * The most recently shown failure banner; the click handler hides this one.
     */
    private View send;
    /**
     * Config parsed from zone.xml; it stays null if parsing fails, in which case pages receive
     * null and onClick falls back to PublishedActivity1.
     */
    private MapItem plist;
    private SharedPreferencesHelper helper;
    private TextView body;

    public static BaseShareFragment getInstance() {
        return new BaseShareFragment();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // tabLayout is assigned in onCreateView, which runs before this callback; scrollable mode
        // lets many department titles fit by scrolling instead of squeezing them.
        if (tabLayout != null) {
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = (RelativeLayout) inflater.inflate(R.layout.fragment_base_share, container, false);
        // Paired with the unregister in onDestroyView, so events reach the fragment only while its
        // view exists.
        EventBus.getDefault().register(this);
        pariseConfig();
        mPager = (ViewPager)view.findViewById(R.id.share_pager);
        tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Reads the asset with a SAX parser and EzPlistHandler; any I/O, configuration or parse error
     * is printed and leaves plist unchanged.
     */
    private void pariseConfig() {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        try {
            SAXParser saxparser = factory.newSAXParser();
            EzPlistHandler plistHandler = new EzPlistHandler();
            saxparser.parse(getActivity().getAssets().open("zone.xml"), plistHandler);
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
        super.onViewCreated(view, savedInstanceState);
        helper = SharedPreferencesHelper.getInstance(getActivity());
        String s = helper.getValue("department");
        // An empty or missing cache triggers a fetch; otherwise the cached JSON is used as it is.
        if (TextUtils.isEmpty(s)) {
            onLoadData();
        } else {
            parseJsonToModel(s);
        }
    }

    public void onLoadData() {
        EzZoneHelper.getTermsDepartment(new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                // The callback can arrive after the fragment is detached, so the UI is built only
                // while attached, but the response is cached either way so the next view can use
                // it.
                if (isAdded()) {
                    parseJsonToModel(s);
                }
                helper.setValue("department", s);
            }

            // On failure nothing is shown and the pager stays without an adapter.
            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    /**
     * Expects a JSON array of objects with termName and ezAction keys, and a value that is itself
     * a JSON array is taken as an empty string; for example {"termName":[],"ezAction":"a"} gives
     * title "" and action "a". A JSONException, such as one from a missing key, abandons the whole
     * list, so no pages are built.
     */
    private void parseJsonToModel(String s) {
        List<Department> departments = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(s);
            for (int i = 0; i < jsonArray.length(); i++) {
                Department department = new Department();
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                Object termNameObject = jsonObject.get("termName");
                if (termNameObject instanceof JSONArray) {
                    department.setTermName("");
                } else {
                    department.setTermName((String)termNameObject);
                }

                Object ezActionObject = jsonObject.get("ezAction");
                if (ezActionObject instanceof JSONArray) {
                    department.setEzAction("");
                } else {
                    department.setEzAction((String)ezActionObject);
                }

                departments.add(department);
            }
            onInitLoadData(departments);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected void onInitLoadData(List<Department> pageData) {
        if (pageData != null) {
            list.clear();
            List<String> names = new ArrayList<>();
            for (int i = 0; i < pageData.size(); i++) {
                // Each page gets its department's ezAction and the shared plist.
                list.add(LeaderFragment.getInstance(pageData.get(i).getEzAction(), plist));
                names.add(pageData.get(i).getTermName());
            }
            String[] titles = new String[names.size()];
            names.toArray(titles);
            adapter = new ShareViewPagerAdapter(getChildFragmentManager(), list, titles);
            mPager.setAdapter(adapter);
            // Keeps one page on each side of the current one alive.
            mPager.setOffscreenPageLimit(1);
            tabLayout.setupWithViewPager(mPager);
        }
    }

    public void onEvent(SendNodeFailure event) {
        // Each event inflates and adds a new banner; send then refers only to the newest one.
        send = LayoutInflater.from(getActivity()).inflate(R.layout.layout_send_failure, null);
        view.addView(send);
        send.findViewById(R.id.aglean).setOnClickListener(this);
        send.findViewById(R.id.cancle).setOnClickListener(this);
        body = (TextView) send.findViewById(R.id.body);
        body.setText(EditTextUtils.getEmotion(getActivity(), event.body));
        // Slides the banner from 45dp above its place down to it over 1500 ms, and fill-after
        // keeps it at the end position.
        TranslateAnimation animation = new TranslateAnimation(0, 0, -SystemUtils.convertDpToPixel(getContext(), 45), 0);
        animation.setFillAfter(true);
        animation.setDuration(1500);
        send.startAnimation(animation);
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
        int i = v.getId();
        if (i == R.id.aglean) {
            // Retry is requested by posting AgleanSendNode to whoever handles resending; the
            // banner is then hidden, not removed from the layout.
            EventBus.getDefault().post(new AgleanSendNode());
            send.clearAnimation();
            send.setVisibility(View.GONE);
        } else if (i == R.id.cancle) {
            send.clearAnimation();
            send.setVisibility(View.GONE);
        } else {
            // Any other clicked view opens the activity named by ezGoSendNodeClass in plist,
            // loaded by reflection and given the whole plist under "propreties"; an unknown class
            // name is printed and nothing opens.
            if (plist != null && plist.getMap().containsKey("ezGoSendNodeClass")) {
                String className = (String) plist.getMap().get("ezGoSendNodeClass");
                Class clz = null;
                try {
                    clz = Class.forName(className);
                    Intent intent = new Intent(getActivity(), clz);
                    intent.putExtra("propreties", plist);
                    startActivity(intent);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                Intent intent = new Intent(getActivity(), PublishedActivity1.class);
                startActivity(intent);
            }
        }
    }
}
