package cn.p.dtn.dmtstores;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import cn.com.caltalia.R;
import cn.com.dalmetra.ui.DalmeTraVirtue;
import cn.com.dalmetra.ui.MessageCenterActivity;
import cn.com.dalmetra.ui.MyPayBanActivity;
import cn.com.dalmetra.ui.UserDetailActivity;
import cn.com.dalmetra.utils.ImageLoadApiV1;
import cn.com.dalmetra.utils.PayUtil;
import cn.com.dalmetra.utils.ServerApi;

import p.cn.constant.Constant;
import p.cn.insertion.activity.InsertionsActivity;
import p.cn.shake.ShakeHistoryActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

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
			{ R.id.my_coupons, DalmeTraVirtue.class },
			{ R.id.consume_property_dll, UserDetailActivity.class } };
	/** "我的"里先取数据再打开页面的行：钱包、我的收益、我的金豆（摇奖记录）。 */
	private static final int[] MY_FETCH_ROWS = { R.id.my_property_LL, R.id.my_present_ll,
			R.id.txt_User_My_Jin_Dou };

	private CustomListener customListener;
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
		for (int row : MY_FETCH_ROWS) {
			findViewById(row).setOnClickListener(this);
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
		default:
			return null;
		}
	}

	@Override
	public void onClick(View v) {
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
		switch (v.getId()) {
		case R.id.my_property_LL: // 钱包：先取第一页收支明细
			fetch(new Intent().putExtra("hisType", 0).putExtra("pageIndex", 1), 1116);
			break;
		case R.id.my_present_ll: // 我的收益：先取到今天的收益和资产总额
			fetch(new Intent().putExtra("time", new SimpleDateFormat("yyyy-M-d").format(new Date())), 705);
			break;
		case R.id.txt_User_My_Jin_Dou: // 我的金豆：先取本月摇奖记录
			fetch(new Intent().putExtra("date", new SimpleDateFormat("yyyy-M").format(new Date())), 104);
			break;
		}
	}

	/** 登录后经 NetWorkActivity 取数据，结果到了在 onActivityResult 里打开页面。 */
	private void fetch(Intent intent, int code) {
		if (!Constant.dtnInfo.isLogoned()) {
			startActivity(new Intent(this, LoginNewActivity.class));
			return;
		}
		startActivityForResult(intent.setClass(this, NetWorkActivity.class).putExtra("requestCode", code), code);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1116 && resultCode == 1116) {
			startActivity(new Intent(this, BalnDetaiActivity.class).putExtra("JsonUserBaln",
					data.getStringExtra("UserBaln")));
		} else if (requestCode == 705 && resultCode == 705) {
			startActivity(new Intent(this, MyPayBanActivity.class).putExtra("orderBan", data.getStringExtra("OrderBan")));
		} else if (requestCode == 104 && resultCode == 104) {
			startActivity(new Intent(this, ShakeHistoryActivity.class).putExtra("GetShakeHistory",
					data.getStringExtra("GetShakeHistory")));
		}
	}
}
