/*
 * Option row: a radio button plus text that may embed an editable blank, reported as one string.
 * setText splits the text on a "????" placeholder into before-text, an EditText and after-text,
 * and getText joins them back. Tapping the row toggles the radio, and both check changes and edits
 * notify the registered OnCheckedChangeListener with the joined text.
 */
package com.ex.app.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ex.app.R;

public class MyRadioButton extends RelativeLayout {
	private RadioButton radiobutton;
	private TextView txt_before;
	private TextView txt_after;
	private EditText edittext1;
	/**
	 * Must be set before the row is tapped, checked or edited, since every callback invokes it
	 * directly.
	 */
	OnCheckedChangeListener onCheckedChangeListener;

	public MyRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		View view = LayoutInflater.from(context).inflate(
				R.layout.myradiobutton, this);
		radiobutton = (RadioButton) view.findViewById(R.id.radiobutton);
		txt_before = (TextView) view.findViewById(R.id.txt_before);
		txt_after = (TextView) view.findViewById(R.id.txt_after);
		edittext1 = (EditText) view.findViewById(R.id.edittext1);

		// Tapping anywhere on the row flips the state, so a click can also uncheck it.
		this.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (radiobutton.isChecked()) {
					radiobutton.setChecked(false);
				} else {
					radiobutton.setChecked(true);
				}
			}
		});
		radiobutton
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						onCheckedChangeListener.onCheckedChanged(getText(),
								isChecked);
					}
				});
		edittext1.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any text change reports the row as checked, including changes made through
				// setEdittext.
				onCheckedChangeListener.onCheckedChanged(getText(), true);
			}

		});
	}

	public interface OnCheckedChangeListener {
		void onCheckedChanged(String text, boolean isChecked);
	}

	public void setText(String text) {
		// "每日????次" gives before "每日", after "次" and a visible edit box. split drops trailing
		// empty strings, so "abc????" yields one part and "????" none, hence the length checks.
		if (text.contains("????")) {
			String[] strs = text.split("\\?\\?\\?\\?");
			edittext1.setVisibility(View.VISIBLE);
			if (strs.length < 2) {
				txt_before.setText(strs.length > 0 ? strs[0] : "");
				txt_after.setVisibility(View.GONE);
			} else {
				txt_before.setText(strs[0]);
				txt_after.setText(strs[1]);
				txt_after.setVisibility(View.VISIBLE);
			}

		} else {
			txt_before.setText(text);
			edittext1.setVisibility(View.GONE);
		}
	}

	/**
	 * Joins whatever the three views hold, whether visible or not; with "每日" and "次" and "3"
	 * typed, it returns "每日3次".
	 */
	public String getText() {
		String before = txt_before.getText().toString();
		String after = txt_after.getText().toString();
		String edit = edittext1.getText().toString();
		String s = before + edit + after;
		return s;
	}

	public void setEdittextFocusable(boolean b) {
		edittext1.setFocusable(b);
	}

	public void setChecked(boolean b) {
		radiobutton.setChecked(b);
	}

	public void setEdittext(String s) {
		edittext1.setText(s);
	}

	public void setOnCheckedChangeListener(
			OnCheckedChangeListener onCheckedChangeListener) {
		this.onCheckedChangeListener = onCheckedChangeListener;
	}

}
