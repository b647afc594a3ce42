/*
 * Holds process-wide static state that screens use to hand data and flags to each other:
 * per-screen boolean flags, cached product, order, cart, shop and address data, paging positions,
 * and lists of open activities grouped by flow. Every field is public and mutable. Values last as
 * long as the process, so they survive moving between activities but not a restart.
 */
package cn.p.dtn.dmtstores;

import android.app.Activity;

import cn.com.caltalia.R;
import cn.com.dalmetra.entity.Pas;
import cn.com.dalmetra.entity.RailwayTicket;

import java.util.ArrayList;

import p.cn.entity.AddressInfo;
import p.cn.entity.Brand;
import p.cn.entity.EvaluateNum;
import p.cn.entity.OrderInfo;
import p.cn.entity.ProductInfo;
import p.cn.entity.Shop;
import p.cn.entity.ShoppingCartProductInfo;

public class ActivityUtil {

	// 获取全部订单flag
	public static boolean getAllOrders = false;
	public static boolean auth_is_ok = false;
	public static int editAddressPosition;
	public static boolean productActivity = false;
	// 商品json和跳转onActivityResult回来的requestCode，商品不是缓存这次运行的商品数据
	public static String productJSONString = null;

	public static String productOtherJSONString = null;

	/**
	 * -1 marks that no request code has been stored yet; productBuyActivityRequestCode uses the
	 * same convention.
	 */
	public static int productActivityRequestCode = -1;

	public static boolean productBuyActivity = false;
	public static int productBuyActivityRequestCode = -1;

	public static ProductInfo product = null;

	/* 下单页 */
	public static boolean orderActivity;
	public static AddressInfo addressInfo;
	public static OrderInfo orderInfo;

	/* 购物车页 */
	public static boolean shoppingCarActivity = false;

	/**
	 * Unlike addressInfos and the hot lists, this starts as null, so readers must handle null
	 * before the first assignment.
	 */
	public static ArrayList<ShoppingCartProductInfo> shoppingCarProducts = null;
	public static boolean shoppingCarOrderActivity;

	/**
	 * Activity lists hold references to the activities added to them until those activities are
	 * removed.
	 */
	public static ArrayList<Activity> activitys = new ArrayList<Activity>();

	/* 分类页 */
	public static boolean shopsActivity = false;
	public static String shopsSearchWord = null;

	public static ArrayList<Shop> shops = null;

	public static int shopsPageCount;

	public static int shopsPage;

	public static int shopsFirstPosition;
	
	public static int shopsCount;

	/* 热销页 */
	public static boolean hotActivity = false;
	public static ArrayList<ProductInfo> hotProducts = null;
	public static boolean isContstantProduct;

	public static ArrayList<Shop> hotShops = new ArrayList<Shop>();
	public static ArrayList<Brand> hotBrands = new ArrayList<Brand>();
	public static boolean firstShops = true;
	public static boolean firstBrands = true;

	/**
	 * Defaults to the products tab's view id, so the stored value is a resource id rather than an
	 * index.
	 */
	public static int hotTabNumber = R.id.hot_tab_products;

	public static boolean shopDetailActivity = false;

	/* 品牌页 */

	public static boolean brandProductsActivity = false;

	/* 选择地址页 */
	public static boolean selectAddressActivity = false;
	public static ArrayList<AddressInfo> addressInfos = new ArrayList<AddressInfo>();

	/* 地址管理页 */
	public static boolean addressManagerActivity = false;
	public static AddressInfo editAddress = null;
	public static AddressInfo managerNewAddress = null;

	/* 添加地址页 */
	public static boolean addressInfoActivity = false;
	public static boolean isEdit = false;

	// 当前分类
	public static String currentCate = null;

	public static RailwayTicket railwayTicket;

	// 记录当前先后页面　判断跳不跳
	public static ArrayList<Activity> buyProductActivitys = new ArrayList<Activity>();
	public static ArrayList<Activity> trainActivitys = new ArrayList<Activity>();
	public static ArrayList<Activity> trainOrderActivitys = new ArrayList<Activity>();

	public static ArrayList<Pas> checkedPas = new ArrayList<Pas>();

	public static boolean isSelectActivity = false;
	public static ArrayList<Activity> goToShopCartActivitys = new ArrayList<Activity>();

	public static boolean isGotoShopCart = false;

	public static ArrayList<Activity> userAuthActivitys = new ArrayList<Activity>();

	public static EvaluateNum evaluateNum;
	//记录常用联系人
	public static ArrayList<Pas> pass;
}
