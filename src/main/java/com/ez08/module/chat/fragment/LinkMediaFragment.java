/*
 * Collects link entries from a chat's stored history and lets the user open them or delete their
 * messages. The chat id travels in the arguments so it survives recreation. onCreate registers
 * with the default EventBus and onDestroy unregisters, and LinkStateEvent posts reach
 * onEventMainThread between those calls. loadLinks rebuilds dataList through parseLinks, and the
 * item listener, LinkAdapter and onClick all read that list and the shared state flag. A delete
 * removes whole messages through IMDao, reloads, then sends a local broadcast and a
 * DeleteSucEvent.
 */
package com.ez08.module.chat.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.chat.activity.MediaActivity;
import com.ez08.module.chat.bean.DeleteSucEvent;
import com.ez08.module.chat.bean.EzChatMessage;
import com.ez08.module.chat.bean.EzMsg;
import com.ez08.module.chat.database.IMDao;
import com.ez08.module.chat.tools.ToastUtil;

import de.greenrobot.event.EventBus;

import ez08.com.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

/**
 * Links sent in one chat: "ezlink" attachments and web addresses written in text messages, in
 * history order. A tap opens the link in the browser. LinkStateEvent(false) switches to
 * selection mode, where a tap toggles a mark and the delete button removes the marked messages.
 */
public class LinkMediaFragment extends Fragment implements View.OnClickListener {

    String chatId;
    ListView listView;
    TextView emptyView;
    RelativeLayout stateBar;
    ImageView delete;
    /**
     * Entries are in history order. One message can give several entries, and they all share its
     * msgId.
     */
    List<Link> dataList = new ArrayList<Link>();
    LinkAdapter adapter;
    /**
     * true means browse mode and false means selection mode.
     */
    boolean state = true;

    public static Fragment getInstance(String chatId) {
        LinkMediaFragment fragment = new LinkMediaFragment();
        // The field is set directly as well, so it already holds the id before onCreate runs.
        fragment.chatId = chatId;
        Bundle args = new Bundle();
        args.putString("chatId", chatId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The field serves as the default, so it keeps its value when the arguments lack the key.
        if (getArguments() != null) chatId = getArguments().getString("chatId", chatId);
        // Each register here is matched by the unregister in onDestroy; without that, the bus
        // would keep holding this fragment.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_link_media, container, false);
        listView = (ListView) view.findViewById(R.id.lv);
        emptyView = (TextView) view.findViewById(R.id.txt_empty);
        stateBar = (RelativeLayout) view.findViewById(R.id.state_bar);
        delete = (ImageView) view.findViewById(R.id.delete);
        delete.setOnClickListener(this);
        stateBar.setVisibility(View.GONE);
        emptyView.setText("暂无链接");
        listView.setEmptyView(emptyView);
        adapter = new LinkAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Link link = dataList.get(position);
                // In browse mode a tap opens the link. In selection mode it toggles the mark, and
                // notifyDataSetChanged redraws the checkbox.
                if (state) {
                    openLink(link.url);
                } else {
                    link.selected = !link.selected;
                    adapter.notifyDataSetChanged();
                }
            }
        });
        // This must run after the adapter is created, because loadLinks calls
        // adapter.notifyDataSetChanged.
        loadLinks();
        return view;
    }

    private void loadLinks() {
        // The list is cleared and refilled from the database, so after a delete only the remaining
        // links show.
        dataList.clear();
        List<EzChatMessage> temp = IMDao.getInstance(getContext()).getChatHistory(EzAuthHelper.getUid(), chatId);
        if (temp != null) {
            for (EzChatMessage message : temp) {
                dataList.addAll(parseLinks(message));
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * An ezlink attachment gives one entry (title, and linkUrl or url); every web address in the
     * text gives one more.
     */
    static List<Link> parseLinks(EzChatMessage message) {
        List<Link> links = new ArrayList<Link>();
        EzMsg msg = message.getEzMsg();
        if (!TextUtils.isEmpty(msg.getAttachment())) {
            try {
                JSONObject attachment = new JSONObject(msg.getAttachment());
                // For ezlink, linkUrl is tried before url (the reverse of AttachMediaFragment),
                // and the url doubles as the title when there is none.
                if ("ezlink".equals(attachment.optString("mime"))) {
                    JSONObject data = attachment.optJSONObject("data");
                    if (data != null) {
                        String url = data.optString("linkUrl");
                        if (TextUtils.isEmpty(url)) url = data.optString("url");
                        if (!TextUtils.isEmpty(url)) {
                            String title = data.optString("title");
                            links.add(new Link(message.getMsg_id(), TextUtils.isEmpty(title) ? url : title, url));
                        }
                    }
                }
            } catch (JSONException e) {
                // Malformed attachment JSON is logged, and the text of the message is still
                // scanned below.
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(msg.getText())) {
            Matcher matcher = Patterns.WEB_URL.matcher(msg.getText());
            while (matcher.find()) {
                String url = matcher.group();
                if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("www.")) {
                    links.add(new Link(message.getMsg_id(), msg.getText().trim(), url));
                }
            }
        }
        return links;
    }

    private void openLink(String url) {
        if (TextUtils.isEmpty(url)) return;
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }
        try {
            // startActivity throws when no app handles the intent; the toast replaces the crash.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            ToastUtil.show(getContext(), "无法打开链接");
        }
    }

    public void onEventMainThread(MediaActivity.LinkStateEvent event) {
        // Going back to browse mode clears every mark, so the next selection starts empty.
        state = event.isState();
        if (state) {
            for (Link link : dataList) {
                link.selected = false;
            }
            stateBar.setVisibility(View.GONE);
        } else {
            stateBar.setVisibility(View.VISIBLE);
        }
        // getView reads state on every bind, so this redraw shows or hides all the checkboxes.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v == delete) {
            List<String> msgIds = new ArrayList<String>();
            for (Link link : dataList) {
                // Ids are deduplicated because several entries can share one message. Deletion
                // works per message, so marking one link removes the whole message, including its
                // other links and text.
                if (link.selected && !TextUtils.isEmpty(link.msgId) && !msgIds.contains(link.msgId)) {
                    msgIds.add(link.msgId);
                }
            }
            // With nothing marked, the database is not touched.
            if (msgIds.isEmpty()) {
                ToastUtil.show(getContext(), "请选择要删除的链接");
                return;
            }
            IMDao imDao = IMDao.getInstance(getContext());
            for (String msgId : msgIds) {
                imDao.deleteMsg(msgId);
            }
            // The reload creates new Link objects with no marks, but state stays false, so the
            // list remains in selection mode.
            loadLinks();
            // Both notifications go out after the deletes and the reload, so anyone who rereads
            // the database then sees the messages gone.
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("im.action.message.received"));
            EventBus.getDefault().post(new DeleteSucEvent());
            ToastUtil.show(getContext(), "删除成功");
        }
    }

    /**
     * One row of the list. selected lives on the object rather than the view, so marks survive
     * scrolling and view recycling.
     */
    static class Link {
        String msgId;
        String title;
        String url;
        boolean selected = false;

        Link(String msgId, String title, String url) {
            this.msgId = msgId;
            this.title = title;
            this.url = url;
        }
    }

    class LinkAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_media_link, parent, false);
            }
            Link link = dataList.get(position);
            ((TextView) convertView.findViewById(R.id.text_title)).setText(link.title);
            ((TextView) convertView.findViewById(R.id.text_url)).setText(link.url);
            CheckBox cb = (CheckBox) convertView.findViewById(R.id.cb);
            // Recycled views can come from a bind in the other mode, so visibility and checked
            // state are set on every call.
            cb.setVisibility(state ? View.GONE : View.VISIBLE);
            cb.setChecked(link.selected);
            return convertView;
        }
    }
}
