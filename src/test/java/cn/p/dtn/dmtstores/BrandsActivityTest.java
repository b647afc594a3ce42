/*
 * Reaches brand search through the search screen as type 2. It checks the brand list, one brand's
 * products, the first sort button and the request a product row starts. A word with no matching
 * brand gives a toast and closes the brands screen.
 */
package cn.p.dtn.dmtstores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.caltalia.R;
import cn.com.caltalia.Ui;
import cn.com.dalmetra.ui.SearchActivity;
import cn.com.dalmetra.ui.SearchActivityTest;

@RunWith(RobolectricTestRunner.class)
public class BrandsActivityTest {

	/**
	 * Searches with the given word as type 2 and waits until the search screen has started its
	 * next activity, which Ui.next then returns as the brands screen.
	 */
	private static BrandsActivity brands(String word) throws Exception {
		final SearchActivity search = SearchActivityTest.search(SearchActivityTest.start(), 2, word);
		Ui.waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);
		return Ui.next(search);
	}

	/**
	 * Builds the row view straight from the adapter, so the name can be read even when the list
	 * has not laid that row out.
	 */
	private static String name(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list)
				.findViewById(R.id.product_search_word_item_name)).getText().toString();
	}

	@Test
	public void brandsByWordThenOneBrandsProductsSorted() throws Exception {
		BrandsActivity brands = brands("手机");
		ListView list = (ListView) brands.findViewById(R.id.brands_listview);
		// The adapter's count includes footer views, so they are subtracted to count brands only.
		assertEquals(2, list.getAdapter().getCount() - list.getFooterViewsCount());
		SearchActivityTest.clickRow(list, 1);
		Ui.forResult(brands);
		BrandProductsActivity products = Ui.next(brands);
		assertEquals("星辰", Ui.text(products, R.id.brand_products_title));
		ListView productList = (ListView) products.findViewById(R.id.brand_products_listview);
		assertEquals(6, productList.getAdapter().getCount() - productList.getFooterViewsCount());

		Ui.click(products, R.id.brand_products_select_type01);
		Ui.forResult(products);
		productList = (ListView) products.findViewById(R.id.brand_products_listview);
		// After the sort button the Lite model comes before the Mini model.
		assertEquals("星辰手机Lite", name(productList, 0));
		assertEquals("星辰手机Mini", name(productList, 1));
		SearchActivityTest.clickRow(productList, 0);
		Intent lookup = shadowOf(products).getNextStartedActivityForResult().intent;
		// The product row starts its next screen for a result, carrying request code 11112 and the
		// product id 1005 as int extras.
		assertEquals(11112, lookup.getIntExtra("requestCode", 0));
		assertEquals(1005, lookup.getIntExtra("productId", 0));
	}

	@Test
	public void noBrandMatchesTheWord() throws Exception {
		BrandsActivity brands = brands("钢琴");
		assertEquals("搜索不到该关键字品牌，请重新输入关键字", Ui.toast());
		assertTrue(brands.isFinishing());
	}
}
