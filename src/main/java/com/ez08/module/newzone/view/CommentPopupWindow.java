/*
 * Shows a popup pinned to the bottom of the screen where the user types a comment on a post, or a
 * reply to an existing comment, and sends it to the server. The constructor builds and displays
 * the window at once, so creating an instance is enough to open it. Clicks on the emoji button,
 * the send button and the text field all go to onClick. After a successful send it posts a
 * CommentEvent. It then rewrites the locally cached post record with the raised comment count and
 * posts a NodeEvent if that row changed.
 */
package com.ez08.module.newzone.view;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.ez08.model.EzString;
import com.ez08.module.newzone.bean.EzZoneItem;
import com.ez08.module.newzone.database.IMDao;
import com.ez08.module.zone.EzZoneHelper;
import com.ez08.module.zone.model.NodeEvent;
import com.ez08.module.zone.view.CommentEvent;
import com.ez08.tools.SystemUtils;
import com.ez08.view.Emotion_ViewPager;

import de.greenrobot.event.EventBus;

import ez08.com.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 动态最底部的EditText布局
 */
public class CommentPopupWindow extends PopupWindow implements View.OnClickListener {
	private final String nid;// 动态id,评论是向这个id下发
	private final EditText comment;
	private final Context context;
	private final String pcid;// 父评论id,给父评论下发评论
	private final Emotion_ViewPager mAddEmojPage;
	private final String name;
	/**
	 * The comment count the caller passed in when opening the popup. The cache update writes this
	 * value plus one rather than re-reading the stored value, so opening with 4 stores 5.
	 */
	private final int comment_count;
	private final IMDao dao;
	/**
	 * The cached post record, loaded by nid at construction. Its JSON is the base that
	 * updateDatabase edits.
	 */
	private EzZoneItem item;

	public CommentPopupWindow(Context mContext, View parent, String nid, String pcid,
			String name, int comment_count) {
		this.nid = nid;
		this.context = mContext;
		this.pcid = pcid;
		this.name = name;
		this.comment_count = comment_count;
		dao = IMDao.newInstance(context);
		item = dao.queryItem("nid", nid);
		View view = View.inflate(mContext, R.layout.item_send_comment_popup, null);
		view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));
		LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
		ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in_2));

		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		// A non-null background together with outside-touchable lets taps outside the popup
		// dismiss it.
		setBackgroundDrawable(new BitmapDrawable());
		setFocusable(true);
		setOutsideTouchable(true);
		setContentView(view);
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// The window is shown before the child views are looked up, so it is already on screen
		// when the text field requests focus below.
		showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		ImageView addEmoj = (ImageView) view.findViewById(R.id.add_emoj);
		comment = (EditText) view.findViewById(R.id.comment);
		// A parent id of "0" means a top-level comment on the post. Any other value is a reply, so
		// the hint names the person being answered.
		if (TextUtils.equals("0", pcid)) {
			comment.setHint("发表评论");
		} else {
			comment.setHint("回复" + name);
		}
		ImageView send = (ImageView) view.findViewById(R.id.send);
		mAddEmojPage = (Emotion_ViewPager) view.findViewById(R.id.add_emoj_pager);
		mAddEmojPage.setEditText(comment);

		comment.setFocusableInTouchMode(true);
		comment.requestFocus();
		comment.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (TextUtils.isEmpty(s)) {
					if (send.isClickable())
						send.setClickable(false);
				} else {
					if (!send.isClickable())
						send.setClickable(true);
				}
			}
		});

		/** 添加表情 */
		addEmoj.setOnClickListener(this);
		/** 发送 */
		send.setOnClickListener(this);
		/** 编辑框获得焦点 */
		comment.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.add_emoj) {
			// The keyboard is hidden first so the emoji pager and the soft input are not shown
			// together. The pager then toggles between hidden and shown.
			hideInput();
			if (mAddEmojPage.getVisibility() == View.GONE) {
				mAddEmojPage.setVisibility(View.VISIBLE);
			} else if (mAddEmojPage.getVisibility() == View.VISIBLE) {
				mAddEmojPage.setVisibility(View.GONE);
			}
		} else if (id == R.id.send) {
			String text = comment.getText().toString();
			if (TextUtils.isEmpty(text)) {
				SystemUtils.show_msg(context,"评论不能为空!");
			} else {
				List<String> comments = new ArrayList<String>();
				comments.add(text);
				// The request body holds the post id, the text as a one-element list under
				// comment_body, and the parent comment id wrapped in an EzString list under pid.
				Map<String, Object> mFields = new HashMap<String, Object>();
				mFields.put("nid", nid);
				mFields.put("comment_body", comments);
				List<EzString> pid = new ArrayList<EzString>();
				EzString string = new EzString();
				string.value = pcid;
				pid.add(string);
				mFields.put("pid", pid);
				EzZoneHelper.createNode(mFields, null, "comment", new Callback<String>() {

					@Override
					public void success(String s, Response response) {
						SystemUtils.show_msg(context,"评论成功!");
						EventBus.getDefault().post(new CommentEvent());
						try {
							// NodeEvent is posted only when the cached row was actually updated. A
							// JSONException from the cached JSON skips it and is only logged.
							boolean flag = updateDatabase();
							if(flag){
								EventBus.getDefault().post(new NodeEvent());
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void failure(RetrofitError error) {
						SystemUtils.show_msg(context,"评论失败!"+error.toString());
					}
				});
				// The popup is dismissed right after the request is queued, without waiting for
				// the reply. The callbacks still run later and use the stored context and fields.
				dismiss();
			}
		} else if (id == R.id.comment) {
			// Tapping the text field hides the emoji pager so the keyboard can take its place.
			mAddEmojPage.setVisibility(View.GONE);
		}

	}

	/**
	 * 更新本地数据库的评论数
	 */
	private boolean updateDatabase() throws JSONException {
		// Parses the cached JSON, sets comment_cnt to comment_count + 1, writes the whole string
		// back to the row whose nid matches, and returns the DAO's result.
		JSONObject object = new JSONObject(item.getJson());
		object.put("comment_cnt", comment_count + 1);
		ContentValues values = new ContentValues();
		values.put("json", object.toString());
		boolean updated = dao.updateItem(values, "nid=?",
				new String[] { nid });
		return updated;
	}

	/**
	 * 隐藏输入法
	 */
	public void hideInput() {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the comment field's window token, so this closes the keyboard opened for this
		// popup.
		imm.hideSoftInputFromWindow(comment.getWindowToken(), 0);
	}

}
