/*
 * Checks the home tab as the app starts with no user. The package-level home() helper, also used
 * by ExitActivityTest, starts the app and returns once both the poster pager and the sale list
 * have child views. One test checks the poster, tile and sale-row counts, a price, the WeChat app
 * id taken from the config, and that the first poster opens AdUrlActivity with its URL. The other
 * test taps a product tile and follows the lookup to the product screen.
 */
package cn.com.dalmetra.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.caltalia.R;
import cn.com.caltalia.Ui;
import cn.p.dtn.dmtstores.AdUrlActivity;
import cn.p.dtn.dmtstores.NetWorkActivity;
import p.cn.constant.Constant;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

	/** The start shows the home tab once the posters and the first section's products have come. */
	static Activity home() throws Exception {
		Activity home = Ui.start();
		final ViewPager posters = (ViewPager) home.findViewById(R.id.home_viewpager);
		final ListView sale = (ListView) home.findViewById(R.id.sale_price_product_listView);
		// Child views are awaited rather than adapters, so the first poster exists for
		// getChildAt(0) and the tile views exist for the text lookups in the tests.
		Ui.waitFor(() -> posters.getChildCount() > 0 && sale.getChildCount() > 0);
		return home;
	}

	@Test
	public void theHomeTabShowsTheServersPostersAndProducts() throws Exception {
		Activity home = home();
		ViewPager posters = (ViewPager) home.findViewById(R.id.home_viewpager);
		assertEquals(3, posters.getAdapter().getCount());
		// Twelve tiles is the logged-out count; ExitActivityTest sees 14 once a wallet user logs
		// in.
		assertEquals(12, ((GridView) home.findViewById(R.id.home_grid)).getAdapter().getCount());
		// 特卖 holds products 1002, 1005, 1007, 1003: two rows of two
		assertEquals(2, ((ListView) home.findViewById(R.id.sale_price_product_listView)).getAdapter().getCount());
		assertEquals("59.0", Ui.text(home, R.id.product_search_word_order_item_1_1_price));
		// The app id is awaited rather than asserted at once, because it may still be unset when
		// the page has shown.
		Ui.waitFor(() -> "wx0000000000000000".equals(Constant.appInfos.wxappid));

		posters.getChildAt(0).performClick();
		Activity ad = Ui.next(home);
		assertEquals(AdUrlActivity.class, ad.getClass());
		assertEquals("http://www.shop.example/mobile/sale.aspx", ad.getIntent().getStringExtra("AdUrl"));
	}

	@Test
	public void aProductTileLooksTheProductUpAndOpensIt() throws Exception {
		Activity home = home();
		Ui.click(home, R.id.product_search_word_order_item_1_1_icon);
		// The tap first starts NetWorkActivity for a result with request code 11112; the product
		// screen is the activity started after it, taken from the shadow's queue.
		Activity lookup = Ui.forResult(home);
		assertEquals(NetWorkActivity.class, lookup.getClass());
		assertEquals(11112, lookup.getIntent().getIntExtra("requestCode", 0));
		Intent product = shadowOf(home).getNextStartedActivity();
		assertEquals("cn.p.dtn.dmtstores.ProductNewActivity", product.getComponent().getClassName());
		// The product extra is a JSON string, so Success, ProductId 1002 and the name are checked
		// on the parsed object.
		JSONObject json = new JSONObject(product.getStringExtra("product"));
		assertTrue(json.getBoolean("Success"));
		assertEquals(1002, json.getInt("ProductId"));
		assertEquals("休闲圆领T恤", json.getString("ProductName"));
	}
}
