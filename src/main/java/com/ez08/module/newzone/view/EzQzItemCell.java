/*
 * Renders one zone post as a list cell and handles every action on it. setContentData parses the
 * post's JSON into a FriendGroupItemModel, and setData fills the text, avatar, tags, attachment,
 * image grid and send-state views from that model. Click handlers then read the shared fields
 * item, mModel, uid, nid, isPraise, plist and dialog to open the detail, profile, report or image
 * screens, and to delete, praise or resend the post. setContentData must run before any click,
 * because every handler reads those fields. Delete and praise also change the local IMDao row and
 * post EventBus events so other screens can refresh.
 */
package com.ez08.module.newzone.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ez08.activity.ImageScanActivity2;
import com.ez08.attachemen.EzAttachement;
import com.ez08.drupal.EZDrupalAttachment;
import com.ez08.drupal.EZDrupalEntity;
import com.ez08.model.EZAtherModle;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.newzone.EzQzItemDetailActivity;
import com.ez08.module.newzone.EzQzMyMainActivity;
import com.ez08.module.newzone.bean.EzQzItemSender;
import com.ez08.module.newzone.bean.EzZoneItem;
import com.ez08.module.newzone.database.IMDao;
import com.ez08.module.qz17.model.EzDrupalTerm;
import com.ez08.module.qz17.model.FriendGroupItemModel;
import com.ez08.module.zone.EzZoneHelper;
import com.ez08.module.zone.activity.ReportActivity;
import com.ez08.module.zone.model.DeleteNodeEvent;
import com.ez08.module.zone.model.NodeEvent;
import com.ez08.module.zone.model.PariseEvent;
import com.ez08.module.zone.view.EzZone;
import com.ez08.tools.ActionManager;
import com.ez08.tools.DeviceUtils;
import com.ez08.tools.DiaLogProgressUtils;
import com.ez08.tools.EditTextUtils;
import com.ez08.tools.EzParseJson2Map;
import com.ez08.tools.MapItem;
import com.ez08.tools.SystemUtils;
import com.ez08.view.EzCustomView;
import com.facebook.drawee.view.SimpleDraweeView;

import de.greenrobot.event.EventBus;

import ez08.com.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class EzQzItemCell extends RelativeLayout implements View.OnClickListener, EzCustomView, EzZone {
	private ImageView commentImg;
	private String TAG = getClass().getSimpleName();
	private FriendGroupItemModel mModel;
	private ProgressBar mBar;
	/**
	 * Pixel width left for the image grid: the screen width minus 68dp, computed once in init.
	 */
	int viewWidth;

	/**
	 * 4dp in pixels; each grid cell gets half of it on every side.
	 */
	int margin;
	@Override
	public void setPlist(MapItem plist) {
		// The map stored here can name custom report and detail activities, and it is passed along
		// as the "propreties" extra to every screen this cell opens.
		this.plist = plist;
	}


	private MapItem plist;
	private EzZoneItem item;
	private String uid;
	private String nid;
	private AlertDialog dialog;
	private LayoutInflater inflater;
	/**
	 * Flipped as soon as the praise area is tapped, before the request returns; zan1's failure
	 * callback sets it back.
	 */
	private boolean isPraise;
	private EzAttachement mAttachement;
	/**
	 * Vocabulary id used to resolve interest tag ids to names, and also passed to the detail
	 * screen.
	 */
	private String vid = "11";// 感兴趣
	/**
	 * Vocabulary id used to resolve fold tag ids to names.
	 */
	private String foldVid = "47";// 折叠
	public int type=1;
	private IMDao dao;

	public EzQzItemCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The constructor requires an Activity, because the cell starts activities and shows
		// dialogs with it; any other Context throws ClassCastException here.
		this.context = (Activity) context;
		dao = IMDao.newInstance(context);
		init();
	}

	/**
	 * Treats the field's string value as a bracketed list: it drops the first and last characters,
	 * strips backslashes, quotes and all spaces, then splits on commas. For example, ["12", "34"]
	 * becomes 12,34 and then the list [12, 34]. It returns null when the field is missing or empty
	 * or starts with "[]", so every caller checks for null.
	 */
	public List<String> parseJsonArray(JSONObject json, String res) throws org.json.JSONException {
		List<String> strList = null;
		String source = json.optString(res);
		if (!TextUtils.isEmpty(source)) {
			if (!source.startsWith("[]")) {
				String str[] = source.substring(1, source.length() - 1).replace("\\", "").replace("\"", "").replace(" ", "").split(",");
				strList = new ArrayList<String>();
				for (int i = 0; i < str.length; i++) {
					strList.add(str[i]);
				}
			}
		}
		return strList;
	}

	/**
	 * Called once from the constructor; the layout is inflated with this cell as its parent, so
	 * the views become children of the cell.
	 */
	private void init() {
		utils = DiaLogProgressUtils.getDialogProgressUtils();
		inflater = LayoutInflater.from(getContext());
		View view = inflater.inflate(R.layout.item_quanzi_cell, this);// 加载布局到此控件
		findViewById(view);
		// For example, a 1080px-wide screen at density 3 gives 1080 - 204 = 876px, and margin
		// becomes 12px.
		viewWidth = DeviceUtils.getScreenWidth(getContext()) - SystemUtils.convertDpToPixel(getContext(), 68);
		margin = SystemUtils.convertDpToPixel(getContext(), 4);
	}

	private void findViewById(View view) {
		imageZan = (ImageView) view.findViewById(R.id.image_zan);
		zanNum = (TextView) view.findViewById(R.id.zan);
		comment = (TextView) view.findViewById(R.id.comment_count);
		shrink = (TextView) view.findViewById(R.id.shrink);
		gridLayout = (GridLayout) view.findViewById(R.id.gridlayout);
		content = (TextView) view.findViewById(R.id.content);
		time = (TextView) view.findViewById(R.id.time);
		interest = (TextView) view.findViewById(R.id.interest);
		group = (TextView) view.findViewById(R.id.group);
		name = (TextView) view.findViewById(R.id.name);
		avater = (SimpleDraweeView) view.findViewById(R.id.images);
		circle = (RelativeLayout) view.findViewById(R.id.circle);
		mAttachement = (EzAttachement) view.findViewById(R.id.attachement);
		zanCommentMore = view.findViewById(R.id.zan_comment_more);
		mAglean = (TextView) view.findViewById(R.id.aglean);
		mImage = (TextView) view.findViewById(R.id.image);
		// These lookups go through the cell rather than the inflated view; they find the same
		// views because the layout is attached to this cell.
		commentImg = (ImageView) findViewById(R.id.comment_img);
		mBar = (ProgressBar) findViewById(R.id.sending);
		mTopic = (TextView) findViewById(R.id.topic);
		mUserTitle = (TextView) findViewById(R.id.user_title);
		// The fold toggle is not registered here; setData attaches it only when the text is long
		// enough to need folding. The report and delete buttons get their listeners when the more
		// dialog is built.
		view.findViewById(R.id.zan_group).setOnClickListener(this);
		view.findViewById(R.id.more).setOnClickListener(this);
		view.findViewById(R.id.content).setOnClickListener(this);
		view.findViewById(R.id.comment_count_group).setOnClickListener(this);
		avater.setOnClickListener(this);
		name.setOnClickListener(this);
		mAglean.setOnClickListener(this);
	}

	public EzQzItemCell(Context context) {
		this(context, null);
	}

	@Override
	public void setContentData(Object data) {
		// A fresh model is built on every bind. If the JSON does not parse, the model keeps
		// whatever fields were already set and setData still runs with it.
		FriendGroupItemModel model = new FriendGroupItemModel();
		item = (EzZoneItem) data;
		try {
			JSONObject json = new JSONObject(item.getJson());
			model.field_qz_text = json.optString("field_qz_text");
			model.field_qz_image = parseJsonArray(json, "field_qz_image");
			model.field_qz_image_medium = parseJsonArray(json, "field_qz_image_medium");
			model.field_qz_tags = parseJsonArray(json, "field_qz_tags");
			model.field_qz_foldtags = parseJsonArray(json, "field_qz_foldtags");
			model.field_qz_at = parseJsonArray(json, "field_qz_at");
			model.field_qz_visibility = json.optString("field_qz_visibility");
			model.field_qz_recipient_type = json.optString("field_qz_recipient_type");
			model.field_qz_recipient_id = json.optString("field_qz_recipient_id");
			// The topic click target is read from the key "target", not from a field_ key.
			model.field_qz_recipient_action = json.optString("target");
			model.time = json.optString("time");
			model.comment_cnt = json.optString("comment_cnt");
			model.flag_cnt = json.optString("flag_cnt");
			model.topic = json.optString("topic");
			model.is_flagged = json.optInt("is_flagged");
			model.field_nickname = json.optString("field_nickname");
			model.username = json.optString("username");
			model.field_avator = json.optString("field_user_avatar");
			model.uid = json.optString("uid");
			// The attachment field is kept as a Base64 string; setData decodes it.
			model.field_qz_data = json.optString("field_qz_attachment");
			model.nid = json.optString("nid");
			model.field_user_title = json.optString("field_user_title");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		setData(model);
		// Tapping the whole cell opens the detail screen only when the item has a nid.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(item.getNid())) {
					detail();// 进入详情页
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Toggles between 100 visible lines and 6, and swaps the toggle's label to match.
		if (id == R.id.shrink) {// 全文, 收起
			if (!expanded) {
				content.setMaxLines(100);
				shrink.setText("\u6536\u8d77");
				expanded = !expanded;
			} else {
				content.setMaxLines(6);
				shrink.setText("\u5168\u6587");
				expanded = !expanded;
			}
		} else if (id == R.id.name) {// 昵称
			goInfo();
		} else if (id == R.id.images) {// 头像
			goInfo();
		} else if (id == R.id.report) {
			// If plist names a report activity, the class is loaded by name. When that class is
			// missing, the error is only printed and nothing opens. Both branches pass uid, plist
			// and nid.
			if (plist != null && plist.getMap().containsKey("ezZoneCellReportAction")) {
				try {
					// 定义类
					Class<?> clazz;
					clazz = Class.forName((String) plist.getMap().get("ezZoneCellReportAction"));
					Intent intent = new Intent(context, clazz);
					intent.putExtra("uid", uid);
					intent.putExtra("propreties", plist);
					intent.putExtra("nid", nid);
					context.startActivity(intent);
					dialog.dismiss();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			} else {
				Intent intent = new Intent(context, ReportActivity.class);
				intent.putExtra("uid", uid);
				intent.putExtra("propreties", plist);
				intent.putExtra("nid", nid);
				context.startActivity(intent);
				dialog.dismiss();
			}
		} else if (id == R.id.delete) {
			// The busy dialog opens first and is closed in every branch. The more dialog is closed
			// right away, without waiting for the server reply.
			utils.showBusyDialog(context);
			if(nid != null){
				EZDrupalEntity entity = new EZDrupalEntity("node", nid);
				entity.deleteNode(new Callback() {
					@Override
					public void success(Object o, Response response) {
						// The success message and DeleteNodeEvent are shown and posted only when a
						// local row with this nid was deleted.
						boolean flag = dao.deleteItem("nid=?",new String[]{nid});
						if(flag){
							SystemUtils.show_msg(context,"\u5220\u9664\u6210\u529f!");
							EventBus.getDefault().post(new DeleteNodeEvent());
						}
						utils.dismissBusyDialog();
					}

					@Override
					public void failure(RetrofitError error) {
						SystemUtils.show_msg(context,"\u5220\u9664\u5931\u8d25"+error.toString());
						Log.e("ee",error.toString());
						utils.dismissBusyDialog();
					}
				});
			}else{
				// Items without a nid are matched in the local table by their time value.
				boolean flag = dao.deleteItem("time=?",new String[]{item.getTime() + ""});
				if(flag){
					SystemUtils.show_msg(context,"\u5220\u9664\u6210\u529f!");
					EventBus.getDefault().post(new DeleteNodeEvent());
				}
				utils.dismissBusyDialog();
			}
			dialog.dismiss();
		} else if (id == R.id.zan_group) {// 点赞
			// Praise works only for items with a nid. Flipping isPraise before the request makes
			// the next tap send the opposite action.
			if (nid != null) {
				if (isPraise) {
					isPraise = !isPraise;
					zan1("unflag");
				} else {
					isPraise = !isPraise;
					zan1("flag");
				}
			}
		} else if (id == R.id.more) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			View view = inflater.inflate(R.layout.layout_more, null);
			Button report = (Button) view.findViewById(R.id.report);
			Button delete = (Button) view.findViewById(R.id.delete);
			// The author of the post sees only delete; everyone else sees only report. The check
			// compares against the logged-in uid.
			if (!TextUtils.equals(uid, EzAuthHelper.getUid())) {
				delete.setVisibility(GONE);
			} else {
				report.setVisibility(GONE);
			}
			report.setOnClickListener(this);
			delete.setOnClickListener(this);
			// Kept so the report and delete branches can dismiss it.
			dialog = builder.setView(view).show();
		} else if (id == R.id.content) {
			if(nid != null){
				detail();
			}
		} else if (id == R.id.comment_count_group) {
			if(nid != null){
				detail();
			}
		} else if (id == R.id.aglean) {
			// Resend rebuilds the node fields from mModel. The recipient type is "1", the
			// recipient is the current user, and the title is the nickname followed by "title".
			// Each mentioned id becomes an EZAtherModle with target_id, and tags are added only
			// when present.
			Map<String, Object> mFields = new HashMap<>();
			mFields.put("title", EzAuthHelper.getNickName() + "title");
			mFields.put("type", "quanzi17");
			mFields.put("field_qz_recipient_type", "1");
			mFields.put("field_qz_recipient_id", EzAuthHelper.getUid());
			mFields.put("field_qz_text", mModel.field_qz_text);
			mFields.put("field_qz_visibility", mModel.field_qz_visibility);
			List<EZAtherModle> ats = new ArrayList<>();
			if (mModel.field_qz_at != null) {
				for (String string : mModel.field_qz_at) {
					EZAtherModle modle = new EZAtherModle();
					modle.map.put("target_id", string);
					ats.add(modle);
				}
			}
			mFields.put("field_qz_at", ats);
			// Images are sent as attachments that carry only a URL, under the key field_qz_image.
			// The map stays empty when the post has no images.
			Map<String, List<EZDrupalAttachment>> image = new HashMap<>();
			if (mModel.field_qz_image != null) {
				List<EZDrupalAttachment> images = new ArrayList<>();
				for (String string : mModel.field_qz_image) {
					EZDrupalAttachment attachment = new EZDrupalAttachment();
					attachment.setUrl(string);
					images.add(attachment);
				}
				image.put("field_qz_image", images);
			}

			if (mModel.field_qz_tags != null) {
				mFields.put("field_qz_tags", mModel.field_qz_tags);
			}

			EzQzItemSender sender = new EzQzItemSender(context);
			// item's _id goes along with the fields, together with the entity type "entity_node".
			sender.sendNode("entity_node", mFields, image,item.get_id());
		}
	}

	private DiaLogProgressUtils utils;
	SimpleDraweeView avater;
	RelativeLayout circle;
	TextView content;
	String allcontent;
	// 点赞栏
	ImageView imageZan;
	TextView zanNum;
	TextView comment;
	boolean expanded = false;
	// 设置折叠显示
	TextView shrink;
	// 设置附件显示
	GridLayout gridLayout;
	TextView time;
	TextView interest;
	TextView group;
	TextView name;
	private String username;
	private TextView mImage;

	/**
	 * nid comes from the item, not from the model. An is_flagged value other than 0 or 1 leaves
	 * the praise icon and isPraise unchanged.
	 */
	public void setData(FriendGroupItemModel data) {
		mModel = data;
		uid = data.uid;
		nid = item.getNid();
		if (data.is_flagged == 0) {
			isPraise = false;
			imageZan.setImageResource(R.drawable.zhan_nor);
		} else if (data.is_flagged == 1) {
			isPraise = true;
			imageZan.setImageResource(R.drawable.zan_pre);
		}

		// string2Int treats an empty string or "[]" as 0; any other non-numeric text throws
		// NumberFormatException.
		if(string2Int(data.comment_cnt) == 0){
			commentImg.setImageResource(R.drawable.com_nor);
		}else{
			commentImg.setImageResource(R.drawable.com_pre);
		}

		// A post without a uid hides the praise icon, the praise/comment/more bar and the avatar.
		if (TextUtils.isEmpty(uid)) {
			imageZan.setVisibility(GONE);
			zanCommentMore.setVisibility(GONE);
			avater.setVisibility(GONE);
		}
		// For a URL containing "?uid=", the avatar is swapped for a text view that shows the
		// post's date.
		if(item.getUrl().contains("?uid=")){
			avater.setVisibility(GONE);
			mImage.setVisibility(VISIBLE);
			EditTextUtils.parseMyMainTime(context,data.time,mImage);
		}
		allcontent = data.field_qz_text;
		if (TextUtils.isEmpty(allcontent)) {
			content.setVisibility(GONE);
		} else {
			content.setVisibility(VISIBLE);
		}
		if (!TextUtils.isEmpty(data.time)) {
			String times = data.time;
			Log.e("time", times);
			if (!TextUtils.isEmpty(times))
				time.setText(EditTextUtils.formatDate1(times));
		}

		comment.setText(data.comment_cnt);

		if (!TextUtils.isEmpty(data.flag_cnt)) {
			zanNum.setText(data.flag_cnt);
		} else {
			zanNum.setText("0");
		}
		/**
		 * 设置昵称
		 */
		username = data.field_nickname;
		if (!TextUtils.isEmpty(username))
			name.setText(username);
		name.setOnClickListener(this);
		avater.setOnClickListener(this);
		/**
		 * 设置头像
		 */
		headImage = data.field_avator;
		if (!TextUtils.isEmpty(headImage) && avater != null)
			avater.setImageURI(Uri.parse(headImage));
		/**
		 * 设置附件
		 */
		if (!TextUtils.isEmpty(data.field_qz_data) && !TextUtils.equals("[]", data.field_qz_data)) {
			mAttachement.setVisibility(VISIBLE);
			mAttachement.setContentData(new String(Base64.decode(data.field_qz_data, Base64.DEFAULT)));
		} else {
			mAttachement.setVisibility(GONE);
		}

		if (!TextUtils.isEmpty(data.field_user_title) && !TextUtils.equals("[]", data.field_user_title)) {
			mUserTitle.setVisibility(VISIBLE);
			mUserTitle.setText("(" + data.field_user_title + ")");
		} else {
			mUserTitle.setVisibility(GONE);
		}

		// The topic is shown as #topic# only when the recipient type is not "0" and the topic is
		// non-empty.
		if (!"0".equals(data.field_qz_recipient_type)) {
			if (!TextUtils.isEmpty(data.topic)) {
				mTopic.setVisibility(VISIBLE);
				mTopic.setText("#" + data.topic + "#");
			} else {
				mTopic.setVisibility(GONE);
			}
		} else {
			mTopic.setVisibility(GONE);
		}
		// The click runs ActionManager with the target, the item's JSON parsed to a map, and
		// plist; nothing happens when there is no target.
		mTopic.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 在框架里实现跳转
				if (!TextUtils.isEmpty(data.field_qz_recipient_action)) {
					MapItem item = new MapItem();
					item.getMap().put("target", data.field_qz_recipient_action);
					item.getMap().put("data", EzParseJson2Map.parseJsonFromObject(EzQzItemCell.this.item.getJson()));
					item.getMap().put("propreties", plist);
					ActionManager.execute(context, item);
				}

			}
		});
		/**
		 * 设置标签
		 */

		if (data.field_qz_foldtags == null || data.field_qz_foldtags.size() == 0) {
			group.setVisibility(GONE);
		} else {
			group.setVisibility(VISIBLE);
			// Asynchronous: the callback keeps term names whose termID matches a tag id and
			// separates them with two spaces. Names come in vocabulary order, not tag order, and a
			// failed request leaves the view's earlier text.
			EzZoneHelper.getVocabularys(context, foldVid, new Callback<List<EzDrupalTerm>>() {
				@Override
				public void success(List<EzDrupalTerm> ezDrupalTerms1, Response response) {
					StringBuffer buffer = new StringBuffer();
					for (EzDrupalTerm term : ezDrupalTerms1) {
						for (String str : data.field_qz_foldtags) {
							if (TextUtils.equals(str, term.termID)) {
								buffer.append(term.termName + "  ");// 标签间的间隔
							}
						}
					}
					group.setText(buffer.toString());
				}

				@Override
				public void failure(RetrofitError error) {

				}
			});
		}
		if (data.field_qz_tags == null) {
			interest.setVisibility(GONE);
		} else {
			if (data.field_qz_tags.size() == 0) {
				interest.setVisibility(GONE);
			} else {
				interest.setVisibility(VISIBLE);
				// Same lookup as the fold tags, using the interest vocabulary id and
				// field_qz_tags.
				EzZoneHelper.getVocabularys(context, vid, new Callback<List<EzDrupalTerm>>() {
					@Override
					public void success(List<EzDrupalTerm> ezDrupalTerms1, Response response) {
						StringBuffer buffer = new StringBuffer();
						for (EzDrupalTerm term : ezDrupalTerms1) {
							for (String str : data.field_qz_tags) {
								if (TextUtils.equals(str, term.termID)) {
									buffer.append(term.termName + "  ");// 标签间的间隔
								}
							}
						}
						interest.setText(buffer.toString());
					}

					@Override
					public void failure(RetrofitError error) {
					}
				});
			}
		}
		// Text measured at more than 6 lines is clamped to 6 and shown folded. expanded is reset
		// so a reused cell always starts folded.
		if (DeviceUtils.measureLineNum(context, content, allcontent) > 6) {
			shrink.setVisibility(VISIBLE);
			content.setMaxLines(6);
			expanded = false;
			shrink.setText("\u5168\u6587");
			shrink.setOnClickListener(this);
		} else {
			shrink.setVisibility(GONE);
		}
		// Mentions are coloured only when the text is non-empty, is not "[]" and the post has
		// mention ids; otherwise only emoticons are applied.
		if(TextUtils.isEmpty(allcontent) || "[]".equals(allcontent) || data.field_qz_at == null || data.field_qz_at.size() == 0){
			content.setText(EditTextUtils.getEmotion(context, allcontent));
		}else {
			SpannableStringBuilder builder = EditTextUtils.getEmotion(context,allcontent);//将表情设置上
			char[] textArry = builder.toString().toCharArray();//获取全部内容并将其拆成一个一个的字符
			int start = -1;
			int end = -1;
			// start tracks the last '@' seen and end the first space after it; the span covers
			// [start, end) and leaves out the space. In "hi @bob ok", '@' is at 3 and the space at
			// 7, so "@bob" is coloured. An '@' with no space after it gets no span.
			for (int i = 0; i < textArry.length; i++) {
				char[] charact = new char[1];
				charact[0] = textArry[i];
				if(new String(charact).equals("@")){//查找@字符的位置
					start = i;
				}
				if(new String(charact).equals(" ") && start != -1){//查找@之后空格的位置
					end = i ;
				}
				if(start != -1 && end != -1){//设置每一个@的颜色
					ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.qz_item_name_color));
					builder.setSpan(colorSpan,start,end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					start = -1;
					end = -1;
				}
			}
			content.setText(builder);
		}
		/**
		 * 设置附件图片
		 */
		gridLayout.removeAllViews();
		if (data.field_qz_image_medium != null && data.field_qz_image_medium.size() != 0) {
			// Thumbnails use the medium URLs, while the viewer gets the full URLs at the same
			// index. That index requires field_qz_image to be at least as long as the medium list.
			final String[] images = new String[data.field_qz_image_medium.size()];
			for (int i = 0; i < data.field_qz_image_medium.size(); i++) {
				String imageUrl = data.field_qz_image_medium.get(i);
				if (nid != null) {
					images[i] = data.field_qz_image.get(i);
				}
				View convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_drawee, gridLayout, false);
				convertView.setTag(i);
				GridLayout.LayoutParams lp = (GridLayout.LayoutParams) convertView.getLayoutParams();
				// Three cells per row: with viewWidth 876 and margin 12, each cell is (876 - 24) /
				// 3 = 284px square.
				lp.width = (viewWidth - margin*2) / 3;
				lp.height = (viewWidth - margin*2) / 3;
				lp.setMargins(margin / 2, margin / 2, margin / 2, margin / 2);
				gridLayout.addView(convertView);
				// Values with an http or https scheme load from the network; anything else is
				// treated as a local file path.
				if (imageUrl.contains("http://") || imageUrl.contains("https://")) {
					((SimpleDraweeView) convertView).setImageURI(Uri.parse(imageUrl));
				} else {
					Uri uri = Uri.fromFile(new File(imageUrl));
					((SimpleDraweeView) convertView).setImageURI(uri);
				}
				final int index = i;
				// Only items with a nid open the full-screen viewer, starting at the tapped image.
				if(nid != null) {
					convertView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = ImageScanActivity2.newIntent(getContext(), images, index);
							getContext().startActivity(intent);
						}
					});
				}
			}
		}
		// State 0 shows the resend button, state 1 shows the progress bar, and any other state
		// hides both.
		if(item.getState() == 0){//显示重发按钮
			mAglean.setVisibility(VISIBLE);
			mBar.setVisibility(GONE);
		}else if (item.getState() == 1){
			mAglean.setVisibility(GONE);
			mBar.setVisibility(VISIBLE);
		}else{
			mAglean.setVisibility(GONE);
			mBar.setVisibility(GONE);
		}
	}

	// 点赞,取消赞
	public void zan1(final String action) {
		// On success it posts PariseEvent, then changes the shown count by one from its current
		// text (for example, "5" becomes 6 for flag). It swaps the icon, writes the count and flag
		// to the database, and posts NodeEvent if the row was updated.
		EzZoneHelper.parise("dianzan", nid, action, new Callback<String>() {

			@Override
			public void success(String s, Response response) {
				EventBus.getDefault().post(new PariseEvent());
				String zan = zanNum.getText().toString().trim();
				int zannumber = string2Int(zan);// 点赞数
				int flagC = 0;
				if (action.equals("flag")) {
					zannumber++;
					zanNum.setText("" + zannumber);
					imageZan.setImageResource(R.drawable.zan_pre);
					flagC = string2Int(mModel.flag_cnt) + 1;
					mModel.is_flagged = 1;

				} else if (action.equals("unflag")) {
					zannumber--;
					zanNum.setText("" + zannumber);
					imageZan.setImageResource(R.drawable.zhan_nor);
					flagC = string2Int(mModel.flag_cnt) - 1;
					mModel.is_flagged = 0;
				}
				try {
					boolean flag = updateDatabase(zannumber,mModel.is_flagged);
					if(flag){
						EventBus.getDefault().post(new NodeEvent());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// flag_cnt is updated only after the database write, from the model's old count
				// plus or minus one.
				mModel.flag_cnt = "" + flagC;
			}

			@Override
			public void failure(RetrofitError error) {
				// Undoes the early flip: a failed unflag leaves the post praised, and a failed
				// flag leaves it not praised.
				isPraise = action.equals("unflag");
				Log.e("failureerror", error.toString());
			}
		});
	}

	/**
	 * 更新数据库中的点赞信息
	 * @param zannumber 赞点个数
	 * @param isFlag 是否点过赞
	 * @return true 修改成功
	 */
	private boolean updateDatabase(int zannumber, int isFlag) throws JSONException {
		// The item's JSON is rewritten with the new count and flag before the row update. That
		// way, a later detail screen or resend sees the changed values even if the update matches
		// no row.
		JSONObject object = new JSONObject(item.getJson());//将item中的数据取出转换成json
		object.put("flag_cnt",zannumber);
		object.put("is_flagged",isFlag);
		item.setJson(object.toString());//点赞个数改变
		//修改本地数据库
		ContentValues values = new ContentValues();
		values.put("json",object.toString());
		return dao.updateItem(values, "nid=?",new String[]{(item.getNid())});
	}

	/**
	 * Empty or "[]" gives 0; anything else is passed to Integer.parseInt.
	 */
	public int string2Int(String s) {
		int count = 0;
		if (TextUtils.isEmpty(s) || TextUtils.equals("[]", s))
			return count;
		count = Integer.parseInt(s);
		return count;
	}

	private TextView mUserTitle;
	String headImage;
	/**
	 * 重新发送按钮
	 */
	private TextView mAglean;
	private View zanCommentMore;
	Activity context;
	private TextView mTopic;
	/**
	 * 跳到详情界面
	 */
	public void detail() {
		// A detail activity named in plist is loaded by name. If the class is missing, the error
		// is printed and no screen opens. Both paths pass plist, item and vid.
		if (plist != null && plist.getMap().containsKey("ezZoneCellContentAction")) {// 配置了自定义的详情页
			try {
				// 定义类
				Class<?> clazz;
				clazz = Class.forName((String) plist.getMap().get("ezZoneCellContentAction"));
				Intent intent = new Intent(context, clazz);
				intent.putExtra("propreties", plist);
				intent.putExtra("data", item);
				intent.putExtra("vid", vid);
				context.startActivity(intent);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		} else {
			context.startActivity(EzQzItemDetailActivity.newIntent(context, plist, item, vid));
		}
	}

	/**
	 * 看个人信息
	 */
	private void goInfo() {
		// The profile screen gets the nickname, avatar URL, uid and plist saved by the last
		// setData.
		MapItem item = new MapItem();
		item.getMap().put("name", username);
		item.getMap().put("headimage", headImage);
		item.getMap().put("uid", uid);
		item.getMap().put("propreties", plist);
		context.startActivity(EzQzMyMainActivity.newIntent(context, item));
	}

}
