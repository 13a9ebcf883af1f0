/*
 * Hosts an EzQzTableView that loads content from the given URL and is configured by a plist map,
 * read from the asset newqz.xml through a SAX EzPlistHandler when the factory supplied none. The
 * fragment subscribes to EventBus while its view exists, registering in onCreateView and
 * unregistering in onDestroyView. Send-failure, delete, node and send-success events reload the
 * whole list from IMDao history keyed by databaseUrl. A SaveNodeBus event instead looks up one
 * stored item by its creation time and inserts it at the top.
 */
package com.ez08.module.newzone.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ez08.module.newzone.bean.EzZoneItem;
import com.ez08.module.newzone.bean.SendNodeSuccessEvent;
import com.ez08.module.newzone.database.IMDao;
import com.ez08.module.newzone.view.EzQzTableView;
import com.ez08.module.zone.model.DeleteNodeEvent;
import com.ez08.module.zone.model.NodeEvent;
import com.ez08.module.zone.model.SaveNodeBus;
import com.ez08.module.zone.model.SendNodeFailure;
import com.ez08.tools.EzPlistHandler;
import com.ez08.tools.MapItem;
import com.ez08.view.EzCustomView;

import de.greenrobot.event.EventBus;

import ez08.com.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class Qz17AllFragment1 extends Fragment {
    /**
     * Content URL passed to the table view; databaseUrl is the separate key under which IMDao
     * history rows are filtered.
     */
    private String mUrl;
    private RelativeLayout view;
    private MapItem mPlist;
    private EzQzTableView tableView;
    private String databaseUrl;
    private IMDao dao;

    /**
     * Fields are assigned directly on the new instance, so they only hold values for this object
     * as constructed here, not through a fragment arguments Bundle.
     */
    public static Qz17AllFragment1 getInstance(String url, String dataUrl, MapItem plist) {
        Qz17AllFragment1 shareFragment = new Qz17AllFragment1();
        shareFragment.mUrl = url;
        shareFragment.databaseUrl = dataUrl;
        shareFragment.mPlist = plist;
        return shareFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registration here is paired with unregister in onDestroyView, so events reach this
        // fragment only while its view exists.
        EventBus.getDefault().register(this);
        dao = IMDao.newInstance(getContext());
        view = (RelativeLayout) inflater.inflate(R.layout.controller_qz17_new_all, container, false);
        tableView = (EzQzTableView) view.findViewById(R.id.recyclerview);
        if(tableView instanceof EzCustomView){
            tableView.setContentData(mUrl);
        }

        // A supplied plist wins; otherwise the asset config is parsed first so setPlist receives
        // the parsed map.
        if (mPlist != null) {
            tableView.setPlist(mPlist);

        } else {
            pariseConfig();
            tableView.setPlist(mPlist);
        }
        return view;
    }

    /**
     * EventBus delivers this on the posting thread; the list is rebuilt from every stored row
     * whose url column equals databaseUrl.
     */
    public void onEvent(SendNodeFailure event) {
        List<EzZoneItem> items = dao.getQzHistory("url", new String[]{databaseUrl}, null);
        tableView.updateItems(items);
    }

    public void onEvent(DeleteNodeEvent event) {
        List<EzZoneItem> items = dao.getQzHistory("url", new String[]{databaseUrl}, null);
        tableView.updateItems(items);
    }

    /**
     * Unlike the other handlers, this one runs on the main thread, as required by EventBus's
     * onEventMainThread naming.
     */
    public void onEventMainThread(NodeEvent event) {
        List<EzZoneItem> items = dao.getQzHistory("url", new String[]{databaseUrl}, null);
        tableView.updateItems(items);
    }

    public void onEvent(SendNodeSuccessEvent event) {
        List<EzZoneItem> items = dao.getQzHistory("url", new String[]{databaseUrl}, null);
        tableView.updateItems(items);
    }

    /**
     * The new item is found by matching the time column to createTime converted to a string, then
     * prepended at position 0.
     */
    public void onEvent(SaveNodeBus event) {
        long time = event.createTime;
        EzZoneItem item = dao.queryItem("time", "" + time);
        tableView.addItem(item, 0);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * On an IO, parser configuration or SAX error the stack trace is printed and mPlist keeps its
     * previous value, which is null when called from onCreateView.
     */
    private void pariseConfig() {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        try {
            SAXParser saxparser = factory.newSAXParser();
            EzPlistHandler handler = new EzPlistHandler();
            InputStream in = getActivity().getAssets().open("newqz.xml");
            try {
                // The stream is closed in finally, so it is released even when parsing throws.
                saxparser.parse(in, handler);
            } finally {
                in.close();
            }
            this.mPlist = handler.getMapResult();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }
    }

    public String getUrelType() {
        return databaseUrl;
    }
}
