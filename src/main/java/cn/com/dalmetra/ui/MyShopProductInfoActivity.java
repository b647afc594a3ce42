/*
 * Lists the products held in ActivityUtil.shoppingCarProducts. onCreate obtains the image loader,
 * copies that list into orderInfos and only then sets MyAdapter. MyAdapter's getCount and getView
 * read orderInfos, and getView binds each product's icon, properties, name, count and price into a
 * recycled row.
 */
package cn.com.dalmetra.ui;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.caltalia.R;
import cn.com.dalmetra.utils.ImageLoadApiV1;
import cn.p.dtn.dmtstores.ActivityUtil;

import java.util.ArrayList;

import p.cn.entity.ShoppingCartProductInfo;

/***
 * 显示我的商品的详细信息
 *
 */
public class MyShopProductInfoActivity extends ListActivity {
	private ListView listView;
	private ArrayList<ShoppingCartProductInfo> orderInfos;
	private ImageLoadApiV1 apiV1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_shop_info_activity);
		listView=getListView();
		apiV1=ImageLoadApiV1.getIntance(getApplicationContext());
		getShoppingcartProductInfos();
		listView.setAdapter(new MyAdapter());
	}
	/**
	 * Copies the shared list element by element when the screen is created. Later additions to or
	 * removals from ActivityUtil.shoppingCarProducts do not show here, but the same product
	 * objects are referenced.
	 */
	private void getShoppingcartProductInfos() {
		orderInfos=new ArrayList<ShoppingCartProductInfo>();
			ArrayList<ShoppingCartProductInfo> products=ActivityUtil.shoppingCarProducts;
			for(int index=0,length=products.size();index<length;index++)
			{
				ShoppingCartProductInfo productInfo=products.get(index);
				orderInfos.add(productInfo);
			}

	}
	private class MyAdapter extends BaseAdapter
	{

		@Override
		public int getCount() {
			return orderInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return orderInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHoder hoder=null;
			// A new row is inflated only when there is nothing to recycle. A reused row gets its
			// holder back from the view tag.
			if(convertView==null)
			{
				convertView=getLayoutInflater().inflate(R.layout.my_shop_productinfo_item, null);
				hoder=new ViewHoder();
				hoder.orderIco=(ImageView) convertView.findViewById(R.id.my_order_shop_icon);
				hoder.orderproductName=(TextView) convertView.findViewById(R.id.my_order_shop_name);
				hoder.ordershoptipc=(TextView) convertView.findViewById(R.id.my_order_shop_tipc);
				hoder.ordershopNumber=(TextView) convertView.findViewById(R.id.my_order_product_number);
				hoder.orderproductPrice=(TextView) convertView.findViewById(R.id.my_order_product_price);
				convertView.setTag(hoder);
			}else {
				hoder=(ViewHoder) convertView.getTag();
			}
			ShoppingCartProductInfo order=orderInfos.get(position);
			apiV1.displayImage(order.getIcon(), hoder.orderIco);
			hoder.ordershoptipc.setText(order.getProperties());
			hoder.orderproductName.setText(order.getName());
			// The count is followed by a space and the unit "件", and the price is prefixed with
			// "￥". For example, price 12.5 shows as "￥12.5".
			hoder.ordershopNumber.setText(order.getNumber()+" "+"件");
			hoder.orderproductPrice.setText("￥"+order.getPrice());
			return convertView;
		}
		
	}
	private class ViewHoder
	{
		public ImageView orderIco;
		public TextView ordershoptipc;
		public TextView ordershopNumber;
		public TextView orderproductName;
		public TextView orderproductPrice;
	}
	

}
