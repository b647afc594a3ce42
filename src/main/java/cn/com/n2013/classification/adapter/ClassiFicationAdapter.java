/*
 * Feeds a list of Classification records into a list view, one row per entry. Each row shows the
 * entry's TypeName, its ChildType and a picture loaded by URL through the shared ImageLoader.
 * Three flags set from outside change how every row is drawn: isOpen swaps the background for flat
 * grey, childTypeGone hides the ChildType line, and checkPosition marks one row with blue text on
 * white, but only while childTypeGone is true. Each setter calls notifyDataSetChanged, so the list
 * redraws right away.
 */
package cn.com.n2013.classification.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.caltalia.R;
import cn.com.n2013.classification.bean.Classification;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ClassiFicationAdapter extends BaseAdapter
{
	private ArrayList<Classification> classifications;
	//是否隐藏子目录类别
	private boolean  childTypeGone = false;
	//子目录类别选择项
	private int checkPosition = -1;
	/**
	 * Set by open() and close(); while true, every row gets a fixed grey background instead of the
	 * selector drawable.
	 */
	private boolean isOpen = false;
	private LayoutInflater inflater ;
	private ImageLoader imageLoader;
	public ClassiFicationAdapter(ArrayList<Classification> classifications,
			LayoutInflater inflater)
	{
		this.classifications = classifications;
		this.inflater = inflater;
		imageLoader = ImageLoader.getInstance();
	}

	public void changeChildTypeGon(boolean flag)
	{
		this.childTypeGone = flag;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount()
	{
		return classifications.size();
	}

	@Override
	public Object getItem(int position)
	{
		return classifications.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	public void open()
	{
		isOpen = true;
		notifyDataSetChanged();
	}
	
	public void close()
	{
		isOpen = false;
		notifyDataSetChanged();
	}
	public ArrayList<Classification> getDataSourse()
	{
		return classifications;
	}
	
	public void changeDataSourse()
	{
		// Clears the list in place, so a caller holding the list from getDataSourse sees it
		// emptied too; getCount then returns 0.
		this.classifications.clear();
		notifyDataSetChanged();
	}
	
	public void  setCheckPosition(int position)
	{
		this.checkPosition = position;
		notifyDataSetChanged();
	}

	public void setDataSourse(ArrayList<Classification> classifications)
	{
		this.classifications = classifications;
		notifyDataSetChanged();
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder = null;
		// A new row is inflated only when no recycled view is offered; its ViewHolder goes into
		// the tag so reused views skip the findViewById lookups.
		if (convertView == null) 
		{
			convertView = inflater.inflate(R.layout.new_class_product_item, null);
			viewHolder = new ViewHolder();
			viewHolder.goods_ico = (ImageView) convertView.findViewById(R.id.new_goods_ico);
			viewHolder.goods_name = (TextView) convertView.findViewById(R.id.new_goods_name);
			viewHolder.goods_introduce = (TextView)convertView.findViewById(R.id.new_goods_introduce);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Classification classification = classifications.get(position);
		viewHolder.goods_name.setText(classification.TypeName);
		viewHolder.goods_introduce.setText(classification.ChildType);
		imageLoader.displayImage(classification.Picurl, viewHolder.goods_ico);
		
		// Every branch below sets background, visibility and colour explicitly, because a recycled
		// view still carries the state of the row it last showed.
		if (isOpen)
		{
			convertView.setBackgroundColor(Color.parseColor("#CCCCCC"));
		}else {
			convertView.setBackgroundResource(R.drawable.linear_selector);
		}
		if (childTypeGone)
		{
			viewHolder.goods_introduce.setVisibility(View.GONE);
		}else {
			viewHolder.goods_introduce.setVisibility(View.VISIBLE);
		}
		// Runs after the background choice, so the white background overrides grey or selector;
		// with the default checkPosition of -1 no row matches.
		if ((checkPosition == position) && childTypeGone) {
			viewHolder.goods_name.setTextColor(Color.parseColor("#1874CD"));
			convertView.setBackgroundColor(Color.WHITE);
		}else {
			viewHolder.goods_name.setTextColor(Color.BLACK);
		}
		return convertView;
	}
	public static class ViewHolder {
		public ImageView goods_ico;
		public TextView open_goods_name;
		public TextView goods_name;
		public TextView goods_introduce;
	}
}
