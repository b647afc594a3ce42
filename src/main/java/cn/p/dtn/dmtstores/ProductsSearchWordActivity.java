/*
 * Shows a paged list of products from a search, starting with a first page of JSON passed in the
 * launching intent and loading later pages when the user scrolls to the bottom. Later pages come
 * back through the handler, where getProduct parses each reply, appends its products to the
 * adapter's list and updates pageCount, while page holds the next page to ask for. Re-ordering by
 * price or time and filtering by product type each go through NetWorkActivity with request code
 * 15, whose result replaces the whole list and restarts paging. The type list itself arrives under
 * request code 29 and is shown in a dialog that is built once and reused.
 */
package cn.p.dtn.dmtstores;

import android.app.Activity;
import android.app.Dialog;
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
import android.widget.EditText;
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

import p.cn.constant.Constant;
import p.cn.entity.ProductInfo;
import p.cn.entity.ProductSelection;
import p.cn.internet.LoadImage;
import p.cn.webservice.OrderProductsBySearchWord;
import p.cn.webservice.ProductsById;

public class ProductsSearchWordActivity extends Activity {
	protected static boolean isThird = false;
	private ListView productsListView;
	private PictureAdapter pictureAdapter;
	private TextView title;
	private Button back;
	private int productsId;
	private EditText searchWordEidtText;
	private Button searchButton;
	private String searchWord;
	private boolean newSearchWord = false;
	private boolean hasFootView = false;
	/**
	 * Product type filter sent with each query; it stays 0 until a type is picked in the dialog.
	 */
	private int typeId = 0;
	/**
	 * Current sort key sent with each query; it is empty until a sort button is pressed, and each
	 * button does nothing while its own key is already active.
	 */
	private String orderItem = "";
	private AnimationDrawable delayAnimation;
	private ImageView delayImage;
	private Button select01;
	private Button select02;
	private boolean firstSelect = true;
	private Button productSelect;
	private LayoutInflater layoutInflater;
	private ArrayList<ProductSelection> productSelections;
	private ProductSelectionAdapter productSelectionAdapter;
	private Dialog dialog;
	private View dialogView;
	private ListView popListView;

	private ArrayList<ProductInfo> products = new ArrayList<ProductInfo>();
	/**
	 * Page total from the latest parsed reply; paging stops once page passes it.
	 */
	private int pageCount = 0;
	private int productCount = 0;
	private View listFoot;
	/**
	 * Next page to request. It starts at 2 because page 1 is the JSON handed over in the intent,
	 * and it is reset to 2 whenever a new ordering or filter replaces the list.
	 */
	private int page = 2;
	/**
	 * True while a page request is outstanding, so further scrolls do not send it again; every
	 * handler branch clears it.
	 */
	private boolean loading = false;

	/**
	 * Receives page request results: 11117 carries a tip string, while 11111 and 11110 carry the
	 * reply JSON in msg.obj.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 11117) {
				loading = false;
				String tip = (String) msg.obj;
				Toast.makeText(ProductsSearchWordActivity.this, tip,
						Toast.LENGTH_SHORT).show();
				// Only when page is 1 does this result close the screen, after setting the shared
				// tab number to 1.
				if (page == 1) {
					Constant.tabNumber = 1;
					finish();
				}
			}
			if (msg.what == 11111) {
				loading = false;
				if (page != 1) {
					delayAnimation.stop();
					listFoot.setVisibility(View.GONE);
				}
				ArrayList<ProductInfo> productst = pictureAdapter.getProducts();
				ArrayList<ProductInfo> loaded = getProduct(productst, (String) msg.obj);
				pictureAdapter.notifyDataSetChanged();
				// On a failed parse page is not advanced, so the next scroll to the bottom asks
				// for the same page again.
				if (loaded == null) {
					return;
				}
				// After the last page, for example page 3 of a pageCount of 3, the footer is
				// removed so the bottom-of-list check can no longer match and no further requests
				// are sent.
				if (page == pageCount) {
					productsListView.removeFooterView(listFoot);
				}
				page++;
			} else if (msg.what == 11110) {
				loading = false;
				if (page != 1) {
					delayAnimation.stop();
					listFoot.setVisibility(View.GONE);
				}
				ArrayList<ProductInfo> productst = pictureAdapter.getProducts();
				getProduct(productst, (String) msg.obj);
				// This variant closes the screen when the list is still empty after parsing, with
				// a tip to enter another keyword.
				if (productst.size() == 0) {
					Toast.makeText(getApplicationContext(), "搜索不到该关键字商品，请重新输入关键字", Toast.LENGTH_SHORT).show();
					finish();
				} else {
					pictureAdapter.notifyDataSetChanged();
					if (page == pageCount) {
						productsListView.removeFooterView(listFoot);
					}
					page++;
				}
			}
		}
	};

	/**
	 * The footer and its loading animation are created once here and reused for every list this
	 * activity builds.
	 */
	public void onCreate(Bundle savedInstanceState) {
		Log.e("TAG", "执行了");
		String productsJsonString = this.getIntent().getStringExtra("products");
		searchWord = this.getIntent().getStringExtra("searchWord");
		layoutInflater = this.getLayoutInflater();
		listFoot = layoutInflater.inflate(R.layout.list_foot_new, null);
		delayImage = (ImageView) listFoot
				.findViewById(R.id.list_foot_net_work_icon);
		delayAnimation = (AnimationDrawable) delayImage.getBackground();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_child_activity);
		select01 = (Button) findViewById(R.id.product_select_type01);
		select02 = (Button) findViewById(R.id.product_select_type02);
		select01.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The newly chosen order is fetched through NetWorkActivity; its reply comes back
				// in onActivityResult under code 15 and replaces the list.
				if (!orderItem.equals("price")) {
					select01.setBackgroundResource(R.drawable.bar_press);
					select02.setBackgroundResource(R.drawable.touming);
					select01.setTextColor(Color.rgb(255, 255, 255));
					select02.setTextColor(Color.rgb(70, 70, 70));
					Intent intent = new Intent(ProductsSearchWordActivity.this,
							NetWorkActivity.class);
					orderItem = "price";
					intent.putExtra("searchWord", searchWord);
					intent.putExtra("typeId", typeId);
					intent.putExtra("orderItem", orderItem);
					intent.putExtra("requestCode", 15);
					startActivityForResult(intent, 15);
				}
			}
		});
		select02.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!orderItem.equals("time")) {
					select02.setBackgroundResource(R.drawable.bar_press);
					select01.setBackgroundResource(R.drawable.touming);
					select02.setTextColor(Color.rgb(255, 255, 255));
					select01.setTextColor(Color.rgb(70, 70, 70));
					orderItem = "time";
					Intent intent = new Intent(ProductsSearchWordActivity.this,
							NetWorkActivity.class);
					intent.putExtra("searchWord", searchWord);
					intent.putExtra("typeId", typeId);
					intent.putExtra("orderItem", orderItem);
					intent.putExtra("requestCode", 15);
					startActivityForResult(intent, 15);
				}
			}
		});
		productSelect = (Button) findViewById(R.id.product_select);
		productSelect.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The first press fetches the type list under code 29; later presses reopen the
				// dialog built from that result, unless no dialog exists yet.
				if (firstSelect || dialog == null) {
					Intent intent = new Intent(ProductsSearchWordActivity.this,
							NetWorkActivity.class);
					intent.putExtra("searchWord", searchWord);
					intent.putExtra("requestCode", 29);
					startActivityForResult(intent, 29);
					firstSelect = false;
				} else {
					dialog.show();
				}
			}
		});
		init();
		Intent intent = getIntent();
		productsId = intent.getIntExtra("productsId", -1);
		searchWord = intent.getStringExtra("searchWord");
		// Fills the products field from the intent JSON and sets pageCount; on a failed parse the
		// list stays empty and the screen closes below.
		getProduct(products, productsJsonString);//product集合
		if (products == null || products.size() == 0) {
			this.finish();
		} else {
			pictureAdapter = new PictureAdapter(products);//所有适配器
			// A footer is needed only when there is more than one page; it stays hidden until a
			// load starts, and hasFootView records it so a later result can remove it.
			if (pageCount != 1) {
				productsListView.addFooterView(listFoot);
				listFoot.setVisibility(View.GONE);
				hasFootView = true;
			}
			productsListView.setAdapter(pictureAdapter);
			productsListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {//条目的点击跳转
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									// Positions at or beyond the product count belong to the
									// footer and are ignored.
									if (position >= products.size()) {
										return;
									}
									Intent intent = new Intent(
											ProductsSearchWordActivity.this,
											NetWorkActivity.class);
									intent.putExtra("productId", products.get(
											position).getId());
									// The product detail JSON returns through onActivityResult
									// under code 11112.
									intent.putExtra("requestCode", 11112);
									startActivityForResult(intent, 11112);
								}
							});
			productsListView
					.setOnScrollListener(new AbsListView.OnScrollListener() {//加载下一页

						public void onScrollStateChanged(AbsListView view,
								int scrollState) {
							if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
								// Bottom detection counts the footer as the extra child: with 20
								// products, a first visible position of 15 and 6 children, 15 + 6
								// equals 20 + 1. Without a footer the sum cannot exceed the
								// product count, so no page is requested.
								if (productsListView.getFirstVisiblePosition()
										+ productsListView.getChildCount() == pictureAdapter
										.getCount() + 1) {
									if (page <= pageCount && !loading) {
										loading = true;
										// Any productsId other than -1 selects the by-id service;
										// otherwise the search word is queried with the current
										// typeId and orderItem.
										if (productsId != -1) {
											ProductsById.getJSONString(handler,
													productsId, page);
											listFoot.setVisibility(View.VISIBLE);
											delayAnimation.start();
										} else {
											OrderProductsBySearchWord.getJSONString(
													handler, searchWord,
													typeId, orderItem, page);
											listFoot.setVisibility(View.VISIBLE);
											delayAnimation.start();
										}
									}
								}
							}
						}

						public void onScroll(AbsListView view,
								int firstVisibleItem, int visibleItemCount,
								int totalItemCount) {
						}
					});

		}

	}
	
	private void init(){
		productsListView=(ListView) findViewById(R.id.product_search_word_listview);
	}

	/**
	 * Parses a reply holding Success, Message, PageCount, ProductCount and ProductList, appending
	 * each product to the given list in place and updating pageCount and productCount. Returns
	 * that same list, or null when Success is false or the JSON is malformed; in both null cases a
	 * toast shows the server message, or the raw reply if no message was read yet. Products parsed
	 * before an error stay in the list.
	 */
	private ArrayList<ProductInfo> getProduct(ArrayList<ProductInfo> products,
			String JSONString) {
		String message = null;
		try {
			JSONObject jsonObject1 = new JSONObject(JSONString);
			String jsonString;
			if (jsonObject1.getBoolean("Success")) {
				message = jsonObject1.getString("Message");
				pageCount = jsonObject1.getInt("PageCount");
				productCount = jsonObject1.getInt("ProductCount");
				jsonString = jsonObject1.getString("ProductList");
				JSONArray jsonArray = new JSONArray(jsonString);
				int size = jsonArray.length();
				// An empty page still counts as success; the server message is shown as a tip.
				if (size == 0) {
					Toast.makeText(getApplicationContext(), message,
							Toast.LENGTH_SHORT).show();
				}
				for (int i = 0; i < size; i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					ProductInfo productInfo = new ProductInfo();
					productInfo.setId(jsonObject.getInt("ProductId"));
					productInfo.setName(jsonObject.getString("ProductName"));
					productInfo.setIcon(jsonObject.getString("Picture"));
					productInfo.setPrice(jsonObject.getString("Price"));
					products.add(productInfo);
				}
				return products;
			} else {
				Toast.makeText(getApplicationContext(),
						jsonObject1.getString("Message"), Toast.LENGTH_SHORT)
						.show();
				return null;
			}
		} catch (JSONException e) {
			if (message == null) {
				Toast.makeText(getApplicationContext(), JSONString,
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(), message,
						Toast.LENGTH_SHORT).show();
			}
			return null;
		}

	}

	public void onDestroy() {
		super.onDestroy();

	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The detail JSON is forwarded unchanged to the product page under the key product.
		if (requestCode == 11112 && resultCode == 11112) {
			String jsonString = data.getStringExtra("idProduct");

			Intent intent = new Intent(ProductsSearchWordActivity.this,
					ProductNewActivity.class);
			intent.putExtra("product", jsonString);
			startActivity(intent);
		}
		if (requestCode == 15 && resultCode == 15) {
			// A fresh list and adapter replace the old ones, so later pages delivered to the
			// handler append to the new results.
			products = new ArrayList<ProductInfo>();
			getProduct(products, data.getStringExtra("products"));
			// the new ordering starts again after its first page
			page = 2;
			pictureAdapter = new PictureAdapter(products);
			// The footer is removed, then re-added according to the new pageCount, so at most one
			// footer is attached and it matches the new result.
			if (hasFootView) {
				productsListView.removeFooterView(listFoot);
				hasFootView = false;
			}
			if (pageCount != 1) {
				productsListView.addFooterView(listFoot);
				listFoot.setVisibility(View.GONE);
				hasFootView = true;
			}
			productsListView.setAdapter(pictureAdapter);
			// The scroll listener is set again with the same bottom-of-list paging as in onCreate.
			productsListView
					.setOnScrollListener(new AbsListView.OnScrollListener() {

						public void onScrollStateChanged(AbsListView view,
								int scrollState) {
							if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
								if (productsListView.getFirstVisiblePosition()
										+ productsListView.getChildCount() == pictureAdapter
										.getCount() + 1) {
									if (page <= pageCount && !loading) {
										loading = true;
										if (productsId != -1) {
											ProductsById.getJSONString(handler,
													productsId, page);
											listFoot.setVisibility(View.VISIBLE);
											delayAnimation.start();
										} else {
											OrderProductsBySearchWord.getJSONString(
													handler, searchWord,
													typeId, orderItem, page);
											listFoot.setVisibility(View.VISIBLE);
											delayAnimation.start();
										}
									}
								}
							}
						}

						public void onScroll(AbsListView view,
								int firstVisibleItem, int visibleItemCount,
								int totalItemCount) {
						}
					});
		}
		// Builds the type list with the first type marked as selected, then shows it in a dialog
		// that is created only once and reused afterwards.
		if (requestCode == 29 && resultCode == 29) {
			String jsonString = data.getStringExtra("selection");
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(jsonString);
				if (jsonObject.getBoolean("Success")) {
					jsonString = jsonObject.getString("ProductTypeList");
					JSONArray jsonArray = new JSONArray(jsonString);
					int length = jsonArray.length();
					productSelections = new ArrayList<ProductSelection>();
					for (int i = 0; i < length; i++) {
						ProductSelection productSelection = new ProductSelection();
						if (i == 0) {
							productSelection.setSelected(true);
						}
						JSONObject jsonObject1 = jsonArray.getJSONObject(i);
						productSelection.setId(jsonObject1.getInt("TypeId"));
						productSelection.setName(jsonObject1
								.getString("TypeName"));
						productSelections.add(productSelection);
					}
					if (dialogView == null || dialog == null) {
						dialogView = layoutInflater.inflate(R.layout.pop_product, null);
						dialog = new Dialog(this, R.style.dialog);
						dialog.setContentView(dialogView);
						popListView = (ListView) dialogView
								.findViewById(R.id.pop_list);
					}
					dialog.show();
					productSelectionAdapter = new ProductSelectionAdapter(
							productSelections, ProductsSearchWordActivity.this);
					popListView.setAdapter(productSelectionAdapter);
					popListView
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								// Keeps a single selection: every type is cleared, the tapped one
								// is marked, and its id becomes typeId for a fresh code 15 query
								// that uses the current sort order.
								public void onItemClick(
										AdapterView<?> parent, View view,
										int position, long id) {
									int length = productSelections.size();
									for (int i = 0; i < length; i++) {
										productSelections.get(i)
												.setSelected(false);
									}
									ProductSelection productSelection = productSelections
											.get(position);
									productSelection.setSelected(true);
									productSelectionAdapter
											.notifyDataSetChanged();
									typeId = productSelection.getId();
									Intent intent = new Intent(
											ProductsSearchWordActivity.this,
											NetWorkActivity.class);
									intent.putExtra("searchWord", searchWord);
									intent.putExtra("typeId", typeId);
									intent.putExtra("orderItem", orderItem);
									intent.putExtra("requestCode", 15);
									startActivityForResult(intent, 15);
									dialog.dismiss();
								}
							});

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Binds product rows from the list it is given; the handler reaches that same list through
	 * getProducts to append later pages.
	 */
	private class PictureAdapter extends BaseAdapter {
		ArrayList<ProductInfo> products;

		public PictureAdapter(ArrayList<ProductInfo> products) {
			this.products = products;
		}

		public int getCount() {
			return products.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are recycled through convertView, but a new LoadImage task starts on every bind to
		 * load the icon into that row's image view.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.product_search_word_item,
						null);
			}
			ProductInfo productInfo = products.get(position);
			ImageView picture = (ImageView) convertView
					.findViewById(R.id.product_search_word_item_icon);
			LoadImage loadImage = new LoadImage(picture,
					ProductsSearchWordActivity.this);
			loadImage.execute(productInfo.getIcon());
			TextView productName = (TextView) convertView
					.findViewById(R.id.product_search_word_item_name);
			productName.setText(productInfo.getName());
			TextView productPrice = (TextView) convertView
					.findViewById(R.id.product_search_word_item_price);
			// The price is shown as the raw price string with a yuan sign in front.
			productPrice.setText("￥" + productInfo.getPrice());
			Log.e("positon", "" + position);
			return convertView;
		}

		public ArrayList<ProductInfo> getProducts() {
			return products;
		}
	}

	/**
	 * Lists product types in the filter dialog; the check icon is visible only on the entry marked
	 * as selected.
	 */
	private class ProductSelectionAdapter extends BaseAdapter {
		private ArrayList<ProductSelection> productSelections;
		private LayoutInflater layoutInflater;
		private Activity activity;

		public ProductSelectionAdapter(
				ArrayList<ProductSelection> productSelections,
				Activity hostActivity) {
			this.productSelections = productSelections;
			activity = hostActivity;
			layoutInflater = activity.getLayoutInflater();

		}

		public int getCount() {
			return this.productSelections.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = layoutInflater
						.inflate(R.layout.pop_product_item, null);
			}
			TextView text = (TextView) convertView
					.findViewById(R.id.pop_product_item_text);
			ImageView icon = (ImageView) convertView
					.findViewById(R.id.pop_product_item_icon);
			ProductSelection productSelection = productSelections
					.get(position);
			text.setText(productSelection.getName());
			if (productSelection.isSelected()) {
				icon.setVisibility(View.VISIBLE);
			} else {
				icon.setVisibility(View.GONE);
			}
			return convertView;
		}

	}
}
