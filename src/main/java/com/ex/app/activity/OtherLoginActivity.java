/*
 * Shown when the account has logged in elsewhere. It opens an alert right away whose only button
 * closes the alert, starts LoginActivity with needlogin set to 0, and finishes this activity.
 */
package com.ex.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.ez08.module.auth.activity.LoginActivity;

public class OtherLoginActivity extends Activity {
	public AlertDialog accountLoginDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showOtheraccountLogin();
	}

	public void showOtheraccountLogin() {
		// The dialog is built once and kept in the field, so repeated calls reuse it, and the
		// isShowing check below stops it from being shown twice.
		if (accountLoginDialog == null) {
			accountLoginDialog = new AlertDialog.Builder(this)
					.setMessage("您的账号在其他地方登陆，请重新登陆").setTitle("提示")
					.setOnKeyListener(keylistener)
					.setPositiveButton("重新登陆", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							dialog.dismiss();

							Intent i = new Intent(getApplicationContext(), LoginActivity.class);
							i.putExtra("needlogin", 0);
							startActivity(i);
							finish();
						}
					})
					.create();
			// Together with the key listener below, this leaves the button as the only way out of
			// the dialog.
			accountLoginDialog.setCanceledOnTouchOutside(false);
		}

		if (!accountLoginDialog.isShowing()) {
			// A failure to show the dialog is only logged; the activity stays open without the
			// prompt.
			try {
				accountLoginDialog.show();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// Swallows the back key so the dialog cannot be dismissed without logging in again
	DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getRepeatCount() == 0) {
				// Returning true consumes the first back press. Other keys, and back events with a
				// repeat count above 0, return false and get default handling.
				return true;

			}
			return false;
		}
	};
}
