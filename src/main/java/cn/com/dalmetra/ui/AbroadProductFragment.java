/*
 * Shows a list of products fetched through GetShopPic, whose reply arrives in myhandler as a JSON
 * string with what 5. onActivityCreated looks up the list view before issuing the request, because
 * the handler writes to it. The reply is parsed into MyProduct objects and handed to
 * MyNewListAdapter. A result that comes back with codes 11112 forwards the returned product to
 * ProductNewActivity.
 */
package cn.com.dalmetra.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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

public class AbroadProductFragment extends BaseFragment{
	
	private ListView listView;
	
	private ArrayList<MyProduct> myProducts;
	
	
	Handler myhandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// The getActivity check drops replies that arrive after the fragment is detached,
			// since the adapter and the toast both need its context.
			if(msg.what==5 && getActivity()!=null)
			{
				Gson gson=new Gson();
				String netWorkproducts=(String) msg.obj;
				myProducts = gson.fromJson(netWorkproducts,new TypeToken<List<MyProduct>>(){}.getType());
				MyNewListAdapter adapter=new MyNewListAdapter(getActivity().getApplicationContext(), myProducts);
				// Gson returns null for a null or empty reply; in that case the list is cleared
				// instead of being given an adapter.
				if(myProducts==null)
					listView.setAdapter(null);
				else
					listView.setAdapter(adapter);
			}else if(msg.what==11117 && getActivity()!=null){
				Toast.makeText(getActivity(), "网络错误，请稍后重试", 0).show();
			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		Log.e("TAG", "onCreateView");
		View view = inflater.inflate(R.layout.abroad_product_fragment, null);
		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 11112 && resultCode == 11112){
			String product = data.getStringExtra("idProduct");
			Intent i = new Intent(getActivity(),ProductNewActivity.class);
			i.putExtra("product", product);
			startActivity(i);
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		initView();
		GetShopPic.function(myhandler, 5);
	}
	
	
	/**
	 * 初始化控件
	 */
	public void initView() {
		listView = (ListView) getActivity().findViewById(R.id.abroad_product_listView);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Discards a queued reply that has not yet been handled, so it is not bound after the
		// fragment leaves the foreground.
		myhandler.removeMessages(5);
	}
	
	
}
