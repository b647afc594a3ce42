/*
 * Shows product search results as rows with a small picture loaded by URL, the product name, and
 * the price after "￥ ". addData appends another batch to the same list and redraws, so later pages
 * extend what is already shown; getDatasource returns that list. getView recycles row views
 * through a ViewHolder and hands binding to setDataToView.
 */
package cn.com.n2013.classification.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.caltalia.R;
import cn.com.n2013.classification.bean.ResultProduct;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ResultProductAdapter extends BaseAdapter
{
	private LayoutInflater inflater ;
	private ArrayList<ResultProduct> resultProducts;
	private ImageLoader imageLoader;
 	public ResultProductAdapter(LayoutInflater inflater, 
			ArrayList<ResultProduct> resultProducts,int screenWidth,Context mContext)
	{
		this.inflater = inflater;
		// Keeps the caller's list by reference, so appends made through addData are visible
		// through that list as well.
		this.resultProducts = resultProducts;
		this.imageLoader = ImageLoader.getInstance();
		
	}

	@Override
	public int getCount()
	{
		return resultProducts.size();
	}

	@Override
	public Object getItem(int position)
	{
		// Returns the position itself, boxed as an Integer, not the ResultProduct; use
		// getDatasource().get(position) to get the record.
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}
	public void addData( ArrayList<ResultProduct> products)
	{
		// A null batch makes addAll throw NullPointerException; an empty batch changes nothing but
		// still triggers a redraw.
		this.resultProducts.addAll(products);
		notifyDataSetChanged();
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder = null;
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.result_list_item, 
					null);
			viewHolder = new ViewHolder();
			viewHolder.productIco = (ImageView) convertView.findViewById(R.id.result_product_ico);
			viewHolder.productName = (TextView) convertView.findViewById(R.id.result_product_name);
			viewHolder.productPrice = (TextView) convertView.findViewById(R.id.result_product_price);
			viewHolder.productPointer = (TextView) convertView.findViewById(R.id.result_product_pointer);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Binding is separate from inflation, so reused and new views are filled the same way.
		setDataToView(viewHolder, position);
		
		return convertView;
	}
	
	// 将数据放进view
	private void setDataToView(ViewHolder viewHolder ,int  position)
	{
		// The price is concatenated as it is after "￥ "; for example, a Price of 12.5 is shown as
		// "￥ 12.5".
		ResultProduct resultProduct = resultProducts.get(position);
		imageLoader.displayImage(resultProduct.SmallPicture, viewHolder.productIco);
		viewHolder.productName.setText(resultProduct.ProductName);
		viewHolder.productPrice.setText("￥ " + resultProduct.Price);
	}
	
	public ArrayList<ResultProduct> getDatasource()
	{
		return resultProducts;
	}
	private class ViewHolder
	{
		public ImageView productIco;
		public TextView productName;
		public TextView productPrice;
		public TextView productPointer;
	}
}
