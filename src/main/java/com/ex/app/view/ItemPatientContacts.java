/*
 * Binds a patient contact row with two actions: starting a private chat with the contact and
 * dialling the contact's phone. setContentData reads the contact's uid, nickname and avatar from
 * the item's map and captures them in click listeners. The chat button goes through
 * createPrivateChat, which checks the network and then asks the chat module to create the
 * conversation before opening the talk screen. The phone text and the phone icon both show the
 * same confirmation dialog.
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
import android.widget.TextView;

import com.ex.app.R;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.chat.activity.TalkActivity1;
import com.ez08.module.chat.bean.EzChatInfo;
import com.ez08.module.chat.tools.ToastUtil;
import com.ez08.tools.MapItem;
import com.ez08.tools.NetworkUtils;
import com.ez08.view.EzViewRootFrame;

import java.util.Map;

public class ItemPatientContacts extends EzViewRootFrame {
    Context mContext;

    public ItemPatientContacts(Context context) {
        super(context);
        mContext = context;
    }

    public ItemPatientContacts(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    public void setContentData(Object data) {
        super.setContentData(data);
        final MapItem model = (MapItem) data;
        Map<String, Object> map = model.getMap();
        // The uid comes from the plain uid key rather than a field_ key. These finals are captured
        // by the chat listener, so each bind gives the row new values.
        final String field_contacts_uid = (String) map.get("uid");
        final String field_contact_nickname = (String) map.get("field_nickname");
        final String field_contacts_avatar = (String) map.get("field_contacts_avatar");
        final TextView bt_online = (TextView) findViewById(R.id.bt_online);
        final TextView txt_phone = (TextView) findViewById(R.id.txt_phone);
        final ImageView img_phone=(ImageView)findViewById(R.id.img_phone);
        bt_online.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createPrivateChat(field_contacts_uid, field_contacts_avatar, field_contact_nickname);
            }
        });
        txt_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is taken from the phone TextView's current text at click time, not
                // from the map, so whatever the row displays is what gets dialled.
                new AlertDialog.Builder(mContext).setTitle("拨打号码")
                        .setMessage("是否拨打" + txt_phone.getText() + "?")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // ACTION_DIAL opens the dialler with the number filled in, and the
                                // user still places the call, so no call permission is needed.
                                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + txt_phone.getText()));
                                mContext.startActivity(intent);
                            }
                        }).show();
            }
        });
        img_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same dialog and dial intent as the phone text, so tapping either view behaves
                // the same way.
                new AlertDialog.Builder(mContext).setTitle("拨打号码")
                        .setMessage("是否拨打" + txt_phone.getText() + "?")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + txt_phone.getText()));
                                mContext.startActivity(intent);
                            }
                        }).show();
            }
        });
    }

    /**
     * Without a network only a toast is shown and no chat is created. Otherwise the chat is
     * created between the signed-in user's uid and targetUid, and the talk activity starts from
     * the callback with the info passed under the ezChatInfo extra.
     */
    private void createPrivateChat(final String targetUid, String targetAvatar, String targetName) {
        if (!NetworkUtils.isNetworkAvaliable(mContext)) {
            ToastUtil.show("无可用网络");
        } else {
            EzChatInfo.createPrivateChat(
                    EzAuthHelper.getUid(),
                    targetUid,
                    targetAvatar,
                    targetName,
                    new EzChatInfo.PrivateChatCallback() {

                        @Override
                        public void onPrivateChatCreated(EzChatInfo info) {
                            Intent mIntent = new Intent(mContext, TalkActivity1.class);
                            mIntent.putExtra("ezChatInfo", (Parcelable) info);
                            mContext.startActivity(mIntent);
                        }
                    }, mContext);

        }
    }
}
