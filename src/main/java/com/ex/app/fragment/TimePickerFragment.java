package com.ex.app.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * The constructor takes the target TextView, which lint's ValidFragment check flags; that warning
 * is suppressed for this class.
 */
@SuppressLint("ValidFragment")
public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener{
		TextView textview;
		public TimePickerFragment() {
		}
		public TimePickerFragment(TextView view) {
			this.textview=view;
		}
	    @Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) {
	        // Use the current time as the default values for the picker
	        final Calendar c = Calendar.getInstance();
	        // HOUR_OF_DAY gives 0–23, so the picker starts at the current time on a 24-hour scale.
	        int hour = c.get(Calendar.HOUR_OF_DAY);
	        int minute = c.get(Calendar.MINUTE);

	        // Create a new instance of TimePickerDialog and return it
	        return new TimePickerDialog(getActivity(), this, hour, minute,
	                DateFormat.is24HourFormat(getActivity()));
	    }

		@Override
		public void onTimeSet(TimePicker view, int hour, int minute) {
			Log.d("onTimeSet", "hourOfDay: "+hour+"Minute: "+minute);
			// Pads hour and minute to two digits and adds zero seconds, e.g. 9:05 gives "09:05:00"
			// and 14:30 gives "14:30:00".
			String str="";
			if(hour<10&&minute<10){
				str="0"+hour+":0"+minute+":00";
			}
			else if(hour>=10&&minute<10)
			{
				str=hour+":0"+minute+":00";
			}
			else if(hour>=10&&minute>=10)
			{
				str=hour+":"+minute+":00";
			}
			else if(hour<10&&minute>=10)
			{
				str="0"+hour+":"+minute+":00";
			}
			if(textview!=null){
				textview.setText(str);
			}
		}
	}
