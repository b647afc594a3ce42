/*
 * Generic adapter that renders either SearchParams or ProductType rows in one layout, choosing
 * between them by the Class object passed in. For SearchParams it shows the parameter name with
 * the currently chosen value beside it. For any other class it casts to ProductType and shows only
 * the TypeName. Rows are recycled through a ViewHolder.
 */
package cn.com.n2013.classification.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.caltalia.R;
import cn.com.n2013.classification.bean.ProductType;
import cn.com.n2013.classification.bean.SearchParams;

import java.util.ArrayList;

public class TypeListAdapter<T> extends BaseAdapter
{
	private ArrayList<T> searchParams;
	private LayoutInflater inflater ;
	/**
	 * Needed because T is erased at runtime; it only selects the branch in setDataToview.
	 */
	private Class<T> clazz;
	public TypeListAdapter(ArrayList<T> searParams ,
			LayoutInflater inflater, Class<T> clazz)
	{
		this.inflater = inflater;
		this.searchParams = searParams;
		this.clazz = clazz;
	}
	@Override
	public int getCount()
	{
		return searchParams.size();
	}

	@Override
	public Object getItem(int position)
	{
		return searchParams.get(position);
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
			convertView = inflater.inflate(R.layout.type_list_item,
					null);
			viewHolder = new ViewHolder();
			viewHolder.typeName = (TextView) convertView.findViewById(R.id.type_name);
			viewHolder.moreTypeName = (TextView) convertView.findViewById(R.id.more_type_typename);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		setDataToview(viewHolder, position);
		return convertView;
	}
	
	private void setDataToview(ViewHolder viewHolder ,int position)
	{
		// The match is by exact class name, so only SearchParams itself takes this branch; any
		// other clazz, subclasses included, is cast to ProductType.
		if (clazz.getName().equals("cn.com.n2013.classification.bean.SearchParams"))
		{
			SearchParams	searchParam = (SearchParams) searchParams.get(position);
			viewHolder.typeName.setText(searchParam.paramname);
			viewHolder.moreTypeName.setText(searchParam.currentCheckTypeName);
			
		}else {
			// A list element that is not a ProductType makes this cast throw ClassCastException.
			ProductType productType = (ProductType) searchParams.get(position);
			viewHolder.typeName.setText(productType.TypeName);
		}
		
	}
	
	public ArrayList<T> getDataSourse()
	{
		return searchParams;
	}
	private class ViewHolder
	{
		private TextView typeName;
		private TextView moreTypeName;
	}

}
