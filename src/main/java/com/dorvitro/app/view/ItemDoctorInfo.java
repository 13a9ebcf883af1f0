/*
 * Shows one doctor's record in a list item. setContentData takes either a MapItem or a contacts
 * entity's MapItem and hands it to the base frame. It then fills the description and skill text
 * fields, showing "--" when a value is null or empty. An expand listener switches a separate label
 * between collapse and full-text captions as the description opens and closes. Tapping the phone
 * field asks for confirmation before opening the dialer with the number shown.
 */
package com.dorvitro.app.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.ex.app.entity.ContactsEntity;
import com.ez08.module.chat.EZContactsInterface;
import com.ez08.tools.MapItem;
import com.ez08.view.EzCustomView;
import com.ez08.view.EzViewRootFrame;
import com.github.dubu.expandabletextview.ExpandableTextView;
import com.dorvitro.app.R;

public class ItemDoctorInfo extends EzViewRootFrame implements EzCustomView {


    /**
     * Kept from whichever constructor ran, because the click handlers below need a Context to
     * build the confirmation dialog and to start the dial activity.
     */
    private Context mContext;

    public ItemDoctorInfo(Context context) {
        super(context);
        mContext=context;
    }

    public ItemDoctorInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext=context;
    }

    public ItemDoctorInfo(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext=context;
    }


    private MapItem model;
    private String field_doctor_uid;
    private TextView txt_doctor_phone;
    private TextView txt_expand;

    @Override
    public void setContentData(Object data) {
        if (data instanceof MapItem) {
            model = (MapItem) data;
        } else if (data instanceof EZContactsInterface) {
            model = ((ContactsEntity) data).getMapItem();
        }
        // The resolved map goes to the base frame first, and the lookups below then read their own
        // values from the same map.
        super.setContentData(model);
        field_doctor_uid = (String) model.getMap().get("field_doctor_uid");
        ExpandableTextView txt_doctor_describe = (ExpandableTextView) findViewById(R.id.txt_doctor_describe);
        TextView txt_doctor_skill = (TextView) findViewById(R.id.txt_doctor_skill);
        txt_expand = (TextView) findViewById(R.id.txt_expand);
        String field_doctor_describe = (String) model.getMap().get("field_doctor_describe");
        String field_doctor_skill = (String) model.getMap().get("field_doctor_skill");
        // Null and empty strings are treated alike: a description of "" ends up showing the "--"
        // placeholder, just as a missing key does.
        if (null != field_doctor_describe && !field_doctor_describe.isEmpty()) {
            txt_doctor_describe.setVisibility(View.VISIBLE);
            txt_doctor_describe.setText(field_doctor_describe);
        } else {
            txt_doctor_describe.setText("--");
        }
        if (null != field_doctor_skill && !field_doctor_skill.isEmpty()) {
            txt_doctor_skill.setText(field_doctor_skill);
        } else {
            txt_doctor_skill.setText("--");
        }
        // The listener only changes the txt_expand caption. An expanded description shows "收起" and
        // a collapsed one shows "全文".
        txt_doctor_describe.setOnExpandStateChangeListener(new ExpandableTextView.OnExpandStateChangeListener() {
            @Override
            public void onExpandStateChanged(TextView textView, boolean isExpanded) {
                if (isExpanded) {
                    txt_expand.setText("收起");
                } else {
                    txt_expand.setText("全文");
                }
            }
        });
        txt_doctor_phone = (TextView) findViewById(R.id.txt_doctor_phone);
        // The number in both the dialog message and the tel: URI is read from the TextView at
        // click time, so whatever text the field shows then is what gets dialed.
        txt_doctor_phone.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("拨打号码")
                        .setMessage("是否拨打" + txt_doctor_phone.getText() + "?")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // ACTION_DIAL only opens the dialer with the number filled in and
                                // places no call itself, so the user still confirms there.
                                Intent intent = new Intent(Intent.ACTION_DIAL,
                                        Uri.parse("tel:" + txt_doctor_phone.getText()));
                                mContext.startActivity(intent);
                            }
                        }).show();
            }
        });
    }
}
