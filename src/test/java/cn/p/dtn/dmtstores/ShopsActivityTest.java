/*
 * Covers shop search as type 1 from the search screen: the shop count, opening a shop and coming
 * back, and a shop's paged products. It also covers the category filter, in-shop search, the info
 * tab, and following a shop when logged out. It covers the favourite-shops list with removal by
 * long press, a word with no shop, and favourites refused when logged out. shops and open wrap the
 * way in, and products reads the shop's product adapter.
 */
package cn.p.dtn.dmtstores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.com.caltalia.R;
import cn.com.caltalia.Ui;
import cn.com.dalmetra.ui.SearchActivity;
import cn.com.dalmetra.ui.SearchActivityTest;
import cn.com.n2013.classification.adapter.ResultProductAdapter;

@RunWith(RobolectricTestRunner.class)
public class ShopsActivityTest {

	/**
	 * Searches as type 1 and waits until the search screen has started its next activity before
	 * taking it.
	 */
	private static ShopsActivity shops(String word) throws Exception {
		final SearchActivity search = SearchActivityTest.search(SearchActivityTest.start(), 1, word);
		Ui.waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);
		return Ui.next(search);
	}

	/** Opens one shop of the list as a tap does (NetWorkActivity 33 fetches its first page). */
	private static ShopDetailActivity open(ShopsActivity shops, int position) throws Exception {
		SearchActivityTest.clickRow((ListView) shops.findViewById(R.id.shops_list), position);
		Ui.forResult(shops);
		// The list screen finishes itself once a shop opens, so coming back means a new list
		// screen.
		assertTrue(shops.isFinishing());
		return Ui.next(shops);
	}

	/**
	 * The cast to ResultProductAdapter gives access to getDatasource.
	 */
	private static ResultProductAdapter products(Activity shop) {
		return (ResultProductAdapter) ((ListView) shop.findViewById(R.id.shop_detail_product_list)).getAdapter();
	}

	@Test
	public void shopsFoundByAWordOpenOneShopAndComeBack() throws Exception {
		ShopsActivity shops = shops("手机");
		assertEquals("共2个店铺", Ui.text(shops, R.id.search_shops_numbers));
		ShopDetailActivity shop = open(shops, 1);
		assertEquals("星辰数码旗舰店", Ui.text(shop, R.id.shop_detail_shop_name));
		shop.onBackPressed();
		ShopsActivity again = Ui.next(shop);
		// The new list screen shows both shops again.
		assertEquals(2, ((ListView) again.findViewById(R.id.shops_list)).getAdapter().getCount());
	}

	@Test
	public void oneShopsPage() throws Exception {
		final ShopDetailActivity shop = open(shops("星辰"), 0);
		// The first page holds ten products.
		assertEquals(10, products(shop).getCount());
		ListView list = (ListView) shop.findViewById(R.id.shop_detail_product_list);
		list.setSelection(9);
		Ui.idle();
		// Selecting the last loaded row and reporting scroll state 0 (idle) triggers the next
		// page. A count of 11 means one more product came.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, 0);
		Ui.waitFor(() -> products(shop).getCount() == 11);

		Ui.click(shop, R.id.shop_detail_tab_category);
		ListView categories = (ListView) shop.findViewById(R.id.shop_detail_categories_list);
		SearchActivityTest.clickRow(categories, 1);
		// Row 1 of the categories holds one product.
		Ui.waitFor(() -> products(shop).getCount() == 1);
		assertEquals("轻薄笔记本14寸", products(shop).getDatasource().get(0).ProductName);

		Ui.click(shop, R.id.shop_detail_tab_search);
		Ui.type(shop, R.id.shop_detail_search_input, "Max");
		Ui.click(shop, R.id.shop_detail_search_button);
		// The search replaces the list with the single match for "Max".
		Ui.waitFor(() -> products(shop).getCount() == 1
				&& "星辰手机Max".equals(products(shop).getDatasource().get(0).ProductName));
		// list is the same ListView found before the tab switches, so this tap hits the search
		// result.
		SearchActivityTest.clickRow(list, 0);
		// The product row passes its id 1010 as a string extra.
		assertEquals("1010", shadowOf(shop).getNextStartedActivity().getStringExtra("productId"));

		Ui.click(shop, R.id.shop_detail_tab_info);
		assertEquals("品牌店铺", Ui.text(shop, R.id.shop_detail_info_type));
		Ui.click(shop, R.id.shop_detail_care);
		// Following a shop while logged out opens the login screen.
		assertEquals(LoginNewActivity.class.getName(),
				shadowOf(shop).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void myFavouriteShopsRemoveOne() throws Exception {
		final Activity home = SearchActivityTest.start();
		Ui.login("dmt1001", "123456");
		Ui.click(home, R.id.tab_settings);
		Ui.click(home, R.id.setting_collection_shop);
		Ui.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		final ShopsActivity shops = Ui.next(home);
		ListView list = (ListView) shops.findViewById(R.id.shops_list);
		assertEquals("共2个店铺", Ui.text(shops, R.id.search_shops_numbers));
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		// The positive button confirms the removal.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Ui.idle();
		Ui.forResult(shops);
		assertEquals("已取消收藏", Ui.toast());
		// Both the count line and the adapter drop from 2 to 1.
		assertEquals("共1个店铺", Ui.text(shops, R.id.search_shops_numbers));
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void noShopMatchesTheWord() throws Exception {
		shops("书店");
		// The toast quotes the searched word back.
		assertEquals("没有找到与“书店”相关的店铺", Ui.toast());
	}

	@Test
	public void favouriteShopsNeedALogin() throws Exception {
		Activity home = SearchActivityTest.start();
		Ui.click(home, R.id.tab_settings);
		Ui.click(home, R.id.setting_collection_shop);
		// Logged out, the favourites row starts the login screen on the click itself, so it is
		// taken without a wait.
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(LoginNewActivity.class.getName(), next.getComponent().getClassName());
	}
}
