/*
 * Main screen with five bottom tabs, of which tabs 1 to 3 hold fragments and tabs 4 and 5 show the
 * "my" and "more" panels. onCreate sets up crash reporting, the image loader, auto-login and a
 * background config fetch, then hooks every tab and row view to onClick. The current tab lives in
 * Constant.tabNumber, so other screens can change it and onResume reapplies it through showTab.
 * "My" rows take one of three paths: open a page directly, fetch through SOAP and reply into
 * rowHandler, or fetch through NetWorkActivity. In the last case the request code chosen in
 * onClick is matched again in onActivityResult.
 */
package cn.p.dtn.dmtstores;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.caltalia.R;
import cn.com.dalmetra.broadcast.ExceptionService;
import cn.com.dalmetra.entity.AppInfos;
import cn.com.dalmetra.entity.RefreshUpdate;
import cn.com.dalmetra.http.HttpClientV2ForSoap;
import cn.com.dalmetra.ui.AllOrderActivity;
import cn.com.dalmetra.ui.AllshopActivity;
import cn.com.dalmetra.ui.AuthActivity;
import cn.com.dalmetra.ui.DalmeTraVirtue;
import cn.com.dalmetra.ui.ExitActivity;
import cn.com.dalmetra.ui.FeedbackActivity;
import cn.com.dalmetra.ui.HomeFragment;
import cn.com.dalmetra.ui.InvitegetShop;
import cn.com.dalmetra.ui.MessageCenterActivity;
import cn.com.dalmetra.ui.MyOrderActivity;
import cn.com.dalmetra.ui.MyPayBanActivity;
import cn.com.dalmetra.ui.OilCardActivity;
import cn.com.dalmetra.ui.PasswordLoginActivity;
import cn.com.dalmetra.ui.UserDetailActivity;
import cn.com.dalmetra.utils.ImageLoadApiV1;
import cn.com.dalmetra.utils.PayUtil;
import cn.com.dalmetra.utils.ServerApi;
import cn.com.n2013.classification.ClassificationFragment;

import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import p.cn.MD5.MD5Util;
import p.cn.app.upgrade.LoadApp1;
import p.cn.app.upgrade.UpdateVersion;
import p.cn.constant.Constant;
import p.cn.entity.AddressInfo;
import p.cn.insertion.activity.InsertionsActivity;
import p.cn.product.car.activity.ProductCarQueryActivity;
import p.cn.shake.ShakeHistoryActivity;
import p.cn.webservice.GetConstantProducts;
import p.cn.webservice.GetFavoriteShops;
import p.cn.webservice.GetAppConfig;

/**
 * 主界面：底部五个标签（首页、分类、购物车、我的、更多）。
 */
public class HomeNewActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * Callback run at the end of every onResume once one has been set through setCustomListener.
	 */
	public interface CustomListener {
		void click();
	}

	/**
	 * Assigned in onCreate and cleared in onDestroy only while it still points at this instance,
	 * so a newer instance created before the old one is destroyed keeps its reference.
	 */
	private static HomeNewActivity intance;

	/**
	 * Order matters: index i is tab number i + 1 in showTab and onClick, and its fragment tag is
	 * "tab" + (i + 1).
	 */
	private static final int[] TABS = { R.id.tab_dmt, R.id.tab_friends, R.id.tab_assets_report,
			R.id.tab_settings, R.id.tab_more };

	/** "更多"和"我的"标签里的行，点击打开对应的页面；"我的"里的页面要先登录。 */
	private static final Object[][] MORE_ROWS = {
			{ R.id.home_more_guanfang, OfficialInfoActivity.class },
			{ R.id.home_more_security, SafeAndSecretActivity.class },
			{ R.id.home_more_study, StudyActivity.class },
			{ R.id.home_more_chajian, InsertionsActivity.class },
			{ R.id.home_more_yijian, FeedbackActivity.class },
			{ R.id.about_netW, AboutDMTActivity.class },
			{ R.id.home_more_exit, ExitActivity.class } };
	/**
	 * Each row is a view id paired with an activity class; onClick opens the class when logged in
	 * and LoginNewActivity otherwise.
	 */
	private static final Object[][] MY_ROWS = {
			{ R.id.setting_user, MyInfoActivity.class },
			{ R.id.my_message_center, MessageCenterActivity.class },
			{ R.id.user_auth_ico, AuthActivity.class },
			{ R.id.setting_my_all_orders, AllOrderActivity.class },
			{ R.id.setting_order_item, MyOrderActivity.class },
			{ R.id.my_oil_card_order, OilCardActivity.class },
			{ R.id.my_all_shop, AllshopActivity.class },
			{ R.id.my_shop_card, MyShopActivity.class },
			{ R.id.my_invite_shop, InvitegetShop.class },
			{ R.id.my_coupons, DalmeTraVirtue.class },
			{ R.id.consume_property_dll, UserDetailActivity.class },
			{ R.id.setting_like_product, ProductsActivity.class },
			{ R.id.setting_collection_shop, ShopsActivity.class } };
	/** "我的"里先取数据再打开页面的行：收货地址、钱包、我的收益、我的金豆（摇奖记录）。 */
	private static final int[] MY_FETCH_ROWS = { R.id.my_all_address, R.id.my_property_LL, R.id.my_present_ll,
			R.id.txt_User_My_Jin_Dou };

	/**
	 * Set from outside through setCustomListener; null means onResume skips the callback.
	 */
	private CustomListener customListener;
	/** 先取第一页的"我的"行：我的店铺、收藏的商品 (60) 和店铺 (41)，取到后带着它打开列表。 */
	private Handler rowHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.what is the tag that came with the request: R.id.my_all_shop for the SOAP shop
			// call, and 60 or 41 for the product and shop favourites; any other value is treated
			// as an error text in msg.obj and shown as a toast.
			if (msg.what == R.id.my_all_shop) {
				startActivity(new Intent(HomeNewActivity.this, AllshopActivity.class).putExtra("shops",
						(String) msg.obj));
			} else if (msg.what == 60) {
				startActivity(new Intent(HomeNewActivity.this, ProductsActivity.class).putExtra("products",
						(String) msg.obj));
			} else if (msg.what == 41) {
				startActivity(new Intent(HomeNewActivity.this, ShopsActivity.class).putExtra("shops",
						(String) msg.obj).putExtra("searchWord", "我收藏的店铺"));
			} else {
				Toast.makeText(HomeNewActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
			}
		}
	};
	private View moreView;
	private View myView;

	/**
	 * Returns null before the first onCreate and after the live instance has been destroyed.
	 */
	public static HomeNewActivity getIntance() {
		return intance;
	}

	public void setCustomListener(CustomListener customListener) {
		this.customListener = customListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_new);
		intance = this;
		// Registration lets onEvent(RefreshUpdate) receive upgrade requests; onDestroy unregisters
		// it.
		EventBus.getDefault().register(this);
		// 程序崩溃时上传错误报告（重新打开时换掉上次装的，不叠加）
		Thread.UncaughtExceptionHandler next = Thread.getDefaultUncaughtExceptionHandler();
		// The application context is used so the process-wide handler does not hold on to this
		// activity.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(getApplicationContext(),
				next instanceof CrashHandler ? ((CrashHandler) next).next : next));
		// 读取保存的服务器模式；图片加载器要在首页直接用 ImageLoader 之前初始化
		ServerApi.getModel(this);
		ImageLoadApiV1.getIntance(this);
		// Logs in only when saved credentials and the autoLogin flag exist and nobody is logged in
		// yet.
		LoginNewActivity.autoLogin(this);
		// 应用配置：GetConfig 是阻塞调用，在子线程里取
		new Thread() {
			@Override
			public void run() {
				// An empty reply leaves Constant.appInfos as it was; InviteFriendActivity later
				// reads the invite title and URL from that object.
				String config = GetAppConfig.getRemoteInfo("");
				if (config.length() > 0) {
					Constant.appInfos = new Gson().fromJson(config, AppInfos.class);
				}
			}
		}.start();
		// 设了手势密码时先解锁
		if (getSharedPreferences("locusPassWord", MODE_PRIVATE).getString("password", null) != null) {
			// The unlock screen opens on top, but the rest of onCreate still runs so the tabs are
			// ready underneath it.
			startActivity(new Intent(this, PasswordLoginActivity.class));
		}
		for (int tab : TABS) {
			findViewById(tab).setOnClickListener(this);
		}
		moreView = findViewById(R.id.lome_more);
		myView = findViewById(R.id.myinfo);
		for (Object[] row : MORE_ROWS) {
			findViewById((Integer) row[0]).setOnClickListener(this);
		}
		for (Object[] row : MY_ROWS) {
			findViewById((Integer) row[0]).setOnClickListener(this);
		}
		// These ids are handled by the switch in onClick rather than by the row tables.
		for (int row : MY_FETCH_ROWS) {
			findViewById(row).setOnClickListener(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 其它页面可以改 Constant.tabNumber 来决定回到哪个标签
		showTab(Constant.tabNumber);
		// Runs after showTab, so the listener sees the tab already restored.
		if (customListener != null) {
			customListener.click();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering pairs with the registration in onCreate, so a destroyed activity no longer
		// receives events.
		EventBus.getDefault().unregister(this);
		if (intance == this) {
			intance = null;
		}
	}

	/** 关于我们里点了"立即升级"：取新版本的下载地址，在后台下载。 */
	public void onEvent(RefreshUpdate event) {
		UpdateVersion.function(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Only reply code 93 is handled; its JSON carries UpdateUrl, which LoadApp1
				// downloads. A malformed reply is printed and nothing is downloaded.
				if (msg.what == 93) {
					try {
						new LoadApp1(HomeNewActivity.this).execute(new JSONObject((String) msg.obj).getString("UpdateUrl"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}, getResources().getString(R.string.version_delevop));
	}

	/** 显示第 number 个标签（1 首页 … 5 更多）。 */
	private void showTab(int number) {
		// Stored first so that returning from another activity reopens this same tab.
		Constant.tabNumber = number;
		for (int i = 0; i < TABS.length; i++) {
			// Example: number 3 selects only TABS[2]; every other tab is deselected.
			findViewById(TABS[i]).setSelected(i == number - 1);
		}
		// The two panels are plain views, not fragments, so they are toggled here while the
		// fragments are handled below.
		moreView.setVisibility(number == 5 ? View.VISIBLE : View.GONE);
		myView.setVisibility(number == 4 ? View.VISIBLE : View.GONE);
		// When logged in, the cached name and balance are shown at once, then getUserInfo
		// refreshes them and the user row is redrawn on USER_INFO.
		if (number == 4 && Constant.dtnInfo.isLogoned()) {
			showUser();
			LoginNewActivity.getUserInfo(new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == LoginNewActivity.USER_INFO) {
						showUser(); // 付款、充值之后余额已变
					}
				}
			});
		} else if (number == 4) {
			((TextView) findViewById(R.id.setting_user_name)).setText("登录 / 注册");
			((TextView) findViewById(R.id.setting_user_moneny)).setText("");
		}
		// Fragments are created lazily and looked up by tag. Example: the first showTab(2) adds a
		// ClassificationFragment as "tab2" and hides "tab1"; a later showTab(1) shows "tab1" and
		// hides "tab2". For tabs 4 and 5 tabFragment gives null, so every existing fragment is
		// only hidden.
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		for (int i = 1; i <= TABS.length; i++) {
			Fragment fragment = getSupportFragmentManager().findFragmentByTag("tab" + i);
			if (fragment == null && i == number && (fragment = tabFragment(i)) != null) {
				transaction.add(R.id.home_activity_pager, fragment, "tab" + i);
			} else if (fragment != null && i == number) {
				transaction.show(fragment);
			} else if (fragment != null) {
				transaction.hide(fragment);
			}
		}
		// This commit does not throw if state has already been saved, which matters because
		// showTab runs from onResume and from clicks.
		transaction.commitAllowingStateLoss();
	}

	/**
	 * Reads only the cached Constant.dtnInfo, with the balance formatted by
	 * PayUtil.formatTwoValue.
	 */
	private void showUser() {
		((TextView) findViewById(R.id.setting_user_name)).setText(Constant.dtnInfo.getName());
		((TextView) findViewById(R.id.setting_user_moneny)).setText("余额："
				+ PayUtil.formatTwoValue(Constant.dtnInfo.getUserBalance()));
	}

	/** 标签的页面；没有页面的标签返回 null。 */
	private Fragment tabFragment(int number) {
		// Tabs 4, 5 and any other number get no fragment.
		switch (number) {
		case 1:
			return new HomeFragment();
		case 2:
			return new ClassificationFragment();
		case 3:
			return new ShoppingCartFragment();
		default:
			return null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 首页扫描（HomeFragment 的请求 23）得到卡号：在服务器上查这张卡，再显示它
		if ((requestCode & 0xffff) == 23 && resultCode == RESULT_OK) {
			startActivityForResult(new Intent(this, NetWorkActivity.class).putExtra("requestCode", 23)
					.putExtra("cardNo", data.getStringExtra("result")), 23);
		} else if (requestCode == 23 && resultCode == 23 && data.getStringExtra("list").matches("\\[\\s*\\]")) {
			// A "list" extra that is an empty JSON array, even with whitespace inside, means no
			// such card.
			Toast.makeText(this, "没有找到这张卡", Toast.LENGTH_SHORT).show(); // 服务器上没有这个卡号
		} else if (requestCode == 23 && resultCode == 23) {
			startActivity(new Intent(this, ProductCarQueryActivity.class).putExtra("list",
					data.getStringExtra("list")));
		} else if (requestCode == 11119 && resultCode == 11119) {
			// "我的"里的收货地址：先取地址列表
			try {
				// On a parse failure the raw reply text is shown instead of the address page.
				ActivityUtil.isEdit = false;
				startActivity(new Intent(this, AddressManagerActivity.class).putExtra("addressList",
						AddressInfo.list(data.getStringExtra("addressList"), Constant.dtnInfo.getDtn())));
			} catch (JSONException e) {
				Toast.makeText(this, data.getStringExtra("addressList"), Toast.LENGTH_SHORT).show();
			}
		} else if (requestCode == 1116 && resultCode == 1116) {
			// Each of the following codes equals the one passed to fetch in onClick (1116 wallet,
			// 705 earnings, 104 shake history); both the request and result codes must match.
			startActivity(new Intent(this, BalnDetaiActivity.class).putExtra("JsonUserBaln",
					data.getStringExtra("UserBaln")));
		} else if (requestCode == 705 && resultCode == 705) {
			startActivity(new Intent(this, MyPayBanActivity.class).putExtra("orderBan", data.getStringExtra("OrderBan")));
		} else if (requestCode == 104 && resultCode == 104) {
			startActivity(new Intent(this, ShakeHistoryActivity.class).putExtra("GetShakeHistory",
					data.getStringExtra("GetShakeHistory")));
		}
	}

	/** 未捕获的异常：启动 ExceptionService 上传错误报告，再交给原来的处理。 */
	private static class CrashHandler implements Thread.UncaughtExceptionHandler {
		private final Context context;
		/**
		 * The handler that was the default before; onCreate reads it to avoid stacking
		 * CrashHandlers.
		 */
		private final Thread.UncaughtExceptionHandler next;

		CrashHandler(Context context, Thread.UncaughtExceptionHandler next) {
			this.context = context;
			this.next = next;
		}

		@Override
		public void uncaughtException(Thread thread, Throwable e) {
			StringWriter trace = new StringWriter();
			// The full stack trace goes to ExceptionService as "message"; afterwards the crash is
			// passed on, so normal crash handling still follows unless next is null.
			e.printStackTrace(new PrintWriter(trace));
			context.startService(new Intent(context, ExceptionService.class).putExtra("message",
					trace.toString()));
			if (next != null) {
				next.uncaughtException(thread, e);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// When logged out, the first three cases break out instead of returning, so the MY_ROWS
		// loop below opens LoginNewActivity for them.
		switch (v.getId()) {
		case R.id.my_all_shop: // 先取我的店铺
			if (Constant.dtnInfo.isLogoned()) {
				String dtn = Constant.dtnInfo.getDtn();
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("dtn", dtn);
				params.put("pageIndex", 1);
				params.put("clientId", 1);
				// The key is the MD5 of dtn followed by uniqueStr; the last argument,
				// R.id.my_all_shop, returns as msg.what in rowHandler.
				params.put("key", MD5Util.MD5String(dtn + Constant.dtnInfo.getUniqueStr()));
				params.put("uniqueStr", Constant.dtnInfo.getUniqueStr());
				HttpClientV2ForSoap.funtion(rowHandler, ServerApi.dmtUrl(), params, "GetShopsBycode",
						"GetShopsBycodeResult", "http://tempuri.org/", R.id.my_all_shop);
				return;
			}
			break;
		case R.id.setting_like_product: // 收藏的商品：先取第一页
			if (Constant.dtnInfo.isLogoned()) {
				GetConstantProducts.getJSONString(rowHandler, 1);
				return;
			}
			break;
		case R.id.setting_collection_shop: // 收藏的店铺：先取第一页
			if (Constant.dtnInfo.isLogoned()) {
				// This row reads uniqueStr from the "uniqueString" preferences (default "") rather
				// than from Constant.dtnInfo.
				String uniqueStr = getSharedPreferences("uniqueString", MODE_PRIVATE).getString("uniqueString", "");
				GetFavoriteShops.function(rowHandler, Constant.dtnInfo.getDtn(), 1,
						MD5Util.MD5Key(Constant.dtnInfo.getKey(), uniqueStr), uniqueStr);
				return;
			}
			break;
		case R.id.my_all_address: // 收货地址：先取地址列表
			fetch(new Intent(), 11119);
			return;
		case R.id.my_property_LL: // 钱包：先取第一页收支明细
			fetch(new Intent().putExtra("hisType", 0).putExtra("pageIndex", 1), 1116);
			return;
		case R.id.my_present_ll: // 我的收益：先取到今天的收益和资产总额
			// The "yyyy-M-d" pattern gives no zero padding on month or day; the jin dou row below
			// sends only year and month.
			fetch(new Intent().putExtra("time", new SimpleDateFormat("yyyy-M-d").format(new Date())), 705);
			return;
		case R.id.txt_User_My_Jin_Dou: // 我的金豆：先取本月摇奖记录
			fetch(new Intent().putExtra("date", new SimpleDateFormat("yyyy-M").format(new Date())), 104);
			return;
		}
		// Reached by every click the switch did not return from: more-panel rows, my-panel rows
		// and tabs.
		for (Object[] row : MORE_ROWS) {
			if ((Integer) row[0] == v.getId()) {
				startActivity(new Intent(this, (Class<?>) row[1]));
			}
		}
		for (Object[] row : MY_ROWS) {
			if ((Integer) row[0] == v.getId()) {
				startActivity(new Intent(this, Constant.dtnInfo.isLogoned() ? (Class<?>) row[1]
						: LoginNewActivity.class));
			}
		}
		// Matching is by index, so TABS[i] becomes tab number i + 1.
		for (int i = 0; i < TABS.length; i++) {
			if (TABS[i] == v.getId()) {
				showTab(i + 1);
			}
		}
	}

	/** 分类标签上，返回键先关掉第三级分类，再收起右栏。 */
	@Override
	public void onBackPressed() {
		// Back first closes the third-level category, then the sliding menu, and only when neither
		// is open does it leave the activity.
		Fragment fragment = getSupportFragmentManager().findFragmentByTag("tab2");
		if (Constant.tabNumber == 2 && fragment instanceof ClassificationFragment) {
			ClassificationFragment classification = (ClassificationFragment) fragment;
			if (classification.childIsAdd()) {
				classification.detachChild();
				return;
			}
			if (classification.isOpen()) {
				classification.closeSlidingMenu();
				return;
			}
		}
		super.onBackPressed();
	}

	/** 登录后经 NetWorkActivity 取数据，结果到了在 onActivityResult 里打开页面。 */
	private void fetch(Intent intent, int code) {
		// When logged out the user is sent to login and nothing is fetched; otherwise the
		// "requestCode" extra equals the activity request code, so onActivityResult can match both
		// codes.
		if (!Constant.dtnInfo.isLogoned()) {
			startActivity(new Intent(this, LoginNewActivity.class));
			return;
		}
		startActivityForResult(intent.setClass(this, NetWorkActivity.class).putExtra("requestCode", code), code);
	}
}
