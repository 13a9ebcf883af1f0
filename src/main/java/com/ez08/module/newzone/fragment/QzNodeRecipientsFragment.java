/*
 * Shows one posted item with the list of items addressed to it underneath, plus back and publish
 * buttons. onCreateView builds a qz-items query from the recipient type and the item's nid, binds
 * the table and toolbar, and derives a per-user databaseUrl used as the IMDao history key.
 * parseJsonToModel turns the item's JSON into a FriendGroupItemModel, and setData fills the header
 * views bound by initChildNode. That includes tag lookup, attachment decoding, @-mention colouring
 * and an image grid. The same EventBus events as the plain list fragment reload or prepend rows
 * from IMDao, with registration paired to the view lifecycle.
 */
package com.ez08.module.newzone.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.TextView;

import com.ez08.activity.ImageScanActivity2;
import com.ez08.attachemen.EzAttachement;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.newzone.NewPublishActivity;
import com.ez08.module.newzone.bean.EzZoneItem;
import com.ez08.module.newzone.bean.SendNodeSuccessEvent;
import com.ez08.module.newzone.database.IMDao;
import com.ez08.module.newzone.view.EzQzTableView;
import com.ez08.module.qz17.model.EzDrupalTerm;
import com.ez08.module.qz17.model.FriendGroupItemModel;
import com.ez08.module.qz17.view.TagCloudView;
import com.ez08.module.zone.EzZoneHelper;
import com.ez08.module.zone.model.DeleteNodeEvent;
import com.ez08.module.zone.model.NodeEvent;
import com.ez08.module.zone.model.SaveNodeBus;
import com.ez08.module.zone.model.SendNodeFailure;
import com.ez08.tools.DeviceUtils;
import com.ez08.tools.EditTextUtils;
import com.ez08.tools.SystemUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import de.greenrobot.event.EventBus;

import ez08.com.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class QzNodeRecipientsFragment extends Fragment implements View.OnClickListener {
    private TextView shrink;
    private EzAttachement mAttachement;
    private GridLayout gridLayout;
    private TextView content;
    private TextView time;
    private TextView name;
    private SimpleDraweeView avater;
    private EzZoneItem item;
    private int viewWidth;
    private int margin;
    private FriendGroupItemModel model;
    /**
     * Vocabulary id passed to EzZoneHelper.getVocabularys when resolving tag IDs to terms.
     */
    private String vid = "11";
    private TagCloudView mTags;
    private String uid;
    private String allcontent;
    private String username;
    private String headImage;
    private EzQzTableView mTableView;
    private String nid;
    private String url;
    private TextView mTitle;
    private IMDao dao;
    private String databaseUrl;
    private String recipientType;
    private String recipientId;

    /**
     * Arguments are stored on fields of the new instance; item must be non-null because
     * onCreateView reads its nid.
     */
    public static QzNodeRecipientsFragment getInstance(EzZoneItem item, String recipient_type, String recipient_id) {
        QzNodeRecipientsFragment fragment = new QzNodeRecipientsFragment();
        fragment.item = item;
        fragment.recipientType = recipient_type;
        fragment.recipientId = recipient_id;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout params come from whatever container
        // later adds it.
        View view = inflater.inflate(R.layout.layout_qz_node_recipient, null);
        EventBus.getDefault().register(this);

        nid = item.getNid();
        // The rid parameter carries the item's nid, and the rtype parameter carries recipientType.
        url = "qz-items" + "?rtype=" + recipientType + "&rid=" + nid;

        initParentNode(view);
        // Usable width for the image grid: screen width minus 68dp, with a 4dp gap unit kept in
        // margin.
        viewWidth = DeviceUtils.getScreenWidth(getActivity()) - SystemUtils.convertDpToPixel(getActivity(), 68);
        margin = SystemUtils.convertDpToPixel(getActivity(), 4);

        // Appending the current uid keeps cached history separate per signed-in user, and the same
        // key is handed to NewPublishActivity in onClick.
        databaseUrl = url + EzAuthHelper.getUid();
        dao = IMDao.newInstance(getContext());
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Binds the header views that setData writes to; it has to run on the header view before
     * setData, or those fields are null.
     */
    private void initChildNode(View view) {
        shrink = (TextView) view.findViewById(R.id.shrink);
        gridLayout = (GridLayout) view.findViewById(R.id.gridlayout);
        content = (TextView) view.findViewById(R.id.content);
        time = (TextView) view.findViewById(R.id.time);
        name = (TextView) view.findViewById(R.id.name);
        avater = (SimpleDraweeView) view.findViewById(R.id.images);
        mAttachement = (EzAttachement) view.findViewById(R.id.attachement);
        mTags = (TagCloudView) view.findViewById(R.id.tags);
    }

    private void initParentNode(View view) {
        mTableView = (EzQzTableView) view.findViewById(R.id.qz_table_view);
        // The table's content URL must be set after url is built in onCreateView, which is why
        // initParentNode is called after that assignment.
        mTableView.setContentData(url);

        mTitle = (TextView) view.findViewById(R.id.toolbar_title);
        View goBack = view.findViewById(R.id.btn_go_back);
        View goNext = view.findViewById(R.id.btn_go_next);

        goBack.setVisibility(View.VISIBLE);
        goNext.setVisibility(View.VISIBLE);
        goBack.setOnClickListener(this);
        goNext.setOnClickListener(this);
    }


    /**
     * optString yields an empty string and optInt yields 0 for missing keys. If the JSON itself
     * fails to parse, the model keeps its defaults and setData still runs.
     */
    private void parseJsonToModel(final EzZoneItem item) {
        model = new FriendGroupItemModel();
        try {
            JSONObject object = new JSONObject(item.getJson());
            model.field_qz_text = object.optString("field_qz_text");
            model.field_qz_image = parseJsonArray(object, "field_qz_image");
            model.field_qz_image_medium = parseJsonArray(object, "field_qz_image_medium");
            model.field_qz_tags = parseJsonArray(object, "field_qz_tags");
            model.field_qz_foldtags = parseJsonArray(object, "field_qz_foldtags");
            model.field_qz_at = parseJsonArray(object, "field_qz_at");
            model.field_qz_visibility = object.optString("field_qz_visibility");
            model.field_qz_recipient_type = object.optString("field_qz_recipient_type");
            model.field_qz_recipient_id = object.optString("field_qz_recipient_id");
            model.time = object.optString("time");
            model.comment_cnt = object.optString("comment_cnt");
            model.flag_cnt = object.optString("flag_cnt");
            model.is_flagged = object.optInt("is_flagged");
            model.field_nickname = object.optString("field_nickname");
            model.username = object.optString("username");
            model.field_avator = object.optString("field_user_avatar");
            model.uid = object.optString("uid");
            model.field_qz_data = object.optString("field_qz_attachment");
            model.nid = object.optString("nid");
            model.author_role = object.optString("author_role");
            model.topic = object.optString("topic");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        setData(model);
    }

    /**
     * Parses a JSON-array-like string by hand: the outer brackets are stripped, backslashes,
     * quotes and spaces are removed, and the rest is split on commas. For example, ["a.jpg",
     * "b.jpg"] becomes [a.jpg, b.jpg]. An empty value or one starting with [] returns null rather
     * than an empty list.
     */
    public List<String> parseJsonArray(JSONObject object, String field) throws JSONException {
        String a = object.optString(field);
        List<String> data = null;
        if (!TextUtils.isEmpty(a) && !a.startsWith("[]")) {
            String sub = a.substring(1, a.length() - 1).replace("\\", "").replace("\"", "").replace(" ", "");
            String[] images = sub.split(",");
            data = new ArrayList<>();
            for (int j = 0; j < images.length; j++) {
                data.add(images[j]);
            }
        }
        return data;
    }

    public void setData(final FriendGroupItemModel model) {

        uid = model.uid;
        allcontent = model.field_qz_text;
        // The title reads the field model, which parseJsonToModel assigns before calling setData
        // with that same object.
        mTitle.setText(this.model.topic);

        if (TextUtils.isEmpty(allcontent)) {
            content.setVisibility(View.GONE);
        } else {
            content.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(model.time)) {
            String times = model.time;
            if (!TextUtils.isEmpty(times)) {
                time.setText(EditTextUtils.formatDate1(times));
            }
        }

        // A non-empty nickname is shown directly. The inner checks only matter when the nickname
        // is empty, where they also test field_nickname, so that path ends by hiding the name.
        username = model.field_nickname;
        if (!TextUtils.isEmpty(username)) {
            name.setText(username);
        } else {
            if (!TextUtils.isEmpty(model.field_nickname)) {
                String uid = model.field_nickname;
                String currentUid = EzAuthHelper.getUid();
                if (uid.equals(currentUid)) {
                    name.setText("我");
                } else {
                    name.setText("用户");
                }
            } else {
                name.setVisibility(View.GONE);
            }
        }

        name.setOnClickListener(this);
        avater.setOnClickListener(this);

        headImage = model.field_avator;
        if (!TextUtils.isEmpty(headImage) && avater != null) {
            avater.setImageURI(Uri.parse(headImage));
        }


        // A null or empty tag list hides the tag cloud. Otherwise the vocabulary is fetched and
        // only terms whose termID equals one of the item's tags are kept, in vocabulary order. On
        // failure nothing is set.
        if (model.field_qz_tags != null) {
            if (model.field_qz_tags.size() == 0) {
                mTags.setVisibility(View.GONE);
            } else {
                mTags.setVisibility(View.VISIBLE);
                EzZoneHelper.getVocabularys(getActivity(), vid, new Callback<List<EzDrupalTerm>>() {


                    @Override
                    public void success(List<EzDrupalTerm> ezDrupalTerms, Response response) {
                        List<EzDrupalTerm> temp = new ArrayList<>();
                        for (EzDrupalTerm term : ezDrupalTerms) {
                            for (String tag : model.field_qz_tags) {
                                boolean equals = TextUtils.equals(tag, term.termID);
                                if (equals) {
                                    temp.add(term);
                                }
                            }

                        }
                        mTags.setTags(temp);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                    }
                });
            }
        } else {
            mTags.setVisibility(View.GONE);
        }

        // The attachment field is Base64 text. If the attachment-type string resource is
        // non-empty, the decoded text is parsed as JSON and given a mime key; if that parse fails,
        // the attachment is left unset.
        if (!TextUtils.isEmpty(model.field_qz_data)) {
            String type = getResources().getString(R.string.artic_detail_attachment_type);
            String attachement = model.field_qz_data;
            String base64Decoded = new String(Base64.decode(attachement, Base64.DEFAULT));
            if (TextUtils.isEmpty(type)) {
                mAttachement.setContentData(base64Decoded);
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(base64Decoded);
                    jsonObject.put("mime", type);
                    mAttachement.setContentData(jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            mAttachement.setVisibility(View.GONE);
        }
        shrink.setVisibility(View.GONE);
        // Mentions are coloured only when the text is non-empty, not [] and the model has
        // at-targets. Indices come from the emotion-converted text, so they match the builder
        // being styled. For "@bob hi", start is 0 and the space at 4 ends the run, so "@bob" is
        // coloured. An @ with no later space stays uncoloured, and a second @ before a space moves
        // the start.
        if ((!TextUtils.isEmpty(allcontent) && !"[]".equals(allcontent)) && (model.field_qz_at != null && model.field_qz_at.size() != 0)) {
            SpannableStringBuilder spannableStringBuilder = EditTextUtils.getEmotion(getActivity(), allcontent);
            String s = spannableStringBuilder.toString();
            char[] chars = s.toCharArray();
            int startNumber = -1;
            int endNumber = -1;
            for (int x = 0; x < chars.length; x++) {
                String str = new String(new char[]{chars[x]});
                if (str.equals("@")) {
                    startNumber = x;
                }
                if (str.equals(" ")) {
                    if (startNumber != -1) {
                        endNumber = x;
                    }
                }


                // Both markers reset after each span so the next @ starts a fresh run.
                if (startNumber != -1 && endNumber != -1) {
                    int color = getResources().getColor(R.color.qz_item_name_color);
                    spannableStringBuilder.setSpan(new ForegroundColorSpan(color), startNumber, endNumber, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    startNumber = -1;
                    endNumber = -1;
                }
            }
            content.setText(spannableStringBuilder);
        } else {
            content.setText(EditTextUtils.getEmotion(getActivity(), allcontent));
        }

        // Clearing first stops repeated setData calls from stacking duplicate thumbnails.
        gridLayout.removeAllViews();
        if (model.field_qz_image_medium != null) {
            // Full-size URLs for the viewer, filled only when nid is set. This reads
            // field_qz_image at the same index, so that list needs at least as many entries as the
            // medium list.
            String[] images = new String[model.field_qz_image_medium.size()];

            for (int j = 0; j < model.field_qz_image_medium.size(); j++) {
                final String url = model.field_qz_image_medium.get(j);
                if (nid != null) {
                    images[j] = model.field_qz_image.get(j);
                }
                final int index = j;
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_drawee, gridLayout, false);
                view.setTag(j);
                GridLayout.LayoutParams lp = (GridLayout.LayoutParams) view.getLayoutParams();
                // Three cells per row. For example, with viewWidth 876 and margin 12, each side is
                // (876-24)/3 = 284 pixels, with a 6-pixel margin on every edge.
                lp.width = (viewWidth - margin * 2) / 3;
                lp.height = (viewWidth - margin * 2) / 3;
                lp.setMargins(margin / 2, margin / 2, margin / 2, margin / 2); //4个参数按顺序分别是左上右下

                gridLayout.addView(view);

                if (url.contains("http://") || url.contains("https://")) {
                    ((SimpleDraweeView) (view)).setImageURI(Uri.parse(url));
                } else {
                    File imgFile = new File(url);
                    ((SimpleDraweeView) (view)).setImageURI(Uri.fromFile(imgFile));
                }

                if (nid != null) {
                    // index is captured per cell so the viewer opens at the tapped image.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Intent intent = ImageScanActivity2.newIntent(getActivity(), images, index);
                            startActivity(intent);
                        }
                    });
                }
            }
        }
    }

    /**
     * Back closes the host activity and next opens the publisher aimed at this item's list. Clicks
     * on other views, including name and avatar, match neither id and do nothing.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_go_back) {
            getActivity().finish();
        } else if (id == R.id.btn_go_next) {
            getActivity().startActivity(NewPublishActivity.newIntent(getActivity(), "entity_node", databaseUrl, recipientType, recipientId,""));
        }
    }

    /**
     * As in the plain list fragment, these handlers reload every stored row for databaseUrl.
     * NodeEvent runs on the main thread, and the others run on the posting thread.
     */
    public void onEvent(SendNodeFailure event) {
        List<EzZoneItem> items = dao.getQzHistory("url", new String[]{databaseUrl}, null);
        mTableView.updateItems(items);
    }

    public void onEvent(DeleteNodeEvent event) {
        List<EzZoneItem> items = dao.getQzHistory("url", new String[]{databaseUrl}, null);
        mTableView.updateItems(items);
    }

    public void onEventMainThread(NodeEvent event) {
        List<EzZoneItem> items = dao.getQzHistory("url", new String[]{databaseUrl}, null);
        mTableView.updateItems(items);
    }

    public void onEvent(SendNodeSuccessEvent event) {
        List<EzZoneItem> items = dao.getQzHistory("url", new String[]{databaseUrl}, null);
        mTableView.updateItems(items);
    }

    /**
     * Looks up the newly saved item by its creation time and inserts it at the top of the table.
     */
    public void onEvent(SaveNodeBus event) {
        long time = event.createTime;
        EzZoneItem item = dao.queryItem("time", "" + time);
        mTableView.addItem(item, 0);
    }
}
