package cn.p.dtn.dmtstores;

/*
 * 网络请求中转页。调用方 putExtra("requestCode", N) 加输入参数后 startActivityForResult(intent, N)；这里显示
 * 等待框，在子线程里请求，成功后 setResult(N, 结果) 并关闭；失败时提示后关闭（没有结果 N）。返回键取消。
 * 结果 Intent 带回全部输入 extra（33 的 shopId、102 的 orderType）和下表的结果 extra（回复文本，String）。
 * SOAP：ServerApi.dmtUrl()，命名空间 http://tempuri.org/，回复取 <方法>Result；另带 clientID=2、auth=test。
 * user = 当前用户的 dtn、key=MD5Key(Constant.dtnInfo.getKey(), uniqueStr)、uniqueStr（偏好 "uniqueString"）。
 * 参数名即 extra 名；a:b 为以 extra b 作参数 a；a=v 为固定值。支付密码由调用方 RsaHelper 加密，原样转发。
 *
 * code   SOAP 方法 / 现有类              参数                                            结果 extra
 * 10     GetCity                       citySign=p, cityId=0                            province
 * 11     GetCity                       citySign=c, cityId:provinceId                   city
 * 12     GetCity                       citySign=r, cityId                              regon
 * 13     AddConsignee                  user, address, addressType, status              newAddress *
 * 15     OrderProductsBySearchWord     searchWord, typeId, orderItem, pageIndex=1      products
 * 23     QueryProductCard              cardNo（扫描到的卡号）                            list
 * 29     GetProductTypesBySearchWord   searchWord                                      selection
 * 33     GetShopProducts               shopId, orderItem, pageIndex=1                  shopProducts
 * 42     DeleteFavoriteShop            user, shopId                                    deleteCaredshops
 * 49     GetDefaultConsignee           user                                            address
 * 61     AddConstantProduct            user, productId                                 addConstantProduct
 * 62     DeleteConstantProduct         user, productId                                 DeleteConstantProduct
 * 63     类 GetShoppingCarOrder         carIds, consigneeId, payType, isUseYd, ydAmount, invoiceType/Title
 *                                      （HTTP op=ConfirmOrderFromCart）                   shoppingCarOrder
 * 64     PayOrder                      user, orderId, password                         shoppingCarPayInfo
 * 71     GetBrandProducts              brandId, orderItem, pageIndex=1                 brandProducts
 * 74     DeleteConsignee               user, consigneeId:id                            addressDelete
 * 75     EditConsignee                 user, consigneeId, address                      newAddress *
 * 93     UpdateVersion                 version（R.string.version_delevop）              UpdateVersion
 * 102    GetOrderByMonth               user, orderType, date                           GetOrderByMonth
 * 103    GetOrderDetails               user, orderType, orderId                        GetOrderDetails
 * 104    GetShakeHistory               user, date                                      GetShakeHistory
 * 110    ConfirmReceipt                user, orderId                                   message（XML）
 * 200    ChargeQQCoin                  user, pwd, QQNumber, QQMoney                    getQMonney
 * 504    VoteProduct                   user, shopID, orderID, point, description       isSuccess
 * 508    GetVote                       productId, type, pageIndex                      vote
 * 509    QueryTrains                   departureTv, destinationTv, time                trainList
 * 600    ConfirmTrainOrder             user, orderData                                 confrimTrainOrder
 * 603    GetPassengers                 user                                            personList
 * 606    GetTrainOrders                user, startTime, endTime, index                 trainOrderList
 * 608    类 PayInfoTrainOrder           orderID, orderPrice, pasw, unique（HTTP PayOrderForTrain）
 *                                                                                      payOrderResult（XML）
 * 700    SetDefaultConsignee           user, consigneeId                               SetDefaultConsignee（无人读）
 * 704    GetOrderTrack                 user, orderId                                   orderTrack
 * 705    GetIncomeReport               user, time                                      OrderBan
 * 707    GetIncomeDetails              user, inType, time                              orderBanDateil
 * 710    GetWalletHis                  user, currentPage                               userDateil
 * 1116   类 GetUserPurseHis             hisType, pageIndex, user（SOAP GetUserPurseHis）  UserBaln
 * 1133   类 PhoneSelect                 date（yyyyMM，无则本月）（HTTP PhoneChargeHis.aspx） phone
 * 11112  GetProductDetailsByProductId  user, productID:productId                       idProduct
 * 11115  类 ConfirmOrder                orderInfo, consigneeId, payType, isUseYd, ydAmount, invoiceType/Title
 *                                      （HTTP op=ConfirmOrder）                           order
 * 11116  PayOrder                      user, orderId, password（取自 payInfo）           shoppingCarPayInfo（无人读）
 * 11119  GetConsigneeList              user                                            addressList
 * 111126 QueryUserByDtnOrPhone         dtnOrPhone:dtn                                  topupName
 * 111127 AgentChargeCv                 user, toUserDtn, money, phone, isMessage, password  chargeCv
 * 111128 QueryCvRecord                 user, date                                      queryCvRecord
 * *：address 为 AddressInfo 的 newAddressJson，consigneeId 为其 personId；返回 AddressInfo，getJson() 为回复。
 */

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.com.caltalia.R;
import cn.com.dalmetra.http.HttpClientV2ForSoap;
import cn.com.dalmetra.utils.ServerApi;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;

import p.cn.MD5.MD5Util;
import p.cn.constant.Constant;
import p.cn.entity.AddressInfo;
import p.cn.entity.OrderInfo;
import p.cn.entity.PayInfo;
import p.cn.webservice.ConfirmOrder;
import p.cn.webservice.GetShoppingCarOrder;
import p.cn.webservice.GetUserPurseHis;
import p.cn.webservice.PayInfoTrainOrder;
import p.cn.webservice.PhoneSelect;

public class NetWorkActivity extends Activity {

	// code SOAP方法 参数 结果extra（"-" 为现有的 p.cn.webservice 类，见上表）
	private static final String[] CALLS = { "10 GetCity citySign=p,cityId=0 province",
			"11 GetCity citySign=c,cityId:provinceId city", "12 GetCity citySign=r,cityId regon",
			"13 AddConsignee user,address,addressType,status newAddress",
			"15 OrderProductsBySearchWord searchWord,typeId,orderItem,pageIndex=1 products",
			"23 QueryProductCard cardNo list",
			"29 GetProductTypesBySearchWord searchWord selection",
			"33 GetShopProducts shopId,orderItem,pageIndex=1 shopProducts",
			"42 DeleteFavoriteShop user,shopId deleteCaredshops", "49 GetDefaultConsignee user address",
			"61 AddConstantProduct user,productId addConstantProduct",
			"62 DeleteConstantProduct user,productId DeleteConstantProduct", "63 - - shoppingCarOrder",
			"64 PayOrder user,orderId,password shoppingCarPayInfo",
			"71 GetBrandProducts brandId,orderItem,pageIndex=1 brandProducts",
			"74 DeleteConsignee user,consigneeId:id addressDelete",
			"75 EditConsignee user,consigneeId,address newAddress", "93 UpdateVersion version UpdateVersion",
			"102 GetOrderByMonth user,orderType,date GetOrderByMonth",
			"103 GetOrderDetails user,orderType,orderId GetOrderDetails",
			"104 GetShakeHistory user,date GetShakeHistory", "110 ConfirmReceipt user,orderId message",
			"200 ChargeQQCoin user,pwd,QQNumber,QQMoney getQMonney",
			"504 VoteProduct user,shopID,orderID,point,description isSuccess",
			"508 GetVote productId,type,pageIndex vote",
			"509 QueryTrains departureTv,destinationTv,time trainList",
			"600 ConfirmTrainOrder user,orderData confrimTrainOrder", "603 GetPassengers user personList",
			"606 GetTrainOrders user,startTime,endTime,index trainOrderList", "608 - - payOrderResult",
			"700 SetDefaultConsignee user,consigneeId SetDefaultConsignee",
			"704 GetOrderTrack user,orderId orderTrack", "705 GetIncomeReport user,time OrderBan",
			"707 GetIncomeDetails user,inType,time orderBanDateil",
			"710 GetWalletHis user,currentPage userDateil", "1116 - - UserBaln", "1133 - - phone",
			"11112 GetProductDetailsByProductId user,productID:productId idProduct", "11115 - - order",
			"11116 PayOrder user,orderId,password shoppingCarPayInfo",
			"11119 GetConsigneeList user addressList", "111126 QueryUserByDtnOrPhone dtnOrPhone:dtn topupName",
			"111127 AgentChargeCv user,toUserDtn,money,phone,isMessage,password chargeCv",
			"111128 QueryCvRecord user,date queryCvRecord" };

	private int code;
	private String resultName;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isFinishing()) {
				return; // 已按返回键取消
			}
			if (msg.what == 11117) {
				Toast.makeText(NetWorkActivity.this, msg.obj == null ? "网络错误，请稍后重试" : (String) msg.obj,
						Toast.LENGTH_SHORT).show();
			} else {
				Intent data = new Intent().putExtras(getIntent());
				Object address = getIntent().getSerializableExtra("address");
				if (address instanceof AddressInfo) {
					((AddressInfo) address).setJson((String) msg.obj);
					data.putExtra(resultName, (AddressInfo) address);
				} else {
					data.putExtra(resultName, (String) msg.obj);
				}
				setResult(code, data);
			}
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.network_delay);
		((AnimationDrawable) findViewById(R.id.net_work_icon).getBackground()).start();
		code = getIntent().getIntExtra("requestCode", 0);
		Bundle in = getIntent().getExtras();
		String uniqueStr = getUniqueStr();
		String key = MD5Util.MD5Key(Constant.dtnInfo.getKey(), uniqueStr);
		String[] call = null;
		for (String row : CALLS) {
			if (row.startsWith(code + " ")) {
				call = row.split(" ");
			}
		}
		if (call == null) {
			finish();
			return;
		}
		resultName = call[3];
		switch (code) {
		case 11115:
			OrderInfo order = (OrderInfo) in.getSerializable("orderInfo");
			ConfirmOrder.function(handler, order.getProductId(), order.getProperties(), order.getCount(),
					Constant.dtnInfo.getDtn(), in.getInt("consigneeId"), in.getInt("payType"),
					in.getBoolean("isUseYd"), in.getDouble("ydAmount"), in.getInt("invoiceType"),
					in.getString("invoiceTitle"));
			return;
		case 63:
			GetShoppingCarOrder.function(handler, Constant.dtnInfo.getDtn(), in.getString("carIds"),
					in.getInt("consigneeId"), in.getInt("payType"), in.getBoolean("isUseYd"),
					in.getDouble("ydAmount"), in.getInt("invoiceType"), in.getString("invoiceTitle"));
			return;
		case 608:
			PayInfoTrainOrder.funtion(handler, in.getString("orderID"), in.getDouble("orderPrice"),
					in.getString("pasw"), in.getString("unique"));
			return;
		case 1116:
			GetUserPurseHis.function(handler, in.getInt("hisType"), in.getInt("pageIndex"), key, uniqueStr);
			return;
		case 1133:
			PhoneSelect.select(handler, in.containsKey("date") ? in.getString("date")
					: new SimpleDateFormat("yyyyMM").format(new Date()));
			return;
		}
		// 对象参数拆成简单值
		Object address = in.get("address");
		if (address instanceof AddressInfo) {
			in.putString("address", ((AddressInfo) address).getNewAddressJson());
			in.putInt("consigneeId", ((AddressInfo) address).getPersonId());
		}
		PayInfo payInfo = (PayInfo) in.getSerializable("payInfo");
		if (payInfo != null) {
			in.putInt("orderId", payInfo.getOrderId());
			in.putString("password", payInfo.getPayPassword());
		}
		in.putString("version", getString(R.string.version_delevop));
		HashMap<String, Object> params = new HashMap<String, Object>();
		for (String param : call[2].split(",")) {
			String[] pair = param.split("[=:]");
			if (param.equals("user")) {
				params.put("dtn", Constant.dtnInfo.getDtn());
				params.put("key", key);
				params.put("uniqueStr", uniqueStr);
			} else if (param.contains("=")) {
				params.put(pair[0], pair[1]);
			} else {
				params.put(pair[0], in.get(pair[pair.length - 1]));
			}
		}
		params.put("clientID", 2);
		params.put("auth", "test");
		HttpClientV2ForSoap.funtion(handler, ServerApi.dmtUrl(), params, call[1], call[1] + "Result",
				"http://tempuri.org/", code);
	}

	/** 24 小时内不变的 6 位识别码，和各页面共用偏好 "uniqueString"。 */
	private String getUniqueStr() {
		SharedPreferences sp = getSharedPreferences("uniqueString", MODE_PRIVATE);
		String uniqueStr = sp.getString("uniqueString", null);
		if (uniqueStr == null || System.currentTimeMillis() - sp.getLong("firstTime", 0) >= 86400000) {
			uniqueStr = String.format("%06d", new Random().nextInt(1000000));
			sp.edit().putString("uniqueString", uniqueStr).putLong("firstTime", System.currentTimeMillis())
					.commit();
		}
		return uniqueStr;
	}
}
