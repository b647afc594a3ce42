/*
 * Shows a grid of shops parsed from the JSON string passed in the launching intent under "shops",
 * and opens a shop's category screen when one is tapped. Both the initial data and the category
 * reply go through one Handler: MSG1 fills the grid, MSG2 handles the SOAP reply for the tapped
 * shop. A tap first records the shop id in currentID and shows a loading dialog, then starts the
 * request. The reply handler reads that id and closes that dialog. The activity also adds itself
 * to ActivityUtil.goToShopCartActivitys.
 */
package cn.com.dalmetra.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.caltalia.R;
import cn.com.dalmetra.entity.Shop;
import cn.com.dalmetra.http.HttpClientV2ForSoap;
import cn.com.dalmetra.utils.ImageLoadApiV1;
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

public class AllshopActivity extends Activity{
	private GridView gridView;
	/**
	 * Set only by the MSG1 branch. The adapter and the click listener read it, so it stays null
	 * until a list other than "null" arrives.
	 */
	private ArrayList<Shop> shops;
	private Gson gson;
	private ImageLoadApiV1 imageLoadApiV1;
	/**
	 * Written on each tap before the request starts and read when the asynchronous MSG2 reply
	 * arrives, so a later tap replaces it.
	 */
	private String currentID;
	private static final int MSG1 = 1;		//回显所有商铺信息
	private static final int MSG2 = 2;		//回显指定商铺分类信息
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.all_shop_activity);
		// The contains check keeps the same instance from being added to the shared list twice.
		if(!ActivityUtil.goToShopCartActivitys.contains(this)){
			ActivityUtil.goToShopCartActivitys.add(this);
		}
		gson = new Gson();
		imageLoadApiV1 = ImageLoadApiV1.getIntance(getApplicationContext());
		initView();
		// A ColorDrawable of 0 is fully transparent, so pressed grid items show no selector
		// highlight.
		gridView.setSelector(new ColorDrawable(0));
		// The initial JSON is queued through the handler, so it is parsed in the MSG1 branch on
		// the main looper after onCreate returns.
		Message msg = new Message();
		msg.what = MSG1;
		msg.obj = getIntent().getStringExtra("shops");
		handler.sendMessage(msg);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				currentID = shops.get(position).ShopId;
				showDialog();
				loadShopClassData(shops.get(position).ShopId);
			}
		});
	}

	private void initView(){
		gridView = (GridView) findViewById(R.id.all_shop_gridView);
	}
	
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// When NetErro.showErro returns true for this message and a dialog exists, only the
			// loading animation and dialog are closed; neither the MSG1 nor the MSG2 branch runs.
			if(NetErro.showErro(msg) && dialog != null){
				animationDrawable.stop();
				dialog.dismiss();
			}else{
				if(msg.what == MSG2){
					
					// The dialog is closed before parsing, so it disappears even if the reply is
					// not valid JSON.
					animationDrawable.stop();
					dialog.dismiss();
					String jsonString = (String) msg.obj;
					try {
						JSONObject jsonObject = new JSONObject(jsonString);
						// A false Success shows a short toast (duration 0 is Toast.LENGTH_SHORT)
						// saying the mall has no categories.
						if(!jsonObject.getBoolean("Success")){
							Toast.makeText(AllshopActivity.this, "该商城下没有分类", 0).show();
						}else{
							
							Intent intent = new Intent(AllshopActivity.this,OneShopActivity.class);
							intent.putExtra("cateData", jsonObject.getString("ShopCategoryList"));
							intent.putExtra("shopId", currentID);
							startActivity(intent);
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				if(msg.what == MSG1){
					String shopData = (String) msg.obj;
					try {
						JSONObject jsonObject = new JSONObject(shopData);
						if(jsonObject.getBoolean("Success")){
							// getString yields the text "null" both for a JSON null and for the
							// literal string, and either case empties the grid.
							if("null".equals(jsonObject.getString("SearchShopList"))){
								gridView.setAdapter(null);
							}else{
								// The TypeToken keeps the generic element type, so Gson builds
								// Shop objects and not maps.
								shops = gson.fromJson(jsonObject.getString("SearchShopList"), new TypeToken<List<Shop>>(){}.getType());
								gridView.setAdapter(new shopAdapter());
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};
	
	/**
	 * Reads the activity's shops list directly, so the list must be set before this adapter is
	 * attached.
	 */
	private class shopAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return shops.size();
		}

		@Override
		public Object getItem(int index) {
			return shops.get(index);
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		@Override
		public View getView(int index, View view, ViewGroup parent) {
			ViewHolder viewHolder;
			// Inflates a row only when no recycled view is supplied; recycled rows reuse the
			// ViewHolder stored in their tag.
			if(view == null){
				viewHolder = new ViewHolder();
				view = getLayoutInflater().inflate(R.layout.all_shop_item	, null);
				viewHolder.shopIco = (ImageView) view.findViewById(R.id.all_shop_pic);
				viewHolder.shopName = (TextView) view.findViewById(R.id.all_shop_name);
				view.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) view.getTag();
			}
			Shop shop = shops.get(index);
			imageLoadApiV1.displayImage(shop.ShopPic, viewHolder.shopIco);
			viewHolder.shopName.setText(shop.ShopName);
			return view;
		}
		
		private class ViewHolder{
			public ImageView shopIco;
			public TextView shopName;
		}
	}

	/**
	 * The argument is sent to the server as shopId, and the reply is posted to handler with what
	 * set to MSG2.
	 */
	private void loadShopClassData(String cateId){
		HashMap<String,Object> params = new HashMap<String,Object>();
		params.put("shopId", cateId);
		params.put("clientID", 1);
		params.put("auth", "test");
		HttpClientV2ForSoap.funtion(handler,ServerApi.dmtUrl(), params, "GetShopCategories", "GetShopCategoriesResult", "http://tempuri.org/", MSG2);
	}
	
	/**
	 * Created by showDialog and stopped or dismissed by the handler once a reply arrives.
	 */
	private Dialog dialog;
	private AnimationDrawable animationDrawable;
	//显示正在加载，请稍候...
	private void showDialog(){
		dialog = new Dialog(this,R.style.dialog);
		View view = getLayoutInflater().inflate(R.layout.network_delay, null);
		// The icon's background in network_delay must be an AnimationDrawable, or this cast
		// throws.
		animationDrawable = (AnimationDrawable) ((ImageView)view.findViewById(R.id.net_work_icon)).getBackground();
		animationDrawable.start();
		dialog.setContentView(view);
		dialog.show();
	}
	
	/**
	 * 获取识别码（6位随机数字，保存一天后重新生成）
	 */
	private String getUniqueStr(){
		SharedPreferences sharedPreferences = getSharedPreferences("uniqueString", Activity.MODE_PRIVATE);
		String uniqueString = sharedPreferences.getString("uniqueString", null);
		long firstTime = sharedPreferences.getLong("firstTime", 0);
		long currentTime = System.currentTimeMillis();
		long dis = currentTime - firstTime;
		long DificultTime = 86400000; //表示1天
		// Regenerates when dis is at least 86,400,000 ms. With nothing stored, firstTime defaults
		// to 0, so dis equals the current epoch time and the test passes.
		if(uniqueString == null || (dis - DificultTime) >= 0){
			int []array = new int [6];
			Random random = new Random();
			for(int i = 0; i<array.length;i++){
				array[i] = random.nextInt(10);
				if(i == 0){
					uniqueString = Integer.toString(array[i]);
				}else{
					// Digits 3,0,7,1,9,4 build "307194"; leading zeros survive because the value
					// is kept as text.
					uniqueString = uniqueString + Integer.toString(array[i]);
				}
			}
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("uniqueString", uniqueString);
			editor.putLong("firstTime", System.currentTimeMillis());
			editor.commit();
		}
		return uniqueString;
	}
}
