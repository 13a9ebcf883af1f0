package com.ez08.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.ez08.tools.ThemeUtils;

import ez08.com.R;

/**
 * 字体预览：按“字体大小”里选的档位（-3..3）显示一段文字，字号与 TextSizeActivity 的预览一致
 */
public class TextViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.setTheme(this);
        setContentView(R.layout.activity_text_view);
        TextView title = (TextView) findViewById(R.id.toolbar_title);
        title.setText("字体预览");
        findViewById(R.id.btn_go_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView text = (TextView) findViewById(R.id.text_preview);
        int index = ThemeUtils.getTheme() + 3;
        if (index < 0 || index > 6) {
            index = 3;
        }
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12 + (index * 2));
    }
}
