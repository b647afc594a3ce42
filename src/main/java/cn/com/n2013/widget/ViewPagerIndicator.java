/*
 * Draws a highlight bar under the current page of a linked ViewPager, splitting the screen width
 * evenly among the pages. setViewPager registers this view as the pager's page-change listener.
 * Each page selection only calls invalidate, so onDraw repaints the bar at the new position.
 */
package cn.com.n2013.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import cn.com.caltalia.R;
import cn.com.dalmetra.ui.HomeViewPagerAdapter;

public class ViewPagerIndicator extends View implements ViewPager.OnPageChangeListener
{
	/**
	 * Only written by setIndicatorColor; drawing reads the colour from paint instead.
	 */
	private int color = R.color.title_color;
	private Paint paint = new Paint();
	private ViewPager viewPager;
	private int screenWidth;
	public ViewPagerIndicator(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		paint.setAntiAlias(true);
		paint.setColor(getResources().getColor(R.color.title_color));
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
	}
	@Override
	protected void onDraw(Canvas canvas)
	{
		if (viewPager != null) {
			// The pager's adapter must be a HomeViewPagerAdapter, or this cast throws.
			HomeViewPagerAdapter homeViewPagerAdapter = (HomeViewPagerAdapter) viewPager.getAdapter();
			int count = homeViewPagerAdapter.getCount();
			// Integer division: on a 1080-pixel screen with 4 pages each slot is 270 wide, so page
			// 2 spans 540 to 810; a count of 0 divides by zero.
			int childWidth = screenWidth / count;
			
			int currentPosition = viewPager.getCurrentItem();
			//绘制需滚动的矩形
			canvas.drawRect(currentPosition * childWidth, 0, (currentPosition + 1) * childWidth, getHeight(), paint);
			super.onDraw(canvas);
			
		}
		
	}

	public void setIndicatorColor(int color)
	{
		this.color = color;
		paint.setColor(color);
		invalidate();
	}

	// 关联指示器
	public void setViewPager(ViewPager viewPager)
	{
		this.viewPager = viewPager;
		// Replaces any page-change listener set earlier on that pager.
		this.viewPager.setOnPageChangeListener(this);
		invalidate();
	}

	@Override
	public void onPageScrollStateChanged(int arg0)
	{
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2)
	{
	}

	@Override
	public void onPageSelected(int position)
	{
		invalidate();
	}

}
