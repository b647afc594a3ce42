/*
 * Places every activity layout inside a SlidingMenu, which onCreate inflates from
 * R.layout.slidingmenumain. Each setContentView overload ends in the three-argument one. That
 * overload swaps the SlidingMenu's content and attaches the SlidingMenu as the window content only
 * the first time. setBehindContentView sets the menu view. Subclasses must call super.onCreate
 * before either method, because slidingMenu is null until then.
 */
package cn.com.n2013.widget;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import cn.com.caltalia.R;

/**
 * 带侧滑菜单的 FragmentActivity：setContentView 的内容放在菜单上面，setBehindContentView 的布局是菜单。
 */
public class BaseSlidingFragmentActivity extends FragmentActivity {

	private SlidingMenu slidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		slidingMenu = (SlidingMenu) getLayoutInflater().inflate(R.layout.slidingmenumain, null);
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	@Override
	public void setContentView(int layoutResID) {
		setContentView(getLayoutInflater().inflate(layoutResID, slidingMenu, false));
	}

	@Override
	public void setContentView(View view) {
		setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		slidingMenu.setContent(view);
		if (slidingMenu.getParent() == null) {
			super.setContentView(slidingMenu);
		}
	}

	public void setBehindContentView(int layoutResID) {
		slidingMenu.setMenu(getLayoutInflater().inflate(layoutResID, slidingMenu, false));
	}
}
