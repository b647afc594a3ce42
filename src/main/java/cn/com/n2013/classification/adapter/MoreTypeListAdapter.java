/*
 * Lists search parameter values under a fixed leading "全部分类" row and shows a marker image on the
 * selected row. Positions are shifted by one: position 0 is the extra row, and position n maps to
 * searchParamsValues index n-1. setSelectPosition stores an adapter position and redraws.
 */
package cn.com.n2013.classification.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.caltalia.R;
import cn.com.n2013.classification.bean.SearchParamsValue;

import java.util.ArrayList;

public class MoreTypeListAdapter extends BaseAdapter
{

	private ArrayList<SearchParamsValue> searchParamsValues;
	private LayoutInflater inflater;
	/**
	 * Adapter position, not a list index; the default 0 selects the "全部分类" row.
	 */
	private int selectPosition = 0;
	
	public MoreTypeListAdapter(LayoutInflater inflater ,
			ArrayList<SearchParamsValue> searchParamsValues)
	{
		this.searchParamsValues = searchParamsValues;
		this.inflater = inflater;
		
	} 
	
	public void setSelectPosition(int position)
	{
		this.selectPosition = position;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount()
	{
		// 多一个要显示“全部分类”
		return searchParamsValues.size() + 1;
	}

	@Override
	public Object getItem(int position)
	{
		// Position 0 yields the label String rather than a SearchParamsValue, so callers must
		// check the type before casting.
		return (position == 0) ? "全部分类" :  searchParamsValues.get(position - 1);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder = null;
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.more_type_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.more_type_list_item_image);
			viewHolder.textView = (TextView) convertView.findViewById(R.id.more_type_typename);
		
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if (position == 0)
		{
			viewHolder.textView.setText("全部分类");
		}else {
			
			// Subtracts one to skip the extra leading row; for example, adapter position 3 reads
			// list index 2.
			SearchParamsValue searchParamsValue = searchParamsValues.get(position - 1);
			viewHolder.textView.setText(searchParamsValue.Value);
		}
		//选中项显示标记
		if (selectPosition == position)
		{
			// The marker is toggled between VISIBLE and INVISIBLE, so its space in the row is kept
			// either way.
			viewHolder.imageView.setVisibility(View.VISIBLE);
		}else {
			viewHolder.imageView.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}
	
	private class ViewHolder
	{
		public ImageView imageView;
		public TextView textView;
	}

}
