/*
 * Shows a product list for one numeric ID, read from the "ID" argument in onCreate. The first time
 * the activity is created, it asks GetShopPic for data and gets the JSON reply back on its Handler
 * as message MSG. setDataToView then sets the list background and divider, starts loading the
 * header image and installs a HomeProductAdapter. The host activity must implement
 * FragmentNoDataListenner. It is told through nodata when the reply reports failure or cannot be
 * parsed. When the view is rebuilt and the adapter already exists, the fields cached by
 * setDataToView are applied again and no new request is made.
 */
package cn.com.dalmetra.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.caltalia.R;
import cn.com.dalmetra.adapter.HomeProductAdapter;
import cn.com.dalmetra.utils.ImageLoadApiV1;
import cn.p.dtn.dmtstores.ProductNewActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import p.cn.entity.MyProduct;
import p.cn.webservice.GetShopPic;

public class HomeViewPagerFragment extends Fragment {
	private static final int MSG = 1;
	private int id;
	private ListView listView ;
	private View parentView;
	private HomeProductAdapter adapter;
	private ArrayList<MyProduct> myProducts;
	private String headerImageUrl;
	private ImageView headerView;
	private Bitmap bitmap;
	private ImageLoader imageLoader;
	private View headView;
	private String backroundColor;
	private ColorDrawable colorDrawable;
	public FragmentNoDataListenner fragmentNoDataListenner;

	public static HomeViewPagerFragment getIntance() {

		return new HomeViewPagerFragment();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the host activity does not implement
		// FragmentNoDataListenner.
		fragmentNoDataListenner = (FragmentNoDataListenner) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments must be set before the fragment is created. Bundle.getInt returns 0 when "ID"
		// is absent.
		id=getArguments().getInt("ID");
		imageLoader = ImageLoadApiV1.getIntance(getActivity().getApplicationContext()).getImageLoader();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View parentView = inflater.inflate(R.layout.abroad_product_fragment,
				null);
		initView(parentView);
		// A fresh header view is inflated for each new view. It is attached to the list later, in
		// setDataToView or onActivityCreated.
		initHeaderView();
		return parentView;
	}

	private void initHeaderView() {
		headView = LayoutInflater.from(getActivity()).inflate(
				R.layout.home_fragment_header, null);
		headerView = (ImageView) headView
				.findViewById(R.id.home_fragment_head_imgeView);

	}


	/**
	 * Expects the keys Success, ItemBgColor, ItemPic and ProductList, for example
	 * {"Success":true,"ItemBgColor":"#FF8800",...}. A missing key or malformed text throws
	 * JSONException, which the handler turns into a nodata call.
	 */
	private void setDataToView(String result) throws JSONException {
		JSONObject jsonObject = new JSONObject(result);
		if (jsonObject.getBoolean("Success")) {
			Gson gson = new Gson();
			backroundColor = jsonObject.getString("ItemBgColor");
			// Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB".
			listView.setBackgroundColor(Color.parseColor(backroundColor));
			headerImageUrl = jsonObject.getString("ItemPic");
			colorDrawable = new ColorDrawable(Color.TRANSPARENT);
			listView.setDivider(colorDrawable);
			myProducts = gson.fromJson(jsonObject.getString("ProductList"),
					new TypeToken<List<MyProduct>>() {
					}.getType());
			// Loading is asynchronous, so the header image appears only when loading completes.
			// The bitmap is kept for reuse when the view is rebuilt.
			imageLoader.loadImage(headerImageUrl,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {

						}

						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {

							headerView.setImageBitmap(loadedImage);
							bitmap=loadedImage;
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {

						}

					});
			
			// The header is added before setAdapter, which older ListView versions require.
			listView.addHeaderView(headView);
			adapter = new HomeProductAdapter(this, myProducts);
			listView.setAdapter(adapter);
		}else {
			fragmentNoDataListenner.nodata(this);
		}
	}

	/**
	 * The Handler belongs to the thread that constructs the fragment, so handleMessage runs there
	 * and may touch views.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case MSG:
				try {
					String result = (String) msg.obj;
					setDataToView(result);
				} catch (JSONException e) {
					
					e.printStackTrace();
					fragmentNoDataListenner.nodata(HomeViewPagerFragment.this);
				}
				break;
			// Code 11117 only shows the network-error toast, and only while the fragment is
			// attached to an activity.
			case 11117:
				if (getActivity() != null)
					Toast.makeText(getActivity(), "网络错误,稍后再试", Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}

		};
	};

	private void initView(View view) {
		listView = (ListView) view.findViewById(R.id.abroad_product_listView);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A null adapter means this instance has not loaded data yet, so a request is sent.
		if (adapter == null) {
			GetShopPic.function(handler, id);
		} else {
			listView.addHeaderView(headView);
			listView.setBackgroundColor(Color.parseColor(backroundColor));
			listView.setDivider(colorDrawable);
			listView.setAdapter(adapter);
			// The bitmap is still null if the header image had not finished loading, so the header
			// shows nothing.
			headerView.setImageBitmap(bitmap);
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs only when both the request code and the result code are 11112. The "idProduct"
		// extra is forwarded to ProductNewActivity as "product".
		if (requestCode == 11112 && resultCode==11112) {
			String string = data.getStringExtra("idProduct");
			Intent intent = new Intent(getActivity(), ProductNewActivity.class);
			intent.putExtra("product", string);
			startActivity(intent);

		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public interface FragmentNoDataListenner {

		public void nodata(Fragment fragment);
	}
}
