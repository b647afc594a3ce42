/*
 * Shows a list of order income records passed in as a JSON array string. initDate decodes it with
 * Gson before the adapter is attached, so the list exists when the adapter first counts rows.
 */
package cn.com.dalmetra.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.caltalia.R;
import cn.com.dalmetra.entity.IncomeInfoItem;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import p.cn.MyListView;

public class BanOrderDataActivity extends Activity
{

	private ArrayList<IncomeInfoItem> incomeInfoItems;
	private MyListView myListView;
	private Gson gson;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_balance_order_item);
		gson = new Gson();
		initView();
		initDate();
		myListView.setAdapter(new BanAdapter());

	}

	private void initView()
	{
		myListView = (MyListView) findViewById(R.id.ban_listview);

	}

	private void initDate()
	{

		Intent intent = getIntent();

		// Reads the orderBanDateil extra and decodes it with a TypeToken, so Gson builds
		// IncomeInfoItem objects and not generic maps.
		incomeInfoItems = gson.fromJson(intent.getStringExtra("orderBanDateil"),
				new TypeToken<List<IncomeInfoItem>>()
				{

				}.getType());

	}

	private class BanAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{

			return incomeInfoItems.size();
		}

		@Override
		public Object getItem(int position)
		{
			return incomeInfoItems.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{

			// Reuses a recycled row's ViewHolder to skip repeated findViewById calls.
			ViewHolder viewHolder = null;

			if (convertView == null)
			{
				convertView = getLayoutInflater().inflate(R.layout.new_ban_item, null);
				viewHolder = new ViewHolder();
				viewHolder.orderNo = (TextView) convertView.findViewById(R.id.ban_order_no);
				viewHolder.orderTime = (TextView) convertView.findViewById(R.id.ban_order_time);
				viewHolder.orderMoney = (TextView) convertView.findViewById(R.id.ban_order_money);
				viewHolder.state = (TextView) convertView.findViewById(R.id.ban_state);
				convertView.setTag(viewHolder);
			}
			else
			{
				viewHolder = (ViewHolder) convertView.getTag();
			}

			IncomeInfoItem incomeInfoItem = incomeInfoItems.get(position);

			viewHolder.orderNo.setText(incomeInfoItem.OrderNo);
			viewHolder.orderTime.setText(incomeInfoItem.Createtime);
			// Concatenation turns the numeric income into text for setText.
			viewHolder.orderMoney.setText(incomeInfoItem.Proincome + "");

			// Status 1 shows shipped and 0 shows not shipped; any other value sets no text, so a
			// recycled row keeps its previous state label.
			if (incomeInfoItem.Status == 1)
			{
				viewHolder.state.setText("已发货");
			}
			else if (incomeInfoItem.Status == 0)
			{
				viewHolder.state.setText("未发货");
			}

			return convertView;
		}

		private class ViewHolder
		{
			public TextView orderNo;
			public TextView orderTime;
			public TextView orderMoney;
			public TextView state;
		}

	}

}
