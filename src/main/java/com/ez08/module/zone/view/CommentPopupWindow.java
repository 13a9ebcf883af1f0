/*
 * Shows a popup at the bottom of the screen for writing a comment or reply on node nid and sends
 * it through EzZoneHelper.createNode under "comment". The constructor builds and shows the window
 * at once, links the emoji pager to the text box, and keeps the send button clickable only while
 * there is text. onClick toggles the emoji pager, sends the comment, or hides the pager when the
 * text box is tapped. On success it posts CommentEvent and NodeEvent and calls addCommentCount, so
 * the context must be an ArticleDetailActivity.
 */
package com.ez08.module.zone.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.ez08.model.EzString;
import com.ez08.module.zone.EzZoneHelper;
import com.ez08.module.zone.activity.ArticleDetailActivity;
import com.ez08.module.zone.model.NodeEvent;
import com.ez08.tools.SystemUtils;
import com.ez08.view.Emotion_ViewPager;

import de.greenrobot.event.EventBus;

import ez08.com.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CommentPopupWindow extends PopupWindow implements View.OnClickListener {
    private final String nid;
    private final Context context;
    private final EditText comment;
    /**
     * Parent comment id: "0" marks a top-level comment; any other value makes this a reply to
     * name. It is sent as the pid value.
     */
    private final String pcid;
    private final String name;
    private final Emotion_ViewPager mAddEmojPage;

    public CommentPopupWindow(final Context mContext, View parent, String mNid, String pcid, String name) {
        this.nid = mNid;
        this.context = mContext;
        this.pcid = pcid;
        this.name = name;
        View view = View.inflate(mContext, R.layout.item_send_comment_popup, null);
        view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));
        LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
        ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in_2));

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        setBackgroundDrawable(new BitmapDrawable());// 虽然没用着,但是要设置此参数才可获取焦点
        setFocusable(true);
        setOutsideTouchable(true);
        setContentView(view);
        // Resizes the window when the keyboard opens, so the input row stays above it.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Shown from the constructor, so creating the object displays it; no separate show call is
        // needed.
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        final ImageView addEmoj = (ImageView) view.findViewById(R.id.add_emoj);
        comment = (EditText) view.findViewById(R.id.comment);
        if (TextUtils.equals("0", pcid)) {
            comment.setHint("发表评论");
        } else {
            comment.setHint("回复" + name);
        }
        final ImageView send = (ImageView) view.findViewById(R.id.send);
        mAddEmojPage = (Emotion_ViewPager) view.findViewById(R.id.add_emoj_pager);
        mAddEmojPage.setEditText(comment);
        comment.setFocusableInTouchMode(true);
        comment.requestFocus();

        comment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Sets clickability only when it changes. For example, clearing the box makes send
                // unclickable, and typing one character makes it clickable again.
                if (TextUtils.isEmpty(s)) {
                    if (send.isClickable()) {
                        send.setClickable(false);
                    }
                } else {
                    if (!send.isClickable()) {
                        send.setClickable(true);
                    }
                }
            }
        });
        addEmoj.setOnClickListener(this);
        send.setOnClickListener(this);
        comment.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.add_emoj) {
            // Hides the keyboard first so the emoji pager takes its place instead of stacking
            // under it.
            hideInput();
            // Toggles only between GONE and VISIBLE; an INVISIBLE pager is left as it is.
            if (mAddEmojPage.getVisibility() == View.GONE) {
                mAddEmojPage.setVisibility(View.VISIBLE);
            } else if (mAddEmojPage.getVisibility() == View.VISIBLE) {
                mAddEmojPage.setVisibility(View.GONE);
            }
        } else if (id == R.id.send) {
            String text = comment.getText().toString();
            // Still needed because setOnClickListener makes send clickable before any text is
            // typed, so an untouched box can reach here.
            if (TextUtils.isEmpty(text)) {
                SystemUtils.show_msg(context, "评论不能为空!");
            } else {
                // Builds the body as a one-item list and pid as a one-item list of EzString
                // holding pcid, and sends no attachments.
                List<String> comments = new ArrayList<>();
                comments.add(text);
                Map<String, Object> mFields = new HashMap<>();
                mFields.put("nid", nid);
                mFields.put("comment_body", comments);
                List<EzString> pid = new ArrayList<>();
                EzString string = new EzString();
                string.value = pcid;
                pid.add(string);
                mFields.put("pid", pid);
                EzZoneHelper.createNode(mFields, null, "comment", new Callback<String>() {
                    @Override
                    public void success(String s, Response response) {
                        SystemUtils.show_msg(context, "评论成功!");
                        EventBus.getDefault().post(new CommentEvent());
                        // Throws ClassCastException if the popup was opened from any other
                        // context.
                        EventBus.getDefault().post(new NodeEvent());
                        ((ArticleDetailActivity) context).addCommentCount();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        SystemUtils.show_msg(context, "评论失败!");
                    }
                });
                // Dismisses as soon as the request is queued; the callbacks use only context, so
                // they still run after the popup has closed.
                this.dismiss();
            }
        } else if (id == R.id.comment) {
            // Tapping the text box brings the keyboard back, so the pager is hidden to avoid
            // showing both.
            mAddEmojPage.setVisibility(View.GONE);
        }
    }

    public void hideInput() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(comment.getWindowToken(), 0);
    }
}
