/*
 * Builds a tab bar of up to five fragment tabs entirely from layout XML attributes when the view
 * is inflated. The two-argument constructor stores the context and runs initEZFragmentTabHost,
 * which binds the host to the activity's support FragmentManager and the realtabcontent container,
 * splits the comma-separated eztext and fragmentname attributes, and adds one tab per label. Each
 * tab's indicator comes from getIndicatoreView, which inflates home_indicator and fills in the
 * label and the matching ezimageidN drawable. The context must be a FragmentActivity, and one
 * index ties together a label, a fragment class name and an image attribute.
 */
package com.ez08.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ez08.com.R;

/**
 * Although this class is itself a FragmentTabHost, the tabs are set up on mTabHost, the host found
 * by id in initEZFragmentTabHost.
 */
public class EZFragmentTabHost extends  FragmentTabHost{

    private FragmentTabHost mTabHost;
    private FragmentManager mFragmentManager;
    private Context context;
    private CharSequence text;

    public EZFragmentTabHost(Context context) {
        this(context, null);
    }
    public EZFragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Must be assigned before initEZFragmentTabHost runs, because getIndicatoreView inflates
        // every indicator through this field.
        this.context =context;
        initEZFragmentTabHost(context, attrs);
    }

    public void initEZFragmentTabHost(Context context, AttributeSet attrs) {
        //第一步：Activity中初始化FragmentTabHost
        mFragmentManager = ((FragmentActivity)context).getSupportFragmentManager();
        // A view's findViewById also checks the view itself, so this resolves when this host (or a
        // child host) carries the id android.R.id.tabhost; the cast and the setup call below
        // depend on that.
        mTabHost = (FragmentTabHost) this.findViewById(android.R.id.tabhost);

        //第二步：为FragmentHost设置布局
        mTabHost.setup(context, mFragmentManager, R.id.realtabcontent);
        // Passing null removes the divider drawn between tab indicators.
        mTabHost.getTabWidget().setDividerDrawable(null);

        /**
         * 第三步：为FragmentHost添加Tab
         */
        TypedArray typedArray  = context.obtainStyledAttributes(attrs, R.styleable.EZFragmentTabHost);

        // Both attributes are read as parallel comma-separated lists: label i, fragment class name
        // i and image attribute ezimageid(i+1) make up one tab.
        String eztext = typedArray.getString(R.styleable.EZFragmentTabHost_eztext);
        String ezfragmentname = typedArray.getString(R.styleable.EZFragmentTabHost_fragmentname);

        //判断字符串为null 的处理
        if(eztext == null){
            text ="";
        }else {
            // String.split drops trailing empty strings, so "A,B" gives two labels, while a value
            // made only of commas such as ",," gives an empty array and takes the early return
            // below.
            String[] strtext = eztext.split(",");
            // fragmentname needs at least as many entries as the tabs built; a shorter list throws
            // ArrayIndexOutOfBoundsException inside the try blocks below, where it is caught and
            // printed.
            String[] strfragmentname = ezfragmentname.split(",");

            if(strtext.length == 0){
                // Recycled here too because this return skips the recycle at the end; a TypedArray
                // must be released after use.
                typedArray.recycle();
                return ;
            }else if(strtext.length == 1){
                // Each image attribute is cast to StateListDrawable, so it must reference a
                // selector drawable; an attribute that is not set yields null and leaves the tab
                // image empty.
                StateListDrawable d1 =(StateListDrawable) typedArray.getDrawable(R.styleable.EZFragmentTabHost_ezimageid1);


                View indicator1 = getIndicatoreView(strtext[0],R.layout.home_indicator,d1);

                try {
                    // Class.forName needs a fully qualified fragment class name; if the lookup
                    // fails the exception is printed and this tab is not added.
                    mTabHost.addTab(mTabHost.newTabSpec(strtext[0]).setIndicator(indicator1), Class.forName(strfragmentname[0]), null);
                } catch (Exception e ){
                    e.printStackTrace();
                }
            }else if(strtext.length >= 2 && strtext.length<3){
                StateListDrawable d1 =(StateListDrawable) typedArray.getDrawable(R.styleable.EZFragmentTabHost_ezimageid1);
                StateListDrawable d2 =(StateListDrawable) typedArray.getDrawable(R.styleable.EZFragmentTabHost_ezimageid2);

                View indicator1 = getIndicatoreView(strtext[0],R.layout.home_indicator,d1);
                View indicator2 = getIndicatoreView(strtext[1],R.layout.home_indicator,d2);
                try {
                    // Tabs are added in label order, so if one class name fails to resolve, the
                    // tabs before it stay and the ones after it are skipped.
                    mTabHost.addTab(mTabHost.newTabSpec(strtext[0]).setIndicator(indicator1), Class.forName(strfragmentname[0]), null);
                    mTabHost.addTab(mTabHost.newTabSpec(strtext[1]).setIndicator(indicator2), Class.forName(strfragmentname[1]), null);
                } catch (Exception e ){
                    e.printStackTrace();
                }
            }else if(strtext.length >= 3 && strtext.length<4){
                StateListDrawable d1 =(StateListDrawable) typedArray.getDrawable(R.styleable.EZFragmentTabHost_ezimageid1);
                StateListDrawable d2 =(StateListDrawable) typedArray.getDrawable(R.styleable.EZFragmentTabHost_ezimageid2);
                StateListDrawable d3 =(StateListDrawable) typedArray.getDrawable(R.styleable.EZFragmentTabHost_ezimageid3);


                View indicator1 = getIndicatoreView(strtext[0],R.layout.home_indicator,d1);
                View indicator2 = getIndicatoreView(strtext[1],R.layout.home_indicator,d2);
                View indicator3 = getIndicatoreView(strtext[2],R.layout.home_indicator,d3);
                try {
                    mTabHost.addTab(mTabHost.newTabSpec(strtext[0]).setIndicator(indicator1), Class.forName(strfragmentname[0]), null);
                    mTabHost.addTab(mTabHost.newTabSpec(strtext[1]).setIndicator(indicator2), Class.forName(strfragmentname[1]), null);
                    mTabHost.addTab(mTabHost.newTabSpec(strtext[2]).setIndicator(indicator3), Class.forName(strfragmentname[2]), null);
                } catch (Exception e ){
                    e.printStackTrace();
                }
            }else if(strtext.length >= 4 && strtext.length<5){
                StateListDrawable d1 =(StateListDrawable) typedArray.getDrawable(R.styleable.EZFragmentTabHost_ezimageid1);
                StateListDrawable d2 =(StateListDrawable) typedArray.getDrawable(R.styleable.EZFragmentTabHost_ezimageid2);
                StateListDrawable d3 =(StateListDrawable) typedArray.getDrawable(R.styleable.EZFragmentTabHost_ezimageid3);
                StateListDrawable d4 =(StateListDrawable) typedArray.getDrawable(R.styleable.EZFragmentTabHost_ezimageid4);


                View indicator1 = getIndicatoreView(strtext[0],R.layout.home_indicator,d1);
                View indicator2 = getIndicatoreView(strtext[1],R.layout.home_indicator,d2);
                View indicator3 = getIndicatoreView(strtext[2],R.layout.home_indicator,d3);
                View indicator4 = getIndicatoreView(strtext[3],R.layout.home_indicator,d4);
                try {
                    mTabHost.addTab(mTabHost.newTabSpec(strtext[0]).setIndicator(indicator1), Class.forName(strfragmentname[0]), null);
                    mTabHost.addTab(mTabHost.newTabSpec(strtext[1]).setIndicator(indicator2), Class.forName(strfragmentname[1]), null);
                    mTabHost.addTab(mTabHost.newTabSpec(strtext[2]).setIndicator(indicator3), Class.forName(strfragmentname[2]), null);
                    mTabHost.addTab(mTabHost.newTabSpec(strtext[3]).setIndicator(indicator4), Class.forName(strfragmentname[3]), null);
                } catch (Exception e ){
                    e.printStackTrace();
                }
            }else if(strtext.length >= 5){
                StateListDrawable d1 =(StateListDrawable) typedArray.getDrawable(R.styleable.EZFragmentTabHost_ezimageid1);
                StateListDrawable d2 =(StateListDrawable) typedArray.getDrawable(R.styleable.EZFragmentTabHost_ezimageid2);
                StateListDrawable d3 =(StateListDrawable) typedArray.getDrawable(R.styleable.EZFragmentTabHost_ezimageid3);
                StateListDrawable d4 =(StateListDrawable) typedArray.getDrawable(R.styleable.EZFragmentTabHost_ezimageid4);
                StateListDrawable d5 =(StateListDrawable) typedArray.getDrawable(R.styleable.EZFragmentTabHost_ezimageid5);


                View indicator1 = getIndicatoreView(strtext[0],R.layout.home_indicator,d1);
                View indicator2 = getIndicatoreView(strtext[1],R.layout.home_indicator,d2);
                View indicator3 = getIndicatoreView(strtext[2],R.layout.home_indicator,d3);
                View indicator4 = getIndicatoreView(strtext[3],R.layout.home_indicator,d4);
                View indicator5 = getIndicatoreView(strtext[4],R.layout.home_indicator,d5);
                try {
                    mTabHost.addTab(mTabHost.newTabSpec(strtext[0]).setIndicator(indicator1), Class.forName(strfragmentname[0]), null);
                    mTabHost.addTab(mTabHost.newTabSpec(strtext[1]).setIndicator(indicator2), Class.forName(strfragmentname[1]), null);
                    mTabHost.addTab(mTabHost.newTabSpec(strtext[2]).setIndicator(indicator3), Class.forName(strfragmentname[2]), null);
                    mTabHost.addTab(mTabHost.newTabSpec(strtext[3]).setIndicator(indicator4), Class.forName(strfragmentname[3]), null);
                    mTabHost.addTab(mTabHost.newTabSpec(strtext[4]).setIndicator(indicator5), Class.forName(strfragmentname[4]), null);
                } catch (Exception e ){
                    e.printStackTrace();
                }
            }
        }

        // Reached whenever the early return is not taken, including when eztext is absent.
        typedArray.recycle();

    }

    /**
     * Inflates a new indicator with no parent for each tab; the layout must contain views with the
     * ids tabText and tabImg, because both lookups are cast and used directly.
     */
    private View getIndicatoreView(String name, int layout,Drawable drawable){

        final View v = LayoutInflater.from(context).inflate(layout,null);
        //加载自定义的布局文件
        TextView tv = (TextView) v.findViewById(R.id.tabText);
        tv.setText(name);


        ImageView iv = (ImageView) v.findViewById(R.id.tabImg);
        iv.setImageDrawable(drawable);

        return v;
    }

}
