/*
 * Binds one service-appointment record, given as a MapItem, to a list row. setContentData reads
 * the record's map once, fills the date, type and price views, and picks the action button's text
 * and visibility from the amount, pay status, service type and logged-in role. The click handlers
 * it installs read the fields stored by that same call, so setContentData must run before any
 * click. The action button's click is dispatched on its current text: pay, do nothing, or open the
 * group chat. The online button opens a private chat through createPrivateChat.
 */
package com.ex.app.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ex.app.R;
import com.ex.app.activity.PatientInfoActivity;
import com.ex.app.activity.PayActivity;
import com.ex.app.utils.DateUtils;
import com.ex.app.utils.UserUtil;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.chat.activity.TalkActivity1;
import com.ez08.module.chat.bean.EzChatInfo;
import com.ez08.module.chat.database.IMDao;
import com.ez08.module.chat.tools.ToastUtil;
import com.ez08.tools.MapItem;
import com.ez08.tools.NetworkUtils;
import com.ez08.view.EzCustomView;
import com.ez08.view.EzSimpleDraweeView;
import com.ez08.view.EzViewRootFrame;
import com.lidroid.xutils.util.LogUtils;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

/**
 * 患者服务单项
 */
public class ItemService extends EzViewRootFrame implements EzCustomView {

    private EzSimpleDraweeView doctor_head_img;
    private TextView txt_date;
    private TextView txt_service_type;
    private ImageView img_service_type;
    private TextView bt_online;
    private TextView txt_money;
    private TextView bt_next;
    private TextView txt_status;
    /**
     * Order id from the "Id" key; passed to PayActivity as "orderId" when the button reads 去支付.
     */
    private String id;
    /**
     * Amount parsed from field_fzyy_money, 0.0 when that is null or empty; shown in txt_money and
     * passed to PayActivity as "finaltotalprice".
     */
    private Double money;
    private RelativeLayout rl_patient;
    private String field_patient_nid;
    /**
     * Service type code "0" to "3", defaulted to "0" when missing; it selects the label, the icon
     * and the entry text for the button.
     */
    private String field_fzyy_service_type;
    /**
     * Pay status where "0" is labelled unpaid and "1" paid; it is consulted only when money is
     * above zero.
     */
    private String field_fzyy_pay_status;
    /**
     * Group chat id opened by the action button; when it is null or empty the click does nothing.
     */
    private String field_fzyy_group_chatid;
    private String field_fzyy_date;
    private String field_fzyy_money;
    private LinearLayout ll_money;

    /**
     * Each constructor keeps the context in mContext, which the dialogs, the IM lookup and every
     * startActivity call use.
     */
    public ItemService(Context ct) {
        super(ct);
        mContext = ct;
    }

    public ItemService(Context ct, AttributeSet attrs) {
        super(ct, attrs);
        mContext = ct;
    }

    public ItemService(Context ct, AttributeSet attrs, int defStyleAttr) {
        super(ct, attrs, defStyleAttr);
        mContext = ct;
    }

    private ImageView img_phone;

    @Override
    public void setContentData(Object data) {
        super.setContentData(data);

        // The cast throws ClassCastException if data is not a MapItem; every key below is read
        // from its map and cast to String.
        final MapItem model = (MapItem) data;
        Map<String, Object> map = model.getMap();

        txt_service_type = (TextView) findViewById(R.id.txt_service_type);
        doctor_head_img = (EzSimpleDraweeView) findViewById(R.id.doctor_head_img);
        txt_date = (TextView) findViewById(R.id.txt_date);
        rl_patient = (RelativeLayout) findViewById(R.id.rl_patient);
        img_service_type = (ImageView) findViewById(R.id.img_service_type);
        bt_online = (TextView) findViewById(R.id.bt_online);
        img_phone = (ImageView) findViewById(R.id.img_phone);
        bt_next = (TextView) findViewById(R.id.bt_next);
        txt_money = (TextView) findViewById(R.id.txt_money);
        ll_money = (LinearLayout) findViewById(R.id.ll_money);
        txt_status = (TextView) findViewById(R.id.txt_status);
        final TextView txt_phone = (TextView) findViewById(R.id.txt_phone);

        // The chat partner's uid, name and avatar come from the manager keys and are captured as
        // finals for the online button's listener.
        final String field_contacts_uid = (String) map.get("field_manager_uid");

        id = (String) map.get("Id");
        field_patient_nid = (String) map.get("field_patient_nid");
        field_fzyy_service_type = (String) map.get("field_fzyy_service_type");
        field_fzyy_money = (String) map.get("field_fzyy_money");
        field_fzyy_pay_status = (String) map.get("field_fzyy_pay_status");
        field_fzyy_group_chatid = (String) map.get("field_fzyy_group_chatid");
        field_fzyy_date = (String) map.get("field_fzyy_date");
        final String field_contact_nickname = (String) map.get("field_manager_name");
        final String field_contacts_avatar = (String) map.get("field_manager_avator");

        try {
            // Keeps the first 16 characters, so a 19-character "yyyy-MM-dd HH:mm:ss" value becomes
            // "yyyy-MM-dd HH:mm"; a shorter or null value throws, the exception is logged, and the
            // field keeps its raw value.
            field_fzyy_date = field_fzyy_date.substring(0, 16);
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }

        txt_date.setText(field_fzyy_date);
        try {
            DateUtils.IsBeforeTime(field_fzyy_date.split(" ")[0] + " 23:59:59");
        } catch (Exception e) {
            e.printStackTrace();
        }

        bt_online.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                createPrivateChat(field_contacts_uid, field_contacts_avatar, field_contact_nickname);
            }
        });

        // The phone text and the phone icon show the same confirm dialog. ACTION_DIAL only opens
        // the dialer with txt_phone's current text filled in; it does not place the call.
        txt_phone.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(mContext)
                        .setTitle("拨打号码")
                        .setMessage("是否拨打" + txt_phone.getText()
                                + "?")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        Intent intent = new Intent(
                                                Intent.ACTION_DIAL, Uri
                                                .parse("tel:"
                                                        + txt_phone.getText()));
                                        mContext.startActivity(intent);
                                    }
                                }).show();
            }
        });
        img_phone.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(mContext)
                        .setTitle("拨打号码")
                        .setMessage("是否拨打" + txt_phone.getText()
                                + "?")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        Intent intent = new Intent(
                                                Intent.ACTION_DIAL, Uri
                                                .parse("tel:"
                                                        + txt_phone.getText()));
                                        mContext.startActivity(intent);
                                    }
                                }).show();
            }
        });

        // The avatar and the patient row both open PatientInfoActivity, passing a new MapItem that
        // holds only field_patient_nid under the "cell" extra.
        doctor_head_img.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MapItem item = new MapItem();
                Map<String, Object> map = new HashMap<>();
                map.put("field_patient_nid", field_patient_nid);
                item.setMap(map);

                Intent intent = new Intent(mContext, PatientInfoActivity.class);
                intent.putExtra("cell", item);
                mContext.startActivity(intent);
            }
        });
        rl_patient.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MapItem item = new MapItem();
                Map<String, Object> map = new HashMap<>();
                map.put("field_patient_nid", field_patient_nid);
                item.setMap(map);

                Intent intent = new Intent(mContext, PatientInfoActivity.class);
                intent.putExtra("cell", item);
                mContext.startActivity(intent);
            }
        });

        // Entry text for the action button. It stays empty for a service type outside "0" to "3",
        // and in that case the type label and icon also keep their previous content.
        String overdate = "";
        // A missing amount or type defaults to "0", so such a record is treated as a free
        // outpatient visit. For example, a null money gives 0.0, which takes the else branch below
        // and hides the button.
        if (field_fzyy_money == null || field_fzyy_money.isEmpty()) {
            field_fzyy_money = "0";
        }
        if (field_fzyy_service_type == null || field_fzyy_service_type.isEmpty()) {
            field_fzyy_service_type = "0";
        }
        money = Double.parseDouble(field_fzyy_money);

        // String.valueOf on the Double always shows a decimal, so "50" is displayed as "50.0".
        txt_money.setText(String.valueOf(money));
        // Both views are reset to visible first because the branches below can only hide them.
        // Without this reset, a GONE left by an earlier bind of this view would persist.
        bt_next.setVisibility(View.VISIBLE);
        ll_money.setVisibility(View.VISIBLE);
        if (field_fzyy_service_type.equals("0")) {
            txt_service_type.setText("门诊");
            img_service_type.setImageDrawable(getResources().getDrawable(R.drawable.icon_menzhen));
            overdate = "门诊";
        } else if (field_fzyy_service_type.equals("1")) {
            txt_service_type.setText("图文");
            img_service_type.setImageDrawable(getResources().getDrawable(R.drawable.icon_zaixianjiaoliu));
            overdate = "进入图文";
        } else if (field_fzyy_service_type.equals("2")) {
            txt_service_type.setText("语音");
            img_service_type.setImageDrawable(getResources().getDrawable(R.drawable.icon_yuyin));
            overdate = "进入语音";
        } else if (field_fzyy_service_type.equals("3")) {
            txt_service_type.setText("视频");
            img_service_type.setImageDrawable(getResources().getDrawable(R.drawable.icon_shipin));
            overdate = "进入视频";
        }

        // Paid service. Pay status "0" shows a role-dependent button; "1" shows the entry text, or
        // hides the button for outpatient. A null status matches neither.
        if (money > 0) {
            // When the status is "0" and the user is neither a doctor manager nor a patient, the
            // button keeps whatever text it already had.
            if ("0".equals(field_fzyy_pay_status)) {
                if (UserUtil.isDoctorManager()) {
                    bt_next.setText("患者未支付");
                } else if (UserUtil.isPatientLogin()) {
                    bt_next.setText("去支付");
                }
                txt_status.setText("（" + "未支付" + "）");
            } else if ("1".equals(field_fzyy_pay_status)) {
                if (field_fzyy_service_type.equals("0")) {
                    bt_next.setVisibility(View.GONE);
                } else {
                    bt_next.setText(overdate);
                }

                txt_status.setText("（" + "已支付" + "）");
            }
        } else {
            // Free services: outpatient hides the button and keeps the money row. Other types show
            // the entry text and hide the money row.
            if (field_fzyy_service_type.equals("0")) {
                bt_next.setVisibility(View.GONE);
            } else {
                bt_next.setText(overdate);
                ll_money.setVisibility(View.GONE);
            }

        }

        // This runs last, so for outside doctors and logged-in doctors the money row is hidden
        // whatever the branches above chose.
        if (UserUtil.isOutsideDoctor() || UserUtil.isDoctorLogin()) {
            ll_money.setVisibility(View.GONE);
        }


        bt_next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action is chosen from the visible text set above, so these strings must
                // match those texts exactly. Any other text, including entry texts such as 进入视频,
                // falls through to opening the group chat.
                String next = bt_next.getText().toString().trim();
                if (next.equals("去支付")) {
                    Intent intent = new Intent(mContext, PayActivity.class);
                    intent.putExtra("orderId", id);
                    intent.putExtra("finaltotalprice", money);
                    mContext.startActivity(intent);
                } else if (next.equals("患者未支付") || next.equals("已过期")) {
                    // nothing to open
                } else {
                    if (field_fzyy_group_chatid == null || field_fzyy_group_chatid.isEmpty()) {
                        return;
                    }
                    // The local IM database is tried first. On a miss, the chat info is fetched
                    // from the server and the chat screen opens in the callback, after this click
                    // has returned.
                    EzChatInfo chatInfo = IMDao.getInstance(mContext).getChatInfo(field_fzyy_group_chatid);
                    if (chatInfo == null) {
                        EzChatInfo ezChatInfo = new EzChatInfo(field_fzyy_group_chatid, mContext);
                        ezChatInfo.getChatInfoFromServer(field_fzyy_group_chatid, mContext,
                                new EzChatInfo.EzChatInfoCallback() {
                                    @Override
                                    public void onReceive(EzChatInfo chatInfo) {
                                        Intent intent;
                                        // Only a doctor manager gets voice and video calls in the
                                        // chat screen.
                                        if (UserUtil.isDoctorManager()) {
                                            intent = TalkActivity1.getIntent(mContext, chatInfo)
                                                    .putExtra("audio_enable", true)
                                                    .putExtra("video_enable", true);
                                        } else {
                                            intent = TalkActivity1.getIntent(mContext, chatInfo)
                                                    .putExtra("audio_enable", false)
                                                    .putExtra("video_enable", false);
                                        }
                                        mContext.startActivity(intent);
                                    }
                                });
                    } else {
                        Intent intent;
                        // Builds the same intent as the server callback above, but from the
                        // locally stored chat info.
                        if (UserUtil.isDoctorManager()) {
                            intent = TalkActivity1.getIntent(mContext, chatInfo)
                                    .putExtra("audio_enable", true)
                                    .putExtra("video_enable", true);
                        } else {
                            intent = TalkActivity1.getIntent(mContext, chatInfo)
                                    .putExtra("audio_enable", false)
                                    .putExtra("video_enable", false);
                        }
                        mContext.startActivity(intent);
                    }


                }
            }
        });

    }

    /**
     * Needs a network connection: without one it shows a toast and returns. Otherwise it asks
     * EzChatInfo to create a private chat between the logged-in uid and the given contact, and
     * once the callback fires it opens TalkActivity1 with the result as the "ezChatInfo"
     * parcelable extra.
     */
    private void createPrivateChat(String field_contacts_uid, String field_user_register_avatar, String field_user_register_name) {
        if (!NetworkUtils.isNetworkAvaliable(mContext)) {
            ToastUtil.show("无可用网络");
            return;
        }
        EzChatInfo.createPrivateChat(EzAuthHelper.getUid(), field_contacts_uid,
                field_user_register_avatar, field_user_register_name,
                new EzChatInfo.PrivateChatCallback() {
                    @Override
                    public void onPrivateChatCreated(EzChatInfo ezChatInfo) {
                        Intent intent = new Intent(mContext, TalkActivity1.class);
                        intent.putExtra("ezChatInfo", (Parcelable) ezChatInfo);
                        mContext.startActivity(intent);
                    }
                }, mContext);
    }

    /**
     * Context stored by every constructor; used for dialogs, intents and the IM database lookup.
     */
    Context mContext;
}
