/*
 * Renders one comment row: avatar, nickname, time and the comment text with emotions, where a
 * reply begins with a clickable parent nickname. setContentData copies the row's map into a
 * comment model. setData fills the views, reads the post's cached comment count and wires the
 * clicks. Tapping a comment written by someone else opens CommentPopupWindow to reply to it, while
 * tapping one's own comment asks to delete it. A successful delete lowers the cached count and
 * posts the same events the popup posts after sending.
 */
package com.ez08.module.newzone.view;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ez08.drupal.EZDrupalEntity;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.newzone.EzQzMyMainActivity;
import com.ez08.module.newzone.bean.EzZoneItem;
import com.ez08.module.newzone.database.IMDao;
import com.ez08.module.qz17.model.FriendGroupItemCommentModel;
import com.ez08.module.zone.model.NodeEvent;
import com.ez08.module.zone.view.CommentEvent;
import com.ez08.module.zone.view.EzZone;
import com.ez08.tools.EditTextUtils;
import com.ez08.tools.MapItem;
import com.ez08.tools.SystemUtils;
import com.ez08.view.EzCustomView;
import com.facebook.drawee.view.SimpleDraweeView;

import de.greenrobot.event.EventBus;

import ez08.com.R;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class EzItemCommentCell extends RelativeLayout implements EzCustomView, EzZone {
	private final Context mContext;
	private View convertView;
	private SimpleDraweeView image;
	private TextView username;
	private TextView time;
	private TextView comment;
	private EzZoneItem item;
	private IMDao dao;
	/**
	 * The comment count, read in setData from the cached post's comment_cnt. It is handed to the
	 * reply popup and lowered by one after a delete.
	 */
	private int count;// 评论数
	private MapItem plist;

	public EzItemCommentCell(Context context) {
		this(context, null);
	}

	public EzItemCommentCell(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

	public EzItemCommentCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		this.convertView = LayoutInflater.from(context).inflate(
				R.layout.item_comment, this);
		image = (SimpleDraweeView) findViewById(R.id.image);
		username = (TextView) findViewById(R.id.username);
		time = (TextView) findViewById(R.id.time);
		comment = (TextView) findViewById(R.id.comment);
		dao = IMDao.newInstance(mContext);
	}

	@Override
	public void setContentData(Object data) {
		MapItem mapItem = (MapItem) data;
		Map<String, Object> map = mapItem.getMap();
		FriendGroupItemCommentModel model = new FriendGroupItemCommentModel();
		
		// Each field is taken only if its key exists. A value whose string form is "[]" is stored
		// as an empty string; any other value is stored as its toString.
		if(map.containsKey("nid")){
			model.nid = map.get("nid").toString().equals("[]") ? "" : map.get(
					"nid").toString();
		}
		
		if(map.containsKey("cid")){
			model.cid = map.get("cid").toString().equals("[]") ? "" : map.get(
					"cid").toString();
		}
		
		if(map.containsKey("comment")){
			model.comment = map.get("comment").toString().equals("[]") ? ""
					: map.get("comment").toString();
		}

		// This key is read after "comment", so when both keys exist comment_body wins.
		if(map.containsKey("comment_body")){
			model.comment = map.get("comment_body").toString().equals("[]") ? ""
					: map.get("comment_body").toString();
		}
		
		if(map.containsKey("parent_cid")){
			model.parent_cid = map.get("parent_cid").toString()
					.equals("[]") ? "" : map.get("parent_cid").toString();
		}
		
		if(map.containsKey("comnment_uid")){
			model.comnment_uid = map.get("comnment_uid").toString()
					.equals("[]") ? "" : map.get("comnment_uid")
					.toString();
		}
		
		if(map.containsKey("field_nickname")){
			model.field_nickname = map.get("field_nickname")
					.toString().equals("[]") ? "" : map
					.get("field_nickname").toString();
		}
		
		if(map.containsKey("field_user_avatar")){
			model.field_avator = map.get("field_user_avatar")
					.toString().equals("[]") ? "" : map
					.get("field_user_avatar").toString();
		}
		
		if(map.containsKey("parent_field_nickname")){
			model.parent_field_nickname = map
					.get("parent_field_nickname").toString()
					.equals("[]") ? "" : map.get(
					"parent_field_nickname").toString();
		}
		
		if(map.containsKey("parent_field_user_avatar")){
			model.parent_field_avator = map
					.get("parent_field_user_avatar").toString()
					.equals("[]") ? "" : map.get(
					"parent_field_user_avatar").toString();
		}
		
		if(map.containsKey("time")){
			model.time = map.get("time").toString()
					.equals("[]") ? "" : map.get("time").toString();
		}
		setData(model);
	}

	public void setData(final FriendGroupItemCommentModel data) {
		final String imageUri = data.field_avator;
		final String parentUrl = data.parent_field_avator;
		item = dao.queryItem("nid", data.nid);
		try {
			// The count comes from the locally cached post record for this comment's nid, so it
			// reflects the last value written there, including one written by the reply popup.
			count = Integer.parseInt((new JSONObject(item.getJson()))
					.optString("comment_cnt"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (!TextUtils.isEmpty(imageUri)) {
			image.setImageURI(Uri.parse(imageUri));
		}
		username.setText(data.field_nickname);
		final View finalConvertView = convertView;
		// Without a parent nickname the comment is plain text. Otherwise a reply line is built
		// with separate clickable ranges.
		if (TextUtils.isEmpty(data.parent_field_nickname)) {
			comment.setText(EditTextUtils.getEmotion(mContext, data.comment));
		} else {
			SpannableStringBuilder s = new SpannableStringBuilder();
			s.append("回复 ");
			s.append(data.parent_field_nickname + " : ");
			s.append(EditTextUtils.getEmotion(mContext, data.comment));
			SpannableString ss = new SpannableString(s);
			final String finalParentUrl = parentUrl;
			// The ranges start after the three-character prefix ("回复" plus a space). For a parent
			// nickname "abc" the text is "回复 abc : …". The first span covers [3, 6) and opens the
			// parent's space; the second covers [6, end) and acts like tapping the row.
			ss.setSpan(new ClickableSpan() {
				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setUnderlineText(false);
				}

				@Override
				public void onClick(View widget) {
					goMyMain(data.parent_field_nickname, finalParentUrl,
							data.parent_field_nickname);
				}
			}, 3, data.parent_field_nickname.length() + 3,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new ClickableSpan() {

				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setColor(Color.GRAY);
					ds.setUnderlineText(false);
				}

				@Override
				public void onClick(View widget) {
					convertViewClick(data,finalConvertView);
				}
			}, data.parent_field_nickname.length() + 3, s.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(
					new ForegroundColorSpan(mContext.getResources().getColor(
							R.color.qz_item_name_color)), 3,
					data.parent_field_nickname.length() + 3,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			comment.setText(ss);
			// LinkMovementMethod is needed for the ClickableSpans to receive taps.
			comment.setMovementMethod(LinkMovementMethod.getInstance());
		}
		String times = data.time;
		time.setText(EditTextUtils.formatDate(times));

		final String finalUrl = imageUri;

		// 进入个人空间
		username.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goMyMain(data.field_nickname, finalUrl, data.comnment_uid);
			}
		});
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goMyMain(data.field_nickname, finalUrl, data.comnment_uid);
			}
		});

		// Tapping anywhere on the row does the same as tapping the body text of a reply.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				convertViewClick(data, finalConvertView);
			}
		});

	}
	
	private void convertViewClick(final FriendGroupItemCommentModel data,final View finalConvertView){
		// Compares the comment's author with the logged-in uid. Someone else's comment gets a
		// reply popup whose parent id is this comment's cid; the user's own comment goes to
		// deletion.
		if (!TextUtils.equals(data.comnment_uid, EzAuthHelper.getUid())) {
			new CommentPopupWindow(mContext, finalConvertView, data.nid,
					data.cid, data.field_nickname,
					count);
			// 弹出输入法
			EditTextUtils.popupInputMethodWindow(mContext);
		} else {
			deleteComment(data);
		}
	}

	private void deleteComment(final FriendGroupItemCommentModel model) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("确定删除?");
		// The button labelled "确定" (confirm) is the one that deletes; the other only closes the
		// dialog.
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			@SuppressWarnings({ "unchecked", "rawtypes" })
			public void onClick(DialogInterface dialog, int which) {
				EZDrupalEntity entity = new EZDrupalEntity("comment", model.cid);
				entity.deleteNode(new Callback() {

					@Override
					public void success(Object o, Response response) {
						SystemUtils.show_msg(mContext, "删除成功");
						EventBus.getDefault().post(new CommentEvent());
						try {
							JSONObject object = new JSONObject(item
									.getJson());
							// Writes count − 1 into the cached post JSON, so a count of 5 stores
							// comment_cnt as 4. NodeEvent is posted only if the row was updated.
							object.put("comment_cnt", count - 1);
							ContentValues values = new ContentValues();
							values.put("json",
									object.toString());
							boolean updated = dao.updateItem(
									values, "nid=?",
									new String[] { model.nid });
							if (updated) {
								EventBus.getDefault().post(new NodeEvent());
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void failure(RetrofitError error) {
						SystemUtils.show_msg(mContext,
								"删除失败" + error.toString());
					}
				});
			}
		});
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * 进入个人空间
	 */
	public void goMyMain(String username, String url, String uid) {
		// Packs the name, avatar URL and uid into a MapItem for EzQzMyMainActivity.newIntent, with
		// "propreties" put explicitly as null.
		MapItem action = new MapItem();
		action.getMap().put("name", username);
		action.getMap().put("headimage", url);
		action.getMap().put("uid", uid);
		action.getMap().put("propreties", null);
		mContext.startActivity(EzQzMyMainActivity.newIntent(mContext, action));
	}

	@Override
	public void setPlist(MapItem plist) {
		this.plist=plist;
	}

}
