/*
 * Row of sort tabs whose children are wired once the layout is attached. Each child is tagged with
 * its index, and a click passes that index to the LinearLayoutIndicator and then the view to the
 * CustromClickListener. setResultType sets the arrows inside child 1 (sales) and child 2 (price)
 * to up, down or neutral. Both listeners must be set before any click, and setResultType only
 * works after attachment, because the indicator views are looked up at that point.
 */
package cn.com.n2013.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import cn.com.caltalia.R;
import cn.com.n2013.classification.ResultType;

public class CustormLinearLayout extends LinearLayout
{
	private LinearLayoutIndicator layoutIndicator;
	private CustromClickListener custromClickListener;
	private MyOnClickListener myOnClickListener = new MyOnClickListener();
	private View priceIndicatorView;
	private View salesIndicatorView;
	public CustormLinearLayout(Context context,AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// Children are read here rather than in the constructor, since an inflated layout has no
		// children yet while it is being constructed.
		init();
	}
	
	private void init()
	{
		for (int i = 0; i < getChildCount(); i++)
		{
			View childView = getChildAt(i);
			// onClick unboxes this tag as an Integer, so it must stay one.
			childView.setTag(i);
			childView.setOnClickListener(myOnClickListener);
		}
		initIndicatorView();
	}

	private void initIndicatorView() {
		// Needs at least three children; with fewer, getChildAt returns null and the lookup
		// throws.
		priceIndicatorView = getChildAt(2).findViewById(R.id.type_price_indicatior_view);
		salesIndicatorView = getChildAt(1).findViewById(R.id.type_price_sales_view);
	}
	
	public void setLinearLayoutIndicator(LinearLayoutIndicator layoutIndicator)
	{
		this.layoutIndicator = layoutIndicator;
	}
	public void setCickListener(CustromClickListener custromClickListener)
	{
		this.custromClickListener = custromClickListener;
	}
	
	public void setResultType(ResultType resultType){
		changeIndicaor(resultType);
	}
	//改变指示器
	private void changeIndicaor(ResultType resultType) {
		// Only the two arrows change: for example, PRICEDESC gives price a down arrow and resets
		// sales, and DEPENDENCY resets both; a null resultType throws here.
		switch (resultType) {
		case PRICE:
			priceIndicatorView.setBackgroundResource(R.drawable.search_indicator_up);
			salesIndicatorView.setBackgroundResource(R.drawable.search_indicator);
			break;
		case SALES:
			priceIndicatorView.setBackgroundResource(R.drawable.search_indicator);
			salesIndicatorView.setBackgroundResource(R.drawable.search_indicator_up);
			break;
		case DEPENDENCY:
			priceIndicatorView.setBackgroundResource(R.drawable.search_indicator);
			salesIndicatorView.setBackgroundResource(R.drawable.search_indicator);
			break;
		case PRICEDESC:
			priceIndicatorView.setBackgroundResource(R.drawable.search_indicator_down);
			salesIndicatorView.setBackgroundResource(R.drawable.search_indicator);
			break;
		case SALESDESC:
			priceIndicatorView.setBackgroundResource(R.drawable.search_indicator);
			salesIndicatorView.setBackgroundResource(R.drawable.search_indicator_down);
			break;

		default:
			break;
		}
	}


	private class MyOnClickListener implements OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			int position = (Integer)v.getTag();
			layoutIndicator.setCurrenCheckPosition(position);
			custromClickListener.onClick(v);
		}
		
	}

	public static interface CustromClickListener
	{
		public void  onClick(View v );
	}
}
