/*
 * Shows the current team's page. onCreate wires the toolbar buttons, then initHeader inflates a
 * header into the EzTableView and calls getTeamDetail. getTeamDetail points the table at the
 * member list for WindowsActivity.currentTeamId and fetches the team info. When that info arrives,
 * it fills the header and enables the header's chat rows. A TeamEvent posted on the default
 * EventBus reruns getTeamDetail while the activity is registered, from onCreate until onDestroy.
 * All clicks go through onClick, which switches on the view id.
 */
package com.ex.app.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.ex.app.R;
import com.ex.app.WindowsActivity;
import com.ex.app.event.TeamEvent;
import com.ex.app.utils.ApiUtil;
import com.ex.app.utils.StatusBarUtils;
import com.ex.app.utils.UserUtil;
import com.ex.app.view.BottomMenuDialog;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.chat.activity.TalkActivity1;
import com.ez08.module.chat.bean.EzChatInfo;
import com.ez08.module.chat.database.IMDao;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.tools.EzParseJson2Map;
import com.ez08.tools.MapItem;
import com.ez08.view.EzSimpleDraweeView;
import com.ez08.view.EzTableView;
import com.ez08.view.EzViewRootFrame;
import com.github.dubu.expandabletextview.ExpandableTextView;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 描述: 团队页面
 */

public class TeamActivity extends BaseActivity implements View.OnClickListener {

    @Bind(R.id.recyclerview_info)
    EzTableView recyclerview_info;
    /**
     * These plain fields are filled by findViewById, either in onCreate or from initHeader's
     * inflated header.
     */
    private RelativeLayout bt_shared;
    private LinearLayout ll_team_describe;
    private EzViewRootFrame ezviewrootframe;
    private EzSimpleDraweeView ezSimpleDraweeView;
    private ExpandableTextView txt_team_describe;
    private TextView txt_expand;
    private ImageView img_expand;
    private LinearLayout ll_doctor_group_chat;//团队医生群
    private LinearLayout ll_doctor_patient_group_chat;//团队医患群
    private LinearLayout ll_huizhen_group_chat;//医生协作
    private RelativeLayout btn_go_back;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team);
        StatusBarUtils.setTranslucentStatus(this, true);
        StatusBarUtils.setStatusBarColor(this, R.color.transparent);
        setCustomTitle("团队");
        setStatusTranspLight();
        // Registered here and unregistered in onDestroy; every TeamEvent posted in between reaches
        // onEvent.
        EventBus.getDefault().register(this);
        bt_shared = (RelativeLayout) findViewById(R.id.bt_shared);
        btn_go_back = (RelativeLayout) findViewById(R.id.btn_go_back);
        bt_shared.setOnClickListener(this);
        btn_go_back.setOnClickListener(this);
        // bt_shared must be looked up before initHeader, which sets its visibility by the user's
        // role.
        initHeader();
    }

    private void initHeader() {
        // Inflated with the table as parent for layout params but not attached; addHeadView below
        // attaches it.
        View headerView = LayoutInflater.from(this).inflate(R.layout.activity_team_header, recyclerview_info, false);
        ll_team_describe = (LinearLayout) headerView.findViewById(R.id.ll_team_describe);
        txt_team_describe = (ExpandableTextView) headerView.findViewById(R.id.txt_team_describe);
        txt_expand = (TextView) headerView.findViewById(R.id.txt_expand);
        img_expand = (ImageView) headerView.findViewById(R.id.img_expand);
        ezSimpleDraweeView = (EzSimpleDraweeView) headerView.findViewById(R.id.ezSimpleDraweeView);
        ezviewrootframe = (EzViewRootFrame) headerView.findViewById(R.id.ezviewrootframe);
        ll_doctor_group_chat = (LinearLayout) headerView.findViewById(R.id.ll_doctor_group_chat);
        ll_doctor_patient_group_chat = (LinearLayout) headerView.findViewById(R.id.ll_doctor_patient_group_chat);
        ll_huizhen_group_chat = (LinearLayout) headerView.findViewById(R.id.ll_huizhen_group_chat);
        // setOnClickListener makes a view clickable, so the setClickable(false) calls must come
        // after it. In the reverse order, the chat rows would accept taps before the team data
        // loads.
        ll_doctor_group_chat.setOnClickListener(this);
        ll_doctor_patient_group_chat.setOnClickListener(this);
        ll_huizhen_group_chat.setOnClickListener(this);
        ll_doctor_group_chat.setClickable(false);
        ll_doctor_patient_group_chat.setClickable(false);
        ll_huizhen_group_chat.setClickable(false);
        recyclerview_info.addHeadView(headerView);
        // Doctors and doctor managers see the share button and the department chat row, and other
        // users have both hidden. The consultation row is invisible in both branches.
        if (UserUtil.isDoctorLogin() || UserUtil.isDoctorManager()) {
            bt_shared.setVisibility(View.VISIBLE);
            ll_doctor_group_chat.setVisibility(View.VISIBLE);
            ll_huizhen_group_chat.setVisibility(View.INVISIBLE);
        } else {
            bt_shared.setVisibility(View.INVISIBLE);
            ll_doctor_group_chat.setVisibility(View.INVISIBLE);
            ll_huizhen_group_chat.setVisibility(View.INVISIBLE);
        }

        // The arrow and label follow the expandable text. When expanded, they show the up arrow
        // and "收起" (collapse); when collapsed, the down arrow and "全文" (full text).
        txt_team_describe.setOnExpandStateChangeListener(new ExpandableTextView.OnExpandStateChangeListener() {
            @Override
            public void onExpandStateChanged(TextView textView, boolean isExpanded) {
                if (isExpanded) {
                    img_expand.setImageDrawable(getResources().getDrawable(R.drawable.black_arrow_up));
                    txt_expand.setText("收起");
                } else {
                    img_expand.setImageDrawable(getResources().getDrawable(R.drawable.black_arrow_down));
                    txt_expand.setText("全文");
                }

            }
        });
        // Runs last, after every header field and listener above is set, because its reply writes
        // into those fields.
        getTeamDetail();
    }


    /**
     * Called from initHeader and on every TeamEvent; each call reloads the member list and sends a
     * fresh team info request.
     */
    public void getTeamDetail() {
        // The table loads members from the user API base plus team_doctor_member_list with teamid
        // set to the current team; a team id of 12 gives a URL ending in
        // team_doctor_member_list?teamid=12.
        recyclerview_info.setContentData(EZGlobalProperties.USER_URL + "userapi/team_doctor_member_list?teamid=" + WindowsActivity.currentTeamId);
        ApiUtil.userApi.getTeamInfo(WindowsActivity.currentTeamId, EzAuthHelper.getToken(), EzAuthHelper.getCookie(),
                new retrofit.Callback<String>() {
                    @Override
                    public void success(String s, Response response) {
                        // Only the first parsed item is used. If the reply parses to null or to an
                        // empty list, the header is left unchanged and the chat rows stay
                        // unclickable.
                        List<MapItem> infos = EzParseJson2Map.paresJsonFromArray(s);
                        if (ezviewrootframe != null && infos != null && infos.size() > 0) {
                            ezviewrootframe.setContentData(infos.get(0));
                            Map<String, Object> map = infos.get(0).getMap();
                            String field_team_describe = (String) map.get("field_team_describe");
                            // A null or empty description hides the whole description block (GONE)
                            // instead of showing it empty.
                            if (field_team_describe != null && !field_team_describe.isEmpty()) {
                                txt_team_describe.setText(field_team_describe);
                                ll_team_describe.setVisibility(View.VISIBLE);
                            } else {
                                ll_team_describe.setVisibility(View.GONE);
                            }
                            // The chat rows become clickable only after a non-empty reply,
                            // although the group ids they use come from WindowsActivity and not
                            // from this reply.
                            ll_doctor_group_chat.setClickable(true);
                            ll_doctor_patient_group_chat.setClickable(true);
                            ll_huizhen_group_chat.setClickable(true);
                            String bg_url = (String) map.get("field_team_background");
                            // The background loads only when the key is present; without it, the
                            // current image stays.
                            if (bg_url != null) {
                                ezSimpleDraweeView.setImageURI(Uri.parse(bg_url));
                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // On failure the error goes to ErrorUtil and the header keeps its current
                        // state.
                        ErrorUtil.init(TeamActivity.this, error);
                    }
                });
    }

    /**
     * EventBus delivers TeamEvent to this method by its onEvent name. The event's contents are
     * ignored and the whole page reloads.
     */
    public void onEvent(TeamEvent teamEvent) {
        getTeamDetail();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops TeamEvent deliveries to the destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Kept in a field so the menu item's handler, which is created before the dialog exists, can
     * dismiss it. The field is assigned before show, so it is set by the time the item is tapped.
     */
    private BottomMenuDialog dialog;

    @Override
    public void onClick(View view) {
        EzChatInfo ezChatInfo = null;
        Intent intent = null;
        switch (view.getId()) {
            case R.id.btn_go_back:
                finish();
                break;
            case R.id.bt_shared:
                BottomMenuDialog.Builder builder = new BottomMenuDialog.Builder(this);
                builder.addMenu("科室简介设置", new
                        View.OnClickListener() {
                            public void onClick(View v) {
                                Intent intent1 = new Intent(TeamActivity.this, EditTeamDescribeActivity.class);
                                // Passes the description text currently shown as "team_describe",
                                // so the editor starts from the header's text, which is empty when
                                // no description was loaded.
                                intent1.putExtra("team_describe", txt_team_describe.getText().toString());
                                startActivity(intent1);
                                dialog.dismiss();
                            }
                        }
                );
                dialog = builder.create();
                dialog.show();
                break;
            case R.id.ll_doctor_patient_group_chat: //团队医患群
                // The row does nothing when the group id on WindowsActivity is null or empty.
                if (null != WindowsActivity.field_team_groupchat_id && !WindowsActivity.field_team_groupchat_id.isEmpty()) {
                    // A local chat record from IMDao is used when one exists. Otherwise a new
                    // EzChatInfo fetches it from the server and the chat opens in the callback, so
                    // the tap takes effect only after that reply.
                    ezChatInfo = IMDao.getInstance(this).getChatInfo(WindowsActivity.field_team_groupchat_id);
                    if (ezChatInfo == null) {
                        ezChatInfo = new EzChatInfo(WindowsActivity.field_team_groupchat_id, this);
                        ezChatInfo.getChatInfoFromServer(WindowsActivity.field_team_groupchat_id, this, new EzChatInfo.EzChatInfoCallback() {
                            @Override
                            public void onReceive(EzChatInfo ezChatInfo) {
                                Intent intent = TalkActivity1.getIntent(TeamActivity.this, ezChatInfo);
                                TeamActivity.this.startActivity(intent);
                            }
                        });
                    } else {
                        intent = TalkActivity1.getIntent(this, ezChatInfo);
                        startActivity(intent);
                    }
                }
                break;
            case R.id.ll_doctor_group_chat://科室群
                if (null != WindowsActivity.field_team_doctor_groupchat_id && !WindowsActivity.field_team_doctor_groupchat_id.isEmpty()) {
                    // Same lookup as the patient group, keyed by the department group id.
                    ezChatInfo = IMDao.getInstance(this).getChatInfo(WindowsActivity.field_team_doctor_groupchat_id);
                    if (ezChatInfo == null) {
                        ezChatInfo = new EzChatInfo(WindowsActivity.field_team_doctor_groupchat_id, this);
                        ezChatInfo.getChatInfoFromServer(WindowsActivity.field_team_doctor_groupchat_id, this, new EzChatInfo.EzChatInfoCallback() {
                            @Override
                            public void onReceive(EzChatInfo ezChatInfo) {
                                Intent intent = TalkActivity1.getIntent(TeamActivity.this, ezChatInfo);
                                TeamActivity.this.startActivity(intent);
                            }
                        });
                    } else {
                        intent = TalkActivity1.getIntent(this, ezChatInfo);
                        startActivity(intent);
                    }
                }
                break;
            case R.id.ll_huizhen_group_chat://医生会诊
                // Opens ConsultationActivity directly, with no id check.
                startActivity(new Intent(this, ConsultationActivity.class));
                break;

        }
    }

}
