/*
 * Shows the signed-in user's avatar and nickname and lets them replace the avatar with a camera
 * shot or a picked image. Tapping the avatar opens a popup whose two buttons check permissions and
 * start either the camera (request 17) or the image grid (request 18). onActivityResult sends
 * either result to a crop step (request 102), and the crop result is uploaded. A chain of
 * callbacks then runs in order: upload the file, set the user's avatar to the returned fid, look
 * up that file's URL, and refetch and store the profile. The fields imagePath and outUri carry
 * file locations from the outgoing intents to onActivityResult, and uri holds the avatar URL
 * currently shown.
 */
package com.ez08.module.auth.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ez08.drupal.EZDrupalAttachment;
import com.ez08.drupal.EzDrupalUser;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.auth.activity.BlackTableListActivity;
import com.ez08.module.auth.activity.EditNameActivity;
import com.ez08.module.auth.activity.ImageGridActivity1;
import com.ez08.module.auth.activity.QrCodeActivity;
import com.ez08.module.auth.view.EZAvatarView;
import com.ez08.module.zone.EzZoneHelper;
import com.ez08.module.zone.model.PersonProfileEvent;
import com.ez08.module.zone.model.UpNodeSuc;
import com.ez08.module.zone.tools.BitmapZoom;
import com.ez08.module.zone.tools.FileUtils;
import com.ez08.module.zone.tools.PermissionHelper;
import com.ez08.module.zone.tools.Photo;
import com.ez08.module.zone.view.SelectPopupWindow;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.tools.SharedPreferencesHelper;
import com.ez08.tools.SystemUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import ez08.com.R;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedFile;

public class PersonInfoFragment extends Fragment implements View.OnClickListener {
    private View view;
    /**
     * Created in showSelectorPopup; the take-photo and pick-photo branches of onClick dismiss it,
     * so those branches rely on the popup having been opened first.
     */
    private SelectPopupWindow menuWindow;
    private EZAvatarView mAvatar;
    private EzDrupalUser user;
    private TextView mNickName;
    /**
     * Crop target, set by the camera or picker branch of onActivityResult and read by the 102
     * branch. It is kept once set, so later crop results also use it.
     */
    private Uri outUri;
    /**
     * Avatar URL passed to mAvatar, rewritten from the attachment or from the file lookup after an
     * upload.
     */
    private String uri;
    /**
     * Path of the file the camera is told to write into, set in fromCamera before the intent
     * starts and read when request 17 returns.
     */
    private String imagePath;
    /**
     * Request codes handed to PermissionHelper.registerPermission, one for the storage-only
     * request and one for the camera-plus-storage request.
     */
    private static final int REGISTER_STORAGE_PERMISSION_CODE = 0;
    private static final int REGISTER_CAMERA_PERMISSION_CODE = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept in a field because showSelectorPopup passes this root view to SelectPopupWindow.
        view = inflater.inflate(R.layout.fragment_person_info, container, false);
        mAvatar = (EZAvatarView) view.findViewById(R.id.user_info_avatar);
        view.findViewById(R.id.user_info_mosaic_group).setOnClickListener(this);
        view.findViewById(R.id.user_info_nickname_group).setOnClickListener(this);
        view.findViewById(R.id.user_info_black_table).setOnClickListener(this);
        mAvatar.setOnClickListener(this);
        mNickName = (TextView) view.findViewById(R.id.user_info_nickname);
        View goback = view.findViewById(R.id.btn_go_back);
        goback.setVisibility(View.VISIBLE);
        goback.setOnClickListener(this);
        TextView title = (TextView) view.findViewById(R.id.toolbar_title);
        title.setText("个人详情");
        title.setVisibility(View.VISIBLE);
        return view;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With no uid or no cookie only the label is set; user stays null and no avatar URL is
        // loaded.
        if (EzAuthHelper.getUid() == null || EzAuthHelper.getCookie() == null) {
            mNickName.setText("未登录");
            return;
        }
        user = EzAuthHelper.getEZDrupalUser();
        if (user != null) {
            EZDrupalAttachment attachment = user.getHeadImage();
            if (attachment != null) {
                // Attachment URLs containing "userapi" are cut to their last path segment and put
                // behind IMAGE_URL, e.g. ".../userapi/x/a.png" becomes IMAGE_URL + "a.png". setUrl
                // changes the attachment object itself.
                if (attachment.getUrl().contains("userapi")) {
                    String urlpic = attachment.getUrl().substring(attachment.getUrl().lastIndexOf("/") + 1);
                    attachment.setUrl(EZGlobalProperties.IMAGE_URL + urlpic);
                }
                uri = attachment.getUrl();
            }
            // uri can still be null here when the user has no head image; the nickname is passed
            // along with it.
            mAvatar.setNameAndImageUrl(user.getNickName(), uri);
            mNickName.setText(user.getNickName());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The user is read again on every resume, so a nickname or avatar changed while another
        // screen was on top shows up on return.
        user = EzAuthHelper.getEZDrupalUser();
        if (user != null) {
            mNickName.setText(user.getNickName());
            EZDrupalAttachment attachment = user.getHeadImage();
            if (attachment != null) {
                if (attachment.getUrl().contains("userapi")) {
                    String urlpic = attachment.getUrl().substring(attachment.getUrl().lastIndexOf("/") + 1);
                    attachment.setUrl(EZGlobalProperties.IMAGE_URL + urlpic);
                }
                uri = attachment.getUrl();
            }
            mAvatar.setNameAndImageUrl(user.getNickName(), uri);
        }
    }

    @Override
    public void onClick(View v) {
        // This listener serves both the fragment's own views and the two buttons of the avatar
        // popup, so all their ids are told apart here.
        int id = v.getId();
        if (id == R.id.user_info_mosaic_group) {
            Intent i = new Intent(getActivity(), QrCodeActivity.class);
            startActivity(i);
        } else if (id == R.id.user_info_avatar) {
            showSelectorPopup();
        } else if (id == R.id.user_info_nickname_group) {
            Intent intent = new Intent(getActivity(), EditNameActivity.class);
            startActivity(intent);
        } else if (id == R.id.btn_go_back) {
            getActivity().finish();
        } else if (id == R.id.btn_take_photo) {
            // The camera is started only when both CAMERA and READ_EXTERNAL_STORAGE are granted;
            // if either is missing, both are requested and nothing is opened in this tap.
            boolean read = PermissionHelper.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, getContext());
            boolean camera = PermissionHelper.checkPermission(Manifest.permission.CAMERA, getContext());
            if (camera && read) {
                fromCamera();
            } else {
                String permissions[] = new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                };
                PermissionHelper.registerPermission(getActivity(), permissions, REGISTER_CAMERA_PERMISSION_CODE);
            }
            // The popup is dismissed whether or not the camera started.
            menuWindow.dismiss();
        } else if (id == R.id.btn_pick_photo) {
            // The picker needs only READ_EXTERNAL_STORAGE; without it the permission is requested
            // instead of opening the picker.
            boolean read = PermissionHelper.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, getContext());
            if (!read) {
                String permissions[] = new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE
                };
                PermissionHelper.registerPermission(getActivity(), permissions, REGISTER_STORAGE_PERMISSION_CODE);
            } else {
                fromPicture();
            }
            menuWindow.dismiss();
        } else if (id == R.id.user_info_black_table) {
            Intent intent = new Intent(getActivity(), BlackTableListActivity.class);
            startActivity(intent);
        }
    }

    /**
     * 选择头像来源的弹窗
     */
    private void showSelectorPopup() {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.item_user_center_edit_avatar, null);
        menuWindow = new SelectPopupWindow(view, getActivity(), v);
        v.findViewById(R.id.btn_take_photo).setOnClickListener(this);
        v.findViewById(R.id.btn_pick_photo).setOnClickListener(this);
    }

    private void fromCamera() {
        // The camera path needs mounted external storage; otherwise a message is shown and no
        // intent is sent.
        String status = Environment.getExternalStorageState();
        if (!TextUtils.equals(status, Environment.MEDIA_MOUNTED)) {
            SystemUtils.show_msg(getContext(), "未检测到SD卡");
            return;
        }
        File files = new File(FileUtils.SDPATH);
        // mkdir creates only the last directory level, so this works only when the parent of
        // SDPATH already exists.
        if (!files.exists()) {
            files.mkdir();
        }
        //用于保存调用相机拍照后所生成的文件
        File file = new File(FileUtils.SDPATH, System.currentTimeMillis() + ".png");
        Uri uri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileprovider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        // Stored before the intent starts because the camera result carries no path and
        // onActivityResult needs it.
        imagePath = file.getPath();
        //跳转到调用系统相机
        Intent openCameraIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        openCameraIntent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        //指定照片保存路径（SD卡）
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                uri);
        // Request code 17 selects the camera branch of onActivityResult.
        startActivityForResult(openCameraIntent, 17);
    }

    private void fromPicture() {
        Intent intent = new Intent(getContext(), ImageGridActivity1.class);
        // Passes ezMaxImages = 1; the result returns under request code 18 with the chosen path in
        // the "paths" extra.
        intent.putExtra("ezMaxImages", 1);
        startActivityForResult(intent, 18);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code other than the two listed is ignored.
        if (resultCode != Activity.RESULT_OK && resultCode != 136)
            return;
        // 17 is the camera result, 18 the picked image, and 102 the cropped image that is then
        // uploaded.
        switch (requestCode) {
            case 17:
                // The rotation degree read from the captured file decides the path. A non-zero
                // degree makes the compressed copy also go through toturn1 with that degree, and
                // zero uses the compressed copy as it is.
                int degree = BitmapZoom.readPictureDegree(imagePath);
                String path;
                if (degree != 0) {
                    path = BitmapZoom.compress(getActivity(), imagePath);
                    path = BitmapZoom.toturn1(path, degree);
                } else {
                    path = BitmapZoom.compress(getActivity(), imagePath);
                }
                // The crop target is the original capture file, and the crop returns under request
                // code 102.
                outUri = Uri.fromFile(new File(imagePath));
                Photo.zoomPhoto(getActivity(), path, outUri, 102);
                break;
            case 18:
                if (data != null) {
                    // The picked image path; if it is empty, nothing is cropped or uploaded.
                    String pickedPath = data.getStringExtra("paths");
                    if (TextUtils.isEmpty(pickedPath) || TextUtils.isEmpty(pickedPath)) {
                        return;
                    }
                    File cropDir = new File(FileUtils.SDPATH);
                    if (!cropDir.exists()) {
                        cropDir.mkdir();
                    }
                    // A new timestamped file in SDPATH serves as the crop target for a picked
                    // image.
                    outUri = Uri.fromFile(new File(cropDir, System.currentTimeMillis() + ".png"));
                    Photo.zoomPhoto(getActivity(), pickedPath, outUri, 102);
                }

                break;
            case 102:
                // outUri is preferred; the "imgUri" extra is read only when outUri was never set.
                if (data != null) {
                    if (outUri != null) {
                        upPhoto(outUri.getPath());
                    } else {
                        Uri imgUri = data.getParcelableExtra("imgUri");
                        if (imgUri != null) {
                            upPhoto(imgUri.getPath());
                        }
                    }
                }
                break;
        }
    }

    /**
     * 上传图片
     */
    private void upPhoto(final String path) {

        // The cropped image is compressed once more and sent as one multipart part named after the
        // file, e.g. "a.png" goes as "files[a.png]".
        File file = new File(BitmapZoom.compress(getActivity(), path));
        MultipartTypedOutput multipartTypedOutput = new MultipartTypedOutput();
        multipartTypedOutput.addPart("files[" + file.getName() + "]", new TypedFile("multipart/form-data", file));
        EzZoneHelper.updatePic(multipartTypedOutput, new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                // The response is parsed as a JSON array of UpNodeSuc and handed on to set the
                // avatar.
                Gson gson = new Gson();
                List<UpNodeSuc> list = gson.fromJson(s, new TypeToken<List<UpNodeSuc>>() {
                }.getType());
                updateHeadPhoto(list);
                // Both outcomes delete the cropped file at path and "imagePicker.png".
                FileUtils.delFile2Path(path);
                FileUtils.delFile("imagePicker.png");
            }

            @Override
            public void failure(RetrofitError error) {
                FileUtils.delFile2Path(path);
                FileUtils.delFile("imagePicker.png");
            }
        });
    }

    /**
     * 更新头像
     */
    private void updateHeadPhoto(List<UpNodeSuc> bean) {
        // Only the first uploaded entry's fid is used; an empty list makes get(0) throw.
        UpNodeSuc upPicSuc = bean.get(0);
        // Points the current user's avatar at the uploaded fid. On failure the error text is shown
        // and the avatar stays as it was.
        EzAuthHelper.updatePic(EzAuthHelper.getUid(), upPicSuc.fid, new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                try {
                    // Reads field_user_avatar.und[0].fid from the updated user. A JSON error is
                    // logged and shown to the user, and the avatar is then not refreshed.
                    JSONObject jo = new JSONObject(s);
                    JSONObject jo1 = jo.getJSONObject("field_user_avatar");
                    JSONArray ja = jo1.getJSONArray("und");
                    JSONObject jo2 = ja.getJSONObject(0);
                    String fid = jo2.getString("fid");
                    getFidPic(fid);
                } catch (JSONException e) {
                    e.printStackTrace();
                    SystemUtils.show_msg(getActivity(), "头像更新失败");
                }
            }

            @Override
            public void failure(RetrofitError error) {
                SystemUtils.show_msg(getActivity(), error.toString());
            }
        });

    }

    /**
     * 获取头像
     */
    private void getFidPic(String fid) {

        // Looks up the file record for the fid taken from the server's reply; its "uri" field
        // gives the image location.
        EzAuthHelper.getPicInfo(fid, "0", new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                Log.e("s", s);
                try {
                    JSONObject jo = new JSONObject(s);
                    String url;
                    if (jo.getString("uri").contains("public")) {
                        url = EZGlobalProperties.IMAGE_URL + jo.getString("uri").substring(jo.getString("uri").lastIndexOf("/") + 1);
                    } else {
                        url = jo.getString("uri");
                    }
                    mAvatar.setImageUrl(url);
                    // Stored so a later resume has the new URL even before the cached user is
                    // refreshed.
                    uri = url;
                    // Refetches the profile only after the new avatar URL has been applied.
                    getPersonInfo();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A failed lookup leaves the old avatar and skips the profile refresh.
            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    /**
     * 保存user信息
     */
    private void getPersonInfo() {
        EzAuthHelper.getPersonalData(EzAuthHelper.getUid(), new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                SharedPreferencesHelper preferencesHelper = SharedPreferencesHelper.getInstance(getActivity());
                // The raw profile JSON is saved under appid + "_user_json" before updateMyInfo
                // runs and PersonProfileEvent is posted on the default EventBus.
                preferencesHelper.setValue(EZGlobalProperties.appid + "_user_json", s);
                EzAuthHelper.updateMyInfo();
                EventBus.getDefault().post(new PersonProfileEvent());
            }

            // A failed fetch leaves the stored profile as it was and posts no event.
            @Override
            public void failure(RetrofitError error) {

            }
        });

    }
}
