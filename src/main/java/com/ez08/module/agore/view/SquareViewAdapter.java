/*
 * A RecyclerView adapter that turns a uid-to-SurfaceView map into a sorted list of UserStatusData.
 * There is one entry per uid except bigUid, with the local uid first and the others in ascending
 * signed order. Each bind either moves the user's video view into the tile's frame or shows the
 * avatar from the cached member list, and labels the tile with the nickname or the unsigned uid.
 * notifyUiChanged must pass the current local uid and bigUid, because setItems reads those fields
 * while rebuilding. The same SurfaceView objects move between tiles and other containers, so they
 * are detached before being added.
 */
package com.ez08.module.agore.view;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ez08.drupal.EzDrupalUser;
import com.ez08.module.agore.SquareSurfaceView;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Square tiles of the video call, the local user first: each shows the user's video view, or the
 * avatar while the video is off (status 3), with the user's name. The enlarged uid (bigUid) has
 * no tile. A double tap on a tile reports its UserStatusData to the listener.
 */
public class SquareViewAdapter extends RecyclerView.Adapter<SquareViewAdapter.TileHolder> {

    /** The uid shown enlarged outside the grid; -1 when none. */
    public int bigUid = -1;

    private final Context mContext;
    private final VideoViewEventListener mListener;
    private int mLocalUid;
    /**
     * Rebuilt in place by setItems. The double-tap callback reads it by adapter position.
     */
    private final List<UserStatusData> mItems = new ArrayList<>();
    /**
     * Never null, because setUserCache replaces null with an empty list. A non-null list is kept
     * as passed in.
     */
    private List<EzDrupalUser> mUserCache = new ArrayList<>();

    public SquareViewAdapter(Context context, int localUid, HashMap<Integer, SurfaceView> uids,
                             VideoViewEventListener listener) {
        this.mContext = context;
        this.mLocalUid = localUid;
        this.mListener = listener;
        // bigUid is still -1 here, so the first build uses that value when it skips the enlarged
        // uid.
        setItems(uids, null, null);
    }

    /**
     * Rebuilds the tiles from the uid views, their status (3: video off) and volumes; either map
     * may be null.
     */
    public void notifyUiChanged(HashMap<Integer, SurfaceView> uids, int localUid, int bigUid,
                                HashMap<Integer, Integer> status, HashMap<Integer, Integer> volume) {
        // Both fields are set before setItems, which skips bigUid and sorts by mLocalUid.
        this.mLocalUid = localUid;
        this.bigUid = bigUid;
        setItems(uids, status, volume);
        notifyDataSetChanged();
    }

    /**
     * The chat members, for the names and avatars of the tiles.
     */
    public void setUserCache(List<EzDrupalUser> users) {
        mUserCache = users == null ? new ArrayList<EzDrupalUser>() : users;
        notifyDataSetChanged();
    }

    private void setItems(HashMap<Integer, SurfaceView> uids, HashMap<Integer, Integer> status,
                          HashMap<Integer, Integer> volume) {
        mItems.clear();
        if (uids == null) {
            return;
        }
        for (Map.Entry<Integer, SurfaceView> entry : uids.entrySet()) {
            int uid = entry.getKey();
            // The enlarged user gets no tile. Uids missing from the status or volume map get null.
            if (uid == bigUid) {
                continue;
            }
            mItems.add(new UserStatusData(uid, entry.getValue(),
                    status == null ? null : status.get(uid),
                    volume == null ? null : volume.get(uid)));
        }
        // With local uid 7 and uids 3, 7 and 12 the order is 7, 3, 12. The comparison is signed,
        // so a uid above 2^31-1, stored as a negative int, sorts before small ones.
        Collections.sort(mItems, new Comparator<UserStatusData>() {
            @Override
            public int compare(UserStatusData a, UserStatusData b) {
                if (a.mUid == mLocalUid) {
                    return b.mUid == mLocalUid ? 0 : -1;
                }
                if (b.mUid == mLocalUid) {
                    return 1;
                }
                return Integer.compare(a.mUid, b.mUid);
            }
        });
    }

    private EzDrupalUser findUser(int uid) {
        // Linear search: the first cached member with this uid wins, and null is returned when
        // there is none.
        for (EzDrupalUser user : mUserCache) {
            if (user.getIntegerUid() == uid) {
                return user;
            }
        }
        return null;
    }

    @Override
    public TileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SquareSurfaceView tile = new SquareSurfaceView(mContext);
        tile.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        tile.setBackgroundColor(Color.BLACK);
        return new TileHolder(tile);
    }

    @Override
    public void onBindViewHolder(TileHolder holder, int position) {
        UserStatusData item = mItems.get(position);
        EzDrupalUser user = findUser(item.mUid);

        // The frame may still hold the video view of the user this holder showed before.
        holder.videoFrame.removeAllViews();
        // Unboxed only after the null check, so a missing status means the video is on, with no
        // exception.
        boolean videoOff = item.mStatus != null && item.mStatus == UserStatusData.VIDEO_MUTED;
        // A missing video view is shown the same way as video off.
        if (videoOff || item.mView == null) {
            holder.videoFrame.setVisibility(View.GONE);
            holder.avatar.setVisibility(View.VISIBLE);
            String picture = user == null ? null : user.getPicture();
            // An empty or missing picture clears the image instead of parsing an empty URI.
            holder.avatar.setImageURI(TextUtils.isEmpty(picture) ? null : Uri.parse(picture));
        } else {
            // The view may still sit in another tile or in the enlarged area, and must be detached
            // before addView.
            VideoViewAdapterUtil.stripView(item.mView);
            holder.videoFrame.addView(item.mView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            holder.videoFrame.setVisibility(View.VISIBLE);
            holder.avatar.setVisibility(View.GONE);
        }

        String name = user == null ? null : user.getNickName();
        if (TextUtils.isEmpty(name)) {
            // Masking with 0xFFFFFFFFL prints the uid as unsigned: -1 becomes 4294967295.
            name = String.valueOf(item.mUid & 0xFFFFFFFFL);
        }
        if (item.mUid == mLocalUid) {
            // The local suffix is added to the uid fallback as well.
            name = name + "(我)";
        }
        holder.name.setText(name);
    }

    @Override
    public void onViewRecycled(TileHolder holder) {
        // Frees the video view for the enlarged area or another tile.
        holder.videoFrame.removeAllViews();
        // Clearing here lets a recycled tile's video view be attached elsewhere before this holder
        // is bound again.
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public class TileHolder extends RecyclerView.ViewHolder {
        final FrameLayout videoFrame;
        final SimpleDraweeView avatar;
        final TextView name;

        /**
         * Children are stacked as avatar, video frame, then name. The name draws over the video,
         * and a visible frame covers the avatar.
         */
        TileHolder(final SquareSurfaceView tile) {
            super(tile);
            Context context = tile.getContext();
            avatar = new SimpleDraweeView(context);
            tile.addView(avatar, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            videoFrame = new FrameLayout(context);
            tile.addView(videoFrame, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            name = new TextView(context);
            name.setTextColor(Color.WHITE);
            name.setShadowLayer(2, 1, 1, Color.BLACK);
            // 6 dp truncated: at density 2.625 this is 15 pixels, not 16.
            int pad = (int) (6 * context.getResources().getDisplayMetrics().density);
            name.setPadding(pad, pad, pad, pad);
            tile.addView(name, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START));

            final GestureDetector detector = new GestureDetector(context,
                    new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onDown(MotionEvent e) {
                            // Returning true on down lets the detector receive the rest of the
                            // gesture, which double-tap detection needs.
                            return true;
                        }

                        @Override
                        public boolean onDoubleTap(MotionEvent e) {
                            int position = getAdapterPosition();
                            if (mListener != null && position != RecyclerView.NO_POSITION
                                    && position < mItems.size()) {
                                mListener.onItemDoubleClick(tile, mItems.get(position));
                            }
                            return true;
                        }
                    });
            tile.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Because onDown returns true, every gesture that starts on a tile is consumed
                    // by it.
                    return detector.onTouchEvent(event);
                }
            });
        }
    }
}
