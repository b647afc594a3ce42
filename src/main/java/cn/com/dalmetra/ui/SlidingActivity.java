/*
 * Pages through keyword search results from OrderProductsBySearchWord, two products per row,
 * seeded with the first page passed in the Intent. show() parses each page, counts it in page and
 * stores PageCount; page 1 replaces the products and later pages append. reload() starts over for
 * a new keyword or category: it resets page, marks loading and swaps in a fresh Handler.
 * Categories are fetched once per keyword through NetWorkActivity and listed in the right sliding
 * menu, and a new keyword clears them.
 */
package cn.com.dalmetra.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.caltalia.R;
import cn.com.dalmetra.utils.ActivityUtil;
import cn.com.dalmetra.utils.ListDateUitl;
import cn.com.dalmetra.utils.ToastUtils;
import cn.com.n2013.classification.bean.ProductType;
import cn.com.n2013.classification.bean.ResultProduct;
import cn.com.n2013.widget.BaseSlidingFragmentActivity;
import cn.com.n2013.widget.SlidingMenu;
import cn.p.dtn.dmtstores.NetWorkActivity;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import p.cn.webservice.OrderProductsBySearchWord;

/**
 * 按关键字找到的商品，两个一行；上面的输入框可以改词重搜，右边滑出的菜单按分类筛选（分类经 NetWorkActivity 29 取），
 * 滚到底加载下一页。第一页在 products 里，关键字在 searchWord 里。
 */
public class SlidingActivity extends BaseSlidingFragmentActivity {

	/**
	 * Keyword for every request; it is replaced only by a non-empty entry in the edit box.
	 */
	private String searchWord;
	/**
	 * Category filter sent with each request; it is 0 until a category is picked, and reset to 0
	 * by a new keyword.
	 */
	private int typeId;
	/**
	 * Pages shown for the current keyword and category; show() increments it and reload() resets
	 * it to 0.
	 */
	private int page;
	private int pageCount;
	/**
	 * Set before each request and cleared by the current handler on any reply.
	 */
	private boolean loading;
	private ArrayList<ResultProduct> products = new ArrayList<ResultProduct>();
	/**
	 * Categories for the current keyword; null means they must be fetched before the menu can
	 * open.
	 */
	private ArrayList<ProductType> types;
	private EditText editText;
	private BaseAdapter adapter;

	/**
	 * Replaced in reload(); each handler instance compares itself with this field.
	 */
	private Handler handler = newHandler();

	/** 每次从第一页重取都换一个 Handler，只处理当前这一轮请求的结果 */
	private Handler newHandler() {
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// An older handler returns before touching loading, so a late reply cannot clear
				// the flag for the current request.
				if (this != handler) {
					return;
				}
				loading = false;
				if (msg.what == 11111) {
					show((String) msg.obj);
				} else {
					ToastUtils.showToast(SlidingActivity.this, (String) msg.obj);
				}
			}
		};
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.center_frame);
		setBehindContentView(R.layout.right_frame);
		getSlidingMenu().setMode(SlidingMenu.RIGHT);
		// The offset is a quarter of the screen width, for example 270 px on a 1080 px wide
		// screen.
		getSlidingMenu().setBehindOffset(getResources().getDisplayMetrics().widthPixels / 4);
		searchWord = getIntent().getStringExtra("searchWord");
		editText = (EditText) findViewById(R.id.sliding_search_edit_1);
		editText.setText(searchWord);
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Soft keyboards send null events; for a hardware key only the down event
				// searches, and the rest are consumed.
				if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
					return true;
				}
				String word = editText.getText().toString().trim();
				if (word.length() == 0) {
					ToastUtils.showToast(SlidingActivity.this, "请输入搜索关键字");
				} else {
					searchWord = word;
					// A new keyword may have different categories, so the cached list is dropped
					// and the category goes back to 0.
					types = null;
					reload(0);
				}
				return true;
			}
		});
		ListView listView = (ListView) findViewById(R.id.sliding_list_view);
		adapter = new PairAdapter();
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Same end-of-list trigger as in the other list screens. It asks for page + 1 with
				// the current handler, and the loading check keeps a single request in flight.
				if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == adapter.getCount() - 1
						&& page < pageCount && !loading) {
					loading = true;
					OrderProductsBySearchWord.getJSONString(handler, searchWord, typeId, "", page + 1);
				}
			}

			@Override
			public void onScroll(AbsListView view, int first, int visible, int total) {
			}
		});
		((ListView) findViewById(R.id.sliding_right)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				getSlidingMenu().showContent();
				// The menu rows follow the order of types, so position picks the category; its
				// TypeId string is parsed to the int the request takes.
				reload(Integer.parseInt(types.get(position).TypeId));
			}
		});
		// The caller's first page goes through show() like any reply, so page becomes 1 and
		// pageCount is set.
		show(getIntent().getStringExtra("products"));
	}

	/** 换了关键字或分类：从第一页重新取 */
	private void reload(int typeId) {
		this.typeId = typeId;
		page = 0;
		// loading is set here, so a scroll during the reload cannot request another page.
		loading = true;
		// The handler is swapped before the request, so this round's reply reaches it and any
		// pending reply from the old round is dropped.
		handler = newHandler();
		OrderProductsBySearchWord.getJSONString(handler, searchWord, typeId, "", 1);
	}

	private void show(String json) {
		try {
			pageCount = new JSONObject(json).getInt("PageCount");
			ArrayList<ResultProduct> list = ListDateUitl.getListDate(ResultProduct.class, json, "ProductList",
					new TypeToken<List<ResultProduct>>() {
					}.getType());
			// page counts this reply, going from 0 to 1 after a reset. Only then are the old
			// products cleared, so the previous results stay visible until the new first page
			// arrives.
			if (++page == 1) {
				products.clear();
			}
			if (list != null) {
				products.addAll(list);
			} else if (page == 1) {
				ToastUtils.showToast(this, new JSONObject(json).getString("Message"));
			}
			adapter.notifyDataSetChanged();
		} catch (JSONException e) {
			// A reply that is not JSON is shown as text.
			ToastUtils.showToast(this, json);
		}
	}

	/** 分类：第一次先取这个关键字下的分类 */
	public void showTypes(View view) {
		// Requested once per keyword through NetWorkActivity with code 29; after that, the cached
		// list just opens the menu.
		if (types == null) {
			Intent intent = new Intent(this, NetWorkActivity.class);
			intent.putExtra("requestCode", 29);
			intent.putExtra("searchWord", searchWord);
			startActivityForResult(intent, 29);
		} else {
			getSlidingMenu().showSecondaryMenu();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 29 && resultCode == 29) {
			try {
				// The result's selection extra holds the category JSON under ProductTypeList.
				types = ListDateUitl.getListDate(ProductType.class, data.getStringExtra("selection"),
						"ProductTypeList", new TypeToken<List<ProductType>>() {
						}.getType());
			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtils.showToast(this, "分类加载失败");
			}
			// If the list comes back null, types stays null and the next showTypes call asks
			// again.
			if (types != null) {
				ArrayList<String> names = new ArrayList<String>();
				for (ProductType type : types) {
					names.add(type.TypeName);
				}
				((ListView) findViewById(R.id.sliding_right)).setAdapter(new ArrayAdapter<String>(this,
						R.layout.child_list_text_item, names));
				getSlidingMenu().showSecondaryMenu();
			}
		}
	}

	/** 一行两个商品 */
	private class PairAdapter extends BaseAdapter {
		/**
		 * One entry per cell of a row, first product then second: container, image, name and price
		 * view ids.
		 */
		private final int[][] cells = {
				{ R.id.product_search_word_order_item_1_1, R.id.product_search_word_order_item_1_1_icon,
						R.id.product_search_word_order_item_1_1_name, R.id.product_search_word_order_item_1_1_price },
				{ R.id.product_search_word_order_item_2_2, R.id.product_search_word_order_item_2_2_icon,
						R.id.product_search_word_order_item_2_2_name, R.id.product_search_word_order_item_2_2_price } };

		@Override
		public int getCount() {
			// Rows round up: 5 products give 3 rows, and the last row holds one product.
			return (products.size() + 1) / 2;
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
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.product_search_word_order_item, parent, false);
			}
			for (int i = 0; i < 2; i++) {
				View cell = convertView.findViewById(cells[i][0]);
				// The product index is position * 2 + i; for example, row 2 shows products 4 and
				// 5. A missing second product hides its cell but keeps its space.
				if (position * 2 + i >= products.size()) {
					cell.setVisibility(View.INVISIBLE);
					continue;
				}
				final ResultProduct product = products.get(position * 2 + i);
				// A recycled row may have hidden this cell, so it is made visible again.
				cell.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(product.SmallPicture,
						(ImageView) convertView.findViewById(cells[i][1]));
				((TextView) convertView.findViewById(cells[i][2])).setText(product.ProductName);
				((TextView) convertView.findViewById(cells[i][3])).setText("￥" + product.Price);
				// A new listener is set on each bind, so a recycled cell opens the product it now
				// shows.
				cell.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ActivityUtil.toProductActivity(SlidingActivity.this, product.ProductId, false, null, null);
					}
				});
			}
			return convertView;
		}
	}
}
