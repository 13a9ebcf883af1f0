/*
 * Binds users to rows of a letter-grouped list, showing a letter header above the first user of
 * each initial and, in multi-select mode, a checkbox per row. A row's section is the character
 * code of the first pinyin letter of its nickname. getView shows the header only when the row is
 * the first row carrying that section, so each initial gets one header only if users sharing an
 * initial are adjacent. Selection lives in mSelectedUsers and is matched by uid. It is rebuilt
 * from uid arrays by the three-argument constructor, updateSelected and
 * notifyDataSetChanged(String[]), or edited one user at a time by updateSelectedUids, and each of
 * these redraws the list.
 */
package com.ez08.module.chat.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.ez08.drupal.EZDrupalAttachment;
import com.ez08.drupal.EzDrupalUser;
import com.ez08.module.auth.view.EZAvatarView;
import com.ez08.tools.PinyinTool;
import com.facebook.drawee.view.SimpleDraweeView;

import ez08.com.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SortAdapter extends BaseAdapter implements SectionIndexer {
    private List<EzDrupalUser> list = null;
    private Context mContext;
    private Uri mDefaultHeadUri;
    /**
     * Holds user objects taken from list; checks against it compare uids, not object identity.
     */
    private List<EzDrupalUser> mSelectedUsers = new ArrayList<>();
    private boolean multiSelectedMode = false;

    public SortAdapter(Context mContext, List<EzDrupalUser> list) {
        this.mContext = mContext;
        this.list = list;
        // The resulting URI has the res scheme and the numeric id of the default avatar drawable
        // as its path.
        mDefaultHeadUri = new Uri.Builder()
                .scheme("res")
                .path(String.valueOf(R.drawable.avatar_default))
                .build();
    }

    /**
     * Turns on multi-select and preselects every user whose uid appears in checked; because the
     * inner loop does not stop at a match, a uid repeated in checked adds the same user more than
     * once.
     */
    public SortAdapter(Context mContext, List<EzDrupalUser> list, String[] checked) {
        this(mContext, list);
        this.multiSelectedMode = true;
        mSelectedUsers.clear();
        if (checked != null && checked.length > 0) {
            for (EzDrupalUser model : list)
                for (int i = 0; i < checked.length; ++i)
                    if (model.getUid().equals(checked[i])) {
                        mSelectedUsers.add(model);
                    }
        }
    }

    /**
     * Swaps in the caller's list reference and redraws; the current selection is kept even if its
     * users are absent from the new list.
     */
    public void updateListView(List<EzDrupalUser> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public int getCount() {
        return this.list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View view, ViewGroup arg2) {
        EzDrupalUser mContent = list.get(position);
        ViewHolder viewHolder = null;
        // A recycled row already carries its ViewHolder in its tag, so the lookups run only for
        // newly inflated rows.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_user_sort, null);
            viewHolder.tvTitle = (TextView) view.findViewById(R.id.title);
            viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
            viewHolder.iAvatar = (EZAvatarView) view.findViewById(R.id.user_avatar);
            viewHolder.cb = (CheckBox) view.findViewById(R.id.cb);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        int section = getSectionForPosition(position);

        // With first letters A, A, B at rows 0 to 2, rows 0 and 1 both have section 65 and
        // getPositionForSection(65) returns 0, so only row 0 shows the A header; row 2 has section
        // 66, which first occurs at row 2, so it shows B.
        if (position == getPositionForSection(section)) {
            viewHolder.tvLetter.setVisibility(View.VISIBLE);
            viewHolder.tvLetter.setText(PinyinTool.getFirstLetterPinyin((TextUtils.isEmpty(mContent.getNickName()) ? " " : mContent.getNickName()).trim()));
        } else {
            viewHolder.tvLetter.setVisibility(View.GONE);
        }
        EzDrupalUser model = list.get(position);
        // The checkbox state is set on every bind because a recycled row would otherwise keep the
        // previous user's check mark.
        if (multiSelectedMode) {
            viewHolder.cb.setVisibility(View.VISIBLE);
            if (checkSelect(model.getUid(), mSelectedUsers))
                viewHolder.cb.setChecked(true);
            else {
                viewHolder.cb.setChecked(false);
            }
        } else {
            viewHolder.cb.setVisibility(View.GONE);
        }
        viewHolder.tvTitle.setText(model.getNickName());
        viewHolder.iAvatar.setName(model.getNickName());
        // Only http or https URLs reach the avatar view; a missing attachment, a null or empty
        // URL, or any other scheme sets an empty URL, which also clears the image left by a
        // recycled row.
        EZDrupalAttachment avt = model.getHeadImage();
        if (avt != null) {
            String url = avt.getUrl();
            if (url != null && (!url.isEmpty())) {
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    viewHolder.iAvatar.setImageUrl(url);
                } else {
                    viewHolder.iAvatar.setImageUrl("");
                }
            } else {
                viewHolder.iAvatar.setImageUrl("");
            }
        } else {
            viewHolder.iAvatar.setImageUrl("");
        }
        return view;

    }

    final static class ViewHolder {
        TextView tvLetter;
        TextView tvTitle;
        SimpleDraweeView imgAvatar;
        CheckBox cb;
        EZAvatarView iAvatar;

    }

    /**
     * Returns the first character of the nickname's pinyin initial as an int; an empty or null
     * nickname is replaced by a space first.
     */
    public int getSectionForPosition(int position) {
        String sortStr = list.get(position).getNickName();
        if (TextUtils.isEmpty(sortStr))
            sortStr = " ";
        return PinyinTool.getFirstLetterPinyin(sortStr.trim()).charAt(0);
    }

    /**
     * Scans from the top on each call and returns the first row whose upper-cased initial equals
     * section, or -1 if none does. getView calls it for every row, so each bind costs a pass over
     * the list.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            String sortStr = list.get(i).getNickName();
            if (TextUtils.isEmpty(sortStr))
                sortStr = " ";
            sortStr = PinyinTool.getFirstLetterPinyin(sortStr.trim());
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section)
                return i;
        }
        return -1;
    }

    private String getAlpha(String str) {
        String sortStr = str.trim().substring(0, 1).toUpperCase();
        if (sortStr.matches("[A-Z]")) {
            return sortStr;
        } else {
            return "#";
        }
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    /**
     * Linear scan that stops at the first user whose uid equals uid.
     */
    private boolean checkSelect(String uid, List<EzDrupalUser> source) {
        boolean containing = false;
        for (EzDrupalUser model : source) {
            if (model.getUid().equals(uid)) {
                containing = true;
                break;
            }
        }
        return containing;
    }

    /**
     * A type of "+" adds the user unless a user with the same uid is already selected, and then
     * returns without redrawing. Any other type removes the first selected user with that uid and
     * redraws whether or not one was found.
     */
    public void updateSelectedUids(EzDrupalUser model, String type) {
        if ("+".equals(type)) {
            boolean contain = false;
            for (EzDrupalUser user : this.mSelectedUsers) {
                if (user.getUid().equals(model.getUid())) {
                    contain = true;
                    break;
                }
            }
            if (contain) return;
            else {
                mSelectedUsers.add(model);
            }
        } else {
            for (int i = 0; i < mSelectedUsers.size(); i++) {
                EzDrupalUser user = mSelectedUsers.get(i);
                if (user.getUid().equals(model.getUid())) {
                    mSelectedUsers.remove(user);
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the selection only in multi-select mode; otherwise it leaves the selection
     * untouched and just redraws.
     */
    public void updateSelected(String[] uids) {
        if (multiSelectedMode) {
            mSelectedUsers.clear();
            if (uids != null && uids.length > 0) {
                for (EzDrupalUser model : this.list) {
                    for (int i = 0; i < uids.length; ++i) {
                        if (model.getUid().equals(uids[i])) {
                            mSelectedUsers.add(model);
                        }
                    }
                }
            }
        }
        super.notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list, so changes made by the caller alter what getView shows as
     * checked.
     */
    public List<EzDrupalUser> getSelectedUsers() {
        return mSelectedUsers;
    }

    /**
     * Same rebuild as updateSelected, but it runs whatever the mode.
     */
    public void notifyDataSetChanged(String[] ups) {
        mSelectedUsers.clear();
        if (ups != null && ups.length > 0) {
            for (EzDrupalUser model : this.list) {
                for (int i = 0; i < ups.length; ++i) {
                    if (model.getUid().equals(ups[i])) {
                        mSelectedUsers.add(model);
                    }
                }
            }
        }
        super.notifyDataSetChanged();
    }

    /**
     * Shows checkboxes from the next redraw on; selections already held stay in place.
     */
    public void showAsMultiSelect() {
        this.multiSelectedMode = true;
        notifyDataSetChanged();
    }
}
