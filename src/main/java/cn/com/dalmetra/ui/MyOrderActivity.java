/*
 * Lists order categories and opens the orders of the chosen one. The adapter and the click
 * listener each get their own list from OrdersConstant.getOrderCategorys, and a tapped position
 * indexes the listener's list. A tap sends that category's id to NetWorkActivity with request code
 * 102. When it returns result code 102, its orderType and GetOrderByMonth extras are passed on to
 * OrderActivity.
 */
package cn.com.dalmetra.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.caltalia.R;
import cn.p.dtn.dmtstores.NetWorkActivity;

import java.util.ArrayList;

import p.cn.orders.OrderActivity;
import p.cn.orders.OrderCategory;
import p.cn.orders.OrdersConstant;

public class MyOrderActivity extends Activity{
	private ListView myOrderListView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_base_order);
		initView();
		myOrderListView.setAdapter(new OrderCategoryAdapter(OrdersConstant.getOrderCategorys()));
		myOrderListView.setOnItemClickListener(new OrderCategoryOnItemClickListener(
				OrdersConstant.getOrderCategorys()));
	}
	public void initView(){
		myOrderListView = (ListView) findViewById(R.id.order_category_1_list);
	}
	private class OrderCategoryAdapter extends BaseAdapter{
		private ArrayList<OrderCategory> orderCategorys;

		public OrderCategoryAdapter(ArrayList<OrderCategory> orderCategorys) {
			this.orderCategorys=orderCategorys;
		}

		@Override
		public int getCount() {
			return orderCategorys.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId return placeholders; clicks use the listener's own list, not
			// these.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, but their icon and name views are looked up again on every
			// call.
			if(convertView==null){
				convertView=MyOrderActivity.this.getLayoutInflater().inflate(R.layout.ordercategory_item, null);
			}
			OrderCategory orderCategory=orderCategorys.get(position);
			ImageView icon=(ImageView) convertView.findViewById(R.id.ordercategory_item_icon);
			TextView name=(TextView) convertView.findViewById(R.id.ordercategory_item_name);
			icon.setImageResource(orderCategory.getOrderCategoryIcon());
			name.setText(orderCategory.getOrderCategoryName());
			return convertView;
		}
		
	}
	private class OrderCategoryOnItemClickListener implements AdapterView.OnItemClickListener{

		private ArrayList<OrderCategory> orderCategorys;
		
		public OrderCategoryOnItemClickListener(ArrayList<OrderCategory> orderCategorys) {
			this.orderCategorys=orderCategorys;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent=new Intent(MyOrderActivity.this, NetWorkActivity.class);
			intent.putExtra("orderType", orderCategorys.get(position).getOrderCategoryId());
			// The request code is also sent as an extra, matching what onActivityResult checks.
			intent.putExtra("requestCode", 102);
			startActivityForResult(intent, 102);
		}
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both codes must be 102, so cancelled results are ignored. orderType defaults to 1 if the
		// reply lacks it.
		if(requestCode==102 && resultCode==102){
			Intent intent=new Intent(MyOrderActivity.this, OrderActivity.class);
			intent.putExtra("orderType", data.getIntExtra("orderType", 1));
			intent.putExtra("GetOrderByMonth", data.getStringExtra("GetOrderByMonth"));
			startActivity(intent);
		}
	}
}
