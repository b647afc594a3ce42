/*
 * Lists shops from a search, or from the user's favourites when the search word is "我收藏的店铺", and
 * appends further pages when the list is scrolled to its end. Every page is parsed by getShops
 * into the one shared shops list that the adapter and click handlers index directly. Tapping a
 * shop asks NetWorkActivity (request 33) for its products and then opens ShopDetailActivity.
 * Before that, the search word, page counters, list and scroll position are saved in ActivityUtil
 * statics with a flag set, so the next onCreate restores them instead of reading the intent. On
 * the favourites list, a long press deletes a shop through request 42.
 */
package cn.p.dtn.dmtstores;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.caltalia.R;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import p.cn.MD5.MD5Util;
import p.cn.constant.Constant;
import p.cn.entity.DMInfo;
import p.cn.entity.Shop;
import p.cn.internet.LoadImage;
import p.cn.webservice.GetFavoriteShops;
import p.cn.webservice.SearchShopsBySearchWord;

/*
 * 搜索到的店铺列表
 */
public class ShopsActivity extends Activity {
	private TextView searchWordTextView;//搜索关键字
	private TextView searchNumberTextView;//搜索到的店铺有多少个
	private ListView shopsListView;//显示搜索到的店铺列表
	
	private String shopName; //点击的店铺名字
	private ArrayList<Shop> shops;//从网络获取的店铺的集合
	/**
	 * Both come from getShops; shopsPageCount stays 0 when a search finds no shops, which stops
	 * paging.
	 */
	private int shopsCount,//得到从网络传回来的店铺共多少个
	            shopsPageCount;//得到从网络传回来的店铺共多少页
	/**
	 * Starts at 2 because page 1 arrives in the launching intent; the handler adds one after every
	 * 41 or 31 message.
	 */
	private int shopsPage = 2;//第二页请求显示
	/**
	 * Set before a page request and cleared for any handler message, so only one page request is
	 * in flight.
	 */
	private boolean loading = false;//是否正在请求下一页
	private String shopsJsonString,//从网络获得的店铺的json
	               searchWord;//关键字
	private int firstPosition = 0;//listview中的第一个可见item的position
	/**
	 * Long-pressed row, kept so the deletion result in onActivityResult knows which entry to
	 * remove.
	 */
	private int position;//点击item的位置
	
	private Button back;//返回
	
	private Intent intent;//intent用来获得传递过来的数据
	private LayoutInflater layoutInflater;//布局加载器
	private ShopsAdapter shopsAdapter;
	
	/**
	 * Codes 41 and 31 are handled alike: getShops appends the page to the same list, and the
	 * adapter is refreshed. Any other code must carry a String in msg.obj, because it is shown as
	 * a toast.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 41) {
				shops = getShops((String) msg.obj);
				shopsAdapter.notifyDataSetChanged();
				shopsPage ++;
			} else if (msg.what == 31) {
				shops = getShops((String) msg.obj);
				shopsAdapter.notifyDataSetChanged();
				shopsPage ++;
			} else {
				Toast.makeText(getApplicationContext(), (String) msg.obj, Toast.LENGTH_SHORT).show();
			}
			
			loading = false;
			super.handleMessage(msg);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		//如果去往店铺内部行却未归来，则应显示原搜索到的店铺
		DMInfo.isFromDM = false;
		// Restore branch: the flag is reset at once so that a later fresh launch reads its intent
		// again; the list object is reused as saved, not re-parsed.
		if(ActivityUtil.shopsActivity) {
			searchWord = ActivityUtil.shopsSearchWord;
			ActivityUtil.shopsActivity = false;
			shopsPage = ActivityUtil.shopsPage;
			shopsCount = ActivityUtil.shopsCount;
			shopsPageCount = ActivityUtil.shopsPageCount;
			shops = ActivityUtil.shops;
			firstPosition = ActivityUtil.shopsFirstPosition;
		} else {
			intent = getIntent();
			shopsJsonString = intent.getStringExtra("shops");//从网络获得的店铺的json
			// shops is still null on a fresh instance, so getShops creates the list and sets
			// shopsCount and shopsPageCount.
			shops = getShops(shopsJsonString);
			searchWord = intent.getStringExtra("searchWord");
		}
		
		layoutInflater = getLayoutInflater();
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shops);
		
		shopsListView = (ListView) findViewById(R.id.shops_list);
		
		searchWordTextView = (TextView) findViewById(R.id.search_word);
		searchWordTextView.setText(searchWord);
		
		searchNumberTextView = (TextView) findViewById(R.id.search_shops_numbers);
		searchNumberTextView.setText("共" + shopsCount + "个店铺");
		
		//创建适配器
		shopsAdapter = new ShopsAdapter();
		shopsListView.setAdapter(shopsAdapter);
		// Puts back the saved scroll position; 0 on a fresh launch.
		shopsListView.setSelection(firstPosition);
		
		//为shopslistview设置响应事件
		shopsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// List positions map one-to-one onto shops, since the adapter renders
				// shops.get(position). shopName is kept in a field because the request-33 result
				// needs it.
				Shop currentShop = shops.get(position);
				int shopId = currentShop.getId();
				shopName = currentShop.getName();
				
				Intent intent = new Intent(ShopsActivity.this, NetWorkActivity.class);
				intent.putExtra("requestCode", 33);
				intent.putExtra("shopId", shopId);
				Log.e("shopName", currentShop.getName());
				intent.putExtra("orderItem", "");
				startActivityForResult(intent, 33);//进入获得某个字符串的所有店铺商品信息
				
			}
		});
		
		//长按删除收藏的店铺
		shopsListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Stored in the field because both the dialog's button and the later request-42
				// result read it.
				ShopsActivity.this.position = position;
				
				// For ordinary search results the long press is not consumed and nothing is
				// deleted.
				if(!searchWord.equals("我收藏的店铺")) {
					return false;
				} else {
					
					new AlertDialog.Builder(ShopsActivity.this)
					.setTitle("删除该收藏店铺")
					.setMessage("您删除该收藏店铺？")
					.setNegativeButton("取消删除", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					})
					.setPositiveButton("确认删除", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							
							
							Intent intent = new Intent(ShopsActivity.this, NetWorkActivity.class);
							intent.putExtra("requestCode", 42);
							intent.putExtra("shopId", shops.get(ShopsActivity.this.position).getId());
							
							startActivityForResult(intent, 42);//删除收藏的店铺
						}
					})
					.show();
					
					return true;
				}
				
			}
			
		});
		
		
		//加入滚动监听
		shopsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
				//判断滚动到底部
				if(scrollState == 0 && !loading && shopsListView.getFirstVisiblePosition() + shopsListView.getChildCount() == shopsAdapter.getCount() && shopsPage <= shopsPageCount ) {
					loading = true;
					
					if(searchWord.equals("我收藏的店铺")) {
						// getUniqueStr is called twice, but the first call commits any new string,
						// so the MD5 input and the plain parameter are always the same value.
						GetFavoriteShops.function(handler, Constant.dtnInfo.getDtn(), shopsPage,
								MD5Util.MD5Key(Constant.dtnInfo.getKey(), getUniqueStr())
						, getUniqueStr());
						
					} else {
						SearchShopsBySearchWord.getJSONString(handler, searchWord, shopsPage);
					}
					
					
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		
	}
	
	
	//去json中取得所有的店铺组成集合,shops，如果shops已存在则直接更新
	private ArrayList<Shop> getShops(String shopsJsonString) {
		
		// Created only once; each later page is appended to the same list the adapter reads.
		if(shops == null) {
			shops = new ArrayList<Shop>();
		}
		
		try {
			JSONObject jsob = new JSONObject(shopsJsonString);
			//判断成功标识位
			if (jsob.getBoolean("Success")) {
				//获得所有店铺数据
				
				String shopsJsonArray = jsob.getString("SearchShopList");
				shopsCount = jsob.getInt("ShopCount");
			
				// With no shops the server message is shown and PageCount is not read, so no
				// further pages are requested.
				if(shopsCount == 0) {
					Toast.makeText(getApplicationContext(), jsob.getString("Message"), Toast.LENGTH_SHORT).show();
					return shops;
				}
				
				shopsPageCount = jsob.getInt("PageCount");
				
				// "SearchShopList" is read as a string and then parsed again as an array.
				JSONArray array = new JSONArray(shopsJsonArray);
				
				//获得共多少个项目
				int shopsLength = array.length();
				for (int i=0; i<shopsLength; i++) {
					//从json中抽取出每一个店铺的信息
					JSONObject shopJson = array.getJSONObject(i);
					//新建店铺对象
					Shop shop = new Shop();
					
					//将店铺的图标路径存储
					shop.setIcon(shopJson.getString("ShopPic")); 
					
					//将店铺的编号存放
					shop.setId(shopJson.getInt("ShopId"));
					//将店铺的名字存放
					shop.setName(shopJson.getString("ShopName"));
					//将店铺的类型存放
					shop.setTypeName(shopJson.getString("ShopType"));
					
					//加入到集合中去
					shops.add(shop);
				}
			} else {
				Toast.makeText(getApplicationContext(), jsob.getString("Message"), Toast.LENGTH_SHORT).show();
			}
			
		} catch(JSONException e) {
			// On malformed JSON the raw response is shown, and the list is returned unchanged.
			Toast.makeText(getApplicationContext(), shopsJsonString, Toast.LENGTH_SHORT).show();
		}
		return shops;
	}
	
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == 33 && resultCode == 33) {
			//数据已经由另一activity获得
			Intent intent = new Intent(ShopsActivity.this, ShopDetailActivity.class);
			// -1 is passed on when the reply carries no "shopId".
			intent.putExtra("shopId", data.getIntExtra("shopId", -1));
			intent.putExtra("shopName", shopName);
			intent.putExtra("shopProducts", data.getStringExtra("shopProducts"));
			startActivity(intent);
			// Saves everything onCreate's restore branch reads, then finishes, so a new
			// ShopsActivity created later resumes the same list, page and scroll position.
			ActivityUtil.shopsSearchWord = searchWord;
			ActivityUtil.shopsActivity = true;
			ActivityUtil.shopsPage = shopsPage;
			ActivityUtil.shopsCount = shopsCount;
			ActivityUtil.shopsPageCount = shopsPageCount;
			ActivityUtil.shops = shops;
			ActivityUtil.shopsFirstPosition = shopsListView.getFirstVisiblePosition();
			ShopsActivity.this.finish();
		}
		
		if(requestCode == 42 && resultCode == 42) {
			String deleteCaredshops = data.getStringExtra("deleteCaredshops"); 
			try {
				JSONObject jsonObject = new JSONObject(deleteCaredshops);
				if (jsonObject.getBoolean("Success")) {
					// Removes the entry at the stored long-press position and lowers the shown
					// total by one, keeping the header in step with the list.
					shops.remove(position);
					shopsAdapter.notifyDataSetChanged();
					shopsCount --;
					searchNumberTextView.setText("共" + shopsCount + "个店铺");
					Toast.makeText(getApplicationContext(), jsonObject.getString
							("Message"), Toast.LENGTH_SHORT).show();
				} else {
				 
					Toast.makeText(getApplicationContext(), jsonObject.getString
							("Message"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				Toast.makeText(getApplicationContext(), deleteCaredshops, Toast.LENGTH_SHORT).show();
			}	
		}
	}
	
	
	/**
	 * Returns six random digits kept in the "uniqueString" preferences together with their
	 * creation time. They are reused while less than 86,400,000 ms (24 hours) old, and on first
	 * use firstTime is 0 and the string is null, so a new one is made.
	 */
	private String getUniqueStr() {
		SharedPreferences preferences = getSharedPreferences("uniqueString", 0);
		String uniqueString = preferences.getString("uniqueString", null);
		long firstTime = preferences.getLong("firstTime", 0);
		long secondTime = System.currentTimeMillis();
		long diffTime = secondTime - firstTime;
		long mm20 = 24*3600*1000;
		
		// 24小时内沿用上次生成的六位随机串
		if(uniqueString != null && diffTime - mm20 <0) {
			return uniqueString;
		} else {
			Random random = new Random();
			int i = random.nextInt(10);
			// Digits are joined as text, so leading zeros survive, e.g. "042917".
			uniqueString = Integer.toString(i);
			i = random.nextInt(10);
			uniqueString += Integer.toString(i);
			i = random.nextInt(10);
			uniqueString += Integer.toString(i);
			i = random.nextInt(10);
			uniqueString += Integer.toString(i);
			i = random.nextInt(10);
			uniqueString += Integer.toString(i);
			i = random.nextInt(10);
			uniqueString += Integer.toString(i);
			SharedPreferences.Editor ed = preferences.edit();
			ed.putString("uniqueString", uniqueString);
			ed.putLong("firstTime", System.currentTimeMillis());
			ed.commit();
			return uniqueString;
		}
	}
	
	/**
	 * getItem returns null and getItemId returns 0, so the listeners look up shops themselves by
	 * position.
	 */
	private class ShopsAdapter extends BaseAdapter{
		
		@Override
		public int getCount() {
			 
			return shops.size();
		}
		 
		@Override
		public Object getItem(int arg0) { 
			return null;
		}
 
		@Override
		public long getItemId(int arg0) { 
			return 0;
		}
 
		@Override
		public View getView(int position, View convertView, ViewGroup parent) { 
			
			if(convertView==null)
			{
				convertView = layoutInflater.inflate(R.layout.shops_item, null);
				
			}
			Shop shop = shops.get(position);
			
			
			//初始化将要显示的控件
		    TextView name = (TextView) convertView.findViewById(R.id.shops_item_name),
		    		 type = (TextView) convertView.findViewById(R.id.shops_item_type);
			ImageView icon = (ImageView) convertView.findViewById(R.id.shops_item_icon);
			
			//加载图片
			LoadImage l = new LoadImage(icon, ShopsActivity.this);
			l.execute(shop.getIcon());
			
			name.setText(shop.getName());
			type.setText(shop.getTypeName());
			
			return convertView;
		}
		
	}
	
}
