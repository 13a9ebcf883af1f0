/*
 * Edits one free-text diagnosis entry, with quick-insert phrase pickers. The launching Intent
 * supplies a dash-separated data string, the current content and an index. The first segment
 * becomes the title, and each later segment gets its own CharacterSelectorView whose clicks append
 * text to the input. Finishing returns the edited text with the same index under result code 102.
 */
package com.ex.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.OnClick;

import com.ex.app.R;
import com.ex.app.view.CharacterSelectorView;

public class EditDiagnoseInfoActivity extends BaseActivity {
    @Bind(R.id.txt_content) EditText txt_content;
    @Bind(R.id.linearlayout) LinearLayout linearLayout;
    private String data = "",content="";
    private int indext;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_diagnose_info);
        toolbar_right_txt.setVisibility(View.VISIBLE);
        toolbar_right_txt.setText("完成");
        Intent intent = getIntent();
        data = intent.getStringExtra("data");
        content = intent.getStringExtra("content");
        indext = intent.getIntExtra("index",0);
        // For example, "Diagnosis-A-B" gives the title "Diagnosis" and two selector views built
        // from "A" and "B"; a string with no dash gives no selectors.
        String[] strs = data.split("-");
        String title = data.split("-")[0];
        setCustomTitle(title);
        txt_content.setText(content);
        for (int i = 1;i<strs.length;i++){
            CharacterSelectorView selectorView = new CharacterSelectorView(this);
            selectorView.setContentData(strs[i]);
            linearLayout.addView(selectorView);
            selectorView.setOnStringClickListener(new CharacterSelectorView.OnStringClickListener() {
                @Override
                public void OnStringClick(String string) {
                    txt_content.setText(txt_content.getText() + string);
                    // Moves the cursor to the end, so the next inserted phrase follows the text
                    // just added.
                    txt_content.setSelection(txt_content.getText().toString().length());
                }
            });
        }
    }

    @OnClick({R.id.btn_go_next})
    public void myClick(View view){
        switch (view.getId()) {
            case  R.id.btn_go_next:
                Intent intent = new Intent();
                intent.putExtra("content",txt_content.getText().toString());
                // The index is returned unchanged so the caller can tell which entry this content
                // belongs to.
                intent.putExtra("index",indext);
                setResult(102,intent);
                finish();
                break;
        }
    }
}
