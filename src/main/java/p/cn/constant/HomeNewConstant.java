/*
 * Builds the fixed home-grid entries from four parallel arrays, one entry per index.
 */
package p.cn.constant;

import cn.com.caltalia.R;

import java.util.ArrayList;

/**
 * 首页九宫格的固定功能(插件), id 对应 HomeFragment 里的点击分支
 */
public class HomeNewConstant {

	/**
	 * IDS, NAMES, INTRODUCTIONS and ICONS are matched by index and must have equal lengths for the
	 * loop over IDS.length; ids are not positions, so index 4 (机票) carries id 8.
	 */
	private static final int[] IDS = { 0, 2, 3, 4, 8, 5, 6, 7, 1, 11, 12, 15 };
	private static final String[] NAMES = { "CV充值", "话费充值", "领取红包", "火车票", "机票",
			"邀请好友", "摇一摇", "Q币充值", "游戏充值", "激活码", "提取码", "加油卡" };
	private static final String[] INTRODUCTIONS = { "为账户充值CV", "手机话费在线充值", "每天领取红包",
			"火车票查询预订", "机票查询预订", "邀请好友一起购物", "摇一摇领优点", "QQ币充值",
			"游戏点卡充值", "使用激活码", "提取码查询", "加油卡充值" };
	private static final int[] ICONS = { R.drawable.cv_recharge_icon, R.drawable.hua_fei_chong_zhi,
			R.drawable.make_money_ico, R.drawable.railway_ticket_order, R.drawable.jipiao_ico,
			R.drawable.friend, R.drawable.icon_yaoyao, R.drawable.qbi_ico, R.drawable.game_money,
			R.drawable.active_code_ico, R.drawable.tqm_ico, R.drawable.oil_card_icon };

	/** 每次返回新的列表, 调用者可以修改其中的 insert */
	public static ArrayList<HomeNewInfo> getFixedInfos() {
		ArrayList<HomeNewInfo> infos = new ArrayList<HomeNewInfo>();
		for (int i = 0; i < IDS.length; i++) {
			HomeNewInfo info = new HomeNewInfo();
			info.setId(IDS[i]);
			info.setName(NAMES[i]);
			info.setIntroduction(INTRODUCTIONS[i]);
			info.setIcon(ICONS[i]);
			// Every fixed entry starts with insert set to true.
			info.setInsert(true);
			infos.add(info);
		}
		return infos;
	}
}
