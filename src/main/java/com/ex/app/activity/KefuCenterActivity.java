/*
 * Customer service screen with two paths. The phone row asks for confirmation, then opens the
 * dialer with a number from string resources. The online row opens a group chat whose id is cached
 * in SharedPreferences per user id: a cached id is looked up and opened, otherwise a new group is
 * built from the static manager lists plus the current user, after first downloading an avatar
 * file if the user has one. build creates the chat on the server, stores its id so later taps
 * reuse it, and opens TalkActivity1.
 */
package com.ex.app.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import butterknife.OnClick;

import com.ex.app.R;
import com.ex.app.WindowsActivity;
import com.ex.app.activity.ErrorUtil;
import com.ex.app.utils.UserUtil;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.chat.activity.TalkActivity1;
import com.ez08.module.chat.bean.EzChatInfo;
import com.ez08.module.chat.tools.DownloadImage;
import com.ez08.module.chat.tools.ToastUtil;
import com.ez08.tools.DiaLogProgressUtils;

import java.util.Arrays;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class KefuCenterActivity extends BaseActivity {

    /**
     * Loaded in onCreate; read both for the confirmation text and for the dial intent.
     */
    String tel;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kefu_center);
        setCustomTitle("客服中心");

        tel=getResources().getString(R.string.tel);
    }

    /**
     * This method is bound by the generated view binder, not by a listener set in this class; both
     * rows land here.
     */
    @OnClick({R.id.ll_kefu_online, R.id.ll_kefu_phone})
    public void click(View v){
        switch (v.getId()){
            case R.id.ll_kefu_phone:
                new AlertDialog.Builder(this).setTitle("拨打号码").setMessage("是否拨打"+tel+"?")
                    .setNegativeButton("取消", null)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // ACTION_DIAL only puts the number into the dialer, so the user still
                            // has to press call there.
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
                            startActivity(intent);
                        }
                        }).show();
                break;
            case R.id.ll_kefu_online:

                DiaLogProgressUtils.getDialogProgressUtils().showBusyDialog(this);

                // The key is "chatid" followed by the uid, so each account on the device keeps its
                // own cached chat. A missing or empty value means no chat has been created yet for
                // that user.
                SharedPreferences sp = getSharedPreferences("chatid", Context.MODE_PRIVATE);
                String chatid= sp.getString("chatid"+ EzAuthHelper.getUid(),null);

                if (chatid==null||chatid.isEmpty()){

                    // With no avatar, the chat is built right away with an empty avatar path. With
                    // an avatar, the image is first downloaded to a file, and that file name is
                    // passed as the group avatar.
                    String uri = EzAuthHelper.getAvater();

                    if (uri==null||uri.isEmpty()) {
                        // Copies the shared static arrays with one more slot, putting uid and name at the same
                        // last index so the two copies stay the same length.
                        String[] uids = Arrays.copyOf(WindowsActivity.managerUids, WindowsActivity.managerUids.length + 1);
                        uids[uids.length - 1] = EzAuthHelper.getUid();

                        String[] names = Arrays.copyOf(WindowsActivity.managerNames, WindowsActivity.managerNames.length+ 1);
                        names[names.length - 1] = EzAuthHelper.getName();

                        // This branch titles the group with getNickName, while the download branch
                        // below uses getName.
                        build(uids, names, "", EzAuthHelper.getNickName() + "的客服中心");

                    }else{
                        DownloadImage downloadImage = new DownloadImage(this);

                        downloadImage.download(uri, "groupAvatar.txt", new DownloadImage.Callback() {

                            @Override
                            public void onResult(boolean success,String fileName) {

                                // The member arrays are copied only after a successful download;
                                // the shared static arrays are never changed.
                                if (success) {
                                    String[] uids = Arrays.copyOf(WindowsActivity.managerUids, WindowsActivity.managerUids.length + 1);
                                    uids[uids.length - 1] = EzAuthHelper.getUid();

                                    String[] names = Arrays.copyOf(WindowsActivity.managerNames, WindowsActivity.managerNames.length+ 1);
                                    names[names.length - 1] = EzAuthHelper.getName();

                                    build(uids, names, fileName, EzAuthHelper.getName() + "的客服中心");

                                }else{

                                    DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                                    // No chat will open on this path, so the busy dialog is closed
                                    // here; tapping the row again retries the download.
                                    ToastUtil.show(KefuCenterActivity.this,"下载群头像失败，请重试");

                                }

                            }
                        });
                    }

                }else{
                    EzChatInfo chatInfo = new EzChatInfo(chatid,this);
                    // The server lookup uses the cached id, so the chat created on an earlier tap
                    // is reused instead of a new group being made.
                    chatInfo.getChatInfoFromServer(chatid, this, new EzChatInfo.EzChatInfoCallback() {
                                        @Override
                                        public void onReceive(EzChatInfo chatInfo) {
                                            Intent intent;

                                            // Voice and video calls are enabled only for doctor managers.
                                            if (UserUtil.isDoctorManager()) {
                                                intent = TalkActivity1.getIntent(KefuCenterActivity.this, chatInfo).putExtra("audio_enable", true).putExtra("video_enable",true);
                                            } else {
                                                intent = TalkActivity1.getIntent(KefuCenterActivity.this, chatInfo).putExtra("audio_enable", false).putExtra("video_enable",false);
                                            }
                                            DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                                            startActivity(intent);
                                        }

                            }
                    );

                }
                break;
            default:
                break;
        }
    }

    /**
     * Creates the group chat on the server. The first argument is "curegroupmembers/" joined to
     * the static PatientInfoActivity.field_bd_id. The current uid is passed in two positions, the
     * type is 1, and the last argument is "T" followed by the current time in milliseconds.
     */
    private void build(String[] participators, String[] names,String targetAvatar, String title){

        final EzChatInfo chatInfo = new EzChatInfo(this,
                "curegroupmembers/"+PatientInfoActivity.field_bd_id,
                EzAuthHelper.getUid(),
                EzAuthHelper.getUid(),
                1,
                participators ,names,
                title,
                targetAvatar,
                "T" + System.currentTimeMillis());
        chatInfo.createGroupChat(new retrofit.Callback<String>() {
            @Override
            public void success(String s, Response response) {

                SharedPreferences sp = getSharedPreferences("chatid", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                // Storing the new id under the per-user key sends the next tap down the cached
                // branch instead of creating another group. commit writes the value synchronously,
                // before the chat screen opens.
                editor.putString("chatid"+EzAuthHelper.getUid(),chatInfo.getChatId());
                editor.commit();

                Intent intent;

                // Same audio and video rule as the cached path: only doctor managers get them
                // enabled.
                if (UserUtil.isDoctorManager()) {
                    intent = TalkActivity1.getIntent(KefuCenterActivity.this, chatInfo).putExtra("audio_enable", true).putExtra("video_enable",true);
                } else {
                    intent = TalkActivity1.getIntent(KefuCenterActivity.this, chatInfo).putExtra("audio_enable", false).putExtra("video_enable",false);
                }
                DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                startActivity(intent);
            }

            @Override
            public void failure(RetrofitError error) {
                // No id is stored on failure, so the next tap tries to create the group again.
                ErrorUtil.init(KefuCenterActivity.this, error);
            }
        }, this);
    }
}
