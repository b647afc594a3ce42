/*
 * Lists one category's products, paged from OrderProductsBySearchWord with an empty search word,
 * the category's typeId and the chosen sort key. load() asks for page + 1 and sets loading. The
 * handler clears loading, stores PageCount, appends the page and advances page. Scrolling to the
 * last row while page < pageCount calls load() again. Picking a sort order clears the list and
 * restarts at page 0. A separate GetClassChildProduct request, sent once from onCreate, reveals
 * the sub-category row when its reply reports Success, and that row hands the stored reply to
 * ClassChildProductActivity.
 */
package cn.com.dalmetra.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.caltalia.R;
import cn.com.dalmetra.utils.ActivityUtil;
import cn.com.dalmetra.utils.ListDateUitl;
import cn.com.dalmetra.utils.ToastUtils;
import cn.com.n2013.classification.adapter.ResultProductAdapter;
import cn.com.n2013.classification.bean.ResultProduct;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import p.cn.webservice.GetClassChildProduct;
import p.cn.webservice.OrderProductsBySearchWord;

/**
 * 一个分类（typeId, typeName）的商品：按价格 / 最新排序，滚到底加载下一页，点商品看详情。
 * 这个分类还有子分类时，标题下多一行“子分类”，进入 ClassChildProductActivity。
 */
public class ClassProductActivity extends Activity implements View.OnClickListener {

	/**
	 * Category whose products are listed; it is 0 when the starting Intent has no typeId.
	 */
	private int typeId;
	/**
	 * Sort key sent with each request: empty until a sort tab is chosen, then "price" or "time".
	 */
	private String orderItem = "";
	/**
	 * Pages received for the current sort order; the next request asks for page + 1.
	 */
	private int page;
	/**
	 * PageCount from the latest reply; scrolling stops requesting more once page reaches it.
	 */
	private int pageCount;
	/**
	 * True while a product request is pending; it blocks duplicate loads and sort changes until a
	 * reply or error message arrives.
	 */
	private boolean loading;
	/**
	 * Raw JSON of the sub-category reply, kept only when it reports Success, and passed on to
	 * ClassChildProductActivity.
	 */
	private String childTypes;
	private ResultProductAdapter adapter;
	private View select01, select02;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				if (msg.what == 11111) {
					// Cleared before any parsing, so a malformed reply still leaves later loads
					// possible.
					loading = false;
					pageCount = new JSONObject((String) msg.obj).getInt("PageCount");
					ArrayList<ResultProduct> products = ListDateUitl.getListDate(ResultProduct.class,
							(String) msg.obj, "ProductList", new TypeToken<List<ResultProduct>>() {
							}.getType());
					// Counted before the null check, so page == 1 below means this reply was the
					// first page of the current order.
					page++;
					if (products != null) {
						adapter.addData(products);
					} else if (page == 1) {
						ToastUtils.showToast(ClassProductActivity.this, "当前分类没有商品");
					}
				} else if (msg.what == 501 && new JSONObject((String) msg.obj).getBoolean("Success")) {
					childTypes = (String) msg.obj;
					findViewById(R.id.product_class_type_tab_view).setVisibility(View.VISIBLE);
				} else if (msg.what == 11117) {
					// Clearing loading lets the user retry by scrolling or by switching the sort
					// order.
					loading = false;
					ToastUtils.showToast(ClassProductActivity.this, "网络错误,稍后再试");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.class_product_activity);
		typeId = getIntent().getIntExtra("typeId", 0);
		((TextView) findViewById(R.id.class_product_title)).setText(getIntent().getStringExtra("typeName"));
		select01 = findViewById(R.id.class_product_select_type01);
		select02 = findViewById(R.id.class_product_select_type02);
		select01.setOnClickListener(this);
		select02.setOnClickListener(this);
		findViewById(R.id.product_class_type_tab_view).setOnClickListener(this);
		final ListView listView = (ListView) findViewById(R.id.class_product_search_word_listview);
		// The adapter starts empty; its datasource list is what both the item click and the sort
		// reset act on.
		adapter = new ResultProductAdapter(getLayoutInflater(), new ArrayList<ResultProduct>(), 0, this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// No header rows are added, so the list position indexes the datasource directly.
				ActivityUtil.toProductActivity(ClassProductActivity.this,
						adapter.getDatasource().get(position).ProductId, false, null, null);
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only after the list comes to rest with its last row visible and pages remain;
				// load() itself drops the call if a request is pending.
				if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == adapter.getCount() - 1
						&& page < pageCount) {
					load();
				}
			}

			@Override
			public void onScroll(AbsListView view, int first, int visible, int total) {
			}
		});
		// First page for the default empty sort key, sent alongside the sub-category check.
		load();
		GetClassChildProduct.function(handler, typeId);
	}

	private void load() {
		if (!loading) {
			loading = true;
			// Right after a reset page is 0, so this asks for page 1.
			OrderProductsBySearchWord.getJSONString(handler, "", typeId, orderItem, page + 1);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.product_class_type_tab_view) {
			startActivity(new Intent(this, ClassChildProductActivity.class).putExtra("classChildProduct", childTypes)
					.putExtra("typeName", getIntent().getStringExtra("typeName")));
			return;
		}
		// 价格 / 最新：换了排序就从第一页重新取
		String order = v == select01 ? "price" : "time";
		// Re-tapping the active tab does nothing, and so does any tap while a page is loading, so
		// no reply for the old order can land in the cleared list.
		if (!order.equals(orderItem) && !loading) {
			orderItem = order;
			select01.setBackgroundResource(v == select01 ? R.drawable.bar_press : R.drawable.touming);
			select02.setBackgroundResource(v == select02 ? R.drawable.bar_press : R.drawable.touming);
			((TextView) select01).setTextColor(v == select01 ? Color.rgb(255, 255, 255) : Color.rgb(70, 70, 70));
			((TextView) select02).setTextColor(v == select02 ? Color.rgb(255, 255, 255) : Color.rgb(70, 70, 70));
			// The shown rows are cleared before page is reset, so the first page of the new order
			// fills an empty list.
			adapter.getDatasource().clear();
			adapter.notifyDataSetChanged();
			page = 0;
			load();
		}
	}
}
