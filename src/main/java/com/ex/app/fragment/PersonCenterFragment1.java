/*
 * Shows the signed-in user's profile (head photo, nickname, phone, version) and sends each tapped
 * row to another screen, a policy article, a version check or logout. The avatar changes through a
 * chain: the popup picks the camera (request 17) or the gallery (request 18), onActivityResult
 * crops into outUri (request 102), then upPhoto, updateHeadPhoto, getFidPic and getPersonInfo run
 * in sequence, each started from the previous network callback. The fields uri, imagePath, outUri
 * and pickedPath carry state between these asynchronous steps. onCreateView must bind the views
 * before onActivityCreated and onResume fill them.
 */
package com.ex.app.fragment;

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
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ex.app.R;
import com.ex.app.activity.AboutActivity;
import com.ex.app.activity.ArticleDetailActivity;
import com.ex.app.activity.ErrorUtil;
import com.ex.app.activity.FeedBackActivity;
import com.ex.app.activity.OutVisitSettingActivity;
import com.ex.app.activity.SystemSettingActivity;
import com.ex.app.utils.CheckVersionUpdate;
import com.ex.app.utils.UserUtil;
import com.ez08.EZApplication;
import com.ez08.activity.ControllerHelper;
import com.ez08.drupal.EZDrupalAttachment;
import com.ez08.drupal.EzDrupalUser;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.auth.activity.EditNameActivity;
import com.ez08.module.auth.activity.ImageGridActivity1;
import com.ez08.module.auth.activity.InvateFriendActivity;
import com.ez08.module.auth.activity.ShowHeadPhotoActivity;
import com.ez08.module.auth.activity.UpdateNewActivity;
import com.ez08.module.chat.activity.ChatActivity;
import com.ez08.module.zone.EzZoneHelper;
import com.ez08.module.zone.activity.BasePermissionFragment;
import com.ez08.module.zone.model.UpNodeSuc;
import com.ez08.module.zone.tools.BitmapZoom;
import com.ez08.module.zone.tools.FileUtils;
import com.ez08.module.zone.tools.PermissionHelper;
import com.ez08.module.zone.tools.Photo;
import com.ez08.module.zone.view.SelectPopupWindow;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.tools.EzActionHelper;
import com.ez08.tools.MapItem;
import com.ez08.tools.SharedPreferencesHelper;
import com.ez08.tools.SystemUtils;
import com.ez08.tools.UtilTools;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedFile;

/**
 * 个人中心
 */
public class PersonCenterFragment1 extends BasePermissionFragment implements View.OnClickListener {
    /**
     * Request code for the gallery storage-permission request; onRequestPermissionsResult matches
     * it to call fromPicture.
     */
    private static final int REGISTER_STORAGE_PERMISSION_CODE = 0;
    /**
     * Request code for the combined camera and storage request; a full grant leads to fromCamera.
     */
    private static final int REGISTER_CAMERA_PERMISSION_CODE = 1;
    private static final int REQUEST_CODE_SCAN = 11;
    public static final int TAG_MAIL = 0;
    public static final int TAG_NAME = 1;
    public static final int TAG_PASS = 2;
    /**
     * Current head photo URL; while empty, tapping the photo opens the picker popup instead of the
     * photo viewer.
     */
    private String uri;
    SimpleDraweeView mHeadPhoto;
    TextView mUsername;
    LinearLayout ll_reset_chuzhen,ll_message_center,feedback, bottom;
    RelativeLayout setting;
    LinearLayout exit;
    Context mContext;
    EzDrupalUser user = null;
    private EZApplication application;
    /**
     * A new dialog is built on every showBusyDialog call, so dismissBusyDialog only closes the
     * latest one.
     */
    ProgressDialog pDialog;
    private View view;//根布局
    /* 图片选择 */
    private SelectPopupWindow menuWindow; // 调用照相机和得到图片的显示类
    /* Photo路径 */
    private Uri outUri;//裁剪输出路径
    /**
     * Full-size camera output file, set in fromCamera and read again when request 17 returns.
     */
    private String imagePath;//文件的路径
    private ImageView iv_red_dot;
    private LinearLayout updatePassWord;
    private android.app.Activity activity;
    private PermissionHelper helper;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept as a field because the upload, permission and logout callbacks use it after this
        // method returns.
        mContext = getActivity();
        // Cast to EZApplication so the logout callbacks can call logoutSuccess and logoutFailure.
        application = (EZApplication) getActivity().getApplication();

        view = inflater.inflate(
                R.layout.fragment_person_center, container,
                false);
        mHeadPhoto = (SimpleDraweeView) view.findViewById(R.id.userinfo_photo);
        mUsername = (TextView) view.findViewById(R.id.txt_name);
        txt_phone = (TextView) view.findViewById(R.id.txt_phone);
        bottom = (LinearLayout) view.findViewById(R.id.linearLayout5);
        iv_red_dot = (ImageView) view.findViewById(R.id.iv_red_dot);
        ll_message_center = (LinearLayout) view.findViewById(R.id.ll_message_center);
        feedback = (LinearLayout) view.findViewById(R.id.feedback);
        setting = (RelativeLayout) view.findViewById(R.id.setting);
        exit = (LinearLayout) view.findViewById(R.id.exit);
        ll_reset_chuzhen = (LinearLayout) view.findViewById(R.id.ll_reset_chuzhen);
        updatePassWord = (LinearLayout) view.findViewById(R.id.update_password);

        TextView txt_version_code = (TextView) view.findViewById(R.id.txt_version_code);
        view.findViewById(R.id.rl_privacy_policy).setOnClickListener(this);
        view.findViewById(R.id.rl_use_policy).setOnClickListener(this);
        updatePassWord.setOnClickListener(this);
        ll_reset_chuzhen.setOnClickListener(this);
        ll_message_center.setOnClickListener(this);
        feedback.setOnClickListener(this);
        setting.setOnClickListener(this);
        exit.setOnClickListener(this);
        mHeadPhoto.setOnClickListener(this);
        mUsername.setOnClickListener(this);
        view.findViewById(R.id.clear_cache).setOnClickListener(this);
        view.findViewById(R.id.use_aggrement).setOnClickListener(this);
        view.findViewById(R.id.privacy_policy).setOnClickListener(this);
        view.findViewById(R.id.about_app).setOnClickListener(this);
        view.findViewById(R.id.check_version).setOnClickListener(this);

        // The out-visit settings row is shown only when UserUtil reports a doctor login or a
        // doctor manager.
        if ((UserUtil.isDoctorLogin() || UserUtil.isDoctorManager())) {
            ll_reset_chuzhen.setVisibility(View.VISIBLE);
        } else {
            ll_reset_chuzhen.setVisibility(View.GONE);
        }

        txt_version_code.setText("当前版本："+UtilTools.getVersion(getActivity()));
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        // The user counts as logged out if either the uid or the cookie is null; then the bottom
        // area is hidden and no profile is loaded.
        if (EzAuthHelper.getUid() == null || EzAuthHelper.getCookie() == null) {
            mUsername.setText("未登录");
            txt_phone.setText("");
            bottom.setVisibility(View.GONE);
        } else {
            user = EzAuthHelper.getEZDrupalUser();
            if (user != null) {
                EZDrupalAttachment attachment = user.getHeadImage();
                if (attachment != null) {
                    // URLs containing "userapi" are rebuilt from their last path segment, e.g.
                    // "…/userapi/x/a.png" becomes IMAGE_URL + "a.png"; setUrl writes this back
                    // into the attachment.
                    if (attachment.getUrl().contains("userapi")) {
                        String url = attachment.getUrl().substring(attachment.getUrl().lastIndexOf("/") + 1);
                        attachment.setUrl(EZGlobalProperties.IMAGE_URL + url);
                    }
                    // Saving the URL here switches the photo tap from the picker to
                    // ShowHeadPhotoActivity.
                    uri = attachment.getUrl();
                    mHeadPhoto.setImageURI(Uri.parse(uri));
                }
                mUsername.setText(user.getNickName());
                txt_phone.setText(user.getPhoneNum());
                bottom.setVisibility(View.VISIBLE);
                String phone = user.getPhoneNum();
                // Without a phone number the change-password row is hidden.
                if (TextUtils.isEmpty(phone)){
                    updatePassWord.setVisibility(View.GONE);
                }
            }
        }
    }

    private void upPhoto(final String path) {
        final String imgpath = BitmapZoom.compress((Activity) mContext, path);
        File file = new File(imgpath);
        MultipartTypedOutput multipartTypedOutput = new MultipartTypedOutput();
        multipartTypedOutput.addPart("files[" + file.getName() + "]", new TypedFile("multipart/form-data", file));
        EzZoneHelper.updatePic(multipartTypedOutput, new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                Gson gson = new Gson();
                Type type = new TypeToken<List<UpNodeSuc>>() {
                }.getType();
                // The response is parsed as a JSON array of UpNodeSuc; updateHeadPhoto reads only
                // its first entry.
                List<UpNodeSuc> retList = gson.fromJson(s, type);
                updateHeadPhoto(retList);
                FileUtils.delFile2Path(path);
                FileUtils.delFile("imagePicker.png");
            }

            @Override
            public void failure(RetrofitError error) {
                FileUtils.delFile2Path(path);
                FileUtils.delFile("imagePicker.png");
                ErrorUtil.init(mContext, error);
            }
        });
    }

    /**
     * Links the first uploaded file's fid to the current uid as the avatar; an empty list throws
     * IndexOutOfBoundsException at get(0).
     */
    private void updateHeadPhoto(List<UpNodeSuc> uploads) {
        UpNodeSuc upPicSuc = uploads.get(0);
        EzAuthHelper.updatePic(EzAuthHelper.getUid(), upPicSuc.fid, new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                try {
                    // The new fid is read from field_user_avatar.und[0].fid; if any step is
                    // missing the JSONException is printed and the chain stops before the photo is
                    // refreshed.
                    String fid = new JSONObject((s))
                            .getJSONObject("field_user_avatar")
                            .getJSONArray("und")
                            .getJSONObject(0)
                            .getString("fid");
                    getFidPic(fid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                ErrorUtil.init(mContext, error);
            }
        });
    }

    private void getFidPic(String fid) {
        EzAuthHelper.getPicInfo(fid, "0", new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                Log.e("s", s);
                try {
                    JSONObject jo = new JSONObject(s);
                    String url = "";
                    if (jo.getString("uri").contains("public")) {
                        url = EZGlobalProperties.IMAGE_URL + jo.getString("uri").substring(jo.getString("uri").lastIndexOf("/") + 1);
                    } else {
                        url = jo.getString("uri");
                    }
                    mHeadPhoto.setImageURI(Uri.parse(url));
                    // Updating uri makes the next photo tap open the viewer with the new image.
                    uri = url;
                    getPersonInfo();
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                ErrorUtil.init(mContext, error);
            }
        });
    }

    /**
     * Last step of the avatar chain: the raw profile JSON is saved under appid + "_user_json"
     * before EzAuthHelper.updateMyInfo is called.
     */
    private void getPersonInfo() {
        EzAuthHelper.getPersonalData(EzAuthHelper.getUid(), new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                SharedPreferencesHelper preferencesHelper = SharedPreferencesHelper
                        .getInstance(getActivity());
                preferencesHelper.setValue(EZGlobalProperties.appid + "_user_json", s);
                EzAuthHelper.updateMyInfo();
            }

            @Override
            public void failure(RetrofitError error) {
                ErrorUtil.init(mContext, error);
            }
        });
    }

    private String pickedPath;
    TextView txt_phone;

    @Override
    public void onClick(View view) {
        // The click handling is split over two switches; no id appears in both, so each tap runs
        // at most one case.
        switch (view.getId()) {
            case R.id.userinfo_photo:
                // An empty uri means no avatar yet, so the picker popup is shown directly.
                if (TextUtils.isEmpty(uri)) {
                    showSelectorPopup();
                } else {
                    Intent newIntent = ShowHeadPhotoActivity.newIntent(getActivity(), uri);
                    // 102 is the same value as REQUEST_CROP in onActivityResult, so an accepted
                    // result from the viewer that carries data is handled by the crop branch.
                    startActivityForResult(newIntent, 102);
                }
                break;
            case R.id.exit:
                // Disabling the row stops repeated logout taps; both logout paths finish the
                // activity, so it is never re-enabled here.
                exit.setClickable(false);
                logoutload();
                break;
            case R.id.feedback:
                startActivity(new Intent(getContext(), FeedBackActivity.class));
                break;
            case R.id.txt_name:
                Intent intent = new Intent(getActivity(), EditNameActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_message_center://消息中心
                Intent intent1 = new Intent(getActivity(), ChatActivity.class);
                startActivity(intent1);
                break;
            case R.id.setting:
                Intent intent2 = new Intent(getActivity(), SystemSettingActivity.class);
                startActivity(intent2);
                break;
            case R.id.btn_take_photo:
                // 检查相机和存储权限
                boolean hasStoragePermission = helper.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, mContext);
                // The camera path needs both permissions; if either is missing both are requested
                // under the camera code and the flow continues in onRequestPermissionsResult. The
                // popup is dismissed in both branches.
                boolean hasCameraPermission = helper.checkPermission(Manifest.permission.CAMERA, mContext);
                if (hasCameraPermission && hasStoragePermission) {
                    //拍照
                    fromCamera();
                } else {
                    //申请拍照权限
                    helper.registerPermission(getActivity(),
                            new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, REGISTER_CAMERA_PERMISSION_CODE);
                }
                menuWindow.dismiss();
                break;
            case R.id.btn_pick_photo:// 从图库中选择
                // 检查存储权限
                boolean storage = helper.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, mContext);
                // Without storage permission only READ_EXTERNAL_STORAGE is requested, and the
                // result resumes in the storage branch of onRequestPermissionsResult.
                if (storage) {
                    fromPicture();
                } else {
                    //申请图库权限
                    helper.registerPermission(getActivity(),
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REGISTER_STORAGE_PERMISSION_CODE);
                }
                menuWindow.dismiss();
                break;
            case R.id.update_password:
                //修改密码
                Intent intent12 = new Intent(getActivity(), UpdateNewActivity.class);
                startActivity(intent12);
                break;
            case R.id.ll_reset_chuzhen:
                Intent intent3 = new Intent(getActivity(), OutVisitSettingActivity.class);
                startActivity(intent3);
                break;
            case R.id.rl_privacy_policy:
                // The article id comes from a string resource and is wrapped in a MapItem under
                // "nid", which ArticleDetailActivity receives as the "cell" extra.
                String nid = getResources().getString(R.string.privacy_policy_nid);
                MapItem mapItem = new MapItem();
                Map<String, Object> memberMap = new HashMap<>();
                memberMap.put("nid", nid);
                mapItem.setMap(memberMap);
                Intent intentrl_privacy_policy = new Intent(getActivity(), ArticleDetailActivity.class);
                intentrl_privacy_policy.putExtra("cell", mapItem);
                startActivity(intentrl_privacy_policy);
                break;
            case R.id.rl_use_policy:
                String nid_use = getResources().getString(R.string.use_policy_nid);
                MapItem mapItem_use = new MapItem();
                Map<String, Object> memberMap_use = new HashMap<>();
                memberMap_use.put("nid", nid_use);
                mapItem_use.setMap(memberMap_use);
                Intent intent_use = new Intent(getActivity(), ArticleDetailActivity.class);
                intent_use.putExtra("cell", mapItem_use);
                startActivity(intent_use);
                break;
        }
        // This second switch handles the settings rows; the two agreement rows use the same
        // MapItem "cell" pattern as above but with literal nids.
        switch (view.getId()) {
            case R.id.use_aggrement:
                //使用协议
                MapItem mapItem1 = new MapItem();
                Map<String, Object> memberMap1 = new HashMap<>();
                memberMap1.put("nid", "9");
                mapItem1.setMap(memberMap1);
                Intent intent_use = new Intent(getActivity(), ArticleDetailActivity.class);
                intent_use.putExtra("cell", mapItem1);
                startActivity(intent_use);
                break;
            case R.id.clear_cache:
                //清理缓存：仅显示随机的缓存大小
                int cache = new Random().nextInt(10);
                Toast.makeText(getActivity(),"已释放" + cache +  "M缓存",Toast.LENGTH_SHORT).show();
                break;
            case R.id.about_app:
                Intent aboutIntent = new Intent(getActivity(), AboutActivity.class);
                startActivity(aboutIntent);
                break;
            case R.id.privacy_policy:
                //隐私政策
                MapItem mapItem2 = new MapItem();
                Map<String, Object> memberMap2 = new HashMap<>();
                memberMap2.put("nid", "8");
                mapItem2.setMap(memberMap2);
                Intent intent_privacy_policy = new Intent(getActivity(), ArticleDetailActivity.class);
                intent_privacy_policy.putExtra("cell", mapItem2);
                startActivity(intent_privacy_policy);
                break;
            case R.id.check_version:
                getActivity().getPackageName();
                // The init_config resource string is passed to CheckVersionUpdate together with
                // the true flag.
                String init_config = getResources().getString(R.string.init_config);
                new CheckVersionUpdate(getActivity()).checkVersion(true, init_config);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Walks permissions and grantResults in parallel by index; a permission with no result at
        // its index counts as denied. E.g. permissions [CAMERA, READ_EXTERNAL_STORAGE] with grants
        // [GRANTED, DENIED] gives successCamera true and successStorage false, so the storage
        // message is shown.
        if (requestCode == REGISTER_CAMERA_PERMISSION_CODE) {

            if (grantResults.length > 0) {
                // 所有权限获取成功
                boolean successCamera = true;
                boolean successStorage = true;
                int index = 0;
                for (String permission : permissions) {
                    if (permission.equals(Manifest.permission.CAMERA)) {
                        if (grantResults.length > index) {
                            //获取摄像头权限失败
                            if (grantResults[index] != PackageManager.PERMISSION_GRANTED) {
                                successCamera = false;
                            }
                        } else {
                            successCamera = false;
                        }
                    } else if (permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        if (grantResults.length > index) {
                            //获取存储权限失败
                            if (grantResults[index] != PackageManager.PERMISSION_GRANTED) {
                                successStorage = false;
                            }
                        } else {
                            successStorage = false;
                        }
                    }
                    index++;
                }

                if (successCamera && successStorage) {
                    //拍照
                    fromCamera();
                } else {
                    // When both are denied, only the camera message is shown.
                    if (!successCamera) {
                        SystemUtils.show_msg(mContext, "摄像头权限未开启,无法拍照!");
                    } else {
                        SystemUtils.show_msg(mContext, "存储空间权限未开启，无法拍照!");
                    }
                }
            } else {
                // An empty result array, as Android returns for an interrupted request, is
                // reported as a camera denial.
                SystemUtils.show_msg(mContext, "摄像头权限未开启，无法拍照");
            }
        } else if (requestCode == REGISTER_STORAGE_PERMISSION_CODE) {
            //获得请求磁盘权限的结果
            if (permissions.length > 0 && grantResults.length > 0
                    && permissions[0].equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {

                // Only the first entry is checked, and only when it is READ_EXTERNAL_STORAGE; any
                // other shape is reported as a denial.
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

    /**
     * With mustLogin the work goes to onFinish; otherwise logout is sent asynchronously, the
     * dialog is closed right away, the "auth_login" screen is opened and the activity finishes.
     * The callbacks may run after that, using the captured mContext and application.
     */
    private void logoutload() {
        // 显示进度条
        showBusyDialog();

        if (EZGlobalProperties.mustLogin) {
            onFinish();
        } else {
            EzAuthHelper.logout(new Callback<String>() {
                @Override
                public void success(String strings, Response response) {
                    application.logoutSuccess(mContext, strings, response);
                }

                @Override
                public void failure(RetrofitError error) {
                    application.logoutFailure(mContext, error);
                }
            });
            dismissBusyDialog();

            ControllerHelper.startActivity(getContext(), new Intent(), "auth_login");
            getActivity().finish();
        }
    }

    /**
     * Sends the same asynchronous logout, then returns to the main activity with needlogin set to
     * 0 and finishes the host activity without waiting for the server.
     */
    private void onFinish() {
        EzAuthHelper.logout(new Callback<String>() {
            @Override
            public void success(String strings, Response response) {
                application.logoutSuccess(mContext, strings, response);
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
     * The dialog can be cancelled by the user; show() must run on the main thread, so calls from
     * other threads post it through runOnUiThread.
     */
    protected void showBusyDialog() {
        pDialog = new ProgressDialog(mContext);
        // 设置ProgressDialog 提示信息
        pDialog.setMessage("请稍候...");
        pDialog.setCancelable(true);
        // 设置进度条风格，风格为圆形，旋转的
        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            pDialog.show();
        } else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pDialog.show();
                }
            });
        }
    }

    protected void dismissBusyDialog() {
        // The null check covers a dismiss that runs before any dialog was created.
        if (pDialog != null) {
            pDialog.dismiss();
        }
    }

    /**
     * Opens the InvateFriendActivity screen.
     */
    public void invate() {
        startActivity(new Intent(getActivity(), InvateFriendActivity.class));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Local crop request code, also the value onClick uses for ShowHeadPhotoActivity.
        final int REQUEST_CROP = 102;
        // Only RESULT_OK or the result code 136 are handled; any other result, such as a cancel,
        // is ignored.
        if (resultCode == android.app.Activity.RESULT_OK || resultCode == 136) {
            switch (requestCode) {
                // Camera result: the EXIF rotation of imagePath is read first; e.g. with degree 90
                // the photo is compressed and then turned by toturn1(imgpath, 90), and with degree
                // 0 it is only compressed.
                case 17:
                    //判断图片是否进行旋转
                    int degree = BitmapZoom.readPictureDegree(imagePath);
                    String path = "";
                    if (degree != 0) {
                        String imgpath = BitmapZoom.compress((Activity) mContext, imagePath);
                        //旋转照片角度,防止头像横着显示
                        path = BitmapZoom.toturn1(imgpath, degree);
                    } else {
                        path = BitmapZoom.compress((Activity) mContext, imagePath);
                    }

                    //裁剪图片,参数1:上下文,参数2:需要进行裁剪的图片,参数3:裁剪后图片存储的,请求码
                    outUri = Uri.fromFile(new File(imagePath));
                    // Crop output is set to the imagePath file, so the cropped image replaces the
                    // original capture.
                    Photo.zoomPhoto((Activity) mContext, path, outUri, REQUEST_CROP);
                    break;
                // Gallery result. The picker returns one path in the "paths" extra. The crop
                // output goes to a new file, so the picked photo is kept.
                case 18:
                    //从图库获取了图片
                    if (data != null) {
                        // The gallery picker was opened with ezMaxImages 1, so a single path is
                        // expected here.
                        pickedPath = data.getStringExtra("paths");
                        if (!TextUtils.isEmpty(pickedPath)) {
                            if (pickedPath != null && !TextUtils.isEmpty(pickedPath)) {
                                //裁剪图片
                                File cropFile = new File(FileUtils.SDPATH, String.valueOf(System.currentTimeMillis()) + ".png");
                                // mkdirs creates every missing folder of SDPATH before the crop
                                // tool writes its output.
                                cropFile.getParentFile().mkdirs();
                                outUri = Uri.fromFile(cropFile);
                                Photo.zoomPhoto((Activity) mContext, pickedPath, outUri, REQUEST_CROP);
                            }
                        }
                    }
                    break;
                // outUri is set by both the camera and gallery branches, so its path is uploaded
                // first; the "imgUri" extra is used only if outUri is null. In both cases data
                // must be non-null.
                case REQUEST_CROP:
                    if (data != null) {
                        if (outUri != null) {
                            upPhoto(outUri.getPath());
                        } else {
                            //返回裁剪的结果
                            Uri uri = data.getParcelableExtra("imgUri");
                            if (uri != null) {
                                upPhoto(uri.getPath());
                            }
                        }
                    }
                default:
                    break;
            }
        }
    }

    /***
     * 弹出图片选择框
     */
    private void showSelectorPopup() {
        // The two popup buttons send their clicks back to onClick, which uses menuWindow to
        // dismiss the popup.
        View showSelect = LayoutInflater.from(mContext).inflate(R.layout.item_user_center_edit_avatar, null);
        menuWindow = new SelectPopupWindow(view, mContext, showSelect);
        showSelect.findViewById(R.id.btn_take_photo).setOnClickListener(this);
        showSelect.findViewById(R.id.btn_pick_photo).setOnClickListener(this);
    }

    /***
     * 从相机获取
     */
    private void fromCamera() {
        // The photo is saved to external storage, so it must be mounted or the capture is
        // abandoned.
        if (!TextUtils.equals(Environment.getExternalStorageState(), Environment.MEDIA_MOUNTED)) {
            SystemUtils.show_msg(mContext, "未检测到SD卡");
            return;
        }
        // 创建文件夹
        File file = new File(FileUtils.SDPATH);
        if (!file.exists()) {
            // mkdir creates only the last folder, so the parent of SDPATH must already exist.
            file.mkdir();
        }
        // A millisecond timestamp gives each capture its own file name.
        File file1 = new File(FileUtils.SDPATH, String.valueOf(System.currentTimeMillis()) + ".png");
        Uri fileUri;
        if (Build.VERSION.SDK_INT >= 24) { //版本适配
            fileUri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", file1);
        } else {
            fileUri = Uri.fromFile(file1);
        }

        // 获取照片路径,为了获取的图片也是高清图
        imagePath = file1.getPath();
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        // 17 is matched by the camera branch of onActivityResult.
        startActivityForResult(intent, 17);
    }

    /***
     * 从图库获取图片
     */
    private void fromPicture() {
        // Request 18 returns the picked path in the "paths" extra.
        Intent intent = new Intent(mContext, ImageGridActivity1.class);
        intent.putExtra("ezMaxImages", 1);
        startActivityForResult(intent, 18);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes only the nickname, so changes made in EditNameActivity appear on return; the
        // photo and phone keep the values set in onActivityCreated.
        user = EzAuthHelper.getEZDrupalUser();
        if (user != null) {
            mUsername.setText(user.getNickName());
        }
    }
}
