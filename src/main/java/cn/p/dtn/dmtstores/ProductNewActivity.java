/*
 * Shows one product and runs its buying flow. The product JSON comes from the launching intent or
 * from a server request, and initProduct uses it to fill the picture pager, name, sale state and
 * one option grid per property. All server replies arrive as messages on one handler, which
 * updates the price, freight text, review counts, cart badge and save-off price. A
 * shipping-address dialog walks province, city and region lists one level at a time, keeps the
 * chosen ids in fields and saves them to preferences. Before any order or cart request,
 * toProductDetail must fill orderInfo from the current option choices.
 */
package cn.p.dtn.dmtstores;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.caltalia.R;
import cn.com.dalmetra.entity.AddressCity;
import cn.com.dalmetra.entity.AddressProvince;
import cn.com.dalmetra.entity.AddressRegon;
import cn.com.dalmetra.entity.CheckProperty;
import cn.com.dalmetra.entity.Property;
import cn.com.dalmetra.entity.PropertyProduct;
import cn.com.dalmetra.entity.PropertyProductUrl;
import cn.com.dalmetra.entity.PropertyValueColl;
import cn.com.dalmetra.http.HttpClientV2ForSoap;
import cn.com.dalmetra.ui.EvaluateListActivity;
import cn.com.dalmetra.ui.MyOrderDetailActivity;
import cn.com.dalmetra.ui.ProductCode;
import cn.com.dalmetra.ui.UploadProductToShopProduct;
import cn.com.dalmetra.utils.DialogUtils;
import cn.com.dalmetra.utils.ImageLoadApiV1;
import cn.com.dalmetra.utils.ProductDialogUtil;
import cn.com.dalmetra.utils.ServerApi;
import cn.com.dalmetra.utils.WXAuthUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import p.cn.MD5.MD5Util;
import p.cn.MyGridView;
import p.cn.constant.Constant;
import p.cn.constant.User;
import p.cn.entity.DMInfo;
import p.cn.entity.DTNInfo;
import p.cn.entity.EvaluateNum;
import p.cn.entity.OrderInfo;
import p.cn.entity.ProductInfo;
import p.cn.product.off.webservice.ProductOther;
import p.cn.webservice.AddProductToShoppingCar;
import p.cn.webservice.GetEvaluateNum;
import p.cn.webservice.PricToProperty;

/**
 * On create the screen adds itself to two lists in ActivityUtil, which the cart button and
 * onDestroy use to finish and forget product screens. Much of its state lives in static fields of
 * other classes: the login info, the cached save-off JSON, the shop id and the property id map.
 */
public class ProductNewActivity extends Activity
{
	/**
	 * Message code of the freight reply requested by requestAddressTextMessage.
	 */
	private static final int MSG3 = 4;
	/**
	 * Splits one cart option entry into name and value at an ASCII or a full-width colon.
	 */
	static final String regx = "[\uff1a:]";
	/**
	 * Splits a cart option string into entries at an ASCII or a full-width semicolon.
	 */
	static final String regx1 = "[;\uff1b]";
	private ImageLoader imageLoader;
	private ImageLoadApiV1 imageLoadApiV1;
	private DisplayImageOptions options;
	ProductInfo product;
	private ViewPager pictures;
	private TextView productName, productPrice, productNameView;
	private TextView productEvaluateH, productEvaluateM, productEvaluateL;
	private Button buy,selectAddressBtn;
	private Button back;
	private Button addToShoppingCarButton;
	private ImageView contstantImg;
	private View product_new_source_share;
	private ProgressBar loadingProgress;
	private Dialog dialog;
	private ListView dialogListView;
	private Button dialogLeftBtn, dialogRightBtn, dialogColseBtn;
	private DialogListAdapter dialogListAdapter;
	private DialogBtnClickListener dialogBtnClickListener;
	/**
	 * Current level of the address dialog. requestAddress and the back button set it; the list
	 * adapter, the click listeners and the MSG2 branch read it.
	 */
	private AddressState addressState;
	private ArrayList<AddressProvince> addressProvinces;
	private ArrayList<AddressCity> addressCitys;
	private ArrayList<AddressRegon> addressRegon;
	private HashMap<String, Object> addressParams;	
	
	//请求地址常量
	private static final int MSG1 = 1;
	/**
	 * Code of GetCity replies. The list a reply fills depends on addressState when the reply
	 * arrives.
	 */
	private static final int MSG2 = 2;
	/**
	 * Code of the product-detail reply that requestProduct asks for when the intent carries only a
	 * product id.
	 */
	private static final int PRODCUT_MSG = 16;
	private View productDetailView;
	
	private ProductDialogUtil dialogUtil;
	/**
	 * Gson view of the product JSON. Its Price is overwritten by the 506 price reply and by a cart
	 * launch, and toProductDetail reads it for the order.
	 */
	private PropertyProduct propertyProduct;
	
	private DialogUtils dialogUtils;
	private WXAuthUtil wxAuthUtil;
	
	private Gson gson;
	private int provinceId; // 省条目
	private int cityId; // 市条目
	private int regonId; // 区域条目
	private TextView addressTextMessage;
	private TextView pageText;
	private ScrollView scrollView;
	private String productId;
	private Button toShopCardBtn;
	private Button uploadProductBtn;
	private SharedPreferences sharedPreferences;
	private String currentProvince;
	private String currentCity;
	private String currentRegon;
	private View toVoteView;
	private EvaluateNum evaluateNum;
	
	private ArrayList<ProductOther> productOthers;
	private LayoutInflater layoutInflater;
	private TextView saleFalseTexView;
	
	private Button careProductButton;
	
	private View toProductdetail;
	private View saleTrueView;//在售View
	private View saleFalseView;//不在售View
	private String[] shopCardPropertys;//购物车颜色尺码对照
	private LinearLayout propertiesView;
	private ArrayList<ArrayList<String>> productProperties;
	ArrayList<String> productProperty;
	
	int[] start_location;
	private ViewGroup anim_mask_layout;
	private int dy=0;
	private WindowManager windowManager;
	private WindowManager.LayoutParams layoutParams;
	
	
	private ArrayList<View> views;
	private TextView subTitleTextView;
	private LinearLayout dotsView;
	private boolean isUrl = false;
	private boolean logoned;//上次显示时是否已登录
	/**
	 * Holds one selection per property, added by each PropertyAdapter in PropertyList order. A
	 * holder gets its value only when its grid draws the checked cell.
	 */
	private ArrayList<CheckProperty>checkProperties = new ArrayList<CheckProperty>();
	
	/**
	 * Created on the UI thread, so every branch below runs there. Each branch tests msg.what on
	 * its own, so a code that matches none is ignored.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// 11117 marks a failed request: the progress dialog is closed if it exists, and a
			// network error toast is shown.
			if (msg.what == 11117) 
			{
				if (dialogUtils != null) 
				{
					dialogUtils.close();	
				}
				Toast.makeText(ProductNewActivity.this, "网络错误,稍后再试", Toast.LENGTH_SHORT).show();
			}
			if(msg.what==PRODCUT_MSG)
			{
				// requestProduct opened this dialog, so it is closed before the product reply is
				// parsed.
				dialogUtils.close();
				String jsonString = (String) msg.obj;
				initProduct(jsonString);
			}
			if(msg.what==MSG3)
			{
				String jsonString = (String) msg.obj;
				try {
					JSONObject jsonObject = new JSONObject(jsonString);
					// IsShowAddress chooses between showing the freight message and hiding the
					// address row. Success separately enables or disables the buy button, so a
					// failed freight reply blocks buying.
					if (jsonObject.getBoolean("IsShowAddress")) 
					{
						addressTextMessage.setText(jsonObject.getString("Message"));
					}else
					{
						selectAddressView.setVisibility(View.GONE);
					}
					if(jsonObject.getBoolean("Success"))
					{
						buy.setEnabled(true);
					}else {
						buy.setEnabled(false);
					}
				
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (msg.what == MSG2) 
			{
				String jsonString = (String) msg.obj;
				loadingProgress.setVisibility(View.GONE);
				// The reply fills the list for the level that was requested. getAddress gives null
				// when Success is false, and that null becomes an empty list. On a parse error the
				// field keeps its earlier value.
				if (addressState == AddressState.PROVINCE) 
				{
					try {
						addressProvinces = getAddress(jsonString,AddressProvince.class);
						if (addressProvinces == null) 
						{
							addressProvinces = new ArrayList<AddressProvince>();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else if(addressState == AddressState.CITY)
				{
					try {
						addressCitys= getAddress(jsonString,AddressCity.class);
						if (addressCitys == null) 
						{
							addressCitys = new ArrayList<AddressCity>();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else if(addressState == AddressState.REGON)
				{
					try {
						addressRegon = getAddress(jsonString,AddressRegon.class);
						if (addressRegon == null) 
						{
							addressRegon = new ArrayList<AddressRegon>();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Once the list is set, the adapter is refreshed and scrolled to the stored
				// choice, and the buttons are set for the level.
				isNotifyAdatapter();
				setDialogViewIsGon();
			}
			if (msg.what == MSG1) 
			{
				String jsonString = (String) msg.obj;
				try {
					JSONObject jsonObject = new JSONObject(jsonString);
					// The upload button shows only when the product is on sale and the IsMallShop
					// reply has Success true.
					if(product.isOnSale())
					{
						uploadProductBtn.setVisibility(jsonObject.getBoolean("Success") ? View.VISIBLE : View.GONE);
					}else {
						uploadProductBtn.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if(msg.what==47)
			{
				String jsonString = (String) msg.obj;
				try {
					JSONObject jsonObject = new JSONObject(jsonString);
					if (jsonObject.getBoolean("Success")) {
						// A successful add-to-cart reply raises the badge by one locally; the
						// count is not asked for again.
						shopCartCount++;
						shopCartCountView.setText(new StringBuilder()
								.append(shopCartCount).toString());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			/**
			 * 查询购物车数量
			 */
			if (msg.what == 711)
			{
				String jsonString = (String) msg.obj;
				try {
					JSONObject jsonObject = new JSONObject(jsonString);
					if (jsonObject.getBoolean("Success")) 
					{
						// The badge takes the server's Count. This request is sent on every
						// onResume while logged in.
						shopCartCount = jsonObject.getInt("Count");
						shopCartCountView.setText(new StringBuilder().append(shopCartCount).toString());
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			
			/**
			 * 获取评价的总数及好评、中评、差评数量
			 */
			if(msg.what==507)
			{
				evaluateNum = new EvaluateNum();
				
				String jsonString=(String)msg.obj;
				try {
					JSONObject jsonObject=new JSONObject(jsonString);
					if(jsonObject.getBoolean("Success"))
					{
						evaluateNum = new EvaluateNum();
						evaluateNum.total = jsonObject.getInt("Total");
						evaluateNum.good = jsonObject.getInt("Good");
						evaluateNum.goodRate = jsonObject.getString("GoodRate");
						evaluateNum.generate = jsonObject.getInt("Generate");
						evaluateNum.generateRate = jsonObject.getString("GenerateRate");
						evaluateNum.Bad = jsonObject.getInt("Bad");
						evaluateNum.badRate = jsonObject.getString("BadRate");
						// The counts are also published to ActivityUtil.evaluateNum.
						ActivityUtil.evaluateNum=evaluateNum;
						
						// Once these labels are filled, the review list click opens, because that
						// click checks that the good-count label is not empty. Example: 12 good
						// reviews show as "( 12 )".
						productEvaluateH.setText("( "+evaluateNum.good+" )");
						productEvaluateM.setText("( "+evaluateNum.generate+" )");
						productEvaluateL.setText("( "+evaluateNum.Bad+" )");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if(msg.what==506)
			{
						try {
							JSONObject priceObject = new JSONObject((String)msg.obj);
							String p_price = priceObject.optString("Price");
							String p_vip_price = priceObject.optString("VipPrice");
							// A VIP sees the sale price greyed and the VIP price in red; everyone
							// else sees the reverse. propertyProduct.Price takes the price that
							// applies, and toProductDetail later parses it with Double.valueOf.
							if (Constant.dtnInfo.isVip()) 
							{
								productPrice.setText(Html.fromHtml("<font color=\"#aaaaaa\">销售价:￥"+p_price+"元</font>　VIP价:<font color=\"#ff0000\">￥"+p_vip_price+"元</font>"));
								propertyProduct.Price = p_vip_price;
							}else
							{
								productPrice.setText(Html.fromHtml("销售价:<font color=\"#ff0000\">￥"+p_price+"元</font>　<font color=\"#aaaaaa\">VIP价:￥"+p_vip_price+"元</font>"));
								propertyProduct.Price = p_price;
							}
						} catch (JSONException e) 
						{
							e.printStackTrace();
						}
			}
			if(msg.what==91)
			{
				// 91 carries the save-off reply. It is cached in ActivityUtil so a new product
				// screen's onCreate can replay it, then parsed and shown. 92 only shows the price
				// that product already holds.
				ActivityUtil.productOtherJSONString=(String)msg.obj;
				parseSaveOff((String)msg.obj);
				showSaveOff();
			}
			if(msg.what==92)
			{
				showSaveOff();
			}
		}

		
	};
	
	private HashMap<String, String> properties = new HashMap<String, String>();
	private HashMap<String, String> myProperties = new HashMap<String, String>();
	private OrderInfo orderInfo = new OrderInfo();
	private HashMap<String, Object> params = new HashMap<String, Object>();
	private int shopCartCount = 0;
	private HashMap<String, Object> mParams = new HashMap<String, Object>();
	private ImageView bugImg = null;
	private String productPropertys = "";
	private TextView shopCartCountView;
	private View shareView;
	private ArrayList<View> dots = new ArrayList<View>();
	private View selectAddressView;
	
	
	/**
	 * Shows the next button again and keeps the adapter while the list still holds it. After
	 * dismissDialog sets the adapter to null, a new dialog gets a new adapter. The list then
	 * scrolls to the row of the stored id for the current level.
	 */
	private void isNotifyAdatapter() 
	{
		if (dialogRightBtn.getVisibility() == View.GONE) 
		{
			dialogRightBtn.setVisibility(View.VISIBLE);
		}
		if (dialogListAdapter == null || dialogListView.getAdapter() != dialogListAdapter) 
		{
			dialogListAdapter = new DialogListAdapter();
			dialogListView.setAdapter(dialogListAdapter);
		}else
		{
			dialogListAdapter.notifyDataSetChanged();
		}
		dialogListView.setSelection(getCurrentPosition());
	}
	
	private void loaddingErro() 
	{
		dialogListView.setAdapter(null);
		dialogRightBtn.setVisibility(View.GONE);
		dialogRightBtn.setVisibility(View.GONE);
	}
	
	
	/**
	 * Asks whether the logged-in user has a mall shop, sending the user's dtn. The MSG1 branch
	 * turns the reply into the upload button's visibility. initProduct calls this only when logged
	 * in.
	 */
	private void IsHaveShop() 
	{
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("dtn", Constant.dtnInfo.getDtn());
		params.put("auth", "test");
		
		HttpClientV2ForSoap.funtion(handler, ServerApi.dmtUrl(), params, "IsMallShop", "IsMallShopResult", "http://tempuri.org/", MSG1);
	}
	
	/**
	 * Restores the last chosen address from preferences, where names and ids are stored as
	 * parallel "province>city>region" strings. For example, ids "20>242>2391" split into
	 * provinceId 20, cityId 242 and regonId 2391. If nothing is saved, a fixed default is used and
	 * written back, so later reads find both keys.
	 */
	private void initDialogAddress(){
		sharedPreferences = getSharedPreferences("product_dialog_address", MODE_PRIVATE);
		String cityName = sharedPreferences.getString("cityName", "");
		//如果为空
		if ("".equals(cityName)) {
			currentProvince = "广东";
			currentCity = "惠州";
			currentRegon = "惠城区";
			provinceId = 20;
			cityId = 242;
			regonId = 2391;
			saveCityNameId("广东>惠州>惠城区", "20>242>2391");
		}else {
			String[] citys = cityName.split(">");
			currentProvince = citys[0];
			currentCity = citys[1];
			currentRegon = citys[2];
			
			String[] cityids = sharedPreferences.getString("cityId", "").split(">");
			provinceId = Integer.valueOf(cityids[0]);
			cityId = Integer.valueOf(cityids[1]);
			regonId = Integer.valueOf(cityids[2]);
		}
		// This reads selectAddressBtn, which init() sets, so onCreate must call init first.
		selectAddressBtn.setText(currentProvince+">"+currentCity+">"+currentRegon);
	}
	
	/**
	 * commit writes the name and id strings synchronously, so initDialogAddress on a later screen
	 * reads them as a matching pair.
	 */
	private void saveCityNameId(String cityName,String cityId){
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("cityName", cityName);
		editor.putString("cityId", cityId);
		editor.commit();
	}
	
	/**
	 * dtnInfo is created when it is missing, so the isLogoned calls here and in the listeners have
	 * an object to read. Each list in ActivityUtil receives this screen at most once.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		if (Constant.dtnInfo == null) {
			Constant.dtnInfo = new DTNInfo();
		}
		logoned = Constant.dtnInfo.isLogoned();
		
		if (!ActivityUtil.buyProductActivitys.contains(this)) 
		{
			ActivityUtil.buyProductActivitys.add(this);
		}
		layoutInflater = getLayoutInflater();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_new_source);
		if (!ActivityUtil.goToShopCartActivitys.contains(this)) 
		{
			ActivityUtil.goToShopCartActivitys.add(this);
		}
		
		dialogUtils = new DialogUtils(this);
		imageLoader = ImageLoadApiV1.getIntance(getApplicationContext()).getImageLoader();
		init();
		initDialogAddress();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// dy is the height of the cart animation's arc: 70 dp in pixels, for example 140 at
		// density 2.
		dy = (int) (dm.density * 70);
		
		// When the product JSON arrives in the intent it is shown at once. Otherwise it is
		// fetched by productId and shown from the PRODCUT_MSG reply.
		if (getIntent().hasExtra("product")) 
		{
			initProduct(getIntent().getStringExtra("product"));
		}else
		{
			productId = getIntent().getExtras().getString("productId");
			requestProduct(productId);
		}
		
		// A save-off reply cached in ActivityUtil by message 91 is replayed here. The cache is
		// cleared when a product screen finishes, by back or any other route (onDestroy). A screen
		// opened by productId alone has no product yet to put it on.
		if(null!=ActivityUtil.productOtherJSONString && null!=product)
		{
			parseSaveOff(ActivityUtil.productOtherJSONString);
			showSaveOff();
		}
		
		// Request code 3 comes back to onActivityResult, which marks the product as listed when
		// the result code is also 3.
		uploadProductBtn.setOnClickListener(new View.OnClickListener() 
		{	
			@Override
			public void onClick(View v) 
			{
				Intent intent = new Intent(ProductNewActivity.this,UploadProductToShopProduct.class);
				intent.putExtra("product", product);
				startActivityForResult(intent, 3);
			}
		});
		/**
		 * 进入评价列表页面
		 */
		toVoteView.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				// The good-count label stays empty until the 507 reply fills it, so the review
				// list opens only after the counts arrive. NetWorkActivity answers with code 508,
				// which onActivityResult uses to open the review list.
				if(!productEvaluateH.getText().toString().equals(""))
				{
					Intent intent = new Intent(ProductNewActivity.this,NetWorkActivity.class);
					intent.putExtra("productId",product.getId());
					intent.putExtra("type",0);
					intent.putExtra("pageIndex",1);
					intent.putExtra("requestCode",508);
					startActivityForResult(intent, 508);
				}
			}
		});
	}
	
	/**
	 * Sets the loading text, then asks for the freight for this product, the saved province and
	 * city, and the product count. The region id is not sent. The MSG3 branch then replaces the
	 * text or hides the row, and sets the buy button.
	 */
	private void requestAddressTextMessage() 
	{
		addressTextMessage.setText("加载中...");
		if (addressParams == null) 
		{
			addressParams = new HashMap<String, Object>();
		}
		// requestAddress also uses addressParams, so it is cleared before each request.
		addressParams.clear();
		addressParams.put("productid", product.getId());
		addressParams.put("provinceid", provinceId);
		addressParams.put("cityid", cityId);
		addressParams.put("count", product.getCount());
		addressParams.put("auth", "test");
		
		HttpClientV2ForSoap.funtion(handler, ServerApi.dmtUrl(), addressParams, "GetProductFreight", "GetProductFreightResult", "http://tempuri.org/", MSG3);
	}
	
	/**
	 * Level of the address dialog. getType gives 0, 1 or 2, and the switches elsewhere test those
	 * numbers rather than the constants.
	 */
	public enum AddressState
	{
		PROVINCE(0),CITY(1),REGON(2);
		AddressState(int type)
		{
			this.type = type;
		}
		private int type;
		public int getType() {
			return type;
		}
	}
	
	
	/**
	 * Looks up the views and wires the listeners that don't need the product. Many of these
	 * listeners read product, which stays null until initProduct runs.
	 */
	private void init() 
	{
		toShopCardBtn = (Button) findViewById(R.id.product_to_shopCart_btn);
		selectAddressView = findViewById(R.id.select_address_view);
		addressTextMessage = (TextView) findViewById(R.id.product_select_address_message);
		uploadProductBtn = (Button) findViewById(R.id.uplod_product_to_shop_btn);
		toVoteView=(View)findViewById(R.id.to_vote_view);
		productEvaluateH=(TextView)findViewById(R.id.product_evaluate_h);
		productEvaluateM=(TextView)findViewById(R.id.product_evaluate_m);
		productEvaluateL=(TextView)findViewById(R.id.product_evaluate_l);
		propertiesView = (LinearLayout) findViewById(R.id.product_new_buy_properties);
		productNameView = (TextView) findViewById(R.id.product_name_txt);
		scrollView = (ScrollView) findViewById(R.id.product_scrollview);
		shopCartCountView = (TextView) findViewById(R.id.shopping_cart_product_number_1);
		pageText = (TextView) findViewById(R.id.product_image_page_text);
		saleFalseTexView = (TextView) findViewById(R.id.product_alert);
		careProductButton = (Button) findViewById(R.id.product_new_source_care);
		toProductdetail = findViewById(R.id.product_detail_1);
		saleTrueView = findViewById(R.id.product_sale_true);//在售“商品”项View
		saleFalseView = findViewById(R.id.product_sale_false);//不在售“商品”项View
		//选择地址按钮
		selectAddressBtn = (Button) findViewById(R.id.product_select_address_btn);
		selectAddressBtn.setOnClickListener(new View.OnClickListener() 
	   {
			@Override
			public void onClick(View view) 
			{
					// Each tap builds a fresh dialog. It always opens at the province level and
					// requests provinces with parent id 0.
					createDialog();
					dialog.show();
					addressState = AddressState.PROVINCE;
					setDialogViewIsGon();
					requestAddress(addressState ,0);
			}
		});
		addToShoppingCarButton = (Button) findViewById(R.id.product_new_add_shoppings);
		product_new_source_share = (View) findViewById(R.id.product_new_source_share);
		product_new_source_share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Before login this button opens the login screen. After login it toggles a single
				// menu dialog that is built on first use.
				if (!Constant.dtnInfo.isLogoned()) {
					Intent intent = new Intent(ProductNewActivity.this,LoginNewActivity.class);
					startActivity(intent);
				}else
				{
					if(dialogUtil == null)
					{
						dialogUtil = new ProductDialogUtil(ProductNewActivity.this);
						dialogUtil.setContentView(R.layout.dialog_util_layout);
						dialogUtil.setItemTitle(new String[]{"商品二维码","分享到微信朋友圈","分享微信朋友"});
						dialogUtil.setListener(new ProductDialogUtil.ProductDialogListener() 
						{
							
							@Override
							public void onClick(int id) 
							{
								switch (id) 
								{
								case R.id.dialog_item_one:
									//商品二维码
									Intent intent = new Intent(ProductNewActivity.this,ProductCode.class);
									intent.putExtra("productName", product.getName());
									// The code screen gets the URL of the first picture.
									intent.putExtra("productImage", product.getPictures().get(0));
									intent.putExtra("productId", product.getId());
									startActivity(intent);
									break;
								case R.id.dialog_item_two:
									//分享到微信朋友圈
									if (isIntanll()) {
										Toast.makeText(ProductNewActivity.this, "您尚未安装微信", Toast.LENGTH_SHORT).show();
									}else if (getProductBitmap() == null)
									{
										Toast.makeText(ProductNewActivity.this, "图片加载中，请稍后再试", Toast.LENGTH_SHORT).show();
									}else
									{
										if (wxAuthUtil == null) {
											wxAuthUtil = new WXAuthUtil(ProductNewActivity.this);
										}
										wxAuthUtil.sendReq(product.getName(), product.getUrl(), getProductBitmap());
									}
									break;
								case R.id.dialog_item_three:
									//分享微信朋友
									if (isIntanll()) {
										Toast.makeText(ProductNewActivity.this, "您尚未安装微信", Toast.LENGTH_SHORT).show();
									}else if (getProductBitmap() == null)
									{
										Toast.makeText(ProductNewActivity.this, "图片加载中，请稍后再试", Toast.LENGTH_SHORT).show();
									}else
									{
										if (wxAuthUtil == null) {
											wxAuthUtil = new WXAuthUtil(ProductNewActivity.this);
										}
										wxAuthUtil.sendReq2(product.getName(), product.getUrl(), getProductBitmap());
									}
									break;
								}
								// Every menu choice closes the menu afterwards, including choices
								// that only show a toast.
								dialogUtil.close();
							}
							
							@Override
							public void close() 
							{
							}
						});
					}
					
					if(dialogUtil.isShow())
					{
						dialogUtil.close();
					}else
					{
						dialogUtil.show();
					}
					
				}
			}
		});
		pictures = (ViewPager) findViewById(R.id.product_new_source_pictures);
		pictures.setOffscreenPageLimit(1);
		productName = (TextView) findViewById(R.id.product_new_source_name);
		subTitleTextView = (TextView) findViewById(R.id.sub_title_tv);
		productPrice = (TextView) findViewById(R.id.product_new_source_price);
		buy = (Button) findViewById(R.id.product_new_source_buy);
		buy.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				if (!Constant.dtnInfo.isLogoned()) {
					Intent intent = new Intent(ProductNewActivity.this,LoginNewActivity.class);
					startActivity(intent);
				}else 
				{
					// While a price request is pending, the price label shows the loading text and
					// propertyProduct.Price may not be final. Buying is refused until the reply
					// arrives.
					if ("加载中...".equals(productPrice.getText().toString())) 
					{
						Toast.makeText(ProductNewActivity.this, "服务繁忙请稍等", Toast.LENGTH_SHORT).show();
					}else
					{
						if (Constant.isNetworkAvailable(ProductNewActivity.this) && toProductDetail())
						{
							// toProductDetail fills orderInfo first. Code 49 returns the chosen
							// address to onActivityResult, which opens the order detail with this
							// orderInfo.
							ActivityUtil.addressManagerActivity = false;
							Intent intent = new Intent(ProductNewActivity.this,NetWorkActivity.class);
							intent.putExtra("requestCode", 49);
							startActivityForResult(intent, 49);
						}
					}
				}
			}
		});
		
		addToShoppingCarButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (!Constant.dtnInfo.isLogoned()) {
					Intent intent = new Intent(ProductNewActivity.this,LoginNewActivity.class);
					startActivity(intent);
				}else 
				{
					// addShopCart sends orderInfo, so orderInfo must be filled first.
					if (toProductDetail()) 
					{
						addShopCart();
					}
				}
			}
		});
		/*
		 * 关注按钮的点击事件
		 */
		careProductButton.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				if (!Constant.dtnInfo.isLogoned()) {
					Intent intent = new Intent(ProductNewActivity.this,LoginNewActivity.class);
					startActivity(intent);
				}else 
				{
					if(product!=null)
					{
						if(!Constant.isNetworkAvailable(ProductNewActivity.this.getApplicationContext())) 
						{
							Toast.makeText(getApplicationContext(), "网络不好，请稍后再试", Toast.LENGTH_SHORT).show();
						}else
						{
							// Following is a toggle. A followed product goes out with code 62 to
							// unfollow, any other with code 61 to follow. onActivityResult updates
							// the flag and the icon from the reply.
							if(product.isContstantProduct())
							{
								Intent intent = new Intent(ProductNewActivity.this,NetWorkActivity.class);
								intent.putExtra("requestCode", 62);
								intent.putExtra("productId", product.getId());
								startActivityForResult(intent, 62);
							}else
							{
								Intent intent = new Intent(ProductNewActivity.this,NetWorkActivity.class);
								intent.putExtra("productId", product.getId());
								intent.putExtra("requestCode", 61);
								startActivityForResult(intent, 61);
								
							}
						}
					}
				}
				

			}
		});
		
		/**
		 * 商品详情
		 */
		toProductdetail.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				if(product!=null)
				{
					if(!Constant.isNetworkAvailable(ProductNewActivity.this.getApplicationContext())) 
					{
						Toast.makeText(getApplicationContext(), "网络不好，请稍后再试", Toast.LENGTH_SHORT).show();
					}else
					{
						Intent intent = new Intent(ProductNewActivity.this,ProductDetailActivity.class);
						intent.putExtra("productId", product.getId());
						intent.putExtra("productName", product.getName());
						startActivity(intent);
					}
				}
			}
		});
		
		// Starts the scroll view at its top.
		scrollView.smoothScrollTo(0, 0);
	}
	/**
	 * Returns the list row of the stored id for the current level, or 0 when no row matches.
	 */
	private int getCurrentPosition(){
		int position = 0;
		switch (addressState.getType()) {
		case 0: position = getProvincePosition(addressProvinces,provinceId);
			break;
		case 1: position = getCityPosition(addressCitys,cityId);
			break;
		case 2: position = getRegonPosition(addressRegon,regonId);
			break;
		}
		return position;
	}
	
	/**
	 * Compares each item's id string after Integer.valueOf. If no item matches, row 0 is returned.
	 */
	private int getProvincePosition(ArrayList<AddressProvince> addressProvinces, int id) {
		int position = 0;
		for (int i = 0; i < addressProvinces.size(); i++) 
		{
			if (id == Integer.valueOf(addressProvinces.get(i).getCityId())) 
			{
				position = i;
				break;
			}
		}
		return position;
	}
	
	private int getCityPosition(ArrayList<AddressCity> addressCities, int id) {
		int position = 0;
		// -1 means no city has been picked yet for the current province, so row 0 is used; the
		// adapter then adopts that row's city when drawing it.
		if (-1 == id) 
		{
		
		}else
		{
			for (int i = 0; i < addressCities.size(); i++) 
			{
				if (id == Integer.valueOf(addressCities.get(i).getCityId())) 
				{
					position = i;
					break;
				}
			}
		}
		return position;
	}
	
	private int getRegonPosition(ArrayList<AddressRegon> addressRegons, int id) {
		int position = 0;
		if (-1 == id) 
		{
		
		}else
		{
			for (int i = 0; i < addressRegons.size(); i++) 
			{
				if (id == Integer.valueOf(addressRegons.get(i).getCityId())) 
				{
					position = i;
					break;
				}
			}
		}
		return position;
	}
	
	private Bitmap getProductBitmap () 
	{
		// This reads the current page's image. It returns null while that image is not yet a
		// loaded BitmapDrawable.
		View pagerItemView = pictures.findViewWithTag(pictures.getCurrentItem());
		if (pagerItemView == null) 
		{
			return null;
		}
		ImageView pagerItemImg = (ImageView) pagerItemView.findViewById(R.id.product_new_picture_item);
		if (!(pagerItemImg.getDrawable() instanceof BitmapDrawable)) 
		{
			return null;
		}
		
		BitmapDrawable drawable = (BitmapDrawable) pagerItemImg.getDrawable();
		return drawable.getBitmap();
	}
	/**
	 * 创建选择地址的dialog
	 */
	private void createDialog() {
		// The dialog is 380 by 320 dp converted to pixels, for example 760 by 640 px at density 2.
		// It can't be cancelled, so only the close or confirm button ends it.
		dialog = new Dialog(this,R.style.dialog);
		View contentView = getLayoutInflater().inflate(R.layout.product_select_address_dialog, null);
		loadingProgress = (ProgressBar) contentView.findViewById(R.id.product_loading_progress);
		dialogListView = (ListView) contentView.findViewById(R.id.product_dialog_list_view);
		dialogLeftBtn = (Button) contentView.findViewById(R.id.product_dialog_left_btn);
		dialogRightBtn = (Button) contentView.findViewById(R.id.product_dialog_right_btn);
		dialogColseBtn = (Button) contentView.findViewById(R.id.product_dialog_close);
		dialogBtnClickListener = new DialogBtnClickListener();
		dialogLeftBtn.setOnClickListener(dialogBtnClickListener);
		dialogRightBtn.setOnClickListener(dialogBtnClickListener);
		dialogColseBtn.setOnClickListener(dialogBtnClickListener);
		dialog.setContentView(contentView);
		dialog.getWindow().getAttributes().height = (int) (380 * getResources().getDisplayMetrics().density);
		dialog.getWindow().getAttributes().width = (int) (320 * getResources().getDisplayMetrics().density);
	    dialogListView.setOnItemClickListener(new DialogListViewItemClickListener());
	    dialog.setCancelable(false);
	}
	
	/**
	 * 关闭dialog，并设置dialog为空
	 */
	private void dismissDialog() {
		// Dropping the lists and the adapter makes the next dialog start with fresh data and a new
		// adapter. The chosen ids and names are kept.
		dialog.dismiss();
		dialog = null;
		addressProvinces = null;
		addressRegon = null;
		addressCitys = null;
		dialogListAdapter = null;
	}
	
	/**
	 * 根据不同的请求状态设置Dialog按钮的状态
	 */
	private void setDialogViewIsGon() {
		// Level 0 hides the back button and level 1 shows both buttons. Level 2 leaves the buttons
		// as they were.
		switch (addressState.getType()) {
		case 0: dialogLeftBtn.setVisibility(View.GONE);
				dialogRightBtn.setVisibility(View.VISIBLE);
			break;
		case 1: dialogLeftBtn.setVisibility(View.VISIBLE);
				dialogRightBtn.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	private class DialogBtnClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View view) 
		{
			switch (view.getId()) 
			{
			case R.id.product_dialog_close:
				dismissDialog();
				break;
			// Back moves up one level without a new request: the adapter redraws from the list
			// kept for that level.
			case R.id.product_dialog_left_btn:
				switch (addressState.getType()) 
				{
				case 1:
					addressState = AddressState.PROVINCE;
					break;
				case 2:
					addressState = AddressState.CITY;
					break;
				}
				dialogListAdapter.notifyDataSetChanged();
				setDialogViewIsGon();
				break;
			case R.id.product_dialog_right_btn:
				// At the province or city level, next requests the child list for the chosen id,
				// and return leaves the dialog open while it loads. At the region level the choice
				// is shown, saved and used for a freight request, and then the dialog is
				// dismissed.
				switch (addressState.getType()) 
				{
				case 0:
					requestAddress(AddressState.CITY, provinceId);
					return;
				case 1:
					requestAddress(AddressState.REGON, cityId);
					return;
				case 2:
					selectAddressBtn.setText(currentProvince+">"+currentCity+">"+currentRegon);
					saveCityNameId(currentProvince+">"+currentCity+">"+currentRegon, provinceId+">"+cityId+">"+regonId);
					requestAddressTextMessage();	
					dismissDialog();
					break;
				}
				break;
			}
		}
	}
	
	/**
	 * 获取地址信息
	 * @param addressState 请求添加城市哪个阶级
	 * @param addressId 请求添加的城市id
	 */
	private void requestAddress(AddressState addressState,int addressId) {
		// The level is set before the request so the MSG2 branch stores the reply in the right
		// list. citySign picks the level as p, c or r, and cityId is the parent id, which is 0 for
		// provinces.
		this.addressState  = addressState;
		loadingProgress.setVisibility(View.VISIBLE);
		if (addressParams == null) 
		{
			addressParams = new HashMap<String, Object>();
		}
		addressParams.clear();
		switch (addressState.getType()) 
		{
		case 0:
			addressParams.put("citySign", "p");
			break;
		case 1:
			addressParams.put("citySign", "c");
			break;
		case 2:
			addressParams.put("citySign", "r");
			break;
		}
		addressParams.put("cityId", addressId);
		addressParams.put("clientID", "2");
		addressParams.put("auth", "test");
		
		HttpClientV2ForSoap.funtion(handler, ServerApi.dmtUrl(), addressParams, "GetCity", "GetCityResult", "http://tempuri.org/", MSG2);
	}

	/**
	 * 解析地址
	 * @param jsonString 返回的json数据
	 * @param clazz 需要解析成的class
	 * @return 所需的list<address>
	 * @throws JSONException json异常
	 */
	@SuppressWarnings("unchecked")
	private <T> ArrayList<T> getAddress(String jsonString, Class<T> clazz) throws JSONException
	{
		// Returns null when Success is false or when clazz is none of the three address types.
		// Otherwise Gson reads CityList as a list of the matching class; the cast holds because
		// Gson builds an ArrayList for a List type.
		if (gson == null) 
		{
			gson = new Gson();
		}
		ArrayList<T> arrayList = null;
		JSONObject jsonObject = new JSONObject(jsonString);
		if (jsonObject.getBoolean("Success")) 
		{
			 if (clazz.getName().equals(AddressProvince.class.getName())) 
			 {
				arrayList = (ArrayList<T>)gson.fromJson(jsonObject.getString("CityList"), new TypeToken<List<AddressProvince>>(){}.getType());
			 }else if(clazz.getName().equals(AddressCity.class.getName()))
			 {
			    arrayList = (ArrayList<T>)gson.fromJson(jsonObject.getString("CityList"), new TypeToken<List<AddressCity>>(){}.getType());
			 }else if(clazz.getName().equals(AddressRegon.class.getName()))
			 {
				arrayList = (ArrayList<T>)gson.fromJson(jsonObject.getString("CityList"), new TypeToken<List<AddressRegon>>(){}.getType());
			 }
		 }
		return arrayList;
	}
	
	/**
	 * Serves whichever list the current level points to, so changing addressState and notifying
	 * the adapter switches the content.
	 */
	private class DialogListAdapter extends BaseAdapter
	{

		@Override
		public int getCount() {
			
			int size = 0;
			switch (addressState.getType()) 
			{
			// The city and region counts treat a missing list as empty; the province list is read
			// directly.
			case 0:	size = addressProvinces.size();
				break;
			case 1: size = addressCitys == null ? 0 : addressCitys.size();
				break;
			case 2: size = addressRegon == null ? 0 : addressRegon.size();
				break;
			}
			
			return size;
		}

		@Override
		public Object getItem(int position) {
			
			Object object = null;
			switch (addressState.getType()) 
			{
			case 0:	object = addressProvinces.get(position);
				break;
			case 1: object = addressCitys.get(position);
				break;
			case 2: object = addressRegon.get(position);
				break;
			}
			return object;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		
		
		@Override
		public View getView(int position, View view, ViewGroup view2) {
			ViewHolder viewHolder = null;
			if (view == null)
			{
				view = getLayoutInflater().inflate(R.layout.product_dialog_item, null);
				viewHolder = new ViewHolder();
				viewHolder.checkBox = (CheckBox) view.findViewById(R.id.product_dialog_check);
				viewHolder.textView = (TextView) view.findViewById(R.id.product_address_text);
				view.setTag(viewHolder);
			}else 
			{
				viewHolder = (ViewHolder) view.getTag();
			}
			switch (addressState.getType()) 
			{
			case 0:
					AddressProvince addressProvince = addressProvinces.get(position);
					viewHolder.textView.setText(addressProvince.getCityName());
					viewHolder.checkBox.setChecked((provinceId == Integer.valueOf(addressProvince.getCityId())));
				break;
			case 1:
					AddressCity addressCity = addressCitys.get(position);
					viewHolder.textView.setText(addressCity.getCityName());
					// When no city is chosen (-1), the first row becomes the choice as soon as it
					// is drawn. So pressing next after a province change uses the first city.
					if (-1 == cityId && position == 0) {
						
						cityId =  Integer.valueOf(addressCity.getCityId());
						viewHolder.checkBox.setChecked(true);
						currentCity = addressCity.getCityName();
					}else
					{
						viewHolder.checkBox.setChecked((cityId == Integer.valueOf(addressCity.getCityId())));
					}
				break;
			case 2:
					AddressRegon addressRegon = ProductNewActivity.this.addressRegon.get(position);
					viewHolder.textView.setText(addressRegon.getCityName());
					// Regions get the same default: with regonId at -1, the first row drawn
					// becomes the choice.
					if (-1 == regonId && position == 0) 
					{
						regonId =  Integer.valueOf(addressRegon.getCityId());
						viewHolder.checkBox.setChecked(true);
						currentRegon = addressRegon.getCityName();
					}else
					{
						viewHolder.checkBox.setChecked(regonId == Integer.valueOf(addressRegon.getCityId()));
					}
				break;
			}
			return view;
		}
		
		private class ViewHolder 
		{
			public CheckBox checkBox;
			public TextView textView;
		}
	}
	
	/**
	 * 设置listview点击事件
	 */
	private class DialogListViewItemClickListener implements AdapterView.OnItemClickListener 
	{
		/**
		 * A tap stores the row's id and name for the current level, then redraws the list to move
		 * the check.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
		{
			switch (addressState.getType()) 
			{
			case 0: 
				// Picking a different province clears city and region to -1, so the lower levels
				// fall back to their first row. Picking the same province again keeps them.
				if (Integer.valueOf(addressProvinces.get(position).getCityId()) != provinceId) 
				{
					cityId = -1;
					regonId = -1;
				}
				provinceId = Integer.valueOf(addressProvinces.get(position).getCityId());
				currentProvince = addressProvinces.get(position).getCityName();
				break;
			case 1: 
				if (cityId != Integer.valueOf(addressCitys.get(position).getCityId())) 
				{
					// A different city clears only the region.
					regonId = -1;
				}
				cityId = Integer.valueOf(addressCitys.get(position).getCityId());
				currentCity = addressCitys.get(position).getCityName();
				break;
			case 2: 
				regonId = Integer.valueOf(addressRegon.get(position).getCityId());
				currentRegon = addressRegon.get(position).getCityName();
				break;
			}
			dialogListAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 未安装微信时返回true
	 */
	private boolean isIntanll(){
		
		// If the package has no launch intent it is not installed, so true here means the app is
		// missing.
		Intent intent = getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
		return intent == null;
	}
	
	@Override
	public void onStart() {
		
		super.onStart();
	}

	/*
	根据JSONString获取商品信息
	*/
	private ProductInfo getProduct(String JSONString)
	{
		// Builds a ProductInfo from the same JSON that initProduct gave to Gson. It returns null,
		// after a toast, when Success is false, and also returns null on a parse error.
		ProductInfo product = new ProductInfo();
		try 
		{
			JSONObject jsonObject = new JSONObject(JSONString);
			if(jsonObject.getBoolean("Success"))
			{
				product.setName(jsonObject.getString("ProductName"));
				product.setSub_title(jsonObject.optString("Sub_Title"));
				product.setPrice(jsonObject.getString("Price"));
				product.setSaveOff(jsonObject.getBoolean("IsHaveBj"));
				product.setPbd(jsonObject.getString("PBD"));
				product.setId(jsonObject.getInt("ProductId"));
				product.setRemark(jsonObject.getString("SaleRemark"));
				product.setUrl(jsonObject.getString("ProductUrl"));//商品链接
				product.setShelves(jsonObject.getBoolean("IsShelves"));
				// The shop id and name go into static DMInfo fields, which other screens share.
				DMInfo.shopID = jsonObject.getInt("ShopId");
				DMInfo.shopName = jsonObject.getString("ShopName");
								
				product.setConstantProduct(jsonObject.getBoolean("IsConstantProduct"));
				product.setOnSale(jsonObject.getBoolean("IsOnSale"));
				
				String picturesString = jsonObject.getString("Picture");
				JSONArray pictureArray = new JSONArray(picturesString);
				int pictureSize = pictureArray.length();
				ArrayList<String> picturesUrls = new ArrayList<String>();
				for(int i=0;i<pictureSize;i++)
				{
					// The first picture also becomes the icon.
					if(i==0)
					{
						product.setIcon(pictureArray.getJSONObject(i).getString("Url"));
					}
					picturesUrls.add(pictureArray.getJSONObject(i).getString("Url"));
				}
				product.setPictures(picturesUrls);
				/*
				解析商品属性值
				*/
				String property = jsonObject.getString("PropertyList");
				JSONArray propertyArray = new JSONArray(property);
				int propertySize = propertyArray.length();
				product.setPropertyItem(propertySize);
				ArrayList<ArrayList<String>> propertyValuesArrayList = new ArrayList<ArrayList<String>>();
				// This map is rebuilt for each product. Property names and value names share it,
				// so a later name equal to an earlier one replaces that id.
				User.propertyIds = new HashMap<String, Integer>();
				for(int i = 0 ;i<propertySize;i++)
				{
					JSONObject propertyObject = propertyArray.getJSONObject(i);
					ArrayList<String> propertyValues = new ArrayList<String>();
					//属性名称
					String propertyName = propertyObject.getString("PropertyName");
					// Each inner list starts with the property name followed by its value names,
					// for example [Size, S, M].
					propertyValues.add(propertyName);
					//属性id
					User.propertyIds.put(propertyName, propertyObject.getInt("PropertyID"));
					
					String propertyValue = propertyObject.getString("PropertyValueColl");
					JSONArray propertyValueArray = new JSONArray(propertyValue);
					int propertyValueSize = propertyValueArray.length();
					for(int j = 0;j < propertyValueSize;j++)
					{
						propertyValues.add(propertyValueArray.getJSONObject(j).getString("PropertyValueName"));
						User.propertyIds.put(propertyValueArray.getJSONObject(j).getString("PropertyValueName"), propertyValueArray.getJSONObject(j).getInt("PropertyValueID"));
					}
					propertyValuesArrayList.add(propertyValues);
				}
				product.setProperties(propertyValuesArrayList);
				return product;
			}
			else 
			{
				Toast.makeText(this, "该商品不存在", Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	public void sendReq(Context context, String text,Bitmap bmp) 
	{
	}

	/**
	 * Clears the whole buyProductActivitys list, but removes only this screen from
	 * goToShopCartActivitys.
	 */
	@Override
	public void onDestroy()
	{

		ActivityUtil.buyProductActivitys.clear();
		ActivityUtil.goToShopCartActivitys.remove(this);
		super.onDestroy();

		// Pending save-off messages are dropped so they don't reach a destroyed screen.
		handler.removeMessages(91);
		handler.removeMessages(92);
		if (isFinishing())
		{
			ActivityUtil.productOtherJSONString = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * The badge is shown and refreshed only while logged in.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// 查询购物车的总数量
		try
		{
			if (Constant.dtnInfo.isLogoned()) 
			{
				shopCartCountView.setVisibility(View.VISIBLE);
				getShopCartCount();
			}else
			{
				shopCartCountView.setVisibility(View.GONE);
			}
			// After a login the price is asked for again, as an option tap does: a VIP pays the VIP price.
			if (!logoned && Constant.dtnInfo.isLogoned() && propertyProduct != null)
			{
				PricToProperty.funtion(handler, propertyProduct.ProductId, getPropertyJson());
				productPrice.setText("加载中...");
			}
			// Stores the current login state so the next resume can tell that a login happened.
			logoned = Constant.dtnInfo.isLogoned();
		}catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		// Going to the cart finishes every screen in goToShopCartActivitys and the ad page, clears
		// both lists, selects tab 3 and opens home if needed.
		toShopCardBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(Constant.dtnInfo.isLogoned())
        		{
					ActivityUtil.isGotoShopCart = true;
					for (Activity act : ActivityUtil.goToShopCartActivitys) 
					{
						act.finish();
					}
					if (AdUrlActivity.getIntance() != null) 
					{
						AdUrlActivity.getIntance().finish();
					}
					ActivityUtil.goToShopCartActivitys.clear();
					ActivityUtil.buyProductActivitys.clear();
					Constant.tabNumber = 3;
					toHomeActivity();
				}else
				{
					Intent intent = new Intent(ProductNewActivity.this,LoginNewActivity.class);
					startActivity(intent);
				}
			}
		});
	}
	
	/**
	 * Each block runs only when both the request code and the result code match its pair.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==3&&resultCode==3)
		{
			uploadProductBtn.setEnabled(false);
			uploadProductBtn.setText("已上架");
		}
		
		if(requestCode==508&&resultCode==508)
		{
			Intent i=new Intent(ProductNewActivity.this,EvaluateListActivity.class);
			// The review filter chosen in NetWorkActivity is passed on together with the product
			// id and name.
			i.putExtra("vote", data.getStringExtra("vote"));
			i.putExtra("productID",product.getId());
			i.putExtra("productName",product.getName());
			startActivity(i);
		}
		
		
		
		String jsonString;
		if(requestCode == 62 && resultCode == 62) 
		{
			// 62 and 61 carry the unfollow and follow replies. A reply that isn't JSON is shown
			// raw as a toast.
			jsonString = data.getStringExtra("DeleteConstantProduct");
			try {
				JSONObject jsonObject = new JSONObject(jsonString);
					if (jsonObject.getBoolean("Success")) 
					{
						product.setConstantProduct(false);
						careProductButton.setBackgroundResource(R.drawable.shop_product_collect_ico);
					}else 
					{
						Toast.makeText(getApplicationContext(), "取消失败", Toast.LENGTH_SHORT).show();
					}
			} catch (JSONException e) 
			{
				Toast.makeText(getApplicationContext(), jsonString, Toast.LENGTH_SHORT).show();
			}
		}
		
		if(requestCode == 47 && resultCode == 47) {	
			
			jsonString = data.getStringExtra("addShoppingCar");
			try {
				JSONObject jsonObject = new JSONObject(jsonString);
					if (jsonObject.getBoolean("Success")) 
					{
						Toast.makeText(getApplicationContext(), jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
						// After a successful add, result 47 is passed on to the screen that opened
						// this one.
						setResult(47);						
					}else
					{
						Toast.makeText(getApplicationContext(), jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
					}	
			
			} catch (JSONException e) 
			{
				Toast.makeText(getApplicationContext(), jsonString, Toast.LENGTH_SHORT).show();
			}
		}
		
		
		
        if(requestCode == 49 && resultCode == 49) {		
			
			String address1 = data.getStringExtra("address");
			
			Intent intent = new Intent(ProductNewActivity.this,MyOrderDetailActivity.class);
			intent.putExtra("orderInfo", orderInfo);
			intent.putExtra("address", address1);
			startActivity(intent);
			// These ActivityUtil flags record that an order was started from a product screen with
			// this request code.
			ActivityUtil.productActivity = true;
			ActivityUtil.productActivityRequestCode = requestCode;
			
		}
		if(requestCode == 61 && resultCode == 61) {
			
			jsonString = data.getStringExtra("addConstantProduct");
			try {
				JSONObject jsonObject = new JSONObject(jsonString);
					if (jsonObject.getBoolean("Success")) 
					{
						product.setConstantProduct(true);
						Toast.makeText(getApplicationContext(), jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
						ActivityUtil.isContstantProduct = true;
						careProductButton.setBackgroundResource(R.drawable.shop_product_collect_ico_press);
					}else 
					{
						Toast.makeText(getApplicationContext(), jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
					}
			} catch (JSONException e) {
				Toast.makeText(getApplicationContext(), jsonString, Toast.LENGTH_SHORT).show();
			}		
		}
	}
	
	
	
	
	
	/**
	 * 初始化商品到页面上
	 * @param jsonString 获取商品json
	 */
	private void initProduct(String jsonString) 
	{
		// Parses the JSON twice: Gson fills propertyProduct with options, pictures and price, and
		// getProduct fills product with the ProductInfo fields. An unsuccessful reply finishes the
		// screen.
		if (gson == null) 
		{
			gson = new Gson();
		}
		propertyProduct = gson.fromJson(jsonString, new TypeToken<PropertyProduct>(){}.getType());
		if (!propertyProduct.Success) 
		{
			finish();
		}else
		{
			product = getProduct(jsonString);
			/*UI:设置商品是否上架的按钮,SHOP:在商城是否真的上架*/
			if (product.isShelves()) 
			{
				uploadProductBtn.setText("已上架");
				uploadProductBtn.setEnabled(false);
			}else
			{
				uploadProductBtn.setText("上架");
				uploadProductBtn.setEnabled(true);
			}
			
			
			
			// product must be set before these calls, which read its id, count and properties.
			requestAddressTextMessage();
			getProperty();
			productName.setText(product.getName());
			subTitleTextView.setText(product.getSub_title());
			product.getPbd();
			pictures.setAdapter(new PictureAdapter(propertyProduct.Picture));
			// Every touch is passed to the pager and reported as consumed.
			pictures.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					ProductNewActivity.this.pictures.onTouchEvent(event);
						return true;
					
				}
			});
			
			//设置图片的页码，如:1/5
			pageText.setText("1/" + pictures.getAdapter().getCount());
			
			pictures.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				
				@Override
				public void onPageSelected(int position) {
					//显示当前第几张图片
					pageText.setText((position + 1) + "/" +
							pictures.getAdapter().getCount());
				}
				
				@Override
				public void onPageScrolled(int position, float positionOffset,
						int positionOffsetPixels) {
					
				}
				
				@Override
				public void onPageScrollStateChanged(int state) {
					
				}
			});
			
			// When the product is off sale, the sale remark is shown in place of the buy section.
			if (!propertyProduct.IsOnSale) 
			{
				saleTrueView.setVisibility(View.GONE);
				saleFalseTexView.setText(product.getRemark());
				saleFalseView.setVisibility(View.VISIBLE);
			}else
			{
				saleTrueView.setVisibility(View.VISIBLE);
				saleFalseView.setVisibility(View.GONE);
			}

			//获取商品评论
			GetEvaluateNum.function(handler, propertyProduct.ProductId);
						
			//在这里显示 是否为关注商品,商品名称
			productNameView.setText(propertyProduct.ProductName);//商品名称
			if (propertyProduct.IsConstantProduct) //是否为关注商品
			{
				careProductButton.setBackgroundResource(R.drawable.shop_product_collect_ico_press);
			}
			if (Constant.dtnInfo.isLogoned()) 
			{
				//如果是 也就是登录状态下
				//那么通过接口判断 dtn是否拥有店铺
				IsHaveShop();
			}
		}
	}
	
	
	/**
	 * Back first clears the shared flags and the cached JSON. If the screen was opened from a
	 * brand list or a shop detail, it just closes; otherwise it stops image loading and goes home.
	 */
	@Override
	public void onBackPressed() 
	{
		ActivityUtil.isContstantProduct = false;
		ActivityUtil.productActivity = false;
		ActivityUtil.productJSONString = null;
		ActivityUtil.productOtherJSONString = null;
		
		
		if (ActivityUtil.brandProductsActivity) 
		{
			finish();
		}else if(ActivityUtil.shopDetailActivity)
		{
			finish();
		}else
		{
			imageLoader.stop();
			cn.com.dalmetra.utils.ActivityUtil.toHome(ProductNewActivity.this);
			finish();
		}
	}
	
	/**
	 * Starts a new home screen only when isUrl is set or no home instance exists.
	 */
	private void toHomeActivity() {
		
		if (isUrl || HomeNewActivity.getIntance() == null)
		{
			Intent intent = new Intent(ProductNewActivity.this,HomeNewActivity.class);
			startActivity(intent);
		}
	}
	
	/**
	 * When IsHaveBj is true, the new price goes to product and EpList becomes productOthers.
	 * Otherwise the server's Message is shown as a toast, and input that can't be parsed is shown
	 * as it is.
	 */
	private void parseSaveOff(String jsonString){
		try {
				JSONObject jsonObject = new JSONObject(jsonString);
				if (jsonObject.getBoolean("IsHaveBj")) {
					product.setSaveOffPrice(jsonObject.getDouble("NewPrice"));
					productOthers = new ArrayList<ProductOther>();
					JSONArray jsonArray = new JSONArray(jsonObject.getString("EpList"));
					int size = jsonArray.length();
					
					for (int i = 0; i < size; i++) {
						ProductOther productOther = new ProductOther();
						jsonObject = jsonArray.getJSONObject(i);
						productOther.setName(jsonObject.getString("EpName"));
						productOther.setPrice(jsonObject.getDouble("EpPrice"));
						productOther.setUrl(jsonObject.getString("EpUrl"));
						productOthers.add(productOther);
					}
				}else {
					Toast.makeText(getApplicationContext(), jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				Toast.makeText(getApplicationContext(), jsonString, Toast.LENGTH_SHORT).show();
			}
		
	}
	
/**
 * The save-off price drops in from 45 px above over one second, and the page scrolls down 400 px
 * to show it.
 */
private void showSaveOff() {
		
			productPrice.setText("￥"+product.getSaveOffPrice());
			TranslateAnimation translateAnimation = new TranslateAnimation(0,0,-45,0);
			translateAnimation.setDuration(1000);
			productPrice.startAnimation(translateAnimation);
			scrollView.scrollTo(0, 400);
			
	}
	
	private void isLogin()
	{
		if (!Constant.dtnInfo.isLogoned()) 
		{
			Intent intent = new Intent(ProductNewActivity.this,LoginNewActivity.class);
			startActivity(intent);
		}
	}
	
	/**
	 * From the cart, the price and the option string come from the extras and no price request is
	 * sent. Otherwise the price is requested one second later.
	 */
	private void getProperty() {
		
		Bundle bundle = getIntent().getExtras();
		boolean isShopCard = bundle.getBoolean("isShopCard");
		
		if(isShopCard)
		{
			
			String shopCardProperty = bundle.getString("productProperty");
			//设置商品的shopProperty 和 price
			productPrice.setText(new StringBuilder().append(bundle.getDouble("productPrice")).toString());
			// getDouble turns a value like 59.5 into "59.5"; a missing extra gives "0.0".
			propertyProduct.Price = new StringBuilder().append(bundle.getDouble("productPrice")).toString();
			//尺码：S；颜色：黑色
			if (!shopCardProperty.contains(";") && !shopCardProperty.contains("；")) 
			{
				// With no separator the whole string is one entry. Otherwise regx1 splits it, for
				// example into 尺码：S and 颜色：黑色.
				shopCardPropertys = new String[1];
				shopCardPropertys[0] = shopCardProperty;
			}else
			{
				shopCardPropertys = shopCardProperty.split(regx1);
			}
			
			
			
		}
		
		else
		{
			productPrice.setText("加载中...");
			// The delay lets the option grids draw first. A holder gets its default value only
			// when its checked cell is drawn, and getPropertyJson skips holders that are still
			// empty through its catch.
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					PricToProperty.funtion(handler, propertyProduct.ProductId, getPropertyJson());
				}
			}, 1000);
		}
		
		ArrayList<Property> properties = propertyProduct.PropertyList;
		for(int i = 0; i < properties.size();i++)
		{
			Property property = properties.get(i);
			
			View propertyView = getLayoutInflater().inflate(R.layout.product_new_buy_property, null);
		
			TextView propertyNameView = (TextView) propertyView.findViewById(R.id.product_new_buy_property_name);
			
			propertyNameView.setText("选择" + property.PropertyName + ":");
			
			MyGridView propertyValueView =(MyGridView) propertyView.findViewById(R.id.product_new_buy_property);
			
			// Each property gets a new holder, and the adapter's constructor appends it to
			// checkProperties.
			PropertyAdapter propertyAdapter = new PropertyAdapter(property,new CheckProperty());
			
			propertyValueView.setAdapter(propertyAdapter);
			//勾选购物车中已选的属性
			if (isShopCard) {
				for (int j = 0; j < shopCardPropertys.length; j++) {
					// Each cart entry splits at the colon into name and value. When the name
					// matches this property, the value with the same name is checked; for example,
					// 尺码：S checks S in the size grid.
					String[] shopCardCheckProperty = shopCardPropertys[j].split(regx);
					if (property.PropertyName.equals(shopCardCheckProperty[0].trim())) 
					{
						for (int k = 0; k < property.PropertyValueColl.size(); k++) 
						{
							PropertyValueColl propertyValueColl = property.PropertyValueColl.get(k);
							if (shopCardCheckProperty[1].equals(propertyValueColl.PropertyValueName.trim())) 
							{
								propertyAdapter.checkPostion(k);
								break;
							}
						}
					}
				}
			}
			propertyValueView.setOnItemClickListener(new PropertyOnItemClickListener());
			
			propertiesView.addView(propertyView);
		}
		
		
	}
	
	/**
	 * 生成属性的json
	 */
	private String getPropertyJson() {
		// Builds {"PropertyList":[{PropertyValueID, PropertyID}, ...]} from the holders. It also
		// sets orderInfo's YdProPerty as a side effect.
		String ydProperty = "";
		JSONObject jsonObject = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		for (CheckProperty checkProperty : checkProperties) {
			JSONObject object2 = new JSONObject();
			try {
				object2.put("PropertyValueID", checkProperty.propertyValueColl.PropertyValueID);
				object2.put("PropertyID", checkProperty.PropertyID);
				// Each pass replaces ydProperty, so it ends holding the last value id. For
				// example, ids 5 and then 9 leave "-9", which is stored as "9".
				ydProperty = "-" + checkProperty.propertyValueColl.PropertyValueID;
				jsonArray.put(object2);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			jsonObject.put("PropertyList",jsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		orderInfo.setYdProPerty(ydProperty.length() > 0 ? ydProperty.substring(1) : "");
		return jsonObject.toString();
	}
	
	/**
	 * Single-choice grid for one property. checkPosition starts at 0, so the first value is the
	 * default until a tap or a cart match moves it.
	 */
	private class PropertyAdapter extends BaseAdapter
	{
		private ArrayList<PropertyValueColl> propertyValueColls;
		private CheckProperty checkProperty;
		private int checkPosition = 0;
		private Property property;
		public PropertyAdapter(Property property ,CheckProperty checkProperty) 
		{
			this.propertyValueColls = property.PropertyValueColl;
			this.checkProperty = checkProperty;
			this.property = property;
			checkProperties.add(checkProperty);
		}
		
		public void checkPostion(int position) 
		{
			checkPosition = position;
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return propertyValueColls.size();
		}

		@Override
		public Object getItem(int position) {
			return propertyValueColls.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup viewGroup) 
		{
			if (view == null) 
			{
				view = getLayoutInflater().inflate(R.layout.product_new_buy_property_item, null);
			}
			TextView propertyView = (TextView) view.findViewById(R.id.product_new_buy_property_item);
			PropertyValueColl propertyValueColl = propertyValueColls.get(position); 
			propertyView.setText(propertyValueColl.PropertyValueName);
			if (position == checkPosition) 
			{
				// The holder is written here, while the cell is drawn, not on click. It reflects
				// the checked value only after this cell has been drawn.
				checkProperty.PropertyID = property.PropertyID;
				checkProperty.PropertyName = property.PropertyName;
				checkProperty.propertyValueColl = propertyValueColl;
				propertyView.setBackgroundResource(R.drawable.product_detail_color_size_press);
			}else
			{
				propertyView.setBackgroundResource(R.drawable.product_detail_color_size_normal);
			}
			
			return view;
		}
		
	}
	
	private class PropertyOnItemClickListener implements AdapterView.OnItemClickListener
	{
		@SuppressLint("ResourceAsColor")
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long l) 
		{

			PropertyAdapter propertyAdapter = (PropertyAdapter) adapterView.getAdapter();
			// checkPostion marks the tapped value; drawing its cell at once records it before the
			// price is requested again. The price field shows the loading marker until the reply comes.
			propertyAdapter.checkPostion(position);
			propertyAdapter.getView(position, view, adapterView);
			PricToProperty.funtion(handler, propertyProduct.ProductId, getPropertyJson());
			productPrice.setText("加载中...");	
		}
		
	}
	
	
	/**
	 * Shows the pictures from propertyProduct. Each page view is tagged with its position, so
	 * getProductBitmap can find the current page with findViewWithTag.
	 */
	private class PictureAdapter extends PagerAdapter
	{
		private ArrayList<PropertyProductUrl> propertyProductUrls;
		
		public PictureAdapter(ArrayList<PropertyProductUrl> propertyProductUrls)
		{
			this.propertyProductUrls = propertyProductUrls;
		}
		@Override
		public int getCount() {
			
			int size = propertyProductUrls.size();
			
			return size;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {

			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			
			((ViewPager)container).removeView((View)object);
		}

		@Override
		public View instantiateItem(View container, final int position) {
			
			View view = getLayoutInflater().inflate(R.layout.product_new_picture_item, null);
			view.setTag(position);
			
			ImageView imageView = (ImageView) view.findViewById(R.id.product_new_picture_item);
			// The image loader fills the view later. Until then the drawable may not be a
			// BitmapDrawable, and sharing reports that the image is still loading.
			imageLoader.displayImage(propertyProductUrls.get(position).Url, imageView);
			
			imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Tapping a picture opens the full image viewer at this position, with all the
					// URLs.
					Intent intent = new Intent(ProductNewActivity.this,ProductImagesActivity.class);
					intent.putExtra("productName", product.getName());
					intent.putExtra("position", position);
					intent.putExtra("images", propertyProductUrls);
					startActivity(intent);
				}
			});
			((ViewPager)container).addView(view);
			return view;
		}
	}
	
	private class SaveOffListAdapter extends BaseAdapter
	{
		@Override
		public int getCount() {
			return productOthers == null ? 0 : productOthers.size();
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
		public View getView(int position, View view, ViewGroup viewGroup) 
		{
			if (view == null) 
			{
				view = layoutInflater.inflate(R.layout.product_other_item, null);
			}
			ProductOther productOther = productOthers.get(position);
			TextView name = (TextView) view.findViewById(R.id.product_other_name);
			TextView price = (TextView) view.findViewById(R.id.product_other_price);
			name.setText(productOther.getName());
			price.setText("￥" + productOther.getPrice());
			return view;
		}
	}
	
	/**
	 * Fills orderInfo from the current product and option choices, and always returns true.
	 * Double.valueOf throws if Price is not a number; the buy button guards against that by
	 * refusing while the loading text shows.
	 */
	private boolean toProductDetail() {
		orderInfo.setProductId(propertyProduct.ProductId);
		orderInfo.setProductIcon(propertyProduct.SmallPic);
		orderInfo.setProductName(propertyProduct.ProductName);
		orderInfo.setProductPrice(Double.valueOf(propertyProduct.Price));
		orderInfo.setCount(1);
		orderInfo.setDtn(Constant.dtnInfo.getDtn());
		
		// 每次重新拼接已选属性
		productPropertys = "";
		// Entries are joined with no separator, for example "Size:SColor:Black" for two
		// properties.
		for (CheckProperty checkProperty : checkProperties) 
		{
			productPropertys += checkProperty.PropertyName + ":" +
					checkProperty.propertyValueColl.PropertyValueName;
		}
		orderInfo.setProperties(getPropertyJson());
		
		orderInfo.setProperty(productPropertys);
		// The key is derived from the user's key and the six-digit string, and the same string is
		// sent along with it.
		orderInfo.setKey(MD5Util.MD5Key(Constant.dtnInfo.getKey(), getUniqueStr()));
		orderInfo.setUniqueStr(getUniqueStr());
		return true;
	}
	
	/**
	 * Returns a six-digit string kept in preferences and replaced once 24 hours have passed since
	 * it was made. For example, one made at 9:00 is reused until 9:00 the next day. With nothing
	 * stored, firstTime defaults to 0 and a string is made.
	 */
	private String getUniqueStr() {
		SharedPreferences sharedPreferences = getSharedPreferences("uniqueString", MODE_PRIVATE);
		String lastUniqueString = sharedPreferences.getString("uniqueString", null);
		long firstTime = sharedPreferences.getLong("firstTime", 0);
		long nowTime = System.currentTimeMillis();
		long time = nowTime - firstTime;
		// 86,400,000 ms.
		long hours24 = 60 * 60 * 24 * 1000;
		// 六位随机数字，24小时内复用
		if (lastUniqueString == null || (time - hours24) >= 0) 
		{
			String uniqueStr = "";
			// Six draws from 0 to 9 are appended as text, so leading zeros are kept, for example
			// "047193".
			Random random = new SecureRandom();
			int os = random.nextInt(10);
			uniqueStr += Integer.toString(os);
			os = random.nextInt(10);
			uniqueStr += Integer.toString(os);
			os = random.nextInt(10);
			uniqueStr += Integer.toString(os);
			os = random.nextInt(10);
			uniqueStr += Integer.toString(os);
			os = random.nextInt(10);
			uniqueStr += Integer.toString(os);
			os = random.nextInt(10);
			uniqueStr += Integer.toString(os);
			
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("uniqueString", uniqueStr);
			editor.putLong("firstTime", System.currentTimeMillis());
			editor.commit();
			lastUniqueString = uniqueStr;
		}
		return lastUniqueString;
	}
	
	
	/**
	 * 从服务器端获取购物车商品的数量
	 */
	private void  getShopCartCount(){
		
		// Reuses the params field. The reply is handled under code 711.
		params.put("dtn", Constant.dtnInfo.getDtn());
		params.put("auth", "test");
		
		HttpClientV2ForSoap.funtion(handler, ServerApi.dmtUrl(), params, "GetCardProCount", "GetCardProCountResult", "http://tempuri.org/", 711);
	}
	
	/** 
	 * 添加商品到购物车里面
	 */
	private void addShopCart() 
	{
	
		// The flying marker starts at the add button's window position. The request is sent at
		// once, not after the animation.
		start_location = new int[2];
		//一个整型数组，用来存储按钮在窗口中的X、Y坐标
		addToShoppingCarButton.getLocationInWindow(start_location);
		
		bugImg = new ImageView(ProductNewActivity.this);// 动画的图片（R.drawable.sign）
		bugImg.setImageResource(R.drawable.sign);
		setAnim(bugImg, start_location);
		
		AddProductToShoppingCar.getJSONString(handler, orderInfo);
	}
	
	/*
	 * 请求服务器商品数据
	 * productId 需要请求的商品id
	 */
	@SuppressWarnings("unchecked")
	private void requestProduct(String productId ) 
	{
		// A blank dtn is sent when logged out. The progress dialog stays up until the PRODCUT_MSG
		// or 11117 branch closes it.
		dialogUtils.show();
		
		HashMap<String,Object> params = new HashMap<String,Object>();
		if (Constant.dtnInfo.isLogoned()) 
		{
			params.put("dtn", Constant.dtnInfo.getDtn());
		}else
		{
			params.put("dtn", "");
		}
		
		params.put("productID", productId);
		params.put("clientID", 2);
		params.put("auth", "test");
			HttpClientV2ForSoap.funtion(handler, ServerApi.dmtUrl(), params, "GetProductDetailsByProductId", "GetProductDetailsByProductIdResult", "http://tempuri.org/", PRODCUT_MSG);
	}
	
	/**
	 * Each run adds a new full-screen layer to the window's decor view, places the marker at the
	 * button's position and flies it in two 200 ms legs.
	 */
	private void setAnim(View v, int[] start_location) 
	{
		anim_mask_layout = null;
		anim_mask_layout = createAnimLayout();
		anim_mask_layout.addView(v);//把动画小球添加到动画层
		View view = addViewToAnimLayout(anim_mask_layout, v, start_location);
		int[] end_location = new int[2];//这是用来存储动画结束位置的X、Y坐标
		
		toShopCardBtn.getLocationInWindow(end_location);// 获取购物车按钮的位置
		
		//计算位移
		int xDelta = end_location[0] - start_location[0];
		int yDelta = end_location[1] - start_location[1];
		// start_x is the button's x plus half its width. start_y lifts the path by a quarter of
		// the button's height plus 10 px. end_x aims 20 px left of the cart button's centre. For
		// example, x 100 and width 200 give 200; a cart button at 600 with width 80 gives 620.
		final int start_x = start_location[0] + addToShoppingCarButton.getWidth() / 2;
		final int start_y = -addToShoppingCarButton.getHeight() / 4 - 10;
		final int end_x = end_location[0] + toShopCardBtn.getWidth() / 2 - 20;
		
		// The first leg decelerates from start_x to the midpoint while rising by dy; with 200 and
		// 620 the midpoint is 410. The offsets are measured from the marker's laid-out position.
		TranslateAnimation translateAnimationX = new TranslateAnimation(start_x, (end_x + start_x) / 2,
				start_y,start_y - dy);
		translateAnimationX.setInterpolator(new DecelerateInterpolator());//先快后慢  
		translateAnimationX.setRepeatCount(0);
		translateAnimationX.setFillAfter(true);
       
		AnimationSet set = new AnimationSet(false);
		set.setFillAfter(false);
		set.addAnimation(translateAnimationX);
		set.setDuration(200);// 动画的执行时间  
		view.startAnimation(set);
		
		set.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				v.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) 
			{
				// The second leg starts when the first one ends.
				translateToEnd(v, start_x, end_x, start_y, view);
			}
		});

	}
	
	/**
	 * Second leg: it accelerates from the midpoint at the raised height down to start_y at end_x,
	 * so the two legs form an arc.
	 */
	protected void translateToEnd(final View v, final int start_x, final int end_x, final int start_y,
			View view) {
		//动画结束到购物车的位置
		TranslateAnimation translateAnimationX = new TranslateAnimation((end_x + start_x)/2,end_x,start_y -dy,start_y);
		translateAnimationX.setInterpolator(new AccelerateInterpolator());//先慢后快  
		translateAnimationX.setRepeatCount(0);
		translateAnimationX.setFillAfter(true);
       
		AnimationSet set = new AnimationSet(false);
		set.setFillAfter(false);
		set.addAnimation(translateAnimationX);
		set.setDuration(200);// 动画的执行时间  
		view.startAnimation(set);
		
		set.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				v.setVisibility(View.VISIBLE);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) 
			{
				// The marker is hidden when it reaches the cart, and its layer is removed.
				v.setVisibility(View.GONE);
				final ViewGroup layer = (ViewGroup) v.getParent();
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (layer != null && layer.getParent() != null) {
							((ViewGroup) layer.getParent()).removeView(layer);
						}
					}
				});
			}
		});

	}
	
	/**
	 * A transparent, match-parent layer over the content, one for each animation run.
	 * translateToEnd removes it afterwards.
	 */
	private ViewGroup createAnimLayout() {
		ViewGroup rootView = (ViewGroup) this.getWindow().getDecorView();
		LinearLayout animLayout = new LinearLayout(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		animLayout.setLayoutParams(lp);
		animLayout.setId(Integer.MAX_VALUE);
		animLayout.setBackgroundResource(android.R.color.transparent);
		rootView.addView(animLayout);
		return animLayout;
	}

	/**
	 * Sets the margins to the start location, so the marker is laid out where the add button sits.
	 */
	private View addViewToAnimLayout(final ViewGroup vg, final View view,
			int[] location) {
		int x = location[0];
		int y = location[1];
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = x;
		lp.topMargin = y;
		
		view.setLayoutParams(lp);
		
		return view;
	}
	
	
}
