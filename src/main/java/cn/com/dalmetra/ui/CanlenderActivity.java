/*
 * Lets the user pick one day from today up to a year ahead, with today preselected, and hands it
 * back to the caller. On selection the date is formatted as weekday, year, month and day joined by
 * dashes. It is put in the selectDate extra with result code 201314, and the activity finishes;
 * unselecting does nothing.
 */
package cn.com.dalmetra.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.com.caltalia.R;

import com.squareup.timessquare.CalendarPickerView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CanlenderActivity extends Activity{
	private CalendarPickerView calendarPickerView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar_activity);
		calendarPickerView = (CalendarPickerView)findViewById(R.id.calendar_view);
        Calendar endCalendar = Calendar.getInstance();
        endCalendar.add(Calendar.YEAR, 1);
        Calendar startCalendar = Calendar.getInstance();
        calendarPickerView.init(startCalendar.getTime(), endCalendar.getTime()).inMode(CalendarPickerView.SelectionMode.SINGLE).withSelectedDate(new Date());
        calendarPickerView.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {
			@Override
			public void onDateSelected(Date date) {
				// Weekday names follow the default locale, and three y letters still print the
				// full year.
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE-yyy-MM-dd");
				Intent intent = new Intent();
				intent.putExtra("selectDate", simpleDateFormat.format(date));
				// 返回选择日期的结果码
				setResult(201314, intent);
				finish();
			}

			@Override
			public void onDateUnselected(Date date) {
			}
		});
	}
}
