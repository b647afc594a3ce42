/*
 * Shows a menu of order categories and opens the matching order screen for each tapped row.
 * Product and phone-charge orders first go through NetWorkActivity with a request code.
 * onActivityResult then opens OrderActivity or MobileSelect when the same code comes back as the
 * result code. Air, railway and oil card orders are opened directly.
 */
package cn.com.dalmetra.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.com.caltalia.R;
import cn.p.dtn.dmtstores.ActivityUtil;
import cn.p.dtn.dmtstores.MobileSelect;
import cn.p.dtn.dmtstores.NetWorkActivity;

import com.sulink.cn.myBrowserActivity;

import p.cn.orders.OrderActivity;

/**
 * 显示所有订单列表activity
 */
public class AllOrderActivity extends Activity
{
	private View productOrder, telephoneChargeOrder, gameOrder, houseOrder, airTicketOrder, railwayTicketOrder,oilCardOrder;
	private MyOnClickListener listener;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.all_order_activity);
		// The instance is added to the shared list only if it is not already there, so it appears
		// at most once.
		if (!ActivityUtil.goToShopCartActivitys.contains(this))
			ActivityUtil.goToShopCartActivitys.add(this);
		initView();
		listener = new MyOnClickListener();
		// Game and house rows get the listener too, but onClick has no case for their ids, so
		// tapping them does nothing.
		productOrder.setOnClickListener(listener);
		telephoneChargeOrder.setOnClickListener(listener);
		gameOrder.setOnClickListener(listener);
		houseOrder.setOnClickListener(listener);
		airTicketOrder.setOnClickListener(listener);
		railwayTicketOrder.setOnClickListener(listener);
		oilCardOrder.setOnClickListener(listener);
	}

	public void initView()
	{
		productOrder = findViewById(R.id.my_product_order);
		telephoneChargeOrder = findViewById(R.id.telephone_charge_order);
		gameOrder = findViewById(R.id.game_order);
		houseOrder = findViewById(R.id.house_order);
		airTicketOrder = findViewById(R.id.air_ticket_order);
		railwayTicketOrder = findViewById(R.id.railway_ticket_order);
		oilCardOrder = findViewById(R.id.to_oilCard_order);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// The result code must equal the request code; the phone text returned under "phone" is
		// passed on as "jsonSelect".
		if (requestCode == 1133 && resultCode == 1133)
		{
			Intent intent = new Intent(this,MobileSelect.class);
			intent.putExtra("jsonSelect", data.getStringExtra("phone"));
			startActivity(intent);
		}

		if (requestCode == 102 && resultCode == 102)
		{
			Intent intent = new Intent(this,OrderActivity.class);
			// orderType falls back to 1 if the result carries none.
			intent.putExtra("orderType", data.getIntExtra("orderType", 1));
			intent.putExtra("GetOrderByMonth", data.getStringExtra("GetOrderByMonth"));
			startActivity(intent);
		}
	}

	private class MyOnClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			Intent intent = null;
			switch (v.getId())
			{
			case R.id.my_product_order:
				intent = new Intent(AllOrderActivity.this, NetWorkActivity.class);
				// The same 102 is sent as the "requestCode" extra and as the request code,
				// matching the value onActivityResult checks; 999 is passed as the order type.
				intent.putExtra("orderType", 999);
				intent.putExtra("requestCode", 102);
				startActivityForResult(intent, 102);
				break;
			case R.id.telephone_charge_order:
				intent = new Intent(AllOrderActivity.this, NetWorkActivity.class);
				intent.putExtra("requestCode", 1133);
				startActivityForResult(intent, 1133);
				break;
			case R.id.air_ticket_order:
				intent = new Intent(AllOrderActivity.this,AirOrderActivity.class);
				startActivity(intent);
				break;
			case R.id.railway_ticket_order:
				intent = new Intent(AllOrderActivity.this, TrainAllOrderActivity.class);
				startActivity(intent);
				break;
			case R.id.to_oilCard_order:
				intent = new Intent(AllOrderActivity.this, myBrowserActivity.class);
				// Oil card orders open as a web page in the in-app browser instead of a native
				// screen.
				intent.putExtra("url", "http://shop.example/yk/app/orderlist.aspx?appstoreid=APP_STORE_ID");
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	}

}
