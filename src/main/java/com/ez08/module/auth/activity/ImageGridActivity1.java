/*
 * Shows every image from the device albums in a grid, newest first, and returns the tapped image's
 * path. Intent extras give a maximum count, a number and paths already chosen; items whose path is
 * in that list start selected. AlbumHelper supplies the buckets. While alive the activity is on
 * the EventBus and shows a "most N images" message for each ImageMaxEvent, unregistering in
 * onDestroy. A tap sets result code 136 with the path under "paths" and finishes.
 */
package com.ez08.module.auth.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ez08.module.auth.adapter.ImageGridAdapter1;
import com.ez08.module.zone.model.ImageBucket;
import com.ez08.module.zone.model.ImageItem;
import com.ez08.module.zone.model.ImageMaxEvent;
import com.ez08.module.zone.tools.AlbumHelper;
import com.ez08.tools.SystemUtils;

import de.greenrobot.event.EventBus;

import ez08.com.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class ImageGridActivity1 extends AppCompatActivity implements View.OnClickListener { 
	GridView mGridview;
    ImageGridAdapter1 adapter; 
	AlbumHelper helper; 
	List<ImageBucket> imageBuckets;
	List<ImageItem> dataList;
	/**
	 * Static, so it outlives this activity; initData replaces it with a fresh decode each time it
	 * runs.
	 */
	public static Bitmap bimap ;
	
	public static final String EXTRA_IMAGE_LIST = "imagelist";
	private List<String> list;
	private int number;
	private int  maxImages;
	@Override 
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.activity_image_grid1);
		findViewById();
		Intent intent = getIntent();
		// Missing extras default to 0; a null initImage list leaves every item unselected.
		maxImages = intent.getIntExtra("ezMaxImages", 0);
		number = intent.getIntExtra("number", 0);
		list = intent.getStringArrayListExtra("initImage");
		helper = AlbumHelper.getHelper(); 
		helper.init(getApplicationContext()); 	   
		// Paired with unregister in onDestroy; without it EventBus would keep referencing the
		// finished activity.
		EventBus.getDefault().register(this);
		initData();
		initView(); 
	} 
	private void findViewById() {
		mGridview = (GridView) findViewById(R.id.gridview);
		RelativeLayout goBack = (RelativeLayout) findViewById(R.id.btn_go_back);
		goBack.setVisibility(View.VISIBLE);
		goBack.setOnClickListener(this);
		TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
		findViewById(R.id.img_add).setVisibility(View.GONE);
		toolbarTitle.setText("相机图库");
	}
	public void onEventMainThread(ImageMaxEvent event){
		SystemUtils.show_msg(this,"最多选择"+maxImages+"张图片");
	}
	/** 
	 * 初始化数据 
	 */
	private void initData() { 
		imageBuckets = helper.getImagesBucketList(true);
		dataList = new LinkedList<>();

		for(ImageBucket bucket : imageBuckets){
			for(ImageItem mbItem : bucket.imageList){
				// Each item is reset first, so only paths in the initImage list end up marked,
				// whatever flag the item carried before.
				mbItem.isSelected = false;
				if(list !=null && list.contains(mbItem.imagePath)){
					mbItem.isSelected = true;
				}
				dataList.add(mbItem);
			}
		}

		bimap = BitmapFactory.decodeResource(
				getResources(),
				ez08.com.R.drawable.icon_addpic_unfocused);
	} 
	 
	/** 
	 * 初始化View 
	 */
	private void initView(){ 
		mGridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// Sorts by imageTime descending: times 300, 100, 200 become 300, 200, 100; equal times
		// keep their order because Collections.sort is stable.
		Collections.sort(dataList,new Comparator<ImageItem>() {
			public int compare(ImageItem t, ImageItem i) {
				if (t.imageTime > i.imageTime) {
					return -1;
				} else if (t.imageTime < i.imageTime) {
					return 1;
				} else {
					return 0;
				}
			}
		});
		adapter = new ImageGridAdapter1(ImageGridActivity1.this, dataList,maxImages,number);
		mGridview.setAdapter(adapter); 

		mGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                ImageItem imageItem = adapter.getItem(position);
                Intent intent = new Intent();
                intent.putExtra("paths",imageItem.imagePath);
                // Only the single tapped path is returned, even though the adapter is given
                // maxImages and number.
                setResult(136,intent);
                finish();
            }
        });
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
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onClick(View v) {
		int i = v.getId();
		if (i == R.id.btn_go_back) {
			finish();
		}
	}
}
