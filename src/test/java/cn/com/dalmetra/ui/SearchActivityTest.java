/*
 * Drives the search screens end to end under Robolectric. Helpers reset the statics of
 * ActivityUtil before starting the app, open SearchActivity, choose a scope tab by its position
 * and then type and submit a word. The tests follow the screens that get started (result list,
 * voice input, SlidingActivity, and the product list of the my-shop category) and check row
 * counts, names and the productId extra of the activity that each final click starts. start, rows
 * and clickRow are public static so that ClassificationFragmentTest reuses them. The picked field
 * links pick and back, so back must follow the pick that opened the same picker.
 */
package cn.com.dalmetra.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.com.caltalia.R;
import cn.com.caltalia.Ui;
import cn.com.n2013.classification.MoreTypeActivity;
import cn.com.n2013.classification.SearchResultActivity;
import cn.com.n2013.classification.TypeActivity;
import cn.com.n2013.classification.adapter.ResultProductAdapter;
import cn.com.n2013.classification.adapter.TypeListAdapter;
import cn.com.n2013.classification.bean.ProductType;
import cn.com.n2013.classification.bean.ResultProduct;
import cn.com.n2013.classification.bean.SearchParams;
import cn.com.n2013.widget.HeaderScrollListview;
import cn.p.dtn.dmtstores.ActivityUtil;
import cn.p.dtn.dmtstores.ProductsSearchWordActivity;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	/** Starts the app as Ui.start does, with the screens' shared state (kept in statics) as after a fresh start. */
	public static Activity start() throws Exception {
		// These statics outlive each test within one JVM, so each is reset here. myShopProducts
		// sets currentCate, and that changes which screen a search opens, so a value left over
		// would change the next test.
		ActivityUtil.shopsActivity = false;
		ActivityUtil.hotActivity = false;
		ActivityUtil.hotProducts = null;
		// The two lists are cleared in place rather than replaced, so the same list objects stay
		// referenced.
		ActivityUtil.hotBrands.clear();
		ActivityUtil.hotShops.clear();
		ActivityUtil.firstBrands = true;
		ActivityUtil.firstShops = true;
		ActivityUtil.hotTabNumber = R.id.hot_tab_products;
		ActivityUtil.currentCate = null;
		return Ui.start();
	}

	/** Opens the search screen as the home tab's search button does, and searches in a scope (0 商品, 1 店铺, 2 品牌). */
	public static SearchActivity search(Activity home, int scope, String word) throws Exception {
		// The search screen is opened directly with an Intent from the home activity, not through
		// the home tab's button.
		SearchActivity search = Ui.open(new Intent(home, SearchActivity.class));
		((ViewGroup) search.findViewById(R.id.search_by_product).getParent()).getChildAt(scope).performClick();
		Ui.type(search, R.id.search_edit, word);
		Ui.click(search, R.id.search_button);
		return search;
	}

	/** Waits until the list shows at least n rows (header and footer rows included). */
	public static void rows(final AdapterView<?> list, final int n) throws Exception {
		// The null check comes first because the list has no adapter before its first load. The
		// count is read again on each evaluation of the lambda, so a later page that raises it
		// also meets the condition.
		Ui.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= n);
	}

	public static void clickRow(AdapterView<?> list, int position) throws Exception {
		// performItemClick with a null view goes straight to the list's item-click listener, so
		// the row need not be laid out. The position counts header rows, as callers' row numbers
		// show.
		list.performItemClick(null, position, position);
		Ui.idle();
	}

	@Test
	public void confirmingTheFilterBeforeChoosingAType() throws Exception {
		final SearchResultActivity result = Ui.next(search(start(), 0, "手机"));
		final HeaderScrollListview list = (HeaderScrollListview) result.findViewById(R.id.result_center_list_view);
		rows(list, 11);
		// The filter's confirm button is pressed twice with no type chosen. Each press is followed
		// by 600 ms of main-looper time, so work the screen posts with a delay up to that long
		// runs before the next step.
		Ui.click(result, R.id.search_sure_clean);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		Ui.click(result, R.id.search_sure_clean);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		// The list still reaches eleven rows after both confirms, so confirming an empty filter
		// does not empty the results.
		rows(list, 11);
	}

	@Test
	public void aSpokenWordCanBeCorrectedAndFilteredByType() throws Exception {
		// With speak_search set to true, the search screen starts speech recognition for a result
		// on its own, and the next line captures that request.
		SearchActivity search = Ui.open(new Intent(start(), SearchActivity.class).putExtra("speak_search", true));
		Intent voice = shadowOf(search).getNextStartedActivityForResult().intent;
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, voice.getAction());
		// The recognizer's answer is fed back as a one-item EXTRA_RESULTS list holding a word with
		// no matching products, as the toast below checks.
		shadowOf(search).receiveResult(voice, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
				RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(Arrays.asList("收机"))));
		Ui.forResult(search);
		// With no match the app moves on to SlidingActivity rather than a result list.
		SlidingActivity sliding = Ui.next(search);
		assertEquals("没有找到相关商品", Ui.toast());

		EditText word = (EditText) sliding.findViewById(R.id.sliding_search_edit_1);
		word.setText("手机");
		// The corrected word is submitted through the editor action, as the keyboard's search key
		// would submit it.
		word.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		final ListView grid = (ListView) sliding.findViewById(R.id.sliding_list_view);
		// Five rows is the first page. Selecting row 4 and reporting scroll state 0
		// (SCROLL_STATE_IDLE) to the list's own listener loads the next page, which brings the
		// count to at least six.
		rows(grid, 5);
		grid.setSelection(4);
		Ui.idle();
		shadowOf(grid).getOnScrollListener().onScrollStateChanged(grid, 0);
		rows(grid, 6);

		// showTypes is called directly with null instead of through its button.
		sliding.showTypes(null);
		Ui.forResult(sliding);
		ListView types = (ListView) sliding.findViewById(R.id.sliding_right);
		clickRow(types, types.getAdapter().getCount() - 1); // 手机配件
		// Filtering by the last type narrows the grid to exactly two rows.
		Ui.waitFor(() -> grid.getAdapter().getCount() == 2);
		// The row view is built from the adapter rather than taken from the list, so a button
		// inside it can be clicked without layout. That click starts the product screen with
		// productId 1017.
		View row = grid.getAdapter().getView(0, null, grid);
		row.findViewById(R.id.product_search_word_order_item_2_2).performClick();
		assertEquals("1017", shadowOf(sliding).getNextStartedActivity().getStringExtra("productId"));
	}

	@Test
	public void addingProductsToMyShopCategoryListsThemSortedAndByType() throws Exception {
		ProductsSearchWordActivity products = myShopProducts();
		final ListView list = (ListView) products.findViewById(R.id.product_search_word_listview);
		final ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// The wrapped adapter is read so that header and footer rows are left out; ten is one
		// page.
		assertEquals(10, rows.getCount());
		scrollToEnd(list);
		// Scrolling to the end loads a second page of two more, twelve in all.
		Ui.waitFor(() -> rows.getCount() == 12);

		Ui.click(products, R.id.product_select_type01);
		Ui.forResult(products);
		// The adapter is fetched anew after the sort, because the count falls back to one page of
		// ten and paging starts over.
		final ListAdapter byPrice = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		assertEquals(10, byPrice.getCount());
		scrollToEnd(list);
		Ui.waitFor(() -> byPrice.getCount() == 12);

		Ui.click(products, R.id.product_select);
		Ui.forResult(products);
		// product_select opens a dialog whose pop_list holds the types, and the last type is
		// chosen.
		ListView types = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.pop_list);
		clickRow(types, types.getAdapter().getCount() - 1); // 手机配件
		Ui.forResult(products);
		// This count is taken on the outer adapter, so header and footer rows are part of the
		// three.
		assertEquals(3, list.getAdapter().getCount());
	}

	@Test
	public void tappingTheLoadingFootOfTheProductListOpensNothing() throws Exception {
		ProductsSearchWordActivity products = myShopProducts();
		clickRow((ListView) products.findViewById(R.id.product_search_word_listview), 10); // 10 rows, then the foot
		// A null here shows that the click on the position after the ten products started no
		// activity.
		assertNull(shadowOf(products).getNextStartedActivity());
	}

	/** The product list for "手机", searched while adding to the my-shop category 店主最爱. */
	private static ProductsSearchWordActivity myShopProducts() throws Exception {
		Activity home = start();
		// currentCate is set after start, which clears it, and before the search. With it set, the
		// search leads to ProductsSearchWordActivity instead of a result list.
		ActivityUtil.currentCate = "店主最爱";
		SearchActivity search = search(home, 0, "手机");
		Ui.forResult(search);
		return Ui.next(search);
	}

	private static void scrollToEnd(ListView list) throws Exception {
		// Selecting the last row, footer included, and then reporting the idle scroll state to the
		// listener the screen registered acts as the end of a user's scroll. That is what makes
		// these lists load their next page.
		list.setSelection(list.getAdapter().getCount() - 1);
		Ui.idle();
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, 0);
	}

	@Test
	public void anEmptyWordIsNotSearched() throws Exception {
		// A single space is refused as if the word were empty.
		Activity search = search(start(), 0, " ");
		assertEquals("请输入搜索关键字", Ui.toast());
	}

	@Test
	public void theEnterKeySearchesOnce() throws Exception {
		SearchActivity search = Ui.open(new Intent(start(), SearchActivity.class));
		Ui.type(search, R.id.search_edit, "手机");
		EditText word = (EditText) search.findViewById(R.id.search_edit);
		// A full down-and-up key pair is sent. The two getNextStartedActivity calls check that
		// exactly one search started, so the screen must not act on both events.
		word.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		word.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		assertEquals("手机", shadowOf(search).getNextStartedActivity().getStringExtra("searchWord"));
		assertEquals(null, shadowOf(search).getNextStartedActivity());
	}

	@Test
	public void searchByWordWithSortTypeAndAttributeFiltersAndPaging() throws Exception {
		SearchActivity search = search(start(), 0, "手机");
		final SearchResultActivity result = Ui.next(search);
		assertEquals("手机", result.getIntent().getStringExtra("searchWord"));
		final HeaderScrollListview list = (HeaderScrollListview) result.findViewById(R.id.result_center_list_view);
		rows(list, 11);
		// Row 10 is the last of the first page. Unlike the other lists, this one reaches twelve
		// products with no scroll-state call after the selection.
		list.setSelection(10);
		Ui.idle();
		Ui.waitFor(() -> adapter(list).getCount() == 12);

		// The third child of the custom tab strip is the price sort. Its first product after
		// sorting is expected to be the data cable.
		View priceTab = ((ViewGroup) result.findViewById(R.id.custrom_linearLayout)).getChildAt(2);
		priceTab.performClick();
		// The adapter can be missing between loads, hence the null check before counting ten.
		Ui.waitFor(() -> list.getAdapter() != null && adapter(list).getCount() == 10);
		assertEquals("手机数据线", adapter(list).getDatasource().get(0).ProductName);

		// 筛选：类别 5G手机，内存 256G
		Fragment menu = result.getSupportFragmentManager().findFragmentById(R.id.right_content_view);
		TypeActivity types = (TypeActivity) pick(result, menu.getView().findViewById(R.id.all_type_view));
		ListView typeList = (ListView) types.findViewById(R.id.search_type_list_view);
		// The type row is found by its name's index, not a fixed position, so a change in the
		// order of types keeps the test valid.
		clickRow(typeList, names(typeList).indexOf("5G手机"));
		back(result, types);
		final ListView params = (ListView) menu.getView().findViewById(R.id.search_right_listview);
		// Choosing 5G phones loads three parameters, checked by name on the next line.
		rows(params, 3);
		assertEquals(Arrays.asList("颜色", "内存", "价格"), names(params));
		// Position 1 is the memory parameter. Its click already starts MoreTypeActivity, so pick
		// gets null and only captures the request.
		params.performItemClick(null, 1, 1);
		MoreTypeActivity values = (MoreTypeActivity) pick(result, null);
		ListView valueList = (ListView) values.findViewById(R.id.search_more_type_list_view);
		clickRow(valueList, 2);
		back(result, values);
		Ui.click(result, R.id.search_sure_clean);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		// Colour is left open, so the type and the one memory value leave three products.
		Ui.waitFor(() -> list.getAdapter() != null && adapter(list).getCount() == 3);
		ArrayList<ResultProduct> found = adapter(list).getDatasource();
		assertEquals(Arrays.asList("青果5G手机", "星辰手机Pro", "星辰手机Max"), Arrays.asList(found.get(0).ProductName,
				found.get(1).ProductName, found.get(2).ProductName));
		clickRow(list, 2); // 第 0 行是列表顶上的空白头
		assertEquals("1009", shadowOf(result).getNextStartedActivity().getStringExtra("productId"));
	}

	/**
	 * Unwraps the HeaderViewListAdapter of the result list to reach the ResultProductAdapter and
	 * its datasource. The cast fails on any other adapter.
	 */
	private static ResultProductAdapter adapter(ListView list) {
		return (ResultProductAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** Clicks what opens a picker for a result (TypeActivity, MoreTypeActivity) and opens it. */
	private static Activity pick(FragmentActivity host, View view) throws Exception {
		// A null view means the caller's own click has already started the picker.
		if (view != null) {
			view.performClick();
		}
		// peek, unlike get, leaves the request queued for the call below. Its intent is kept in
		// picked for back.
		picked = shadowOf(host).peekNextStartedActivityForResult().intent;
		return Ui.next(host);
	}

	/**
	 * Holds the request intent of the most recent pick. receiveResult needs it to match the result
	 * to the request that started the picker.
	 */
	private static Intent picked;

	/** Hands the picker's result back to the screen that asked for it. */
	private static void back(Activity host, Activity picker) throws Exception {
		// The result code and intent that the picker set are delivered to host as the answer to
		// that request.
		shadowOf(host).receiveResult(picked, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		Ui.idle();
	}

	/**
	 * Reads row names from the TypeListAdapter's data. A ProductType gives TypeName and any other
	 * item is cast to SearchParams for paramname, so one helper serves both the type list and the
	 * parameter list.
	 */
	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = ((TypeListAdapter<?>) list.getAdapter()).getDataSourse().get(i);
			names.add(item instanceof ProductType ? ((ProductType) item).TypeName : ((SearchParams) item).paramname);
		}
		return names;
	}
}
