/*
 * Draws a horizontal strip of day cells, each a quarter of the screen wide, from today to the last
 * day of the fifth following month, and tracks the selected day. All cells are built in the
 * constructor. Dates are unpadded year-month-day strings, and the first three cells show relative
 * labels instead of dates. A tap, ignored while a scroll animation runs, maps a label back to its
 * date, lets comPareData start a Scroller move that computeScroll applies, then highlights the
 * cell and reports the date to DateSelectListener. The listener must be set before initCurrentDate
 * or any tap, since selection calls it without a null check.
 */
package cn.com.dalmetra.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import cn.com.caltalia.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

@SuppressLint({ "NewApi", "SimpleDateFormat" })
public class CalenderView extends LinearLayout {
	// Today's calendar in GMT+08:00; its year also decides which year each later month in the
	// strip belongs to.
	private Calendar calendar;
	private SimpleDateFormat simpleDateFormat;
	private ArrayList<Integer>  bigMonth;
	private Scroller scroller;
	// today, tomorrow and afterTomorrow hold the dates behind the three labelled cells;
	// currentData is the selected date, currentStarDate the strip's first date and currentEndDate
	// its last.
	private String today, tomorrow, afterTomorrow,
			currentData, currentStarDate, currentEndDate;
	// Width of one cell in pixels, which is also the length of a one-cell scroll.
	private float offsetx;
	// Set by initCurrentDate to the day after today; tapping it while the strip is scrolled right
	// moves one cell back.
	private String firstSelectDate;
	private DateSelectListener dateSelectListener;
	//第一个完整显示的和最后一个显示的的位置
	private int firstVisiblePosition;
	// comPareData reads these while they still describe the previous selection.
	private int lastVisiblePosition;

	// The context must be an Activity, because initData casts it to read the display width.
	public CalenderView(Context context, AttributeSet attr) {
		super(context, attr);
		setOrientation(HORIZONTAL);
		initBigMouth();
		initData(context);
		scroller = new Scroller(context);
	}
	
	public void setDateSelectListener(DateSelectListener dateSelectListener) {
		this.dateSelectListener = dateSelectListener;
	}
	
	public void initCurrentDate(String initData) {
		setSelectPosition(initData);
		firstSelectDate = getNextDay(today);
		setCurrentOffeset(initData);
	}
	
	// The parameter shadows the field, so the scroll is skipped only when the initial date equals
	// the field today. Otherwise the cell whose text equals the selection is placed second from
	// the left; for example, index 5 gives a scrollX of 4 cell widths. Labelled cells never match
	// a date, so selecting tomorrow or the day after leaves the strip unscrolled.
	private void setCurrentOffeset(String today) {
		if (!(this.today.equals(today))) {
			for (int i = 0; i < getChildCount(); i++) {
				TextView textView = (TextView)getChildAt(i);
				String date = textView.getText().toString();
				if (currentData.equals(date)) {
					scrollTo((int)((i - 1) * offsetx), 0);
					invalidate();
					return;
				}
			}
		}
	}
	
	private void initBigMouth() {
		bigMonth = new ArrayList<Integer>();
		bigMonth.add(1);
		bigMonth.add(3);
		bigMonth.add(5);
		bigMonth.add(7);
		bigMonth.add(8);
		bigMonth.add(10);
		bigMonth.add(12);
	}
	
	// Invalidating on every call schedules another draw, which calls this again, so the animation
	// started by scrollToView keeps advancing.
	@Override
	public void computeScroll() {
		super.computeScroll();
		if (!scroller.isFinished()) {
			if (scroller.computeScrollOffset()) {
				scrollTo(scroller.getCurrX(), 0);
			}
		}
		invalidate();
	}
	
	private void initData(Context context) {
		WindowManager manager = ((Activity)context).getWindow().getWindowManager();
		Display display = manager.getDefaultDisplay();
		float viewWidth = display.getWidth()/4f;
		this.offsetx = viewWidth;
		calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
		today = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-"
				+ calendar.get(Calendar.DAY_OF_MONTH);
		setStarDate(viewWidth, context, today);
	}
	/**
	 * 根据选择的日期设置日期显示的颜色和背景
	 * @param data 选择的日期，参数如 2014-1-1
	 * */
	public void setSelectPosition(String data) {
		currentData = data;
		setFirstAndLastVisiblePosition(currentData);
		dateSelectListener.dateSelect(currentData);
		// Every cell is reset first so that only the match for data stays highlighted; a labelled
		// cell matches through the date stored for its label.
		for (int i = 0; i < getChildCount(); i++) {
			TextView textView = (TextView)getChildAt(i);
			textView.setTextColor(Color.BLACK);
			textView.setBackgroundColor(0x00000000);
			String textString = textView.getText().toString();
			if (textString.equals(data)) {
				textView.setTextColor(Color.parseColor("#ff6804"));
				textView.setBackgroundResource(R.drawable.view_pager_scroll);
			}
			if (textString.equals("今天") && data.equals(today)) {
				textView.setTextColor(Color.parseColor("#ff6804"));
				textView.setBackgroundResource(R.drawable.view_pager_scroll);
			}
			
			if (textString.equals("明天") && data.equals(tomorrow)) {
				textView.setTextColor(Color.parseColor("#ff6804"));
				textView.setBackgroundResource(R.drawable.view_pager_scroll);
			}
			
			if (textString.equals("后天") && data.equals(afterTomorrow)) {
				textView.setTextColor(Color.parseColor("#ff6804"));
				textView.setBackgroundResource(R.drawable.view_pager_scroll);
			}
		}
	}
	
	private void addView(Context context, float viewWidth, int day, int month) {
		TextView textView = new TextView(context);
		LinearLayout.LayoutParams params = new LayoutParams((int)viewWidth, -1);
		textView.setLayoutParams(params);
		textView.setGravity(Gravity.CENTER);
		// The strip starts in the current month, so an earlier month is in the next year.
		String date = (calendar.get(Calendar.YEAR) + (month < calendar.get(Calendar.MONTH) + 1 ? 1 : 0)) + "-" + month + "-" + day;
		int gap = 0;
		try {
			// Days from today; a parse failure leaves gap at 0, which labels the cell as today.
			gap = daysBetween(today, date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if (0 == gap) {
			textView.setText("今天");
		}else if (1 == gap) {
			tomorrow = date;
			textView.setText("明天");
		}else if (2 == gap) {
			afterTomorrow = date;
			textView.setText("后天");
		}else {
			SpannableString spannableString = new SpannableString(date);
			ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.WHITE);
			// Colours the first five characters white, which for a four-digit year covers the year
			// and its dash.
			spannableString.setSpan(colorSpan, 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			textView.setText(spannableString);
		}
		textView.setOnClickListener(new MyOnClickListener());
		addView(textView);
	}
	/**
	 * 开头日期和当前的日期的日期差值
	 * @param startDate 自定义格式的开头日期，参数如 2014-1-1
	 * @param endDate 自定义格式的选择日期，参数如 2014-1-1
	 * */
	private void comPareData(String startDate, String endDate) throws ParseException {
		// Runs before setSelectPosition, so currentData and the visible positions still describe
		// the old selection. A nonzero move scrolls forward one or two cells, or back one cell.
		// This applies unless the tapped date is the strip's first date, tomorrow, or one of the
		// last three dates; those taps and same-date taps take the edge branch.
		int gap = daysBetween(startDate, endDate);
		String endDateStr[] = currentEndDate.split("-");
		int endYear = Integer.valueOf(endDateStr[0]);
		int endMonth = Integer.valueOf(endDateStr[1]);
		int endDay = Integer.valueOf(endDateStr[2]);
		String twoDayLaterStr = getNextDay(today);
		if (0 != gap && !endDate.equals(currentStarDate) && !endDate.equals(twoDayLaterStr)
				&& !endDate.equals(currentEndDate)
				&& !endDate.equals(endYear+"-"+endMonth+"-"+ (endDay - 1))
				&& !endDate.equals(endYear+"-"+endMonth+"-"+ (endDay - 2))) {
			// From the strip's start, a three-day jump moves two cells; a two-day jump moves one
			// cell if it lands on the day after tomorrow, and two otherwise.
			if (0 == getFirstVisible() && 3 == gap) {
				scrollToView(2);
			}else if (2 == gap) {
				if (endDate.equals(getNextDay(twoDayLaterStr))) {
					scrollToView(1);
				}else {
					scrollToView(2);
				}
			}else if(gap < 0){
				scrollToView(-1);
			}else {
				scrollToView(1);
			}
		}else {
			// Edge branch: returning to tomorrow from a scrolled strip moves one cell back. When
			// the old last visible index is one or two cells before the final cell, the strip
			// moves that many cells to the end.
			if (endDate.equals(firstSelectDate) && this.getScrollX() > 0) {
				scrollToView(-1);
			}
			if (getChildCount() - 1 - getLastVisible() == 1) {
				scrollToView(1);
			}
			if (getChildCount() - 1 - getLastVisible() == 2) {
				scrollToView(2);
			}
		}
	}
	
	// Adds one day to an unpadded date, rolling over at month and year ends. For example, Y-2-28
	// becomes Y-3-1 in a non-leap year, and Y-12-31 becomes (Y+1)-1-1.
	private String getNextDay(String nextDate) {
		String[] dateStrs = nextDate.split("-");
		int year = Integer.valueOf(dateStrs[0]);
		int month = Integer.valueOf(dateStrs[1]); 
		int day = Integer.valueOf(dateStrs[2]);
		String nextDay = year+"-"+month+"-"+ (day + 1);
		if(bigMonth.contains(month)){
			if(day == 31){
				if (month == 12) {
					nextDay = (year + 1) + "-" + 1 + "-" + 1;
				}else {
					nextDay = year+ "-" + (month + 1) + "-" + 1;
				}
			}
		}else if(month == 2){
			if (isRunYear(year)) {
				if(day == 29){
					nextDay = year+ "-" + (month + 1) + "-" + 1;
				}
			}else {
				if(day == 28){
					nextDay = year+ "-" + (month + 1) + "-" + 1;
				}
			}
		}else{
			if(day == 30){
				nextDay = year + "-" + (month + 1) + "-" + 1;
			}
		}
		return nextDay;
	}
	
	// 500 ms from the current position: a positive distance moves that many cells right, while
	// zero or a negative value moves exactly one cell left.
	private void scrollToView(int distance) {
		if (distance > 0) {
			scroller.startScroll(getScrollX(), 0, (int)(offsetx * distance), 0, 500);
		}else {
			scroller.startScroll(getScrollX(), 0, -(int)offsetx, 0, 500);
		}
	}
	
	/**
	 * 自定义格式的2个日期的日期差值
	 * @param smdate 自定义格式的开头日期，参数如 2014-1-1
	 * @param bdate 自定义格式的选择日期，参数如 2014-1-1
	 * */
	private int daysBetween(String smdate,String bdate) throws ParseException{
		// Both strings are parsed in UTC with a pattern that also accepts unpadded months and
		// days, so the difference is whole days. For example, Y-1-30 to Y-2-2 gives 3, and an
		// earlier bdate gives a negative result.
		if (null == simpleDateFormat) {
			simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
			simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(simpleDateFormat.parse(smdate));
		long time1 = cal.getTimeInMillis();
		cal.setTime(simpleDateFormat.parse(bdate));
		long time2 = cal.getTimeInMillis();
		long between_days=(time2-time1)/(1000*3600*24);
		return Integer.parseInt(String.valueOf(between_days));
	}
	
	// Adds the rest of the starting month, then five whole months, wrapping past December into the
	// next year. Only the last month sets currentEndDate: a start in October adds November and
	// December, then January to March of the next year, ending at Y-3-31.
	private void setStarDate(float viewWidth, Context context, String startDate) {
		currentStarDate = startDate;
		String dateStrs[] = startDate.split("-");
		int month = Integer.valueOf(dateStrs[1]);
		int day = Integer.valueOf(dateStrs[2]);
		if(bigMonth.contains(month)) {
			for (int i = day; i < 32; i++) {
				addView(context, viewWidth, i, month);
			}
		}else if (theMonthIsTwo(month)) {
			// The bound is exclusive, so February ends on day 29 in a leap year and on day 28
			// otherwise.
			for (int i = day; i < (isRunYear(Integer.valueOf(dateStrs[0])) ? 30 : 29); i++) {
				addView(context, viewWidth, i, month);
			}
		}else {
			for (int i = day; i < 31; i++) {
				addView(context, viewWidth, i, month);
			}
		}
		for (int i = month + 1; i < month + 6; i++) {
			if (i > 12) {
				int newMonth = i - 12;
				if (i == month + 5) {
					initCalenderDate(context, newMonth, viewWidth, true,calendar.get(Calendar.YEAR) + 1);
				}else {
					initCalenderDate(context, newMonth, viewWidth, false, calendar.get(Calendar.YEAR) + 1);
				}
			}else {
				if (i == month + 5) {
					initCalenderDate(context, i, viewWidth, true,calendar.get(Calendar.YEAR));
				}else {
					initCalenderDate(context, i, viewWidth, false,calendar.get(Calendar.YEAR));
				}
			}
		}
	}
	/**
	 * @param isLastDate 是否是最后一个日期
	 * */
	private void initCalenderDate(Context context, int newMonth, float viewWidth
			, boolean isLastDate, int year) {
		if(bigMonth.contains(newMonth)){
			initBigMonthDay(context, viewWidth, newMonth, isLastDate, year);
		}else if (newMonth == 2){
			initTwoMonthDay(context, viewWidth, newMonth, isLastDate, year);
		}else {
			initLowMonthDay(context, viewWidth, newMonth, isLastDate, year);
		}
	}
	
	private void initBigMonthDay(Context context, float viewWidth, int newMonth,
			boolean flag, int year) {
		for (int i = 1; i < 32; i++) {
			addView(context, viewWidth, i, newMonth);
		}
		if (flag) {
			currentEndDate = year + "-" + newMonth + "-" + 31;
		}
	}
	
	private void initLowMonthDay(Context context, float viewWidth,	int newMonth
			, boolean flag, int year) {
		for (int i = 1; i < 31; i++) {
			addView(context, viewWidth, i, newMonth);
		}
		if (flag) {
			currentEndDate = year + "-" + newMonth + "-" + 30;
		}
	}
	
	private void initTwoMonthDay(Context context, float viewWidth	
			, int newMonth, boolean flag, int year) {
		if(isRunYear(year)){
			for (int i = 1; i < 30; i++) {
				addView(context, viewWidth, i, newMonth);
			}
		}else {
			for (int i = 1; i < 29; i++) {
				addView(context, viewWidth, i, newMonth);
			}
		}
		if (flag) {
			if (isRunYear(year)) {
				currentEndDate = year + "-" + newMonth + "-" + 29;
			}else {
				currentEndDate = year + "-" + newMonth + "-" + 28;
			}
		}
	}
	
	private boolean theMonthIsTwo(int month){
		return 2 == month;
	}

	// Gregorian rule: 2000 is a leap year, 1900 is not.
	private  boolean isRunYear(int year){
		return (year%4==0 && year%100!=0)||(year%400==0);
	}
	
	private class MyOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			if (scroller.isFinished()) {
				TextView textView = (TextView)v;
				String afterSelectData = textView.getText().toString();
				if ("今天".equals(afterSelectData)) {
					afterSelectData = today;
				}else if ("明天".equals(afterSelectData)) {
					afterSelectData = tomorrow;
				}else if ("后天".equals(afterSelectData)) {
					afterSelectData = afterTomorrow;
				}
				try {
					comPareData(currentData, afterSelectData);
					setSelectPosition(afterSelectData);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * 日期选择回调
	 */
	public interface DateSelectListener {
		public void dateSelect(String date);
	}
	/**
	 * 设置当前显示区域的第一个和最后一个位置
	 */
	private void setFirstAndLastVisiblePosition(String currentSelected) {
		// Today and tomorrow both mean the strip is at its start, showing cells 0 to 3. Any other
		// date takes the index of the cell whose text equals it, plus the two cells after it. A
		// date shown only as a label matches no cell and leaves the previous values unchanged.
		if (currentSelected.equals(today) || currentSelected.equals(getNextDay(today))) {
			firstVisiblePosition = 0;
			lastVisiblePosition = 3;
		}else {
			for (int i = 0; i < getChildCount(); i++) {
				TextView textView = (TextView)getChildAt(i);
				String date = textView.getText().toString();
				if (currentSelected.equals(date)) {
					firstVisiblePosition = i;
					lastVisiblePosition = i + 2;
					return;
				}
			}
		}
	}

	public int getFirstVisible() {
		return firstVisiblePosition;
	}

	public int getLastVisible() {
		return lastVisiblePosition;
	}
}
