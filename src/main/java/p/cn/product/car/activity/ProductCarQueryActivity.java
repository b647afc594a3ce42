/*
 * Shows the details of one card record handed in by the launching intent. onCreate inflates the
 * layout and caches ten text views, then parses the "list" extra as a JSON array and fills those
 * views from its first object. A parse failure is logged and reported with a short toast, and any
 * views not yet filled keep their layout defaults.
 */
package p.cn.product.car.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.caltalia.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductCarQueryActivity extends Activity {

	private TextView carId;
	private TextView carAmount;
	private TextView carStatus;
	private TextView carAudiStatus;
	private TextView carName;
	private TextView carMobile;
	private TextView carShopName;
	private TextView carShopAddress;
	private TextView carProductName;
	private TextView carProductInfo;

	private Button back;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 画
		initView();
		// 动作
		viewAction();
	}

	/**
	 * Must run before viewAction, which writes into the views looked up here; setContentView has
	 * to come first or findViewById finds nothing.
	 */
	private void initView() {
		setContentView(R.layout.product_car_query);
		carId = (TextView) findViewById(R.id.product_car_query_car_id);
		carAmount = (TextView) findViewById(R.id.product_car_query_car_amount);
		carStatus = (TextView) findViewById(R.id.product_car_query_car_status);
		carAudiStatus = (TextView) findViewById(R.id.product_car_query_car_audi_status);
		carName = (TextView) findViewById(R.id.product_car_query_car_name);
		carMobile = (TextView) findViewById(R.id.product_car_query_car_mobile);
		carShopName = (TextView) findViewById(R.id.product_car_query_car_shop_name);
		carShopAddress = (TextView) findViewById(R.id.product_car_query_car_shop_address);
		carProductName = (TextView) findViewById(R.id.product_car_query_car_product_name);
		carProductInfo = (TextView) findViewById(R.id.product_car_query_car_product_info);
	}

	private void viewAction() {
		try {
			// Only element 0 is read, so an empty array, like any missing key below, raises
			// JSONException and goes to the catch.
			JSONObject jsonObject = new JSONArray(getIntent().getStringExtra(
					"list")).getJSONObject(0);
			carId.setText(jsonObject.getString("CardNo"));
			// Amount is read as an int and given a 元 suffix, so 120 shows as "120元".
			carAmount.setText(jsonObject.getInt("Amount")+"元");
			carStatus.setText(jsonObject.getString("CardStatus"));
			carAudiStatus.setText(jsonObject.getString("AuditStatus"));
			carName.setText(jsonObject.getString("UserName"));
			carMobile.setText(jsonObject.getString("Contact"));
			carShopName.setText(jsonObject.getString("CompanyName"));
			carShopAddress.setText(jsonObject.getString("CompanyAddress"));
			carProductName.setText(jsonObject.getString("ProductName"));
			carProductInfo.setText(jsonObject.getString("ProductDescription"));
		} catch (JSONException e) {
			e.printStackTrace();
			// Fields set before the failing key keep their new text; only the toast tells the user
			// that loading stopped.
			Toast.makeText(this, "数据加载失败", Toast.LENGTH_SHORT).show();
		}
		
		
	}
}
