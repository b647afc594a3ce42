/*
 * Walks the category tab. categories() resets state through SearchActivityTest.start and returns
 * once the left list has four rows. tapLeft sends a touch to the sliding panel at the row's height
 * before clicking the row, because the panel opens where the finger went down. The first test goes
 * from a group to its subcategories, a third-level list, a sorted product list and a child
 * category. The others page through the featured group, and empty its products in server.Data to
 * check the message and that the panel stays closed.
 */
package cn.com.n2013.classification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.caltalia.R;
import cn.com.caltalia.Ui;
import cn.com.dalmetra.ui.ClassChildProductActivity;
import cn.com.dalmetra.ui.ClassProductActivity;
import cn.com.dalmetra.ui.SearchActivityTest;
import cn.com.n2013.classification.adapter.ResultProductAdapter;
import cn.com.n2013.classification.bean.Classification;
import cn.com.n2013.widget.CustormFrameLayout;

import com.google.gson.JsonArray;

import server.Data;

@RunWith(RobolectricTestRunner.class)
public class ClassificationFragmentTest {

	/** The category tab with its list loaded. */
	private static Activity categories() throws Exception {
		Activity home = SearchActivityTest.start();
		Ui.click(home, R.id.tab_friends);
		SearchActivityTest.rows((ListView) home.findViewById(R.id.list_view), 4);
		return home;
	}

	/** Taps a row of the left list: the finger goes down on it (the panel opens there), then the click. */
	private static void tapLeft(Activity home, int position) throws Exception {
		ListView list = (ListView) home.findViewById(R.id.list_view);
		// getChildAt counts only laid-out children, so position works as an adapter position only
		// while the list is scrolled to its top.
		View row = list.getChildAt(position);
		long t = SystemClock.uptimeMillis();
		View panel = home.findViewById(R.id.classification_sliding);
		// y is the row's vertical middle measured from the list's top, so it matches the row on
		// the panel only if both share their top edge. x 10 keeps the touch near the left edge.
		float y = row.getTop() + row.getHeight() / 2;
		panel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		// The cancel ends the gesture begun by the down, and the click itself goes through
		// clickRow.
		panel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_CANCEL, 10, y, 0));
		SearchActivityTest.clickRow(list, position);
	}

	private static String name(ListView list, int position) {
		// The cast fits the items of the right list, which are Classification beans.
		return ((Classification) list.getAdapter().getItem(position)).TypeName;
	}

	@Test
	public void browseTheTreeDownToAProductList() throws Exception {
		Activity home = categories();
		tapLeft(home, 2);
		final ListView right = (ListView) home.findViewById(R.id.open_list_view);
		SearchActivityTest.rows(right, 2);
		// Row 2 on the left is the digital group, and its first subcategory is phones.
		assertEquals("数码", Ui.text(home, R.id.classification_title_view));
		assertEquals("手机", name(right, 0));
		SearchActivityTest.clickRow(right, 0);
		final ViewGroup content = (ViewGroup) home.findViewById(R.id.classification_content);
		// Clicking a subcategory adds a third list as the second child of classification_content.
		// Its items are plain strings.
		Ui.waitFor(() -> content.getChildCount() == 2);
		ListView third = (ListView) content.getChildAt(1);
		assertEquals("智能手机", third.getAdapter().getItem(0));
		SearchActivityTest.clickRow(third, 0);

		final ClassProductActivity products = Ui.next(home);
		final ListView list = (ListView) products.findViewById(R.id.class_product_search_word_listview);
		SearchActivityTest.rows(list, 9);
		Ui.click(products, R.id.class_product_select_type01);
		// Sorting by the first sort tab keeps nine rows and puts the elderly phone first.
		Ui.waitFor(() -> list.getAdapter().getCount() == 9);
		// The selected sort tab is red with white text, as on the brand's products.
		assertEquals(Color.WHITE, ((TextView) products.findViewById(R.id.class_product_select_type01)).getCurrentTextColor());
		assertEquals("青果老人手机", ((ResultProductAdapter) list.getAdapter()).getDatasource().get(0).ProductName);
		SearchActivityTest.clickRow(list, 0);
		assertEquals("1013", shadowOf(products).getNextStartedActivity().getStringExtra("productId"));

		// The child-category tab is shown only after loading, so it is waited for before the
		// click.
		Ui.waitFor(() -> products.findViewById(R.id.product_class_type_tab_view).isShown());
		Ui.click(products, R.id.product_class_type_tab_view);
		ClassChildProductActivity children = Ui.next(products);
		ListView childList = (ListView) children.findViewById(R.id.class_child_product);
		SearchActivityTest.clickRow(childList, 0);
		ClassProductActivity fiveG = Ui.next(children);
		assertEquals("5G手机", Ui.text(fiveG, R.id.class_product_title));
		// The child category 5G phones opens another ClassProductActivity with four rows.
		SearchActivityTest.rows((ListView) fiveG.findViewById(R.id.class_product_search_word_listview), 4);

		// Back on the home screen removes the third-level list and leaves one child in
		// classification_content.
		home.onBackPressed();
		Ui.idle();
		assertEquals(1, content.getChildCount());
	}

	@Test
	public void theFeaturedGroupPagesToItsLastPage() throws Exception {
		Activity home = categories();
		tapLeft(home, 0);
		final ListView right = (ListView) home.findViewById(R.id.open_list_view);
		// Group 0 is the featured group, whose first page has four rows.
		SearchActivityTest.rows(right, 4);
		right.setSelection(3);
		Ui.idle();
		shadowOf(right).getOnScrollListener().onScrollStateChanged(right, 0);
		// Selecting row 3 and reporting the idle scroll state loads the last two rows, six in all,
		// and row 5 then opens product 1003.
		Ui.waitFor(() -> right.getAdapter().getCount() == 6);
		SearchActivityTest.clickRow(right, 5);
		assertEquals("1003", shadowOf(home).getNextStartedActivity().getStringExtra("productId"));
	}

	@Test
	public void anEmptyFeaturedGroupSaysSo() throws Exception {
		Activity home = categories();
		// Emptying the first featured group's products in the server data before the tap makes
		// that group load nothing.
		Data.list("featured").get(0).getAsJsonObject().add("Products", new JsonArray());
		tapLeft(home, 0);
		Ui.waitFor(() -> "当前分类没有数据".equals(Ui.toast()));
		assertFalse(((CustormFrameLayout) home.findViewById(R.id.classification_sliding)).isOpen());
	}
}
