/*
 * Shows one order's details, read from a JSON string passed in the launching intent under
 * "orderDetails", and lets the user confirm receipt or rate each product. onCreate builds the
 * views and the tip dialog, then showOrderDetails parses the JSON into header text views, a
 * product list and fields (status, shop id, order numbers) that the adapter and click handlers
 * read later. Confirming receipt and rating run in other activities through
 * startActivityForResult. onActivityResult handles request codes 505, 33 and 110; for 110 it
 * parses an XML reply through xmlPaser into arrayList, which onBackPressed also reads to choose
 * the result it returns.
 */
package p.cn.orders;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.caltalia.R;
import cn.com.dalmetra.ui.EvaluateActivity;
import cn.com.dalmetra.utils.ImageLoadApiV1;
import cn.p.dtn.dmtstores.ActivityUtil;
import cn.p.dtn.dmtstores.NetWorkActivity;
import cn.p.dtn.dmtstores.ShopDetailActivity;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 订单详情
 * 
 */
public class OrderDetailsActivity extends Activity {

	private TextView orderNOTextView,orderAcountTextView,orderPayTimeTextView;
	private TextView receiverNameTextView,receiverMobileTextView,receiverAddressTextView;
	private TextView orderExpressNO,orderExpressName,invoiceName,payTypeView;
	private TextView shopNameTextView;
	private Button back;
	private ListView ordersListView;
	private Button dialogConfirmButton,confirmProductButton;
	private ArrayList<Product> products;
	private Intent intent;
	private ProductsAdapter productsAdapter;
	private ImageLoader imageLoader;
	private Dialog dialog;
	private View shopView,dialogView;
	private LayoutInflater layoutInflater;
	private ImageLoadApiV1 apiV1;
	private TextView ordersState,dialogTextView;
	/**
	 * Order status text, taken from the intent's JSON and later replaced by changeState; getView
	 * compares it with fixed status labels to decide which buttons each row shows.
	 */
	String detailOrderState=null;
	/**
	 * Filled by xmlPaser with the text of IsSuccess and ErrerMsg tags in the order they appear;
	 * callers read index 0 as the success flag and index 1 as the error message.
	 */
	private ArrayList<String> arrayList;
	/***存放产品投票的下标*/
	private int voteID;
	private int _orderID;
	private int _shopID;
	private int shopId = 0;
	private String shopName = null;
	/**
	 * Sent as "orderId" when confirming receipt; the parse loop leaves it holding the last item's
	 * DetailOrderNo.
	 */
	private int detailOrderNo;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		layoutInflater=getLayoutInflater();
		intent=getIntent();
		super.onCreate(savedInstanceState);
		imageLoader = ImageLoadApiV1.getIntance(getApplicationContext())
				.getImageLoader();
		productsAdapter=new ProductsAdapter();
		// Adds this activity to the shared list only once, even if onCreate runs again for the
		// same instance.
		if(!ActivityUtil.goToShopCartActivitys.contains(this)){
			ActivityUtil.goToShopCartActivitys.add(this);
		}
		// initView and initDialog must both run before showOrderDetails, because it writes to the
		// text views and its error paths fill and show the dialog.
		initView();
		actionView();
		initDialog();
		showOrderDetails(intent.getStringExtra("orderDetails"));
	}

	private void initView(){
		setContentView(R.layout.new_details_order);
		confirmProductButton=(Button)findViewById(R.id.confirm_order);
		ordersState=(TextView)findViewById(R.id.new_order_state);
		orderAcountTextView=(TextView)findViewById(R.id.new_order_moneny);
		orderNOTextView=(TextView)findViewById(R.id.new_order_no);
		receiverNameTextView=(TextView)findViewById(R.id.new_order_details_receiver_name);
		receiverMobileTextView=(TextView)findViewById(R.id.new_order_details_receiver_mobile);
		receiverAddressTextView=(TextView)findViewById(R.id.new_order_details_receiver_address);
		ordersListView=(ListView)findViewById(R.id.new_order_listView);
		orderExpressName=(TextView) findViewById(R.id.order_express_name);
		orderExpressNO=(TextView)findViewById(R.id.order_express_no);
		invoiceName=(TextView) findViewById(R.id.invoice_title);
		payTypeView =(TextView)findViewById(R.id.pay_way);
	}

	private void actionView(){
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// voteID is the row position saved when that row's rate button was clicked; the rated
		// product is moved to the end of the list, so rows shift, and setting the adapter again
		// redraws them.
		if (requestCode == 505 && resultCode == 505) {
			/**
			 * 评价完了后显示为已评价,前提是这个ListView没有被重新刷新
			 */
			Product product = products.get(voteID);
			product.setVote(true);
			// voteID is an int, so this removes by index, not by object.
			products.remove(voteID);
			products.add(product);
			ordersListView.setAdapter(productsAdapter);
		}
		// Opens the shop page with the shop id returned in data (-1 if absent) and the shop name
		// parsed from the order JSON.
		if(requestCode==33&&resultCode==33){
			Intent intent = new Intent(OrderDetailsActivity.this,
					ShopDetailActivity.class);
			intent.putExtra("shopId", data.getIntExtra("shopId", -1));
			intent.putExtra("shopName", shopName);
			intent.putExtra("shopProducts", data.getStringExtra("shopProducts"));
			startActivity(intent);
		}

		/**
		 * 确认收货
		 */
		if(requestCode==110 && resultCode==110){
			xmlPaser(new ByteArrayInputStream(data.getStringExtra("message").getBytes()));
			// Boolean.valueOf gives true only for the text "true" in any letter case, so a missing
			// list, empty list or other text all count as failure.
			boolean isSuccess = arrayList != null && !arrayList.isEmpty() && Boolean.valueOf(arrayList.get(0));
			if(isSuccess){
				Toast.makeText(getApplicationContext(), "确认收货成功", Toast.LENGTH_SHORT).show();
				ordersState.setText("交易完成");
				confirmProductButton.setVisibility(View.GONE);
				// Switching the adapter's status to "交易成功" makes every row take the rated/unrated
				// branch in getView, even though the header shows different text.
				productsAdapter.changeState("交易成功");
			}else{
				// Shows the ErrerMsg text when the reply held a second entry, otherwise a generic
				// failure message.
				Toast.makeText(getApplicationContext(), arrayList != null && arrayList.size() > 1 ? arrayList.get(1) : "确认收货失败", Toast.LENGTH_SHORT).show();
			}
			
		}
		
	}
	
	/**
	 * 初始化提醒dialog
	 */
	private void initDialog(){
		dialogView=layoutInflater.inflate(R.layout.pop, null);
		dialog=new Dialog(this, R.style.dialog);
		dialog.setContentView(dialogView);
		dialogTextView=(TextView)dialogView.findViewById(R.id.pop_tip);
		dialogConfirmButton=(Button)dialogView.findViewById(R.id.pop_confirm);
		dialogConfirmButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * 展示订单详情
	 */
	private void showOrderDetails(String jsonString){
		String message = null;
		try {
			// Any missing key or wrong value type below throws JSONException, which skips the rest
			// and shows the dialog instead.
			JSONObject jsonObject=new JSONObject(jsonString);
			// Message is read first so the catch block can show it if a later key fails.
			message = jsonObject.getString("Message");
				//订单金额&订单号&订单状态
			orderAcountTextView.setText("￥"+jsonObject.getDouble("TotalPrice"));
			orderNOTextView.setText(new StringBuilder().append(jsonObject.getInt("OrderNo")).toString());
			shopName = jsonObject.getString("ShopName");
			_shopID = jsonObject.getInt("ShopId");
			ordersState.setText(jsonObject.getString("StatusString"));
			
				//收货信息
			receiverNameTextView.setText(jsonObject.getString("Consignee"));
			receiverMobileTextView.setText(jsonObject.getString("Phone"));
			receiverAddressTextView.setText(jsonObject.getString("ConsigneeAdd"));
			// The click reads detailOrderNo when clicked, so it sends the value left by the parse
			// loop below.
			confirmProductButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(OrderDetailsActivity.this, NetWorkActivity.class);
					intent.putExtra("requestCode", 110);
					intent.putExtra("orderId", detailOrderNo);
					startActivityForResult(intent, 110);
				}
			});
			/**
			 * 解析ProductList
			 */
			if(jsonObject.getBoolean("Success")){
				String productArrayString=jsonObject.getString("OrderItemList");
				// showOrderDetails is called with this same extra, so this yields the same
				// StatusString already shown in the header.
				detailOrderState=new JSONObject(intent.getStringExtra("orderDetails")).getString("StatusString");
				JSONArray productJsonArray=new JSONArray(productArrayString);
				int productsLength=productJsonArray.length();
				// With no items, products stays null and no adapter is attached; the dialog shows
				// the server Message instead.
				if(productsLength!=0){
					products=new ArrayList<Product>();
					for (int i = 0; i < productsLength; i++) {
						JSONObject productJsonObject=productJsonArray.getJSONObject(i);
						Product product=new Product();
						product.setVote(productJsonObject.getBoolean("IsVote"));
						product.setBuyNumber(productJsonObject.getInt("BuyNumber"));
						product.setExpress(productJsonObject.getString("Express"));
						product.setExpressNO(productJsonObject.getString("ExpressNo"));
						product.setTax(productJsonObject.getString("Tax"));
						product.setPrice(productJsonObject.getDouble("Price"));
						product.setProductId( productJsonObject.getInt("ProductId"));
						product.setProductName(productJsonObject.getString("ProductName"));
						product.setProductPic(productJsonObject.getString("ProductPic"));
						product.setPayType(productJsonObject.getString("PayType"));
						// Every item overwrites both ids, so confirming receipt sends the last item's
						// DetailOrderNo; each product keeps its own for rating.
						_orderID = productJsonObject.getInt("DetailOrderNo");
						product.setDetailOrderNo(_orderID);
						detailOrderNo = productJsonObject.getInt("DetailOrderNo");
						products.add(product);
					}
					Log.e("TAG", "商品的长长度"+products.size());
					// The adapter is attached only after products is filled, because getCount
					// reads products.size().
					ordersListView.setAdapter(productsAdapter);
					ordersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int arg2, long arg3) {	
							Log.e("TAG", "我被点击了");
						}
					});
				}else{
					dialogTextView.setText(message);
					dialog.show();
					
				}
			}else{
				dialogTextView.setText(message);
				dialog.show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Shows the raw JSON first, then replaces it with Message when that key was read
			// before the failure.
			dialogTextView.setText(jsonString);
			if(message != null){
				dialogTextView.setText(message);
			}
			dialog.show();
		}
	}
	
	/**
	 * 订单商品适配器
	 * 
	 * 
	 */
	private class ProductsAdapter extends BaseAdapter {
		private boolean state = false;

		@Override
		public int getCount() {
			return products.size();
		}

		@Override
		public Object getItem(int position) {
			return products.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = layoutInflater.inflate(
						R.layout.order_details_product_item, null);
			}
			final Product product = products.get(position);
			// Each bound row writes its product's express, invoice and pay type into the
			// order-level views, so they end up showing whichever row was bound last.
			orderExpressName.setText(product.getExpress());
			orderExpressNO.setText(product.getExpressNO());
			invoiceName.setText(product.getTax());
			payTypeView.setText(product.getPayType());
			View view= convertView.findViewById(R.id.new_order_listView_item);
			ImageView imageView = (ImageView) convertView
					.findViewById(R.id.order_details_product_item_icon);
			imageLoader.displayImage(product.getProductPic(), imageView);

			TextView name = (TextView) convertView
					.findViewById(R.id.order_details_product_item_name);
			name.setText(product.getProductName());

			TextView express = (TextView) convertView
					.findViewById(R.id.order_details_item_express);
			express.setText(new StringBuilder().append(product.getExpress())
					.append("（").append(product.getExpressNO()).append("）")
					.toString());
			// StringBuilder would print a null express as "null（...）"; a null or blank express
			// name is shown as a single space instead.
			if (product.getExpress() == null
					|| product.getExpress().trim().equals("")) {
				express.setText(" ");
			}

			TextView price = (TextView) convertView
					.findViewById(R.id.order_details_product_item_price);
			price.setText("￥" + product.getPrice());

			TextView number = (TextView) convertView
					.findViewById(R.id.order_details_product_item_number);
			number.setText("x" + product.getBuyNumber());
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// position is captured when the row is bound; the product id is passed as its
					// decimal string.
					cn.com.dalmetra.utils.ActivityUtil.toProductActivity(OrderDetailsActivity.this, new StringBuilder().append(products.get(position).getProductId()).toString(), false, null, null);
				}
				
			});

			/**
			 * 交易成功的订单顶下来显示"我已评价..."
			 */
			final Button evaluateButton = (Button) convertView
					.findViewById(R.id.my_evaluate_button);
			View view2 = convertView
					.findViewById(R.id.after_confim_product);
			// 待发货 and 系统取消 hide both the rating row and the confirm button, 待收货 shows only the
			// confirm button, and 交易成功 shows only the rating row; any other status changes neither
			// view.
			if("待发货".equals(detailOrderState)){
				view2.setVisibility(View.GONE);
				confirmProductButton.setVisibility(View.GONE);
			}else if ("系统取消".equals(detailOrderState)) {
				view2.setVisibility(View.GONE);
				confirmProductButton.setVisibility(View.GONE);
			}else if ("待收货".equals(detailOrderState)) {
				view2.setVisibility(View.GONE);
				confirmProductButton.setVisibility(View.VISIBLE);			
			}else if ("交易成功".equals(detailOrderState)) {
				confirmProductButton.setVisibility(View.GONE);
				view2.setVisibility(View.VISIBLE);
				// The listener is cleared because a recycled row may still carry one from an
				// unrated product.
				if (product.isVote()) {
					evaluateButton.setText("已评价");
					evaluateButton.setOnClickListener(null);
				} else {
					Log.e("订单的评价状态", new StringBuilder().append(
							product.isVote()).toString());
					evaluateButton.setText("未评价");
					evaluateButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Saved so onActivityResult(505) knows which row to mark as rated.
							voteID = position;
							Intent intent = new Intent(
									OrderDetailsActivity.this,
									EvaluateActivity.class);
							// Uses this item's own DetailOrderNo, not the shared detailOrderNo
							// field.
							intent.putExtra("orderID", product.getDetailOrderNo());
							intent.putExtra("shopID", _shopID);
							startActivityForResult(intent, 505);
						}
					});
				}
			}
			
			return convertView;
		}
		/**
		 * notifyDataSetChanged redraws every row so the status branches in getView run again with
		 * the new value.
		 */
		public void changeState(String orderState) {
			detailOrderState=orderState;
			notifyDataSetChanged();
		}
		
	}
	
	/**
	 * xml解析
	 * @param is
	 */
	private void xmlPaser(InputStream is){
		XmlPullParser parser=Xml.newPullParser();
		try {
			parser.setInput(is, "utf-8");
			int evenType=parser.getEventType();
			// The list is created at START_DOCUMENT, so each call replaces earlier results;
			// nextText reads an element's text. On a parse or IO error the trace is printed and
			// the list keeps what was added so far.
			while (evenType!=XmlPullParser.END_DOCUMENT) {
				switch (evenType) {
				case XmlPullParser.START_DOCUMENT:
					arrayList = new ArrayList<String>();
					break;
				case XmlPullParser.START_TAG:
					if("IsSuccess".equals(parser.getName())){
						arrayList.add(parser.nextText());
					}else {
						if ("ErrerMsg".equals(parser.getName())) {
							arrayList.add(parser.nextText());
						}
					}
					break;
				}
				evenType=parser.next();
			}
		} catch (XmlPullParserException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onBackPressed() {
		// Result 2014 is set only when the last confirm-receipt reply reported success; otherwise
		// the activity finishes with no result set.
		if(arrayList != null && !arrayList.isEmpty()){
			if(Boolean.valueOf(arrayList.get(0))){
				setResult(2014);
				finish();
			}
		}
		finish();
	}
	
}
