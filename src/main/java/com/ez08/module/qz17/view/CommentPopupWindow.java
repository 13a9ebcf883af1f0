/*
 * Bottom popup for writing a comment on an article or a reply to an earlier comment. The
 * constructor inflates and animates the layout, shows the popup at once, and ties the send
 * button's clickability to whether the text is empty. onClick toggles the emoji panel, sends the
 * comment, or hides the panel when the text field is tapped. Sending creates a "comment" entity
 * through EzZoneHelper.createNode. On success it posts CommentEvent and NodeEvent and increments
 * the count on the hosting ArticleDetailActivity, so the context must be that activity.
 */
package com.ez08.module.qz17.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.ez08.model.EzString;
import com.ez08.module.qz17.activity.ArticleDetailActivity;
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

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CommentPopupWindow extends PopupWindow implements View.OnClickListener {

    private final Context context;
    private final String nid;
    private final EditText comment;
    private final Emotion_ViewPager mAddEmojPage;
    private final String pcid;
    private final String name;

    /**
     * @param mContext 上下文
     * @param parent   父view
     * @param nid      评论的文章id
     * @param pcid     被回复的评论id，为"0"时直接评论文章
     * @param name     被评论的那个人的名字
     */
    public CommentPopupWindow(Context mContext, View parent, String nid, String pcid, String name) {
        this.nid = nid;
        this.context = mContext;
        this.pcid = pcid;
        this.name = name;
        View view = View.inflate(mContext, R.layout.item_send_comment_popup, null);
        view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));
        LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
        ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in_2));

        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // A non-null background, together with setOutsideTouchable, lets outside touches and the
        // back key dismiss the popup on older platform versions.
        setBackgroundDrawable(new BitmapDrawable());
        setFocusable(true);
        setOutsideTouchable(true);
        setContentView(view);
        // ADJUST_RESIZE resizes the window around the soft keyboard, so the input row is not
        // hidden behind it.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The popup is shown from the constructor, so creating an instance displays it. parent
        // must already be attached to a window.
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        ImageView addEmoj = (ImageView) view.findViewById(R.id.add_emoj);
        comment = (EditText) view.findViewById(R.id.comment);
        // When pcid is "0" the hint offers a new comment. Any other value makes the hint name the
        // person being replied to, for example "回复" followed by name.
        if (TextUtils.equals("0", pcid)) {
            comment.setHint("发表评论");
        }else {
            comment.setHint("回复"+name);
        }
        final ImageView send = (ImageView) view.findViewById(R.id.send);
        mAddEmojPage = (Emotion_ViewPager) view.findViewById(R.id.add_emoj_pager);
        // The emoji pager inserts the chosen emoji into this text field.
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
                // The send button is only clickable while there is text. setOnClickListener below
                // makes send clickable before any typing happens, so the empty check in onClick is
                // still needed.
                if (TextUtils.isEmpty(s)) {
                    if (send.isClickable()) {
                        send.setClickable(false);
                    }
                } else {
                    if (send.isClickable() == false) {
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
        // The keyboard is hidden before the emoji panel is toggled, so the two do not appear
        // together. Only the GONE and VISIBLE states are switched, and INVISIBLE is left as it is.
        if (id == R.id.add_emoj) {
            hideInput();
            if (mAddEmojPage.getVisibility() == View.GONE) {
                mAddEmojPage.setVisibility(View.VISIBLE);
            } else if (mAddEmojPage.getVisibility() == View.VISIBLE) {
                mAddEmojPage.setVisibility(View.GONE);
            }
        } else if (id == R.id.send) {
            String s = comment.getText().toString();
            if (TextUtils.isEmpty(s)) {
                SystemUtils.show_msg(context, "评论不能为空!");
            } else {
                // comment_body is a one-element list holding the text. pid is a one-element list
                // holding an EzString with pcid, which is "0" for a top-level comment.
                List<String> comments = new ArrayList<>();
                comments.add(s);
                Map<String, Object> mFields = new HashMap<>();
                mFields.put("nid", nid);
                mFields.put("comment_body", comments);
                List<EzString> pid = new ArrayList<EzString>();
                EzString string = new EzString();
                string.value = pcid;
                pid.add(string);
                mFields.put("pid", pid);
                // Comments carry no attachments, so null is passed for them, and "comment" selects
                // the entity type.
                EzZoneHelper.createNode(mFields, null, "comment", new Callback<String>() {
                    @Override
                    public void success(String s, Response response) {
                        SystemUtils.show_msg(context, "评论成功!");
                        EventBus.getDefault().post(new CommentEvent());
                        EventBus.getDefault().post(new NodeEvent());
                        ((ArticleDetailActivity) context).addCommentCount();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        SystemUtils.show_msg(context, "评论失败!" + error.toString());
                    }
                });
                // The popup closes right after the request is queued. The outcome is reported only
                // through the toast messages in the callbacks.
                dismiss();
            }
        } else if (id == R.id.comment) {
            mAddEmojPage.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the comment field's window token, so the popup must still be showing for the keyboard
     * to be hidden.
     */
    public void hideInput() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(comment.getWindowToken(), 0);
    }
}
