/*
 * Shows a list of products parsed from a JSON string passed in the launching intent, and pages in
 * more from the server as the user scrolls to the bottom. The products field, the adapter's list
 * and the count label all follow the same data: getProduct appends into the list it is given and
 * returns it, so the adapter built in onCreate shares the field's list. Scrolling to the end calls
 * GetConstantProducts with the handler, whose message 60 appends a page and 11117 reports an
 * error. A long press offers one action that starts NetWorkActivity for result 62, and a
 * successful reply removes the chosen row.
 */
package cn.p.dtn.dmtstores;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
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
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.caltalia.R;
import cn.com.dalmetra.utils.ImageLoadApiV1;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import p.cn.constant.User;
import p.cn.entity.ProductInfo;
import p.cn.webservice.GetConstantProducts;

public class ProductsActivity extends Activity {
	protected static boolean isThird = false;

	private ProductInfo product;

	private LayoutInflater layoutInflater;
	private View loadView;
	private ImageView loadMore;
	private ImageView addShoppingCarTipImage, popIcon;
	private PictureAdapter pictureAdapter;
	private ListView productsView;
	private Button popDetail,popDelete;
	private TextView popName, likeproductnum;
	private Dialog dialog;
	private View dialogView;
	/**
	 * Total pages from the last successful "PageCount" in a parsed reply; it stays 0 until one is
	 * parsed, which keeps the scroll listener from requesting anything.
	 */
	private int pageCount = 0;
	/**
	 * Row chosen in the long-press menu, held until onActivityResult removes that row.
	 */
	private int selectposition;
	/**
	 * Next page to request; it starts at 2 because the intent's list is shown first, and rises
	 * only when page data arrives in the handler. With pageCount 3, pages 2 and 3 are fetched,
	 * then page 4 exceeds the count and loading stops.
	 */
	private int page = 2;
	private int requestCode = 0;

	/**
	 * Menu items for the long-press dialog; its one entry is the only choice, so the click handler
	 * does not check which.
	 */
	private String[] strings = { "取消收藏" };
	private View shoppingCarButton;

	private ImageLoadApiV1 apiV1;

	private Button back;

	private ImageLoader imageLoader;
	private AnimationDrawable loadAnimation;

	/**
	 * After onCreate this is the same list object the adapter holds, so changes made through
	 * either are seen by the other.
	 */
	private ArrayList<ProductInfo> products = new ArrayList<ProductInfo>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registered in the shared activity list; onBackPressed removes it again.
		ActivityUtil.activitys.add(this);
		layoutInflater = getLayoutInflater();
		super.onCreate(savedInstanceState);

		setContentView(R.layout.products);
		// The guard keeps this activity from being added twice to the shopping-cart list.
		if (!ActivityUtil.goToShopCartActivitys.contains(this)) {
			ActivityUtil.goToShopCartActivitys.add(this);
		}

		init();
		imageLoader = ImageLoadApiV1.getIntance(getApplicationContext())
				.getImageLoader();
		productsView = (ListView) findViewById(R.id.products_gridview);
		loadView = findViewById(R.id.products_load);
		loadMore = (ImageView) findViewById(R.id.products_load_more);

		Intent intent = getIntent();
		String jsonString = intent.getStringExtra("products");
		// getProduct appends into the empty field list, returns that same list and sets pageCount;
		// a failed parse leaves the list empty.
		products = getProduct(products, jsonString);

		likeproductnum = (TextView) findViewById(R.id.like_product_num);
		// The label shows the item count with a unit suffix, e.g. 12 products gives "12件".
		likeproductnum.setText(products.size() + "件");

		// The load-more image's background must be an AnimationDrawable or this cast fails.
		loadAnimation = (AnimationDrawable) loadMore.getBackground();
		// loadView's visibility doubles as the in-flight flag checked by the scroll listener; it
		// starts hidden so the first scroll to the bottom may send a request.
		loadView.setVisibility(View.GONE);
		pictureAdapter = new PictureAdapter(products);
		productsView.setAdapter(pictureAdapter);
		productsView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						requestCode = 2;
						// Opens the tapped product by its id as a string; the position indexes the
						// shared list, which matches the adapter's rows.
						cn.com.dalmetra.utils.ActivityUtil.toProductActivity(ProductsActivity.this,
								products.get(arg2).getId() + "", false, null,
								null);
					}
				});
		productsView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						new AlertDialog.Builder(ProductsActivity.this)
								.setTitle("操作")
								.setItems(strings,
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// The position is kept in a field because the delete
												// result arrives later in onActivityResult.
												selectposition = position;
												Intent intent = new Intent(
														ProductsActivity.this,
														NetWorkActivity.class);
												// Code 62 is both sent as an extra and used below to
												// match the returned result.
												intent.putExtra("requestCode",
														62);
												intent.putExtra(
														"productId",
														products.get(position)
																.getId());
												startActivityForResult(intent,
														62);
											}
										}).create().show();
						// Returning true consumes the long press so a plain item click is not also
						// fired.
						return true;
					}
				});
		productsView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 当不滚动时
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// 判断是否滚动到底部
					if (productsView.getFirstVisiblePosition()
							+ productsView.getChildCount() == pictureAdapter
							.getCount()) {
						// The check above counts the list as scrolled to the bottom when first
						// visible plus child count equals the item count, e.g. 7 + 5 == 12. While
						// a page is loading no other request is sent.
						if (page <= pageCount && loadView.getVisibility() != View.VISIBLE) {
							// The handler later gets message 60 with the page JSON or 11117 with
							// an error text.
							GetConstantProducts.getJSONString(handler, page);
							loadView.setVisibility(View.VISIBLE);
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
	}

	private void init() {
	}

	/**
	 * Backs the list view with the shared product list and reuses row views through a ViewHolder
	 * kept in each row's tag.
	 */
	private class PictureAdapter extends BaseAdapter {

		ArrayList<ProductInfo> products;

		public PictureAdapter(ArrayList<ProductInfo> products) {
			this.products = products;
		}

		/**
		 * Get number of products
		 */
		public int getCount() {
			return products.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated and its child views looked up once; recycled rows get them
			// back from the tag.
			if (convertView == null) {
				convertView = layoutInflater
						.inflate(R.layout.products_item, null);
				holder = new ViewHolder();
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.product_picture);
				holder.productName = (TextView) convertView
						.findViewById(R.id.like_product_name);
				holder.productPrice = (TextView) convertView
						.findViewById(R.id.like_product_price);
				holder.ratingBar = (RatingBar) convertView
						.findViewById(R.id.like_vote_rating_bar);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ProductInfo productInfo = products.get(position);
			// The icon URL is loaded by the image loader into the reused image view.
			imageLoader.displayImage(productInfo.getIcon(), holder.imageView);

			holder.productName.setText(productInfo.getName());
			// Price is shown as text with a yuan sign prefix, e.g. "￥9.90".
			holder.productPrice.setText("￥" + productInfo.getPrice());
			// The integer Point from the JSON becomes the star rating.
			holder.ratingBar.setRating(productInfo.getPoint());

			return convertView;
		}

		public ArrayList<ProductInfo> getProducts() {
			return products;
		}

		private class ViewHolder {
			public ImageView imageView;
			public TextView productName;
			public TextView productPrice;
			public RatingBar ratingBar;
			public TextView shopName;

		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The two message codes are checked independently; 11117 carries a tip string to show.
			if (msg.what == 11117) {
				String tip = (String) msg.obj;
				Toast.makeText(ProductsActivity.this, tip, Toast.LENGTH_SHORT)
						.show();
				// Hiding the loader clears the in-flight state; page is not advanced, so the next
				// scroll to the bottom asks for the same page again.
				loadView.setVisibility(View.GONE);

			}
			if (msg.what == 60) {
				loadView.setVisibility(View.GONE);
				ArrayList<ProductInfo> productst = pictureAdapter.getProducts();
				// Appends the new page into the shared list and may update pageCount from the
				// reply.
				getProduct(productst, (String) msg.obj);
				pictureAdapter.notifyDataSetChanged();
				likeproductnum.setText(productst.size() + "件");
				// Advances whenever message 60 arrives, even if that reply was unsuccessful and
				// added nothing.
				page++;
			}
		}

	};

	/**
	 * 获取商品列表
	 */
	private ArrayList<ProductInfo> getProduct(ArrayList<ProductInfo> products,
			String JSONString) {
		try {
			JSONObject jsonObject = new JSONObject(JSONString);
			// A reply without Success true leaves both the list and pageCount unchanged.
			if (jsonObject.getBoolean("Success")) {
				pageCount = jsonObject.getInt("PageCount");
				String arrayString = jsonObject.getString("ProductList");
				JSONArray jsonArray = new JSONArray(arrayString);
				int size = jsonArray.length();
				for (int i = 0; i < size; i++) {
					JSONObject productJSONObject = jsonArray.getJSONObject(i);
					ProductInfo productInfo = new ProductInfo();
					// Each entry needs all five keys; a missing one throws and ends the loop,
					// keeping the entries already added.
					productInfo.setId(productJSONObject.getInt("ProductId"));
					productInfo.setName(productJSONObject
							.getString("ProductName"));
					productInfo.setPoint(productJSONObject.getInt("Point"));
					productInfo.setIcon(productJSONObject.getString("Picture"));
					productInfo.setPrice(productJSONObject.getString("Price"));
					products.add(productInfo);
				}

				return products;
			} else {
				return products;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Malformed JSON yields the list as it stands, including any items already
			// appended.
			return products;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a result coded 62 for request 62 carries a delete reply; other results are ignored
		// here.
		if (requestCode == 62 && resultCode == 62) {
			String jsonString = data.getStringExtra("DeleteConstantProduct");
			try {
				JSONObject jsonObject = new JSONObject(jsonString);
				if (jsonObject.getBoolean("Success")) {
					// Removes the row picked in the long-press dialog; the same list backs the
					// adapter, so notifying it refreshes the rows and the count label is reset.
					products.remove(selectposition);
					pictureAdapter.notifyDataSetChanged();
					likeproductnum.setText(products.size() + "件");
					Toast.makeText(getApplicationContext(), "取消成功",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(), "取消失败",
							Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				// An unparseable reply is shown raw as the toast text.
				Toast.makeText(getApplicationContext(), jsonString,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 从json字符串中获得product
	 */
	private ProductInfo getProduct(String JSONString) {
		// Parses a single product detail reply into a new ProductInfo; it returns null after
		// showing the server Message, or the raw text when parsing fails.
		ProductInfo product = new ProductInfo();
		try {
			JSONObject jsonObject = new JSONObject(JSONString);
			if (jsonObject.getBoolean("Success")) {

				product.setName(jsonObject.getString("ProductName"));
				product.setPrice(jsonObject.getString("Price"));
				product.setPbd(jsonObject.getString("PBD"));
				product.setId(jsonObject.getInt("ProductId"));
				product.setUrl(jsonObject.getString("ProductUrl"));
				String picturesString = jsonObject.getString("Picture");
				JSONArray pictureArray = new JSONArray(picturesString);
				int pictureSize = pictureArray.length();
				ArrayList<String> picturesUrls = new ArrayList<String>();
				for (int i = 0; i < pictureSize; i++) {
					// The first picture's URL also becomes the icon; an empty array leaves the
					// icon unset and the picture list empty.
					if (i == 0) {
						product.setIcon(pictureArray.getJSONObject(i)
								.getString("Url"));
					}
					picturesUrls.add(pictureArray.getJSONObject(i).getString(
							"Url"));
				}
				product.setPictures(picturesUrls);

				String property = jsonObject.getString("PropertyList");
				JSONArray propertyArray = new JSONArray(property);
				int propertySize = propertyArray.length();
				ArrayList<ArrayList<String>> propertyValuesArrayList = new ArrayList<ArrayList<String>>();
				// The shared ID map is replaced on each call, and property names and value names
				// share it, so a repeated name keeps only the last ID.
				User.propertyIds = new HashMap<String, Integer>();
				for (int i = 0; i < propertySize; i++) {
					JSONObject propertyObject = propertyArray.getJSONObject(i);
					ArrayList<String> propertyValues = new ArrayList<String>();
					String propertyName = propertyObject
							.getString("PropertyName");
					// Each inner list starts with the property name, followed by its value names
					// in order.
					propertyValues.add(propertyName);
					User.propertyIds.put(propertyName,
							propertyObject.getInt("PropertyID"));
					String propertyValue = propertyObject
							.getString("PropertyValueColl");
					JSONArray propertyValueArray = new JSONArray(propertyValue);
					int propertyValueSize = propertyValueArray.length();
					for (int j = 0; j < propertyValueSize; j++) {
						propertyValues.add(propertyValueArray.getJSONObject(j)
								.getString("PropertyValueName"));
						User.propertyIds.put(
								propertyValueArray.getJSONObject(j).getString(
										"PropertyValueName"),
								propertyValueArray.getJSONObject(j).getInt(
										"PropertyValueID"));
					}
					propertyValuesArrayList.add(propertyValues);
				}
				product.setProperties(propertyValuesArrayList);
				return product;
			} else {
				Toast.makeText(getApplicationContext(),
						jsonObject.getString("Message"), Toast.LENGTH_SHORT)
						.show();
				return null;
			}
		} catch (JSONException e) {
			Toast.makeText(getApplicationContext(), JSONString,
					Toast.LENGTH_SHORT).show();
			return null;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Undoes the registration made in onCreate before finishing.
		ActivityUtil.activitys.remove(this);
		this.finish();
	}
}
