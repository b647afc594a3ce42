/*
 * From the my tab of a logged-in dmt1001, opens the favourite products list. It checks the count
 * of 3 and that a row tap starts a product screen with id 1004. It then removes the first
 * favourite with a long press and the dialog's first item, which brings the count to 2.
 */
package cn.p.dtn.dmtstores;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.com.caltalia.R;
import cn.com.caltalia.Ui;
import cn.com.dalmetra.ui.SearchActivityTest;

@RunWith(RobolectricTestRunner.class)
public class ProductsActivityTest {

	@Test
	public void myFavouriteProductsRemoveOne() throws Exception {
		final Activity home = SearchActivityTest.start();
		Ui.login("dmt1001", "123456");
		Ui.click(home, R.id.tab_settings);
		Ui.click(home, R.id.setting_like_product);
		Ui.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		ProductsActivity products = Ui.next(home);
		assertEquals("3件", Ui.text(products, R.id.like_product_num));
		ListView list = (ListView) products.findViewById(R.id.products_gridview);
		SearchActivityTest.clickRow(list, 1);
		assertEquals("1004", shadowOf(products).getNextStartedActivity().getStringExtra("productId"));

		// The long press is invoked through the listener with a null view; only position 0
		// matters.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Ui.idle runs the work the dialog click queued before Ui.forResult completes the removal.
		Ui.idle();
		Ui.forResult(products);
		assertEquals("取消成功", Ui.toast());
		assertEquals("2件", Ui.text(products, R.id.like_product_num));
	}
}
