/*
 * Base class for fragments, holding a two-column product list adapter and a callback interface for
 * reporting a fragment with no data. Tapping a product in the adapter opens NetWorkActivity
 * through the fragment's startActivityForResult with code 11112, so the result returns to the
 * fragment.
 */
package cn.com.dalmetra.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.caltalia.R;
import cn.com.dalmetra.utils.ImageLoadApiV1;
import cn.p.dtn.dmtstores.NetWorkActivity;

import java.util.ArrayList;

import p.cn.entity.MyProduct;

/**
 * fragment的基类，实现Fragment设置无数据情况下
 *
 */
public class BaseFragment extends Fragment
{

	/**
	 * Lays products out two to a row, as its row layout new_shop_product_item holds two: row p shows
	 * products 2p and 2p+1.
	 */
	protected class MyNewListAdapter extends BaseAdapter
	{

		private Context context;
		private ArrayList<MyProduct> myProducts;
		private ImageLoadApiV1 apiV1;

		public MyNewListAdapter(Context context, ArrayList<MyProduct> myProducts)
		{
			this.context = context;
			this.myProducts = myProducts;
			apiV1 = ImageLoadApiV1.getIntance(context.getApplicationContext());
		}

		@Override
		public int getCount()
		{
			// two products per row
			int i = myProducts.size();
			// The row count rounds up: 4 products give 2 rows, 5 give 3.
			if (i % 2 == 0)
			{
				return i / 2;
			}
			else
			{
				return i / 2 + 1;
			}
		}

		@Override
		public Object getItem(int position)
		{
			return myProducts.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			ViewHolder viewHolder = null;
			// A new row inflates new_shop_product_item once and caches its views in a ViewHolder
			// stored as the row's tag.
			if (convertView == null)
			{
				convertView = LayoutInflater.from(context).inflate(
						R.layout.new_shop_product_item, null);
				viewHolder = new ViewHolder();
				viewHolder.imageView1 = (ImageView) convertView
						.findViewById(R.id.product_search_word_order_item_1_1_icon);
				viewHolder.textView1 = (TextView) convertView
						.findViewById(R.id.product_search_word_order_item_1_1_price);
				viewHolder.linearLayout2 = (LinearLayout) convertView
						.findViewById(R.id.product_search_word_order_item_22_2);
				viewHolder.imageView2 = (ImageView) convertView
						.findViewById(R.id.product_search_word_order_item_2_2_icon);
				viewHolder.textView2 = (TextView) convertView
						.findViewById(R.id.product_search_word_order_item_2_2_price);

				convertView.setTag(viewHolder);
			}
			else
			{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The first slot of row p is product 2p; for row 2 that is product 4.
			MyProduct myProduct = myProducts.get(position * 2);
			apiV1.displayImage(myProduct.Picture, viewHolder.imageView1);
			viewHolder.textView1.setText(myProduct.Price + "");

			// Listeners are set again on every bind, because a recycled row would otherwise open
			// the product of the row it last showed.
			viewHolder.imageView1.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{

					Intent intent = new Intent(context, NetWorkActivity.class);

					intent.putExtra("productId", myProducts.get(position * 2).ProductId);
					// The extra and the request code are both 11112, so the opened activity can
					// also read which code it was started with.
					intent.putExtra("requestCode", 11112);
					startActivityForResult(intent, 11112);
				}
			});

			// When the last row holds one product (5 products: row 2 shows only product 4), the
			// other slot is hidden. INVISIBLE keeps its space, so the single item stays in the first
			// column.
			if (myProducts.size() % 2 == 1 && position == getCount() - 1)
			{
				viewHolder.linearLayout2.setVisibility(View.INVISIBLE);

			}
			else
			{
				viewHolder.linearLayout2.setVisibility(View.VISIBLE);
				// The second slot is product 2p+1, which exists here because an odd-count last row
				// takes the other branch.
				MyProduct myProduct2 = myProducts.get(position * 2 + 1);
				apiV1.displayImage(myProduct2.Picture, viewHolder.imageView2);
				viewHolder.textView2.setText(myProduct2.Price + "");

				viewHolder.imageView2.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{

						Intent intent = new Intent(context, NetWorkActivity.class);

						intent.putExtra("productId", myProducts.get(position * 2 + 1).ProductId);
						System.out.println(myProducts.get(position * 2 + 1).ProductId);
						intent.putExtra("requestCode", 11112);
						startActivityForResult(intent, 11112);
					}

				});

			}

			return convertView;
		}

		class ViewHolder
		{

			public LinearLayout linearLayout1;
			public ImageView imageView1;
			public TextView textView1;
			public LinearLayout linearLayout2;
			public ImageView imageView2;
			public TextView textView2;

		}

	}

	/**
	 * Callback that receives the fragment which has nothing to show.
	 */
	public interface FragmentNoDataListenner
	{
		public void nodata(Fragment fragment);
	};

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
	}
}
