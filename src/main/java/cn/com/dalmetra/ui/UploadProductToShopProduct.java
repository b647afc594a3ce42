/*
 * Lets the user put one product into one of their shops and pick a category for it. The product
 * comes from the launching intent, and its profit is fetched when the screen opens. Shops,
 * categories, profit and the upload each go out as a SOAP call that reports back to handler under
 * its own code: MSG1, MSG2, MSG4 and MSG3. The steps run in a fixed order: shops load first, and
 * choosing a shop loads that shop's categories. The upload button works only once both spinners
 * have entries. A successful upload broadcasts the change, returns result code 3 and closes the
 * screen.
 */
package cn.com.dalmetra.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.caltalia.R;
import cn.com.dalmetra.entity.Category;
import cn.com.dalmetra.entity.Shop;
import cn.com.dalmetra.http.HttpClientV2ForSoap;
import cn.com.dalmetra.utils.DpToPxUtil;
import cn.com.dalmetra.utils.NetErro;
import cn.com.dalmetra.utils.ServerApi;
import cn.p.dtn.dmtstores.ActivityUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import p.cn.MD5.MD5Util;
import p.cn.constant.Constant;
import p.cn.entity.ProductInfo;

public class UploadProductToShopProduct extends Activity {
	/**
	 * Filled from the MSG1 reply; index i matches position i of selectShop and of data.
	 */
	private ArrayList<Shop> shops;
	
	/**
	 * Replaced by each MSG2 reply for the chosen shop; index i matches position i of
	 * selectShopClass and of shopClass, which the upload and the broadcast rely on.
	 */
	private ArrayList<Category> categories;
	
	private ProductInfo productInfo;
	
	private TextView productName;
	
	private TextView productPrice;
	
	private TextView productMakeMoney;
	
	private Spinner selectShop;
	
	private Spinner selectShopClass;
	
	private Button upLoadProduct;
	
	/**
	 * Shop names in the same order as shops; this array backs the shop spinner.
	 */
	private String[] data;
	
	/**
	 * Category names in the same order as categories; this array backs the category spinner.
	 */
	private String[] shopClass;
	
	/**
	 * Handler codes: MSG1 is the shop list, MSG2 is categories, MSG3 is the upload result and MSG4
	 * is the product profit.
	 */
	private static final int MSG1 = 1;
	
	private static final int MSG2 = 2;
	
	private static final int MSG3 = 3;
	
	private static final int MSG4 = 4;
	
	private Gson gson;
	
	/**
	 * Created by showDialog only, so dialogDismiss must not run before the first upload attempt.
	 */
	private Dialog dialog;
	
	private AnimationDrawable animationDrawable; 
	/**
	 * Broadcast after a successful upload, carrying the category id and the shop id.
	 */
	private static final String CATECHAGEACTION = "ACTION_CATE_CHANGE";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.uplod_product_to_shop_activity);
		
		initView();
		
		// The "product" extra is required; if it is missing, the next line throws.
		productInfo = (ProductInfo) getIntent().getSerializableExtra("product");
		productName.setText(productInfo.getName());
		productPrice.setText("￥ " + productInfo.getPrice());
		// Only the profit text depends on this reply, so it can be sent before gson exists.
		getMackPrice(productInfo.getId());
		Log.e("TAG", productInfo.getId()+"");
		// gson must exist before the shop and category replies arrive, because those branches
		// parse with it.
		gson = new Gson();
		
		//初始化数据
		loadShop();
		// Both spinners stay disabled until their lists arrive; the MSG1 and MSG2 branches enable
		// them.
		selectShop.setEnabled(false);
		selectShop.setDropDownWidth(DpToPxUtil.dip2px(this, 100));
		selectShopClass.setEnabled(false);
		selectShopClass.setDropDownWidth(DpToPxUtil.dip2px(this, 100));
		
		selectShop.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Setting the shop adapter selects position 0, which fires this listener, so the
				// first shop's categories load without a tap.
				loadShopClass(shops.get(position).ShopId);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		upLoadProduct.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both adapters must exist and be non-empty, or the index lookups below would have
				// nothing to read.
				if (
						(selectShop.getAdapter() != null) && (selectShopClass.getAdapter() != null) &&
						(selectShop.getAdapter().getCount() != 0) && 
						(selectShopClass.getAdapter().getCount() != 0)) {
					showDialog();
					// A category with this fixed name goes through the separate
					// recommended-product call, which sends no category id; every other category
					// uses the normal upload.
					if ("推介商品".equals(categories.get(selectShopClass.getSelectedItemPosition()).CategoryName)) {
						uploadTProduct();
					} else {
						uploadProduct();
					}
				} else {
					Toast.makeText(UploadProductToShopProduct.this, "商城和分类不能为空", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	private void initView() {
		productName = (TextView) findViewById(R.id.upload_productName);
		productPrice = (TextView) findViewById(R.id.upload_product_price);
		productMakeMoney = (TextView) findViewById(R.id.upload_product_make_price);
		selectShop = (Spinner) findViewById(R.id.upload_select_shop);
		selectShopClass = (Spinner) findViewById(R.id.product_select_shop_class);
		upLoadProduct = (Button) findViewById(R.id.upload_product_btn);
	}

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Any failed call, whatever its code, ends up here; the dialog is closed only if one
			// was ever shown.
			if (NetErro.showErro(msg)) {
				if (dialog != null) {
					dialogDismiss();
				}
				Toast.makeText(UploadProductToShopProduct.this,
						"网络异常,请稍后再试",Toast.LENGTH_SHORT).show();
			} else {
				
				if (msg.what == MSG1) {
					String jsonString = (String) msg.obj;
					//解析JSON串
					try {
						JSONObject jsonObject = new JSONObject(jsonString);
						if (jsonObject.getBoolean("Success")) {
							shops = gson.fromJson(jsonObject.getString("SearchShopList"), 
									new TypeToken<List<Shop>>() {}.getType());
							// Names are copied one for one so that a spinner position maps
							// straight back into shops.
							data=new String[shops.size()];
							for(int i = 0 ; i < data.length ; i ++) {
								data[i] = shops.get(i).ShopName;
							}
							ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(UploadProductToShopProduct.this,
									android.R.layout.simple_spinner_item,data);
							arrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
							selectShop.setAdapter(arrayAdapter);
							// With exactly one shop, the spinner stays disabled but still holds
							// that shop as its selection.
							if (data.length>1) {
								selectShop.setEnabled(true);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(UploadProductToShopProduct.this,
								"网络异常,请稍后再试",Toast.LENGTH_SHORT).show();
					}
				}
				
				if (msg.what == MSG3) {
					// The dialog was opened by the click handler before the upload, so it is
					// closed first whatever the outcome.
					dialogDismiss();
					String jsonString = (String) msg.obj;
					//解析JSON串
					try {
						JSONObject jsonObject = new JSONObject(jsonString);
						if (jsonObject.getBoolean("Result")) {
							Intent intent = new Intent();
							intent.setAction(CATECHAGEACTION);
							// The ids are read from the spinners' current positions, so this also
							// runs for the recommended upload, which did not send a category.
							intent.putExtra("cateid", categories.get(selectShopClass.getSelectedItemPosition()).CategoryId);
							intent.putExtra("shopId", shops.get(selectShop.getSelectedItemPosition()).ShopId);
							sendBroadcast(intent);
							Toast.makeText(UploadProductToShopProduct.this, "上架成功", Toast.LENGTH_SHORT).show();
							Intent intent2 = new Intent();
							// Result code 3 tells the caller that the upload succeeded.
							setResult(3, intent2);
							UploadProductToShopProduct.this.finish();
						} else {
							Toast.makeText(UploadProductToShopProduct.this, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(UploadProductToShopProduct.this,
								"网络异常,请稍后再试",Toast.LENGTH_SHORT).show();
					}
				}
				
				if (msg.what == MSG4) {
					String jsonString = (String) msg.obj;
					//解析JSON串
					try {
						JSONObject jsonObject = new JSONObject(jsonString);
						if (jsonObject.getBoolean("Result")) {
							// On success, "Data" holds the profit text shown under the price.
							productMakeMoney.setText(jsonObject.getString("Data"));
						} else {
							Toast.makeText(UploadProductToShopProduct.this, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				if (msg.what == MSG2) {
					String jsonString = (String) msg.obj;
					//解析JSON串
					try {
						JSONObject jsonObject = new JSONObject(jsonString);
						if (jsonObject.getBoolean("Success")) {
							// Each shop change replaces the whole category list and its adapter.
							categories = gson.fromJson(jsonObject.getString("ShopCategoryList"), 
									new TypeToken<List<Category>>() {}.getType());
							shopClass=new String[categories.size()];
							for(int i = 0 ; i < shopClass.length ; i ++) {
								shopClass[i] = categories.get(i).CategoryName;
							}
							ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(UploadProductToShopProduct.this,
									android.R.layout.simple_spinner_item,shopClass);
							arrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
							selectShopClass.setAdapter(arrayAdapter);
							//默认选中当前分类
							if (ActivityUtil.currentCate != null) {
								int currentSelect = 0;
								for (int i = 0; i < shopClass.length; i++) {
									if (shopClass[i].equals(ActivityUtil.currentCate)) {
										currentSelect = i;
										break;
									}
								}
								selectShopClass.setSelection(currentSelect);
							}
							// Unlike the shop spinner, this one is enabled even when there is only
							// one entry.
							selectShopClass.setEnabled(true);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(UploadProductToShopProduct.this,
								"网络异常,请稍后再试",Toast.LENGTH_SHORT).show();
					}
				}
			}
		}

	};
	
	/**
	 * @Description:(加载店铺)
	 */
	private void loadShop() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// The key is the MD5 of the dtn followed by the unique string. The second getUniqueStr
		// call reads back the value the first call stored or reused, so key and uniqueStr agree.
		params.put("dtn", Constant.dtnInfo.getDtn());
		params.put("pageIndex", 1);
		params.put("clientId", 1);
		params.put("key", MD5Util.MD5String(
				new StringBuilder().append(Constant.dtnInfo.getDtn()).append(getUniqueStr()).toString()));
		params.put("uniqueStr", getUniqueStr());
		HttpClientV2ForSoap.funtion(handler, ServerApi.dmtUrl(), params,
				"GetShopsBycode", "GetShopsBycodeResult", "http://tempuri.org/", MSG1);
	}
	
	/**
	 * @Description:(加载商城各自的分类)
	 * @param shopId 商城id
	 */
	private void loadShopClass(String shopId) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// The shop id comes from the item the listener selected in shops.
		params.put("shopId", shopId);
		params.put("clientID", 1);
		params.put("auth", "test");
		HttpClientV2ForSoap.funtion(handler, ServerApi.dmtUrl(), params,
				"GetShopCategories", "GetShopCategoriesResult", "http://tempuri.org/", MSG2);
	}
	
	/**
	 * @Description:(获取产品利润)
	 * @param productId 产品 id
	 */
	private void getMackPrice(int productId) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("productId", productId);
		params.put("clientID", 1);
		params.put("auth", "test");
		HttpClientV2ForSoap.funtion(handler, ServerApi.dmtUrl(), params,
				"GetProductProfit", "GetProductProfitResult", "http://tempuri.org/", MSG4);
	}
	
	/**
	 * @Description:(上传商品)
	 */
	private void uploadProduct() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// shops and categories are indexed by spinner position; this depends on the parallel order
		// kept when the adapters were built.
		params.put("shopId", shops.get(selectShop.getSelectedItemPosition()).ShopId);
		params.put("productId", productInfo.getId());
		params.put("categoryId", categories.get(selectShopClass.getSelectedItemPosition()).CategoryId);
		params.put("clientID", 1);
		params.put("auth", "test");
		HttpClientV2ForSoap.funtion(handler, ServerApi.dmtUrl(), params,
				"UpShopProduct", "UpShopProductResult", "http://tempuri.org/", MSG3);
	}
	
	/**
	 * @Description:(上传推介商品)
	 */
	private void uploadTProduct() {
		// The recommended-product upload leaves out categoryId, but its reply goes to the same
		// MSG3 branch.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("shopId", shops.get(selectShop.getSelectedItemPosition()).ShopId);
		params.put("productId", productInfo.getId());
		params.put("clientID", 1);
		params.put("auth", "test");
		HttpClientV2ForSoap.funtion(handler, ServerApi.dmtUrl(), params,
				"UpShopReProduct", "UpShopReProductResult", "http://tempuri.org/", MSG3);
	}
	
	/**
	 * The animation is taken from the ImageView background in the network_delay layout and started
	 * before the dialog is shown.
	 */
	private void showDialog() {
		dialog = new Dialog(UploadProductToShopProduct.this,R.style.dialog);
		View view = UploadProductToShopProduct.this.getLayoutInflater().inflate(R.layout.network_delay, null);
		animationDrawable = (AnimationDrawable) ((ImageView)view.findViewById(R.id.net_work_icon)).getBackground();
		animationDrawable.start();
		dialog.setContentView(view);
		dialog.show();
	}
	
	/**
	 * Stops the animation and hides the dialog made by the latest showDialog call.
	 */
	private void dialogDismiss() {
		animationDrawable.stop();
		dialog.dismiss();
	}
	
	/**
	 * @Description:(生成6位随机数字串, 24小时内复用)
	 * @return String
	 */
	private String getUniqueStr() {
		// Returns a six-digit random string, cached in SharedPreferences with the time it was
		// made. It is made again when none is stored or at least 86,400,000 ms have passed. For
		// example, a string saved 10 hours ago gives time − milliseconds24 < 0, so it is reused.
		String uniqueStr = null;
		SharedPreferences sharedPreferences = getSharedPreferences("uniqueString", 0);
		String string = sharedPreferences.getString("uniqueString", null);
		long firstTime = sharedPreferences.getLong("firstTime", 0);
		long nowTime = System.currentTimeMillis();
		long time = nowTime - firstTime;
		long milliseconds24 = 24 * 3600 * 1000;
		// Each digit is drawn as a separate 0–9 value, so leading zeros are kept, for example
		// "047193".
		if (string == null || ((time - milliseconds24) >= 0)) {
			Random rand = new Random();
			int x = rand.nextInt(10);
			uniqueStr = Integer.toString(x);
			x = rand.nextInt(10);
			uniqueStr += Integer.toString(x);
			x = rand.nextInt(10);
			uniqueStr += Integer.toString(x);
			x = rand.nextInt(10);
			uniqueStr += Integer.toString(x);
			x = rand.nextInt(10);
			uniqueStr += Integer.toString(x);
			x = rand.nextInt(10);
			uniqueStr += Integer.toString(x);
			// The new string and its creation time are saved together, which starts a new 24-hour
			// window.
			SharedPreferences.Editor edit = sharedPreferences.edit();
			edit.putString("uniqueString", uniqueStr);
			edit.putLong("firstTime", System.currentTimeMillis());
			edit.commit();
		} else {
			uniqueStr = string;
		}
		return uniqueStr;
	}
}
