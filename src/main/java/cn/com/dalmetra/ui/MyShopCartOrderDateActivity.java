/*
 * Builds the checkout screen for the shopping-cart items and submits the order. It reads the
 * address JSON from the launching intent and the items from ActivityUtil.shoppingCarProducts, then
 * requests a freight quote over SOAP (the reply comes back through handler) and a discount-point
 * amount through GetYdAmountUtil. The four fields oringal_price, invoice_price, expressPrice and
 * ydAmount together make the displayed total, which is recomputed after each of these replies and
 * after each address or invoice change. Each follow-up screen is opened with
 * startActivityForResult, and its result is routed in onActivityResult by request code. Order
 * submission goes through NetWorkActivity with code 63, and on success the flow moves to
 * ShoppingCarPayInfoActivity.
 */
package cn.com.dalmetra.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.caltalia.R;
import cn.com.dalmetra.entity.YDInfos;
import cn.com.dalmetra.error.OrderFreigh;
import cn.com.dalmetra.http.HttpClientV2ForSoap;
import cn.com.dalmetra.utils.GetYdAmountUtil;
import cn.com.dalmetra.utils.JsonUtil;
import cn.com.dalmetra.utils.PayUtil;
import cn.com.dalmetra.utils.ServerApi;
import cn.com.dalmetra.utils.StringUtil;
import cn.p.dtn.dmtstores.ActivityUtil;
import cn.p.dtn.dmtstores.AddressManagerActivity;
import cn.p.dtn.dmtstores.NetWorkActivity;
import cn.p.dtn.dmtstores.NewAddressActivity;
import cn.p.dtn.dmtstores.ShoppingCarPayInfoActivity;

import com.tencent.mm.sdk.platformtools.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import p.cn.constant.Constant;
import p.cn.entity.AddressInfo;
import p.cn.entity.ShoppingCartProductInfo;

/**
 * The activity's state lives in fields because the network callbacks, the result handler and the
 * click listener all read and write them after onCreate returns.
 */
public class MyShopCartOrderDateActivity extends Activity {

	private Intent intent;
	private MyOnClickListener myOnClickListener;
	/**
	 * These codes are what getPayType writes into PayType; the value is forwarded to the order and
	 * pay screens.
	 */
	private static final int CV_PAY = 0;
	private static final int ZHIFUBAO_PAY = 1;
	private static final int LAKALA_PAY = 2;

	private AddressInfo addressInfo;
	private String addressJsonString;

	private TextView productShopTotalPrice;
	private TextView shopcartproductnumber;
	private TextView shopcartPrice;
	private View shoppingAddressView;
	private View newAddressView;
	private View productInfoView;
	private TextView addressName;
	private TextView addressTel;
	private TextView addressContent;
	private TextView address_type_tv;
	private Button confirmOrder;
	private ArrayList<ShoppingCartProductInfo> shoppingcartProductInfos;

	/**
	 * Both getShoppingcartProductInfos and each call to getShoppingCartProductMoney append the
	 * cart ids, so the buffer holds repeats such as "5,7,5,7,". getCarIds removes the duplicates
	 * before they are sent.
	 */
	StringBuffer carIds = new StringBuffer();

	private TextView expressText;

	private View shopCarExpressView;

	private int orderId;

	/**
	 * The message code passed with the freight request; handleMessage reacts only to this value.
	 */
	private static final int MSG = 0x1;

	private TextView noExpressMessage;

	private View paySetView;

	private View toSetView;

	/**
	 * 优点点的显示
	 */
	private TextView userYdText;
	private TextView userYdPrice;
	private CheckBox useYdCheck;
	private View useYdView;
	private double cv;

	/**
	 * Type 0 means no invoice. The title and type go to MyInvoiceInfoActivity, come back from it,
	 * and are sent with the order.
	 */
	private String invoiceTitle = "";
	private int invoiceType = 0;

	/**
	 * Zero when no invoice is chosen, otherwise 3% of oringal_price; for example 200.0 gives 6.0.
	 */
	private double invoice_price;
	private TextView invoice_express;
	private TextView invoice_msg_tv;
	private View invoice_express_view;
	private View rl_invoice;
	/**
	 * Request code for the invoice screen; that result is accepted only together with RESULT_OK.
	 */
	private int GET_INVOICE_MSG = 911;
	
	//支付方式Spinner控件
	private Spinner payWay;
	//支付方式名字
	private String[] payWays = null;
	//支付类型，0对应CV支付，1对应支付宝支付，2对应金钥匙支付
	private int PayType = 0;
	
	/**
	 * Order matters here: payWays must exist before initView builds the spinner adapter, initView
	 * must bind the views before initAdress writes address text into them, and initAdress fills
	 * the item list and oringal_price that the point request and the price labels below depend on.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The contains check keeps the activity from being listed twice in the shared list.
		if (!ActivityUtil.buyProductActivitys.contains(this)) {
			ActivityUtil.buyProductActivitys.add(this);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_shop_orderdetail_activity);

		intent = getIntent();
		myOnClickListener = new MyOnClickListener();
		if(Constant.appInfos.alipayIsUse){
			payWays = new String[]{"CV支付","支付宝支付"};
		}else{
			payWays = new String[]{"CV支付"};
		}

		initView();
		initAdress();

		// 使用优惠点点击框的监听
		useYdCheck
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// The new total subtracts the money value of the points; for example 100 +
						// 0 invoice + 10 freight - 1.5 shows 108.5.
						if (isChecked) {
							useYdView.setVisibility(View.VISIBLE);
							double d = Double
									.valueOf(getShoppingCartProductMoney()
											.substring(1))
									- Double.valueOf(userYdPrice.getText()
											.toString().substring(1));
							productShopTotalPrice.setText("￥"
									+ PayUtil.formatTwoValue(oringal_price
											+ invoice_price + expressPrice
											- ydAmount));
						} else {
							useYdView.setVisibility(View.GONE);
							productShopTotalPrice.setText("￥"
									+ PayUtil.formatTwoValue(oringal_price
											+ invoice_price + expressPrice));
						}
					}
				});

		// The box stays disabled until the point amount arrives. The failure callback only sets
		// the message, so the box stays disabled in that case.
		userYdText.setText("数据正在加载中...");
		useYdCheck.setEnabled(false);
		ArrayList<YDInfos> ydInfoss = new ArrayList<YDInfos>();
		for (ShoppingCartProductInfo shopProduct : shoppingcartProductInfos) {
			YDInfos ydInfos = new YDInfos();
			ydInfos.productid = shopProduct.getId();
			// Each item is sent with count 1 and its unit price, whatever its quantity in the
			// cart.
			ydInfos.count = 1;
			ydInfos.price = shopProduct.getPrice();
			// 属性ID
			ydInfos.propertyid = shopProduct.getYdProperty();
			ydInfoss.add(ydInfos);
		}
		GetYdAmountUtil.getYdAmount(ydInfoss, new GetYdAmountUtil.YDListener() {

			@Override
			public void getYd(int ydAmount) {
				useYdCheck.setEnabled(true);
				if (ydAmount == 0) {
					MyShopCartOrderDateActivity.this.ydAmount = 0;
				} else {
					MyShopCartOrderDateActivity.this.ydAmount = StringUtil
							.getYdToAmount(new StringBuilder(ydAmount + "")
									.toString());

				}
				userYdText.setText("您当前有" + ydAmount + "个优惠点可以使用,使用优惠点可以节省 "
						+ MyShopCartOrderDateActivity.this.ydAmount);
				userYdPrice.setText("￥" + MyShopCartOrderDateActivity.this.ydAmount);
			}

			@Override
			public void failure(String msg) {
				userYdText.setText(msg);
			}
		});

		// These first totals omit freight, because expressPrice is still 0 until the freight reply
		// is handled.
		shopcartPrice.setText(getShoppingCartProductMoney());
		productShopTotalPrice.setText("￥"
				+ PayUtil.formatTwoValue(oringal_price + invoice_price
						+ expressPrice));
		shopcartproductnumber.setText("共" + getShoppingCartProductNumber());

		try {
			// Without a parsed address no freight is requested, and the total keeps a freight of
			// 0.
			if (addressInfo != null)
				getExpressPrice(addressInfo.provinceId, addressInfo.cityId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("unchecked")
	private void initView() {
		expressText = (TextView) findViewById(R.id.shop_order_express);
		shopCarExpressView = findViewById(R.id.shop_order_express_view);
		shopcartPrice = (TextView) findViewById(R.id.shop_product_cart_price);
		productShopTotalPrice = (TextView) findViewById(R.id.shop_product_cart_total_price);
		shopcartproductnumber = (TextView) findViewById(R.id.shop_cart_product_number);
		shoppingAddressView = findViewById(R.id.my_shopping_cart_address);
		newAddressView = findViewById(R.id.my_shopping_cart_newaddress);
		productInfoView = findViewById(R.id.shop_product_cart_info);
		addressName = (TextView) findViewById(R.id.shop_address_cart_name);
		address_type_tv = (TextView) findViewById(R.id.address_type_tv);
		addressTel = (TextView) findViewById(R.id.shop_address_cart_tel);
		addressContent = (TextView) findViewById(R.id.shop_cart_address);
		confirmOrder = (Button) findViewById(R.id.confirm_cart_order);

		shoppingAddressView.setOnClickListener(myOnClickListener);
		newAddressView.setOnClickListener(myOnClickListener);
		productInfoView.setOnClickListener(myOnClickListener);
		confirmOrder.setOnClickListener(myOnClickListener);

		noExpressMessage = (TextView) findViewById(R.id.shop_order_product_no_express_message_new);

		userYdText = (TextView) findViewById(R.id.user_yd_text);
		userYdPrice = (TextView) findViewById(R.id.user_yd_text_1);
		useYdCheck = (CheckBox) findViewById(R.id.use_yd_check);
		useYdView = findViewById(R.id.use_yd_view);
		rl_invoice = findViewById(R.id.rl_invoice);
		invoice_msg_tv = (TextView) findViewById(R.id.invoice_msg_tv);
		invoice_express_view = findViewById(R.id.invoice_express_view);
		invoice_express = (TextView) findViewById(R.id.invoice_express);
		
		payWay = (Spinner) findViewById(R.id.pay_way);
		rl_invoice.setOnClickListener(myOnClickListener);
		
		//初始化支付方式Spinner控件
		ArrayAdapter<String> arrayAdapter = 
			new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, payWays);
		arrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
		payWay.setAdapter(arrayAdapter);
		// With an ArrayAdapter the selected item id equals the position, so the initial selection
		// (index 0, "CV支付") sets PayType to CV_PAY.
		getPayType(payWays[(int)payWay.getSelectedItemId()]);
		payWay.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				getPayType(payWays[position]);
				switch (PayType) {
				case CV_PAY:
					
					break;
				case ZHIFUBAO_PAY:
					
					break;
				case LAKALA_PAY:
					
					break;			
				default:
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}});
	}

	/**
	 * The address must be parsed from the "address" extra before the cart is loaded. Loading the
	 * cart also accumulates oringal_price, which every total uses.
	 */
	private void initAdress() {
		addressJsonString = intent.getStringExtra("address");
		addressInfo = getAddressInfo(addressJsonString);
		getShoppingcartProductInfos();
	}

	/**
	 * Freight amount from the last successful quote; it stays 0 until one arrives.
	 */
	private double expressPrice = 0.00;
	/**
	 * Created during construction on the main thread, so replies posted to it update the views on
	 * that thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG:
				try {
					Log.i("7777", "GetFreight-->" + (String) msg.obj);
					JSONObject jsonObject = new JSONObject((String) msg.obj);
					// On Success the freight row is shown only for a non-zero amount. Otherwise
					// the confirm button is disabled and the server's Message is shown in its
					// place. Confirm stays enabled until a failing reply arrives.
					if (jsonObject.getBoolean("Success")) {
						expressPrice = jsonObject.getDouble("Freight");
						// 如果运费为0，则隐藏  否则显示
						if (0.00 == expressPrice) {
							noExpressMessage.setVisibility(View.GONE);
							shopCarExpressView.setVisibility(View.GONE);
							confirmOrder.setEnabled(true);
							reastPrice();
						} else {
							shopCarExpressView.setVisibility(View.VISIBLE);
							noExpressMessage.setVisibility(View.GONE);
							confirmOrder.setEnabled(true);
							expressText.setText("￥" + expressPrice);
							if (useYdCheck.isChecked()) {
								productShopTotalPrice.setText("￥"
										+ PayUtil
												.formatTwoValue(oringal_price
														+ invoice_price
														+ expressPrice
														- ydAmount));
							} else {
								productShopTotalPrice.setText("￥"
										+ PayUtil.formatTwoValue(oringal_price
												+ invoice_price + expressPrice));
							}
						}
					} else {
						confirmOrder.setEnabled(false);
						noExpressMessage.setVisibility(View.VISIBLE);
						noExpressMessage.setText(jsonObject
								.getString("Message"));
						shopCarExpressView.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}

	};
	/**
	 * Each item is sent with its real quantity and unit price. The JSON takes province and city
	 * from addressInfo, not from the parameters; every call here passes those same values.
	 */
	private void getExpressPrice(int provinceId, int cityId) throws JSONException {
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		ArrayList<OrderFreigh> OrderFreighList = new ArrayList<OrderFreigh>();
		for (ShoppingCartProductInfo shopInfo : shoppingcartProductInfos) {
			OrderFreigh orderFreigh = new OrderFreigh();
			orderFreigh.productId = shopInfo.getId();
			orderFreigh.price = shopInfo.getPrice();
			orderFreigh.count = shopInfo.getNumber();
			OrderFreighList.add(orderFreigh);
		}
		paramMap.put("OrderMsg", JsonUtil.getJson(OrderFreighList, addressInfo.provinceId, addressInfo.cityId));
		    paramMap.put("auth", "test");

		// The handler and MSG are passed so the reply reaches handleMessage under that code.
		HttpClientV2ForSoap.funtion(handler, ServerApi.dmtUrl(), paramMap, "GetFreight", "GetFreightResult", "http://tempuri.org/", MSG);
	}

	/**
	 * Copies the shared cart list and sums quantity times price into oringal_price, for example
	 * 2×30 + 1×40 = 100. The sum is not reset, so this is meant to run once.
	 */
	private void getShoppingcartProductInfos() {
		shoppingcartProductInfos = new ArrayList<ShoppingCartProductInfo>();
		ArrayList<ShoppingCartProductInfo> products = ActivityUtil.shoppingCarProducts;
		int size = products.size();
		for (int i = 0; i < size; i++) {
			ShoppingCartProductInfo shoppingCartProductInfo = products.get(i);
			shoppingcartProductInfos.add(shoppingCartProductInfo);
			carIds.append(shoppingCartProductInfo.getCartId()).append(",");
			oringal_price = oringal_price + shoppingCartProductInfo.getNumber() * shoppingCartProductInfo.getPrice();
		}
	}

	/**
	 * On Success this fills both the field and the address views and returns the object. On a
	 * false Success it shows the new-address entry and returns null. If parsing fails, it shows
	 * the raw string, finishes the activity and returns the field as it stands.
	 */
	private AddressInfo getAddressInfo(String addressJsonString) {
		try {
			JSONObject jsonObject = new JSONObject(addressJsonString);
			if (jsonObject.getBoolean("Success")) {
				addressInfo = new AddressInfo();
				addressInfo.provinceId = jsonObject.getInt("ProvinceId");
				addressInfo.cityId = jsonObject.getInt("CityId");
				addressInfo.provinceId = jsonObject.getInt("ProvinceId");
				addressInfo.cityId = jsonObject.getInt("CityId");
				addressInfo.regionId = jsonObject.getInt("RegionId");
				addressInfo.setProvince(jsonObject.getString("Province"));
				addressInfo.setCity(jsonObject.getString("City"));
				addressInfo.setRegion(jsonObject.getString("Region"));
				addressInfo.setSucessful(jsonObject.getBoolean("Success"));
				addressInfo.setPersonId(jsonObject.getInt("ConsigneeId"));
				addressInfo.setPersonName(jsonObject.getString("ConsigneeName"));
				addressInfo.setMobile(jsonObject.getString("Mobile"));
				addressInfo.setMessage(jsonObject.getString("Message"));
				addressInfo.setAddress(jsonObject.getString("Address"));
				addressName.setText(addressInfo.getPersonName());
				addressTel.setText(addressInfo.getMobile());
				addressInfo.setIsSpecial(jsonObject.optBoolean("IsSpecial"));
				addressInfo.setSelected(jsonObject.optBoolean("AddressDefault"));
				addressContent.setText(addressInfo.getProvince() + addressInfo.getCity() + addressInfo.getRegion()
						+ addressInfo.getAddress());
				newAddressView.setVisibility(View.GONE);
				shoppingAddressView.setVisibility(View.VISIBLE);
				// The label joins the default marker and the coloured special marker as HTML; its
				// final visibility is set by whether anything was appended.
				StringBuffer atStr = new StringBuffer();
				if (addressInfo.isSelected()) {
					atStr.append("已选为默认");
				}
				if (addressInfo.isIsSpecial()) {
					atStr.append("<font color=\"#71b529\">　　专用地址</font>");
				}
				if (!addressInfo.isSelected() && !addressInfo.isIsSpecial()) {
					address_type_tv.setVisibility(View.VISIBLE);
				} else {
					address_type_tv.setVisibility(View.GONE);
				}
				if (atStr.length() > 0) {
					address_type_tv.setVisibility(View.VISIBLE);
					address_type_tv.setText(Html.fromHtml(atStr.toString()));
				} else {
					address_type_tv.setVisibility(View.GONE);
				}
				// Replaces the shared listener on this view. It opens the same address-list
				// request, 11119.
				shoppingAddressView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent(MyShopCartOrderDateActivity.this, NetWorkActivity.class);
						i.putExtra("requestCode", 11119);
						startActivityForResult(i, 11119);
					}
				});
				return addressInfo;
			} else {
				newAddressView.setVisibility(View.VISIBLE);
				shoppingAddressView.setVisibility(View.GONE);
				newAddressView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MyShopCartOrderDateActivity.this, NewAddressActivity.class);
						// Assigning a fresh object makes addressInfo non-null before any address
						// exists. That is why the confirm handler also checks that the new-address
						// view is hidden.
						addressInfo = new AddressInfo();
						addressInfo.setDtn(Constant.dtnInfo.getDtn());
						addressInfo.setKey(Constant.dtnInfo.getKey());
						addressInfo.setUniqueStr(Constant.dtnInfo.getUniqueStr());
						intent.putExtra("address", addressInfo);
						// Code 13 is matched in onActivityResult, where the created address is
						// read from the "newAddress" extra.
						startActivityForResult(intent, 13);
					}
				});
				return null;
			}
		} catch (JSONException e1) {
			Toast.makeText(getApplicationContext(), addressJsonString, Toast.LENGTH_SHORT).show();
			finish();
		}
		return addressInfo;
	}

	/**
	 * Removes duplicates by using the ids as HashMap keys, so the output follows the map's
	 * iteration order, not the cart's. For example "5,7,5,7," becomes "5,7" or "7,5". An empty
	 * buffer gives an empty string.
	 */
	private String getCarIds() {
		String[] carId = carIds.toString().split(",");
		HashMap<String, String> carIdsMap = new HashMap<String, String>();
		for (int i = 0; i < carId.length; i++) {
			carIdsMap.put(carId[i], carId[i]);
		}
		Iterator<String> iterator = carIdsMap.keySet().iterator();
		StringBuffer ids = new StringBuffer();
		while (iterator.hasNext()) {
			ids.append(carIdsMap.get(iterator.next())).append(",");
		}
		// Drops the trailing comma left by the loop.
		ids.deleteCharAt(ids.length() - 1);
		return ids.toString();
	}

	/**
	 * Returns the product total as "￥" plus the double's default text, for example "￥100.0".
	 * Callers strip the first character to parse it. Each call also appends the cart ids again.
	 */
	private String getShoppingCartProductMoney() {
		int size = shoppingcartProductInfos.size();
		double total = 0;
		for (int i = 0; i < size; i++) {
			ShoppingCartProductInfo shoppingCartProductInfo = shoppingcartProductInfos.get(i);
			total = total + shoppingCartProductInfo.getNumber() * shoppingCartProductInfo.getPrice();
			carIds.append(shoppingCartProductInfo.getCartId()).append(",");
		}
		return "￥" + total;
	}

	/**
	 * Redraws the total from the current price fields, subtracting ydAmount only while the point
	 * box is checked.
	 */
	private void reastPrice() {
		if (useYdCheck.isChecked()) {
			productShopTotalPrice.setText("￥"
					+ PayUtil.formatTwoValue(oringal_price + invoice_price + expressPrice - ydAmount));
		} else {
			productShopTotalPrice.setText("￥"
					+ PayUtil.formatTwoValue(oringal_price + invoice_price + expressPrice));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each follow-up screen is expected to return a result code equal to its request code.
		// This branch takes the address picked in AddressManagerActivity and sends its consignee
		// id and the cached unique string through NetWorkActivity with code 700.
		if (requestCode == 1110 && resultCode == 1110) {
			addressInfo = (AddressInfo) data.getSerializableExtra("address");
			addressName.setText(addressInfo.getPersonName());
			addressTel.setText(addressInfo.getMobile());
			addressContent.setText(addressInfo.getProvince() + addressInfo.getCity() + addressInfo.getRegion()
					+ addressInfo.getAddress());
			Intent i = new Intent(this, NetWorkActivity.class);
			i.putExtra("requestCode", 700);
			i.putExtra("consigneeId", addressInfo.getPersonId());
			i.putExtra("uniqueStr", getUniqueStr());
			startActivityForResult(i, 700);
			try {
				// The total is redrawn with the old freight at once and corrected when the new
				// quote reaches the handler.
				reastPrice();
				getExpressPrice(addressInfo.provinceId, addressInfo.cityId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (requestCode == 13 && resultCode == 13) {
			addressInfo = (AddressInfo) data.getSerializableExtra("newAddress");
			addressName.setText(addressInfo.getPersonName());
			addressTel.setText(addressInfo.getMobile());
			addressContent.setText(addressInfo.getProvince() + addressInfo.getCity() + addressInfo.getRegion()
					+ addressInfo.getAddress());
			shoppingAddressView.setVisibility(View.VISIBLE);
			newAddressView.setVisibility(View.GONE);
			try {
				reastPrice();
				getExpressPrice(addressInfo.provinceId, addressInfo.cityId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The address list JSON from NetWorkActivity is parsed into AddressInfo objects. The
		// global flags and current address are set for AddressManagerActivity, whose pick comes
		// back under 1110.
		if (requestCode == 11119 && resultCode == 11119) {
			String addressListStr = data.getStringExtra("addressList");
			Intent i = new Intent(this, AddressManagerActivity.class);
			i.putExtra("addressList", addAddress(addressListStr));
			ActivityUtil.isEdit = true;
			ActivityUtil.shoppingCarOrderActivity = true;
			ActivityUtil.addressInfo = addressInfo;
			startActivityForResult(i, 1110);
		}
		// Order-creation result from the confirm button. On success the pay screen gets the same
		// total as shown on screen, the point flag and amount, the selected PayType and the
		// server's orderId and NotifyUrl.
		if (requestCode == 63 && resultCode == 63) {
			String shoppinfCarOrder = data.getStringExtra("shoppingCarOrder");
			try {
				JSONObject jsonObject = new JSONObject(shoppinfCarOrder);
				boolean success = jsonObject.optBoolean("Success");
				String message = jsonObject.optString("Message");
				// The local value shadows the field and is 0 if the key is missing.
				int orderId = jsonObject.optInt("orderId");
				if (success) {
					Intent intent = new Intent(this, ShoppingCarPayInfoActivity.class);
					if (useYdCheck.isChecked()) {
						intent.putExtra("totalPrice", oringal_price + invoice_price + expressPrice - ydAmount);
					} else {
						intent.putExtra("totalPrice", oringal_price + invoice_price + expressPrice);
					}
					intent.putExtra("isUseYd", useYdCheck.isChecked());
					intent.putExtra("ydAmount", ydAmount);
					intent.putExtra("PayType", PayType);
					intent.putExtra("orderId", orderId);
					intent.putExtra("notifyUrl", jsonObject.optString("NotifyUrl"));
					// 购物车生成订单
					startActivity(intent);
				} else {
					Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Invoice types other than 0 add 3% of oringal_price; for example 250.0 gives 7.5. The
		// total and label are then refreshed.
		if (resultCode == Activity.RESULT_OK && requestCode == GET_INVOICE_MSG) {
			invoiceTitle = data.getStringExtra("invoiceTitle");
			invoiceType = data.getIntExtra("invoiceType", 0);
			if (invoiceType == 0) {
				invoice_price = 0;
				invoice_express_view.setVisibility(View.GONE);
			} else {
				invoice_price = oringal_price * 0.03;
				invoice_express_view.setVisibility(View.VISIBLE);
				invoice_express.setText("￥" + PayUtil.formatTwoValue(invoice_price));
			}
			if (useYdCheck.isChecked()) {
				productShopTotalPrice.setText("￥"
						+ PayUtil.formatTwoValue(oringal_price + invoice_price + expressPrice - ydAmount));
			} else {
				productShopTotalPrice.setText("￥"
						+ PayUtil.formatTwoValue(oringal_price + invoice_price + expressPrice));
			}
			invoice_msg_tv.setText(getMsgByType());
		}
	}

	/**
	 * Sums quantities, not lines; for example quantities 2 and 1 give "3件".
	 */
	private String getShoppingCartProductNumber() {
		int size = shoppingcartProductInfos.size();
		int total = 0;
		for (int i = 0; i < size; i++) {
			ShoppingCartProductInfo shoppingCartProductInfo = shoppingcartProductInfos.get(i);
			total = total + shoppingCartProductInfo.getNumber();
		}
		return total + "件";
	}

	/**
	 * Returns null, with a toast, when Success is false, when the list is empty or when any field
	 * fails to parse. Keys read with getInt, getString or getBoolean must exist in every entry, or
	 * the whole list is dropped.
	 */
	public ArrayList<AddressInfo> addAddress(String jsonString) {
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			if (jsonObject.getBoolean("Success")) {
				ArrayList<AddressInfo> addressList = new ArrayList<AddressInfo>();
				String add = jsonObject.getString("AddressList");
				JSONArray jsonArray = new JSONArray(add);
				int length = jsonArray.length();
				if (length == 0) {
					Toast.makeText(getApplicationContext(), jsonObject.getString("Message"), Toast.LENGTH_SHORT)
							.show();
					return null;
				} else {
					for (int j = 0; j < length; j++) {
						AddressInfo addressInfo = new AddressInfo();
						addressInfo.setDtn(Constant.dtnInfo.getDtn());
						// The outer variable is reused for each entry; the Success and Message
						// checks above have already run.
						jsonObject = jsonArray.getJSONObject(j);
						addressInfo.provinceId = jsonObject.getInt("ProvinceId");
						addressInfo.cityId = jsonObject.getInt("CityId");
						addressInfo.setProvince(jsonObject.getString("Province"));
						addressInfo.setCity(jsonObject.getString("City"));
						addressInfo.setRegion(jsonObject.getString("Region"));
						addressInfo.setSucessful(jsonObject.getBoolean("Success"));
						addressInfo.setPersonId(jsonObject.getInt("ConsigneeId"));
						addressInfo.setPersonName(jsonObject.getString("ConsigneeName"));
						addressInfo.setMobile(jsonObject.getString("Mobile"));
						addressInfo.setMessage(jsonObject.getString("Message"));
						addressInfo.setAddress(jsonObject.getString("Address"));
						addressInfo.setPostCode(jsonObject.getString("PostCode"));
						addressInfo.setSelected(jsonObject.getBoolean("AddressDefault"));
						addressInfo.setIsSpecial(jsonObject.optBoolean("IsSpecial"));
						addressList.add(addressInfo);
					}
					return addressList;
				}
			} else {
				Toast.makeText(getApplicationContext(), jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
				return null;
			}
		} catch (JSONException e) {
			Toast.makeText(getApplicationContext(), jsonString, Toast.LENGTH_SHORT).show();
			return null;
		}
	}

	/**
	 * Keeps a six-digit string in SharedPreferences and regenerates it when it is missing or at
	 * least 24 hours old (86,400,000 ms). A missing stored time reads as 0, which also forces a
	 * new string. Digits are concatenated as text, so leading zeros survive, as in "042917".
	 */
	private String getUniqueStr() {

		SharedPreferences preferences = getSharedPreferences("uniqueString", MODE_PRIVATE);
		String uniqueStr = preferences.getString("uniqueString", null);
		long firstTime = preferences.getLong("firstTime", 0);
		long currentTime = System.currentTimeMillis();
		long timeGap = currentTime - firstTime;
		long dayTime = 24 * 60 * 60 * 1000;
		// 每24小时重新生成一个6位数字串
		if (uniqueStr == null || timeGap - dayTime >= 0) {

			Random random = new Random();
			int digit1 = random.nextInt(10);
			uniqueStr = Integer.toString(digit1);
			int digit2 = random.nextInt(10);
			uniqueStr += Integer.toString(digit2);
			int digit3 = random.nextInt(10);
			uniqueStr += Integer.toString(digit3);
			int digit4 = random.nextInt(10);
			uniqueStr += Integer.toString(digit4);
			int digit5 = random.nextInt(10);
			uniqueStr += Integer.toString(digit5);
			int digit6 = random.nextInt(10);
			uniqueStr += Integer.toString(digit6);

			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("uniqueString", uniqueStr);
			editor.putLong("firstTime", System.currentTimeMillis());
			// commit writes synchronously, so the new string and time are stored before the method
			// returns.
			editor.commit();

		}

		return uniqueStr;
	}

	/**
	 * One listener serves the invoice row, the address row, the product-info row and the confirm
	 * button, dispatching on view id.
	 */
	private class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rl_invoice:
				Intent select_invoice_intent = new Intent(MyShopCartOrderDateActivity.this,
						MyInvoiceInfoActivity.class);
				select_invoice_intent.putExtra("invoiceTitle", invoiceTitle);
				select_invoice_intent.putExtra("invoiceType", invoiceType);
				startActivityForResult(select_invoice_intent, GET_INVOICE_MSG);
				break;
			case R.id.my_shopping_cart_address:
				Intent i = new Intent(MyShopCartOrderDateActivity.this, NetWorkActivity.class);
				i.putExtra("requestCode", 11119);
				startActivityForResult(i, 11119);
				break;
			case R.id.shop_product_cart_info:
				Intent intent = new Intent(MyShopCartOrderDateActivity.this, MyShopProductInfoActivity.class);
				startActivity(intent);
				break;
			case R.id.confirm_cart_order:
				// Both guards are needed: addressInfo is set as soon as the new-address screen is
				// opened, so a visible new-address view still means no saved address.
				if (addressInfo == null) {
					Toast.makeText(getApplicationContext(), "请新建收货地址", Toast.LENGTH_SHORT).show();
					break;
				}
				if (newAddressView.getVisibility() == View.GONE) {
					if (Constant.isNetworkAvailable(MyShopCartOrderDateActivity.this)) {
						Intent j = new Intent(MyShopCartOrderDateActivity.this, NetWorkActivity.class);
						j.putExtra("isUseYd", useYdCheck.isChecked());
						// The point amount is multiplied by 100. For example, 1.5 is sent as 150.0.
						j.putExtra("ydAmount", ydAmount * 100);
						j.putExtra("payType", PayType);
						j.putExtra("requestCode", 63);
						// The cart ids are deduplicated before they go into the order request.
						j.putExtra("carIds", getCarIds());
						j.putExtra("consigneeId", addressInfo.getPersonId());
						j.putExtra("invoiceType", invoiceType);
						j.putExtra("invoiceTitle", invoiceTitle);
						startActivityForResult(j, 63); // 进行生成订单
					} else {
						Toast.makeText(MyShopCartOrderDateActivity.this, "网络错误，稍后重试", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getApplicationContext(), "请新建收货地址", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	}
	/**
	 * Maps a spinner label to its pay code; an unknown label leaves PayType as it was.
	 */
	private void getPayType(String payName){
		if("CV支付".equals(payName)){
			PayType = CV_PAY;
		}else if("支付宝支付".equals(payName)){
			PayType = ZHIFUBAO_PAY;
		}else if("金钥匙支付".equals(payName)){
			PayType = LAKALA_PAY;
		}
	}

	/**
	 * Sum of quantity times price over the cart, filled once by getShoppingcartProductInfos.
	 */
	private double oringal_price = 0.00;
	/**
	 * Money value of the available points, 0 until the point callback converts it.
	 */
	private double ydAmount = 0.00;

	/**
	 * Maps invoice types 0 to 4 to their labels; any other type gives an empty string.
	 */
	private String getMsgByType() {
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
}
