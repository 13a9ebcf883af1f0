package com.ez08.module.chat.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ez08.drupal.EzDrupalUser;
import com.ez08.module.chat.EzChatHelper;
import com.ez08.module.chat.bean.ChatInfoEmpty;
import com.ez08.module.chat.bean.EzChatInfo;
import com.ez08.module.chat.bean.EzChatMessage;
import com.ez08.tools.EditTextUtils;
import com.ez08.tools.SystemUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import ez08.com.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Each row is either an EzChatInfo or the empty placeholder. getChatType must return one of the
 * two constants below, because list view types must lie in 0 to getViewTypeCount() - 1.
 */
public class ChatHistoryAdapter extends BaseAdapter implements Filterable {

	public interface IChatItemType {
		public int getChatType();
	}
	
	public final static int CHAT_TYPE_EZ_CHAT_INFO = 0;
	public final static int CHAT_TYPE_EMPTY = 1;
	
	private List<IChatItemType> mInfos;
	/**
	 * Holds the full, unfiltered list that the filter searches. mInfos is what is shown, and each
	 * filter result replaces its contents. If this is never filled, every filter shows only the
	 * placeholder.
	 */
	private List<IChatItemType> mBackupData = new ArrayList<IChatItemType>();
	private Context mCtx;
	private Filter mFilter;

	public ChatHistoryAdapter(List<IChatItemType> infos, Context ctx) {
		mInfos = infos;
		this.mCtx = ctx;
	}
	
	/**
	 * Copies the items, so later changes to the caller's list do not affect filtering. Null just
	 * clears it.
	 */
	public void setBackUpData(List<IChatItemType> backup) {
		mBackupData.clear();
		if (backup != null) {
			mBackupData.addAll(backup);
		}
	}

	@Override
	public int getCount() {
		return mInfos.size();
	}
	
	@Override
	public int getViewTypeCount() {
		// Must stay equal to the number of CHAT_TYPE_ constants.
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		IChatItemType info = mInfos.get(position);
		return info.getChatType();
	}

	@Override
	public Object getItem(int position) {
		return mInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
			switch (getItemViewType(position)) {
				case CHAT_TYPE_EZ_CHAT_INFO: {
					ViewHolder holder = null;
					if (convertView == null) {
						convertView = LayoutInflater.from(mCtx).inflate(R.layout.im_activity_message_list_item, parent, false);
						holder = new ViewHolder();
						holder.textName = (TextView) convertView.findViewById(R.id.name);
						holder.textTime = (TextView) convertView.findViewById(R.id.time);
						holder.textMsg = (TextView) convertView.findViewById(R.id.message);
						holder.textUnreadNum = (TextView) convertView.findViewById(R.id.tv_unread_num);
						holder.icAvatar = (SimpleDraweeView) convertView.findViewById(R.id.image);
						holder.icMute = (ImageView) convertView.findViewById(R.id.ic_mute);
						convertView.setTag(holder);
					} else {
						holder = (ViewHolder) convertView.getTag();
					}
					EzChatInfo info = (EzChatInfo)getItem(position);
					EzChatHelper.getChatUserInfo(info.getChatId());
					if (info.isMute()) {
						holder.icMute.setVisibility(View.VISIBLE);
					} else {
						holder.icMute.setVisibility(View.GONE);
					}
					// The default avatar is set first so a recycled row does not keep the previous
					// chat's picture when this chat has none.
					holder.icAvatar.setImageURI(new Uri.Builder().scheme("res")
		                    .path(String.valueOf(R.drawable.avatar_default))
		                    .build());
					if (!TextUtils.isEmpty(info.getAvatar())) {
						holder.icAvatar.setImageURI(Uri.parse(info.getAvatar()));
					}
					holder.textName.setText(info.getChatName());
					setUnreadNotice(info.getUnreadNum(), holder.textUnreadNum);
					EzChatMessage chatMsg = info.getLastMessage(mCtx);
					if (chatMsg != null) {
						holder.textTime.setText(EditTextUtils.GTMTimeParse(chatMsg.getCreate_time()));
						// The author id goes in the tag. setName adds the nickname prefix only
						// when this tag matches the user it found.
						holder.textMsg.setTag(chatMsg.getAuthor());
						TextView tv = holder.textMsg;
						if (info.isGroup() == EzChatInfo.CHAT_AS_GROUP) {//for group
							List<EzDrupalUser> users = EzChatHelper.chatUserMap.get(info.getChatId());
							setName(users, tv, chatMsg);
						} else {//for user
							holder.textTime.setText(EditTextUtils.GTMTimeParse(chatMsg.getCreate_time()));
							holder.textMsg.setText(EditTextUtils.getEmotion(mCtx, EzChatMessage.getMsgBrief(chatMsg)));
						}
					} else {
						// Both fields are cleared because a recycled row would otherwise show the
						// previous chat's time and text.
						holder.textTime.setText("");
						holder.textMsg.setText("");
					}
					
					break;
				}
				case CHAT_TYPE_EMPTY: {
					EmptyViewHolder viewHolder;
					if (convertView == null) {
						convertView = LayoutInflater.from(mCtx).inflate(R.layout.layout_chat_info_empty_view, parent, false);
						viewHolder = new EmptyViewHolder();
						viewHolder.lEmpty = (LinearLayout) convertView.findViewById(R.id.ll_empty);
						convertView.setTag(viewHolder);
					} else {
						viewHolder = (EmptyViewHolder) convertView.getTag();
					}
					
					// Inflating with the parent gives AbsListView params. The placeholder fills
					// 80% of the screen, e.g. 1920 px becomes 1536.
					AbsListView.LayoutParams lp = (AbsListView.LayoutParams) viewHolder.lEmpty.getLayoutParams();
					lp.height = (int) (SystemUtils.getScreenHeight(mCtx) * 0.8);
					
					// Consumes every touch so taps on the placeholder do nothing.
					viewHolder.lEmpty.setOnTouchListener(new View.OnTouchListener() {
						
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							return true;
						}
					});
					break;
				}
				default:
					convertView = null;
					break;
			}
			
			return convertView;
	}

	/**
	 * When several users match the author, the last one wins. The text reads "nickname:brief".
	 */
	private void setName(List<EzDrupalUser> users,TextView tv,EzChatMessage msg){
		if(users!=null){
			EzDrupalUser data = null;
			for (EzDrupalUser temp : users) {
				if(msg.getAuthor().equals(temp.getUid())){
					data = temp;
				}
			}
			if(data!=null&&tv.getTag()!=null&&tv.getTag().equals(data.getUid())){
				tv.setText(EditTextUtils.getEmotion(mCtx, data.getFiledValue("field_ezd_nickname")+":"+EzChatMessage.getMsgBrief(msg)));
			}else{
				tv.setText(EditTextUtils.getEmotion(mCtx, EzChatMessage.getMsgBrief(msg)));
			}
		}else{
			tv.setText(EditTextUtils.getEmotion(mCtx, EzChatMessage.getMsgBrief(msg)));
		}
	}
	
	@Override
	public Filter getFilter() {
		// Created once and reused on every call.
		if (mFilter == null) {
			mFilter = new KeyWorkFilter();
		}
		return mFilter;
	}
	
	/**
	 * Zero or a negative count hides the badge.
	 */
	private void setUnreadNotice(int unread, TextView textview) {
		if (unread > 0) {
			textview.setVisibility(View.VISIBLE);
			textview.setText(String.valueOf(unread));
		} else {
			textview.setVisibility(View.GONE);
		}
	}

	/**
	 * An empty constraint returns the whole backup list. Otherwise only EzChatInfo rows whose last
	 * message or chat name contains the constraint are kept, so placeholders are dropped. A single
	 * space matches every chat.
	 */
	private class KeyWorkFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults fr = new FilterResults();
			List<IChatItemType> list = null;
			if (TextUtils.isEmpty(constraint)) {
				// This hands back mBackupData itself, not a copy. publishResults copies it into
				// mInfos.
				list = mBackupData;
			} else {
				list = new ArrayList<IChatItemType>();
				for (IChatItemType info : mBackupData) {
					if (info instanceof EzChatInfo) {
						EzChatMessage msg = ((EzChatInfo) info).getLastMessage(mCtx);
						if ((msg != null && msg.getMsg() != null && msg.getMsg().contains(constraint)) || constraint.equals(" ")) {
							list.add(info);
						} else if (((EzChatInfo) info).getChatName().contains(constraint) || constraint.equals(" ")) {
							list.add(info);
						}
					}
				}
			}
			fr.values = list;
			fr.count = list.size();
			return fr;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			List<IChatItemType> list = (List<IChatItemType>) results.values;
			mInfos.clear();
			mInfos.addAll(list);
			// The list is never left empty; a single placeholder row shows the empty view instead.
			if (mInfos.size() == 0) {
				mInfos.add(new ChatInfoEmpty());
			}
			notifyDataSetChanged();
		}
	}
	
	public class ViewHolder {
		public SimpleDraweeView icAvatar;
		public TextView textName;
		public TextView textTime;
		public TextView textMsg;
		public TextView textUnreadNum;
		public ImageView icMute;
	}
	
	public class EmptyViewHolder {
		LinearLayout lEmpty;
	}

}
