/*
 * Shows hot-selling products, brands and shops in three tabs, each list fetched once and kept in
 * static ActivityUtil fields so a new instance redraws without fetching. onClick switches the
 * visible list and starts a tab's first fetch; HotHandler parses the reply into the shared list
 * and calls show. Tapping a product opens its details. Tapping a brand or shop first fetches its
 * products through NetWorkActivity, then onActivityResult opens the page and finishes this
 * activity. The last tapped brand or shop is kept in instance state so the result can still be
 * used after the activity is recreated.
 */
package cn.p.dtn.dmtstores;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.caltalia.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import p.cn.entity.Brand;
import p.cn.entity.ProductInfo;
import p.cn.entity.Shop;
import p.cn.webservice.OrderProductsBySearchWord;
import p.cn.webservice.SearchBrandsBySearchWord;
import p.cn.webservice.SearchShopsBySearchWord;

/**
 * 热销：商品、品牌、店铺三个标签，各按销量排的第一页（每个标签第一次打开时取）。列表和当前标签存在 ActivityUtil 里：
 * 进入品牌或店铺时这页关掉，从那里返回时（ActivityUtil.hotActivity）重新打开，照原样显示。
 */
public class HotActivity extends Activity implements View.OnClickListener {

	/**
	 * Parallel arrays: tab TABS[i] shows list LISTS[i].
	 */
	private static final int[] TABS = { R.id.hot_tab_products, R.id.hot_tab_brands, R.id.hot_tab_shops };
	private static final int[] LISTS = { R.id.hot_products_list, R.id.hot_brands_list, R.id.hot_shops_list };

	/**
	 * Last tapped brand or shop, needed in onActivityResult for its id and name.
	 */
	private Brand brand;
	private Shop shop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hot);
		// Cleared only by onBackPressed; the finish calls after opening a brand or shop leave it
		// true.
		ActivityUtil.hotActivity = true;
		if (savedInstanceState != null && savedInstanceState.containsKey("brandId")) {
			brand = new Brand();
			brand.setId(savedInstanceState.getInt("brandId"));
			brand.setName(savedInstanceState.getString("brandName"));
		}
		if (savedInstanceState != null && savedInstanceState.containsKey("shopId")) {
			shop = new Shop();
			shop.setId(savedInstanceState.getInt("shopId"));
			shop.setName(savedInstanceState.getString("shopName"));
		}
		for (int i = 0; i < TABS.length; i++) {
			findViewById(TABS[i]).setOnClickListener(this);
			((ListView) findViewById(LISTS[i])).setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					open(parent.getItemAtPosition(position));
				}
			});
		}
		// A null product list means it was never fetched or its fetch failed, so no adapter is
		// set; the brand and shop lists are shown as they stand, because fetching for them is
		// tracked by the firstBrands and firstShops flags.
		if (ActivityUtil.hotProducts != null) {
			show(R.id.hot_products_list, ActivityUtil.hotProducts);
		}
		show(R.id.hot_brands_list, ActivityUtil.hotBrands);
		show(R.id.hot_shops_list, ActivityUtil.hotShops);
		// hotTabNumber holds a tab view id; calling onClick also starts that tab's first fetch if
		// it is still pending.
		onClick(findViewById(ActivityUtil.hotTabNumber));
	}

	/** 换标签；第一次打开的标签取它的第一页 */
	@Override
	public void onClick(View v) {
		ActivityUtil.hotTabNumber = v.getId();
		for (int i = 0; i < TABS.length; i++) {
			findViewById(TABS[i]).setSelected(TABS[i] == v.getId());
			findViewById(LISTS[i]).setVisibility(TABS[i] == v.getId() ? View.VISIBLE : View.GONE);
		}
		// The empty list is created before the request, so tapping the tab again does not send a
		// second request while one is pending.
		if (v.getId() == R.id.hot_tab_products && ActivityUtil.hotProducts == null) {
			ActivityUtil.hotProducts = new ArrayList<ProductInfo>();
			OrderProductsBySearchWord.getJSONString(new HotHandler(R.id.hot_products_list), "", 0, "salesdesc", 1);
		} else if (v.getId() == R.id.hot_tab_brands && ActivityUtil.firstBrands) {
			// The flag is cleared before the request for the same reason; HotHandler sets it back
			// if the request fails.
			ActivityUtil.firstBrands = false;
			SearchBrandsBySearchWord.getJSONString(new HotHandler(R.id.hot_brands_list), "", 1);
		} else if (v.getId() == R.id.hot_tab_shops && ActivityUtil.firstShops) {
			ActivityUtil.firstShops = false;
			SearchShopsBySearchWord.getJSONString(new HotHandler(R.id.hot_shops_list), "", 1);
		}
	}

	/** 一个列表的回复：解析后放进 ActivityUtil 里对应的列表 */
	private class HotHandler extends Handler {
		private final int list;

		HotHandler(int list) {
			this.list = list;
		}

		@Override
		public void handleMessage(Message msg) {
			// On error code 11117 only this list's marker is reset, so the next tap on its tab
			// retries. Example: a brand failure sets firstBrands to true and leaves firstShops
			// unchanged.
			if (msg.what == 11117) {
				Toast.makeText(HotActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				ActivityUtil.hotProducts = list == R.id.hot_products_list ? null : ActivityUtil.hotProducts;
				ActivityUtil.firstBrands |= list == R.id.hot_brands_list;
				ActivityUtil.firstShops |= list == R.id.hot_shops_list;
				return;
			}
			try {
				JSONObject reply = new JSONObject((String) msg.obj);
				// optJSONArray gives null for a missing key; the loop guard then adds nothing, but
				// the list is still redrawn.
				JSONArray items = reply.optJSONArray(list == R.id.hot_products_list ? "ProductList"
						: list == R.id.hot_brands_list ? "BrandList" : "SearchShopList");
				// A JSONException stops the loop, but items already added stay in the list and are
				// shown.
				for (int i = 0; items != null && i < items.length(); i++) {
					JSONObject item = items.getJSONObject(i);
					if (list == R.id.hot_products_list) {
						ProductInfo product = new ProductInfo();
						product.setId(item.getInt("ProductId"));
						product.setName(item.getString("ProductName"));
						product.setIcon(item.getString("Picture"));
						product.setPrice(item.getString("Price"));
						ActivityUtil.hotProducts.add(product);
					} else if (list == R.id.hot_brands_list) {
						Brand brand = new Brand();
						brand.setId(item.getInt("BrandId"));
						brand.setName(item.getString("BrandName"));
						ActivityUtil.hotBrands.add(brand);
					} else {
						Shop shop = new Shop();
						shop.setId(item.getInt("ShopId"));
						shop.setName(item.getString("ShopName"));
						shop.setIcon(item.getString("ShopPic"));
						shop.setTypeName(item.getString("ShopType"));
						ActivityUtil.hotShops.add(shop);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// A new adapter is set over the shared list, so the items added above appear.
			show(list, list == R.id.hot_products_list ? ActivityUtil.hotProducts
					: list == R.id.hot_brands_list ? ActivityUtil.hotBrands : ActivityUtil.hotShops);
		}
	}

	/**
	 * The adapter keeps a reference to the list rather than a copy, and getView inflates a new row
	 * every time instead of reusing convertView.
	 */
	private void show(int list, final List<?> items) {
		((ListView) findViewById(list)).setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return items.size();
			}

			@Override
			public Object getItem(int position) {
				return items.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				Object item = items.get(position);
				// The row layout is chosen by the item's class; anything that is neither a product
				// nor a shop is treated as a Brand.
				if (item instanceof ProductInfo) {
					ProductInfo product = (ProductInfo) item;
					convertView = getLayoutInflater().inflate(R.layout.product_search_word_item, parent, false);
					ImageLoader.getInstance().displayImage(product.getIcon(),
							(ImageView) convertView.findViewById(R.id.product_search_word_item_icon));
					((TextView) convertView.findViewById(R.id.product_search_word_item_name)).setText(product.getName());
					((TextView) convertView.findViewById(R.id.product_search_word_item_price)).setText("￥"
							+ product.getPrice());
				} else if (item instanceof Shop) {
					Shop shop = (Shop) item;
					convertView = getLayoutInflater().inflate(R.layout.shops_item, parent, false);
					ImageLoader.getInstance().displayImage(shop.getIcon(),
							(ImageView) convertView.findViewById(R.id.shops_item_icon));
					((TextView) convertView.findViewById(R.id.shops_item_name)).setText(shop.getName());
					((TextView) convertView.findViewById(R.id.shops_item_type)).setText(shop.getTypeName());
				} else {
					convertView = getLayoutInflater().inflate(R.layout.brand_item, parent, false);
					((TextView) convertView).setText(((Brand) item).getName());
				}
				return convertView;
			}
		});
	}

	/** 商品看详情；品牌、店铺先取第一页商品 */
	private void open(Object item) {
		// Brands use code 71 and shops 33; the same value is put in the "requestCode" extra and
		// used as the activity request code.
		Intent intent = new Intent(this, NetWorkActivity.class);
		if (item instanceof ProductInfo) {
			cn.com.dalmetra.utils.ActivityUtil.toProductActivity(this, ((ProductInfo) item).getId() + "", false,
					null, null);
			return;
		} else if (item instanceof Brand) {
			brand = (Brand) item;
			intent.putExtra("requestCode", 71);
			intent.putExtra("brandId", brand.getId());
		} else {
			shop = (Shop) item;
			intent.putExtra("requestCode", 33);
			intent.putExtra("shopId", shop.getId());
		}
		intent.putExtra("orderItem", "");
		startActivityForResult(intent, intent.getIntExtra("requestCode", 0));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// brand is set in open or restored from saved state, so it is present when this result
		// arrives.
		if (requestCode == 71 && resultCode == 71) {
			startActivity(new Intent(this, BrandProductsActivity.class).putExtra("brandId", brand.getId())
					.putExtra("brandName", brand.getName()).putExtra("products", data.getStringExtra("brandProducts")));
			finish();
		} else if (requestCode == 33 && resultCode == 33) {
			startActivity(new Intent(this, ShopDetailActivity.class).putExtra("shopId", shop.getId())
					.putExtra("shopName", shop.getName()).putExtra("shopProducts", data.getStringExtra("shopProducts")));
			finish();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the id and name are saved, which is all that onActivityResult reads.
		if (brand != null) {
			outState.putInt("brandId", brand.getId());
			outState.putString("brandName", brand.getName());
		}
		if (shop != null) {
			outState.putInt("shopId", shop.getId());
			outState.putString("shopName", shop.getName());
		}
	}

	@Override
	public void onBackPressed() {
		// Leaving with back clears the flag, so returning from a brand or shop page no longer
		// reopens this page.
		ActivityUtil.hotActivity = false;
		super.onBackPressed();
	}
}
