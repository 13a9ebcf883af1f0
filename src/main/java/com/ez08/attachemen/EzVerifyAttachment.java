/*
 * Shows a chat verification request from a JSON string parsed into a map. A flagl of "0" gives
 * both buttons agree and refuse handlers, while any other present value shows the stored result in
 * place of the buttons. Either handler calls EzChatHelper.agreeAndRefuse with "1" or "2". On
 * success it writes the result into the map and passes a rebuilt Base64 attachment to
 * EzChatHelper.updataMsgAttachment with the message id. It then broadcasts a fetch through
 * MessageService so the message module updates too. The listeners hold the map parsed in the
 * setContentData call that attached them.
 */
package com.ez08.attachemen;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ez08.module.chat.EzChatHelper;
import com.ez08.module.chat.service.MessageService;
import com.ez08.module.chat.tools.ToastUtil;
import com.ez08.tools.EzParseJson2Map;
import com.ez08.tools.MapItem;
import com.ez08.view.EzCustomView;

import ez08.com.R;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 聊天验证消息附件
 */
public class EzVerifyAttachment extends LinearLayout implements EzCustomView {

    private final Context mContext;
    private TextView mDialogText;
    private Button mDialogButton1;
    private Button mDialogButton2;

    /**
     * Raw JSON string of the latest payload; it is only read within setContentData.
     */
    private String attachemnt;

    public EzVerifyAttachment(Context context) {
        this(context, null);
    }

    public EzVerifyAttachment(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public EzVerifyAttachment(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    @Override
    public void setContentData(Object data) {
        if (mDialogText == null) {
            mDialogText = (TextView) findViewById(R.id.text);
        }

        if (mDialogButton1 == null) {
            mDialogButton1 = (Button) findViewById(R.id.btn1);
        }

        if (mDialogButton2 == null) {
            mDialogButton2 = (Button) findViewById(R.id.btn2);
        }

        // data must be a String; other types throw ClassCastException.
        attachemnt = (String)data;

        MapItem item = EzParseJson2Map.parseJsonFromObject(attachemnt);

        final Map<String,Object> map = item.getMap();

        // Without a flagl entry neither state is applied, so the buttons keep whatever labels and
        // listeners the layout or an earlier binding gave them.
        if(map.get("flagl") != null){
            if (map.get("flagl").toString().equals("0")) {
                setNoramlState(map);
            } else {
                setFinishState(map);
            }
        }

        String text = null;
        if (map.containsKey("text")) {
            text = (String) map.get("text");
        }

        // An empty or missing text leaves the text view unchanged.
        if (!TextUtils.isEmpty(text)) {
            if (mDialogText != null) {
                mDialogText.setText(text);
            }
        }
    }

    /**
     * Builds the replacement attachment with flagl forced to "1", so the next render of this
     * message takes the finished branch and shows the stored result. The structure is wrapped as
     * {"attachment":{"data":...,"mime":"verify"}}. Its string is then Base64-encoded with DEFAULT
     * flags, which adds line breaks. Returns null if building the JSON throws.
     */
    private String makeNewAttachment(Map<String, Object> map) {
        String string = null;
        try {
            //附件类型，数据
            JSONObject attachemnt = new JSONObject();
            attachemnt.put("text", map.get("text"));
            attachemnt.put("id", map.get("id"));
            attachemnt.put("flagl", "1");
            attachemnt.put("msgid", map.get("msgid"));
            attachemnt.put("chatid",map.get("chatid"));
            attachemnt.put("uid", map.get("uid"));

            attachemnt.put("result", map.get("result"));

            JSONObject object = new JSONObject();
            object.put("data", attachemnt);
            object.put("mime", "verify"); //附件类型

            JSONObject root = new JSONObject();
            root.put("attachment", object);
            string = Base64.encodeToString(root.toString().getBytes(), Base64.DEFAULT);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return string;
    }


    /**
     * The first button becomes a flat, non-clickable label showing the result, or "已完成" when none
     * is stored; the second button is hidden.
     */
    private void setFinishState(Map<String, Object> map) {
        if(map.get("result") != null){
            mDialogButton1.setText(map.get("result").toString());
        } else {
            mDialogButton1.setText("已完成");
        }

        mDialogButton1.setTextColor(Color.BLACK);
        mDialogButton1.setClickable(false);
        mDialogButton1.setBackgroundColor(Color.TRANSPARENT);
        mDialogButton2.setVisibility(GONE);
    }

    //点击确定，拒绝需要改变状态
    private void setNoramlState(final Map<String, Object> map) {
        if (mDialogButton1 != null) {
            mDialogButton1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without an id the tap does nothing.
                    if(map.get("id") != null){
                        EzChatHelper.agreeAndRefuse(map.get("id").toString(),"1", new Callback<String>() {
                            @Override
                            public void success(String s, Response response) {
                                ToastUtil.show(getContext(), "已同意");

                                // Writes into the map shared with the other listener so
                                // makeNewAttachment picks up the result just set; msgid must be
                                // present, or toString throws.
                                map.put("result", "已同意"); //设置状态
                                EzChatHelper.updataMsgAttachment(map.get("msgid").toString(), makeNewAttachment(map));//更新消息附件
                                MessageService.sendFetchMessageBroadcase(getContext()); //跟消息模块也更新状态
                            }

                            // Failures are ignored: no toast is shown and the message stays in its
                            // pending state.
                            @Override
                            public void failure(RetrofitError error) {

                            }
                        });
                    }
                }
            });
        }

        if (mDialogButton2 != null) {
            mDialogButton2.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // "2" is the refuse code, against "1" for agree above; the success path is
                    // otherwise the same.
                    if(map.get("id") != null){
                        EzChatHelper.agreeAndRefuse(map.get("id").toString(), "2", new Callback<String>() {
                            @Override
                            public void success(String s, Response response) {
                                ToastUtil.show(getContext(), "已拒绝");

                                map.put("result", "已拒绝"); //设置状态
                                EzChatHelper.updataMsgAttachment(map.get("msgid").toString(), makeNewAttachment(map));
                                MessageService.sendFetchMessageBroadcase(getContext()); //跟消息模块也更新状态
                            }

                            @Override
                            public void failure(RetrofitError error) {

                            }
                        });
                    }
                }
            });
        }
    }
}
