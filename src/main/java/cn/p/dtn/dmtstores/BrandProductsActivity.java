/*
 * Shows one brand's products in a paged list, starting from a first page of JSON passed in by the
 * caller and loading more pages as the user scrolls to the bottom. The two sort buttons ask
 * NetWorkActivity for a freshly ordered first page under request code 71, and its result replaces
 * the list and resets paging. Later pages are requested through GetBrandProducts, and their
 * replies arrive in the handler, which appends them to the adapter's list. The scroll listener and
 * the handler share `page`, `pageCount` and `isLoading`, so only one page request runs at a time.
 * Tapping a product fetches it under request code 11112 and then opens ProductNewActivity.
 */
package cn.p.dtn.dmtstores;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.caltalia.R;

import com.tencent.mm.sdk.platformtools.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import p.cn.entity.ProductInfo;
import p.cn.internet.LoadImage;
import p.cn.webservice.GetBrandProducts;

public class BrandProductsActivity extends Activity {
	
	private ListView productsListView;
	
	private LayoutInflater layoutInflater;
	
	private View listFoot;
	
	/**
	 * Tracks whether listFoot is attached to the list, so a sort change can remove it before
	 * adding it again.
	 */
	private boolean hasFootView = false;
	
	private Button back;
	
	private Button select01;
	
	private Button select02;
	
	/**
	 * Empty until a sort button is pressed, then "price" or "time"; sent with every later page
	 * request so extra pages keep the chosen order.
	 */
	private String orderItem = "";
	
	private TextView title;
	
	private AnimationDrawable delayAnimation;
	
	private ImageView delayImage;
	
	private int brandId;
	
	private String brandName;
	
	private PictureAdapter pictureAdapter;
	
	private ArrayList<ProductInfo> products = new ArrayList<ProductInfo>();
	
	/**
	 * Set by getProduct from "PageCount"; a value of 1 means no footer is added, while 0 stays if
	 * parsing never reached that key.
	 */
	private int pageCount = 0;
	
	/**
	 * Next page number to request; it starts at 2 because page 1 always arrives with the intent or
	 * the sort result, and only the success branch of the handler advances it.
	 */
	private int page = 2;
	
	/**
	 * True while a page request is pending.
	 */
	private boolean isLoading = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Cleared again in onBackPressed.
		ActivityUtil.brandProductsActivity = true;
		
		Intent intent = getIntent();
		brandName = intent.getStringExtra("brandName");
		brandId = intent.getIntExtra("brandId", -1);
		
		String productsJSONString = intent.getStringExtra("products");
		
		layoutInflater = getLayoutInflater();
		// The footer is inflated without a parent, so it can be built before setContentView; its
		// image background must be an AnimationDrawable for the cast below.
		listFoot = layoutInflater.inflate(R.layout.list_foot_new, null);
		delayImage = (ImageView)listFoot.findViewById(R.id.list_foot_net_work_icon);
		delayAnimation = (AnimationDrawable)delayImage.getBackground();
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.brand_products);
		
		select01 = (Button)findViewById(R.id.brand_products_select_type01);
		select02 = (Button)findViewById(R.id.brand_products_select_type02);
		select01.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Pressing the order that is already active does nothing, so the same page is not
				// requested twice.
				if(!orderItem.equals("price")) {
					select01.setBackgroundResource(R.drawable.bar_press);
					select02.setBackgroundResource(R.drawable.touming);
					select01.setTextColor(Color.rgb(255, 255, 255));
					select02.setTextColor(Color.rgb(70, 70, 70));
					
					Intent intent = new Intent(BrandProductsActivity.this, NetWorkActivity.class);
					orderItem = "price";
					intent.putExtra("requestCode", 71);
					intent.putExtra("brandId", brandId);
					intent.putExtra("orderItem", orderItem);
					// The reply comes back in onActivityResult, which rebuilds the list from it.
					startActivityForResult(intent, 71);
				}
			}
			
		});
		
		select02.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!orderItem.equals("time")) {
					select02.setBackgroundResource(R.drawable.bar_press);
					select01.setBackgroundResource(R.drawable.touming);
					select02.setTextColor(Color.rgb(255, 255, 255));
					select01.setTextColor(Color.rgb(70, 70, 70));
					orderItem = "time";
					Intent intent = new Intent(BrandProductsActivity.this, NetWorkActivity.class);
					intent.putExtra("requestCode", 71);
					intent.putExtra("brandId", brandId);
					intent.putExtra("orderItem", orderItem);
					startActivityForResult(intent, 71);
				}
			}
			
		});
		
		title = (TextView)findViewById(R.id.brand_products_title);
		title.setText(brandName);
		
		init();
		// The return value is ignored: the field list keeps whatever was appended before any parse
		// error.
		getProduct(products, productsJSONString);
		pictureAdapter = new PictureAdapter(products);
		// The footer is added before setAdapter, as older ListView versions require, and only when
		// more than one page exists or the page count is unknown.
		if(pageCount != 1) {
			productsListView.addFooterView(listFoot);
			listFoot.setVisibility(View.GONE);
			hasFootView = true;
		}
		productsListView.setAdapter(pictureAdapter);
		productsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(BrandProductsActivity.this, NetWorkActivity.class);
				final ArrayList<ProductInfo> localList = pictureAdapter.getProducts();
				// A position at or past the list size is the footer row, so the tap is ignored.
				if(arg2 >= localList.size()) {
					return;
				}
				final int id = localList.get(arg2).getId();
				intent.putExtra("productId", id);
				intent.putExtra("requestCode", 11112);
				startActivityForResult(intent, 11112);
			}
			
		});
		
		productsListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The last visible position plus one equals the product count plus the footer, so
				// this fires only once the footer row is on screen; e.g. 10 products, first
				// visible 4, 7 children gives 11 = 10+1.
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& (productsListView.getFirstVisiblePosition()+productsListView.getChildCount()) ==  (pictureAdapter.getCount()+1)) {
					// isLoading stays true until the handler gets a success or error reply, which
					// blocks a second request for the same page.
					if(page <= pageCount && !isLoading) {
						isLoading = true;
						listFoot.setVisibility(View.VISIBLE);
						delayAnimation.start();
						GetBrandProducts.getJSONString(handler, brandId, page, orderItem);
					}
				}
			}
			
		});
		
	}
	

	private void init() {
		productsListView = (ListView)findViewById(R.id.brand_products_listview);
	}
	
	/**
	 * Expects an object with "Success", "PageCount" and "ProductList", where the list is read as a
	 * string and parsed again as an array. Items are appended to the given list and that list is
	 * returned; when "Success" is false, both the list and pageCount are left untouched. On a
	 * JSONException it returns null, but items added before the failure stay in the list.
	 */
	private ArrayList<ProductInfo> getProduct(ArrayList<ProductInfo> products, String JSONString) {
		try {
			JSONObject jsonObject = new JSONObject(JSONString);
			boolean isSuccess = jsonObject.getBoolean("Success");
			if(isSuccess) {
				pageCount = jsonObject.getInt("PageCount");
				String arrayString = jsonObject.getString("ProductList");
				JSONArray jsonArray = new JSONArray(arrayString);
				int size = jsonArray.length();
				for(int i=0;i<size;i++) {
					JSONObject productJSONObject = jsonArray.getJSONObject(i);
					ProductInfo productInfo = new ProductInfo();
					productInfo.setId(productJSONObject.getInt("ProductId"));
					productInfo.setName(productJSONObject.getString("ProductName"));
					productInfo.setIcon(productJSONObject.getString("Picture"));
					productInfo.setPrice(productJSONObject.getString("Price"));
					products.add(productInfo);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			products = null;
		}
		return products;
	}
	
	/**
	 * adapter
	 */
	private class PictureAdapter extends BaseAdapter {
		
		/**
		 * Each adapter wraps the list it was given; the handler appends through getProducts, so
		 * new pages always land in the list currently shown.
		 */
		ArrayList<ProductInfo> products;
		
		public PictureAdapter(ArrayList<ProductInfo> products) {
			this.products = products;
		}
		
		@Override
		public int getCount() {
			return this.products.size();
		}

		@Override
		public Object getItem(int position) {
			// Always null; the click listener reads products through getProducts instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null) {
				// Rows are reused, but every call starts a new LoadImage for the icon, including
				// on recycled rows.
				convertView = layoutInflater.inflate(R.layout.product_search_word_item, null);
			}
			ProductInfo productInfo = products.get(position);
			ImageView picture = (ImageView)convertView.findViewById(R.id.product_search_word_item_icon);
			LoadImage loadImage = new LoadImage(picture,BrandProductsActivity.this);
			loadImage.execute(productInfo.getIcon());
			TextView productName = (TextView)convertView.findViewById(R.id.product_search_word_item_name);
			productName.setText(productInfo.getName());
			TextView productPrice = (TextView)convertView.findViewById(R.id.product_search_word_item_price);
			productPrice.setText("￥" + productInfo.getPrice());
			Log.e("positon", "" + position);
			return convertView;
		}
		
		public ArrayList<ProductInfo> getProducts() {
			return this.products;
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The product string comes back as "idProduct" and is passed on as "product".
		if(requestCode == 11112 && resultCode == 11112){
			Intent intent = new Intent(BrandProductsActivity.this, ProductNewActivity.class);
			intent.putExtra("product", data.getStringExtra("idProduct"));
			startActivity(intent);
		}
		if(requestCode == 71 && resultCode == 71) {
			// A fresh list and adapter drop every page loaded under the old order.
			products = new ArrayList<ProductInfo>();
			getProduct(products,data.getStringExtra("brandProducts"));
			// the new ordering starts again after its first page
			page = 2;
			pictureAdapter = new PictureAdapter(products);
			// The footer is removed if attached and added back only when the new result has more
			// than one page, which keeps hasFootView in step.
			if(hasFootView) {
				productsListView.removeFooterView(listFoot);
				hasFootView = false;
			}
			if(pageCount != 1) {
				productsListView.addFooterView(listFoot);
				listFoot.setVisibility(View.GONE);
				hasFootView = true;
			}
			productsListView.setAdapter(pictureAdapter);
			// Same bottom-reached check as in onCreate; it reads the fields at call time, so it
			// uses the new adapter.
			productsListView.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
				}

				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
					if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
							&& (productsListView.getFirstVisiblePosition()+productsListView.getChildCount()) ==  (pictureAdapter.getCount()+1)) {
						if(page <= pageCount && !isLoading) {
							isLoading = true;
							listFoot.setVisibility(View.VISIBLE);
							delayAnimation.start();
							GetBrandProducts.getJSONString(handler, brandId, page, orderItem);
						}
					}
				}
				
			});
		}
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			// An error reply shows its text and releases isLoading without advancing page, so the
			// next scroll to the bottom retries the same page.
			if(msg.what == 11117) {
				String errorString = (String)msg.obj;
				Toast.makeText(BrandProductsActivity.this, errorString, Toast.LENGTH_SHORT).show();
				delayAnimation.stop();
				listFoot.setVisibility(View.GONE);
				isLoading = false;
			}
			// The success reply carries the page JSON, which is parsed straight into the adapter's
			// current list.
			if(msg.what == 11111) {
				if(page != 1) {
					delayAnimation.stop();
					listFoot.setVisibility(View.GONE);
				}
				ArrayList<ProductInfo> productst = pictureAdapter.getProducts();
				getProduct(productst, (String)msg.obj);
				pictureAdapter.notifyDataSetChanged();
				// After the last page is appended the footer is removed, so the bottom check no
				// longer matches.
				if(page == pageCount) {
					productsListView.removeFooterView(listFoot);
				}
				page++;
				isLoading = false;
			}
		}
	};
	
	/**
	 * Clears the flag set in onCreate; when ActivityUtil.hotActivity is set, it reopens
	 * HotActivity and drops this instance from ActivityUtil.activitys before finishing.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		ActivityUtil.brandProductsActivity = false;
		if(ActivityUtil.hotActivity) {
			Intent intent = new Intent(BrandProductsActivity.this, HotActivity.class);
			startActivity(intent);
			ActivityUtil.activitys.remove(BrandProductsActivity.this);
		}
		finish();
	}
	
}
