/*
 * Shows the user's wallet history as a paged list. After a 500 ms delay, the first page is
 * requested by starting NetWorkActivity for result with code 710, and the JSON it returns is
 * parsed. Later pages come from an asynchronous GET, fired when scrolling stops at the footer.
 * getJsonDate parses every page; it advances currentPage and marks the end of the data, so it
 * holds the paging state for both paths.
 */
package cn.com.dalmetra.ui;

import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.caltalia.R;
import cn.com.dalmetra.entity.UserDetail;
import cn.com.dalmetra.http.HttpClientV2ForSoap;
import cn.p.dtn.dmtstores.NetWorkActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import p.cn.constant.Constant;

public class UserDetailActivity extends ListActivity {
	
	private ListView listView;
	
	private View footerView;
	
	private Gson gson;
	
	private ArrayList<UserDetail> details;
	
	/**
	 * The next page to ask for; getJsonDate adds one after each non-empty page.
	 */
	private int currentPage = 1;
	
	/**
	 * Despite its name, this becomes true once an empty page comes back; after that, reaching the
	 * end removes the footer instead of loading more.
	 */
	private boolean isHaveMore = false;
	
	/**
	 * Stops a second request while one is running; both callbacks reset it.
	 */
	private boolean isLoading = false;
	
	private AsyncHttpClient asyncHttpClient;

	/**
	 * Reused for every page; put overwrites PageIndex with the current page each time.
	 */
	private RequestParams params;
	
	private UserDetailAdapter userDetailAdapter;
	
	private AnimationDrawable animationDrawable;
	private HttpClientV2ForSoap httpClientV2ForSoap;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_detail);
		initView();
		
		gson = new Gson();
		
		httpClientV2ForSoap = new HttpClientV2ForSoap();
		
		// The first load runs through this handler after a delay; handleMessage itself does
		// nothing else.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				initDate();
			}
		}, 500);
		
		asyncHttpClient = new AsyncHttpClient();
		
		params = new RequestParams();
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Idle state 0 with the last visible row at adapter count + 1 means the footer is
				// showing. For example, with 10 rows and the footer, first position 3 plus 8
				// children gives 11.
				if (scrollState == 0 && 
						(listView.getFirstVisiblePosition() + listView.getChildCount() == userDetailAdapter.getCount() + 1)) {
					if (!isHaveMore) {
						footerView.setVisibility(View.VISIBLE);
						animationDrawable.start();
						loadMoreDate();
					} else {
						listView.removeFooterView(footerView);
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});
	}
	
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
		}

	};
	
	private void initView() {
		listView = getListView();
		footerView = getLayoutInflater().inflate(R.layout.list_foot_new, null);
		listView.addFooterView(footerView);
		// The loading animation is the background of the footer's icon; the footer stays hidden
		// until a load starts.
		animationDrawable = (AnimationDrawable) footerView.findViewById(R.id.list_foot_net_work_icon).getBackground();
		footerView.setVisibility(View.GONE);
	}
	
	private void initDate() {
		Intent intent = new Intent(this, NetWorkActivity.class);
		// Code 710 must come back as both requestCode and resultCode for onActivityResult to
		// accept the data.
		intent.putExtra("requestCode", 710);
		intent.putExtra("currentPage", currentPage);
		startActivityForResult(intent, 710);
	}
	
	private void loadMoreDate() {
		if (isLoading) {
			return;
		}
		isLoading = true;
		params.put("NodeCode", Constant.dtnInfo.getDtn());
		params.put("PageIndex", currentPage+"");
		params.put("PageCount", "10");
		asyncHttpClient.get("http://wallet.example/Service/WalletHis.aspx", params, new AsyncHttpResponseHandler(){

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				isLoading = false;
				animationDrawable.stop();
				footerView.setVisibility(View.GONE);
				Toast.makeText(UserDetailActivity.this, "网络异常,请稍后再试", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				isLoading = false;
				ArrayList<UserDetail> arrayList = getJsonDate(content);
				if (arrayList != null) {
					// details is the same list the adapter holds, so appending to it and notifying
					// shows the new rows.
					details.addAll(arrayList);
					userDetailAdapter.notifyDataSetChanged();
					animationDrawable.stop();
					footerView.setVisibility(View.GONE);
				} else {
					// A null list means an empty page, an unsuccessful reply or a parse error; in
					// each case the footer is removed.
					listView.removeFooterView(footerView);
				}
				}

		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 710 &&
				resultCode == 710) {
			// The first page arrives as a JSON string in the "userDateil" extra.
			details = getJsonDate(data.getStringExtra("userDateil"));
			if (details != null && (details.size() != 0)) {
				userDetailAdapter = new UserDetailAdapter(details);
				listView.setAdapter(userDetailAdapter);
			} else {
				// With no rows, the list is cleared and the footer removed, so scrolling has no
				// footer row to reach.
				listView.setAdapter(null);
				listView.removeFooterView(footerView);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * @Description:(解析JSON串)
	 * @param jsonDate JSON串
	 * @return ArrayList<UserDetail> 返回明细集合, 无数据或出错时为 null
	 */
	private ArrayList<UserDetail> getJsonDate(
			String jsonDate) {
		// Returns the "His" rows, or null when IsSuccess is false, when "His" is "[]" or when
		// parsing throws. An empty page also stops the footer animation and sets isHaveMore.
		try {
			
			JSONObject jsonObject = new JSONObject(jsonDate);
				if (jsonObject.getBoolean("IsSuccess")) {
				//返回成功且有数据时 currentPage 加一
				if ("[]".equals(jsonObject.getString("His"))) {
					animationDrawable.stop();
					footerView.setVisibility(View.GONE);
					isHaveMore = true;
				} else {
					currentPage ++;
					return gson.fromJson(jsonObject.getString("His"), 
							new TypeToken<List<UserDetail>>() {}.getType());
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	private class UserDetailAdapter extends BaseAdapter {
		
		private ArrayList<UserDetail> userDetails;
		
		public UserDetailAdapter(ArrayList<UserDetail> userDetails) {
			this.userDetails = userDetails;
		}

		@Override
		public int getCount() {
			
			return userDetails.size();
		}

		@Override
		public Object getItem(int position) {
			
			return userDetails.get(position);
		}

		@Override
		public long getItemId(int position) {
			
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Log.e("TAG", "getView_==>" + position);
			Holder holder = null;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.user_detail_item, null);
				holder = new Holder();
				holder.userOrderName = (TextView) convertView.findViewById(R.id.user_order_name);
				holder.userOrderCreateTime = (TextView) convertView.findViewById(R.id.user_order_time);
				holder.userAmont = (TextView) convertView.findViewById(R.id.user_order_type);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			
			// Rows are read from details, the same list this adapter was given.
			UserDetail userDetail = details.get(position);
			// A negative amount keeps its own minus sign and is shown green. Zero or more gets a
			// "+" and is shown red, so 0 shows as "+0元".
			if (userDetail.Amount < 0 ) {
				holder.userAmont.setTextColor(getResources().getColor(R.color.TextGreen));
				holder.userAmont.setText(userDetail.Amount + "元");
			} else {
				holder.userAmont.setTextColor(Color.RED);
				holder.userAmont.setText("+" + userDetail.Amount + "元");
			}
			holder.userOrderName.setText(userDetail.Reson);
			holder.userOrderCreateTime.setText(userDetail.CreateTime);
			
			return convertView;
		}
		
		private class Holder {
			
			public TextView userOrderName;

			public TextView userOrderCreateTime;
			
			public TextView userAmont;
			
		}
		
	}
}
