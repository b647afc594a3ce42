/*
 * Builds the home screen: a poster carousel in a ViewPager, a grid of feature entries, and a
 * banner that slides in while the network is down. onCreate registers the connectivity receiver
 * that moves the banner. onActivityCreated binds the activity's views and requests the poster
 * list, whose reply reaches myHandler and starts a self-rescheduling rotation tick. The grid
 * adapter and item-click listener both read the shared infos list by position, so every change to
 * it must be followed by notifyDataSetChanged. The host activity calls click(), which asks the
 * server about the logged-in user and adds two extra entries on success, or removes them after
 * logout.
 */
package cn.com.dalmetra.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.caltalia.R;
import cn.com.n2013.widget.ViewPagerIndicator;
import cn.com.dalmetra.broadcast.NetworinfoListener;
import cn.com.dalmetra.broadcast.NetworkBroadcaset;
import cn.com.dalmetra.entity.ImagePath;
import cn.com.dalmetra.http.HttpClientApiV1;
import cn.com.dalmetra.http.HttpClientV2ForSoap;
import cn.com.dalmetra.utils.ActivityUtil;
import cn.com.dalmetra.utils.ServerApi;
import cn.p.dtn.dmtstores.AgentTopupCv;
import cn.p.dtn.dmtstores.HomeNewActivity;
import cn.p.dtn.dmtstores.InviteFriendActivity;
import cn.p.dtn.dmtstores.LoginNewActivity;
import cn.p.dtn.dmtstores.MobileAddMoneyActivity;
import cn.p.dtn.dmtstores.TrainsBookingActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zijunlin.Zxing.Demo.CaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import p.cn.MD5.MD5Util;
import p.cn.constant.Constant;
import p.cn.constant.HomeNewConstant;
import p.cn.constant.HomeNewInfo;
import p.cn.webservice.GetMobilePosterList;

public class HomeFragment extends Fragment implements HomeNewActivity.CustomListener {

	/**
	 * Reads the infos field on every call rather than holding its own copy, so replacing or
	 * editing infos takes effect after notifyDataSetChanged.
	 */
	private HomeGridViewAdapter homeGridViewAdapter;
	private GridView homeGridView;
	private SharedPreferences sharedPreferences;
	private TextView searchTextView;
	private TextView connectView;
	private View shoppingCart;
	private ViewPager gallery;
	private MyOnClickListener clickListener;
	private ViewPagerIndicator viewPagerIndicator;
	private Gson gson;
	private Button speakButton;
	private HomeViewPagerAdapter homeViewPagerAdapter;
	private HomeNewInfo info;
	private HomeNewInfo codeInfo;
	private NetworkBroadcaset networkBroadcaset;
	/**
	 * Backing list for the grid; onItemClick indexes it with the clicked position, so it must
	 * match what the adapter last drew.
	 */
	private ArrayList<HomeNewInfo> infos = new ArrayList<HomeNewInfo>();
	/**
	 * Prefix of the per-entry preference keys; the entry with id 3 is stored under "insertion3".
	 */
	private String insert = "insertion";
	private ImageLoader imageLoader;
	private View homeViewPagerLoadingView;
	/**
	 * Set by addActiveInfos and cleared by removeActivInfos; click() skips the server request
	 * while it is true, and onResume uses it to re-append the two extra entries after rebuilding
	 * the list.
	 */
	private boolean isAdd;
	private HomeNewInfo infoVip;
	private HomeNewInfo infoActive;
	private ImageView mainLogoIcon;
	private TextView contentText;
	private Button confirm;
	private Button cancel;
	private Dialog dialog;
	/**
	 * Reused for each IsBtcUser request and cleared before being refilled.
	 */
	private HashMap<String, Object> params;

	/**
	 * What code of the carousel tick, which re-posts itself after each page change.
	 */
	private static final int VIEWPAGER_MSG = 2;
	/**
	 * What code passed to the SOAP helper in click(), so its reply is matched by the handler's
	 * first branch.
	 */
	private static final int MSG = 6;
	/**
	 * 5000 ms between automatic page changes.
	 */
	private static final int viewpager_chage_time = 1000 * 5;// 自动轮播间隔时间

	/* 连接网络广播 */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// The receiver calls disconnect() or connect() as connectivity changes, sliding the banner
		// in or out.
		networkBroadcaset = new NetworkBroadcaset(new NetworinfoListener() {

			@Override
			@SuppressLint("NewApi")
			public void disconnect() {
				// Made visible first, since it may still be hidden from the layout, then animated
				// back to its resting position.
				connectView.setVisibility(View.VISIBLE);
				connectView.animate().translationY(0);
			}

			@Override
			@SuppressLint("NewApi")
			public void connect() {
				// Slides up by its own height so it sits off the top edge; it stays VISIBLE, ready
				// to slide back.
				connectView.animate().translationY(-connectView.getHeight());
			}
		});
		// Registered on the host activity here and unregistered from the same activity in
		// onDestroy, so the two calls stay paired.
		getActivity().registerReceiver(networkBroadcaset, intentFilter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A null token removes every pending message, stopping the carousel tick so it cannot
		// touch views after destroy.
		myHandler.removeCallbacksAndMessages(null);
		getActivity().unregisterReceiver(networkBroadcaset);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only the logo is found in this layout; the other views are looked up through the
		// activity in initView.
		View view = inflater.inflate(R.layout.home_fragment, null);
		mainLogoIcon= (ImageView) view.findViewById(R.id.main_icon);
		return view;
	}
	@Override
	public void onResume() {
		// Rebuilt on every resume so preference changes apply; this new list lacks the wallet and
		// discount entries even if they were added before.
		infos = getInfos();
		// Re-appends those two entries when they were added earlier and the user is still logged
		// in.
		if (isAdd) {
			if (Constant.dtnInfo.isLogoned()) {
				infos.add(infoActive);
				infos.add(infoVip);
			}
		}
		if (Constant.dtnInfo.isLogoned()) {
			if (!isAdd) {
				Constant.dtnInfo.isActiva();
			}
		}
		// Redraws the grid from the rebuilt list.
		homeGridViewAdapter.notifyDataSetChanged();
		super.onResume();
	}

	/**
	 * List.remove(Object) drops the first match and leaves the list unchanged when there is none,
	 * so this works whether or not the entries are present; clearing isAdd lets click() request
	 * them again.
	 */
	private void removeActivInfos() {
		infos.remove(infoActive);
		infos.remove(infoVip);
		infos.remove(codeInfo);
		infos.remove(info);

		isAdd = false;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Must run first, since it assigns the views and clickListener used by the lines below.
		initView();
		homeGridViewAdapter = new HomeGridViewAdapter();
		homeGridView.setAdapter(homeGridViewAdapter);// adapter
		homeGridView.setOnItemClickListener(new MyOnItemClickListener());
		searchTextView.setOnClickListener(clickListener);
		shoppingCart.setOnClickListener(clickListener);
		speakButton.setOnClickListener(clickListener);

		// Asynchronous; the poster reply is handled by myHandler in its 111131 branch.
		GetMobilePosterList.getJSONString(myHandler);

		// Assigned before onResume, which runs after onActivityCreated and reads these preferences
		// through getInfos.
		sharedPreferences = getActivity().getSharedPreferences("insertions",
				Context.MODE_PRIVATE);
		imageLoader= ImageLoader.getInstance();
		imageLoader.displayImage(Constant.appInfos.maintoplogo, mainLogoIcon);

	}

	/**
	 * Created with no Looper argument, so it binds to the creating thread's Looper and its
	 * branches run there, where they update views.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Reply to the IsBtcUser request sent from click(); on success the wallet and discount
			// entries are added and the grid is redrawn.
			if (msg.what == MSG) {
				try {
					// The reply payload in msg.obj is expected to be a JSON string with a boolean
					// Success field.
					JSONObject jsonObject = new JSONObject((String) msg.obj);
					if (jsonObject.getBoolean("Success")) {
						addActiveInfos();
						homeGridViewAdapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			// Poster list reply: the loading overlay is hidden and the pager filled.
			if (msg.what == 111131) {
				homeViewPagerLoadingView.setVisibility(View.GONE);
				viewPagerIndicator.setVisibility(View.VISIBLE);
				try {
					// The rotation tick is scheduled only on this success path; if parsing throws,
					// the catch shows one placeholder page and no tick is started.
					initViewPager(paserJsonString((String) msg.obj));
					viewPagerIndicator.setViewPager(gallery);
					myHandler.sendMessageDelayed(
							myHandler.obtainMessage(VIEWPAGER_MSG),
							viewpager_chage_time);
				} catch (JSONException e) {
					e.printStackTrace();
					ArrayList<ImagePath> imagePaths = new ArrayList<ImagePath>();
					imagePaths.add(placeholderImagePath());
					initViewPager(imagePaths);
					viewPagerIndicator.setViewPager(gallery);
				}
			}
			// Each tick advances one page and schedules the next, so rotation continues until
			// onDestroy removes pending messages.
			if (msg.what == VIEWPAGER_MSG) {
				changeViewPagerItem();
				myHandler.sendMessageDelayed(
						myHandler.obtainMessage(VIEWPAGER_MSG),
						viewpager_chage_time);
			}
			// Hides the indicator only if the grid adapter has not been created yet.
			if (msg.what == 11117) {
				if (homeGridViewAdapter == null) {
					viewPagerIndicator.setVisibility(View.GONE);
				}
			}
		};
	};

	/**
	 * Wraps around at the end: with 3 pages the positions go 0, 1, 2, 0.
	 */
	private void changeViewPagerItem() {
		int size = homeViewPagerAdapter.getCount();
		int position = gallery.getCurrentItem();
		if (position == size - 1) {
			gallery.setCurrentItem(0);
		} else {
			gallery.setCurrentItem(position + 1);
		}
	}

	/**
	 * A new adapter replaces the old one on each call; it is given the child fragment manager, so
	 * its page fragments are nested in this fragment.
	 */
	private void initViewPager(ArrayList<ImagePath> imagePaths) {
		homeViewPagerAdapter = new HomeViewPagerAdapter(
				getChildFragmentManager(), imagePaths);
		gallery.setAdapter(homeViewPagerAdapter);
	}

	/**
	 * A missing Success or PosterList key, or non-JSON input, throws JSONException to the caller,
	 * which falls back to the placeholder page.
	 */
	private ArrayList<ImagePath> paserJsonString(String jsonString)
			throws JSONException {
		ArrayList<ImagePath> imagePaths = new ArrayList<ImagePath>();
		JSONObject jsonObject = new JSONObject(jsonString);
		if (jsonObject.getBoolean("Success")) {

			// The anonymous TypeToken subclass keeps the generic List<ImagePath> type, which Gson
			// needs to build ImagePath elements.
			imagePaths = gson.fromJson(jsonObject.getString("PosterList"),
					new TypeToken<List<ImagePath>>() {
					}.getType());
		} else {
			// When Success is false the pager still gets one placeholder page, so the adapter is
			// never empty.
			imagePaths.add(placeholderImagePath());
		}
		return imagePaths;
	}

	/** The placeholder page: MobileType -1 with empty poster fields. */
	private static ImagePath placeholderImagePath() {
		ImagePath imagePath = new ImagePath();
		imagePath.MobileType = -1;
		imagePath.Poster = "";
		imagePath.PosterUrl = "";
		return imagePath;
	}

	/**
	 * Views are found in the activity's layout, not in the view from onCreateView, so the
	 * activity's layout must contain these ids.
	 */
	public void initView() {
		homeViewPagerLoadingView = getActivity().findViewById(
				R.id.home_view_pager_loading_view);
		// A clickable view consumes touches, so views under the loading overlay do not receive
		// them while posters load.
		homeViewPagerLoadingView.setClickable(true);
		searchTextView = (TextView) this.getActivity()
				.findViewById(R.id.search_tv);
		shoppingCart = (View) this.getActivity().findViewById(
				R.id.shopping_cart);
		gallery = (ViewPager) this.getActivity()
				.findViewById(R.id.home_viewpager);
		homeGridView = (GridView) this.getActivity()
				.findViewById(R.id.home_grid);
		viewPagerIndicator = (ViewPagerIndicator) this.getActivity()
				.findViewById(R.id.home_viewpager_indicator_1);
		clickListener = new MyOnClickListener();
		gson = new Gson();
		speakButton = (Button) this.getActivity().findViewById(R.id.speak_btn);
		connectView = (TextView) this.getActivity().findViewById(
				R.id.connect_view);
		connectView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the offline banner opens the system Wi-Fi settings.
				startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
			}
		});
	}

	/**
	 * 读取固定功能项,只保留设置中标记为插入的项
	 */
	private ArrayList<HomeNewInfo> getInfos() {
		// The preference default is true, so an entry with no stored key is shown; only an
		// explicit false hides it. If "insertion4" was never written, entry 4 appears.
		ArrayList<HomeNewInfo> infoss = new ArrayList<HomeNewInfo>();
		ArrayList<HomeNewInfo> infos = HomeNewConstant.getFixedInfos();
		for (int i = 0; i < infos.size(); i++) {
			HomeNewInfo info = infos.get(i);
			int id = info.getId();
			if (sharedPreferences
					.getBoolean(insert + id, true)) {
				// Reads the same key again, so the flag stored on each kept entry is always true.
				info.setInsert(sharedPreferences
						.getBoolean(insert + id, true));
				infoss.add(info);
			}

		}
		return infoss;
	}

	/**
	 * Ids 9 and 10 match the onItemClick cases that open CardTypeActivity and DalmeTraVirtue. New
	 * objects are made on each call and the fields keep the latest ones, which removeActivInfos
	 * removes.
	 */
	private void addActiveInfos() {
		infoActive = new HomeNewInfo();
		infoActive.setId(9);
		infoActive.setIcon(R.drawable.card_btn_back);
		infoActive.setName("消费钱包");
		infoActive.setIntroduction("余额充值");
		infos.add(infoActive);

		infoVip = new HomeNewInfo();
		infoVip.setId(10);
		infoVip.setIcon(R.drawable.virtue_ico);
		infoVip.setName("优惠点");
		infoVip.setIntroduction("商城增益");
		infos.add(infoVip);
		
		isAdd = true;
	}

	/**
	 * 判断是否在登录状态,未登录时跳转到登录界面
	 */
	private boolean toLogin(Intent intent) {
		// Reassigning the intent parameter changes only the local copy; the result is true when
		// the login screen was opened, so callers continue only on false.
		boolean flag = false;
		if (!Constant.dtnInfo.isLogoned()) {
			intent = new Intent(getActivity(), LoginNewActivity.class);
			startActivity(intent);
			flag = true;
		}
		return flag;

	}

	/**
	 * homeGridView的监听
	 */
	private class MyOnItemClickListener implements
			android.widget.AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The switch is on the entry's id, not its position, so filtering or reordering the
			// list does not change which screen an entry opens.
			HomeNewInfo info = infos.get(position);
			Intent intent = null;
			switch (info.getId()) {
			// Same login check as toLogin, written out inline.
			case 0:
				if (Constant.dtnInfo.isLogoned()) {
					Intent cvIntent = new Intent(getActivity(),
							CvActivity.class);
					startActivity(cvIntent);
				} else {
					intent = new Intent(getActivity(), LoginNewActivity.class);
					startActivity(intent);
				}
				break;
			case 1:
				// Id 1 opens nothing and only shows the not-yet-available toast.
				showToast();
				break;
			case 2:
				if (!toLogin(intent)) {
					intent = new Intent(getActivity(),
							MobileAddMoneyActivity.class);
					startActivity(intent);
				}
				break;
			case 3:
				if (!toLogin(intent)) {
					Intent intent1 = new Intent(getActivity(),
							TakeHongBaoActivity.class);
					startActivity(intent1);// start
				}
				break;
			case 4: {
				// Ids 4 and 8 open their booking screens without a login check.
				intent = new Intent(getActivity(), TrainsBookingActivity.class);
				startActivity(intent);
			}
				break;
			case 5: {
				if (!toLogin(intent)) {
					intent = new Intent(getActivity(),
							InviteFriendActivity.class);
					startActivity(intent);
				}
			}
				break;

			case 6:
			{
				if (!toLogin(intent)) {
					intent = new Intent(getActivity(), NewShakeActivity.class);
					startActivity(intent);
				}
			}
				break;
			case 7: {
				if (!toLogin(intent)) {
					Intent intent1 = new Intent(getActivity(),
							QandMoneyActivity.class);
					startActivity(intent1);
				}
			}
				break;
			case 8:
				intent = new Intent(getActivity(), AirTicketActivity.class);
				startActivity(intent);
				break;
			case 9: {
				if (!toLogin(intent)) {
					intent = new Intent(getActivity(), CardTypeActivity.class);
					startActivity(intent);
				}
			}
				break;
			case 10: {// 优惠点
				if (!toLogin(intent)) {
					intent = new Intent(getActivity(),
							DalmeTraVirtue.class);
					startActivity(intent);
				}

			}
				break;
			case 11:
			{
				if (!toLogin(intent)) {
					Intent intent1 = new Intent(getActivity(),
							DalmetraActiveCodeActivity.class);
					startActivity(intent1);
				}

			}
				break;
			case 12:
				// Ids 12 and 15 open a web page and a product page; any other id is ignored.
				ActivityUtil.toWebActivity(getActivity(),ServerApi.Tqm_Url());	
				break;
			case 15:
				ActivityUtil.toProductActivity(getActivity(), "3366568", false, null, null);
				break;
			default:
				break;
			}

		}

	}

	/**
	 * Width is 300 dp in pixels: at density 2.0 the dialog is 600 px wide.
	 */
	private void initDialog() {
		View v = getActivity().getLayoutInflater().inflate(
				R.layout.pop_capture_content, null);
		dialog = new Dialog(getActivity(), R.style.dialog);
		contentText = (TextView) v
				.findViewById(R.id.pop_capture_content_content);
		confirm = (Button) v.findViewById(R.id.pop_capture_content_confirm);
		cancel = (Button) v.findViewById(R.id.pop_capture_content_cancel);
		dialog.setContentView(v);
		dialog.getWindow().getAttributes().width = (int) (300 * getResources()
				.getDisplayMetrics().density);
		OnClickListener listener = new DialogBtnListener();
		confirm.setOnClickListener(listener);
		cancel.setOnClickListener(listener);
	}

	private void getYd() {
		HttpClientApiV1 httpClientApiV1 = HttpClientApiV1
				.getHttoClientApiV1Instance();
		RequestParams requestParams = new RequestParams();
		requestParams.put("nodecode", Constant.dtnInfo.getDtn());
		// The sign is the MD5 of the node code with a fixed suffix appended.
		requestParams.put("sign",
				MD5Util.MD5String(Constant.dtnInfo.getDtn() + "YOUR_SIGN_KEY"));
		requestParams.put("sid", "81120");
		httpClientApiV1.get(ServerApi.GET_YD_URL(), requestParams,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String content) {
						// The dialog is built on the first reply and reused after that.
						if (null == dialog) {
							initDialog();
						}
						try {
							JSONObject jsonObject = new JSONObject(content);
							// Status 0 shows the message with the amount on a second line; any
							// other status shows the message alone. After a JSON error the dialog
							// still opens with its earlier text.
							if (jsonObject.getInt("Status") == 0) {
								contentText.setText(jsonObject
										.getString("Message")
										+ "\n"
										+ jsonObject.getString("Amount"));
							} else {
								contentText.setText(jsonObject
										.getString("Message"));
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
						dialog.show();
					}

					@Override
					public void onFailure(Throwable error, String content) {
						// A failed request is only logged; no dialog appears.
						Log.e("TAG", "" + content);
						super.onFailure(error, content);
					}

				});
	}

	private class DialogBtnListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Both buttons only dismiss the dialog.
			switch (v.getId()) {
			case R.id.pop_capture_content_cancel:
				dialog.dismiss();
				break;
			case R.id.pop_capture_content_confirm:
				dialog.dismiss();
				break;
			}

		}

	}

	/**
	 * 搜索、语音和扫码按钮的点击监听
	 */

	private class MyOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.search_tv:
				Intent intent = new Intent(getActivity(), SearchActivity.class);
				startActivity(intent);
				break;
			case R.id.speak_btn:
				// Opens the same search screen as the search field, with speak_search set to true.
				intent = new Intent();
				intent.setClass(getActivity(), SearchActivity.class);
				intent.putExtra("speak_search", true);
				startActivity(intent);
				break;
			case R.id.shopping_cart:
				intent = new Intent(getActivity(), CaptureActivity.class);
				intent.putExtra("requestCode", 23);
				// The value 23 is sent both as an extra and as the request code.
				startActivityForResult(intent, 23);
				break;
			}

		}

	}

	/**
	 * 首页gridview的适配器
	 */

	private class HomeGridViewAdapter extends BaseAdapter {

		/**
		 * Holds the entry of the row most recently bound.
		 */
		private HomeNewInfo info;

		@Override
		public int getCount() {
			return infos.size();
		}

		@Override
		public Object getItem(int position) {
			return infos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			info = infos.get(position);
			// A new row view is inflated on every call.
			View view = getActivity().getLayoutInflater().inflate(
					R.layout.home_gridview_item, null);
			ImageView icon = (ImageView) view.findViewById(R.id.home_grid_icon);
			TextView name = (TextView) view.findViewById(R.id.home_grid_name);
			name.setText(info.getName());
			// For an empty or failing logo URI the loader falls back to the item's local icon, the
			// same resource set directly just above.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(info.getIcon()).showImageOnFail(info.getIcon())
					.cacheInMemory().cacheOnDisc()
					.bitmapConfig(Bitmap.Config.RGB_565)
					.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
			// The local icon shows at once while the loader fetches the logo.
			icon.setImageResource(info.getIcon());
			imageLoader.displayImage(info.getLogo(), icon, options);
			
			return view;

		}
	}

	/**
	 * 功能未开放的统一提示
	 */
	private void showToast() {
		Toast.makeText(getActivity(), "此功能暂未开放,敬请期待", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each branch needs matching request and result codes: 11134 forwards the getTrains extra
		// to train booking and 11131 forwards it to air tickets.
		if (requestCode == 11134 && resultCode == 11134) {
			Intent intent = new Intent(getActivity(),
					TrainsBookingActivity.class);
			intent.putExtra("getTrains", data.getStringExtra("getTrains"));
			startActivity(intent);
		}
		if (requestCode == 11131 && resultCode == 11131) {
			Intent intent = new Intent(getActivity(), AirTicketActivity.class);
			intent.putExtra("getTrains", data.getStringExtra("getTrains"));
			startActivity(intent);
		}
		if (requestCode == 11125 && resultCode == 11125) {
			// The qsv extra holds JSON whose QSVBalance is passed on as a double; malformed JSON
			// is logged and no screen opens.
			String jsonString = data.getStringExtra("qsv");
			try {
				JSONObject jsonObject = new JSONObject(jsonString);
				Intent intent = new Intent(getActivity(), AgentTopupCv.class);
				intent.putExtra("balance", jsonObject.getDouble("QSVBalance"));
				startActivity(intent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Casts the host to HomeNewActivity, so any other host throws ClassCastException; registering
	 * here routes the activity's calls to click().
	 */
	@Override
	public void onAttach(Activity activity) {
		((HomeNewActivity) activity).setCustomListener((this));

		super.onAttach(activity);
	}

	/**
	 * Logged in with no extras added: sends IsBtcUser with the node code, and the reply arrives as
	 * message MSG. Logged out with extras present: removes them and redraws. Otherwise nothing
	 * happens.
	 */
	@Override
	public void click() {
		if (Constant.dtnInfo.isLogoned()) {
			if(!isAdd){
				if (null == params) {
					params = new HashMap<String, Object>();
				}
				// Cleared so no key from an earlier request carries over.
				params.clear();
				params.put("dtn", Constant.dtnInfo.getDtn());
				params.put("auth", "test");
				HttpClientV2ForSoap.funtion(myHandler, ServerApi.dmtUrl(),
						params, "IsBtcUser", "IsBtcUserResult",
						"http://tempuri.org/", MSG);
		    }
		} else {
			if (isAdd) {
				removeActivInfos();
				homeGridViewAdapter.notifyDataSetChanged();
			}

		}

	}
}
