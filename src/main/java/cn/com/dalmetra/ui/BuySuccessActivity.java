/*
 * Confirms a finished purchase and moves the user on to an orders screen when the button is
 * tapped. A type extra of 1 opens AirOrderActivity directly. Any other value first starts
 * NetWorkActivity for a result with request code 102, and only a matching 102 result leads on to
 * OrderActivity.
 */
package cn.com.dalmetra.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.com.caltalia.R;
import cn.com.dalmetra.utils.ActivityUtil;
import cn.p.dtn.dmtstores.NetWorkActivity;

import p.cn.orders.OrderActivity;

/**
 * 购买成功，跳转查看订单
 * */
public class BuySuccessActivity extends Activity{
	private int type;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_order_success);
		// -1 when the launching intent carries no type, which sends the tap down the non-ticket
		// path.
		type = getIntent().getIntExtra("type", -1);
		Button button = (Button)findViewById(R.id.to_product_orders);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BuySuccessActivity.this, NetWorkActivity.class);
				if (1==type) {//type==1，到机票订单页
					intent = new Intent(BuySuccessActivity.this, AirOrderActivity.class);
					intent.putExtra("type", type);
					startActivity(intent);
					finish();
				}else {
					intent.putExtra("orderType", 999);
					intent.putExtra("requestCode", 102);
					startActivityForResult(intent, 102);
				}
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both codes must be 102; the returned orderType defaults to 1, and GetOrderByMonth is
		// passed on as received.
		if (102==requestCode && 102==resultCode) {
			Intent intent = new Intent(this, OrderActivity.class);
			intent.putExtra("orderType", data.getIntExtra("orderType", 1));
			intent.putExtra("GetOrderByMonth", data.getStringExtra("GetOrderByMonth"));
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		ActivityUtil.toHome(this);
		super.onBackPressed();
	}
}
