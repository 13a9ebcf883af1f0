/*
 * Tag display that wraps a TagCloudView, configures it from TagCloudView styled attributes, and
 * marks which terms of a vocabulary are selected. The vocabulary is fetched asynchronously by vid
 * when the view is built or when setVid or setVidAndTid is called; the fetch fills list and clears
 * loading. setContentData stores the selected term IDs and messages the handler, which waits for
 * the vocabulary before setTagText passes the matching terms to the cloud. Tapping the cloud opens
 * EzTagActivity for a result in the host activity. Taps on individual tags are forwarded to a
 * listener set through setOnTagClickListener.
 */
package com.ez08.module.qz17.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ez08.module.qz17.activity.EzTagActivity;
import com.ez08.module.qz17.model.EzDrupalTerm;
import com.ez08.module.zone.EzZoneHelper;
import com.ez08.tools.EZLOG;
import com.ez08.view.EzCustomView;

import ez08.com.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class EzTagShowView extends RelativeLayout implements EzCustomView {
	private String TAG = this.getClass().getSimpleName();
	private boolean debug = true;
	private TagCloudView cloudView;
	/**
	 * Vocabulary terms from the last successful load; null until a load succeeds.
	 */
	private List<EzDrupalTerm> list;
	/**
	 * True while a vocabulary request is outstanding. The handler keeps polling only while this is
	 * set.
	 */
	private boolean loading;
	/**
	 * Selected term IDs from the last setContentData call. They are assigned before the handler is
	 * first messaged, so they are non-null whenever setTagText runs.
	 */
	private List<String> tids;
	private String vid = "";
	private final Context mContext;

	private static final int DEFAULT_TEXT_SIZE = 14;
	private static final int DEFAULT_TEXT_COLOR = -1;
	private static final int DEFAULT_TEXT_BACKGROUND = R.drawable.tag_background;
	private static final int DEFAULT_VIEW_BORDER = 6;
	private static final int DEFAULT_TEXT_BORDER_HORIZONTAL = 8;
	private static final int DEFAULT_TEXT_BORDER_VERTICAL = 5;
	private static final boolean DEFAULT_CAN_TAG_CLICK = true;
	private static final int DEFAULT_RIGHT_IMAGE = 0;
	private static final boolean DEFAULT_SINGLE_LINE = false;
	private static final boolean DEFAULT_SHOW_RIGHT_IMAGE = true;
	private static final boolean DEFAULT_SHOW_END_TEXT = true;
	private static final int DEFAULT_TAG_RESID = R.layout.item_tag;
	private static final int DEFAULT_CHILD_COUND = 9;
	private static final boolean DEFAULT_CAN_CLICK = true;
	private static final boolean DEFAULT_SHOW_TOP_TEXT = true;
	private TextView tv;

	// polls until the vocabulary has been loaded, then marks the selected tags
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Reschedules every 100 ms while the term list is null or empty and its load is
			// pending. Once terms exist, selections are applied only if tids is non-empty.
			if (list != null && list.size() != 0) {
				if (tids.size() != 0) {
					setTagText();
				}
			} else if (loading) {
				handler.sendEmptyMessageDelayed(0, 100);
			}
		}
	};

	public EzTagShowView(Context context) {
		this(context, null);
	}

	public EzTagShowView(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

	public EzTagShowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray localTypedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TagCloudView,
				defStyle, defStyle);
		mContext = context;
		float mTagSize = localTypedArray.getInteger(R.styleable.TagCloudView_tcvTextSize, DEFAULT_TEXT_SIZE);
		int mTagColor = localTypedArray.getColor(R.styleable.TagCloudView_tcvTextColor, DEFAULT_TEXT_COLOR);
		int mBackground_nomr = localTypedArray.getResourceId(R.styleable.TagCloudView_tcvBackground,
				DEFAULT_TEXT_BACKGROUND);
		int mViewBorder = localTypedArray.getDimensionPixelSize(R.styleable.TagCloudView_tcvBorder,
				DEFAULT_VIEW_BORDER);
		int mTagBorderHor = localTypedArray.getDimensionPixelSize(R.styleable.TagCloudView_tcvItemBorderHorizontal,
				DEFAULT_TEXT_BORDER_HORIZONTAL);
		int mTagBorderVer = localTypedArray.getDimensionPixelSize(R.styleable.TagCloudView_tcvItemBorderVertical,
				DEFAULT_TEXT_BORDER_VERTICAL);
		boolean mCanTagClick = localTypedArray.getBoolean(R.styleable.TagCloudView_tcvCanTagClick,
				DEFAULT_CAN_TAG_CLICK);
		int mRightImageResId = localTypedArray.getResourceId(R.styleable.TagCloudView_tcvRightResId,
				DEFAULT_RIGHT_IMAGE);
		boolean mSingleLine = localTypedArray.getBoolean(R.styleable.TagCloudView_tcvSingleLine, DEFAULT_SINGLE_LINE);
		boolean mShowRightImage = localTypedArray.getBoolean(R.styleable.TagCloudView_tcvShowRightImg,
				DEFAULT_SHOW_RIGHT_IMAGE);
		boolean mShowEndText = localTypedArray.getBoolean(R.styleable.TagCloudView_tcvShowEndText,
				DEFAULT_SHOW_END_TEXT);
		String endTextString = localTypedArray.getString(R.styleable.TagCloudView_tcvEndText);
		int mTagResId = localTypedArray.getResourceId(R.styleable.TagCloudView_tcvTagResId, DEFAULT_TAG_RESID);
		boolean mShowTopText = localTypedArray.getBoolean(R.styleable.TagCloudView_tcvShowTopText,
				DEFAULT_SHOW_TOP_TEXT);
		int childCound = localTypedArray.getInt(R.styleable.TagCloudView_tcvChildCound, DEFAULT_CHILD_COUND);
		boolean canClick = localTypedArray.getBoolean(R.styleable.TagCloudView_tcvCanClick, DEFAULT_CAN_CLICK);
		int backSelect = localTypedArray
				.getResourceId(R.styleable.TagCloudView_tcvBakcgroundSelect, R.drawable.tag_background_select);
		// vid from XML may be null. onLoadData below relies on TextUtils.isEmpty to skip the
		// request in that case.
		vid = localTypedArray.getString(R.styleable.TagCloudView_tcvVid);
		int textColorSelect = localTypedArray
				.getResourceId(R.styleable.TagCloudView_tcvTextColorSelect, DEFAULT_TEXT_COLOR);
		// Request code for startActivityForResult. It is 51 unless the layout sets tcvResultCode,
		// and the host activity must match it in onActivityResult to read the picked tags.
		final int resultCode = localTypedArray.getInteger(R.styleable.TagCloudView_tcvResultCode, 51);
		String text = localTypedArray.getString(R.styleable.TagCloudView_tcvText);
		boolean onlyClick = localTypedArray.getBoolean(R.styleable.TagCloudView_onlyClick, false);
		boolean useDefaultBg = localTypedArray.getBoolean(R.styleable.TagCloudView_useDefaultBg, true);
		localTypedArray.recycle();
		// Inflated without a parent and added as this layout's child at the end of the
		// constructor.
		View view = LayoutInflater.from(context).inflate(R.layout.layout_qz17_tag, null);
		cloudView = (TagCloudView) view.findViewById(R.id.tag);
		Log.e(TAG, cloudView.toString());
		// Starts the request with the vid read from attributes. The result arrives later through
		// the callback, not before the constructor returns.
		onLoadData();
		cloudView.setTagSize(mTagSize);
		cloudView.setTagColor(mTagColor);
		cloudView.setBackground_nomr(mBackground_nomr);
		cloudView.setViewBorder(mViewBorder);
		cloudView.setTagBorderHor(mTagBorderHor);
		cloudView.setTagBorderVer(mTagBorderVer);
		cloudView.setCanTagClick(mCanTagClick);
		cloudView.setRightImageResId(mRightImageResId);
		cloudView.setSingleLine(mSingleLine);
		cloudView.setShowRightImage(mShowRightImage);
		cloudView.setShowEndText(mShowEndText);
		cloudView.setEndTextString(endTextString);
		cloudView.setTagResId(mTagResId);
		cloudView.setChildCound(childCound);
		cloudView.setBackGroundSelect(backSelect);
		cloudView.setTextColorSelect(textColorSelect);
		cloudView.setmOnlyClick(onlyClick);
		cloudView.setmUseDefaultBg(useDefaultBg);
		tv = (TextView) view.findViewById(R.id.default_tag);
		tv.setText(text);
		// The top text serves as a hint while no tags are selected; setChoselList toggles it again
		// later.
		if (mShowTopText) {
			tv.setVisibility(View.VISIBLE);
		} else {
			tv.setVisibility(View.GONE);
		}
		if (canClick) {
			cloudView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// getContext() must be an Activity here, or this cast throws
					// ClassCastException on tap. The current tags and vid are sent so the picker
					// can start from them.
					Intent intent = EzTagActivity.newIntent(getContext(), cloudView.getTags(), vid);
					((Activity) getContext()).startActivityForResult(intent, resultCode);
				}
			});
		}
		if (mCanTagClick) {
			// The listener field is read at tap time, so setOnTagClickListener may be called after
			// construction.
			cloudView.setOnTagClickListener(new TagCloudView.OnTagClickListener() {
				@Override
				public void onTagClick(int position, EzDrupalTerm model) {
					if (onTagClickListener != null) {
						onTagClickListener.onTagClick(position, model);
					}
				}
			});
		}

		addView(view);
	}

	public void setChoselList(List<EzDrupalTerm> list) {
		// Hides the hint when at least one tag is given, and shows it for a null or empty list.
		if (list != null && list.size() != 0) {
			tv.setVisibility(View.GONE);
		} else {
			tv.setVisibility(View.VISIBLE);
		}
		cloudView.setTags(list);
	}

	public List<EzDrupalTerm> getChoselList() {
		return cloudView.getTags();
	}

	public TagCloudView getTagView() {
		return cloudView;
	}

	@Override
	public void setContentData(Object aa) {
		// Anything other than a JSONArray throws ClassCastException. A null value is ignored and
		// keeps the previous tids.
		JSONArray datas = (JSONArray) aa;
		if (datas != null) {
			tids = new ArrayList<String>();
			for (int i = 0; i < datas.length(); i++) {
				try {
					// An element that cannot be read as a string is logged and skipped, so the
					// remaining IDs still count.
					tids.add(datas.getString(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Messaging the handler instead of calling setTagText directly lets the selection wait
			// while the vocabulary is still loading.
			handler.sendEmptyMessage(0);
		}

	}

	private void setTagText() {
		List<EzDrupalTerm> selectTag = new ArrayList<EzDrupalTerm>();
		// Keeps vocabulary order, not tids order, and sets isSelect on the shared list objects, so
		// the flag persists across later calls. Example: terms with IDs 3, 5 and 7 and tids [7, 5]
		// give [5, 7]; a tid listed twice adds its term twice.
		for (int i = 0; i < list.size(); i++) {
			EzDrupalTerm model = list.get(i);
			for (int j = 0; j < tids.size(); j++) {
				if (tids.get(j).equals(model.termID)) {
					model.isSelect = true;
					selectTag.add(model);
				}
			}
		}
		// Only the matched terms reach the cloud; if nothing matches, an empty list is passed.
		cloudView.setTags(selectTag);

	}

	private void onLoadData() {
		if (!TextUtils.isEmpty(vid)) {
			// Set before the request so the handler keeps polling until a callback clears it.
			loading = true;
			EzZoneHelper.getVocabularys(mContext, vid, new retrofit.Callback<List<EzDrupalTerm>>() {
				@Override
				public void success(List<EzDrupalTerm> datas, Response response) {
					list = datas;
					loading = false;
				}

				@Override
				public void failure(RetrofitError error) {
					// On failure, list keeps its previous value. If that is null or empty, the
					// handler stops polling and pending selections are never applied.
					EZLOG.e(debug, TAG, error.toString());
					loading = false;
				}
			});
		}
	}

	public interface OnTagClickListener {
		void onTagClick(int position, EzDrupalTerm model);
	}

	private OnTagClickListener onTagClickListener;

	public void setOnTagClickListener(OnTagClickListener l) {
		this.onTagClickListener = l;
	}

	public void clearAllTags() {
		cloudView.clearAllTags();
	}

	public void setVid(String vid) {
		this.vid = vid;
		onLoadData();
	}

	/**
	 * vid 3 and tid 12 become 3&tid=12. That combined string goes to the loader as a single vid
	 * and is also passed to the tag picker on the next cloud tap.
	 */
	public void setVidAndTid(String vid, String tid) {
		this.vid = vid + "&tid=" + tid;
		onLoadData();
	}
}
