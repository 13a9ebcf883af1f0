/*
 * Image-picker style row that keeps a list of selected image paths and accepts its content as a
 * JSON array of strings. setContentData turns the array into a String array and hands it to
 * setImages. getImageUri returns the current path list as an array. Child views are set up through
 * initViews when the view is attached to a window, except in the layout editor.
 */
package com.ez08.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class FetchImageView extends LinearLayout implements EZImageNodeView, EzCustomView {

    public static final String KEY_SELECTED_PATH = "selectedPath";

    public static final String KEY_MAX_NUM = "maxNum";

    private Context mContext;
    private LinearLayout.LayoutParams lp;

    public int CODE_FETCH_IMG = 100;


    private HorizontalScrollView mHsv;

    private LinearLayout llContainer;

    private TextView txtNum;
    private TextView txtDelete;
    private TextView txtAdd;

    /**
     * Upper limit shown in the counter text; it is 9 unless setEzMaxImagesNumber changes it.
     */
    private int maxNum = 9;

    private OnImageDelListener mDelListener;

    private List<String> mPath = new ArrayList<String>();

    public FetchImageView(Context context) {
        super(context);
        mContext = context;
    }

    public FetchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!isInEditMode()) {
            initViews();
        }
    }

    private void initViews() {
    }

    @Override
    public void setEzMaxImagesNumber(int maxNum) {
        this.maxNum = maxNum;
        // Builds the children on demand when this is called before the view has been attached.
        if (txtNum == null) {
            initViews();
        }
        txtNum.setText("0/" + maxNum);
    }
    public int getEzMaxImagesNumber(){
        return maxNum;
    }


    @Override
    public String[] getImageUri() {
        // Returns a fresh array on each call, so changing the array does not change mPath.
        return mPath.toArray(new String[0]);
    }

    @Override
    public void setImages(String[] urls) {

    }

    @Override
    public void setContentData(Object data) {
        // Data that is not a JSONArray throws ClassCastException, and null is skipped. An element
        // that can't be read as a string is logged and left null in the array.
        JSONArray arrays=(JSONArray)data;
        if(arrays!=null){
            String[] datas=new String[arrays.length()];
            for(int i=0;i<arrays.length();i++) {
                try {
                    datas[i] = arrays.getString(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (datas!=null){
                setImages(datas);
            }
        }
    }

    public static interface OnImageDelListener {
        void onImageDel(String path);
    }

    public void setOnImageDelListener(OnImageDelListener l) {
        mDelListener = l;
    }

}
