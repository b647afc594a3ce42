/*
 * Shows the payment-success screen, whose one button opens the full train order list.
 */
package cn.com.dalmetra.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import cn.com.caltalia.R;

public class TrainOrderPaySuccess extends Activity {

	private Button button;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.train_order_success);
		
		button = (Button)findViewById(R.id.to_train_orders);
		button.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				//跳转到订单页面
				Intent intent = new Intent(TrainOrderPaySuccess.this, TrainAllOrderActivity.class);
				startActivity(intent);
				// Finishing here means Back from the order list does not return to this screen.
				finish();
			}
		});
	}

}
