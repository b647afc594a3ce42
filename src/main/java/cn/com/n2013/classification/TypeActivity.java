/*
 * Shows a list of product types taken from the launching intent when typeFlag is 0, and returns
 * the tapped type's TypeId and TypeName with result code 1, which matches the type branch of
 * SearchRightFragment. A handler turns a JSON "Params" response into SearchParams rows, and
 * onActivityResult copies a returned value into the row at currentCheckPosition. Both paths share
 * typeListAdapter.
 */
package cn.com.n2013.classification;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.caltalia.R;
import cn.com.n2013.classification.adapter.TypeListAdapter;
import cn.com.n2013.classification.bean.ProductType;
import cn.com.n2013.classification.bean.SearchParams;
import cn.com.n2013.classification.bean.SearchParamsValue;
import cn.com.dalmetra.utils.ListDateUitl;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class TypeActivity extends Activity implements AdapterView.OnItemClickListener {
	/**
	 * Read from "typeFlag"; 0 loads the product types, and when it is 1 a tap on a row returns
	 * nothing.
	 */
	private int flag;
	private TypeListAdapter typeListAdapter;
	private ListView listView;
	private TextView titleView;
	private Button back;
	private static final int MSG = 1;
	/**
	 * Row that onActivityResult updates with a returned value.
	 */
	private int currentCheckPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.type_activity_layout);
		initView();
		initData();
	}

	private void initData() {
		Bundle bundle = getIntent().getExtras();
		titleView.setText("类别");
		// Bundle.getInt returns 0 when the key is absent, so a missing flag acts as the product
		// type mode.
		flag = bundle.getInt("typeFlag");
		if (flag == 0) {
			ArrayList<ProductType> dataSourse = bundle
					.getParcelableArrayList("productTypes");
			typeListAdapter = new TypeListAdapter<ProductType>(dataSourse,
					getLayoutInflater(), ProductType.class);
			listView.setAdapter(typeListAdapter);
			listView.setOnItemClickListener(this);
		} 
	}

	private void initView() {
		titleView = (TextView) findViewById(R.id.type_title_view);
		listView = (ListView) findViewById(R.id.search_type_list_view);
		back = (Button) findViewById(R.id.type_back_btn);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Parses the "Params" array into SearchParams and shows it; a JSONException is printed and the
	 * list is left unchanged.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG:
				String jsonString = (String) msg.obj;
				try {
					ArrayList<SearchParams> dataSourse = ListDateUitl
							.getListDate(SearchParams.class, jsonString,
									"Params",
									new TypeToken<List<SearchParams>>() {
									}.getType());
					setDataToView(dataSourse);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	/**
	 * 填充数据
	 */
	private void setDataToView(ArrayList<SearchParams> dataSourse) {
		// A null list closes the activity instead of showing an empty screen.
		if(dataSourse!=null){
			typeListAdapter = new TypeListAdapter<SearchParams>(dataSourse,LayoutInflater.from(this),SearchParams.class);
			listView.setAdapter(typeListAdapter);
			listView.setOnItemClickListener(this);
		}else{
			finish();
		}
	}

	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (flag != 1) {
			ProductType productType = (ProductType) typeListAdapter
					.getDataSourse().get(position);
			Intent intent = new Intent();
			intent.putExtra("typeIds", productType.TypeId);
			intent.putExtra("typeName", productType.TypeName);
			// Result code 1 is the value SearchRightFragment checks before reloading parameters
			// for the chosen type.
			setResult(1, intent);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        // On result code 1, takes the returned SearchParamsValue and stores its Value and Vid in
        // the row at currentCheckPosition, then refreshes the list.
        switch (resultCode) {
		case 1:
			SearchParamsValue searchParamsValue=data.getParcelableExtra("searchParam");
			SearchParams searchParam=(SearchParams) typeListAdapter.getDataSourse().get(currentCheckPosition);
	        searchParam.currentCheckTypeName=searchParamsValue.Value;
	        searchParam.currentCheckVid=searchParamsValue.Vid;
			typeListAdapter.notifyDataSetChanged();
			break;
		}
	}
}
