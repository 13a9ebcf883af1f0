/*
 * Lets the user pick up to a set number of photos from the device albums and returns compressed
 * copies of their paths. AlbumHelper supplies the image buckets. Every image goes into one grid
 * sorted newest first, and a drop-down of buckets switches the grid to a single album. Selection
 * changes arrive as EventBus events that update both the adapter and the ordered path list mPaths,
 * which onClick turns into the "paths" result. initView must run before initData, because initData
 * fills the adapter that initView creates.
 */
package com.ez08.module.zone.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ez08.module.zone.adapter.ImageBucketAdapter;
import com.ez08.module.zone.adapter.ImageGridAdapter;
import com.ez08.module.zone.model.ImageBucket;
import com.ez08.module.zone.model.ImageDeleteEvent;
import com.ez08.module.zone.model.ImageItem;
import com.ez08.module.zone.model.ImageMaxEvent;
import com.ez08.module.zone.model.ImageSelectEvent;
import com.ez08.module.zone.tools.AlbumHelper;
import com.ez08.module.zone.tools.BitmapZoom;
import com.ez08.tools.SystemUtils;

import de.greenrobot.event.EventBus;

import ez08.com.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class ImageGridActivity extends AppCompatActivity implements android.view.View.OnClickListener {
    ImageGridAdapter adapter; // 自定义的适配器
    AlbumHelper helper;
    GridView mGridview;
    /**
     * Paths chosen so far, in selection order; this list is what confirm returns.
     */
    private LinkedList<String> mPaths;
    private TextView txtRight;
    private ImageView imgSanJiao;
    private PopupWindow window;
    private List<ImageBucket> imageBuckets;
    /**
     * Limit from "ezMaxImages"; it is passed to the grid adapter and shown in the limit message.
     */
    private int maxImages;
    private int number;
    /**
     * Static, so it is shared by every instance; onCreate resets it to 0 and initData sets it to
     * the number of preselected paths.
     */
    public static int selectTotal;
    /**
     * Static bitmap, decoded in initData from the add-picture drawable.
     */
    public static Bitmap bimap;
    private List<String> list;
    private View toolbar;
    private TextView toolbarTitle;
    private View rootView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_grid);
        // Registered here and unregistered in onDestroy.
        EventBus.getDefault().register(this);
        initIntent();
        initView();
        // mPaths must exist before initData, which appends the preselected paths to it.
        mPaths = new LinkedList<String>();
        selectTotal = 0;
        helper = AlbumHelper.getHelper();
        helper.init(getApplicationContext());
        initData();
    }

    protected void initIntent() {
        Intent intent = getIntent();
        // Missing extras give 0 for both numbers and null for the list.
        maxImages = intent.getIntExtra("ezMaxImages", 0);
        number = intent.getIntExtra("number", 0);
        list = intent.getStringArrayListExtra("initImage");
    }

    public static Intent newIntent(Context context, int ezMaxImages, int number, List<String> list) {
        Intent mIntent = new Intent(context, ImageGridActivity.class);
        mIntent.putExtra("ezMaxImages", ezMaxImages);
        mIntent.putExtra("number", number);
        mIntent.putExtra("initImage", (Serializable) list);
        return mIntent;
    }

    /**
     * Runs on the main thread because it shows a message, which includes maxImages.
     */
    public void onEventMainThread(ImageMaxEvent event) {
        SystemUtils.show_msg(this, "最多选择" + maxImages + "张图片");
    }

    /**
     * The adapter flag and mPaths change together, so the grid and the returned list stay in step.
     */
    public void onEvent(ImageSelectEvent event) {
        adapter.updateSelectState(event.getIndex(), true);
        mPaths.add(event.getPath());
    }

    public void onEvent(ImageDeleteEvent event) {
        adapter.updateSelectState(event.getIndex(), false);
        // Removes the first equal path string; a path that is not in the list leaves it unchanged.
        mPaths.remove(event.getPath());
    }

    /**
     * 初始化数据
     */
    private void initData() {

        // Items are reset to unselected here. dataList holds the same ImageItem objects as the
        // buckets, so marks made in the loop below show in the grid.
        imageBuckets = helper.getImagesBucketList(true);
        final List<ImageItem> dataList = new LinkedList<>();
        for (ImageBucket bucket : imageBuckets) {
            List<ImageItem> items = bucket.imageList;
            for (ImageItem item : items) {
                item.isSelected = false;
                dataList.add(item);
            }
        }
        if (list != null) {
            // Each preselected path is appended to mPaths even if no album image has it. The inner
            // marking pass gives the same result for every id: it flags the items whose imagePath
            // is in list.
            for (String id : list) {
                for (ImageBucket bucket : imageBuckets) {
                    List<ImageItem> items = bucket.imageList;
                    for (ImageItem item : items) {
                        item.isSelected = false;
                        if (list.contains(item.imagePath)) {
                            item.isSelected = true;
                        }
                    }
                }

                mPaths.add(id);
            }
        }
        // When list is null this is 0.
        selectTotal = mPaths.size();
        bimap = BitmapFactory.decodeResource(
                getResources(),
                R.drawable.icon_addpic_unfocused);
        // Newest images first
        Collections.sort(dataList, new Comparator<ImageItem>() {
            @Override
            public int compare(ImageItem imageItem, ImageItem t1) {
                // Compares instead of subtracting, so large time values cannot overflow; times 200
                // and 100 sort as 200, then 100.
                if (imageItem.imageTime > t1.imageTime) return -1;
                else if (imageItem.imageTime < t1.imageTime) return 1;
                return 0;
            }
        });

        adapter.addItems(dataList);

    }

    protected void initView() {
        mGridview = (GridView) findViewById(R.id.gridview);
        toolbar = findViewById(R.id.toolbar);
        RelativeLayout goBack = (RelativeLayout) findViewById(R.id.btn_go_back);
        goBack.setVisibility(View.VISIBLE);
        goBack.setOnClickListener(this);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        RelativeLayout newChat = (RelativeLayout) findViewById(R.id.btn_new_chat);
        newChat.setVisibility(View.VISIBLE);
        txtRight = (TextView) findViewById(R.id.txt_right);
        txtRight.setVisibility(View.VISIBLE);
        imgSanJiao = (ImageView) findViewById(R.id.img_sanjiao);
        rootView = findViewById(R.id.root);
        imgSanJiao.setOnClickListener(this);
        newChat.setOnClickListener(this);
        toolbarTitle.setText("相机图库");
        toolbarTitle.setOnClickListener(this);
        // A transparent selector, so tapped cells show no highlight.
        mGridview.setSelector(new ColorDrawable(0));
        // Built with the limit read in initIntent, which is why initIntent runs first.
        adapter = new ImageGridAdapter(this, maxImages);
        txtRight.setText("完成");
        mGridview.setAdapter(adapter);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Redraws the grid when the user comes back to this screen.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The popup is dismissed before the activity goes, so its window is not left attached.
        if (window != null) {
            window.dismiss();
            window = null;
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_new_chat) {
            Intent intent = new Intent();
            ArrayList<String> imgs = new ArrayList<>();
            // Each path is compressed in order on the UI thread. When readPictureDegree reports a
            // nonzero angle, the image first goes through toturn1 with that angle. The compressed
            // paths go back under "paths" with result code 0x88.
            for (String id1 : mPaths) {
                int degree = BitmapZoom.readPictureDegree(id1);
                if (degree == 0) {
                    imgs.add(BitmapZoom.compress(this, id1));
                } else {
                    imgs.add(BitmapZoom.compress(this, BitmapZoom.toturn1(id1, degree)));
                }
            }
            intent.putExtra("paths", imgs);
            setResult(0x88, intent);
            finish();
        } else if (id == R.id.btn_go_back) {
            finish();
        } else if (id == R.id.toolbar_title || id == R.id.img_sanjiao) {
            // Clearing first restarts the rotation from 0, even if the last one had not finished.
            imgSanJiao.clearAnimation();
            startAnimation(imgSanJiao);
            showPopupWindow();
        }
    }

    /**
     * Does the same as tapping the title; it is public and takes a View, so a layout onClick
     * attribute can call it.
     */
    public void openDir(View view) {
        imgSanJiao.clearAnimation();
        startAnimation(imgSanJiao);
        showPopupWindow();

    }

    private void startAnimation(View view) {
        // Turns the arrow 180 degrees about its centre in 500 ms; fillAfter keeps it turned once
        // the animation ends.
        RotateAnimation animation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setFillAfter(true);
        animation.setDuration(500);
        view.setAnimation(animation);
    }

    private void endAnimation(View view) {
        // Turns the arrow back from 180 to 0, the reverse of startAnimation.
        RotateAnimation animation = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setFillAfter(true);
        animation.setDuration(500);
        view.setAnimation(animation);
    }

    public void showPopupWindow() {
        // The window is built on the first call only; later calls just show it again under the
        // toolbar.
        if (window != null) window.showAsDropDown(toolbar);
        else {
            window = new PopupWindow(this);
            View view = LayoutInflater.from(this).inflate(R.layout.list_dir1, null);
            window.setContentView(view);
            window.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setFocusable(true);
            window.setAnimationStyle(R.style.CustomDialogStyle);
            ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.popup_windows_bg));
            window.setBackgroundDrawable(dw);
            window.showAsDropDown(toolbar);
            window.setOutsideTouchable(true);
            // Every dismissal, including a touch outside the window, turns the arrow back.
            window.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    imgSanJiao.clearAnimation();
                    endAnimation(imgSanJiao);
                }
            });
            ListView listView = (ListView) view.findViewById(R.id.id_list_dir);
            // This local adapter shadows the field, which is why the listener below writes
            // ImageGridActivity.this.adapter.
            ImageBucketAdapter adapter = new ImageBucketAdapter(this, imageBuckets);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Picking a bucket makes its name the title and fills the grid with that
                    // bucket's images only.
                    toolbarTitle.setText(imageBuckets.get(position).bucketName);
                    ImageGridActivity.this.adapter.updateItems(imageBuckets.get(position).imageList);
                    window.dismiss();
                }
            });
        }
    }
}
