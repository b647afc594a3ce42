/*
 * Robolectric tests for the owner's view of a shop: a list of my shops, then a ViewPager of
 * categories. Each category page is a fragment with its own product list. myShop reaches that
 * pager logged in. page finds the fragment on screen, and the other helpers read it or act on it
 * through the owner's popup menu. Screens that return a result are answered with result from
 * OrderActivityTest. Changes are checked both on screen and in the fake server's shops data.
 */
package cn.com.dalmetra.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.com.caltalia.R;
import cn.com.caltalia.Ui;
import server.Data;

import static p.cn.orders.OrderActivityTest.result;
import static p.cn.orders.OrderActivityTest.row;

@RunWith(RobolectricTestRunner.class)
public class AllshopActivityTest {

	/** My tab → 我的店铺 (fetched first) → the first shop → its category pager. */
	static Activity myShop() throws Exception {
		final Activity home = Ui.start();
		Ui.login("dmt1001", "123456");
		Ui.click(home, R.id.tab_settings);
		Ui.click(home, R.id.my_all_shop);
		// The shops are fetched before their screen starts, so the test waits until that start has
		// been recorded.
		Ui.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		final Activity shops = Ui.next(home);
		assertEquals("张三的小店", row(shops, R.id.all_shop_gridView, 0, R.id.all_shop_name));
		((GridView) shops.findViewById(R.id.all_shop_gridView)).performItemClick(null, 0, 0);
		Ui.waitFor(() -> shadowOf(shops).peekNextStartedActivity() != null);
		final Activity shop = Ui.next(shops);
		// A page only counts once its fragment view exists and its list has an adapter, which
		// holds after the category's products load.
		Ui.waitFor(() -> page(shop) != null && list(shop).getAdapter() != null);
		return shop;
	}

	/** The category page on screen. */
	static View page(Activity shop) {
		// The fragment list can hold nulls. The user-visible hint marks the page the ViewPager
		// shows, because neighbouring pages are kept alive too.
		for (Fragment f : ((FragmentActivity) shop).getSupportFragmentManager().getFragments()) {
			if (f != null && f.getUserVisibleHint() && f.getView() != null) {
				return f.getView();
			}
		}
		return null;
	}

	static ListView list(Activity shop) {
		return (ListView) page(shop).findViewById(R.id.one_shop_fragment_listview);
	}

	static void toPage(final Activity shop, int item) throws Exception {
		((ViewPager) shop.findViewById(R.id.one_activity_pager)).setCurrentItem(item, false);
		Ui.waitFor(() -> page(shop) != null && list(shop).getAdapter() != null);
	}

	/** The owner's menu (one_shop_btn), then one of its buttons. */
	static void menu(Activity shop, int button) throws Exception {
		page(shop).findViewById(R.id.one_shop_btn).performClick();
		// The menu is a PopupWindow, so its buttons are reached through the latest popup's content
		// view.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(button).performClick();
		Ui.idle();
	}

	/** The category name screen: types the name, submits, and hands its result back. */
	static void editName(Activity shop, String name) throws Exception {
		final Activity edit = Ui.next(shop);
		Ui.type(edit, R.id.edit_shop_name_text, name);
		Ui.click(edit, R.id.shop_name_submit);
		// Either the screen closes, when the name is accepted, or a toast shows, when it is
		// refused. The result goes back to the shop only in the first case.
		Ui.waitFor(() -> edit.isFinishing() || Ui.toast() != null);
		if (edit.isFinishing()) {
			result(shop, edit);
		}
	}

	static String pageTitle(Activity shop) {
		return ((TextView) page(shop).findViewById(R.id.class_title)).getText().toString();
	}

	static View item(Activity shop, int position) {
		return list(shop).getAdapter().getView(position, null, list(shop));
	}

	static String name(Activity shop, int position) {
		return ((TextView) item(shop, position).findViewById(R.id.one_shop_product_name)).getText().toString();
	}

	static int pages(Activity shop) {
		return ((ViewGroup) shop.findViewById(R.id.one_shop_dots)).getChildCount();
	}

	@Test
	public void myShopsAndOneShopsCategories() throws Exception {
		Activity shop = myShop();
		// Each page has one dot, so three dots mean three categories, and the first page is 店主最爱.
		assertEquals(3, pages(shop));
		assertEquals("店主最爱", pageTitle(shop));
		assertEquals(2, list(shop).getAdapter().getCount());
		assertEquals("每日坚果礼盒", name(shop, 0));
		assertEquals("￥129.00", ((TextView) item(shop, 1).findViewById(R.id.one_shop_product_price)).getText()
				.toString());
	}

	@Test
	public void renameACategory() throws Exception {
		Activity shop = myShop();
		toPage(shop, 2);
		assertEquals("服装", pageTitle(shop));
		menu(shop, R.id.pop_edit_btn);
		editName(shop, "男女服装");
		assertEquals("男女服装", pageTitle(shop));
		assertEquals("男女服装", Data.list("shops").get(0).getAsJsonObject().getAsJsonArray("Categories").get(2)
				.getAsJsonObject().get("CategoryName").getAsString());
	}

	@Test
	public void theOwnersFavouritesKeepTheirName() throws Exception {
		Activity shop = myShop();
		menu(shop, R.id.pop_edit_btn);
		editName(shop, "最爱");
		// The first category refuses a new name, and its title stays as it was.
		assertEquals("此分类不允许更名", Ui.toast());
		assertEquals("店主最爱", pageTitle(shop));
	}

	@Test
	public void addACategory() throws Exception {
		Activity shop = myShop();
		menu(shop, R.id.pop_add_class);
		editName(shop, "新品");
		assertEquals("添加成功", Ui.toast());
		// The new category adds a fourth dot. After 600 ms of looper time, the page shown is the
		// new, empty one.
		assertEquals(4, pages(shop));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		Ui.waitFor(() -> page(shop) != null && list(shop).getAdapter() != null);
		assertEquals("新品", pageTitle(shop));
		assertEquals(0, list(shop).getAdapter().getCount());
	}

	@Test
	public void deleteACategory() throws Exception {
		Activity shop = myShop();
		toPage(shop, 2);
		menu(shop, R.id.pop_delect_class);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The neutral button confirms the deletion, which takes the pager from three pages to two.
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		Ui.waitFor(() -> "删除成功".equals(Ui.toast()));
		assertEquals(2, pages(shop));
		assertEquals(2, Data.list("shops").get(0).getAsJsonObject().getAsJsonArray("Categories").size());
	}

	@Test
	public void removeAProduct() throws Exception {
		Activity shop = myShop();
		menu(shop, R.id.pop_delect_product_btn);
		View row = item(shop, 0);
		// The first button marks row 0 for deletion and the second sends it, leaving one product,
		// 纯棉商务衬衫.
		row.findViewById(R.id.is_delect_btn).performClick();
		row.findViewById(R.id.shop_delect_btn).performClick();
		Ui.waitFor(() -> "删除成功".equals(Ui.toast()));
		assertEquals(1, list(shop).getAdapter().getCount());
		assertEquals("纯棉商务衬衫", name(shop, 0));
		assertFalse(Data.list("shops").get(0).toString().contains("1007"));
	}
}
