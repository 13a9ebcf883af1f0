/*
 * Shows a user's avatar from the imageUrl extra and lets the user replace it by taking a photo or
 * by picking one image from a gallery screen. Either path first checks permissions; when they are
 * missing it requests them and continues in onRequestPermissionsResult. It then starts an activity
 * for result, with 17 for the camera and 18 for the picker. Both results go to Photo.zoomPhoto
 * with request code 52, and the 52 result is returned to the caller with the output URI added as
 * imgUri. The fields outUri and imagePath carry state across these round trips, and imagePath is
 * kept in the saved instance state.
 */
package com.ez08.module.auth.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.ez08.module.zone.tools.BitmapZoom;
import com.ez08.module.zone.tools.FileUtils;
import com.ez08.module.zone.tools.PermissionHelper;
import com.ez08.module.zone.tools.Photo;
import com.ez08.module.zone.view.SelectPopupWindow;
import com.ez08.tools.SystemUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import ez08.com.R;

import java.io.File;

@SuppressWarnings("ALL")
public class ShowHeadPhotoActivity extends AppCompatActivity implements View.OnClickListener {

    private SimpleDraweeView mHeadPhoto;
    private String url;


    private SelectPopupWindow menuWindow;
    private View view;
    /**
     * Where the crop step writes its output; it is set in the 17 and 18 branches and attached to
     * the result in the 52 branch.
     */
    private Uri outUri;
    private String pickedPath;
    /**
     * Path of the file the camera is told to write to; fromCamera sets it and result 17 reads it.
     */
    private String imagePath;
    /**
     * Request codes for the two permission flows; onRequestPermissionsResult tells the flows apart
     * by these values.
     */
    private static final int REGISTER_CAMERA_PERMISSION_CODE = 1;
    private static final int REGISTER_STORAGE_PERMISSION_CODE = 0;



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_showheadphoto);
        url = getIntent().getStringExtra("imageUrl");
        // Restores the camera target path, because the activity can be recreated while the camera
        // app is in front and result 17 would otherwise have no file to read.
        if (savedInstanceState != null) {
            imagePath = savedInstanceState.getString("imagePath");
        }
        initView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("imagePath", imagePath);
    }

    /**
     * The chosen image comes back only through setResult, so a caller has to start this intent for
     * result to receive imgUri.
     */
    public static Intent newIntent(Context context, String url) {
        Intent intent = new Intent(context,ShowHeadPhotoActivity.class);
        intent.putExtra("imageUrl",url);
        return intent;
    }

    private void initView() {
        mHeadPhoto = (SimpleDraweeView) findViewById(R.id.head_photo);
        if (!TextUtils.isEmpty(url)){
            mHeadPhoto.setImageURI(Uri.parse(url));
        }
        view = findViewById(R.id.root);
        findViewById(R.id.select_photo).setOnClickListener(this);
        findViewById(R.id.cancle).setOnClickListener(this);
    }

    /**
     * The popup is anchored to the root view, and its two buttons report back to this activity's
     * onClick.
     */
    private void showSelectorPopup() {
            View v = LayoutInflater.from(this).inflate(R.layout.item_user_center_edit_avatar,null);
            menuWindow = new SelectPopupWindow(view,this,v);
            v.findViewById(R.id.btn_take_photo).setOnClickListener(this);
            v.findViewById(R.id.btn_pick_photo).setOnClickListener(this);
        }

    @SuppressLint("InlinedApi")
    @Override
    public void onClick(View view) {


        if (view.getId() == R.id.select_photo ){
            showSelectorPopup();
        }else if (view.getId() == R.id.cancle){
            finish();
        }else if (view.getId() == R.id.btn_take_photo){
            // Taking a photo needs both camera and storage-read permission. If either is missing,
            // both are requested together and fromCamera runs later from the permission callback.
            boolean hasStoragePermission = PermissionHelper.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, this);
            boolean hasCameraPermission = PermissionHelper.checkPermission(Manifest.permission.CAMERA, this);
            if (hasCameraPermission && hasStoragePermission) {
                fromCamera();
            } else {
                String[] permissions = {Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE};
                PermissionHelper.registerPermission(this, permissions, REGISTER_CAMERA_PERMISSION_CODE);
            }
            // The popup is dismissed in both cases, whether the camera opened or a permission
            // prompt is pending.
            menuWindow.dismiss();
        }else if (view.getId() == R.id.btn_pick_photo){
            boolean hasStoragePermission = PermissionHelper.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, this);
            if (!hasStoragePermission){
                String [] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE};
                PermissionHelper.registerPermission(this, permissions, REGISTER_STORAGE_PERMISSION_CODE);
            }else {
                fromPicture();
            }
            menuWindow.dismiss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REGISTER_CAMERA_PERMISSION_CODE) {
            //权限请求结果
            if (grantResults.length > 0) {
                boolean hasCameraPermission =true;
                boolean hasStoragePermission = true;
                int length = permissions.length;
                for (int i = 0; i < length; i++) {
                    String permession = permissions[i];
                    if (permession.equals(Manifest.permission.CAMERA)) {
                        // 需要摄像头权限
                        if (grantResults.length > i) {
                            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                                hasCameraPermission = false;
                            }
                        } else {
                            //如果为空，则证明没权限
                            hasCameraPermission = false;
                        }
                    } else if (permession.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        // 需要读写权限
                        if (grantResults.length > i) {
                            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                                hasStoragePermission = false;
                            }
                        } else {
                            //如果为空，则证明没权限
                            hasStoragePermission = false;
                        }
                    }

                }

                if (hasCameraPermission && hasStoragePermission) {
                    //继续执行点击拍照的跳转照相界面的方法体
                    fromCamera();
                } else if (!hasCameraPermission) {
                    //提示，摄像头没有权限
                    SystemUtils.show_msg(this, "摄像头权限未开启"+","+"无法拍照!");
                } else {
                    //提示，存储空间没有权限
                    SystemUtils.show_msg(this, "存储空间权限未开启，无法拍照!");
                }

            } else {
                // An empty grant array means the request was interrupted, and it is treated as a
                // camera denial.
                SystemUtils.show_msg(this, "摄像头权限未开启，无法拍照");
            }

        } else if (requestCode == REGISTER_STORAGE_PERMISSION_CODE) {
            boolean hasStoragePermission=false;
            // 请求被中断时结果数组为空
            if (permissions.length > 0 && grantResults.length > 0
                    && permissions[0].equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                int grantResult = grantResults[0];
                if (grantResult == PackageManager.PERMISSION_GRANTED) {
                    hasStoragePermission=true;
                } else {
                    SystemUtils.show_msg(this, "存储空间权限未开启，无法打开图库!");
                }
            }else{
                SystemUtils.show_msg(this, "存储空间权限未开启，无法打开图库!");
            }
            if (hasStoragePermission){
                fromPicture();
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result code 136 is accepted as well as RESULT_OK; every other code is ignored, so a
        // cancelled step ends the flow silently.
        if (resultCode == RESULT_OK || resultCode == 136) {
            switch (requestCode) {

                case 18:
                    if (data != null) {
                        pickedPath = data.getStringExtra("paths");
                        if (!TextUtils.isEmpty(pickedPath)){

                            // The picked file is not cropped in place: the crop goes to a new png
                            // under FileUtils.SDPATH named by the current time, and mkdirs makes
                            // sure its folder exists.
                            File cropFile = new File(FileUtils.SDPATH, String.valueOf(System.currentTimeMillis()) + ".png");
                            cropFile.getParentFile().mkdirs();
                            outUri = Uri.fromFile(cropFile);
                            Photo.zoomPhoto(this, pickedPath, outUri, 52);
                        }
                    }
                    break;
                case 17:

                    // When the photo's read degree is non-zero, the compressed copy is rotated by
                    // that amount before cropping; otherwise it is only compressed.
                    int degree = BitmapZoom.readPictureDegree(imagePath);
                    String temp;
                    if (degree!=0){
                        temp = BitmapZoom.compress(this,imagePath);
                        temp = BitmapZoom.toturn1(temp, degree);
                    }else {
                        temp = BitmapZoom.compress(this,imagePath);
                    }

                    // outUri points at the compressed file itself, and that file is also the input
                    // passed to zoomPhoto.
                    outUri = Uri.fromFile(new File(temp));
                    Photo.zoomPhoto(this, temp, outUri, 52);
                    break;
                case 52:

                    // data is the crop result intent; it is handed back to the caller with the
                    // output URI stored under imgUri.
                    data.putExtra("imgUri"  ,outUri);
                    setResult(RESULT_OK,data);
                    finish();
                    break;
            }

        }

    }



    private void fromCamera() {
        String sdStatus = Environment.getExternalStorageState();
        if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
            SystemUtils.show_msg(this, "未检测到SD卡");
        } else {

            Uri imagePathUri;
            File dirFile = new File(FileUtils.SDPATH);
            if (!dirFile.exists()) {
                dirFile.mkdir();
            }

            //System.currentTimeMillis()防止重复
            File file = new File(FileUtils.SDPATH, String.valueOf(System.currentTimeMillis()) + ".png");
            // From Android N a file URI passed to another app throws, so the camera gets a content
            // URI from the app's FileProvider; older versions get a plain file URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                imagePathUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
            } else {
                imagePathUri = Uri.fromFile(file);
            }
            // Stored before launching because result 17 reads the photo from this path rather than
            // from the returned intent.
            imagePath = file.getPath();
            Intent openCameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");
            openCameraIntent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imagePathUri);
            startActivityForResult(openCameraIntent, 17);
        }
    }

    private void fromPicture() {
        //        打开图库
        Intent albumIntent = new Intent(this, ImageGridActivity1.class);
        // The gallery screen is limited to one selection, and result 18 reads the choice from its
        // paths extra.
        albumIntent.putExtra("ezMaxImages", 1);
        startActivityForResult(albumIntent, 18);
    }
}
