/*
 * Backs a grid of voice chat members built from a list of EzDrupalUser: each row shows avatar and
 * name, drawn at full alpha when isOnline is set and at 0.4 otherwise. setUidOnline and
 * setUidOffline change isOnline on the matching users in place and redraw only when something
 * changed. A non-null list is kept as given, so those flags also change on the caller's user
 * objects.
 */
package com.ez08.module.chat.agora.ui;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ez08.drupal.EzDrupalUser;
import com.facebook.drawee.view.SimpleDraweeView;

import ez08.com.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Members of a voice chat: avatar and name, dimmed until the member is in the channel.
 */
public class GridViewAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<EzDrupalUser> mUsers;

    public GridViewAdapter(Context context, List<EzDrupalUser> users) {
        this.mContext = context;
        // A null list becomes an empty one, so getCount returns 0 and nothing is drawn.
        this.mUsers = users == null ? new ArrayList<EzDrupalUser>() : users;
    }

    /**
     * Marks the member with this uid as in the channel.
     */
    public void setUidOnline(String uid) {
        setOnline(uid, true);
    }

    /**
     * Marks the member with this uid as gone from the channel.
     */
    public void setUidOffline(String uid) {
        setOnline(uid, false);
    }

    /**
     * The uid must equal getUid() exactly, so "7" and "07" differ; every user with that uid is
     * updated, a null uid matches none, and notifying only on a change saves needless redraws.
     */
    private void setOnline(String uid, boolean online) {
        boolean changed = false;
        for (EzDrupalUser user : mUsers) {
            if (uid != null && uid.equals(user.getUid()) && user.isOnline != online) {
                user.isOnline = online;
                changed = true;
            }
        }
        if (changed) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mUsers.size();
    }

    @Override
    public EzDrupalUser getItem(int position) {
        return mUsers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids change when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when there is none to reuse; a reused row keeps its
        // ViewHolder in the tag, so findViewById runs once per row.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_voice_member, parent, false);
            holder = new ViewHolder();
            holder.avatar = (SimpleDraweeView) convertView.findViewById(R.id.member_avatar);
            holder.name = (TextView) convertView.findViewById(R.id.member_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        EzDrupalUser user = getItem(position);
        String picture = user.getPicture();
        if (!TextUtils.isEmpty(picture)) {
            holder.avatar.setImageURI(Uri.parse(picture));
        } else {
            // Passing null clears the picture a reused row still shows from its last user.
            holder.avatar.setImageURI((Uri) null);
        }
        String name = user.getNickName();
        // With no nickname the uid is shown instead.
        holder.name.setText(TextUtils.isEmpty(name) ? user.getUid() : name);
        // Alpha is set on every bind, because a reused row keeps the alpha of its last user.
        float alpha = user.isOnline ? 1f : 0.4f;
        holder.avatar.setAlpha(alpha);
        holder.name.setAlpha(alpha);
        return convertView;
    }

    private static class ViewHolder {
        SimpleDraweeView avatar;
        TextView name;
    }
}
