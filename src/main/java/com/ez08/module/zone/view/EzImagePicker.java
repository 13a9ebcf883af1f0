/*
 * Shows either one image or a grid of images, chosen once by the ezImageMax attribute when the
 * view is built. Taps open a popup with camera and album buttons, and onClick checks runtime
 * permissions before fromCamera or fromPicture start an activity for result through mActivity.
 * initActivity or initFragment must set mActivity first; their listeners resume the same flow once
 * permissions are granted. The host feeds results back through getCameraPath and setImages, and
 * setContentData loads server JSON. mDtas holds the current attachments, mirrored into the grid
 * adapter, and getDrupalImagePickerAttachments turns it into add or keep records for upload.
 */
package com.ez08.module.zone.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.ez08.activity.ImageScanActivity2;
import com.ez08.drupal.EZDrupalAttachment;
import com.ez08.module.zone.activity.BasePermissionActivity;
import com.ez08.module.zone.activity.BasePermissionFragment;
import com.ez08.module.zone.activity.ImageGridActivity;
import com.ez08.module.zone.adapter.GridAdapter;
import com.ez08.module.zone.tools.BitmapZoom;
import com.ez08.module.zone.tools.FileUtils;
import com.ez08.module.zone.tools.PermissionHelper;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.tools.SystemUtils;
import com.ez08.view.EzCustomView;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import ez08.com.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EzImagePicker extends RelativeLayout implements EzCustomView, View.OnClickListener {
    private SimpleDraweeView singleImage;
    private SelectPopupWindow menuWindow; // 定义选择框
    /**
     * Static, so every picker instance shares one camera path: fromCamera writes it before
     * launching the camera and getCameraPath reads it afterwards, and another instance taking a
     * photo in between would overwrite it.
     */
    private static String imagePath = "";
    private final static int REGISTER_CAMERA_PERMISSION_CODE = 1;
    /**
     * Host activity used for startActivityForResult and permission requests; it stays null until
     * initActivity or initFragment is called, so the popup buttons need one of them to have run.
     */
    private Activity mActivity;
    private int REGISTER_STORAGE_PERMISSION_CODE = 0;


    private LayoutInflater inflater;

    private int ezImageMax;

    private boolean ezShowAdd;

    private int addIcon;

    /**
     * The four request codes default to 0x11, 0x21, 0x12 and 0x22 but can be overridden per view,
     * so the host can tell several pickers apart in onActivityResult.
     */
    private int SINGLE_FROM_CAMERA;//单图处理
    private int SINGLE_FROM_PICTURE;//单图处理
    private int MUTIL_FROM_CAMERA;//多图处理
    private int MUTIL_FROM_PICTURE;//多图处理

    /**
     * Passed unchanged to ImageScanActivity2 with every preview.
     */
    private int pickerCode;

    /**
     * Only present when ezImageMax is not 1; singleImage is only present when it is, so each mode
     * leaves the other view null.
     */
    private ScrollGridView mutilImage;
    private int mPicWidth;
    private GridAdapter adapter;
    /**
     * Paths that arrive through setImages before the first layout pass has created the adapter;
     * the layout listener hands them to the adapter and clears this field.
     */
    private List<String> pendingPaths;

    /**
     * Number of grid columns, default 4.
     */
    private int line;
    /**
     * Fade duration used only by setCircle, default 0.
     */
    private int timeOut;

    /**
     * When false, tapping an existing single image reopens the picker popup instead of previewing
     * it.
     */
    private boolean showDelet;

    /**
     * All attributes are read before initView runs, because initView picks the layout from
     * ezImageMax and hands addIcon, line and ezShowAdd to the grid adapter; the TypedArray is
     * recycled as soon as the reads are done.
     */
    public EzImagePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        TAG = mContext.getClass().getSimpleName();
        inflater = LayoutInflater.from(getContext());

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.EzImagePicker);

        ezImageMax = typedArray.getInt(R.styleable.EzImagePicker_ezImageMax, 1);
        ezShowAdd = typedArray.getBoolean(R.styleable.EzImagePicker_ezIsEdit, true);
        addIcon = typedArray.getResourceId(R.styleable.EzImagePicker_ezImageSrc, R.drawable.icon_addpic_unfocused);

        SINGLE_FROM_CAMERA = typedArray.getInteger(R.styleable.EzImagePicker_ezSingleCameraRequestCode, 0x11);
        SINGLE_FROM_PICTURE = typedArray.getInteger(R.styleable.EzImagePicker_ezSinglePictureRequestCode, 0x21);
        MUTIL_FROM_CAMERA = typedArray.getInteger(R.styleable.EzImagePicker_ezMutilCameraRequestCode, 0x12);
        MUTIL_FROM_PICTURE = typedArray.getInteger(R.styleable.EzImagePicker_ezMutilPictureRequestCode, 0x22);

        pickerCode = typedArray.getInteger(R.styleable.EzImagePicker_ezPickerCode, 0x0);

        line = typedArray.getInteger(R.styleable.EzImagePicker_ezLine, 4);

        timeOut = typedArray.getInteger(R.styleable.EzImagePicker_ezTimeout, 0);

        showDelet = typedArray.getBoolean(R.styleable.EzImagePicker_ezShowDelet, true);

        typedArray.recycle();

        initView();

    }

    public EzImagePicker(Context context) {
        this(context, null);
    }

    public EzImagePicker(Context context, AttributeSet attrs) {
        // Passes -1 as the default style attribute to the full constructor.
        this(context, attrs, -1);
    }

    //是否压缩
    private boolean compressAble = true;

    /**
     * Read only by getCameraPath, so it takes effect for photos processed after the call.
     */
    public void setCompressAble(boolean compressAble) {
        this.compressAble = compressAble;
    }

    /**
     * Binds the picker to a fragment-hosted screen; sActivity becomes mActivity for launching
     * intents and requesting permissions.
     */
    public void initFragment(BasePermissionFragment fragment, Activity sActivity) {

        mActivity = sActivity;

        fragment.setOnRequestPermissionsResultListener(new BasePermissionFragment.OnRequestPermissionsResultListener() {
            @Override
            public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
                Log.e("BasePermissionFragment", "BasePermissionFragment");
                // Camera requests ask for CAMERA and READ_EXTERNAL_STORAGE together; each
                // permission is matched by name at its index, and a result missing for that index
                // counts as denied.
                if (requestCode == REGISTER_CAMERA_PERMISSION_CODE) {
                    if (grantResults.length > 0) {
                        boolean permissionCamera = true;
                        boolean permissionStorage = true;
                        // A permission that does not appear in the array leaves its flag true, so
                        // only explicit denials or missing results block the camera.
                        for (int i = 0, size = permissions.length; i < size; i++) {
                            String permission = permissions[i];
                            // 检查相机权限
                            if (permission.equals(Manifest.permission.CAMERA)) {
                                if (grantResults.length > i) {
                                    int grantResult = grantResults[i];
                                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                                        permissionCamera = false;
                                    }
                                } else {
                                    permissionCamera = false;
                                }
                            }
                            // 检查读写权限
                            else if (permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                if (grantResults.length > i) {
                                    int grantResult = grantResults[i];
                                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                                        permissionStorage = false;
                                    }
                                } else {
                                    permissionStorage = false;
                                }
                            }
                        }

                        // When both are denied, the camera message wins because !permissionCamera
                        // is checked first.
                        if (permissionCamera && permissionStorage) {
                            fromCamera();
                        } else if (!permissionCamera) {
                            SystemUtils.show_msg(mContext, "摄像头权限未开启，请到设置-应用中开启摄像头权限");
                        } else {
                            SystemUtils.show_msg(mContext, "存储空间权限未开启，请到设置-应用中开启存储空间权限");
                        }
                    } else {
                        SystemUtils.show_msg(mContext, "摄像头权限未开启，请到设置-应用中开启摄像头权限");
                    }
                } else if (requestCode == REGISTER_STORAGE_PERMISSION_CODE) {
                    // Only the first entry is inspected, since the album path requests
                    // READ_EXTERNAL_STORAGE alone.
                    if (permissions.length > 0 && grantResults.length > 0
                            && permissions[0].equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        int grantResult = grantResults[0];
                        if (grantResult != PackageManager.PERMISSION_GRANTED) {
                            SystemUtils.show_msg(mContext, "存储空间权限未开启，请到设置-应用中开启存储空间权限");
                        } else {
                            fromPicture();
                        }
                    } else {
                        SystemUtils.show_msg(mContext, "存储空间权限未开启，请到设置-应用中开启存储空间权限");
                    }
                }
            }
        });
    }

    /**
     * Same permission handling as initFragment, but registered on a BasePermissionActivity, which
     * also becomes mActivity.
     */
    public void initActivity(BasePermissionActivity activity) {

        mActivity = activity;

        activity.setOnRequestPermissionsResultListener(new BasePermissionActivity.OnRequestPermissionsResultListener() {
            @Override
            public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
                Log.e("BasePermissionActivity", "BasePermissionActivity");
                // Both camera and storage must be granted before fromCamera runs; a denied or
                // missing result for either shows the matching settings hint instead.
                if (requestCode == REGISTER_CAMERA_PERMISSION_CODE) {
                    if (grantResults.length > 0) {
                        boolean permissionCamera = true;
                        boolean permissionStorage = true;
                        for (int i = 0, size = permissions.length; i < size; i++) {
                            String permission = permissions[i];
                            // 检查相机权限
                            if (permission.equals(Manifest.permission.CAMERA)) {
                                if (grantResults.length > i) {
                                    int grantResult = grantResults[i];
                                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                                        permissionCamera = false;
                                    }
                                } else {
                                    permissionCamera = false;
                                }
                            }
                            // 检查读写权限
                            else if (permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                if (grantResults.length > i) {
                                    int grantResult = grantResults[i];
                                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                                        permissionStorage = false;
                                    }
                                } else {
                                    permissionStorage = false;
                                }
                            }
                        }

                        if (permissionCamera && permissionStorage) {
                            fromCamera();
                        } else if (!permissionCamera) {
                            SystemUtils.show_msg(mContext, "摄像头权限未开启，请到设置-应用中开启摄像头权限");
                        } else {
                            SystemUtils.show_msg(mContext, "存储空间权限未开启，请到设置-应用中开启存储空间权限");
                        }
                    } else {
                        SystemUtils.show_msg(mContext, "摄像头权限未开启，请到设置-应用中开启摄像头权限");
                    }
                } else if (requestCode == REGISTER_STORAGE_PERMISSION_CODE) {
                    // A grant here goes straight on to fromPicture, so the album opens without the
                    // user tapping again.
                    if (permissions.length > 0 && grantResults.length > 0
                            && permissions[0].equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        int grantResult = grantResults[0];
                        if (grantResult != PackageManager.PERMISSION_GRANTED) {
                            SystemUtils.show_msg(mContext, "存储空间权限未开启，请到设置-应用中开启存储空间权限");
                        } else {
                            fromPicture();
                        }
                    } else {
                        SystemUtils.show_msg(mContext, "存储空间权限未开启，请到设置-应用中开启存储空间权限");
                    }
                }
            }
        });
    }

    /**
     * Works only in single mode, since singleImage is null otherwise; it replaces the hierarchy
     * from initView with a circular one that keeps addIcon as placeholder and fades in over
     * timeOut milliseconds.
     */
    public void setCircle() {
        GenericDraweeHierarchyBuilder builder =
                GenericDraweeHierarchyBuilder.newInstance(getResources())
                .setRoundingParams(RoundingParams.asCircle())

                .setPlaceholderImage(mContext.getResources().getDrawable(addIcon))

                .setFadeDuration(timeOut);

        GenericDraweeHierarchy hierarchy = builder.build();

        singleImage.setHierarchy(hierarchy);
    }

    private void initView() {
        // The mode is fixed here: a later setEzImageMax call changes request codes and picker
        // limits but never swaps the inflated layout.
        if (ezImageMax == 1) {
            View mView = inflater.inflate(R.layout.ez_image_picker_single, this);
            singleImage = mView.findViewById(R.id.ez_image_picker_single_image);
            singleImage.setOnClickListener(this);

            GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(getResources());

            builder.setPlaceholderImage(mContext.getResources().getDrawable(addIcon));

            GenericDraweeHierarchy hierarchy = builder.build();
            singleImage.setHierarchy(hierarchy);

            // Taps anywhere on the picker are forwarded to singleImage so they reach onClick's
            // single-image branch.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    singleImage.performClick();
                }
            });
        } else {
            View mView = inflater.inflate(R.layout.ez_image_picker_mutil, this);
            mutilImage = mView.findViewById(R.id.ez_image_picker_mutil_image);

            // The grid needs the measured width, which exists only after layout, so the adapter is
            // built in this listener rather than in the constructor.
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int mScreenWidth = getMeasuredWidth();
                    // 宫格可用宽度 = 控件宽度 - 左右边距 - 横向间距
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mutilImage.getLayoutParams();
                    int rightMargin = params.rightMargin;
                    int leftMargin = params.leftMargin;
                    int verticalSpacing = mutilImage.getHorizontalSpacing();
                    // Example: width 1080, margins 20 and 20, spacing 10 gives mPicWidth 1030,
                    // which GridAdapter receives together with the column count line.
                    mPicWidth = (mScreenWidth - rightMargin - leftMargin - verticalSpacing);

                    mutilImage.setSelector(new ColorDrawable(Color.TRANSPARENT));
                    mutilImage.setNumColumns(line);

                    adapter = new GridAdapter(mContext, mPicWidth, ezImageMax, ezShowAdd, addIcon, line);
                    mutilImage.setAdapter(adapter);
                    if (pendingPaths != null) {
                        adapter.updateItemsAndClean(pendingPaths);
                        pendingPaths = null;
                    }
                    Log.e("EzImagePickerLog-", "----------------------------------------1121231----------------------------");
                    mutilImage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                            // An index equal to the data count lies past every image, so it is the
                            // trailing add cell; in read-only mode it does nothing.
                            if (position == adapter.getmDatas().size()) { // 点击的是加号
                                if(ezShowAdd){
                                    showSelectorPopup();
                                }
                            } else {
                                // The adapter's paths are copied into an array because the preview
                                // intent takes a String[]; type 2 is sent when editing is allowed
                                // and 0 otherwise.
                                List<String> lists = adapter.getmDatas();
                                String[] items = new String[lists.size()];
                                for (int i = 0; i < lists.size(); i++) {
                                    items[i] = lists.get(i);
                                }
                                if(ezShowAdd){
                                    showBigImage(position, items, 2, pickerCode);
                                }else{
                                    showBigImage(position, items, 0, pickerCode);
                                }
                            }
                        }
                    });

                    // The listener removes itself after its first run, so the adapter is built
                    // only once. Until that first layout pass, adapter is null, so setImages keeps
                    // the paths in pendingPaths for it.
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
    }

    /**
     * Lets the host open the picker in code: single mode runs the same click chain as a tap, and
     * grid mode opens the popup directly.
     */
    public void pickerPerformClick() {
        if (ezImageMax == 1) {
            performClick();
        } else {
            showSelectorPopup();
        }
    }

    private void showBigImage(int position, String[] lists, int type, int pickerCode) {
        Intent intent = ImageScanActivity2.newIntent(mContext, lists, position, type, pickerCode);
        mContext.startActivity(intent);
    }


    /**
     * Changes only the field; the layout chosen in initView stays as it is.
     */
    public void setEzImageMax(int ezImageMax) {
        this.ezImageMax = ezImageMax;
    }


    /**
     * The attachments currently shown, kept in the same order as the grid adapter's paths so a
     * position means the same item in both.
     */
    private LinkedList<EZDrupalAttachment> mDtas = new LinkedList<EZDrupalAttachment>();
    private final Context mContext;
    private String TAG;

    /**
     * Builds a new popup on every call and routes its two buttons to this view's onClick, which
     * dismisses menuWindow after either choice.
     */
    private void showSelectorPopup() {
        View mView = inflater.inflate(R.layout.item_user_center_edit_avatar, null);
        //实例化SelectPopupWindow
        menuWindow = new SelectPopupWindow(this, mContext, mView);
        //拍照与相册按钮的点击由本控件处理
        mView.findViewById(R.id.btn_take_photo).setOnClickListener(this);
        mView.findViewById(R.id.btn_pick_photo).setOnClickListener(this);
    }

    @Override
    public void setContentData(Object o) {
        mDtas.clear();
        JSONArray jsonArray = (JSONArray) o;
        if (jsonArray != null) {
            List<EZDrupalAttachment> attachments = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    EZDrupalAttachment attachment = new EZDrupalAttachment();
                    JSONObject mObject = jsonArray.getJSONObject(i);

                    // A URL containing "http" is kept as it is; one containing "public" loses its
                    // first nine characters and gets EZGlobalProperties.IMAGE_URL in front; any
                    // other value leaves the attachment without a URL.
                    String url = mObject.optString("url");
                    if (url.contains("http")) {
                        attachment.setUrl(url);
                    } else if (url.contains("public")) {
                        attachment.setUrl(EZGlobalProperties.IMAGE_URL + url.substring(9));
                        Log.e("PUBLIC", EZGlobalProperties.IMAGE_URL + url.substring(9));
                    }

                    attachment.setFid(mObject.optString("fid"));
                    attachments.add(attachment);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (attachments != null) {
                // Grid mode calls setImages with edit true, so server data replaces whatever the
                // grid showed before.
                if (ezImageMax == 1) {
                    setImages(attachments, 1, false);
                } else {
                    setImages(attachments, 2, true);
                }
            }

        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Opens the camera at once only if both permissions are already held; otherwise it waits
        // for the permission listener set up in initActivity or initFragment.
        if (id == R.id.btn_take_photo) {//拍照
            boolean storagePermission = PermissionHelper.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, mContext);
            boolean cameraPermission = PermissionHelper.checkPermission(Manifest.permission.CAMERA, mContext);
            if (cameraPermission && storagePermission) {
                // 权限已被授予
                fromCamera();
            } else {
                // 权限未全部授予，发起申请
                String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};
                PermissionHelper.registerPermission(mActivity, permissions, REGISTER_CAMERA_PERMISSION_CODE);
            }
            menuWindow.dismiss();
        } else if (id == R.id.btn_pick_photo) {//相册选择
            // The album needs only storage read permission, requested under
            // REGISTER_STORAGE_PERMISSION_CODE.
            boolean storagePermission = PermissionHelper.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, mContext);
            if (!storagePermission) {
                String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE};
                PermissionHelper.registerPermission(mActivity, permissions, REGISTER_STORAGE_PERMISSION_CODE);
            } else {
                fromPicture();
            }
            menuWindow.dismiss();
        } else if (id == R.id.ez_image_picker_single_image) {
            // With no image yet, a tap offers the picker popup (only while editing); with an
            // image, showDelet decides between a preview (type 1 when editing, 0 when not) and
            // reopening the popup to replace it.
            if (mDtas.size() == 0) {
                if (ezShowAdd) {
                    showSelectorPopup();
                }
            } else {
                if (showDelet) {
                    String[] temp = new String[1];
                    temp[0] = mDtas.get(0).getUrl();
                    if (ezShowAdd) {
                        showBigImage(0, temp, 1, pickerCode);
                    }else{
                        showBigImage(0, temp, 0, pickerCode);
                    }
                } else {
                    if (ezShowAdd) {
                        showSelectorPopup();
                    }
                }
            }
        }
    }

    /**
     * Prepares a file for the camera to write into and launches the capture activity; the result
     * comes back to mActivity under SINGLE_FROM_CAMERA or MUTIL_FROM_CAMERA.
     */
    private void fromCamera() {

//判断是否有SD卡
        String state = Environment.getExternalStorageState();
        if (!TextUtils.equals(state, Environment.MEDIA_MOUNTED)) {
            SystemUtils.show_msg(mContext, "未检测到SD卡");
            return;
        }
        // mkdir creates only the last directory level, so it relies on FileUtils.SDPATH's parent
        // already existing.
        File dir = new File(FileUtils.SDPATH);
        if (!dir.exists()) {
            dir.mkdir();
        }

        // The file name comes from the current time in milliseconds, so each capture gets its own
        // file.
        File image = new File(FileUtils.SDPATH, String.valueOf(System.currentTimeMillis()) + ".png");

        Uri imageUri = null;
        //判断版本
        if (Build.VERSION.SDK_INT >= 24) {
            //参数二: fileprovider 的 authority
            imageUri = FileProvider.getUriForFile(mContext, mContext.getPackageName()+".fileprovider", image);
        } else {
            imageUri = Uri.fromFile(image);
        }
        // Stored before launch so that getCameraPath can find the photo once the camera returns.
        imagePath = image.getPath();

        //create intent to take a picture and return control to the calling application
        String action = MediaStore.ACTION_IMAGE_CAPTURE;
        Intent intent = new Intent(action); //"android.media.action.IMAGE_CAPTURE"

        intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);

        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

        if (ezImageMax == 1) {
            mActivity.startActivityForResult(intent, SINGLE_FROM_CAMERA);
        } else {
            mActivity.startActivityForResult(intent, MUTIL_FROM_CAMERA);
        }
    }

    /**
     * Call after the camera result arrives. It reads the EXIF rotation of imagePath and, when the
     * rotation is non-zero, turns the image upright, compressing it first if compressAble is set.
     * With rotation 0 it only compresses, or returns imagePath unchanged when compression is off.
     */
    public String getCameraPath() {
        int degree = BitmapZoom.readPictureDegree(imagePath);
        String path = imagePath;
        // The unbraced if pairs with the else below, so the outer branch is chosen by degree
        // alone.
        if (degree != 0)
            if (compressAble) {
                path = BitmapZoom.compress(mActivity, imagePath);
                path = BitmapZoom.toturn1(path, degree);
            } else {
                path = BitmapZoom.toturn1(imagePath, degree);
            }
        else {
            if (compressAble) {
                path = BitmapZoom.compress(mActivity, imagePath);
            }
        }
        return path;
    }

    private void fromPicture() {
        // Single mode sends count 0 and no list; grid mode sends the current count and paths so
        // the album screen can respect ezImageMax. Before the adapter exists it falls back to 0
        // and null.
        if (ezImageMax == 1) {
            mActivity.startActivityForResult(ImageGridActivity.newIntent(mContext, ezImageMax, 0, null), SINGLE_FROM_PICTURE);
        } else {
            if (adapter != null) {
                mActivity.startActivityForResult(ImageGridActivity.newIntent(mContext, ezImageMax, adapter.getDataSize(), adapter.getmDatas()), MUTIL_FROM_PICTURE);
            } else {
                mActivity.startActivityForResult(ImageGridActivity.newIntent(mContext, ezImageMax, 0, null), MUTIL_FROM_PICTURE);
            }
        }
    }

    /**
     * image_flag 1 selects single mode and anything else grid mode; edit true replaces the grid
     * contents while edit false appends to them.
     */
    public void setImages(List<EZDrupalAttachment> images, int image_flag, boolean edit) {
        if (image_flag == 1) {
            mDtas.clear();

            // mDtas is already cleared before this check, so a call in the wrong mode or with an
            // empty list leaves the picker with no attachments.
            if (singleImage == null) {
                return;
            }

            if (images.size() == 0) {
                return;
            }

            // The first attachment's URL is classified: "http" loads directly, "public" is
            // rewritten to IMAGE_URL plus everything after its ninth character and written back so
            // mDtas keeps the full URL, and anything else is treated as a local file path.
            if (images.get(0).getUrl().contains("http")) {
                singleImage.setImageURI(Uri.parse(images.get(0).getUrl()));
            } else if (images.get(0).getUrl().contains("public")) {
                singleImage.setImageURI(Uri.parse(EZGlobalProperties.IMAGE_URL + images.get(0).getUrl().substring(9)));
                images.get(0).setUrl(EZGlobalProperties.IMAGE_URL + images.get(0).getUrl().substring(9));
            } else {
                singleImage.setImageURI(Uri.fromFile(new File(images.get(0).getUrl())));
            }
            mDtas.addAll(images);
        } else {
            if (mutilImage == null) {
                return;
            }
            if (!edit) {
                List<String> paths = new ArrayList<>();
                for (EZDrupalAttachment attachment:images){
                    String url = attachment.getUrl();
                    // Rewriting the attachment in place means mDtas and the adapter hold the same
                    // absolute URL, which getDrupalImagePickerAttachments later checks for "http".
                    if (url.contains("public")) {
                        url = EZGlobalProperties.IMAGE_URL + attachment.getUrl().substring(9);
                        attachment.setUrl(url);
                    }
                    paths.add(url);
                }
                // adapter exists only after the first layout pass; until then the paths wait in
                // pendingPaths.
                if (adapter != null) {
                    adapter.updateItems(paths);
                } else if (pendingPaths != null) {
                    pendingPaths.addAll(paths);
                } else {
                    pendingPaths = paths;
                }
                mDtas.addAll(images);
            } else {
                List<String> paths = new ArrayList<>();
                for (EZDrupalAttachment attachment:images){
                    String url = attachment.getUrl();
                    if (url.contains("public")) {
                        url = EZGlobalProperties.IMAGE_URL + attachment.getUrl().substring(9);
                        attachment.setUrl(url);
                    }
                    paths.add(url);
                }
                // In edit mode pendingPaths is overwritten rather than appended, matching the
                // replace semantics of updateItemsAndClean.
                if (adapter == null) {
                    pendingPaths = paths;
                } else {
                    adapter.updateItemsAndClean(paths);
                }
                mDtas.clear();
                mDtas.addAll(images);
            }
        }
    }


    /*
    *
    * 拍照,相册选择是否显示
    * */
    public void setEzShowAdd(boolean showAdd) {
        // Forwarded to the adapter when it exists; before the first layout the field alone is
        // enough because the adapter is built from it.
        this.ezShowAdd = showAdd;
        if (adapter != null) {
            adapter.setShowAdd(showAdd);
        }
    }

    /**
     * Needs the adapter to exist, so it must run after the first layout pass; mDtas and the
     * adapter are trimmed at the same position to stay aligned.
     */
    public void removeMutilImage(int position) {
        if (mDtas.get(position).getUrl().contains("http")) {
            mDtas.remove(position);
        } else {
            mDtas.remove(position);
        }
        adapter.removeData(position);
    }

    /**
     * 本地图片 update 为 0，网络图片 update 为 2
     */
    public List<EZDrupalAttachment> getDrupalImagePickerAttachments() {
        // Returns new objects, so changing them does not affect mDtas. Entries without "http" are
        // local files marked UPDATE_ADD and named after their file; remote entries are marked
        // UPDATE_KEEP and keep their fid.
        List<EZDrupalAttachment> attachments = new ArrayList<>();
        if (ezImageMax == 1) {

            // Single mode looks only at the first attachment, and exactly one of the two checks
            // below matches it.
            if (mDtas.size() != 0) {
                if (!mDtas.get(0).getUrl().contains("http")) {
                    EZDrupalAttachment drupalImagePickerAttachment = new EZDrupalAttachment();
                    String img = mDtas.get(0).getUrl();
                    drupalImagePickerAttachment.setUrl(img);
                    drupalImagePickerAttachment.setName(new File(mDtas.get(0).getUrl()).getName());
                    drupalImagePickerAttachment.setUpdate(EZDrupalAttachment.UPDATE_ADD);
                    attachments.add(drupalImagePickerAttachment);
                }
            }

            if (mDtas.size() != 0) {
                if (mDtas.get(0).getUrl().contains("http")) {
                    EZDrupalAttachment drupalImagePickerAttachment = new EZDrupalAttachment();

                    drupalImagePickerAttachment.setUrl(mDtas.get(0).getUrl());
                    // The name runs from the last slash inclusive, so a URL ending in
                    // /photos/cat.png gives "/cat.png".
                    drupalImagePickerAttachment.setName(mDtas.get(0).getUrl().substring(mDtas.get(0).getUrl().lastIndexOf("/")));
                    drupalImagePickerAttachment.setUpdate(EZDrupalAttachment.UPDATE_KEEP);
                    drupalImagePickerAttachment.setFid(mDtas.get(0).getFid());

                    attachments.add(drupalImagePickerAttachment);
                }
            }
        } else {
            // Grid mode converts every attachment in display order, so the output order matches
            // the grid.
            for (EZDrupalAttachment mDdta : mDtas) {
                EZDrupalAttachment mItem = new EZDrupalAttachment();
                if (mDdta.getUrl().contains("http")) {
                    mItem.setUrl(mDdta.getUrl());
                    mItem.setName(mDdta.getUrl().substring(mDdta.getUrl().lastIndexOf("/")));
                    mItem.setFid(mDdta.getFid());
                    mItem.setUpdate(EZDrupalAttachment.UPDATE_KEEP);
                } else {
                    mItem.setUpdate(EZDrupalAttachment.UPDATE_ADD);

                    String img = mDdta.getUrl();
                    mItem.setUrl(img);
                    mItem.setName(new File(mDdta.getUrl()).getName());
                }

                attachments.add(mItem);
            }
        }

        return attachments;

    }

    /**
     * Shows the add icon again and drops the attachment at position, which in single mode is
     * normally 0.
     */
    public void removeSingleImage(int position) {
        singleImage.setImageResource(addIcon);
        mDtas.remove(position);
    }

    /**
     * Counts mDtas, so in grid mode it includes images loaded through setImages but not paths
     * still waiting in pendingPaths, which are counted too since mDtas is filled in the same call.
     */
    public int getImageSize() {
        return mDtas.size();
    }
}
