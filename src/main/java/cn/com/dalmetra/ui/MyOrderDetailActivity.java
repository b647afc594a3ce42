/*
 * Shows a one-product order before it is placed and lets the user pick a delivery address,
 * invoice, discount points and pay way. onCreate builds the pay-way list, binds views and reads
 * the order and address from the launching Intent. It then asks HttpClientV2ForSoap for freight
 * and GetYdAmountUtil for the point balance; both answer later and update shared price fields. The
 * displayed total is always oringal_price + invoice_price + expressPrice, minus ydAmount while the
 * points box is checked, and is rebuilt wherever one of these changes. Address, invoice and order
 * steps run through sub-activities whose results return to onActivityResult by request code.
 */
package cn.com.dalmetra.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.caltalia.R;
import cn.com.dalmetra.entity.YDInfos;
import cn.com.dalmetra.error.OrderFreigh;
import cn.com.dalmetra.http.HttpClientV2ForSoap;
import cn.com.dalmetra.utils.GetYdAmountUtil;
import cn.com.dalmetra.utils.ImageLoadApiV1;
import cn.com.dalmetra.utils.JsonUtil;
import cn.com.dalmetra.utils.PayUtil;
import cn.com.dalmetra.utils.ServerApi;
import cn.com.dalmetra.utils.StringUtil;
import cn.p.dtn.dmtstores.ActivityUtil;
import cn.p.dtn.dmtstores.AddressManagerActivity;
import cn.p.dtn.dmtstores.NetWorkActivity;
import cn.p.dtn.dmtstores.NewAddressActivity;
import cn.p.dtn.dmtstores.PayInfoActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import p.cn.constant.Constant;
import p.cn.entity.AddressInfo;
import p.cn.entity.OrderInfo;

public class MyOrderDetailActivity extends Activity {
	private ImageLoadApiV1 apiV1;
	private ImageView orderProductIco;
	private TextView orderProductName, orderProductNumber, orderProductPrice,
			orderProductTipc, productShopTotalPrice;
	private View newAddressView, shoppingAddressView, toSetView, productInfoView,
			orderExpressPriceView,useYdView,rl_invoice,invoice_express_view;
	private TextView addressName, addressTel, addressContent, toWay;
	private AddressInfo addressInfo;
	private OrderInfo orderInfo;
	private Button confirmButton;
	private String addressJsonString;
	private myOnClickListener clickListener;
	private CheckBox useYdCheck;
	private TextView userYdText;
	private TextView userYdPrice;
	private Spinner payWay;
	private TextView shopProductPrice;
	private TextView orderexpressPrice,invoice_msg_tv,invoice_express;
	private TextView noExpressMessage;
	private String invoiceTitle = "";
	private int invoiceType = 0;
	/**
	 * Request code for MyInvoiceInfoActivity; its result is accepted only with RESULT_OK, while
	 * the other request codes must equal their result code.
	 */
	private int GET_INVOICE_MSG = 911;
	
	private String[] payWays = null;
	/**
	 * Starts as CV_PAY (0), matching the first entry of payWays; getPayType overwrites it on each
	 * spinner selection.
	 */
	private int PayType = 0;
	private static final int CV_PAY = 0;
	private static final int ZHIFUBAO_PAY = 1;
	private static final int LAKALA_PAY = 2;
	private static final int MSG = 1;
	
	/**
	 * Freight from the last successful GetFreight reply; stays 0.00 until one arrives, and an
	 * unsuccessful reply leaves the previous value in place.
	 */
	private double expressPrice = 0.00;
	
	/**
	 * Price parts summed into the total: oringal_price is set from the order's product price in
	 * initAdress, ydAmount from the point lookup, invoice_price from the invoice result.
	 */
	private double oringal_price = 0.00;
	private double ydAmount = 0.00;
	private double invoice_price = 0.00;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The contains check adds this activity to the shared list at most once.
		if (!ActivityUtil.buyProductActivitys.contains(this)){
			ActivityUtil.buyProductActivitys.add(this);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_orderdetail_activity);
		clickListener = new myOnClickListener();
		// payWays must exist before initView, which builds the spinner adapter from it and reads
		// an entry at once.
		if(Constant.appInfos.alipayIsUse){
			payWays = new String[]{"CV支付","支付宝支付"};
		}else{
			payWays = new String[]{"CV支付"};
		}
		// initView runs before initAdress because getAddressInfo writes into the address TextViews
		// and toggles the address views that initView looks up.
		initView();
		initAdress();
		apiV1 = ImageLoadApiV1.getIntance(getApplicationContext());
		if(orderInfo != null){
			apiV1.displayImage(orderInfo.getProductIcon(), orderProductIco);
		}
		// Freight is requested only when an address was parsed from the Intent; the reply reaches
		// handler later.
		try {
			if(addressInfo != null){
				getExpressPrice(addressInfo.provinceId,addressInfo.cityId);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Toggling the points box switches between the two total forms; e.g. 100 + 3 invoice + 10
		// freight gives 113.00 unchecked, and 108.00 with 5.00 of points checked.
		useYdCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					useYdView.setVisibility(View.VISIBLE);
					productShopTotalPrice.setText("￥"+(PayUtil.formatTwoValue(oringal_price+invoice_price+expressPrice-ydAmount)));
				}else{
					useYdView.setVisibility(View.GONE);
					productShopTotalPrice.setText("￥"+(PayUtil.formatTwoValue(oringal_price+invoice_price+expressPrice)));
				}
			}
		});
		
		orderProductName.setText(orderInfo.getProductName());
		orderProductNumber.setText(orderInfo.getCount() + " " + "件");
		orderProductPrice.setText("￥" + orderInfo.getProductPrice());
		orderProductTipc.setText(orderInfo.getProperty());
		productShopTotalPrice.setText("￥" + PayUtil.formatTwoValue(oringal_price+invoice_price+expressPrice));
		shopProductPrice.setText("￥" + orderInfo.getProductPrice());
		
		
		// The point lookup is sent a single entry with count 1, the product's price and id and its
		// point property.
		ArrayList<YDInfos> ydInfos = new ArrayList<YDInfos>();
		YDInfos ydInfo = new YDInfos();
		ydInfo.price = orderInfo.getProductPrice();
		ydInfo.count = 1;
		ydInfo.productid = orderInfo.getProductId();
		ydInfo.propertyid = orderInfo.getYdProPerty();
		ydInfos.add(ydInfo);
		userYdText.setText("数据正在加载中...");
		// The box stays disabled until getYd answers; failure only shows the message and does not
		// re-enable it, so points cannot be chosen.
		useYdCheck.setEnabled(false);
		GetYdAmountUtil.getYdAmount(ydInfos, new GetYdAmountUtil.YDListener() {
			
			@Override
			public void getYd(int count) {
				useYdCheck.setEnabled(true);
				// A zero balance maps straight to 0.00; other counts go through
				// StringUtil.getYdToAmount in string form.
				if(count == 0){
					ydAmount = 0.00;
				}else{
					ydAmount = StringUtil.getYdToAmount(count+"");
				}
				userYdText.setText("您当前有"+count+"个优惠点可以使用,使用优惠点可以节省 "+ydAmount);
				userYdPrice.setText("￥"+ydAmount);
			}
			
			@Override
			public void failure(String info) {
				userYdText.setText(info);
			}
		});
	}
	
	/**
	 * Builds a one-item freight request (product id, price, count) with the province and city ids
	 * of the current addressInfo field, and posts it as operation GetFreight with handler as
	 * receiver. The final argument 1 equals MSG, the only case handler acts on.
	 */
	private void getExpressPrice(int privnceId,int cityId) throws JSONException {
		HashMap<String, Object> properties = new HashMap<String, Object>();
		ArrayList<OrderFreigh> freighs = new ArrayList<OrderFreigh>();
		OrderFreigh freigh = new OrderFreigh();
		freigh.productId = orderInfo.getProductId();
		freigh.price = orderInfo.getProductPrice();
		freigh.count = orderInfo.getCount();
		freighs.add(freigh);
		properties.put("OrderMsg", JsonUtil.getJson(freighs, addressInfo.provinceId, addressInfo.cityId));
		properties.put("auth", "test");
		HttpClientV2ForSoap.funtion(handler, ServerApi.dmtUrl(), properties,
				"GetFreight", "GetFreightResult", "http://tempuri.org/", 1);
	}
	
	/**
	 * Receives the GetFreight reply as a JSON string in msg.obj. Success sets expressPrice,
	 * enables confirmation and redraws the total; an unsuccessful reply hides the freight row,
	 * shows the server's Message and disables the confirm button, so no order can be confirmed for
	 * that address. Malformed JSON is only logged and leaves the screen unchanged.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MSG:
				String result = (String) msg.obj;
				try {
					JSONObject object = new JSONObject(result);
					boolean success = object.getBoolean("Success");
					if(success){
						expressPrice = object.getDouble("Freight");
						// With zero freight the price row is hidden and the total is recomputed
						// without freight.
						if(expressPrice == 0.00){
							orderExpressPriceView.setVisibility(View.GONE);
							noExpressMessage.setVisibility(View.GONE);
							confirmButton.setEnabled(true);
							reastPrice();
						}else{
							orderExpressPriceView.setVisibility(View.VISIBLE);
							confirmButton.setEnabled(true);
							noExpressMessage.setVisibility(View.GONE);
							orderexpressPrice.setText("￥"+expressPrice);
							if(useYdCheck.isChecked()){
								productShopTotalPrice.setText("￥"+PayUtil.formatTwoValue(oringal_price+invoice_price+expressPrice-ydAmount));
							}else{
								productShopTotalPrice.setText("￥"+PayUtil.formatTwoValue(oringal_price+invoice_price+expressPrice));
							}
						}
					}else{
						orderExpressPriceView.setVisibility(View.GONE);
						noExpressMessage.setVisibility(View.VISIBLE);
						noExpressMessage.setText(object.getString("Message"));
						confirmButton.setEnabled(false);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Reads the address JSON and the serialized OrderInfo from the launching Intent; orderInfo
	 * must be present because its price is read at once. The AddressInfo built here is replaced by
	 * getAddressInfo's result, which is null when the JSON reports no success.
	 */
	private void initAdress() {
		Intent intent = getIntent();
		addressJsonString = intent.getStringExtra("address");
		orderInfo = (OrderInfo) intent.getSerializableExtra("orderInfo");
		oringal_price = orderInfo.getProductPrice();
		addressInfo = new AddressInfo();
		addressInfo.setDtn(Constant.dtnInfo.getDtn());
		addressInfo = getAddressInfo(addressJsonString);
	}

	private void initView() {
		newAddressView = findViewById(R.id.my_shopping_newaddress);
		confirmButton = (Button) findViewById(R.id.confirm_order);
		shoppingAddressView = findViewById(R.id.my_shopping_address);
		toSetView = findViewById(R.id.shop_to_set);
		productInfoView = findViewById(R.id.shop_product_info);
		addressName = (TextView) findViewById(R.id.shop_address_name);
		addressTel = (TextView) findViewById(R.id.shop_address_tel);
		addressContent = (TextView) findViewById(R.id.shop_address);
		toWay = (TextView) findViewById(R.id.shop_to_way);
		orderexpressPrice = (TextView) findViewById(R.id.order_express_price);

		orderProductName = (TextView) findViewById(R.id.my_order_product_name);
		orderProductNumber = (TextView) findViewById(R.id.my_order_productshop_number);
		orderProductPrice = (TextView) findViewById(R.id.my_order_productshop_price);
		orderProductTipc = (TextView) findViewById(R.id.my_order_product_tipc);
		orderProductIco = (ImageView) findViewById(R.id.my_order_shopproduct_icon);
		productShopTotalPrice = (TextView) findViewById(R.id.shop_product_total_price);
		shopProductPrice = (TextView)findViewById(R.id.shop_product_price);

		confirmButton.setOnClickListener(clickListener);
		shoppingAddressView.setOnClickListener(clickListener);
		toSetView.setOnClickListener(clickListener);
		productInfoView.setOnClickListener(clickListener);
		newAddressView.setOnClickListener(clickListener);
		orderExpressPriceView = findViewById(R.id.order_express_price_view);
		noExpressMessage = (TextView) findViewById(R.id.order_product_no_express_message);
		userYdText = (TextView)findViewById(R.id.p_yd_text);
		userYdPrice = (TextView)findViewById(R.id.p_yd_price);
		useYdView = findViewById(R.id.p_yd_view);
		useYdCheck = (CheckBox) findViewById(R.id.p_yd_check);
		rl_invoice = findViewById(R.id.rl_invoice);
		invoice_msg_tv = (TextView)findViewById(R.id.invoice_msg_tv);
		payWay = (Spinner)findViewById(R.id.pay_way);
		invoice_express_view = findViewById(R.id.invoice_express_view);
		invoice_express = (TextView)findViewById(R.id.invoice_express);
		rl_invoice.setOnClickListener(clickListener);
		
		// An ArrayAdapter's item id is its position, so the cast indexes payWays and sets PayType
		// before any selection event fires.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(MyOrderDetailActivity.this, android.R.layout.simple_spinner_item, payWays);
		adapter.setDropDownViewResource(R.layout.spinner_dropdown);
		payWay.setAdapter(adapter);
		getPayType(payWays[(int)payWay.getSelectedItemId()]);
		payWay.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,int position, long arg3) {
				// Each selection maps the chosen label back to a PayType constant.
				getPayType(payWays[position]);
				if(PayType == CV_PAY){
				}else if(PayType == ZHIFUBAO_PAY){
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
	}
	
	/**
	 * Rewrites the total from the current fields, subtracting ydAmount only while the points box
	 * is checked.
	 */
	private void reastPrice(){
		if(useYdCheck.isChecked()){
			productShopTotalPrice.setText("￥"+PayUtil.formatTwoValue(oringal_price+invoice_price+expressPrice-ydAmount));
		}else{
			productShopTotalPrice.setText("￥"+PayUtil.formatTwoValue(oringal_price+invoice_price+expressPrice));
		}
	}

	/**
	 * 解析地址json数据
	 * 
	 * @param jsonHql
	 * @return
	 */
	private AddressInfo getAddressInfo(String jsonHql) {
		// Parses a single-address reply. On Success it fills a new AddressInfo, copies the
		// consignee id into orderInfo, shows name, phone and the joined province, city, region and
		// street, and swaps the new-address prompt for the address view. Without Success it shows
		// the prompt and returns null; on a JSON error it returns the field's current value
		// without touching the views.
		try {
			JSONObject obj = new JSONObject(jsonHql);
			if (obj.getBoolean("Success")) {
				addressInfo = new AddressInfo();
				addressInfo.setProvince(obj.getString("Province"));
				addressInfo.setCity(obj.getString("City"));
				addressInfo.setRegion(obj.getString("Region"));
				addressInfo.setSucessful(obj.getBoolean("Success"));
				addressInfo.setPersonId(obj.getInt("ConsigneeId"));
				addressInfo.provinceId = obj.getInt("ProvinceId"); 
				addressInfo.cityId = obj.getInt("CityId");
				orderInfo.setPersonId(obj.getInt("ConsigneeId"));
				addressInfo.setPersonName(obj.getString("ConsigneeName"));
				addressInfo.setMobile(obj.getString("Mobile"));
				addressInfo.setMessage(obj.getString("Message"));
				addressInfo.setAddress(obj.getString("Address"));
				addressName.setText(addressInfo.getPersonName());
				addressTel.setText(addressInfo.getMobile());
				addressContent.setText(addressInfo.getProvince()
						+ addressInfo.getCity() + addressInfo.getRegion()
						+ addressInfo.getAddress());
				newAddressView.setVisibility(View.GONE);
				shoppingAddressView.setVisibility(View.VISIBLE);
				return addressInfo;
			} else {
				newAddressView.setVisibility(View.VISIBLE);
				shoppingAddressView.setVisibility(View.GONE);
				return null;
			}
		} catch (JSONException e) {
			return addressInfo;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result of AddressManagerActivity, started with 1110 from the 11119 branch: the chosen
		// address replaces addressInfo and its consignee id goes into orderInfo.
		if (requestCode == 1110 && resultCode == 1110) {
			addressInfo = (AddressInfo) data.getSerializableExtra("address");
			addressName.setText(addressInfo.getPersonName());
			addressTel.setText(addressInfo.getMobile());
			addressContent.setText(addressInfo.getProvince()
					+ addressInfo.getCity() + addressInfo.getRegion()
					+ addressInfo.getAddress());
			orderInfo.setDtn(Constant.dtnInfo.getDtn());
			orderInfo.setPersonId(addressInfo.getPersonId());
			// 创建网络请求
			Intent intent = new Intent(MyOrderDetailActivity.this,NetWorkActivity.class);
			// The request with code 700 carries the consignee id and the six-digit string from
			// getUniqueStr.
			intent.putExtra("requestCode", 700);
			intent.putExtra("consigneeId", addressInfo.getPersonId());
			intent.putExtra("uniqueStr", getUniqueStr());
			startActivityForResult(intent, 700);
			// The total is redrawn with the old freight first; handler updates it again when the
			// new GetFreight reply arrives.
			try {
				reastPrice();
				getExpressPrice(addressInfo.provinceId, addressInfo.cityId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// Result of NewAddressActivity (request 13): the new address is shown, the prompt hidden,
		// and freight requested as in the 1110 branch.
		if (requestCode == 13 && resultCode == 13) {
			addressInfo = (AddressInfo) data.getSerializableExtra("newAddress");
			addressName.setText(addressInfo.getPersonName());
			addressTel.setText(addressInfo.getMobile());
			addressContent.setText(addressInfo.getProvince()
					+ addressInfo.getCity() + addressInfo.getRegion()
					+ addressInfo.getAddress());
			orderInfo.setDtn(Constant.dtnInfo.getDtn());
			orderInfo.setPersonId(addressInfo.getPersonId()); 
			shoppingAddressView.setVisibility(View.VISIBLE);
			newAddressView.setVisibility(View.GONE);
			try {
				reastPrice();
				getExpressPrice(addressInfo.provinceId, addressInfo.cityId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		
		// Address list fetched through NetWorkActivity: parsed by addAddress and handed to
		// AddressManagerActivity, with the current address and order left in ActivityUtil's static
		// fields; it is started with request code 1110, handled above.
		if (requestCode == 11119 && resultCode == 11119) {
			String addressList = data.getStringExtra("addressList");
			Intent intent = new Intent(MyOrderDetailActivity.this,
					AddressManagerActivity.class);
			intent.putExtra("addressList", addAddress(addressList));
			ActivityUtil.isEdit = true;
			ActivityUtil.orderActivity = true;
			ActivityUtil.addressInfo = addressInfo;
			ActivityUtil.orderInfo = orderInfo;
			startActivityForResult(intent, 1110);
		}
		if(resultCode == RESULT_OK && requestCode == GET_INVOICE_MSG){
			invoiceTitle = data.getStringExtra("invoiceTitle");
			invoiceType = data.getIntExtra("invoiceType", 0);
			// Type 0 means no invoice and no surcharge; any other type adds 3% of oringal_price,
			// e.g. 200.00 gives 6.00.
			if(invoiceType == 0){
				invoice_price = 0.00;
				invoice_express_view.setVisibility(View.GONE); 
			}else{
				invoice_price = oringal_price*0.03;
				invoice_express_view.setVisibility(View.VISIBLE);
				invoice_express.setText("￥"+PayUtil.formatTwoValue(invoice_price));
			}
			if(useYdCheck.isChecked()){
				productShopTotalPrice.setText("￥"+PayUtil.formatTwoValue(oringal_price+invoice_price+expressPrice-ydAmount));
			}else{
				productShopTotalPrice.setText("￥"+PayUtil.formatTwoValue(oringal_price+invoice_price+expressPrice));
			}
			invoice_msg_tv.setText(getMsgByType());
		}
		// Order-creation result from the confirm button's request. On Success the payment screen
		// gets the order, orderId, NotifyUrl, PayType and the final total under the key
		// expressPrice, with ydAmount passed unscaled here. On failure the server's Message is
		// toasted; unparsable JSON is only logged.
		if (requestCode == 11115 && resultCode == 11115) {
			String result = data.getStringExtra("order");
			try {
				JSONObject object = new JSONObject(result);
				boolean flag = object.optBoolean("Success");
				String message = object.optString("Message");
				int orderId = object.optInt("orderId");
				if (flag) {
					// 订单信息返回成功，则进入支付
					Intent intent = new Intent(MyOrderDetailActivity.this,
							PayInfoActivity.class);
					orderInfo.setPersonId(addressInfo.getPersonId());
					intent.putExtra("orderInfo", orderInfo);
					intent.putExtra("isUseYd", useYdCheck.isChecked());
					intent.putExtra("ydAmount", ydAmount);
					if(useYdCheck.isChecked()){
						intent.putExtra("expressPrice", oringal_price+invoice_price+expressPrice-ydAmount);
					}else{
						intent.putExtra("expressPrice", oringal_price+invoice_price+expressPrice);
					}
				    intent.putExtra("orderId", orderId);
					intent.putExtra("notifyUrl", object.optString("NotifyUrl"));
					intent.putExtra("PayType", PayType);
				    startActivity(intent);
				} else {
					Toast.makeText(MyOrderDetailActivity.this, message,
							Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Turns an address-list reply into AddressInfo objects, each stamped with the current dtn and
	 * carrying ids, names, post code and default flag; IsSpecial is optional and reads false when
	 * absent. Returns null with a toast when Success is false, when the list is empty (showing
	 * Message) or when any required field fails to read (showing the raw reply).
	 */
	public ArrayList<AddressInfo> addAddress(String json) {
		try {
			JSONObject js = new JSONObject(json);
			if (js.getBoolean("Success")) {
				ArrayList<AddressInfo> addresses = new ArrayList<AddressInfo>();
				String address = js.getString("AddressList");
				JSONArray ads = new JSONArray(address);
				int len = ads.length();
				if (len == 0) {
					Toast.makeText(getApplicationContext(),
							js.getString("Message"), Toast.LENGTH_SHORT).show();
					return null;
				}
				for (int i = 0; i < len; i++) {
					AddressInfo addressInfo = new AddressInfo();
					JSONObject addressjs = ads.getJSONObject(i);
					addressInfo.setDtn(Constant.dtnInfo.getDtn());
					addressInfo.provinceId = addressjs.getInt("ProvinceId");
					addressInfo.cityId = addressjs.getInt("CityId");
					addressInfo.regionId = addressjs.getInt("RegionId");
					addressInfo.setProvince(addressjs.getString("Province"));
					addressInfo.setCity(addressjs.getString("City"));
					addressInfo.setRegion(addressjs.getString("Region"));
					addressInfo.setSucessful(addressjs.getBoolean("Success"));
					addressInfo.setPersonId(addressjs.getInt("ConsigneeId"));
					addressInfo.setPersonName(addressjs
							.getString("ConsigneeName"));
					addressInfo.setMobile(addressjs.getString("Mobile"));
					addressInfo.setMessage(addressjs.getString("Message"));
					addressInfo.setAddress(addressjs.getString("Address"));
					addressInfo.setPostCode(addressjs.getString("PostCode"));
					addressInfo.setSelected(addressjs
							.getBoolean("AddressDefault"));
					addressInfo.setIsSpecial(addressjs.optBoolean("IsSpecial"));
					addresses.add(addressInfo);
				}
				return addresses;
			} else {
				Toast.makeText(getApplicationContext(),
						js.getString("Message"), Toast.LENGTH_SHORT).show();
				return null;
			}
		} catch (JSONException e) {
			Toast.makeText(getApplicationContext(), json, Toast.LENGTH_SHORT)
					.show();
			return null;
		}
	}

	/**
	 * Routes clicks from the views registered in initView to the address, invoice and order steps,
	 * each returning under its own request code.
	 */
	private class myOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.confirm_order:
				// Confirmation needs an address, a network connection and the new-address prompt
				// hidden; otherwise the same toast asks for a new address.
				if (addressInfo == null) {
					Toast.makeText(getApplicationContext(), "请新建收货地址",
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (Constant.isNetworkAvailable(MyOrderDetailActivity.this)&& newAddressView.getVisibility() == View.GONE) {
					// 确认地址的时候，创建订单
					Intent intent = new Intent(MyOrderDetailActivity.this,
							NetWorkActivity.class);
					// ydAmount is scaled by 100, e.g. 2.5 becomes 250.0.
					intent.putExtra("isUseYd", useYdCheck.isChecked());
					intent.putExtra("ydAmount", ydAmount*100);
					intent.putExtra("payType", PayType);
					intent.putExtra("orderInfo", orderInfo);
					intent.putExtra("consigneeId", addressInfo.getPersonId());
					intent.putExtra("invoiceType",invoiceType);
					intent.putExtra("invoiceTitle",invoiceTitle);
					intent.putExtra("requestCode", 11115);
					startActivityForResult(intent, 11115);
				} else {
					Toast.makeText(getApplicationContext(), "请新建收货地址",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.my_shopping_address:
				Intent intent = new Intent(MyOrderDetailActivity.this,
						NetWorkActivity.class);
				// Requests the address list; the reply returns under 11119 and opens the address
				// manager.
				intent.putExtra("requestCode", 11119);
				startActivityForResult(intent, 11119);
				break;
			case R.id.rl_invoice:
				Intent intents = new Intent(MyOrderDetailActivity.this,MyInvoiceInfoActivity.class);
				// Passes the current invoice choice so the invoice screen can start from it.
				intents.putExtra("invoiceTitle", invoiceTitle);
				intents.putExtra("invoiceType", invoiceType);
				startActivityForResult(intents, GET_INVOICE_MSG);
				break;
			case R.id.my_shopping_newaddress:
				Intent mIntent = new Intent(MyOrderDetailActivity.this, NewAddressActivity.class);
				// Replaces addressInfo with a blank one carrying dtn, key and unique string from
				// Constant.dtnInfo before opening NewAddressActivity; the result returns under 13.
				addressInfo = new AddressInfo();
				addressInfo.setDtn(Constant.dtnInfo.getDtn());
				addressInfo.setKey(Constant.dtnInfo.getKey());
				addressInfo.setUniqueStr(Constant.dtnInfo.getUniqueStr());
				mIntent.putExtra("address", addressInfo);
				startActivityForResult(mIntent, 13);
				break;
			default:
				break;
			}
		}

	}

	/**
	 * 生成唯一参数
	 * 
	 * @return
	 */
	private String getUniqueStr() {
		// Returns a six-digit random string, reusing the stored one while it is under 24 hours
		// old. Digits may repeat and may start with 0, e.g. 047213.
		SharedPreferences prefs = getSharedPreferences("uniqueString", 0);
		String uniqueString = prefs.getString("uniqueString", null);
		long firstTime = prefs.getLong("firstTime", 0);
		long _24hours = 1000 * 60 * 60 * 24;
		long now = System.currentTimeMillis();
		long timeer = now - firstTime;
		String _uniqueString;
		// _24hours is 86,400,000 ms; on first use firstTime reads 0, so timeer equals the current
		// time, far past 24 hours, and a new string is made.
		if (uniqueString != null && timeer - _24hours < 0) {
			_uniqueString = uniqueString;
		} else {
			Random random = new Random();
			int strFir = random.nextInt(10);
			_uniqueString = Integer.toString(strFir);

			int strSec = random.nextInt(10);
			_uniqueString = _uniqueString + Integer.toString(strSec);

			int strThi = random.nextInt(10);
			_uniqueString = _uniqueString + Integer.toString(strThi);

			int strFou = random.nextInt(10);
			_uniqueString = _uniqueString + Integer.toString(strFou);

			int strFiv = random.nextInt(10);
			_uniqueString = _uniqueString + Integer.toString(strFiv);

			int strSix = random.nextInt(10);
			_uniqueString = _uniqueString + Integer.toString(strSix);
			// Each new string is committed with the current time, which restarts the 24-hour
			// window.
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("uniqueString", _uniqueString);
			editor.putLong("firstTime", System.currentTimeMillis());
			editor.commit();
		}
		return _uniqueString;
	}
	
	/**
	 * Maps invoiceType 0 to 4 to the label shown in invoice_msg_tv; any other value yields an
	 * empty string.
	 */
	private String getMsgByType(){
		String msg = "";
		switch (invoiceType) {
		case 0:
			msg = "不开发票";
			break;
		case 1:
			msg = "明细";
			break;
		case 2:
			msg = "耗材";
			break;
		case 3:
			msg = "办公用品(附购物清单)";
			break;
		case 4:
			msg = "电脑配件";
			break;
		default:
			break;
		}
		return msg;
	}
	
	/**
	 * Sets PayType from a pay-way label; an unmatched label leaves PayType unchanged.
	 */
	private void getPayType(String text){
		if("CV支付".equals(text)){
			PayType = CV_PAY;
		}else if("支付宝支付".equals(text)){
			PayType = ZHIFUBAO_PAY;
		}else if("金钥匙支付".equals(text)){
			PayType = LAKALA_PAY;
		}
	}
}
