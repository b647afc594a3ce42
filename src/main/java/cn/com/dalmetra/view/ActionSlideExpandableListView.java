/*
 * Gives public access to the inherited SlideExpandListener, which SlideExpandableListView calls
 * when a row opens or closes.
 */
package cn.com.dalmetra.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 可展开列表，展开/收起时通知 SlideExpandListener
 */
public class ActionSlideExpandableListView extends SlideExpandableListView {

	public ActionSlideExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSlideExpandListener(SlideExpandListener slideExpandListener) {
		this.slideExpandListener = slideExpandListener;
	}
}
