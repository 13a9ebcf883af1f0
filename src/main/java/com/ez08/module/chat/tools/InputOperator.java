/*
 * Static helpers that show or hide the soft keyboard for a given view through InputMethodManager;
 * both do nothing if the context or the view is null.
 */
package com.ez08.module.chat.tools;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 关于键盘的辅助操作（显示/隐藏）
 * 
 *
 */
public class InputOperator {
	public static void showImput(Context context, View rootView){
		if(context!=null&&rootView!=null){
			InputMethodManager manager = (InputMethodManager) context.getSystemService(context.INPUT_METHOD_SERVICE);
			// SHOW_FORCED keeps the keyboard open until it is hidden explicitly, for example by
			// hideInput.
			manager.showSoftInput(rootView, InputMethodManager.SHOW_FORCED);
		}
	}
	public static void hideInput(Context context, View rootView){
		if(context!=null&&rootView!=null){
			InputMethodManager manager = (InputMethodManager) context.getSystemService(context.INPUT_METHOD_SERVICE);
			// Hides by the view's window token, so the view must be attached to a window.
			manager.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
		}
	}
}
