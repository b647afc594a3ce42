/*
 * Shows the child categories of a product type, taken from a JSON string passed in the launching
 * Intent. onCreate adds the activity to ActivityUtil.goToShopCartActivitys and parses the
 * "classChildProduct" extra. When Success is true, it maps the "TypeModel" array to Product items
 * through Gson and hands them to the list adapter. Tapping a row opens ClassProductActivity for
 * that type. A returned result with both request and result code 94 is passed on to
 * SlidingActivity.
 */
package cn.com.dalmetra.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.caltalia.R;
import cn.com.dalmetra.adapter.ClassProductAdapter;
import cn.com.dalmetra.entity.Product;
import cn.p.dtn.dmtstores.ActivityUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassChildProductActivity extends Activity {
	private Gson gson;
	private Intent intent;
	private String typeName;
	private ListView listView;
	private TextView textView;
	private ArrayList<Product> arrayList;
	private ClassProductAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.product_activity);
		// The contains check keeps the activity from being added twice to the shared list.
		if (!ActivityUtil.goToShopCartActivitys.contains(ClassChildProductActivity.this)) {
			ActivityUtil.goToShopCartActivitys.add(ClassChildProductActivity.this);
		}

		gson = new Gson();
		listView = (ListView) findViewById(R.id.class_child_product);
		textView = (TextView) findViewById(R.id.class_child_product_title);

		intent = getIntent();
		typeName = intent.getStringExtra("typeName");
		textView.setText(typeName);

		String jsonString = intent.getStringExtra("classChildProduct");
		try {
			// The expected shape is {"Success", "TypeModel", "Message"}. A malformed string or a
			// missing key throws JSONException, which is only printed, so the list gets no adapter
			// and arrayList stays null.
			JSONObject jsonObject = new JSONObject(jsonString);
			if (jsonObject.getBoolean("Success")) {
				String result = jsonObject.getString("TypeModel");
				arrayList = (ArrayList<Product>) jsonToList(result);
				adapter = new ClassProductAdapter(this, arrayList);
				listView.setAdapter(adapter);
			} else {
				// 0 equals Toast.LENGTH_SHORT.
				Toast.makeText(this, jsonObject.getString("Message"), 0)
						.show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent1 = new Intent(ClassChildProductActivity.this,
						ClassProductActivity.class);
				// position indexes arrayList directly. This matches the rows because the adapter
				// was built from the same list.
				intent1.putExtra("typeId", arrayList.get(position).TypeId);
				intent1.putExtra("typeName", arrayList.get(position).TypeName);
				startActivity(intent1);
			}
		});

	}

	private List<Product> jsonToList(String jsonData) {
		// The anonymous TypeToken subclass keeps the generic type List<Product>, so Gson builds
		// Product objects rather than generic maps.
		List<Product> People = gson.fromJson(jsonData,
				new TypeToken<List<Product>>() {
				}.getType());
		return People;
	}

	// 请求码与结果码都为 94 时，把返回的商品和搜索词转给 SlidingActivity
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == 94
				&& resultCode == 94) {
			Intent intent1 = new Intent(this, SlidingActivity.class);
			intent1.putExtra("products", intent.getStringExtra("products"));
			intent1.putExtra("searchWord", intent.getStringExtra("searchWord"));
			startActivity(intent1);
		}
	}

	@Override
	public void onBackPressed() {
		// Back only finishes this activity. The entry in goToShopCartActivitys is not removed
		// here.
		finish();
	}
}
