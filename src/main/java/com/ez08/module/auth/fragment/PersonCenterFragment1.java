/*
 * Renders a personal-center screen for the signed-in user: nickname, avatar, credit score,
 * unread-message dot, and rows that open other screens, with one onClick telling them apart by
 * view id. Changing the avatar runs as a chain: a permission check, then the camera (request 17)
 * or the image grid (18), then a crop step (102), then upPhoto uploads the file, updateHeadPhoto
 * attaches the returned fid to the user, getFidPic resolves the stored image URL and getPersonInfo
 * caches the refreshed profile JSON. The fields imagePath, outUri and uri carry state between
 * these asynchronous steps, so each step relies on an earlier one having set them.
 * onActivityResult also turns scanned QR codes into actions, and logout returns either to the main
 * screen or to the login route depending on EZGlobalProperties.mustLogin.
 */
package com.ez08.module.auth.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ez08.EZApplication;
import com.ez08.activity.ControllerHelper;
import com.ez08.drupal.EZDrupalAttachment;
import com.ez08.drupal.EzDrupalUser;
import com.ez08.module.addrmanager.AddrListActivity;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.auth.activity.BindAccountActivity;
import com.ez08.module.auth.activity.CodeScanActivity;
import com.ez08.module.auth.activity.EditNameActivity;
import com.ez08.module.auth.activity.ImageGridActivity1;
import com.ez08.module.auth.activity.InvateFriendActivity;
import com.ez08.module.auth.activity.NameAndIdCardActivity;
import com.ez08.module.auth.activity.PersonInfoActivity;
import com.ez08.module.auth.activity.QrCodeActivity;
import com.ez08.module.auth.activity.SettingActivity;
import com.ez08.module.auth.activity.ShowHeadPhotoActivity;
import com.ez08.module.auth.activity.UpdateNewActivity;
import com.ez08.module.auth.view.EZAvatarView;
import com.ez08.module.bind.BindView;
import com.ez08.module.chat.activity.ChatActivity;
import com.ez08.module.chat.database.IMDao;
import com.ez08.module.zone.EzZoneHelper;
import com.ez08.module.zone.activity.FeedBackActivity;
import com.ez08.module.zone.model.UpNodeSuc;
import com.ez08.module.zone.tools.BitmapZoom;
import com.ez08.module.zone.tools.FileUtils;
import com.ez08.module.zone.tools.PermissionHelper;
import com.ez08.module.zone.tools.Photo;
import com.ez08.module.zone.view.SelectPopupWindow;
import com.ez08.tools.ActionManager;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.tools.EzActionHelper;
import com.ez08.tools.EzParseJson2Map;
import com.ez08.tools.MapItem;
import com.ez08.tools.SharedPreferencesHelper;
import com.ez08.tools.SystemUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import ez08.com.R;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedFile;

/**
 * The fragment is its own click listener, so every registered view, including the two buttons in
 * the avatar popup, lands in onClick and is told apart there by its id.
 */
public class PersonCenterFragment1 extends Fragment implements View.OnClickListener {
    /**
     * Current profile, reloaded from EzAuthHelper in onActivityCreated and on every onResume; it
     * stays null when no profile is available.
     */
    EzDrupalUser user = null;

    //定义Context对象
    Context mContext;
    //头像
    private EZAvatarView mAvatar;
    /**
     * Current avatar URL. When it is empty or null, a tap on the photo opens the source picker
     * instead of the viewer; it is set from the profile and replaced after a successful upload.
     */
    private String uri;

    //个人中心用户名
    TextView mUsername;

    /**
     * Created by showSelectorPopup and dismissed by the take-photo and pick-photo branches, so
     * those branches expect the popup to have been shown first.
     */
    private SelectPopupWindow menuWindow;
    private LinearLayout updatePassWord;//修改密码
    LinearLayout bottom;
    LinearLayout feedback;
    LinearLayout vip_service;
    LinearLayout share_friend;
    RelativeLayout setting;
    LinearLayout exit;
    private LinearLayout changeNikeName;
    private EditText editNikeName;//编辑昵称
    /**
     * Replaced by a new dialog on each showBusyDialog call; dismissBusyDialog closes only the
     * latest one.
     */
    ProgressDialog pDialog;
    private ImageView iv_red_dot;// 未读消息红点

    private Activity activity;
    private View view;

    private static final int REGISTER_STORAGE_PERMISSION_CODE = 0;
    private static final int REGISTER_CAMERA_PERMISSION_CODE = 1;

    /**
     * Destination of the crop step, set by the camera and gallery branches and read by the 102
     * branch of onActivityResult to find the file to upload.
     */
    private Uri outUri;
    /**
     * Path of the file the camera writes to, set by fromCamera before launching so the 17 branch
     * can read and rotate it.
     */
    private String imagePath;
    private String pickedPath;

    private EZApplication application;
    LinearLayout qcode;
    LinearLayout ll_message_center;
    LinearLayout scan;
    private static final int REQUEST_CODE_SCAN = 11;
    BindView bindView;
    LinearLayout bindAccount;
    RelativeLayout addrManager;
    RelativeLayout zhima;
    TextView zhimaScore;

    //头部编辑名字
    public static final int TAG_MAIL = 0;
    public static final int TAG_NAME = 1;
    public static final int TAG_PASS = 2;
    TextView title;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // mContext is the host Activity; later code casts it to Activity for BitmapZoom and Photo.
        mContext = getActivity();
        application = (EZApplication) getActivity().getApplication();
        view = inflater.inflate(R.layout.fragment_person_center, container, false);
        mAvatar = (EZAvatarView) view.findViewById(R.id.user_avatar);
        mUsername = (TextView) view.findViewById(R.id.txt_name);
        //退出功能所在
        bottom = (LinearLayout) view.findViewById(R.id.linearLayout5);
        title = (TextView) view.findViewById(R.id.textView1);
        //通知红点所在
        iv_red_dot = (ImageView) view.findViewById(R.id.iv_red_dot);
        ll_message_center = (LinearLayout) view.findViewById(R.id.ll_message_center);
        feedback = (LinearLayout) view.findViewById(R.id.feedback);
        vip_service = (LinearLayout) view.findViewById(R.id.vip_service);
        share_friend = (LinearLayout) view.findViewById(R.id.share_friend);
        setting = (RelativeLayout) view.findViewById(R.id.setting);
        exit = (LinearLayout) view.findViewById(R.id.exit);
        qcode = (LinearLayout) view.findViewById(R.id.qrcode);
        scan = (LinearLayout) view.findViewById(R.id.scan);

        view.findViewById(R.id.center_header).setOnClickListener(this);
        view.findViewById(R.id.black_table).setOnClickListener(this);
        updatePassWord = (LinearLayout) view.findViewById(R.id.update_password);
        bindAccount = (LinearLayout) view.findViewById(R.id.bind_account);
        addrManager = (RelativeLayout) view.findViewById(R.id.addr_manager);
        addrManager.setOnClickListener(this);
        zhima = (RelativeLayout) view.findViewById(R.id.zhima);
        zhima.setOnClickListener(this);
        zhimaScore = (TextView) view.findViewById(R.id.zhima_score);
        bindView = (BindView) view.findViewById(R.id.bindview);

        //每一个按钮注册点击事件
        bindAccount.setOnClickListener(this);
        qcode.setOnClickListener(this);
        scan.setOnClickListener(this);
        updatePassWord.setOnClickListener(this);
        ll_message_center.setOnClickListener(this);
        feedback.setOnClickListener(this);
        vip_service.setOnClickListener(this);
        share_friend.setOnClickListener(this);
        setting.setOnClickListener(this);
        exit.setOnClickListener(this);

        changeNikeName = (LinearLayout) view.findViewById(R.id.change_nikename);
        editNikeName = (EditText) view.findViewById(R.id.edit_nikename);
        commentNikeName = (TextView) view.findViewById(R.id.comment_nikename);
        commentNikeName.setOnClickListener(this);
        //返回按钮
        view.findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View onClick) {
                getActivity().finish();
            }
        });

        // 未读消息红点
        IMDao dao = IMDao.getInstance(getActivity());
        int num = dao.getUnreadMessageNum(EzAuthHelper.getUid());
        if (num > 0) { // 要在ui线程
            iv_red_dot.setVisibility(View.VISIBLE);
        } else {
            iv_red_dot.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();

        // Both a uid and a cookie are needed to count as logged in; with either one missing the
        // screen shows the logged-out label and hides the bottom area that holds the exit row.
        if ((EzAuthHelper.getUid() != null) && (EzAuthHelper.getCookie() != null)) {
            user = EzAuthHelper.getEZDrupalUser();
            //user == null，应该区分没登录和登录后查询信息有误
            if (user != null) {
                EZDrupalAttachment attachment = user.getHeadImage();
                if (attachment != null) {
                    // Server URLs containing "userapi" are rebuilt on the image host from the text
                    // after the last '/', so ".../userapi/files/a.png" becomes
                    // EZGlobalProperties.IMAGE_URL + "a.png". setUrl writes the rewrite back into
                    // the attachment, and getUrl must not be null here.
                    if (attachment.getUrl().contains("userapi")) {
                        String path = attachment.getUrl().substring(attachment.getUrl().lastIndexOf("/") + 1);
                        attachment.setUrl(EZGlobalProperties.IMAGE_URL + path);
                    }
                    uri = attachment.getUrl();
                }
                mAvatar.setNameAndImageUrl(user.getNickName(), uri);
                mUsername.setText(user.getNickName());
                bottom.setVisibility(View.VISIBLE);
                String mobile = user.getPhoneNum();
                // Without a phone number on the profile the change-password row is hidden.
                if (TextUtils.isEmpty(mobile)) {
                    updatePassWord.setVisibility(View.GONE);
                }
            }
        } else {
            //未登录
            mUsername.setText("未登录");
            bottom.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the profile on each resume so that name, avatar and score edits made in other
        // screens show on return, applying the same "userapi" rewrite as onActivityCreated.
        user = EzAuthHelper.getEZDrupalUser();
        if (user != null) {
            mUsername.setText(user.getNickName());
            EZDrupalAttachment attachment = user.getHeadImage();
            if (attachment != null) {
                if (attachment.getUrl().contains("userapi")) {
                    String path = attachment.getUrl().substring(attachment.getUrl().lastIndexOf("/") + 1);
                    attachment.setUrl(EZGlobalProperties.IMAGE_URL + path);
                }
                uri = attachment.getUrl();
            }
            mAvatar.setNameAndImageUrl(user.getNickName(), uri);
            // A non-empty zhima value is shown with the suffix "分", so "650" becomes "650分"; null
            // or empty shows "未认证".
            if (user.getZhima() != null && (!TextUtils.isEmpty(user.getZhima()))) {
                zhimaScore.setText(user.getZhima() + "分");
            } else {
                zhimaScore.setText("未认证");
            }
        }
    }



    private void upPhoto(final String path) {
        final File temFile = new File(BitmapZoom.compress((Activity) mContext, path));
        MultipartTypedOutput multipartTypedOutput = new MultipartTypedOutput();
        multipartTypedOutput.addPart("files[" + temFile.getName() + "]", new TypedFile("multipart/form-data", temFile));
        EzZoneHelper.updatePic(multipartTypedOutput, new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                Gson gson = new Gson();
                // The upload response is parsed as a JSON array of UpNodeSuc entries;
                // updateHeadPhoto uses only the first one.
                List<UpNodeSuc> retList = gson.fromJson(s, new TypeToken<List<UpNodeSuc>>() {
                }.getType());
                updateHeadPhoto(retList);
                FileUtils.delFile2Path(path);//删除原图
                FileUtils.delFile("imagePicker.png");
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                FileUtils.delFile2Path(path);//删除原图
                FileUtils.delFile("imagePicker.png");
            }
        });
    }

    /**
     * Needs a non-empty list, since get(0) on an empty list throws IndexOutOfBoundsException.
     * Sends the uploaded fid to the user's avatar through EzAuthHelper.updatePic, then reads back
     * the fid stored at field_user_avatar.und[0].fid to fetch its image info; malformed JSON is
     * only printed, which ends the chain with the old avatar still shown.
     */
    private void updateHeadPhoto(List<UpNodeSuc> bean) {
        UpNodeSuc upPicSuc = bean.get(0);
        EzAuthHelper.updatePic(EzAuthHelper.getUid(), upPicSuc.fid, new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                String fid = null;
                try {
                    JSONObject jb = new JSONObject(s);
                    fid = jb.getJSONObject("field_user_avatar").getJSONArray("und").getJSONObject(0).getString("fid");
                    getFidPic(fid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                SystemUtils.show_msg(getActivity(), error.toString());
            }
        });
    }

    //更换头像后 图片链接也要变成新更换的
    private void getFidPic(String fid) {
        EzAuthHelper.getPicInfo(fid, "0", new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                Log.e("s", s);
                JSONObject jo = null;
                String uri = "";
                try {
                    jo = new JSONObject(s);
                    // A uri containing "public" is mapped to the image host by its last path
                    // segment, so a uri ending in "/b.jpg" becomes IMAGE_URL + "b.jpg"; any other
                    // uri is used as given.
                    if (jo.getString("uri").contains("public")) {
                        uri = EZGlobalProperties.IMAGE_URL + jo.getString("uri").substring(jo.getString("uri").lastIndexOf("/") + 1);
                    } else {
                        uri = jo.getString("uri");
                    }
                    mAvatar.setImageUrl(uri);
                    // The local uri shadows the field, hence the qualified assignment; storing it
                    // makes later taps on the avatar open the viewer for the new image.
                    PersonCenterFragment1.this.uri = uri;
                    getPersonInfo();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }
    /**
     * Fetches the full profile for the current uid, stores the raw JSON in shared preferences
     * under appid + "_user_json" and then calls EzAuthHelper.updateMyInfo, so the cached copy
     * matches the server after nickname and avatar changes. Failures are ignored.
     */
    private void getPersonInfo() {
        EzAuthHelper.getPersonalData(EzAuthHelper.getUid(), new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                SharedPreferencesHelper preferencesHelper = SharedPreferencesHelper.getInstance(getActivity());
                preferencesHelper.setValue(EZGlobalProperties.appid + "_user_json", s);
                EzAuthHelper.updateMyInfo();

            }
            @Override
            public void failure(RetrofitError error) {}
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // With no avatar URL a tap opens the camera/gallery popup. Otherwise the image opens in
        // ShowHeadPhotoActivity under request 102, the same code the crop branch handles, so an OK
        // result with data from the viewer goes down the upload path as well.
        if (id == R.id.userinfo_photo) {
            if (TextUtils.isEmpty(uri)) {
                showSelectorPopup();
            } else {
                Intent intent1 = ShowHeadPhotoActivity.newIntent(getActivity(), uri);
                startActivityForResult(intent1, 102);
            }
        } else if (id == R.id.exit) {
            // Disabled before logging out so that a second tap cannot start another logout.
            exit.setClickable(false);
            logoutload();
        } else if (id == R.id.feedback) {
            Intent i = new Intent(getContext(),FeedBackActivity.class);
            startActivity(i);
        } else if (id == R.id.txt_name) {
            //名字
            Intent itent = new Intent(getActivity(), EditNameActivity.class);
            startActivity(itent);
        } else if (id == R.id.comment_nikename) {
            commentNikeName();
        } else if (id == R.id.ll_message_center) {
            Intent intent1 = new Intent(getActivity(), ChatActivity.class);
            startActivity(intent1);
        } else if (id == R.id.vip_service) {
            Toast.makeText(getActivity(),"vip_service",Toast.LENGTH_SHORT).show();
        } else if (id == R.id.share_friend) {
            Toast.makeText(getActivity(),"share_friend",Toast.LENGTH_SHORT).show();
        } else if (id == R.id.setting) {
            startActivity(new Intent(getActivity(), SettingActivity.class));
        } else if (id == R.id.btn_take_photo) {
            // Taking a photo needs both camera and storage access. If either is missing, both are
            // requested together under REGISTER_CAMERA_PERMISSION_CODE and
            // onRequestPermissionsResult continues the flow; the popup closes in every case.
            boolean hasStoragePermission = PermissionHelper.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, mContext);
            boolean hasCameraPermission = PermissionHelper.checkPermission(Manifest.permission.CAMERA, mContext);
            if (hasCameraPermission && hasStoragePermission) {
                fromCamera();
            } else {
                String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};
                PermissionHelper.registerPermission(getActivity(), permissions, REGISTER_CAMERA_PERMISSION_CODE);
            }
            menuWindow.dismiss();
        } else if (id == R.id.btn_pick_photo) {
            // Picking needs only storage read access; REGISTER_STORAGE_PERMISSION_CODE routes the
            // answer to the gallery branch of onRequestPermissionsResult.
            boolean hasStoragePermission1 = PermissionHelper.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, mContext);
            if (!hasStoragePermission1) {
                String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE};
                PermissionHelper.registerPermission(getActivity(), permissions, REGISTER_STORAGE_PERMISSION_CODE);
            } else {
                fromPicture();
            }
            menuWindow.dismiss();
        } else if (id == R.id.update_password) {
            Intent up = new Intent(getActivity(), UpdateNewActivity.class);
            startActivity(up);
        } else if (id == R.id.qrcode) {
            Intent tent = new Intent(getActivity(), QrCodeActivity.class);
            startActivity(tent);
        } else if (id == R.id.scan) {
            // Scanning uses ZXing's IntentIntegrator bound to this fragment, with camera 0 and
            // CodeScanActivity as the capture screen; the result comes back in onActivityResult,
            // where parseActivityResult reads it.
            IntentIntegrator intentIntegrator = IntentIntegrator.forSupportFragment(this);
            intentIntegrator.setCameraId(0);
            intentIntegrator.setCaptureActivity(CodeScanActivity.class).initiateScan();
        } else if (id == R.id.center_header) {
            startActivity(new Intent(getActivity(), PersonInfoActivity.class));
        } else if (id == R.id.black_table) {
            SystemUtils.show_msg(getActivity(), "黑名单");
        } else if (id == R.id.bind_account) {
            startActivity(new Intent(getActivity(), BindAccountActivity.class));
        } else if (id == R.id.addr_manager) {
            startActivity(new Intent(getActivity(), AddrListActivity.class));
        } else if (id == R.id.zhima) {
            Intent intent = new Intent(getActivity(), NameAndIdCardActivity.class);
            startActivity(intent);
        }
    }

    /**
     * 请求权限回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are matched to permissions by name, so the order of the arrays does not matter.
        // Both granted leads to fromCamera; a camera denial is reported ahead of a storage denial;
        // an empty grantResults array, as when the request is interrupted, shows the camera
        // message.
        if (requestCode == REGISTER_CAMERA_PERMISSION_CODE) {
            if (grantResults.length > 0) {
                boolean camera = true;
                boolean permission = true;
                for (int i = 0, size = permissions.length; i < size; i++) {
                    String permissionString = permissions[i];
                    if (permissionString.equals(Manifest.permission.CAMERA)) {
                        // 没有对应结果也视为未授权
                        if (grantResults.length <= i || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            camera = false;
                        }
                    } else if (permissionString.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        if (grantResults.length <= i || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            permission = false;
                        }
                    }
                }
                if (camera && permission) {
                    fromCamera();
                } else if (!camera) {
                    SystemUtils.show_msg(mContext, "摄像头权限未开启,无法拍照!");
                } else {
                    SystemUtils.show_msg(mContext, "存储空间权限未开启，无法拍照!");
                }
            } else {
                SystemUtils.show_msg(mContext, "摄像头权限未开启，无法拍照");
            }
        } else if (requestCode == REGISTER_STORAGE_PERMISSION_CODE) {
            // Only the first entry is checked, and it must be READ_EXTERNAL_STORAGE; any other
            // shape of answer counts as denied.
            if (permissions.length > 0 && grantResults.length > 0 && permissions[0].equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    SystemUtils.show_msg(mContext, "存储空间权限未开启，无法打开图库!");
                } else {
                    fromPicture();
                }
            } else {
                SystemUtils.show_msg(mContext, "存储空间权限未开启，无法打开图库!");
            }

        }
    }

    private TextView commentNikeName;

    /**
     * The input is trimmed, so "  Alice  " is sent as "Alice", and an empty input returns without
     * a message. Lengths up to 9 are sent, while 10 or more show the 9-character limit message. On
     * success the label updates, the profile is recached, the busy dialog closes and the edit row
     * hides; on failure only the dialog closes.
     */
    private void commentNikeName() {
        final String nickName = editNikeName.getText().toString().trim();
        if (nickName == null || nickName.length() == 0) {
            return;
        }
        if (nickName.length() > 9) {
            SystemUtils.show_msg(getActivity(), "最多支持9个字符");
        } else {
            showBusyDialog();
            EzAuthHelper.updateNickName(EzAuthHelper.getUid(), nickName, new Callback<String>() {
                @Override
                public void success(String s, Response response) {
                    mUsername.setText(nickName);
                    getPersonInfo();
                    dismissBusyDialog();
                    changeNikeName.setVisibility(View.GONE);

                }

                @Override
                public void failure(RetrofitError error) {
                    dismissBusyDialog();
                }
            });
        }
    }

    /**
     * Shows the busy dialog, then logs out in one of two ways chosen by
     * EZGlobalProperties.mustLogin. In both the logout request is only started: navigation and
     * finishing the host activity follow at once, and the response goes to the application's
     * logoutSuccess or logoutFailure.
     */
    private void logoutload() {

        showBusyDialog();

        if (EZGlobalProperties.mustLogin) {
            //  注销成功后需要重新跳转到 首页
            onFinish();
        } else {
            EzAuthHelper.logout(new Callback<String>() {
                @Override
                public void success(String s, Response response) {
                    application.logoutSuccess(mContext, s, response);
                }

                @Override
                public void failure(RetrofitError error) {
                    application.logoutFailure(mContext, error);
                }
            });
            dismissBusyDialog();

            Intent intent = new Intent();

            // Opens the screen registered under the "auth_login" route through ControllerHelper
            // with an empty intent.
            ControllerHelper.startActivity(getContext(), intent, "auth_login");
            getActivity().finish();

        }
    }

    /**
     * The mustLogin path: after starting the logout it jumps to the main activity with needlogin
     * set to 0 and closes the host activity.
     */
    private void onFinish() {

        EzAuthHelper.logout(new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                application.logoutSuccess(mContext, s, response);
            }

            @Override
            public void failure(RetrofitError error) {
                application.logoutFailure(mContext, error);
            }
        });
        dismissBusyDialog();

        Intent intent = new Intent();
        intent.putExtra("needlogin", 0);
        EzActionHelper.JumpToMainActivity(getContext(), intent);
        getActivity().finish();

    }

    /**
     * Shows a cancelable spinner. The thread check lets background callbacks call this too, in
     * which case show() is posted to the UI thread through the host activity.
     */
    protected void showBusyDialog() {
        pDialog = new ProgressDialog(this.mContext);
        pDialog.setMessage("请稍候...");
        pDialog.setCancelable(true);
        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            pDialog.show();
        } else {
            this.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    pDialog.show();
                }
            });
        }
    }

    /**
     * Does nothing when no dialog has been created yet.
     */
    protected void dismissBusyDialog() {
        if (pDialog != null) {
            pDialog.dismiss();
        }
    }


    public void invate() {
        startActivity(new Intent(getActivity(), InvateFriendActivity.class));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult returns non-null only for the scanner's own request code; any other
        // result goes to super and then to the photo branches below.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            if (result.getContents() != null) {
                System.out.println(result.getContents());
                String stringUrlData = result.getContents();
                Map<String, Object> map = new HashMap<>();
                // Parameters are taken from the text after the first '?'; without a '?', indexOf
                // gives -1 and the whole string is used. "x?a=1&action=eyJ9" splits into "a=1" and
                // "action=eyJ9", and only the second qualifies.
                String[] split1 = stringUrlData.substring(stringUrlData.indexOf("?") + 1, stringUrlData.length()).split("&");
                for (int i = 0; i < split1.length; i++) {
                    String[] split2 = split1[i].split("=");
                    // Only "action" keys with a value run. The value, which is the text between
                    // the first and second '=', is Base64-decoded into JSON, parsed to a MapItem
                    // and executed through ActionManager, and values that fail to decode are
                    // skipped.
                    if (split2.length > 1 && split2[0].equals("action")) {
                        String valjson;
                        try {
                            valjson = new String(Base64.decode(split2[1], Base64.DEFAULT));
                        } catch (IllegalArgumentException e) {
                            continue;
                        }
                        MapItem mapItem = EzParseJson2Map.parseJsonFromObject(valjson);
                        ActionManager.execute(getActivity(), mapItem);
                    }
                }
                MapItem mapItem = new MapItem();
                mapItem.setMap(map);
                ActionManager.execute(getActivity(), mapItem);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
        //处理拍照、图库选择和剪切的返回
        if (resultCode == Activity.RESULT_OK || resultCode == 136) {
            switch (requestCode) {
                case 17://拍照
                    // The rotation degree BitmapZoom reports for the captured file decides whether
                    // the compressed copy is also turned. outUri is then pointed at the captured
                    // file's own path as the crop destination, and the crop reports back under
                    // 102.
                    int degree = BitmapZoom.readPictureDegree(imagePath);
                    String singlePathCamera = null;
                    if (degree != 0) {
                        singlePathCamera = BitmapZoom.toturn1(BitmapZoom.compress((Activity) mContext, imagePath), degree);
                    } else {
                        singlePathCamera = BitmapZoom.compress((Activity) mContext, imagePath);
                    }
                    outUri = Uri.fromFile(new File(imagePath));
                    Photo.zoomPhoto((Activity) mContext, singlePathCamera, outUri, 102);
                    break;
                case 18://图库选择
                    if (data != null) {
                        pickedPath = data.getStringExtra("paths");
                        if (!TextUtils.isEmpty(pickedPath) && !TextUtils.isEmpty(pickedPath)) {
                            // The path from the "paths" extra is cropped into a new timestamped
                            // .png under FileUtils.SDPATH, whose parent directories are created
                            // first.
                            File cropFile = new File(FileUtils.SDPATH, String.valueOf(System.currentTimeMillis()) + ".png");
                            cropFile.getParentFile().mkdirs();
                            outUri = Uri.fromFile(cropFile);
                            Photo.zoomPhoto((Activity) mContext, pickedPath, outUri, 102);
                        }
                    }
                    break;
                case 102://照片的剪切返回
                    // outUri from the camera or gallery step is preferred, and the "imgUri" extra
                    // is used only when it is null; without result data nothing is uploaded.
                    if (data != null) {
                        if (outUri != null) {
                            upPhoto(outUri.getPath());
                        } else {
                            Uri uri = data.getParcelableExtra("imgUri");
                            if (uri != null) {
                                upPhoto(uri.getPath());
                            }
                        }
                    }
                    break;
            }

        }
        // The bind view is updated after every result, whatever the request or result code.
        if (bindView != null) {
            bindView.update();
        }
    }

    //底部弹出modify图像
    private void showSelectorPopup() {
        // Inflates the two-button layout and hands it to SelectPopupWindow with the fragment's
        // root view; both buttons route to this fragment's onClick.
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_user_center_edit_avatar, null);
        menuWindow = new SelectPopupWindow(view, this.mContext, v);
        v.findViewById(R.id.btn_take_photo).setOnClickListener(this);
        v.findViewById(R.id.btn_pick_photo).setOnClickListener(this);
    }

    /**
     * 拍摄一张照片
     */
    private void fromCamera() {
        // Needs mounted external storage, otherwise it shows a no-SD-card message and stops. mkdir
        // creates only the last directory level of FileUtils.SDPATH.
        String state = Environment.getExternalStorageState();
        if (!TextUtils.equals(state, Environment.MEDIA_MOUNTED)) {
            SystemUtils.show_msg(mContext, "未检测到SD卡");
            return;
        }
        File dir = new File(FileUtils.SDPATH);
        if (!dir.exists()) {
            dir.mkdir();
        }

        File picFile = new File(FileUtils.SDPATH,
                String.valueOf(System.currentTimeMillis()) + ".png");
        Uri imageUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//如果在Android7.0以上,使用FileProvider获取Uri
            imageUri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", picFile);
        } else {
            imageUri = Uri.fromFile(picFile);
        }
        // The plain file path is kept, because the 17 branch reads the file directly rather than
        // through the Uri.
        imagePath = picFile.getPath();

        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        openCameraIntent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(openCameraIntent, 17);
    }

    /**
     * 图库选择图片
     */
    private void fromPicture() {
        // Opens the in-app image grid limited to one image through "ezMaxImages"; its result
        // arrives under 18 with the chosen path in the "paths" extra.
        Intent intent = new Intent(mContext, ImageGridActivity1.class);
        intent.putExtra("ezMaxImages", 1);
        startActivityForResult(intent, 18);

    }


}
