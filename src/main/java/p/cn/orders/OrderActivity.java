/*
 * Shows a list of orders parsed from a JSON reply and lets the user switch months, open an order's
 * details or track it. onCreate reads orderType and the first reply from the launching intent and
 * renders it with showOrders. showOrders fills two parallel lists, orders and productss, which
 * OrdersAdapter reads at the same position. Month changes and order taps go through
 * NetWorkActivity for a result: code 102 brings back a month's orders to show, and code 103 brings
 * back one order's details, which are then opened in OrderDetailsActivity under code 2014. A 2014
 * result marks the selected order as completed and moves it to the end of the list.
 */
package p.cn.orders;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.caltalia.R;
import cn.com.dalmetra.ui.OrderTrackActivity;
import cn.com.dalmetra.utils.ImageLoadApiV1;
import cn.p.dtn.dmtstores.ActivityUtil;
import cn.p.dtn.dmtstores.NetWorkActivity;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import p.cn.CornerRadiusBitmap;

public class OrderActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		layoutInflater = getLayoutInflater();
		intent = getIntent();
		// Falls back to type 1 when the launcher passes no orderType.
		orderType = intent.getIntExtra("orderType", 1);
		Log.e("ordertype", orderType + "");
		// calendar and orderType are set before initView, which formats the month label from
		// calendar and picks the title from orderType.
		calendar = Calendar.getInstance();
		super.onCreate(savedInstanceState);
		// Registers this screen in the shared list only once, even if onCreate runs again for the
		// same instance.
		if (!ActivityUtil.goToShopCartActivitys.contains(this)) {
			ActivityUtil.goToShopCartActivitys.add(this);
		}
		// initView assigns every button and list field that actionView and the listeners below
		// use, so it has to run first.
		initView();
		actionView();
		beforeMounthOrder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// MONTH is zero-based, so it already equals the previous month's number
				int year = calendar.get(Calendar.YEAR);
				int mouth = calendar.get(Calendar.MONTH);
				if (mouth == 0) {
					year = year - 1;
					// January (index 0) has no earlier month in its own year, so the request falls
					// back to month 12 of the year before; the date string is not zero-padded, for
					// example year and "-5" in June.
					mouth = 12;
				}
				// The chosen button loses its background and the other gets the square one,
				// marking which month is shown.
				beforeMounthOrder.setBackgroundDrawable(null);
				nowMounthOrder.setBackgroundResource(R.drawable.btn_square_left);
				Intent intent = new Intent(OrderActivity.this,
						NetWorkActivity.class);
				intent.putExtra("date", year + "-" + mouth);
				intent.putExtra("orderType", orderType); // 传递一个int区分订单类型
				intent.putExtra("requestCode", 102);
				startActivityForResult(intent, 102);
			}
		});

		nowMounthOrder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				beforeMounthOrder
						.setBackgroundResource(R.drawable.btn_square_left);
				nowMounthOrder.setBackgroundDrawable(null);
				// Re-shows the reply the screen was launched with, without a new network request.
				showOrders(intent.getStringExtra("GetOrderByMonth"));
			}
		});

		imageLoader = ImageLoadApiV1.getIntance(getApplicationContext())
				.getImageLoader();

		// The adapter must exist before showOrders, which attaches it to the list once orders are
		// parsed.
		adapter = new OrdersAdapter();

		showOrders(intent.getStringExtra("GetOrderByMonth"));
		ordersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Order order = orders.get(position);
				// Remembered so that the 103 and 2014 results can find which order they refer to.
				selectId = position;
				// Maps the status text to a type: awaiting shipment gives 1, awaiting receipt 2,
				// completed 3, and any other status 0. This local shadows the orderType field.
				int orderType = 0;
				if ("待发货".equals(order.getOrderStatus())) {
					orderType = 1;
				} else if ("待收货".equals(order.getOrderStatus())) {
					orderType = 2;
				} else if ("交易成功".equals(order.getOrderStatus())) {
					orderType = 3;
				}

				Intent intent = new Intent(OrderActivity.this,
						NetWorkActivity.class);
				intent.putExtra("orderType", orderType); // 传递一个int区分订单类型
				intent.putExtra("orderId", order.getOrderId());
				intent.putExtra("requestCode", 103);
				startActivityForResult(intent, 103);
			}
		});
	}

	/**
	 * Hidden for the awaiting-receipt type and whenever a reply holds no orders.
	 */
	private View viewButton;

	private void initView() {
		setContentView(R.layout.order);
		beforeMounthOrder = (Button) findViewById(R.id.before_mounth_order);
		nowMounthOrder = (Button) findViewById(R.id.now_mounth_order);
		viewButton = findViewById(R.id.product_more_order_view);
		noOrdersTextView = (TextView) findViewById(R.id.order_no);
		monthText = (TextView) findViewById(R.id.order_month);
		monthText.setText(calendar.get(Calendar.YEAR) + "年"
				+ (calendar.get(Calendar.MONTH) + 1) + "月");
		previousMonthButton = (Button) findViewById(R.id.previous_month);
		nextMonthButton = (Button) findViewById(R.id.next_month);
		ordersListView = (ListView) findViewById(R.id.orders_listview);
		titleText = (TextView) findViewById(R.id.order_title);

		// The month label and the previous/next buttons start hidden, so the listeners in
		// actionView act only once these views are shown.
		monthText.setVisibility(View.GONE);
		previousMonthButton.setVisibility(View.GONE);
		nextMonthButton.setVisibility(View.GONE);
		// Type 2 gets the awaiting-receipt title; every other type gets the general product-orders
		// title.
		if (orderType == 2) {
			titleText.setText("待收货订单");
			viewButton.setVisibility(View.GONE);
		} else {
			titleText.setText("商品订单");
		}
		titleText.setTextSize(20);
		monthText.setVisibility(View.GONE);
		previousMonthButton.setVisibility(View.GONE);
		nextMonthButton.setVisibility(View.GONE);
	}

	private void actionView() {
		previousMonthButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Adding to the month carries the change into the year: January minus one becomes
				// December of the previous year.
				calendar.add(Calendar.MONTH, -1);
				monthText.setText(calendar.get(Calendar.YEAR) + "年"
						+ (calendar.get(Calendar.MONTH) + 1) + "月");
				Intent intent = new Intent(OrderActivity.this,
						NetWorkActivity.class);
				// Sends the month 1-based, so index 11 becomes "-12".
				intent.putExtra(
						"date",
						calendar.get(Calendar.YEAR) + "-"
								+ (calendar.get(Calendar.MONTH) + 1));
				intent.putExtra("orderType", orderType); // 传递一个int区分订单类型
				intent.putExtra("requestCode", 102);
				startActivityForResult(intent, 102);
			}
		});
		nextMonthButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Like the backward step, moving past December rolls over into January of the next
				// year.
				calendar.add(Calendar.MONTH, 1);
				monthText.setText(calendar.get(Calendar.YEAR) + "年"
						+ (calendar.get(Calendar.MONTH) + 1) + "月");
				Intent intent = new Intent(OrderActivity.this,
						NetWorkActivity.class);
				intent.putExtra(
						"date",
						calendar.get(Calendar.YEAR) + "-"
								+ (calendar.get(Calendar.MONTH) + 1));
				intent.putExtra("orderType", orderType); // 传递一个int区分订单类型
				intent.putExtra("requestCode", 102);
				startActivityForResult(intent, 102);
			}
		});
	}

	private int selectId;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request and result codes must both be 102, and the reply is expected in the
		// GetOrderByMonth extra.
		if (requestCode == 102 && resultCode == 102) {
			String orders = data.getStringExtra("GetOrderByMonth");
			Log.e("TAG前一个月的数据", orders);
			showOrders(orders);
		}
		if (requestCode == 103 && resultCode == 103) {
			// Chains the details reply straight into the detail screen, passing the remembered
			// position along with it.
			Intent intent = new Intent(OrderActivity.this,
					OrderDetailsActivity.class);
			intent.putExtra("selectId", selectId);
			intent.putExtra("orderDetails",
					data.getStringExtra("GetOrderDetails"));
			startActivityForResult(intent, 2014);
		}
		if (requestCode == 2014 && resultCode == 2014) {
			// Marks the order as completed and moves it to the end. With three orders and selectId
			// 0, it goes to index 2 and the other two move up by one.
			Order order = orders.get(selectId);
			order.setOrderStatus("交易成功");
			orders.remove(selectId);
			orders.add(order);
			// productss is moved the same way so that its entries stay at the same index as their
			// orders, which getView relies on.
			productss.add(productss.remove(selectId));
			adapter.notifyDataSetChanged();
		}
	}

	private void showOrders(String orders) {
		String message = null;
		try {
			// Expects an object with Message, Success and Orders. If Message is missing, the
			// exception leaves message null, and the catch below then sets no type-specific text.
			JSONObject jsonObject = new JSONObject(orders);
			message = jsonObject.getString("Message");
			if (jsonObject.getBoolean("Success")) {

				String ordersString = jsonObject.getString("Orders");
				// Orders is read as text and parsed again as an array, so each order needs
				// OrderID, StatusString, OrderTime, TotalCount, FreightMsg, TotalPrice and
				// Products.
				JSONArray orderJsonArray = new JSONArray(ordersString);
				int ordersLength = orderJsonArray.length();
				if (ordersLength != 0) {
					noOrdersTextView.setVisibility(View.GONE);
					ordersListView.setVisibility(View.VISIBLE);
					// Each non-empty reply replaces both lists completely rather than adding to
					// them.
					this.orders = new ArrayList<Order>();
					productss = new ArrayList<ArrayList<Product>>();
					for (int i = 0; i < ordersLength; i++) {
						Order order = new Order();
						JSONObject orderJsonObject = orderJsonArray
								.getJSONObject(i);
						order.setOrderId(orderJsonObject.getInt("OrderID")); // 获取订单ID
						order.setOrderStatus(orderJsonObject
								.getString("StatusString")); // 获取订单状态
						order.setOrderTime(orderJsonObject
								.getString("OrderTime")); // 获取该订单的提交日期
						order.setOrderTotalCount(orderJsonObject
								.getInt("TotalCount")); // 获取订单所提交的总数个数
						order.setFreightMsg(orderJsonObject
								.getString("FreightMsg")); // 获取运费信息
						order.setTotalPrice(orderJsonObject
								.getDouble("TotalPrice")); // 获取订单总价
						this.orders.add(order);
						String productsString = orderJsonObject
								.getString("Products");
						JSONArray productJsonArray = new JSONArray(
								productsString);
						int productLength = productJsonArray.length();
						ArrayList<Product> products = new ArrayList<Product>();
						for (int j = 0; j < productLength; j++) {
							JSONObject productJsonObject = productJsonArray
									.getJSONObject(j);
							Product product = new Product();
							product.setFromId(productJsonObject.getInt("FromId"));
							product.setPBD(productJsonObject.getString("PBD"));
							product.setProductName(productJsonObject
									.getString("ProductName"));
							product.setSmallPic(productJsonObject
									.getString("SmallPic")); // 小图像数据地址
							products.add(product);
						}
						productss.add(products);
					}
					// Setting the adapter again makes the list redraw from the new lists.
					ordersListView.setAdapter(adapter);
				} else {
					ordersListView.setVisibility(View.GONE);
					noOrdersTextView.setText("没有任何订单");
					noOrdersTextView.setVisibility(View.VISIBLE);
					viewButton.setVisibility(View.GONE);
				}
			} else {
				noOrdersTextView.setVisibility(View.VISIBLE);
				ordersListView.setVisibility(View.GONE);
				// An orderType outside 1 to 3 leaves the message text as it was.
				switch (orderType) {
				case 1:
					noOrdersTextView.setText("没有待发货订单");
					break;
				case 2:
					noOrdersTextView.setText("没有待确认收货订单");
					break;
				case 3:
					noOrdersTextView.setText("当前月份没有已成功订单");
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			noOrdersTextView.setVisibility(View.VISIBLE);
			ordersListView.setVisibility(View.GONE);
			// message is non-null only when the failure came after Message was read, for example
			// in an order's fields.
			if (message != null) {
				switch (orderType) {
				case 1:
					noOrdersTextView.setText("没有待发货订单");
					break;
				case 2:
					noOrdersTextView.setText("没有待确认收货订单");
					break;
				case 3:
					noOrdersTextView.setText("当前月份没有已成功订单");
					break;
				}
			}
		}
	}

	private Dialog dialog;
	private View dialogView;
	private Button dialogConfirmButton;
	private TextView dialogTextView;

	/**
	 * Builds a dialog whose only button dismisses it; dialogTextView is kept for setting the tip
	 * text.
	 */
	private void initDialog() {
		dialogView = layoutInflater.inflate(R.layout.pop, null);
		dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(dialogView);
		dialogTextView = (TextView) dialogView.findViewById(R.id.pop_tip);
		dialogConfirmButton = (Button) dialogView.findViewById(R.id.pop_confirm);
		dialogConfirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	private LayoutInflater layoutInflater;
	private Intent intent;
	private int orderType; // 首先取得一个选择订单的类型
	private Calendar calendar;
	private Button beforeMounthOrder; // 上个月订单按钮
	private Button nowMounthOrder; // 当前的订单显示信息
	private TextView noOrdersTextView; // 当没有订单时显示的一个字样
	private Button previousMonthButton; // 上一月按钮
	private TextView monthText; // 当前选择的月份
	private Button nextMonthButton; // 下一月按钮
	private ListView ordersListView; // 订单表列的显示
	private TextView titleText; // 显示订单抬头的一个东西
	private ArrayList<Order> orders;
	private ArrayList<ArrayList<Product>> productss;
	private OrdersAdapter adapter;
	private ImageLoader imageLoader;
	private ImageLoadApiV1 imageLoadApiV1;

	/**
	 * Reads orders and productss directly by position. It is attached only after a successful
	 * parse has created both lists.
	 */
	private class OrdersAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return orders.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			ViewHolder viewHolder;
			// Inflates and looks up the row's views once; recycled rows get them back from the
			// tag.
			if (convertView == null) {
				view = layoutInflater.inflate(R.layout.order_item, null);
				viewHolder = new ViewHolder();
				viewHolder.imageView = (ImageView) view
						.findViewById(R.id.order_item_products_icon);
				viewHolder.orderNoTextView = (TextView) view
						.findViewById(R.id.order_item_no);
				viewHolder.trackBtn = (Button) view.findViewById(R.id.order_track);
				viewHolder.orderPricesTextView = (TextView) view
						.findViewById(R.id.order_item_total_money);
				viewHolder.orderTimeTextView = (TextView) view
						.findViewById(R.id.order_item_time);
				viewHolder.orderStateTextView = (TextView) view
						.findViewById(R.id.order_item_state);
				viewHolder.productNameTextView = (TextView) view
						.findViewById(R.id.order_item_product_name);
				viewHolder.onClickView = view
						.findViewById(R.id.order_item_onclick);
				view.setTag(viewHolder);
			} else {
				view = convertView;
				viewHolder = (ViewHolder) view.getTag();
			}
			Order order = orders.get(position);
			ArrayList<Product> products = productss.get(position);
			// A rounded placeholder is shown first, then the image loader replaces it with the
			// first product's small picture. Every order therefore needs at least one product.
			Bitmap bit = BitmapFactory.decodeResource(getResources(),
					R.drawable.welcome_small);

			viewHolder.imageView.setImageBitmap(CornerRadiusBitmap
					.toRoundCorner(bit, 26));
			imageLoader.displayImage(products.get(0).getSmallPic(),
					viewHolder.imageView);
			viewHolder.orderStateTextView.setText(order.getOrderStatus());
			viewHolder.orderNoTextView.setText("" + order.getOrderId());
			// The freight text is appended right after the total, so a total of 12.5 with freight
			// text "+5" shows "￥12.5+5".
			if (order.getFreightMsg() != null) {
				viewHolder.orderPricesTextView.setText("￥"
						+ order.getTotalPrice() + order.getFreightMsg());
			} else {
				viewHolder.orderPricesTextView.setText("￥"
						+ order.getTotalPrice());
			}
			viewHolder.orderTimeTextView.setText(order.getOrderTime());
			// A product name is shown only when the order has exactly one product.
			if (products.size() == 1) {
				Product product = products.get(0);
				viewHolder.productNameTextView.setVisibility(View.VISIBLE);
				viewHolder.productNameTextView.setText(product.getProductName());
			} else {
				viewHolder.productNameTextView.setVisibility(View.GONE);
			}
			// The listener is set again on every bind so that a recycled row tracks the order it
			// now shows, not the one it showed before.
			viewHolder.trackBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(OrderActivity.this,
							OrderTrackActivity.class);
					intent.putExtra("orderId", order.getOrderId());
					startActivity(intent);
				}
			});

			return view;
		}

		/**
		 * Caches one row's views so rebinding needs no lookups.
		 */
		private class ViewHolder {
			public TextView orderNoTextView;
			public GridView productGridView;
			public TextView orderPricesTextView;
			public TextView orderStateTextView;
			public TextView orderTimeTextView;
			public ImageView imageView;
			public View onClickView;
			public TextView productNameTextView;
			private Button trackBtn;
		}

	}

	@Override
	public void onBackPressed() {
		// Goes to the home screen before the default back handling finishes this screen.
		cn.com.dalmetra.utils.ActivityUtil.toHome(this);
		super.onBackPressed();
	}

}
