/*
 * Binds a list of Product entries to rows inflated from class_product_item, showing each product's
 * picture, TypeName and ChildType. The list passed to the constructor is held directly, so
 * getCount and getView always read its current contents. Rows are recycled through a ViewHolder
 * kept in each view's tag.
 */
package cn.com.dalmetra.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.caltalia.R;
import cn.com.dalmetra.entity.Product;
import cn.com.dalmetra.utils.ImageLoadApiV1;

import java.util.List;

import p.cn.internet.LoadImage;

public class ClassiFicationAdapter extends BaseAdapter
{
		

		List<Product> products;
		Context context;
		private ImageLoadApiV1 loadApiV1;
		private LoadImage imageCreateCorner ;
		private Activity activity;
		
		
		public ClassiFicationAdapter(Context context,List<Product> products,Activity acctivity)
		{
			loadApiV1 = ImageLoadApiV1.getIntance(context.getApplicationContext());
			this.activity = acctivity;
			this.context=context;
			this.products=products;
		}

				
		@Override
		public int getCount()
		{
			return products.size();
		}

		@Override
		public Object getItem(int position)
		{	
			return products.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A new row is inflated and its child views looked up only when no recycled view is
			// offered; otherwise the holder stored in the tag is reused, which avoids repeating
			// the findViewById calls.
			ViewHolder viewHolder;
			if(convertView==null)
			{
				convertView=LayoutInflater.from(context).inflate(R.layout.class_product_item, null);

				viewHolder=new ViewHolder();
				viewHolder.goods_ico=(ImageView)convertView.findViewById(R.id.goods_ico);
				viewHolder.goods_name=(TextView)convertView.findViewById(R.id.goods_name);
				viewHolder.goods_introduce=(TextView)convertView.findViewById(R.id.goods_introduce);
				viewHolder.open_goods_name=(TextView)convertView.findViewById(R.id.open_goodsName);
				convertView.setTag(viewHolder);
			}
			else
			{
				viewHolder=(ViewHolder) convertView.getTag();
			}
			// Every bound field is set on each call, because a recycled row still shows the
			// previous product's picture and text until they are overwritten.
			Product product = products.get(position);
			loadApiV1.displayImage(product.Picurl, viewHolder.goods_ico);
			viewHolder.goods_name.setText(product.TypeName);
			viewHolder.goods_introduce.setText(product.ChildType);
			return convertView;
		}
	
		/**
		 * Holds one row's child views so that rebinding touches fields instead of searching the
		 * view tree again.
		 */
		public static class ViewHolder{
			public ImageView goods_ico;   									//分类图标
			public TextView goods_name;										//分类名称
			public TextView goods_introduce;								//分类方案信息
			public TextView open_goods_name;								//进入
		}
			
	}
