/*
 * Lets the user pick a text size on a seven-tick slider and previews it on a sample text view. The
 * slider index is tied to the theme setting by an offset of 3: the thumb starts at the current
 * theme plus 3, and each change stores the index minus 3 back through ThemeUtils. For example, a
 * theme value of 0 puts the thumb on index 3.
 */
package com.ez08.module.auth.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ez08.tools.ThemeUtils;
import com.ez08.view.custom.EzSliderBar;

import ez08.com.R;

@SuppressWarnings("ALL")
public class TextSizeActivity extends AppCompatActivity implements View.OnClickListener {

    ImageView img_back;
    EzSliderBar sliderBar;
    TextView text;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied before setContentView so that the inflated views pick up the current theme.
        ThemeUtils.setTheme(this);
        setContentView(R.layout.activity_textsize);
        img_back= (ImageView) findViewById(R.id.img_back);
        sliderBar= (EzSliderBar) findViewById(R.id.bar);
        text= (TextView) findViewById(R.id.aa);
        sliderBar.setTickCount(7)
                 .setTickHeight(30)
                 .setBarColor(Color.GRAY)
                 .setTextColor(Color.BLACK)
                 .setTextPadding(50)
                 .setTextSize(40)
                 .setThumbRadius(40)
                 .setThumbColorNormal(Color.WHITE)
                 .setThumbColorPressed(Color.WHITE)
                 .setThumbIndex(ThemeUtils.getTheme()+3)
                 .withAnimation(false)
                 .applay();

        img_back.setOnClickListener(this);
        sliderBar.setOnSliderBarChangeListener(new EzSliderBar.OnSliderBarChangeListener() {
            @Override
            public void onIndexChanged(EzSliderBar rangeBar, int index) {
                setSize(index);
                ThemeUtils.updateTheme(index-3);
            }
        });

    }

    @Override
    public void onClick(View view) {
        finish();
    }


    public void setSize(int index){
       // The size grows by 2sp per tick from 12sp, so index 0 gives 12sp and index 3 gives 18sp.
       text.setTextSize(TypedValue.COMPLEX_UNIT_SP,12+(index*2));
    }
}
