/*
 * Opens the hot screen from search and walks its three tabs. Products has 10 rows, and a tap
 * starts a product screen with id 1017. Shops has 3 rows. Brands has 4 rows, and a tap finishes
 * the hot screen and opens that brand's products. Going back from the brand screen brings up a new
 * hot screen, still on the brands tab, with its rows loaded.
 */
package cn.p.dtn.dmtstores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.caltalia.R;
import cn.com.caltalia.Ui;
import cn.com.dalmetra.ui.SearchActivity;
import cn.com.dalmetra.ui.SearchActivityTest;

import p.cn.entity.Brand;
import p.cn.entity.ProductInfo;
import p.cn.entity.Shop;

@RunWith(RobolectricTestRunner.class)
public class HotActivityTest {

	@Test
	public void hotProductsBrandsAndShops() throws Exception {
		SearchActivity search = Ui.open(new android.content.Intent(SearchActivityTest.start(), SearchActivity.class));
		// onHot is called directly with a null view, so the handler cannot depend on its argument.
		search.onHot(null);
		HotActivity hot = Ui.next(search);
		ListView products = (ListView) hot.findViewById(R.id.hot_products_list);
		SearchActivityTest.rows(products, 10);
		assertEquals("手机保护壳", ((ProductInfo) products.getAdapter().getItem(0)).getName());
		SearchActivityTest.clickRow(products, 0);
		assertEquals("1017", shadowOf(hot).getNextStartedActivity().getStringExtra("productId"));

		Ui.click(hot, R.id.hot_tab_shops);
		ListView shops = (ListView) hot.findViewById(R.id.hot_shops_list);
		SearchActivityTest.rows(shops, 3);
		assertEquals("青果配件店", ((Shop) shops.getAdapter().getItem(0)).getName());

		Ui.click(hot, R.id.hot_tab_brands);
		ListView brands = (ListView) hot.findViewById(R.id.hot_brands_list);
		SearchActivityTest.rows(brands, 4);
		assertEquals("青果", ((Brand) brands.getAdapter().getItem(0)).getName());
		SearchActivityTest.clickRow(brands, 0);
		Ui.forResult(hot);
		// The hot screen closes itself when a brand opens, so going back has to start a new one.
		assertTrue(hot.isFinishing());
		BrandProductsActivity brand = Ui.next(hot);
		assertEquals("青果", Ui.text(brand, R.id.brand_products_title));

		// 返回时热销页照原样回来，还在品牌标签上
		brand.onBackPressed();
		// Ui.next on the brand screen gives the activity its back press started: a new
		// HotActivity, not the finished one.
		HotActivity again = Ui.next(brand);
		assertTrue(again.findViewById(R.id.hot_tab_brands).isSelected());
		assertEquals(4, ((ListView) again.findViewById(R.id.hot_brands_list)).getAdapter().getCount());
	}
}
