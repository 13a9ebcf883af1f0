/*
 * Renders one post in a group feed list and handles the actions on it. setContentData turns a raw
 * map into a FriendGroupItemModel1, and setData binds that model to the inflated views: author,
 * departments, interest tags, relative date, folding text, like count and a three-column thumbnail
 * grid. Taps go through onClick to the detail screen, a report/delete dialog, the image viewer or
 * the like toggle, whose request runs in zan1. The plist given through setPlist can name other
 * activity classes for the report and detail screens. init must run before any binding because it
 * creates every view reference.
 */
package com.ez08.module.zone.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ez08.activity.ImageScanActivity2;
import com.ez08.drupal.EZDrupalEntity;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.zone.EzZoneHelper;
import com.ez08.module.zone.activity.ArticleDetailActivity;
import com.ez08.module.zone.activity.ReportActivity;
import com.ez08.module.zone.model.DeleteNodeEvent;
import com.ez08.module.zone.model.FriendGroupItemModel1;
import com.ez08.module.zone.model.PariseEvent;
import com.ez08.tools.DeviceUtils;
import com.ez08.tools.DiaLogProgressUtils;
import com.ez08.tools.EditTextUtils;
import com.ez08.tools.MapItem;
import com.ez08.tools.SystemUtils;
import com.ez08.view.EzCustomView;
import com.facebook.drawee.view.SimpleDraweeView;

import de.greenrobot.event.EventBus;

import ez08.com.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class EzMyGroupZoneCell extends RelativeLayout implements
		View.OnClickListener, EzCustomView,EzZone {
	RelativeLayout circle;

	TextView name;

	TextView group;

	TextView interest;

	TextView time;

	TextView timeline;

	TextView content;

	GridLayout gridLayout;

	TextView shrink;

	/**
	 * Width in pixels available to the image grid: the screen width minus 68dp, computed once in
	 * init.
	 */
	int viewWidth;
	/**
	 * 4dp in pixels; half of it goes on each side of every thumbnail.
	 */
	int margin;

	TextView zanNum;

	TextView comment;

	/**
	 * Whether the long text is currently unfolded; setData resets it to false whenever the text
	 * needs folding.
	 */
	boolean expanded = false;
	/**
	 * Cast from the constructor's Context, so the cell must be created with an Activity; it starts
	 * activities and hosts the dialog.
	 */
	Activity context;
    /**
     * Configuration map from setPlist; when it is null or lacks a key, the built-in activities are
     * used.
     */
    private MapItem plist;

	public EzMyGroupZoneCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = (Activity) context;
		init();
	}

	public EzMyGroupZoneCell(Context context) {
		this(context, null);
	}

	/**
	 * Copies known keys into a fresh model. A value whose text is "[]" becomes the empty string,
	 * and absent keys leave the model's defaults, except FlagCounter, which falls back to "0".
	 * List-valued keys are parsed from their text form by string2List or imageString2List.
	 */
	@Override
	public void setContentData(Object data) {
		MapItem mapItem = (MapItem) data;
		Map<String, Object> map = mapItem.getMap();
		FriendGroupItemModel1 model1 = new FriendGroupItemModel1();
		if (map.containsKey("usercompany")) {
			String s = map.get("usercompany").toString();
			s = s.equals("[]") ? "" : map.get("usercompany").toString();
			model1.usercompany = s;
		}
		if (map.containsKey("useremail")) {
			String s = map.get("useremail").toString();
			s = s.equals("[]") ? "" : map.get("useremail").toString();
			model1.useremail = s;

		}
		if (map.containsKey("contentText")) {
			String s = map.get("contentText").toString();
			s = s.equals("[]") ? "" : map.get("contentText").toString();
			model1.contentText = s;
		}
		if (map.containsKey("userIdText")) {
			String s = map.get("userIdText").toString();
			s = s.equals("[]") ? "" : map.get("userIdText").toString();
			model1.userIdText = s;
		}
		if (map.containsKey("userNameText")) {
			String s = map.get("userNameText").toString();
			s = s.equals("[]") ? "" : map.get("userNameText").toString();
			model1.userNameText = s;
		}
		if (map.containsKey("userHeaderImageName")) {
			String s = map.get("userHeaderImageName").toString();
			s = s.equals("[]") ? "" : map.get("userHeaderImageName")
					.toString();
			model1.userHeaderImageName = s;
		}
		if (map.containsKey("CommentCnt")) {
			String s = map.get("CommentCnt").toString();
			s = s.equals("[]") ? "" : map.get("CommentCnt").toString();
			model1.CommentCnt = s;
		}
		if (map.containsKey("title")) {
			String s = map.get("title").toString();
			s = s.equals("[]") ? "" : map.get("title").toString();
			model1.title = s;
		}
		if (map.containsKey("time")) {
			String s = map.get("time").toString();
			s = s.equals("[]") ? "" : map.get("time").toString();
			model1.time = s;
		}
		if (map.containsKey("nid")) {
			model1.nid = map.get("nid").toString();
		}
		if (map.containsKey("FlagCounter")) {
			model1.FlagCounter = map.get("FlagCounter").toString();
		} else {
			model1.FlagCounter = "0";
		}

		if (map.containsKey("isFlagged")) {
			
			// Throws NumberFormatException unless the value is an integer string; 0 and 1 are the
			// only values setData acts on.
			model1.isFlagged = Integer.parseInt(map.get("isFlagged").toString());
		}

		if (map.containsKey("userdepart")) {
			model1.userdepart = string2List(map.get("userdepart").toString());
		}

		if (map.containsKey("imageArray")) {
			model1.imageArray = imageString2List(map.get("imageArray")
					.toString());
		}

		if (map.containsKey("imageArrayOriginal")) {
			model1.imageArrayOriginal = imageString2List(map.get(
					"imageArrayOriginal").toString());
		}

		if (map.containsKey("departmentMarkText")) {
			model1.departmentMarkText = string2List(map
					.get("departmentMarkText").toString());
		}

		if (map.containsKey("interestMarkText")) {
			model1.interestMarkText = string2List(map.get("interestMarkText")
					.toString());
		}

		setData(model1);
	}

	/**
	 * Parses the text form of a list of quoted strings. It drops the outer brackets, splits on
	 * commas and drops the first and last character of each piece, so ["a","b"] gives a and b.
	 * Input that begins with "[]" yields an empty list.
	 */
	public List<String> string2List(String s) {
		List<String> list = new ArrayList<String>();
		if (!s.startsWith("[]")) {
			String[] items = s.substring(1, s.length() - 1).split(",");
			for (int i = 0; i < items.length; i++) {
				String item = items[i];
				list.add(item.substring(1, item.length() - 1));
			}
		}
		return list;
	}

	public List<String> imageString2List(String s) {
		List<String> list = new ArrayList<String>();
		if (!s.startsWith("[]")) {
			String[] datas = s.substring(1, s.length() - 1).split(",");
			for (int i = 0; i < datas.length; i++) {
				String item = datas[i];
				String imageUrl = item.substring(1, item.length() - 1);
				imageUrl = imageUrl.replace("\\", "");
				list.add(imageUrl);
			}
		}
		return list;
	}

	/**
	 * Inflates the layout into this view, caches the child views, wires the tap targets to onClick
	 * and computes the grid sizes. For example, if the conversions give a 1080px screen, 204px for
	 * 68dp and 12px for 4dp, then viewWidth is 876 and margin is 12.
	 */
	private void init() {
		utils = DiaLogProgressUtils.getDialogProgressUtils();
		inflater = LayoutInflater.from(getContext());
		View view = inflater.inflate(R.layout.item_friend_my_group, this);
		zanNum = (TextView) view.findViewById(R.id.zan);
		comment = (TextView) view.findViewById(R.id.comment_count);
		shrink = (TextView) view.findViewById(R.id.shrink);

		gridLayout = (GridLayout) view.findViewById(R.id.gridlayout);
		content = (TextView) view.findViewById(R.id.content);
		time = (TextView) view.findViewById(R.id.time);
		interest = (TextView) view.findViewById(R.id.interest);
		group = (TextView) view.findViewById(R.id.group);
		name = (TextView) view.findViewById(R.id.name);
		timeline = (TextView) view.findViewById(R.id.image);

		circle = (RelativeLayout) view.findViewById(R.id.circle);
		imageZan = (ImageView) view.findViewById(R.id.image_zan);

		view.findViewById(R.id.comment_count_group).setOnClickListener(this);
		view.findViewById(R.id.more).setOnClickListener(this);
		view.findViewById(R.id.zan_group).setOnClickListener(this);
		content.setOnClickListener(this);

		viewWidth = DeviceUtils.getScreenWidth(getContext())
				- SystemUtils.convertDpToPixel(getContext(), 68);
		margin = SystemUtils.convertDpToPixel(getContext(), 4);

	}

	/**
	 * Model currently bound; zan1 compares against it to tell whether the cell still shows the
	 * same post when a response arrives.
	 */
	private FriendGroupItemModel1 data;

	private DiaLogProgressUtils utils;

	private String nid;// 这条信息的ID

	private String uid;

	private String username;

	/**
	 * Set only when the more button opens the menu; the report and delete branches dismiss it, so
	 * they depend on that having happened first.
	 */
	private AlertDialog dialog;

	String allcontent;

	private ImageView imageZan;

	/**
	 * Local like state, flipped before the request in onClick and restored by zan1 on failure.
	 */
	private boolean isPraise = false;

	private LayoutInflater inflater;

	/**
	 * Binds every view from the model. A cell can be rebound to another post, so each section sets
	 * its visibility explicitly and the grid is emptied before it is refilled. An isFlagged value
	 * other than 0 or 1 keeps the previous like icon and state.
	 */
	public void setData(final FriendGroupItemModel1 data) {
		this.data = data;
		uid = data.userIdText;
		nid = data.nid;
		if (data.isFlagged == 0) {
			isPraise = false;
			imageZan.setImageResource(R.drawable.zhan_nor);
		} else if (data.isFlagged == 1) {
			isPraise = true;
			imageZan.setImageResource(R.drawable.zan_pre);
		}
		String text = data.contentText;
		// A null contentText fails the instanceof test and becomes "", which hides the text view
		// and is also written back to the model.
		if (text instanceof String) {
			allcontent = text;
		} else {
			allcontent = "";
		}
		if (!TextUtils.isEmpty(allcontent)) {
			content.setVisibility(View.VISIBLE);
		} else {
			content.setVisibility(View.GONE);
		}
		data.contentText = allcontent;
		String times = data.time;
		if (!TextUtils.isEmpty(times)) {
			String time2 = EditTextUtils.formatDate(times);
			time.setText(time2);
		}

		// Labels the post relative to now: within 24 hours (86,400,000 ms) it uses the first
		// label, within 48 hours the second, and otherwise day then month. A parse failure is only
		// printed, which leaves the previous label in place.
		SimpleDateFormat format = new SimpleDateFormat(
				"yyyy MMM dd HH:mm:ss");
		try {
			Date date = format.parse(times == null ? "" : times);
			Long datess = date.getTime();
			Date date1 = new Date();
			Long nowss = date1.getTime();
			Long timess = nowss - datess;
			if (timess <= 24 * 60 * 60 * 1000) {
				timeline.setText("今天");
			} else if (timess <= 2 * 24 * 60 * 60 * 1000) {
				timeline.setText("昨天");
			} else {
				// Uses day of month and the zero-based month, hence the +1. Example: 5 March gives
				// "05" + "3" + "月", and the span over indices 2 to 4 halves "3月". 15 November
				// gives "1511月", and the span halves "11".
				String daty = date.getDate() + "";
				String month = (date.getMonth() + 1) + "";
				if (daty.length() == 1) {
					SpannableString ss = new SpannableString("0" + daty
							+ month + "月");
					ss.setSpan(new RelativeSizeSpan(0.5f), 2, 4,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					timeline.setText(ss);
				} else {
					SpannableString ss = new SpannableString(daty + month
							+ "月");
					ss.setSpan(new RelativeSizeSpan(0.5f), 2, 4,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					timeline.setText(ss);
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		comment.setText(data.CommentCnt);

		if (data.FlagCounter != null) {
			zanNum.setText(data.FlagCounter);
		} else {
			zanNum.setText("0");
		}
		username = data.userNameText;
		name.setText(username);

		/**
		 * 处理部门
		 */
		String sb = "";
		// Departments are joined with " | ", so [A, B] shows "A | B"; an empty or null list hides
		// the row.
		if (data.userdepart != null) {
			if (data.userdepart.size() == 0) {
				group.setVisibility(View.GONE);
			} else {
				group.setVisibility(View.VISIBLE);
				for (int i = 0; i < data.userdepart.size(); i++) {
					if (i == data.userdepart.size() - 1) {
						sb = sb + data.userdepart.get(i);
					} else {
						sb = sb + data.userdepart.get(i) + " | ";
					}
				}
			}
			group.setText(sb);
		} else {
			group.setVisibility(View.GONE);
		}

		sb = "";
		// Interest tags are joined with plain commas; a null or empty list hides the row.
		if (data.interestMarkText == null || data.interestMarkText.size() == 0) {
			interest.setVisibility(View.GONE);
		} else {
			interest.setVisibility(View.VISIBLE);
			for (int i = 0; i < data.interestMarkText.size(); i++) {
				if (i == data.interestMarkText.size() - 1) {
					sb = sb + data.interestMarkText.get(i);
				} else {
					sb = sb + data.interestMarkText.get(i) + ",";
				}
			}
		}

		interest.setText(sb);

		// Text that measures more than six lines is capped at six and the shrink toggle is shown
		// with its unfold label; taps on the toggle go to onClick.
		int lineCount = DeviceUtils.measureLineNum(context, content,
				allcontent);
		if (lineCount > 6) {
			shrink.setVisibility(View.VISIBLE);
			content.setMaxLines(6);
			expanded = false;
			shrink.setText("全文");
			shrink.setOnClickListener(this);
		} else {
			shrink.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(allcontent) && !"[]".equals(allcontent)) {

			content.setText(EditTextUtils.getEmotion(context, allcontent));
		}

		// Thumbnails load from imageArray, while the viewer receives the matching entries of
		// imageArrayOriginal. imageArray must therefore be non-null, and imageArrayOriginal needs
		// an entry for each of its indexes.
		gridLayout.removeAllViews();
		String[] images = new String[data.imageArray.size()];
		for (int i = 0; i < data.imageArray.size(); i++) {
			String imageUrl = data.imageArray.get(i);
			images[i] = data.imageArrayOriginal.get(i);
			View convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.item_drawee, gridLayout, false);
			convertView.setTag(i);
			GridLayout.LayoutParams lp = (GridLayout.LayoutParams) convertView
					.getLayoutParams();
			// Three tiles per row: each side is (viewWidth - 2 * margin) / 3, e.g. (876 - 24) / 3
			// = 284 px, with half a margin around each tile.
			lp.width = (viewWidth - margin * 2) / 3;
			lp.height = (viewWidth - margin * 2) / 3;
			lp.setMargins(margin / 2, margin / 2, margin / 2, margin / 2);
			gridLayout.addView(convertView);
			((SimpleDraweeView) convertView).setImageURI(Uri.parse(imageUrl));
			// Copies i into a final local so that each listener opens the viewer at its own image.
			final int index = i;
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = ImageScanActivity2.newIntent(getContext(),
							images, index);
					getContext().startActivity(intent);
				}
			});
		}

	}

	/**
	 * Dispatches by view id. report and delete are buttons in the dialog built by the more branch,
	 * and this cell is their listener as well.
	 */
	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.shrink) {
			if (!expanded) {
				content.setMaxLines(100);
				shrink.setText("收起");
				expanded = expanded ? false : true;
			} else {
				content.setMaxLines(6);
				shrink.setText("全文");
				expanded = expanded ? false : true;
			}
		} else if (id == R.id.report) {
			// A class name under ezZoneCellReportAction replaces ReportActivity; if that class
			// can't be loaded, nothing opens and the dialog stays up.
			if(plist!=null&&plist.getMap().containsKey("ezZoneCellReportAction")){
				try {
					Class clazz = Class.forName((String) plist.getMap().get("ezZoneCellReportAction"));
					Intent intent = new Intent(context, clazz);
					intent.putExtra("name", username);
					intent.putExtra("propreties", plist);
					intent.putExtra("nid", nid);
					context.startActivity(intent);
					dialog.dismiss();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}else{
				Intent intent = new Intent(context, ReportActivity.class);
				intent.putExtra("name", username);
				intent.putExtra("propreties", plist);
				intent.putExtra("nid", nid);
				context.startActivity(intent);
				dialog.dismiss();
			}
		} else if (id == R.id.delete) {
			// The busy dialog closes in both callbacks. On success, DeleteNodeEvent is posted so
			// EventBus subscribers can drop the post. The menu closes at once, without waiting for
			// the result.
			utils.showBusyDialog(context);
			EZDrupalEntity entity = new EZDrupalEntity("node", nid);
			entity.deleteNode(new Callback() {

				@Override
				public void success(Object o, Response response) {
					SystemUtils.show_msg(context, "删除成功!");
					EventBus.getDefault().post(new DeleteNodeEvent());
					utils.dismissBusyDialog();
				}

				@Override
				public void failure(RetrofitError error) {
					SystemUtils.show_msg(context,
							"删除失败" + error.toString());
					Log.e("ee", error.toString());
					utils.dismissBusyDialog();
				}
			});
			dialog.dismiss();
		} else if (id == R.id.comment_count_group) {
			detail();
		} else if (id == R.id.content) {
			detail();
		} else if (id == R.id.more) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			View view1 = inflater.inflate(R.layout.layout_more, null);
			Button report = (Button) view1.findViewById(R.id.report);
			Button delete = (Button) view1.findViewById(R.id.delete);
			// The author of the post sees only delete; everyone else sees only report.
			if (!TextUtils.equals(uid, EzAuthHelper.getUid())) {
				delete.setVisibility(View.GONE);
			} else {
				report.setVisibility(View.GONE);
			}
			report.setOnClickListener(this);
			delete.setOnClickListener(this);
			dialog = builder.setView(view1).show();
		} else if (id == R.id.zan_group) {
			// The flag flips before the request so repeated taps alternate the action sent; zan1
			// restores it if the request fails.
			if (isPraise) {
				isPraise = false;
				zan1("unflag");
			} else {
				isPraise = true;
				zan1("flag");
			}
		}
	}

	/**
	 * Sends the like or unlike for the current nid. On success it posts PariseEvent and moves the
	 * shown count by one, but only if the cell still shows the same item. It always updates the
	 * captured item's FlagCounter and isFlagged, so a recycled cell later rebinds with the new
	 * values; for example, FlagCounter "7" with "flag" becomes "8".
	 */
	public void zan1(final String action) {
		final FriendGroupItemModel1 item = data;
		EzZoneHelper.parise("dianzan", nid, action, new Callback<String>() {
			@Override
			public void success(String result, Response response) {
				EventBus.getDefault().post(new PariseEvent());
				boolean shown = item == data;
				String zan = zanNum.getText().toString().trim();
				int zannumber = string2Int(zan);
				int flagC = 0;
				if (action.equals("flag")) {
					if (shown) {
						zanNum.setText(++zannumber + "");
						imageZan.setImageResource(R.drawable.zan_pre);
					}
					flagC = string2Int(item.FlagCounter) + 1;
					item.isFlagged = 1;
				} else if (action.equals("unflag")) {
					if (shown) {
						zanNum.setText(--zannumber + "");
						imageZan.setImageResource(R.drawable.zhan_nor);
					}
					flagC = string2Int(item.FlagCounter) - 1;
					item.isFlagged = 0;
				}
				item.FlagCounter = flagC + "";
			}

			@Override
			public void failure(RetrofitError error) {
				Log.e("failureerror", error.toString());
				if (item == data) {
					// A failed unflag means the post was liked before, so isPraise returns to
					// true; a failed flag returns it to false.
					isPraise = action.equals("unflag");
				}
			}
		});
	}

	/**
	 * Null or empty text gives 0; any other non-numeric text throws NumberFormatException.
	 */
	public int string2Int(String s) {
		return TextUtils.isEmpty(s) ? 0 : Integer.parseInt(s);
	}

	/**
	 * Opens the post's detail screen with the plist and the bound model as extras. A class named
	 * under ezZoneCellContentAction replaces ArticleDetailActivity, and if that class can't be
	 * loaded nothing opens.
	 */
	public void detail() {
		if(plist!=null&&plist.getMap().containsKey("ezZoneCellContentAction")){
			try {
				Class clazz = Class.forName((String) plist.getMap().get("ezZoneCellContentAction"));
				Intent intent = new Intent(context, clazz);
				intent.putExtra("propreties", plist);
				intent.putExtra("data", data);
				context.startActivity(intent);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}else{
			Intent intent = new Intent(context, ArticleDetailActivity.class);
			intent.putExtra("propreties", plist);
			intent.putExtra("data", data);
			context.startActivity(intent);
		}
	}
	/**
	 * Must be set before the taps for any configured activity classes to take effect.
	 */
	@Override
	public void setPlist(MapItem plist) {
		this.plist = plist;
	}
}
