/*
 * Lists brands that match a search word, starting from a first page of JSON passed in the intent;
 * it finishes at once with a toast when parsing fails or finds nothing. When the footer row
 * scrolls into view, further pages are requested through SearchBrandsBySearchWord, and the handler
 * appends them to `brands`. Tapping a brand stores it in `brand` and asks NetWorkActivity for its
 * products under request code 71. On that result it opens BrandProductsActivity with the brand and
 * the returned JSON. `brand` is saved and restored across recreation so the result can still be
 * matched to the tapped brand.
 */
package cn.p.dtn.dmtstores;

import android.app.Activity;
import android.content.Intent;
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import p.cn.entity.Brand;
import p.cn.entity.DMInfo;
import p.cn.webservice.SearchBrandsBySearchWord;

public class BrandsActivity extends Activity {
	
	private ListView brandsListView;
	
	private LayoutInflater layoutInflater;
	
	private View listFoot;
	
	private Button back;
	
	private TextView title;
	
	private Brand brand;
	
	private AnimationDrawable delayAnimation;
	
	private ImageView delayImage;
	
	private String searchWord;
	
	private PictureAdapter pictureAdapter;
	
	private ArrayList<Brand> brands = new ArrayList<Brand>();
	
	private int pageCount = 0;
	
	/**
	 * Next page to request; page 1 always comes from the intent.
	 */
	private int page = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Restores the tapped brand so onActivityResult still has it after the activity is
		// recreated.
		if(savedInstanceState != null && savedInstanceState.containsKey("brandId")) {
			brand = new Brand();
			brand.setId(savedInstanceState.getInt("brandId"));
			brand.setName(savedInstanceState.getString("brandName"));
		}
		
		Intent intent = getIntent();
		searchWord = intent.getStringExtra("searchWord");
		String brandsString = intent.getStringExtra("brandsString");
		
		// getBrands returns null on a parse error, which also leads to the finish below.
		brands = getBrands(brands, brandsString);
		if(brands == null || brands.size() == 0) {
			Toast.makeText(getApplicationContext(), "搜索不到该关键字品牌，请重新输入关键字", Toast.LENGTH_SHORT).show();
			// No content view is set on this path, so listFoot, the list view and the adapter stay
			// null.
			this.finish();
		} else {
			layoutInflater = getLayoutInflater();
			listFoot = layoutInflater.inflate(R.layout.list_foot_new, null);
			delayImage = (ImageView)listFoot.findViewById(R.id.list_foot_net_work_icon);
			delayAnimation = (AnimationDrawable)delayImage.getBackground();
			
			DMInfo.isFromDM = false;
			
			setContentView(R.layout.brands);
			
			title = (TextView)findViewById(R.id.brands_title);
			title.setText(searchWord);
			init();
			pictureAdapter = new PictureAdapter();
			if(pageCount != 1) {
				// The footer is added as not selectable, so taps on it never reach the item
				// listener; this is why arg2 can index brands directly.
				brandsListView.addFooterView(listFoot, null, false);
				listFoot.setVisibility(View.GONE);
			}
			brandsListView.setAdapter(pictureAdapter);
			brandsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					
					brand = brands.get(arg2);
					
					int brandId = brand.getId();
					Intent intent = new Intent(BrandsActivity.this, NetWorkActivity.class);
					intent.putExtra("requestCode", 71);
					intent.putExtra("brandId", brandId);
					String brandName = brand.getName();
					intent.putExtra("brandName", brandName);
					// An empty order key asks for the default ordering.
					intent.putExtra("orderItem", "");
					startActivityForResult(intent, 71);
				}
				
			});
			
			brandsListView.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
				}

				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
					if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
								&& (brandsListView.getFirstVisiblePosition()+brandsListView.getChildCount()) ==  (brands.size()+1)) {
							// Here the footer's visibility serves as the in-flight flag: it stays
							// VISIBLE until the handler hides it, which blocks a second request.
							if(page <= pageCount && listFoot.getVisibility() != View.VISIBLE) {
								listFoot.setVisibility(View.VISIBLE);
								delayAnimation.start();
								SearchBrandsBySearchWord.getJSONString(handler, searchWord, page);
							}
						}
				}
				
			});
		}
	}
	
	private void init() {
		brandsListView = (ListView)findViewById(R.id.brands_listview);
	}
	
	/**
	 * Same contract as the product parser: it appends from "BrandList", sets pageCount, and
	 * returns null on a JSONException while keeping any brands already added.
	 */
	private ArrayList<Brand> getBrands(ArrayList<Brand> brands,String JSONString){
		try {
			JSONObject jsonObject = new JSONObject(JSONString);
			boolean isSuccess = jsonObject.getBoolean("Success");
			if(isSuccess) {
				pageCount = jsonObject.getInt("PageCount");
				String arrayString = jsonObject.getString("BrandList");
				JSONArray jsonArray = new JSONArray(arrayString);
				int size = jsonArray.length();
				for(int i=0;i<size;i++) {
					JSONObject brandJSONObject = jsonArray.getJSONObject(i);
					Brand brand = new Brand();
					brand.setId(brandJSONObject.getInt("BrandId"));
					brand.setName(brandJSONObject.getString("BrandName"));
					brands.add(brand);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			brands = null;
		}
		return brands;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saved only after a brand has been tapped; otherwise nothing is written and onCreate
		// skips the restore.
		if(brand != null) {
			outState.putInt("brandId", brand.getId());
			outState.putString("brandName", brand.getName());
		}
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if(requestCode == 71 && resultCode == 71) {
			Intent intent = new Intent(BrandsActivity.this, BrandProductsActivity.class);
			// brand is the one set by the last tap or restored in onCreate.
			int brandId = brand.getId();
			intent.putExtra("brandId", brandId);
			String brandName = brand.getName();
			intent.putExtra("brandName", brandName);
			intent.putExtra("products", data.getStringExtra("brandProducts"));
			startActivity(intent);
		}
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			// Hiding the footer on error re-enables the scroll trigger, and page is not advanced,
			// so the same page is retried.
			if(msg.what == 11117) {
				String errorString = (String)msg.obj;
				Toast.makeText(BrandsActivity.this, errorString, Toast.LENGTH_SHORT).show();
				delayAnimation.stop();
				listFoot.setVisibility(View.GONE);
			}
			if(msg.what == 11111) {
				if(page != 1) {
					delayAnimation.stop();
					listFoot.setVisibility(View.GONE);
				}
				// The adapter reads the `brands` field directly, so appending and notifying is
				// enough to show the new rows.
				getBrands(brands,(String)msg.obj);
				pictureAdapter.notifyDataSetChanged();
				if(page == pageCount) {
					brandsListView.removeFooterView(listFoot);
				}
				page++;
			}
		}
	};
	
	private class PictureAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return brands.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null) {
				convertView = layoutInflater.inflate(R.layout.brand_item, null);
			}
			Brand brand = brands.get(position);
			TextView name = (TextView)convertView.findViewById(R.id.brand_item_name);
			name.setText(brand.getName());
			return convertView;
		}
		
	}
	
	/**
	 * When ActivityUtil.hotActivity is set, it reopens HotActivity and removes this instance from
	 * ActivityUtil.activitys before finishing.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if(ActivityUtil.hotActivity) {
			Intent intent = new Intent(BrandsActivity.this, HotActivity.class);
			startActivity(intent);
			ActivityUtil.activitys.remove(BrandsActivity.this);
		}
		finish();
	}
	

}
