/*
 * Shows the current user's QR code and head photo. The uid is placed in a JSON action made of
 * target, uid and ezDataURL. That JSON is Base64-encoded and appended, together with the uid as
 * key, to a fixed download URL. ZXing then turns the whole string into a 200×200 QR bitmap. The
 * head-image URL is rewritten to the IMAGE_URL base when it points at a userapi path.
 */
package com.ez08.module.auth.activity;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ez08.drupal.EZDrupalAttachment;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.tools.EZGlobalProperties;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import ez08.com.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class QrCodeActivity extends AppCompatActivity implements View.OnClickListener {
	private RelativeLayout back;
	private TextView toolbar_title;
	SimpleDraweeView mHeadPhoto;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrcode);
		back = (RelativeLayout) findViewById(R.id.btn_go_back);
		back.setOnClickListener(this);
		back.setVisibility(View.VISIBLE);
		toolbar_title=(TextView) findViewById(R.id.toolbar_title);
		toolbar_title.setText("我的二维码");
		toolbar_title.setVisibility(View.VISIBLE);
		qrcode=(ImageView) findViewById(R.id.qcode);
		String url="http://192.168.76.214/drupal7/apk_down/14456";
		String key= EzAuthHelper.getUid();
		Map<String,String> map=new HashMap<String,String>();
		map.put("target", "userhome");
		map.put("uid", key);
		map.put("ezDataURL","/userapi/qz-items?uid="+key);
		// The JSON comes from a HashMap, so the key order inside the encoded action is not fixed.
		JSONObject jsonObject=new JSONObject(map);
		// NO_WRAP keeps the Base64 text on one line, so the query value has no line breaks. The
		// text is not URL-escaped, so any '+', '/' or '=' stays as it is.
		String action=new String(Base64.encode(jsonObject.toString().getBytes(),Base64.NO_WRAP));
		String code=url+"?key="+key+"&action="+action;
		System.out.println(code);
		qrcode.setImageBitmap(encodeAsBitmap(code.trim()));

		mHeadPhoto= (SimpleDraweeView) findViewById(R.id.userinfo_photo);
		//头像
		EZDrupalAttachment attachment=EzAuthHelper.getEZDrupalUser().getHeadImage();
		if(attachment!=null) {
			// Keeps only the last path segment and puts it after IMAGE_URL, so
			// ".../userapi/x/abc.jpg" becomes IMAGE_URL + "abc.jpg". The attachment object itself
			// is changed.
			if(attachment.getUrl().contains("userapi")){
				String fileName=attachment.getUrl().substring(attachment.getUrl().lastIndexOf("/")+1);
				attachment.setUrl(EZGlobalProperties.IMAGE_URL+fileName);
			}
			String uri = attachment.getUrl();
			mHeadPhoto.setImageURI(Uri.parse(uri));
		}
	}
	private ImageView qrcode;
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.btn_go_back){
			finish();
		}
	}

	/**
	 * Returns null when ZXing throws WriterException or IllegalArgumentException.
	 * setImageBitmap(null) then leaves the image view empty.
	 */
	private Bitmap  encodeAsBitmap(String str) {
		Bitmap bitmap = null;
		BitMatrix result = null;
		MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
		try {
			result = multiFormatWriter.encode(str, BarcodeFormat.QR_CODE, 200, 200);
			BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
			bitmap = barcodeEncoder.createBitmap(result);
		} catch (WriterException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException iae) {
			return null;
		}
		return bitmap;
	}
}
