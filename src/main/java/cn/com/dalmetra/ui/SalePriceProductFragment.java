/*
 * Fetches the sale-price product list through GetShopPic with code 1 once the host activity is
 * created, and lists it with MyNewListAdapter. Messages with what 1 carry the JSON array, and
 * 11117 signals a network failure. A product chosen through a result with code 11112 opens
 * ProductNewActivity.
 */
package cn.com.dalmetra.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.caltalia.R;
import cn.p.dtn.dmtstores.ProductNewActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import p.cn.entity.MyProduct;
import p.cn.webservice.GetShopPic;

/**
 * 展示特卖产品的碎片
 */

public class SalePriceProductFragment extends BaseFragment {
	private ListView listView;
	private ArrayList<MyProduct> myProducts;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragment = inflater.inflate(R.layout.sale_price_product_fragment, null);
		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		GetShopPic.function(myhandler, 1);

	}

	public void initView() {
		// Searched for in the activity's view tree, which contains this fragment's layout once
		// onActivityCreated runs.
		listView = (ListView) getActivity().findViewById(R.id.sale_price_product_listView);
	}

	Handler myhandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Ignores messages that arrive after detachment, when getActivity() returns null.
			if (getActivity() == null) {
				return;
			}
			if (msg.what == 1) {
				Gson gson = new Gson();
				String msgString = (String) msg.obj;
				myProducts = gson.fromJson(msgString, new TypeToken<List<MyProduct>>() {
				}.getType());

				MyNewListAdapter newListAdapter = new MyNewListAdapter(getActivity().getApplicationContext(),
						myProducts);
				// A null parse result, for example from a null reply string, sets no adapter, so
				// the list shows nothing.
				if (myProducts == null) {
					listView.setAdapter(null);
				} else {
					listView.setAdapter(newListAdapter);
				}
			} else if (msg.what == 11117) {
				Toast.makeText(getActivity(), "网络错误，请稍后重试", Toast.LENGTH_SHORT).show();
			}
		}

	};

	@Override
	public void onPause() {
		super.onPause();
		// Removes only queued what-1 results, so a list reply pending at pause is never shown;
		// 11117 messages still arrive.
		myhandler.removeMessages(1);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 11112 && resultCode == 11112) {
			String msgString = data.getStringExtra("idProduct");
			Intent intent = new Intent(getActivity(), ProductNewActivity.class);
			intent.putExtra("product", msgString);
			startActivity(intent);
		}
	}

}
