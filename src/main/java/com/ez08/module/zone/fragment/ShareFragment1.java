/*
 * Shows the user's circle feed, which an EzTableView loads from USER_URL + "/userapi/" + the
 * quanzi string resource, and keeps it in step with posting through EventBus events. A SaveNodeBus
 * event reads a saved MapItem from a file, and the next onStart puts it at row 0 as a pending
 * post. A NodeEvent with action "send" then replaces row 0 with the newest node fetched from the
 * server, while other actions, DeleteNodeEvent and a failed fetch just refresh the list. A
 * SendNodeFailure shows a banner whose retry button posts AgleanSendNode and whose cancel button
 * posts CancleSend, which makes this fragment drop row 0, and deletes the saved file.
 */
package com.ez08.module.zone.fragment;

import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.qz17.SavedNodeInputStream;
import com.ez08.module.zone.EzZoneHelper;
import com.ez08.module.zone.model.AgleanSendNode;
import com.ez08.module.zone.model.CancleSend;
import com.ez08.module.zone.model.DeleteNodeEvent;
import com.ez08.module.zone.model.NodeEvent;
import com.ez08.module.zone.model.SaveNodeBus;
import com.ez08.module.zone.model.SendNodeFailure;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.tools.EditTextUtils;
import com.ez08.tools.EzParseJson2Map;
import com.ez08.tools.MapItem;
import com.ez08.tools.SystemUtils;
import com.ez08.view.EzCustomView;
import com.ez08.view.EzTableView;

import de.greenrobot.event.EventBus;

import ez08.com.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ShareFragment1 extends Fragment implements View.OnClickListener {
    private EzTableView tableView;
    private String url;
    private RelativeLayout view;
    private View send;
    /**
     * Pending post read from the saved file; it is consumed and cleared in onStart.
     */
    private MapItem item;
    private TextView body;

    public static ShareFragment1 getInstance() {
        ShareFragment1 shareFragment = new ShareFragment1();
        return shareFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        url = EZGlobalProperties.USER_URL + "/userapi/" + getResources().getString(R.string.quanzi);
        EventBus.getDefault().register(this);
        view = (RelativeLayout) inflater.inflate(R.layout.controller_share, container, false);
        tableView = (EzTableView) view.findViewById(R.id.recyclerview);
        //设置URL
        if (tableView instanceof EzCustomView) {
            ((EzCustomView) tableView).setContentData(url);
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The item is inserted once, because clearing it afterwards keeps later starts from adding
        // it again.
        if (item != null) {
            tableView.addItem(item, 0);
        }
        item = null;
    }

    public void onEvent(CancleSend event) {
        // Expects the pending post at row 0, where onStart put it.
        tableView.removeItem(0);
    }

    public void onEvent(SendNodeFailure event) {
        // A new banner is added per event and send tracks the newest; it slides down from 45dp
        // above over 1500 ms.
        send = LayoutInflater.from(getActivity()).inflate(R.layout.layout_send_failure, null);
        view.addView(send);
        send.findViewById(R.id.aglean).setOnClickListener(this);
        send.findViewById(R.id.cancle).setOnClickListener(this);
        body = (TextView) send.findViewById(R.id.body);
        body.setText(EditTextUtils.getEmotion(getActivity(), event.body));
        TranslateAnimation animation = new TranslateAnimation(0, 0, -SystemUtils.convertDpToPixel(getContext(), 45), 0);
        animation.setFillAfter(true);
        animation.setDuration(1500);
        send.startAnimation(animation);
    }

    public void onEvent(DeleteNodeEvent event) {
        tableView.setRefreshing(true);
    }
    public void onEvent(NodeEvent event) {
        if (TextUtils.equals("send", event.action)) {
            // Offset 0 is passed for the user's nodes, and the first item returned replaces the
            // placeholder at row 0.
            EzZoneHelper.getUserNode(EzAuthHelper.getUid(), 0, new Callback<String>() {
                @Override
                public void success(String s, Response response) {
                    List<MapItem> items = EzParseJson2Map.paresJsonFromArray(s);
                    MapItem item = items.get(0);
                    tableView.updateItem(item, 0);
                }
                @Override
                public void failure(RetrofitError error) {
                    tableView.setRefreshing(true);
                }
            });
        } else {
            tableView.setRefreshing(true);
        }
    }
    public void onEvent(SaveNodeBus event) {
        FileInputStream fis = null;
        try {
            // The file name is appended to the DCIM path with no separator, so /x/DCIM becomes
            // /x/DCIMnode.text; the cancel handler builds the same string, so both must change
            // together. Any read error is printed and item keeps its previous value, and the file
            // stream is closed in finally.
            fis = new FileInputStream(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "node.text");
            ObjectInputStream ois = new SavedNodeInputStream(fis);
            item = (MapItem) ois.readObject();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.aglean) {
            // Retry leaves the saved file and the pending row in place; only the banner is hidden.
            EventBus.getDefault().post(new AgleanSendNode());
            send.clearAnimation();
            send.setVisibility(View.GONE);
        } else if (i == R.id.cancle) {
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "node.text");
            // Posting CancleSend also reaches this fragment's own handler, which removes the
            // pending row; the saved file is then deleted if present.
            EventBus.getDefault().post(new CancleSend());
            if (file.exists()) {
                file.delete();
            }
            send.clearAnimation();
            send.setVisibility(View.GONE);
        }
    }
}
