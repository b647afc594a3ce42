/*
 * Shows a user's usable balance, frozen balance and a paged list of income and expense entries.
 * The first page arrives as JSON in the intent extra "JsonUserBaln". getUserBalan parses each page
 * into the balance fields, PageCount and the shared list userBalnDetais, which the BalnDetai
 * adapter reads on every call. The tab buttons reload page 1 for another history type through
 * NetWorkActivity, and the answer returns in onActivityResult. Scrolling to the footer asks
 * GetUserPurseHis for the next page, and that reply reaches the handler. getUserBalan must run
 * before setTextData and before PageCount is checked, because both read the fields it fills.
 */
package cn.p.dtn.dmtstores;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.caltalia.R;

import com.tencent.mm.sdk.platformtools.Log;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import p.cn.MD5.MD5Util;
import p.cn.constant.Constant;
import p.cn.entity.UserBalnDetai;
import p.cn.webservice.GetUserPurseHis;

public class BalnDetaiActivity extends Activity {
	/**
	 * One-based index of the last page requested. Each tab switch resets it to 1, and each scroll
	 * load raises it by one just before the request.
	 */
	private int page = 1;
	/**
	 * History filter sent with every request. It also picks the empty-list text and which amount
	 * getView shows: 0 for both (btnWhole), 1 for income (btnRead), 2 for expenditure (btnOut).
	 */
	private int hisType = 0;
	/**
	 * Taken from the latest successful response; it stays 0 until a parse succeeds.
	 */
	private int PageCount;
	private int TotalCount;
	private String UsableBaln;
	private String FreezeBalan;
	
	private Button back,
	     	btnWhole,btnOut,btnRead;
	private ImageView delayImage;
	
	private AnimationDrawable delayAnimation;
	private ListView listViewDetai;
	private TextView textDetaiBaln,textDetaiFreeze,textViewNot;
	private View listFoot;
	private BalnDetai balnDetai;
	/**
	 * Set once the footer has been added, so onActivityResult removes it before adding it again
	 * and the list keeps a single footer.
	 */
	private boolean footView;
	private LayoutInflater mLayoutInflater; 
	/**
	 * Pages are appended to this list. onActivityResult replaces it before parsing a fresh first
	 * page, so entries from an earlier tab are not mixed in.
	 */
	private ArrayList<UserBalnDetai> userBalnDetais;
	
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_ban_pay);
		userBalnDetais = new ArrayList<UserBalnDetai>();
		mLayoutInflater = getLayoutInflater();
		// The footer is inflated once and reused. The background of its icon must be an
		// AnimationDrawable, or the cast on the next lines fails.
		listFoot = mLayoutInflater.inflate(R.layout.list_foot_new,null);
		delayImage = (ImageView) listFoot.findViewById(R.id.list_foot_net_work_icon);
		delayAnimation = (AnimationDrawable) delayImage.getBackground();
		initLayout();
	}

	private void initLayout() {
		String jsonString = getIntent().getStringExtra("JsonUserBaln");
		textDetaiBaln = (TextView) findViewById(R.id.my_balance);
		textDetaiFreeze = (TextView) findViewById(R.id.my_freeze);
		btnWhole = (Button) findViewById(R.id.btn_whole);
		btnOut = (Button) findViewById(R.id.btn_out);
		btnRead = (Button) findViewById(R.id.btn_read);
		textViewNot = (TextView) findViewById(R.id.not_balan);
		listViewDetai = (ListView) findViewById(R.id.baln_details_list);
		getUserBalan(jsonString);
		setTextData();
		btnWhole.setBackgroundResource(R.drawable.ban_btn_select);
		btnWhole.setSelected(true);
		// With exactly one page there is nothing more to load, so no footer is added. PageCount 0
		// (no successful parse) still adds one. The footer stays hidden until a load starts.
		if(PageCount!=1){
			listViewDetai.addFooterView(listFoot);
			listFoot.setVisibility(View.GONE);
			footView = true;
		}
		// The adapter reads the userBalnDetais field directly, so it sees a list that was replaced
		// later without being rebuilt.
		balnDetai = new BalnDetai();
		listViewDetai.setAdapter(balnDetai);
		
		btnWhole.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tab resets the page and asks NetWorkActivity for page 1 with the same code
				// 0x45c, which onActivityResult checks. The active tab is made unclickable so it
				// cannot be requested twice, and the other two are re-enabled.
				hisType = 0;
				page = 1;
				Intent intent = new Intent(BalnDetaiActivity.this, NetWorkActivity.class);
				intent.putExtra("requestCode", 0x45c);
				intent.putExtra("hisType",hisType);
				intent.putExtra("pageIndex",1);
				startActivityForResult(intent, 0x45c);
				
				btnWhole.setBackgroundResource(R.drawable.ban_btn_select);
				btnWhole.setSelected(true);
				btnWhole.setClickable(false);
				btnOut.setBackgroundResource(R.color.transparent);
				btnOut.setSelected(false);
				btnOut.setClickable(true);
				btnRead.setBackgroundResource(R.color.transparent);
				btnRead.setSelected(false);
				btnRead.setClickable(true);
			}
		});
		
		btnOut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hisType = 2;
				page = 1;
				Intent intent = new Intent(BalnDetaiActivity.this, NetWorkActivity.class);
				intent.putExtra("requestCode", 0x45c);
				intent.putExtra("hisType",hisType);
				intent.putExtra("pageIndex",1);
				startActivityForResult(intent, 0x45c);
				btnOut.setBackgroundResource(R.drawable.ban_btn_select);
				btnOut.setSelected(true);
				btnOut.setClickable(false);
				
				btnWhole.setBackgroundResource(R.color.transparent);
				btnWhole.setSelected(false);
				btnWhole.setClickable(true);
				btnRead.setBackgroundResource(R.color.transparent);
				btnRead.setSelected(false);
				btnRead.setClickable(true);
			}
		});
		
		btnRead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hisType = 1;
				page = 1;
				Intent intent = new Intent(BalnDetaiActivity.this, NetWorkActivity.class);
				intent.putExtra("requestCode", 0x45c);
				intent.putExtra("hisType",hisType);
				intent.putExtra("pageIndex",1);
				startActivityForResult(intent, 0x45c);
				btnOut.setBackgroundResource(R.color.transparent);
				btnOut.setSelected(false);
				btnOut.setClickable(true);
				btnWhole.setBackgroundResource(R.color.transparent);
				btnWhole.setSelected(false);
				btnWhole.setClickable(true);
				btnRead.setBackgroundResource(R.drawable.ban_btn_select);
				btnRead.setSelected(true);
				btnRead.setClickable(false);

			}
		});
		
		listViewDetai.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loading is checked only when scrolling stops. The footer counts as one extra
				// row, so the sum equals getCount()+1 only when the footer row is on screen.
				// Example: 20 entries, first visible position 12 and 9 children give 21.
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
					if((listViewDetai.getFirstVisiblePosition()+listViewDetai.getChildCount())==balnDetai.getCount()+1){
						if(page<PageCount){
							// A hidden footer means no request is in flight. It becomes visible
							// here and is hidden again by the handler, which keeps repeated scroll
							// stops from asking twice.
							if(listFoot.getVisibility()==View.GONE) {
								page = page+1;
								// The six-digit string from getUniqueStr is sent both in plain
								// form and combined by MD5Util with the key from Constant.dtnInfo.
								GetUserPurseHis.function(handler,hisType,page,
										MD5Util.MD5Key(Constant.dtnInfo.getKey(),getUniqueStr()),getUniqueStr());
								listFoot.setVisibility(View.VISIBLE);
								delayAnimation.start();
							}
						}
					}
				}
			}
			@Override
		public void onScroll(AbsListView absListView, int i, int i2, int i3) {
			}
		});
	}
	
	/**
	 * 设置金额屏上的金额
	 */
	private void setTextData() {
		// Both stay null until getUserBalan has parsed a successful response.
		if(UsableBaln==null||FreezeBalan==null){
			return;
		}
		boolean ua = false;
		boolean fa = false;
		// The amounts come from double-to-string conversion, so they always have a decimal point,
		// e.g. "12.0". Only three or more decimals, as in "3.14159", trigger formatting to "3.14".
		if(UsableBaln.indexOf(".")!=-1){
			String us = UsableBaln.substring(UsableBaln.indexOf(".")+1,UsableBaln.length());	
			if(us.length()>2){
				ua = true;
			}
		}
		if(FreezeBalan.indexOf(".")!=-1){
			String fs = FreezeBalan.substring(FreezeBalan.indexOf(".")+1,FreezeBalan.length());
			if(fs.length()>2){
				fa = true;
			}
		}
		// An amount with more than two decimal digits is rounded to two.
		textDetaiBaln.setText((ua ? new DecimalFormat("0.00").format(Double.parseDouble(UsableBaln)) : UsableBaln)+"元");
		textDetaiFreeze.setText((fa ? new DecimalFormat("0.00").format(Double.parseDouble(FreezeBalan)) : FreezeBalan)+"元");
		
	}

	
	/**处理网络请求页面返回的数据**/
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 super.onActivityResult(requestCode, resultCode, data);
		 switch (requestCode) {
		 case 0x45c:
			// The page must return result code 0x45c as well; any other result leaves the screen
			// unchanged.
			if(resultCode==0x45c){
				userBalnDetais = new ArrayList<UserBalnDetai>();
				getUserBalan(data.getStringExtra("UserBaln"));
				if(footView){
					listViewDetai.removeFooterView(listFoot);
				}
				if(PageCount!=1){
					listViewDetai.addFooterView(listFoot);
					listFoot.setVisibility(View.GONE);
					footView = true;
				}
				// Setting the adapter again is what makes the list pick up the footer change and
				// the new list.
				listViewDetai.setAdapter(balnDetai);
				setTextData();
			}
			break;
		}
	} 
	 
	 /**
	  * 异步回传函数
	  */
	    Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
				case 0x45c:
					// PageCount still holds the previous response's value here. When the requested
					// page is the last one, the footer is removed, so the scroll check can no
					// longer match.
					if(page==PageCount){
						listViewDetai.removeFooterView(listFoot);
					}
					// The new page is appended to the existing entries, and notifyDataSetChanged
					// redraws the list.
					getUserBalan((String) msg.obj);
					balnDetai.notifyDataSetChanged();
					// Page 1 never starts the footer animation, so it is stopped only for later
					// pages.
					if (page != 1) {
						delayAnimation.stop();
						listFoot.setVisibility(View.GONE);
					}
					break;
				}
			}
		};
	
	/**
	 * 得到用户的金额
	 * @param jsonString
	 */
	private void getUserBalan(String jsonString) {
		try {
			JSONObject jsonUserBa = new JSONObject(jsonString);
			// When Success is false, the fields and the list are left untouched. A JSONException
			// is printed and swallowed, and entries parsed before the error stay in the list.
			if(jsonUserBa.getBoolean("Success")){
				PageCount = jsonUserBa.getInt("PageCount");
				TotalCount = jsonUserBa.getInt("TotalCount");
				UsableBaln = jsonUserBa.getDouble("UsableBalance")+"";
				FreezeBalan = jsonUserBa.getDouble("FreezeBalance")+"";
				String jBaln = jsonUserBa.getString("UserPurseHisList");
				JSONArray jsArray = new JSONArray(jBaln);
				int nums = jsArray.length();
				// An empty page hides the list and shows a "no records" message chosen by hisType.
				if(nums==0){
					listViewDetai.setVisibility(View.GONE);
					textViewNot.setVisibility(View.VISIBLE);
					if(hisType==0){
						textViewNot.setText("暂未有收入支出记录！");
					}else if(hisType==1){
						textViewNot.setText("暂未有收入记录！");
					}else if(hisType==2){
						textViewNot.setText("暂未有支出记录！");
					}
				}else{
					listViewDetai.setVisibility(View.VISIBLE); 
					textViewNot.setVisibility(View.GONE);
				}
				for(int i = 0; i < nums; i++){
					UserBalnDetai userBalnDetai = new UserBalnDetai();
					JSONObject jsBalan = jsArray.getJSONObject(i);
					String ts = jsBalan.getString("ChangeTime");
					userBalnDetai.setChangeTime(ts);
					userBalnDetai.setIncome(jsBalan.getString("Income"));
					userBalnDetai.setExpenditure(jsBalan.getString("Expenditure"));
					userBalnDetai.setBalance(jsBalan.getString("Balance"));
					userBalnDetai.setRemark(jsBalan.getString("Remark"));
					userBalnDetais.add(userBalnDetai);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Returns a six-digit string kept in the "uniqueString" preferences together with its creation
	 * time. A new one is made when none exists or at least one day (86,400,000 ms) has passed.
	 * Example: created at t and read at t+86,400,000 gives timeurt 0, so it is regenerated. A
	 * leading 0 is kept because the digits are joined as text.
	 */
	private String getUniqueStr(){
		SharedPreferences preferences = getSharedPreferences("uniqueString", MODE_PRIVATE);
		String uniqueString = preferences.getString("uniqueString",null);
		long firstTime = preferences.getLong("firstTime", 0);
		long nowTime = System.currentTimeMillis();
		long timeurt = nowTime-firstTime;
		long day = 86400*1000;
		timeurt = timeurt-day;
		// 已保存的串超过一天或不存在时重新生成六位数字串
		if(uniqueString==null||timeurt>=0){
			Random random = new Random();
			int i = random.nextInt(10);
			uniqueString = Integer.toString(i);
			i = random.nextInt(10);
			uniqueString = uniqueString+Integer.toString(i);
			i = random.nextInt(10);
			uniqueString = uniqueString+Integer.toString(i);
			i = random.nextInt(10);
			uniqueString = uniqueString+Integer.toString(i);
			i = random.nextInt(10);
			uniqueString = uniqueString+Integer.toString(i);
			i = random.nextInt(10);
			uniqueString = uniqueString+Integer.toString(i);
			SharedPreferences.Editor sp = preferences.edit();    
			sp.putString("uniqueString", uniqueString);
			sp.putLong("firstTime", System.currentTimeMillis());
			sp.commit();
		}
		return uniqueString;
	}
	
	
	/**
	 * Only getCount and getView carry data: getItem returns null and getItemId returns 0 for every
	 * row.
	 */
	class BalnDetai extends BaseAdapter{

		@Override
		public int getCount() {
			return userBalnDetais.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			// The recycled row view is reused when present, and every text is set again so no
			// value from an earlier row remains.
			String balanString = userBalnDetais.get(i).getBalance();
			if(view==null){
				view = mLayoutInflater.inflate(R.layout.baln_pay_item, null);
			}
			TextView balanName = (TextView) view.findViewById(R.id.txt_order_name);
			TextView txtDate = (TextView) view.findViewById(R.id.txt_order_date);
			TextView txtOut = (TextView) view.findViewById(R.id.txt_order_out);
			TextView txtBalan = (TextView) view.findViewById(R.id.txt_order_blan);
			balanName.setText(userBalnDetais.get(i).getRemark());
			txtDate.setText(userBalnDetais.get(i).getChangeTime());
			// In the combined view, a row counts as expenditure when Expenditure is non-empty and
			// not the text "null" while Income is empty or "null". Otherwise it is shown as
			// income, and "0.00元" is shown when Income is empty. A value containing "0." is shown
			// unchanged; otherwise parseDouble formats it, e.g. "25" becomes "25.00元".
			if(hisType==0){
				if(userBalnDetais.get(i).getExpenditure()!=null&&
										!userBalnDetais.get(i).getExpenditure().equals("")&&
										!userBalnDetais.get(i).getExpenditure().equals("null")&&
										(userBalnDetais.get(i).getIncome()==null||
										userBalnDetais.get(i).getIncome().equals("")||
										userBalnDetais.get(i).getIncome().equals("null"))){
					txtOut.setTextColor(getResources().getColor(R.color.baln_pay));
					if(userBalnDetais.get(i).getExpenditure().contains("0.")){
						txtOut.setText(userBalnDetais.get(i).getExpenditure()+"元");
					}else{
						txtOut.setText(parseDouble(userBalnDetais.get(i).getExpenditure())+"元");
					}
				}else{
					txtOut.setTextColor(getResources().getColor(R.color.lime_green));
					if(userBalnDetais.get(i).getIncome()==null||
										userBalnDetais.get(i).getIncome().equals("")||
										userBalnDetais.get(i).getIncome().equals("null")){
						txtOut.setText("0.00元");
					}else if(userBalnDetais.get(i).getIncome().contains("0.")){
						txtOut.setText(userBalnDetais.get(i).getIncome()+"元");
					}else{
						txtOut.setText(parseDouble(userBalnDetais.get(i).getIncome())+"元");
					}
				}
			}
			// In the expenditure-only view, an empty or "null" Expenditure shows "0.00元".
			if(hisType==2){
				txtOut.setTextColor(getResources().getColor(R.color.baln_pay));
				if(userBalnDetais.get(i).getExpenditure()!=null&&
											!userBalnDetais.get(i).getExpenditure().equals("")&&
											!userBalnDetais.get(i).getExpenditure().equals("null")){
					if(userBalnDetais.get(i).getExpenditure().contains("0.")){
						txtOut.setText(userBalnDetais.get(i).getExpenditure()+"元");
					}else{
						txtOut.setText(parseDouble(parseDouble(userBalnDetais.get(i).getExpenditure()))+"元");
					}
				}else{
					txtOut.setText("0.00元");
				}
			}
			// The income-only view mirrors the expenditure branch but uses the Income field and
			// the green color.
			if(hisType==1){
				txtOut.setTextColor(getResources().getColor(R.color.lime_green));
				if(userBalnDetais.get(i).getIncome()!=null&&
											!userBalnDetais.get(i).getIncome().equals("")&&
											!userBalnDetais.get(i).getIncome().equals("null")){
					if (userBalnDetais.get(i).getIncome().contains("0.")) {
						txtOut.setText(userBalnDetais.get(i).getIncome()+"元");
					}else{
						txtOut.setText(parseDouble(userBalnDetais.get(i).getIncome())+"元");
					}	
				}else{
					txtOut.setText("0.00元");
				}
				
			}
			// With more than two decimals the last two characters are cut off, exactly two are
			// shown as is, and exactly one gets a "0" appended. A value without a point that contains "0" gets ".00" appended, e.g.
			// "100" becomes "100.00". Any other value goes through parseDouble, e.g. "35" becomes
			// "35.00".
			if (userBalnDetais.get(i).getBalance().contains(".")) {
				String isTwoPoint = balanString.substring(balanString.indexOf(".")+1, balanString.length());
				if (isTwoPoint.length() > 2) {
					txtBalan.setText("余额" + balanString.substring(0,balanString.length()-2) + "元");
				}else if (isTwoPoint.length() == 2) {
					txtBalan.setText("余额" + balanString + "元");
				}else if (isTwoPoint.length() == 1) {
					txtBalan.setText("余额" + balanString + "0元");
				}
			}else if (userBalnDetais.get(i).getBalance().contains("0")) {
				txtBalan.setText("余额"+userBalnDetais.get(i).getBalance()+".00元");
			} else {
				Log.d("", balanString);
				txtBalan.setText("余额"+parseDouble(userBalnDetais.get(i).getBalance())+"元");
			}
			
			return view;
		}
		
		
		/**
		 * "#.00" always gives two decimals but drops a zero integer part, e.g. "35" gives "35.00"
		 * and 0.5 gives ".50". The decimal separator follows the default locale. A non-numeric
		 * string throws NumberFormatException, which is not caught here.
		 */
		public String parseDouble(String f) {
		    DecimalFormat decimalFormat = new DecimalFormat("#.00");
		    double aa =Double.parseDouble(f);
		    return decimalFormat.format(aa);
		}
		
	}
	
}
