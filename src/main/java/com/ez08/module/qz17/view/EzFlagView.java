/*
 * Compound view that toggles a per-user flag, such as a like, on a node. The flag name, both icons
 * and both labels come from XML attributes, and a missing flag_name throws IllegalStateException.
 * setNid asks the server whether the current user has flagged the node and sets the icon, the
 * label and the state i to match. Each click sends "flag" or "unflag" according to i, and only on
 * success flips i and the UI. A busy dialog covers the request, and setNid must be called before
 * any click so that nid is set.
 */
package com.ez08.module.qz17.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.zone.EzZoneHelper;
import com.ez08.tools.DiaLogProgressUtils;

import ez08.com.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class EzFlagView extends RelativeLayout implements View.OnClickListener {
    private final Context context;
    /**
     * Drawable resource ids for the unflagged and flagged states. When the XML omits them they
     * default to zhan_nor and zan_pre.
     */
    private int imageNor;
    private int imagePre;
    private ImageView image;
    private TextView txt;
    private String flagName;
    /**
     * Labels shown for the flagged (yes) and unflagged (no) states. Either may be null when the
     * attribute is absent.
     */
    private String yes;
    private String no;
    int i = 0;//0 为未点赞　1为点赞
    private String nid; //被设置点击的目标id
    private DiaLogProgressUtils utils;

    public EzFlagView(Context context) {
        this(context, null);
    }

    public EzFlagView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public EzFlagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        utils = DiaLogProgressUtils.getDialogProgressUtils();
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.EzFlagView);
        flagName = typedArray.getString(R.styleable.EzFlagView_flag_name);
        imageNor = typedArray.getResourceId(R.styleable.EzFlagView_flag_image_nor, R.drawable.zhan_nor);
        imagePre = typedArray.getResourceId(R.styleable.EzFlagView_flag_image_pre, R.drawable.zan_pre);
        yes = typedArray.getString(R.styleable.EzFlagView_flag_text_yes);
        no = typedArray.getString(R.styleable.EzFlagView_flag_text_no);
        typedArray.recycle();
        if (TextUtils.isEmpty(flagName)) {
            throw new IllegalStateException("要正常使用该控件,必须在xml中指定flagName");
        }
        // Because this view is the root, the returned view is this layout, so the click listener
        // covers the whole control.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_flag_view, this);
        image = (ImageView) view.findViewById(R.id.image_zan);
        txt = (TextView) view.findViewById(R.id.zan);
        view.setOnClickListener(this);

    }

    public void setNid(String nid) {
        this.nid = nid;
        // The check uses the logged-in user's uid from EzAuthHelper.
        EzZoneHelper.isFlaged(flagName, nid, EzAuthHelper.getUid(), new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                Log.e("s", s);
                // Any response containing the letter "t" counts as flagged. For example, "true"
                // gives i = 1 and "false" gives i = 0.
                if (s.contains("t")) {
                    i = 1;
                    image.setImageResource(imagePre);
                    txt.setText(yes);
                } else {
                    i = 0;
                    image.setImageResource(imageNor);
                    txt.setText(no);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // On failure, i and the UI keep their previous values.
                Log.e("error", error.toString());
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The busy dialog is dismissed in both the success and failure callbacks of either
        // request.
        utils.showBusyDialog(context);
        if (i == 0) {
            EzZoneHelper.parise(flagName, nid, "flag", new Callback<String>() {
                @Override
                public void success(String s, Response response) {
                    image.setImageResource(imagePre);
                    txt.setText(yes);
                    i = 1;
                    utils.dismissBusyDialog();
                }

                @Override
                public void failure(RetrofitError error) {
                    // i is unchanged on failure, so the next click retries the same action.
                    Log.e("error", error.toString());
                    utils.dismissBusyDialog();
                }
            });
        } else {
            EzZoneHelper.parise(flagName, nid, "unflag", new Callback<String>() {
                @Override
                public void success(String s, Response response) {
                    image.setImageResource(imageNor);
                    txt.setText(no);
                    i = 0;
                    utils.dismissBusyDialog();
                }

                @Override
                public void failure(RetrofitError error) {
                    // A failed unflag leaves i at 1 and the flagged icon in place.
                    Log.e("error", error.toString());
                    utils.dismissBusyDialog();
                }
            });
        }
    }
}
