/*
 * Builds a read-only list of attachments from the chat history stored on the device, once each
 * time the view is created. onCreateView takes the chat id from the host activity's intent and
 * loads that chat's history from IMDao for the current user. It keeps each non-null {mime, title,
 * url} array that parseAttachment returns in dataList, and the anonymous adapter and click
 * listener both read that list. Messages that arrive later appear only when the view is created
 * again.
 */
package com.ez08.module.chat.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.chat.bean.EzChatMessage;
import com.ez08.module.chat.bean.EzMsg;
import com.ez08.module.chat.database.IMDao;
import com.ez08.module.chat.tools.ToastUtil;

import ez08.com.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Attachments sent in the chat named by the host activity's "chat_id" extra: every message whose
 * attachment mime is not one the other tabs or the message list show on their own (audio,
 * location, reply, ezlink, verify). Each row shows the mime and the attachment's title or text; a
 * tap opens its url when it has one.
 */
public class AttachMediaFragment extends Fragment {

    /**
     * parseAttachment gives no row for a message whose mime is in this list or is empty.
     */
    private static final List<String> OTHER_MIMES = Arrays.asList("audio", "location", "reply", "ezlink", "verify");

    ListView listView;
    TextView emptyView;
    List<String[]> dataList = new ArrayList<String[]>();

    public static Fragment getInstance() {
        return new AttachMediaFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_attach_media, container, false);
        listView = (ListView) view.findViewById(R.id.lv);
        emptyView = (TextView) view.findViewById(R.id.txt_empty);
        emptyView.setText("暂无附件");
        listView.setEmptyView(emptyView);
        // dataList is a field that outlives the view, so without this clear a recreated view would
        // list every row twice.
        dataList.clear();
        // getActivity() is null while the fragment is detached; then no history is read and the
        // empty view shows.
        String chatId = getActivity() == null ? null : getActivity().getIntent().getStringExtra("chat_id");
        if (!TextUtils.isEmpty(chatId)) {
            List<EzChatMessage> temp = IMDao.getInstance(getContext()).getChatHistory(EzAuthHelper.getUid(), chatId);
            if (temp != null) {
                for (EzChatMessage message : temp) {
                    String[] row = parseAttachment(message.getEzMsg());
                    if (row != null) dataList.add(row);
                }
            }
        }
        listView.setAdapter(new BaseAdapter() {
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
                String[] row = dataList.get(position);
                ((TextView) convertView.findViewById(R.id.text_title)).setText(row[1]);
                ((TextView) convertView.findViewById(R.id.text_url)).setText(TextUtils.isEmpty(row[2]) ? row[0] : row[2]);
                ((CheckBox) convertView.findViewById(R.id.cb)).setVisibility(View.GONE);
                return convertView;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String url = dataList.get(position)[2];
                // Rows without a url do nothing on tap. parseAttachment already turned every
                // non-http(s) url into null.
                if (TextUtils.isEmpty(url)) return;
                // startActivity throws when no app handles the intent; the toast replaces the
                // crash.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    ToastUtil.show(getContext(), "无法打开附件");
                }
            }
        });
        return view;
    }

    /**
     * Returns {mime, title, url}, or null when the message has no attachment for this tab.
     */
    private String[] parseAttachment(EzMsg msg) {
        if (TextUtils.isEmpty(msg.getAttachment())) return null;
        try {
            JSONObject attachment = new JSONObject(msg.getAttachment());
            // optString returns "" for a missing key, so the isEmpty check below covers both a
            // missing mime and an empty one.
            String mime = attachment.optString("mime");
            if (TextUtils.isEmpty(mime) || OTHER_MIMES.contains(mime)) return null;
            JSONObject data = attachment.optJSONObject("data");
            String title = null;
            String url = null;
            if (data != null) {
                // The title falls back through the title, name and text keys of data, then the
                // message text, then the mime; e.g. data {"name":"a.doc"} gives "a.doc".
                title = data.optString("title");
                if (TextUtils.isEmpty(title)) title = data.optString("name");
                if (TextUtils.isEmpty(title)) title = data.optString("text");
                // The url key is tried before linkUrl.
                url = data.optString("url");
                if (TextUtils.isEmpty(url)) url = data.optString("linkUrl");
            }
            if (TextUtils.isEmpty(title)) title = TextUtils.isEmpty(msg.getText()) ? mime : msg.getText();
            // Other schemes, such as file: or content:, become null, so a tap on those rows does
            // nothing.
            if (!TextUtils.isEmpty(url) && !url.startsWith("http://") && !url.startsWith("https://")) url = null;
            return new String[]{mime, title, url};
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
