/*
 * Shows a follow button for one user, and its text label doubles as the button's state. setUid
 * either hides the view for the signed-in user or asks EzZoneHelper for the current follow state.
 * Taps then send a follow request or, after a confirmation dialog, an unfollow request. The
 * relation id rid comes from the follow or state call and is kept in the view, and it is the only
 * input the unfollow call takes. Callbacks update the progress bar and label, so setUid must run
 * before any tap for follow to carry a uid.
 */
package com.ez08.module.zone.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.zone.EzZoneHelper;
import com.ez08.module.zone.model.FollowStateModel;
import com.ez08.module.zone.model.FollowSucModel;
import com.google.gson.Gson;

import ez08.com.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class EzFollowView extends RelativeLayout {
    private final Context mContext;
    private TextView tv;
    private ProgressBar bar;
    private String uid;
    private String rid;

    public EzFollowView(Context context) {
        this(context, null);
    }

    public EzFollowView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public EzFollowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        // Styled attributes fall back to white text at size 16. The array is recycled right after
        // reading because TypedArray instances are pooled and must not be used after recycle.
        TypedArray a =context.getTheme().obtainStyledAttributes(attrs, R.styleable.EzFollowView,defStyleAttr,defStyleAttr);
        int textColor=a.getColor(R.styleable.EzFollowView_followTextColor,0xFFFFFFFF);
        int textSize=a.getInt(R.styleable.EzFollowView_followTextSize,16);
        a.getResourceId(R.styleable.EzFollowView_followBackGround,R.drawable.text_back);
        a.recycle();
        LayoutInflater.from(context).inflate(R.layout.item_follow, this);
        LinearLayout btn_new_chat = (LinearLayout) findViewById(R.id.btn_new_chat);
        tv = (TextView) findViewById(R.id.text);
        tv.setTextColor(textColor);
        // The one-argument setTextSize reads the value in scaled pixels.
        tv.setTextSize(textSize);
        bar = (ProgressBar) findViewById(R.id.progress);

        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label is the state. "+关注" (follow) and "关注失败" (follow failed) start a
                // follow, and "已关注" (followed) asks to unfollow. Any other text, such as "关注中"
                // while a request is in flight, makes the tap do nothing, which blocks repeat
                // requests.
                if (tv.getText().equals("+关注")) {
                    follow();
                } else if (tv.getText().equals("已关注")) {
                    //取消关注
                    cancleFollow();
                } else if (tv.getText().equals("关注失败")) {
                    follow();
                }
            }
        });
    }

    private void follow() {
        bar.setVisibility(View.VISIBLE);
        tv.setText("关注中");

        EzZoneHelper.follow(uid, new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                bar.setVisibility(View.GONE);
                Gson gson=new Gson();
                FollowSucModel follow=gson.fromJson(s,FollowSucModel.class);
                if (tv != null) {
                    tv.setVisibility(View.VISIBLE);
                    tv.setText("已关注");
                }
                // Keeps the relation id from the follow response so a later unfollow can name it.
                rid=follow.rid;
            }
            @Override
            public void failure(RetrofitError error) {
                // The failure text re-arms the button, so the next tap retries follow.
                tv.setText("关注失败");
                bar.setVisibility(View.GONE);
            }
        });
    }

    private void cancleFollow() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);//创建对话框
        builder.setTitle("确定取消关注吗?");
        // The confirm label sits on the negative button and the cancel label on the positive one,
        // so the dialog's button order follows that assignment.
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Without a rid, which comes from either a successful follow or a followed state,
                // no unfollow request is sent.
                if(rid!=null){
                    bar.setVisibility(View.VISIBLE);
                    EzZoneHelper.unFollow(rid, new Callback<String>() {
                        @Override
                        public void success(String s, Response response) {
                            bar.setVisibility(View.GONE);
                            if (tv != null) {
                                tv.setVisibility(View.VISIBLE);
                                tv.setText("+关注");
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            // On failure the label stays "已关注", so the user can try unfollowing
                            // again.
                            bar.setVisibility(View.GONE);
                        }
                    });
                    dialog.dismiss();
                }
            }
        });
        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();//显示对话框
    }

    //设置UID 如果与用户ID相同则关注按钮消失
    public void setUid(String uid) {
        this.uid = uid;
        String myUid=EzAuthHelper.getUid();
        // uid must be non-null here. Matching the signed-in id hides the button on the user's own
        // profile instead of querying.
        if (!uid.equals(myUid)) {
            getFollows();
        } else {
            setVisibility(View.GONE);
        }
    }

    public void getFollows() {
        bar.setVisibility(View.VISIBLE);
        EzZoneHelper.isFollow(uid, new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                bar.setVisibility(View.GONE);
                Gson gson=new Gson();
                FollowStateModel model=gson.fromJson(s,FollowStateModel.class);
                // Only a followed state carries a rid to store.
                if (model.state) {
                    rid=model.rid;
                    tv.setText("已关注");
                } else {
                    tv.setText("+关注");
                }
            }
            @Override
            public void failure(RetrofitError error) {
                // On failure the label keeps whatever text it had.
                bar.setVisibility(View.GONE);
            }
        });
    }

    public  void setTextColor(int color){
        tv.setTextColor(color);
    }
}
