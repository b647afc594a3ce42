/*
 * Lays out products two per row, inflating new_shop_product_item with a left and a right cell.
 * getCount turns the product count into a row count, and getView maps row position p to product
 * indices 2p and 2p+1. It stores each product index in that image's tag. Tapping an image reads
 * the tag back in onClick and starts NetWorkActivity through the fragment, so the result returns
 * to the fragment's onActivityResult.
 */
package cn.com.dalmetra.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.caltalia.R;
import cn.com.dalmetra.ui.HomeViewPagerFragment;
import cn.com.dalmetra.utils.ImageLoadApiV1;
import cn.p.dtn.dmtstores.NetWorkActivity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import p.cn.entity.MyProduct;

public class HomeProductAdapter extends BaseAdapter implements  View.OnClickListener {

	public HomeViewPagerFragment fragment;  //fragment执行器
	private ArrayList<MyProduct> myProducts;  //产品列表
	private ImageLoadApiV1 apiV1;  //图片加载器
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	
	
	public HomeProductAdapter(HomeViewPagerFragment fragment 
			,ArrayList<MyProduct> myProducts)
	{
		super();
		this.fragment = fragment;
		this.myProducts = myProducts;
		apiV1 = ImageLoadApiV1.getIntance(this.fragment.getActivity().getApplicationContext());
	}
	@Override
	public int getCount() {
		// Rounds the product count up to whole rows: 4 products give 2 rows, 5 give 2+1 = 3, and
		// an empty list gives 0.
		if(myProducts.size() % 2 == 0)
		return (myProducts.size() / 2) ;  //两列
		return (myProducts.size() / 2) + 1;  //两列
	}

	@Override
	public Object getItem(int position) {
		return myProducts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	class ViewHolder{
		public LinearLayout linearLayout1;
		public ImageView imageView1;
		public TextView textView1;
		public TextView name1;
		public TextView name2;
		public LinearLayout linearLayout2;
		public ImageView imageView2;
		public TextView textView2;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(fragment.getActivity()).inflate(
					R.layout.new_shop_product_item, null);
			
			holder = new ViewHolder();
			
			holder.linearLayout1 = (LinearLayout) convertView.findViewById(R.id.product_search_word_order_item_1_1);
			holder.imageView1 = (ImageView) convertView.findViewById(R.id.product_search_word_order_item_1_1_icon);
			holder.textView1 = (TextView) convertView.findViewById(R.id.product_search_word_order_item_1_1_price);
		
			holder.name1 = (TextView) convertView.findViewById(R.id.product_search_word_order_item_1_1_name);
			
			holder.name2 = (TextView) convertView.findViewById(R.id.product_search_word_order_item_2_2_name);
			
			holder.linearLayout2 = (LinearLayout) convertView.findViewById(R.id.product_search_word_order_item_22_2);
			holder.imageView2 = (ImageView) convertView.findViewById(R.id.product_search_word_order_item_2_2_icon);
			holder.textView2 = (TextView) convertView.findViewById(R.id.product_search_word_order_item_2_2_price);
			
			
			convertView.setTag(holder);

		} else {

			holder = (ViewHolder) convertView.getTag();

		}
		
		// Row position p shows products 2p and 2p+1; for row 1 these are indices 2 and 3.
		MyProduct product = myProducts.get(position * 2);  //first item of the row
		apiV1.displayImage(product.Picture,holder.imageView1);
		holder.textView1.setText("￥ " + product.Price);
		// The tag carries the product index, not the row position, so onClick can look the product
		// up directly.
		holder.imageView1.setTag(position * 2);
		holder.imageView1.setOnClickListener(this);
		holder.name1.setText(product.ProductName);
		holder.linearLayout1.setBackgroundColor(Color.WHITE);
		
		// With an odd count the last row has only a left product. For 5 products, row 2 shows
		// index 4, and the right cell is made invisible so the row keeps its two-column spacing.
		if(myProducts.size() % 2 == 1 && position == getCount() - 1){  //arg 2 is no data ,nothing to refresh
			holder.linearLayout2.setVisibility(View.INVISIBLE);
		}else{
			// Visibility is reset here because a recycled row may previously have been the odd
			// last row with its right cell hidden.
			holder.linearLayout2.setVisibility(View.VISIBLE); 
			MyProduct product2 = myProducts.get(position * 2 + 1);  //second item of the row
			apiV1.displayImage(product2.Picture,holder.imageView2);	//设置图片属性
			holder.textView2.setText("￥ " + product2.Price);
			holder.imageView2.setTag(position * 2 + 1);
			
			holder.imageView2.setOnClickListener(this);
			holder.name2.setText(product2.ProductName);
			
			holder.linearLayout2.setBackgroundColor(Color.WHITE);
		}
		return convertView;
	}
	@Override
	public void onClick(View v) {
		// The tag set in getView is the index into myProducts, for example 3 for the right image
		// of row 1.
		Integer poistion = (Integer) v.getTag();
		Intent intent = new Intent(fragment.getActivity(), NetWorkActivity.class);
		intent.putExtra("productId", myProducts.get(poistion).ProductId);
		intent.putExtra("requestCode", 11112);
		// Starting the activity from the fragment means the result for request code 11112 is
		// delivered to the fragment's onActivityResult.
		fragment.startActivityForResult(intent, 11112);		
	}

}
