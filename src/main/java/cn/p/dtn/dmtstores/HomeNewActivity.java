package cn.p.dtn.dmtstores;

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
import cn.com.dalmetra.ui.MessageCenterActivity;
import cn.com.dalmetra.utils.ImageLoadApiV1;
import cn.com.dalmetra.utils.PayUtil;
import cn.com.dalmetra.utils.ServerApi;
import cn.com.n2013.classification.ClassificationFragment;

import p.cn.MD5.MD5Util;
import p.cn.constant.Constant;
import p.cn.insertion.activity.InsertionsActivity;
import p.cn.webservice.GetConstantProducts;
import p.cn.webservice.GetFavoriteShops;

/**
 * 主界面：底部五个标签（首页、分类、购物车、我的、更多）。
 */
public class HomeNewActivity extends FragmentActivity implements View.OnClickListener {

	public interface CustomListener {
		void click();
	}

	private static HomeNewActivity intance;

	private static final int[] TABS = { R.id.tab_dmt, R.id.tab_friends, R.id.tab_assets_report,
			R.id.tab_settings, R.id.tab_more };

	/** "更多"和"我的"标签里的行，点击打开对应的页面；"我的"里的页面要先登录。 */
	private static final Object[][] MORE_ROWS = {
			{ R.id.home_more_guanfang, OfficialInfoActivity.class },
			{ R.id.home_more_security, SafeAndSecretActivity.class },
			{ R.id.home_more_study, StudyActivity.class },
			{ R.id.home_more_chajian, InsertionsActivity.class } };
	private static final Object[][] MY_ROWS = {
			{ R.id.setting_user, MyInfoActivity.class },
			{ R.id.my_message_center, MessageCenterActivity.class },
			{ R.id.setting_like_product, ProductsActivity.class },
			{ R.id.setting_collection_shop, ShopsActivity.class } };

	private CustomListener customListener;

	/** 收藏的商品 (60) 和店铺 (41) 的第一页到了，带着它打开列表。 */
	private Handler rowHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 60) {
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
		// 读取保存的服务器模式；图片加载器要在首页直接用 ImageLoader 之前初始化
		ServerApi.getModel(this);
		ImageLoadApiV1.getIntance(this);
		LoginNewActivity.autoLogin(this);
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
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 其它页面可以改 Constant.tabNumber 来决定回到哪个标签
		showTab(Constant.tabNumber);
		if (customListener != null) {
			customListener.click();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (intance == this) {
			intance = null;
		}
	}

	/** 显示第 number 个标签（1 首页 … 5 更多）。 */
	private void showTab(int number) {
		Constant.tabNumber = number;
		for (int i = 0; i < TABS.length; i++) {
			findViewById(TABS[i]).setSelected(i == number - 1);
		}
		moreView.setVisibility(number == 5 ? View.VISIBLE : View.GONE);
		myView.setVisibility(number == 4 ? View.VISIBLE : View.GONE);
		if (number == 4 && Constant.dtnInfo.isLogoned()) {
			((TextView) findViewById(R.id.setting_user_name)).setText(Constant.dtnInfo.getName());
			((TextView) findViewById(R.id.setting_user_moneny)).setText("余额："
					+ PayUtil.formatTwoValue(Constant.dtnInfo.getUserBalance()));
		}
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
		transaction.commitAllowingStateLoss();
	}

	/** 标签的页面；没有页面的标签返回 null。 */
	private Fragment tabFragment(int number) {
		switch (number) {
		case 2:
			return new ClassificationFragment();
		default:
			return null;
		}
	}

	@Override
	public void onClick(View v) {
		// 收藏的商品和店铺：先取第一页再打开
		if (Constant.dtnInfo.isLogoned() && v.getId() == R.id.setting_like_product) {
			GetConstantProducts.getJSONString(rowHandler, 1);
			return;
		}
		if (Constant.dtnInfo.isLogoned() && v.getId() == R.id.setting_collection_shop) {
			String uniqueStr = getSharedPreferences("uniqueString", MODE_PRIVATE).getString("uniqueString", "");
			GetFavoriteShops.function(rowHandler, Constant.dtnInfo.getDtn(), 1,
					MD5Util.MD5Key(Constant.dtnInfo.getKey(), uniqueStr), uniqueStr);
			return;
		}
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
		for (int i = 0; i < TABS.length; i++) {
			if (TABS[i] == v.getId()) {
				showTab(i + 1);
			}
		}
	}

	/** 分类标签上，返回键先关掉第三级分类，再收起右栏。 */
	@Override
	public void onBackPressed() {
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
}
