/*
 * Shows one shop's products page by page, its category list, its info and an in-shop search, and
 * switches among four pages with four tabs. The first page arrives as the shopProducts extra and
 * goes through the same showProducts path as later pages, which load() fetches with
 * GetShopProducts when the list is scrolled to its end. Picking a category, searching, or going
 * back to the home tab with a filter active calls reload(), which restarts paging and bumps a
 * generation counter so that replies to earlier requests are dropped. The favourite button sends
 * AddFavoriteShop through the shared handler, which only shows its reply as a toast.
 */
package cn.p.dtn.dmtstores;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.com.caltalia.R;
import cn.com.dalmetra.http.HttpClientV2ForSoap;
import cn.com.dalmetra.utils.ListDateUitl;
import cn.com.dalmetra.utils.ServerApi;
import cn.com.dalmetra.utils.ToastUtils;
import cn.com.n2013.classification.adapter.ResultProductAdapter;
import cn.com.n2013.classification.bean.ResultProduct;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import p.cn.constant.Constant;

/**
 * 一个店铺：首页（商品，滚到底加载下一页）、分类（选一个只看它的商品）、店铺信息、店内搜索；右上角收藏店铺。
 * 第一页商品和店铺信息由打开它的页面经 NetWorkActivity 33 (GetShopProducts) 取来，放在 shopProducts 里。
 */
public class ShopDetailActivity extends Activity implements View.OnClickListener {

	/**
	 * Parallel to PAGES: the tab at index i shows the page at index i, so showTab needs both
	 * arrays in the same order and of the same length.
	 */
	private static final int[] TABS = { R.id.shop_detail_tab_home, R.id.shop_detail_tab_category,
			R.id.shop_detail_tab_info, R.id.shop_detail_tab_search };
	private static final int[] PAGES = { R.id.shop_detail_home, R.id.shop_detail_categories, R.id.shop_detail_info,
			R.id.shop_detail_search };
	/**
	 * Message codes that let the shared handler tell a product page from the favourite reply; any
	 * other code, such as a failed request, ends up as a toast.
	 */
	private static final int PRODUCTS = 33;
	private static final int CARE = 43;

	/**
	 * Defaults to -1 if the opener passed no shopId, and is sent unchanged with every request.
	 */
	private int shopId;
	/**
	 * A categoryId of 0 and an empty searchWord mean no filter; the home tab checks both to decide
	 * whether a reload is needed.
	 */
	private int categoryId;
	private String searchWord = "";
	/**
	 * Number of pages already shown; showProducts bumps it once per successful reply, so the next
	 * request asks for page + 1 (after two pages, pageIndex is 3). pageCount comes from the latest
	 * reply, and scroll loads stop once page reaches it.
	 */
	private int page;
	private int pageCount;
	/**
	 * True while a product request is out, so further scroll events can't send a second request
	 * for the same page.
	 */
	private boolean loading;
	/**
	 * Bumped by reload(); each request remembers the value it had when sent, and its reply is
	 * passed on only if the value still matches.
	 */
	private int generation;
	private ResultProductAdapter adapter;
	private List<Map<String, Object>> categories;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Clears loading for every reply except the favourite one, failures included, so a
			// failed page load doesn't block further scrolling.
			loading &= msg.what == CARE;
			if (msg.what == PRODUCTS) {
				showProducts((String) msg.obj);
			} else {
				try {
					// Non-product replies are shown by their Message field, or as raw text when
					// they aren't JSON.
					ToastUtils.showToast(ShopDetailActivity.this, new JSONObject((String) msg.obj).getString("Message"));
				} catch (JSONException e) {
					ToastUtils.showToast(ShopDetailActivity.this, (String) msg.obj);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_detail);
		ActivityUtil.shopDetailActivity = true;
		shopId = getIntent().getIntExtra("shopId", -1);
		((TextView) findViewById(R.id.shop_detail_shop_name)).setText(getIntent().getStringExtra("shopName"));
		for (int tab : TABS) {
			findViewById(tab).setOnClickListener(this);
		}
		findViewById(R.id.shop_detail_care).setOnClickListener(this);
		findViewById(R.id.shop_detail_search_button).setOnClickListener(this);
		final ListView products = (ListView) findViewById(R.id.shop_detail_product_list);
		adapter = new ResultProductAdapter(getLayoutInflater(), new ArrayList<ResultProduct>(), 0, this);
		products.setAdapter(adapter);
		products.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				cn.com.dalmetra.utils.ActivityUtil.toProductActivity(ShopDetailActivity.this,
						adapter.getDatasource().get(position).ProductId, false, null, null);
			}
		});
		products.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads the next page only when scrolling stops with the last row visible and the
				// server reported more pages.
				if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == adapter.getCount() - 1
						&& page < pageCount) {
					load();
				}
			}

			@Override
			public void onScroll(AbsListView view, int first, int visible, int total) {
			}
		});
		((ListView) findViewById(R.id.shop_detail_categories_list))
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Gson stores JSON numbers in Object maps as Double, so the id is read
						// through Number. Choosing a category also clears the search word, so the
						// two filters never combine.
						categoryId = ((Number) categories.get(position).get("CategoryId")).intValue();
						searchWord = "";
						reload();
					}
				});
		// The opener's page counts as page 1 and fills in the shop info and categories.
		showProducts(getIntent().getStringExtra("shopProducts"));
		showTab(R.id.shop_detail_tab_home);
	}

	/** 一页商品；第一页时换掉列表，也显示店铺信息和分类 */
	private void showProducts(String json) {
		try {
			JSONObject reply = new JSONObject(json);
			// A reply with Success false leaves page, pageCount and the list unchanged.
			if (!reply.getBoolean("Success")) {
				ToastUtils.showToast(this, reply.getString("Message"));
				return;
			}
			pageCount = reply.getInt("PageCount");
			ArrayList<ResultProduct> list = ListDateUitl.getListDate(ResultProduct.class, json, "ProductList",
					new TypeToken<List<ResultProduct>>() {
					}.getType());
			// Reaching page 1 means a fresh query, so the old rows are removed; an empty first
			// page shows a hint, while an empty later page adds nothing.
			if (++page == 1) {
				adapter.getDatasource().clear();
				adapter.notifyDataSetChanged();
				if (list == null) {
					ToastUtils.showToast(this, "没有找到相关商品");
				}
			}
			if (list != null) {
				adapter.addData(list);
			}
			// Shop info and categories are filled from the first successful reply only; later
			// pages, filtered ones included, keep them.
			if (categories == null) {
				((TextView) findViewById(R.id.shop_detail_info_name)).setText(reply.getString("ShopName"));
				((TextView) findViewById(R.id.shop_detail_info_nodename)).setText(reply.getString("NodeName"));
				((TextView) findViewById(R.id.shop_detail_info_type)).setText(reply.getString("ShopType"));
				ImageLoader.getInstance().displayImage(reply.getString("ShopPic"),
						(ImageView) findViewById(R.id.shop_detail_info_icon));
				categories = new Gson().fromJson(reply.getString("Categories"),
						new TypeToken<List<HashMap<String, Object>>>() {
						}.getType());
				((ListView) findViewById(R.id.shop_detail_categories_list)).setAdapter(new SimpleAdapter(this,
						categories, R.layout.shop_category_item, new String[] { "CategoryName" },
						new int[] { R.id.shop_category_name }));
			}
		} catch (JSONException e) {
			ToastUtils.showToast(this, json);
		}
	}

	private void showTab(int tab) {
		for (int i = 0; i < TABS.length; i++) {
			findViewById(TABS[i]).setSelected(TABS[i] == tab);
			findViewById(PAGES[i]).setVisibility(TABS[i] == tab ? View.VISIBLE : View.GONE);
		}
	}

	/** 按当前的分类和关键字从第一页重新取，回到首页标签 */
	private void reload() {
		// page 0 makes load() ask for page 1 and makes showProducts treat the reply as the first
		// page. loading is cleared here because the outstanding request's reply will be dropped by
		// the generation check and so would never clear it.
		page = 0;
		loading = false;
		generation++;
		load();
		showTab(R.id.shop_detail_tab_home);
	}

	private void load() {
		if (loading) {
			return;
		}
		loading = true;
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("shopId", shopId);
		params.put("orderItem", "");
		params.put("pageIndex", page + 1);
		params.put("categoryId", categoryId);
		params.put("searchWord", searchWord);
		params.put("clientID", 2);
		params.put("auth", "test");
		final int requestGeneration = generation;
		// A new wrapper per request holds that request's generation.
		HttpClientV2ForSoap.funtion(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (requestGeneration == generation) {
					handler.handleMessage(msg);
				}
			}
		}, ServerApi.dmtUrl(), params, "GetShopProducts", "GetShopProductsResult",
				"http://tempuri.org/", PRODUCTS);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shop_detail_care:
			// Favouriting needs a logged-in user; otherwise the login page opens and nothing is
			// sent.
			if (!Constant.dtnInfo.isLogoned()) {
				startActivity(new Intent(this, LoginNewActivity.class));
				break;
			}
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("dtn", Constant.dtnInfo.getDtn());
			params.put("shopId", shopId);
			params.put("clientID", 2);
			params.put("auth", "test");
			HttpClientV2ForSoap.funtion(handler, ServerApi.dmtUrl(), params, "AddFavoriteShop",
					"AddFavoriteShopResult", "http://tempuri.org/", CARE);
			break;
		case R.id.shop_detail_search_button:
			// A search clears the category filter and restarts from page 1 on the home tab.
			searchWord = ((EditText) findViewById(R.id.shop_detail_search_input)).getText().toString().trim();
			categoryId = 0;
			reload();
			break;
		case R.id.shop_detail_tab_home:
			// Going home drops any filter, but reloads only if one was set, so plain tab switches
			// keep the pages already loaded.
			if (categoryId != 0 || searchWord.length() > 0) {
				categoryId = 0;
				searchWord = "";
				reload();
			}
			showTab(v.getId());
			break;
		default:
			showTab(v.getId());
		}
	}

	/** 从店铺列表或热销页来的，回到那里 */
	@Override
	public void onBackPressed() {
		// Clears the flag set in onCreate and restarts whichever list page ActivityUtil still
		// marks, shops first; with neither flag set it just finishes.
		ActivityUtil.shopDetailActivity = false;
		if (ActivityUtil.shopsActivity) {
			startActivity(new Intent(this, ShopsActivity.class));
		} else if (ActivityUtil.hotActivity) {
			startActivity(new Intent(this, HotActivity.class));
		}
		finish();
	}
}
