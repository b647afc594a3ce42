/*
 * A ScrollView subclass that adds only the constructor used for XML inflation.
 */
package p.cn;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 评价列表页的滚动容器
 */
public class MyScrollView extends ScrollView {

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
