/*
 * Shows a placeholder usage-agreement screen: onCreate builds one TextView holding a fixed Chinese
 * note and makes it the whole content view, with no layout resource.
 */
package com.ez08.module.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

public class UseContractActivity extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView tips = new TextView(this);
        String text = "这是一个使用协议界面具体内容，由业务工程实现，测试人员看这不是bug噢";
        tips.setText(text);
        setContentView(tips);
    }
}
