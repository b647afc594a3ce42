/*
 * Shows a product list loaded each time the activity is created. onActivityCreated finds the
 * ListView and calls GetShopPic with the handler and the value 3. The handler parses a message
 * with code 3 as a JSON array of MyProduct and shows it through MyNewListAdapter. Code 11117 shows
 * a network-error toast instead.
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

public class HotProductFragment extends BaseFragment{
	
	private ListView listView;
	private ArrayList<MyProduct> myProducts;
	
	Handler myhandler=new Handler(){
		public void handleMessage(Message msg) {
			// Replies that arrive after the fragment has been detached are ignored, since
			// getActivity() is needed to build the adapter.
			if (getActivity()==null) return;
			if (msg.what==3) {
				Gson gson=new Gson();
				String result=(String) msg.obj;
				myProducts=gson.fromJson(result, new TypeToken<List<MyProduct>>(){}.getType());
				MyNewListAdapter adapter=new MyNewListAdapter(getActivity().getApplicationContext(),myProducts);
				listView.setAdapter(adapter);

			}else if (msg.what==11117) {
				Toast.makeText(getActivity(), "网络错误，请稍后重试", Toast.LENGTH_SHORT).show();
			}
		};
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View parentView=inflater.inflate(R.layout.hot_product_fragment,null);

		return parentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		// Runs on every activity creation, so each one issues a new request and replaces the
		// adapter when the reply arrives.
		GetShopPic.function(myhandler, 3);
	}

	public void initView() {
		// The view is looked up in the activity's hierarchy, so this only works once the
		// fragment's view is attached. That is why it is called from onActivityCreated.
		listView=(ListView) getActivity().findViewById(R.id.hot_product_listView);
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("请求码:"+requestCode+"返回码"+resultCode);
		if (requestCode==11112&&resultCode==11112) {
			String string=data.getStringExtra("idProduct");
			Intent intent=new Intent(getActivity(),ProductNewActivity.class);
			intent.putExtra("product", string);
			startActivity(intent);
			
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Only drops code-3 messages that are already queued. A reply posted after this call is
		// still handled.
		myhandler.removeMessages(3);
	}
}
