/*
 * One tip row, inflated from item_talk_tips and bound from a MapItem with rel_text, rel_button and
 * an optional rel_action. When the action carries a chatid, the row looks up the chat's members
 * and shows a close control only if the current user's field_ezd_role is "1" or "2". Tapping the
 * text or button sends a join notice, then checks microphone, camera and storage permissions. It
 * either runs the action through ActionManager or requests the missing permissions. Closing drops
 * every entry with top "99" from the chat's stored rel list and saves the rest to the dialog node;
 * on success it hides the row and sends a closed notice. Listeners read chatid and target from the
 * fields when they fire.
 */
package com.ez08.attachemen;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ez08.drupal.EzDrupalUser;
import com.ez08.drupal.EzNodeManager;
import com.ez08.drupal.EzUserManager;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.chat.EzChatHelper;
import com.ez08.module.chat.bean.EzChatInfo;
import com.ez08.module.chat.database.IMDao;
import com.ez08.module.zone.tools.PermissionHelper;
import com.ez08.tools.ActionManager;
import com.ez08.tools.MapItem;

import ez08.com.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * T is only ever cast to MapItem in setContentData, so any other payload type throws
 * ClassCastException.
 */
public class TipsItemView <T> extends LinearLayout implements EzInterfaceView<T>{

    private TextView mDialogText;
    private TextView mDialogButton;
    private TextView mClose;

    private final Context mContext;
    MapItem item;

    public TipsItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    public TipsItemView(Context context) {
        this(context, null);
    }

    public TipsItemView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    private void init(){
        // Inflating with this as the root attaches the layout's views as children, which is what
        // lets findViewById in setContentData find them.
        LayoutInflater.from(getContext()).inflate(R.layout.item_talk_tips,this);
    }


    /**
     * Only the entry whose uid matches the logged-in user changes mClose. If that user is absent,
     * mClose keeps its current visibility; a null list does nothing.
     */
    private void setUsers(List<EzDrupalUser> list){
        for(int i=0;list !=null && i<list.size();i++){
            EzDrupalUser user = list.get(i);
            if(user != null && user.getUid().equals(EzAuthHelper.getUid())){
                if("1".equals(user.getFiledValue("field_ezd_role"))){
                    mClose.setVisibility(View.VISIBLE);
                }else if("2".equals(user.getFiledValue("field_ezd_role"))){
                    mClose.setVisibility(View.VISIBLE);
                }else {
                    mClose.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Set only when rel_action has a chatid and never cleared, so they keep their last values
     * across calls.
     */
    String chatid;
    String target;
    /**
     * Request code passed to PermissionHelper on both tap paths.
     */
    private int VOICE_REQUEST_CODE = 18;
    private int VIDEO_REQUEST_CODE = 19;
    @Override
    public void setContentData(T data) {
        if (mDialogText == null) {
            mDialogText = (TextView) findViewById(R.id.rel_text);
        }

        if (mDialogButton == null) {
            mDialogButton = (TextView) findViewById(R.id.rel_button);
        }

        if (mClose == null) {
            mClose = (TextView) findViewById(R.id.rel_close);
        }

        item = (MapItem) data;
        Map<String, Object> map = item.getMap();
        String rel_text = null;
        if (map.containsKey("rel_text")) {
            rel_text = (String) map.get("rel_text");
        }

        String rel_button = null;
        if (map.containsKey("rel_button")) {
            rel_button = (String) map.get("rel_button");
        }

        if(map.containsKey("rel_action")){
            MapItem relAction = (MapItem) map.get("rel_action");
            // target is read whenever chatid exists; any value other than "voice" is labelled "视频"
            // in notices.
            if(relAction.getMap().containsKey("chatid")){
                chatid =  relAction.getMap().get("chatid").toString();
                target = relAction.getMap().get("target").toString();
                if(target.equals("voice")){
                    target = "语音";
                }else {
                    target = "视频";
                }
                // The returned list is applied at once, and setUsers skips a null. The callback
                // applies the fetched users when the request completes, so mClose may be updated
                // twice.
                List<EzDrupalUser> list = EzUserManager.getUsersInfo("query_userinfo_by_chatid?chatid="+chatid, 0, new Callback<List<EzDrupalUser>>() {
                    @Override
                    public void success(List<EzDrupalUser> ezDrupalUsers, Response response) {
                        setUsers(ezDrupalUsers);
                    }

                    @Override
                    public void failure(RetrofitError error) {

                    }
                });
                setUsers(list);
            }else {
                // A rel_action without chatid hides the close control but leaves chatid unchanged.
                mClose.setVisibility(View.GONE);
            }

        }

        // Empty rel_text hides the text view; a non-empty one sets the text but does not reset
        // visibility.
        if (!TextUtils.isEmpty(rel_text)) {
                if (mDialogText != null) {
                    mDialogText.setText(rel_text);
                }
        }else {
            if(mDialogText != null){
                mDialogText.setVisibility(View.GONE);
            }
        }


        if (!TextUtils.isEmpty(rel_button)) {
            if (mDialogButton != null) {
                mDialogButton.setText(rel_button);
                mDialogButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The notice is sent before permissions are checked, so it goes out even
                        // when the action is then held back for a permission request.
                        if(chatid != null){
                            EzChatHelper.sendNotify(EzAuthHelper.getNickName() + "加入"+target+"聊天",chatid);
                        }

                        // An empty list means all three permissions are granted, so the action
                        // runs at once. Otherwise only the denied permissions are requested, and
                        // this listener does not run the action.
                        List<String> needPermissions = findDeniedPermissions(videoPermissions);
                        if(needPermissions == null || needPermissions.size() == 0){
                            ActionManager.execute(mContext,(MapItem) item.getMap().get("rel_action")); //行为管理
                        }else{
                            // The cast requires the row to have been created with an Activity
                            // context.
                            PermissionHelper.registerPermission((Activity) getContext(),
                                    needPermissions.toArray(new String[needPermissions.size()]),
                                    VOICE_REQUEST_CODE);
                        }
                    }
                });
            }
        }else {
            if (mDialogButton != null) {
                // With no button, the text itself becomes the tap target and sends the join notice.
                mDialogButton.setVisibility(View.GONE);
                mDialogText.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(chatid != null){
                            EzChatHelper.sendNotify(EzAuthHelper.getNickName() + "加入"+target+"聊天",chatid);
                        }
                        List<String> needPermissions = findDeniedPermissions(videoPermissions);
                        if(needPermissions == null || needPermissions.size() == 0){
                            ActionManager.execute(mContext,(MapItem) item.getMap().get("rel_action")); //行为管理
                        }else{
                            PermissionHelper.registerPermission((Activity) getContext(),
                                    needPermissions.toArray(new String[needPermissions.size()]),
                                    VOICE_REQUEST_CODE);
                        }
                    }
                });
            }
        }


        // A close listener is attached only when a chatid is known.
        if(mClose != null&& chatid != null){
            mClose.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    //关闭时移除置顶提示
                    EzChatInfo ezChatInfo = IMDao.getInstance(getContext()).getChatInfo(chatid);
                    // Stays null when rel is empty, which leads to null being sent for
                    // field_ezd_rel below.
                    JSONArray newJsonArray = null;
                    if(!ezChatInfo.rel.equals("")){
                        try {
                            JSONArray array = new JSONArray(ezChatInfo.rel);
                            newJsonArray = new JSONArray();
                            if(array.length() != 0){
                                for(int i=0;i< array.length();i++){
                                    JSONObject object = array.getJSONObject(i);
                                    // Every entry whose top is not "99" is copied, so all pinned
                                    // entries are dropped at once.
                                    if(!object.optString("top").equals("99")){
                                        newJsonArray.put(object);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }



                    //更新节点
                    EzChatInfo ezChatInfo2 = new EzChatInfo();
                    // An empty result sends null instead of an empty array.
                    if(newJsonArray != null && newJsonArray.length() >0){
                        ezChatInfo2.setField("field_ezd_rel",newJsonArray.toString());
                    }else {
                        ezChatInfo2.setField("field_ezd_rel",null);
                    }

                    // The node is identified by chatid through nid, id and setId.
                    ezChatInfo2.setField("nid",chatid);
                    ezChatInfo2.setField("id",chatid);
                    ezChatInfo2.setField("status",1);
                    ezChatInfo2.setField("type","ezchat_dialog");
                    ezChatInfo2.setId(chatid);

                    EzNodeManager.updateNodeInfo("entity_ezchat_dialog", ezChatInfo2, null, new Callback() {
                        @Override
                        public void success(Object o, Response response) {
                            // The row hides only after the server accepts the update; a failure
                            // leaves it visible and sends no notice. The local IMDao record is not
                            // changed here.
                            setVisibility(GONE);
                            EzChatHelper.sendNotify(EzAuthHelper.getNickName() +"关闭了"+target+"聊天",chatid);
                        }

                        @Override
                        public void failure(RetrofitError error) {

                        }
                    });
                }
            });
        }
    }

    /**
     * Checked on each tap; all three must be granted before the action runs.
     */
    protected String[] videoPermissions = new String[]{
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Returns the permissions not yet granted, in input order; it returns an empty list, never
     * null.
     */
    private List<String> findDeniedPermissions(String[] permissions) {
        List<String> needRequestPermissonList = new ArrayList<>();
        for (String perm : permissions) {
            if (ContextCompat.checkSelfPermission(getContext(),
                    perm) != PackageManager.PERMISSION_GRANTED) {
                needRequestPermissonList.add(perm);
            }
        }
        return needRequestPermissonList;
    }

    /**
     * True until setContentData has run once.
     */
    public boolean isEmpty(){
        return item == null;
    }
}
