/*
 * Collects a name and an ID-card number and checks that both are present and that the name has at
 * most nine characters. It then builds an identity-verification URL from the current uid and the
 * two values, passes it inside a MapItem to EZZhiMaWebViewActivity, and closes itself.
 */
package com.ez08.module.auth.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ez08.activity.EZZhiMaWebViewActivity;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.tools.DiaLogProgressUtils;
import com.ez08.tools.MapItem;
import com.ez08.tools.SystemUtils;
import com.ez08.view.MyDelEditetext;

import ez08.com.R;

public class NameAndIdCardActivity extends AppCompatActivity implements View.OnClickListener{
	private TextView toolbar_title;
	private RelativeLayout back;
	private MyDelEditetext nameEdit;
	private MyDelEditetext idCardEdit;
	private DiaLogProgressUtils dialogUtils;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_idcard);
		Button btn = (Button) findViewById(R.id.load_btn_new);
		nameEdit= (MyDelEditetext) findViewById(R.id.name);
		idCardEdit= (MyDelEditetext) findViewById(R.id.idcard);
		btn.setOnClickListener(this);
		back = (RelativeLayout) findViewById(R.id.btn_go_back);
		back.setOnClickListener(this);
		back.setVisibility(View.VISIBLE);
		toolbar_title=(TextView) findViewById(R.id.toolbar_title);
		toolbar_title.setText("芝麻认证");
		toolbar_title.setVisibility(View.VISIBLE);
		// The 100 ms delay lets the name field attach before the soft keyboard is requested.
		nameEdit.postDelayed(new Runnable() {
					@Override
					public void run() {
						showSoftInput(nameEdit);
					}
				}, 100);
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.load_btn_new){   //确定按钮
			String text=nameEdit.getText().toString();
			if(TextUtils.isEmpty(text)){
				SystemUtils.show_msg(this,"名称不能为空!");
			}else{
				String nickName=text;
				if ((nickName != null) && (nickName.length() != 0)) {  //名称判定
					// The length is counted in UTF-16 chars, so nine Chinese characters pass and a
					// tenth is rejected.
					if(nickName.length()>9){
						SystemUtils.show_msg(this,"最多支持9个字符");

					}else{
						String idcard=idCardEdit.getText().toString();
						if(TextUtils.isEmpty(idcard)){
							SystemUtils.show_msg(this,"身份证不能为空");
						}else {
							// The host comes from a string resource. The name and certificate
							// number go through Uri.encode, so "A B" becomes "A%20B"; the uid is
							// inserted as is.
							final MapItem item = new MapItem();
							item.getMap().put("field_article_url",
									"http://"+getString(R.string.zhima_host)+"/zmxy/zmop/zmxy.php?uid=" + EzAuthHelper.getEZDrupalUser().getUid() +
											"&name=" + Uri.encode(nickName)+
											"&certNo="+Uri.encode(idcard));
							item.getMap().put("title", "芝麻认证");
							Intent intent=new Intent(this,EZZhiMaWebViewActivity.class);
							// The web view activity reads the page URL and title from the map keys
							// "field_article_url" and "title" under the extra "ezAction".
							intent.putExtra("ezAction",item);
							startActivity(intent);
							// Finishing here means that pressing back in the web view does not
							// return to this form.
							finish();

						}
					}
				}
			}
		}else if(v.getId()==R.id.btn_go_back){   //返回按钮
			finish();
		}
	}

    /**
	 * 获取输入焦点
	 */
	public void showSoftInput(View view) {
		InputMethodManager imm = (InputMethodManager)
				view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, 0);
	}

}
