/*
 * A toggle view for one named flag on a node, such as a like, whose flag name must be set in XML.
 * setNid fetches the flag count and whether the current user has flagged the node. onClick then
 * flags or unflags through EzZoneHelper.parise, showing a busy dialog until the request finishes.
 * Field i holds the toggle state (0 not flagged, 1 flagged) and decides which request a click
 * sends. The text shows the yes/no labels when they are set; otherwise it shows the count, which
 * is adjusted locally by one after each successful toggle rather than fetched again.
 */
package com.ez08.module.zone.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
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

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class EzFlagView extends RelativeLayout implements View.OnClickListener {
    private final Context context;
    private String nid;

    private ImageView image;
    /**
     * Stays 0 until isFlaged answers, so a click before that sends "flag".
     */
    int i = 0;
    private String number;
    private TextView txt;
    /**
     * Numeric copy of the count used for local increments and decrements.
     */
    private int number_1 = 0;
    private String flagName;// 被赞的名字

    private DiaLogProgressUtils utils;
    private int textColor;
    private String no;
    private String yes;
    private int imagePre;
    private int imageNor;

    public EzFlagView(Context context) {
        this(context, null);
    }

    public EzFlagView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public EzFlagView(Context context, AttributeSet attrs, int DefStyle) {
        super(context, attrs, DefStyle);
        this.context = context;
        utils = DiaLogProgressUtils.getDialogProgressUtils();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EzFlagView);
        flagName = a.getString(R.styleable.EzFlagView_flag_name);
        // Falls back to the built-in like icons and white text when the attributes are absent.
        imageNor = a.getResourceId(R.styleable.EzFlagView_flag_image_nor, R.drawable.zhan_nor);
        imagePre = a.getResourceId(R.styleable.EzFlagView_flag_image_pre, R.drawable.zan_pre);
        yes = a.getString(R.styleable.EzFlagView_flag_text_yes);
        no = a.getString(R.styleable.EzFlagView_flag_text_no);
        textColor = a.getColor(R.styleable.EzFlagView_flag_text_color, Color.WHITE);
        // Throws during inflation when flag_name is missing, because every request needs it.
        if (TextUtils.isEmpty(flagName)) {
            throw new NullPointerException("要正常使用该控件,必须在xml中指定flagName");
        }
        View view = LayoutInflater.from(context).inflate(R.layout.layout_flag_view, this);
        image = (ImageView) view.findViewById(R.id.image_zan);
        txt = (TextView) view.findViewById(R.id.zan);
        a.recycle();
        txt.setTextColor(textColor);
        // inflate with this as root returns this view, so a tap anywhere on the control triggers
        // onClick.
        view.setOnClickListener(this);
    }

    public void setTextColor(int color) {
        txt.setTextColor(color);
    }

    public void setNid(String mNid) {
        this.nid = mNid;
        // The count and flagged-state requests run independently and may finish in either order.
        // The count is written only when neither label is set, and the labels only when set, so
        // the two callbacks never write conflicting text.
        EzZoneHelper.getFlagNumber(flagName, mNid, new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                try {
                    JSONObject object = new JSONObject(s);
                    number = object.optString("count");
                    // For example, a response of {"count":"5"} sets number_1 to 5 and shows "5". A
                    // missing count gives an empty string, so parseInt throws, the exception is
                    // caught, and number_1 keeps its old value.
                    number_1 = Integer.parseInt(number);
                    if (TextUtils.isEmpty(yes) && TextUtils.isEmpty(no) && !TextUtils.isEmpty(number)) {
                        txt.setText(number);
                    }
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Treats a failed count request as zero so later toggles count from 0.
                number = "0";
                number_1 = 0;
                if (TextUtils.isEmpty(yes) && TextUtils.isEmpty(no))
                    txt.setText("0");
            }
        });
        EzZoneHelper.isFlaged(flagName, mNid, EzAuthHelper.getUid(), new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                Log.e("s", s);
                // Any response containing "t" counts as flagged: "true" matches, while "false" has
                // no t.
                if (s.contains("t")) {
                    i = 1;
                    image.setImageResource(imagePre);
                    if (!TextUtils.isEmpty(yes)) {
                        txt.setText(yes);
                    }
                } else {
                    i = 0;
                    image.setImageResource(imageNor);
                    if (!TextUtils.isEmpty(no)) {
                        txt.setText(no);
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Log.e("error", error.toString());
            }
        });

    }


    @Override
    public void onClick(View v) {
        // Each callback below dismisses the dialog, on failure as well.
        utils.showBusyDialog(context);
        if (i == 0) {
            EzZoneHelper.parise(flagName, nid, "flag", new Callback<String>() {
                @Override
                public void success(String s, Response response) {
                    image.setImageResource(imagePre);
                    if (!TextUtils.isEmpty(yes)) {
                        txt.setText(yes);
                    } else {
                        // For example, a count of 5 becomes 6 after a successful flag when no yes
                        // label is set.
                        number_1++;
                        txt.setText(number_1 + "");
                    }
                    i = 1;
                    utils.dismissBusyDialog();

                }

                @Override
                public void failure(RetrofitError error) {
                    Log.e("error", error.toString());
                    utils.dismissBusyDialog();
                }
            });

        } else {
            EzZoneHelper.parise(flagName, nid, "unflag", new Callback<String>() {
                @Override
                public void success(String s, Response response) {
                    image.setImageResource(imageNor);
                    if (!TextUtils.isEmpty(no)) {
                        txt.setText(no);
                    } else {
                        // For example, a count of 6 falls back to 5 after a successful unflag when
                        // no no label is set.
                        number_1--;
                        txt.setText(number_1 + "");
                    }
                    i = 0;
                    utils.dismissBusyDialog();

                }

                @Override
                public void failure(RetrofitError error) {
                    Log.e("error", error.toString());
                    utils.dismissBusyDialog();
                }
            });
        }

    }

}
