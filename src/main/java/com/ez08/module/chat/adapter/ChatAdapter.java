/*
 * Adapts a shared list of chat messages to a ListView, drawing each item as one of four row kinds
 * chosen by the message's mode: a time header, a notice line, a sent bubble or a received bubble.
 * Each getView call first looks up any replied-to message in the local chat_message_history table
 * and turns it into a small JSON quote, which the sent and received rows show above the message
 * body. Rows are recycled through view holders kept in each view's tag, so every bind resets each
 * view it touches. Multi-select state is kept in a map keyed by creation time, shown only while
 * editing, and reported through an optional listener.
 */
package com.ez08.module.chat.adapter;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ez08.attachemen.EzAttachement;
import com.ez08.drupal.EzDrupalUser;
import com.ez08.module.chat.EzChatHelper;
import com.ez08.module.chat.bean.EzChatMessage;
import com.ez08.module.chat.bean.EzMsg;
import com.ez08.module.chat.database.IMDBHelper;
import com.ez08.module.chat.tools.RecorderTools;
import com.ez08.tools.EditTextUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lidroid.xutils.BitmapUtils;

import ez08.com.R;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天适配器，支持左右显示
 */
public class ChatAdapter extends BaseAdapter {

    /**
     * These values double as ListView view types: getItemViewType returns the message's mode
     * unchanged, so every mode must be one of these four, inside the range 0 to getViewTypeCount()
     * minus one that ListView requires.
     */
    public static final int TYPE_SEND = 0;
    public static final int TYPE_RECEIVED = 1;
    public static final int TYPE_NOTIFY = 2;
    public static final int TYPE_TIME = 3;
    private Context mCtx;
    private LayoutInflater mInflater;

    private List<EzChatMessage> messages;

    private RecorderTools mRecTool;
    private boolean isGroup;

    /**
     * Selection state for multi-select delete, keyed by message create time. Only checked messages
     * have an entry (always true); unchecking removes the entry, so two messages with the same
     * create time share one checkbox state.
     */
    private HashMap<Long, Boolean> mBoxChecks = new HashMap<>();

    private OnCheckedChangeLinstener mLinstener;

    /**
     * Controls whether row checkboxes are visible; setEditState only flips this flag, so the
     * caller must call notifyDataSetChanged for rows already on screen to update.
     */
    private boolean isEditing = false;

    private BitmapUtils mBmpUtils;

    public void setEditState(boolean state) {
        isEditing = state;
    }

    /**
     * The list is kept by reference, not copied, so changes the caller makes to it show up after
     * the next notifyDataSetChanged, and deleteMsg removes from the caller's list.
     */
    public ChatAdapter(Context ctx, List<EzChatMessage> messages, boolean isGroup) {
        this.messages = messages;
        mCtx = ctx;
        mInflater = (LayoutInflater) mCtx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mBmpUtils = new BitmapUtils(ctx);
        mRecTool = new RecorderTools(ctx);
        this.isGroup = isGroup;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public EzChatMessage getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so it changes for every later row when a message is
        // deleted.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // ListView only hands back a convertView built for the same type, which is what makes the
        // getTag casts in getView match the holder class.
        EzChatMessage msg = messages.get(position);
        return msg.getMode();
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    /**
     * List.remove uses equals and drops only the first match, then redraws.
     */
    public void deleteMsg(EzChatMessage message) {
        messages.remove(message);
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The reply lookup below runs for every row, including time and notice rows that never
        // show it.
        int type = getItemViewType(position);
        final EzChatMessage message = getItem(position);

        final long createTime = message.getCreate_time();
        final String replyTo = message.getReplyTo();
        int state = message.getState();
        int annotation = message.getAnnotation();
        String time = EditTextUtils.GTMTimeParse(createTime);
        JSONObject reply_json = null;
        // A non-empty replyTo is a msg_id; only the first matching row is read. The quote holds
        // "mime":"reply" and a "data" object with the replied message's author under "name" plus
        // type-specific fields. For a text reply by author 12 saying hi, data is name 12, type
        // text, text hi.
        if (!TextUtils.isEmpty(replyTo)) {
            IMDBHelper helper = IMDBHelper.getInstance(mCtx);
            Cursor cursor = helper.query("chat_message_history", null, "msg_id=?", new String[]{replyTo}, null, null, null, null);
            if (cursor != null && cursor.moveToNext()) {
                EzChatMessage oldMessage = new EzChatMessage(cursor);
                EzMsg ezMsg = oldMessage.getEzMsg();
                reply_json = new JSONObject();
                try {
                    reply_json.put("mime", "reply");
                    JSONObject text_json = new JSONObject();
                    text_json.put("name", oldMessage.getAuthor());
                    String mine = oldMessage.getMimeType();
                    // Image replies carry the image path and any caption, location replies the
                    // address as text and the map image, audio replies only the duration; any
                    // other mime type leaves data with just the name.
                    switch (mine) {
                        case "text":
                            text_json.put("type", "text");
                            text_json.put("text", ezMsg.getText());
                            break;
                        case "image":
                            text_json.put("image", ezMsg.getImage());
                            text_json.put("type", "image");
                            text_json.put("text", ezMsg.getText());
                            break;
                        case "location":
                            text_json.put("type", "location");
                            text_json.put("text", ezMsg.getAttachmentBean().getData().getAddress());
                            text_json.put("image", ezMsg.getAttachmentBean().getData().getUrl());
                            break;
                        case "audio":
                            text_json.put("type", "audio");
                            text_json.put("dur", ezMsg.getAttachmentBean().getData().getDur());
                            break;

                    }
                    reply_json.put("data", text_json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            // Closed whether or not a row matched, so no cursor outlives this bind.
            if (cursor != null) {
                cursor.close();
            }
        }
        // Each case sets up its holder only when convertView is null; on reuse it reads the holder
        // back from the tag and rebinds the data.
        switch (type) {
            case TYPE_TIME:
                final TimeMessageHolder mTimeHolder;
                if (convertView == null) {
                    mTimeHolder = new TimeMessageHolder();
                    convertView = mInflater.inflate(R.layout.layout_msg_top_time, parent, false);
                    mTimeHolder.textTime = (TextView) convertView.findViewById(R.id.top_time);
                    convertView.setTag(mTimeHolder);
                } else {
                    mTimeHolder = (TimeMessageHolder) convertView.getTag();
                }
                // The header uses parseTopTime, a different format from the per-bubble time used
                // in the sent and received rows.
                String timeTop = EditTextUtils.parseTopTime(createTime);
                mTimeHolder.textTime.setText(timeTop);
                break;
            case TYPE_NOTIFY:
                final NotifyMesaageViewHolder mHolder;
                if (convertView == null) {
                    mHolder = new NotifyMesaageViewHolder();
                    convertView = LayoutInflater.from(mCtx).inflate(R.layout.layout_chat_notify, parent, false);
                    mHolder.textNofity = (TextView) convertView.findViewById(R.id.text_notify);
                    convertView.setTag(mHolder);
                } else {
                    mHolder = (NotifyMesaageViewHolder) convertView.getTag();
                }

                // Notice rows show only the message's notify text; reply, state and selection are
                // ignored here.
                EzMsg notifyMsg = message.getEzMsg();
                mHolder.textNofity.setText(notifyMsg.getNotify());
                break;
            case TYPE_SEND:
                final ChatMessageViewHolder holder;
                if (convertView == null) {
                    holder = new ChatMessageViewHolder();
                    convertView = mInflater.inflate(R.layout.item_chat_new_msg, null);
                    holder.reply_msg = (EzAttachement) convertView.findViewById(R.id.reply_msg);
                    holder.attachement = (EzAttachement) convertView.findViewById(R.id.attachement);
                    holder.img = (SimpleDraweeView) convertView.findViewById(R.id.image);
                    holder.txtContent = (TextView) convertView.findViewById(R.id.text);
                    holder.pb = (ProgressBar) convertView.findViewById(R.id.progressBar_sending);
                    holder.imgFailed = (ImageView) convertView.findViewById(R.id.img_send_failed);
                    holder.checkBox = (CheckBox) convertView.findViewById(R.id.chat_check_box);
                    holder.txtTime = (TextView) convertView.findViewById(R.id.create_time);
                    convertView.setTag(holder);
                } else {
                    holder = (ChatMessageViewHolder) convertView.getTag();
                }

                // Annotation 1 marks a starred message, shown by prefixing ★ to the formatted
                // time. An empty time leaves the label untouched.
                if (!TextUtils.isEmpty(time)) {
                    if (annotation == 1) {
                        holder.txtTime.setText("★" + time);
                    } else {
                        holder.txtTime.setText(time);
                    }
                }

                // Delivery state drives the indicators: 0 shows the failed icon, 4 shows the
                // sending spinner, 1 to 3 hide both. Any other value leaves both as the recycled
                // view had them.
                if (state == 0) {
                    holder.imgFailed.setVisibility(View.VISIBLE);
                    holder.pb.setVisibility(View.GONE);
                } else if (state == 1) {
                    holder.imgFailed.setVisibility(View.GONE);
                    holder.pb.setVisibility(View.GONE);
                } else if (state == 2) {
                    holder.imgFailed.setVisibility(View.GONE);
                    holder.pb.setVisibility(View.GONE);
                } else if (state == 3) {
                    holder.imgFailed.setVisibility(View.GONE);
                    holder.pb.setVisibility(View.GONE);
                } else if (state == 4) {
                    holder.imgFailed.setVisibility(View.GONE);
                    holder.pb.setVisibility(View.VISIBLE);
                }

                EzMsg msg = message.getEzMsg();
                // Text goes through getEmotion so emotion codes in the text render as images; an
                // empty text hides the label so an old row's text does not linger.
                if (!TextUtils.isEmpty(msg.getText())) {
                    holder.txtContent.setVisibility(View.VISIBLE);
                    holder.txtContent.setText(EditTextUtils.getEmotion(mCtx, msg.getText()));
                } else {
                    holder.txtContent.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(msg.getImage())) {
                    if (!msg.getImage().contains("http://") && !msg.getImage().contains("https://")) {
                        holder.img.setImageURI(Uri.fromFile(new File(msg.getImage())));
                        holder.img.setVisibility(View.VISIBLE);
                    } else {
                        holder.img.setImageURI(Uri.parse(msg.getImage()));
                        holder.img.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.img.setVisibility(View.GONE);
                }


                // The raw attachment string is handed to the attachment view, which decides how to
                // draw it.
                if (!TextUtils.isEmpty(msg.getAttachment())) {
                    holder.attachement.setVisibility(View.VISIBLE);
                    holder.attachement.setContentData(msg.getAttachment());
                } else {
                    holder.attachement.setVisibility(View.GONE);
                }


                //-------多选删除----------//
                holder.checkBox.setTag(createTime);
                // The explicit false is needed because a recycled checkbox may still be checked
                // from the message it showed before.
                if (mBoxChecks.get(createTime) != null) {
                    holder.checkBox.setChecked(mBoxChecks.get(createTime));
                } else {
                    holder.checkBox.setChecked(false);
                }

                final ChatMessageViewHolder holder1 = holder;
                // The listener is replaced on every bind so the closure captures this row's
                // message and create time rather than those of the message the view showed
                // earlier. On click it syncs mBoxChecks with the box's new state and then reports
                // the change.
                holder.checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!holder1.checkBox.isChecked()) {
                            mBoxChecks.remove(createTime);
                            holder1.checkBox.setChecked(false);
                            if (mLinstener != null) {
                                mLinstener.onChange(message, false);
                            }
                        } else {
                            mBoxChecks.put(createTime, true);
                            holder1.checkBox.setChecked(true);
                            if (mLinstener != null) {
                                mLinstener.onChange(message, true);
                            }
                        }
                    }
                });
                // Selection is kept even while hidden, so leaving edit mode without reCheckState
                // keeps earlier choices.
                if (isEditing) {
                    holder.checkBox.setVisibility(View.VISIBLE);
                } else {
                    holder.checkBox.setVisibility(View.GONE);
                }
                //////reply////
                if (reply_json != null && !TextUtils.isEmpty(reply_json.toString())) {
                    holder.reply_msg.setContentData(reply_json.toString());
                    holder.reply_msg.setVisibility(View.VISIBLE);
                } else {
                    holder.reply_msg.setVisibility(View.GONE);
                }
                break;
            // Same binding as the sent row, with an author name label added; the spinner is never
            // shown for received messages.
            case TYPE_RECEIVED:
                final ChatMessageReceivedViewHolder mHolderReceived;
                if (convertView == null) {
                    mHolderReceived = new ChatMessageReceivedViewHolder();
                    convertView = mInflater.inflate(R.layout.item_chat_new_msg_received, null);
                    mHolderReceived.reply_msg = (EzAttachement) convertView.findViewById(R.id.reply_msg);
                    mHolderReceived.attachement = (EzAttachement) convertView.findViewById(R.id.attachement);
                    mHolderReceived.img = (SimpleDraweeView) convertView.findViewById(R.id.image);
                    mHolderReceived.txtContent = (TextView) convertView.findViewById(R.id.text);
                    mHolderReceived.pb = (ProgressBar) convertView.findViewById(R.id.progressBar_sending);
                    mHolderReceived.imgFailed = (ImageView) convertView.findViewById(R.id.img_send_failed);
                    mHolderReceived.checkBox = (CheckBox) convertView.findViewById(R.id.chat_check_box);
                    mHolderReceived.txtTime = (TextView) convertView.findViewById(R.id.create_time);
                    mHolderReceived.name = (TextView) convertView.findViewById(R.id.msg_name);
                    convertView.setTag(mHolderReceived);
                } else {
                    mHolderReceived = (ChatMessageReceivedViewHolder) convertView.getTag();
                }

                // Same star prefix for annotation 1 as in sent rows.
                if (!TextUtils.isEmpty(time)) {
                    if (annotation == 1) {
                        mHolderReceived.txtTime.setText("★" + time);
                    } else {
                        mHolderReceived.txtTime.setText(time);
                    }
                }

                // The group member's field_ezd_nickname is preferred, with getNickName as the
                // fallback. The loop does not stop at a match, so the last user whose uid equals
                // the author wins. The name is hidden when the chat id is absent from the map or
                // no group user matches the author; a null map leaves it as the recycled view had it.
                if (EzChatHelper.chatUserMap != null) {
                    if (EzChatHelper.chatUserMap.containsKey(message.getChat_id())) {
                        List<EzDrupalUser> group_users = EzChatHelper.chatUserMap.get(message.getChat_id());
                        mHolderReceived.name.setVisibility(View.GONE);
                        if (group_users != null && group_users.size() != 0) {
                            for (EzDrupalUser user : group_users) {
                                if (TextUtils.equals(user.getUid(), message.getAuthor())) {
                                    if (!TextUtils.isEmpty((CharSequence) user.getFiledValue("field_ezd_nickname"))) {
                                        mHolderReceived.name.setText((CharSequence) user.getFiledValue("field_ezd_nickname"));
                                        mHolderReceived.name.setVisibility(View.VISIBLE);
                                    } else {
                                        mHolderReceived.name.setText(user.getNickName());
                                        mHolderReceived.name.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }
                    } else {
                        mHolderReceived.name.setVisibility(View.GONE);
                    }
                }
                // Hidden up front, so received rows never show the spinner whatever the state.
                mHolderReceived.pb.setVisibility(View.GONE);
                // Only state 0 shows the failed icon; 1 to 3 hide it, and other values leave it as
                // recycled.
                if (state == 0) {
                    mHolderReceived.imgFailed.setVisibility(View.VISIBLE);
                } else if (state == 1) {
                    mHolderReceived.imgFailed.setVisibility(View.GONE);
                    mHolderReceived.pb.setVisibility(View.GONE);
                } else if (state == 2) {
                    mHolderReceived.imgFailed.setVisibility(View.GONE);
                    mHolderReceived.pb.setVisibility(View.GONE);
                } else if (state == 3) {
                    mHolderReceived.imgFailed.setVisibility(View.GONE);
                    mHolderReceived.pb.setVisibility(View.GONE);
                }
                //////reply////
                if (reply_json != null && !TextUtils.isEmpty(reply_json.toString())) {
                    mHolderReceived.reply_msg.setContentData(reply_json.toString());
                    mHolderReceived.reply_msg.setVisibility(View.VISIBLE);
                } else {
                    mHolderReceived.reply_msg.setVisibility(View.GONE);
                }

                EzMsg msg_received = message.getEzMsg();
                if (!TextUtils.isEmpty(msg_received.getText())) {
                    mHolderReceived.txtContent.setVisibility(View.VISIBLE);
                    mHolderReceived.txtContent.setText(EditTextUtils.getEmotion(mCtx, msg_received.getText()));
                } else {
                    mHolderReceived.txtContent.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(msg_received.getImage())) {
                    if (!msg_received.getImage().contains("http://") && !msg_received.getImage().contains("https://")) {
                        mHolderReceived.img.setImageURI(Uri.fromFile(new File(msg_received.getImage())));
                        mHolderReceived.img.setVisibility(View.VISIBLE);
                    } else {
                        mHolderReceived.img.setImageURI(Uri.parse(msg_received.getImage()));
                        mHolderReceived.img.setVisibility(View.VISIBLE);
                    }
                } else {
                    mHolderReceived.img.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(msg_received.getAttachment())) {
                    mHolderReceived.attachement.setVisibility(View.VISIBLE);
                    mHolderReceived.attachement.setContentData(msg_received.getAttachment());
                } else {
                    mHolderReceived.attachement.setVisibility(View.GONE);
                }
                //-------多选删除----------//
                mHolderReceived.checkBox.setTag(createTime);
                if (mBoxChecks.get(createTime) != null) {
                    mHolderReceived.checkBox.setChecked(mBoxChecks.get(createTime));
                } else {
                    mHolderReceived.checkBox.setChecked(false);
                }

                final ChatMessageReceivedViewHolder holder2 = mHolderReceived;
                // Rebuilt on each bind for the same reason as in sent rows: the closure must hold
                // this row's message.
                mHolderReceived.checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!holder2.checkBox.isChecked()) {
                            mBoxChecks.remove(createTime);
                            holder2.checkBox.setChecked(false);
                            if (mLinstener != null) {
                                mLinstener.onChange(message, false);
                            }
                        } else {
                            mBoxChecks.put(createTime, true);
                            holder2.checkBox.setChecked(true);
                            if (mLinstener != null) {
                                mLinstener.onChange(message, true);
                            }
                        }
                    }
                });
                // Visibility follows the same edit flag as sent rows.
                if (isEditing) {
                    mHolderReceived.checkBox.setVisibility(View.VISIBLE);
                } else {
                    mHolderReceived.checkBox.setVisibility(View.GONE);
                }
                break;
        }
        return convertView;
    }

    /**
     * Empties the selection map without redrawing or telling the listener; call
     * notifyDataSetChanged afterwards so visible boxes are unchecked.
     */
    public void reCheckState() {
        mBoxChecks.clear();
    }


    /**
     * Fields shared by both bubble holders; getView fills txtTime, pb and imgFailed from the
     * inflated layout.
     */
    public class BaseVH {
        public SimpleDraweeView avatar;
        public TextView txtTime;
        public ProgressBar pb;
        public ImageView imgFailed;
    }

    /**
     * Holder stored as the tag of a sent-row view and read back when that view is recycled.
     */
    public class ChatMessageViewHolder extends BaseVH {
        public EzAttachement attachement;
        public SimpleDraweeView img;
        public EzAttachement reply_msg;
        public TextView txtContent;
        public CheckBox checkBox;
    }

    /**
     * Holder for received rows; name shows the group member's display name, as chosen in getView.
     */
    public class ChatMessageReceivedViewHolder extends BaseVH {
        public EzAttachement attachement;
        public SimpleDraweeView img;
        public EzAttachement reply_msg;
        public TextView txtContent;
        public TextView name;
        public CheckBox checkBox;
    }

    /**
     * Holder for notice rows, holding only the notice label.
     */
    public class NotifyMesaageViewHolder {
        public TextView textNofity;
    }

    /**
     * Holder for time header rows, holding only the header label.
     */
    public class TimeMessageHolder {
        public TextView textTime;
    }

    /**
     * Called from a row checkbox click with that row's message and its new checked state, after
     * mBoxChecks has been updated.
     */
    public interface OnCheckedChangeLinstener {
        void onChange(EzChatMessage bean, boolean isCheck);
    }

    /**
     * Passing null stops callbacks, since every call site checks for null first.
     */
    public void setOnCheckedChangeLinstener(OnCheckedChangeLinstener linstener) {
        mLinstener = linstener;
    }

    /**
     * Position must be a valid index into the list. Setting annotation to 1 makes the next redraw
     * show ★ before that message's time; any other value shows the plain time.
     */
    public void updateItemAnnotation(int annotation, int position) {
        EzChatMessage bean = messages.get(position);
        bean.setAnnotation(annotation);
        notifyDataSetChanged();
    }
}
