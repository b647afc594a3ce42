/*
 * A LinearLayout with only the XML-inflation constructor and no behavior of its own.
 */
package cn.com.dalmetra.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 收支明细页装列表行的容器
 */
public class MyLinearlayout extends LinearLayout {

	public MyLinearlayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
