/*
 * Follows product 1001's screen from opening through size choice, picture viewer, delivery place,
 * reviews, detail page, and buying after a login. The other two tests check the picture viewer on
 * its own: saving the shown picture, and dropping pages far from the current one. Steps, Ui and
 * the server data are shared, and each test begins with Ui.start.
 */
package cn.p.dtn.dmtstores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import cn.com.caltalia.R;
import cn.com.caltalia.Ui;
import cn.com.dalmetra.entity.PropertyProductUrl;
import cn.com.dalmetra.ui.EvaluateListActivity;

@RunWith(RobolectricTestRunner.class)
public class ProductNewActivityTest {

	@Test
	public void aProductShowsPicturesOptionsPriceFreightAndReviews() throws Exception {
		final ProductNewActivity product = Steps.product(Ui.start(), 1001);
		assertEquals("纯棉商务衬衫", Ui.text(product, R.id.product_new_source_name));
		// The VIP price is 95% of the sale price: 129.00 × 0.95 = 122.55.
		assertEquals("销售价:￥129.00元　VIP价:￥122.55元", Ui.text(product, R.id.product_new_source_price));
		assertEquals("1/3", Ui.text(product, R.id.product_image_page_text));
		assertEquals("现货，免运费", Ui.text(product, R.id.product_select_address_message));
		// The product has two reviews, shown in parentheses.
		assertEquals("( 2 )", Ui.text(product, R.id.product_evaluate_h));

		// Size XL costs 10 more.
		GridView sizes = (GridView) ((LinearLayout) product.findViewById(R.id.product_new_buy_properties))
				.getChildAt(0).findViewById(R.id.product_new_buy_property);
		// The grid is measured and laid out at 480 wide by hand so that it has child views;
		// without this, getChildAt(2) has nothing to return.
		sizes.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), 0);
		sizes.layout(0, 0, 480, 100);
		// Position 2 is size XL.
		sizes.performItemClick(sizes.getChildAt(2), 2, 2);
		// 129 + 10 = 139, and 139 × 0.95 = 132.05.
		Ui.waitFor(() -> Ui.text(product, R.id.product_new_source_price).equals("销售价:￥139.00元　VIP价:￥132.05元"));

		((ViewPager) product.findViewById(R.id.product_new_source_pictures)).getChildAt(0)
				.findViewById(R.id.product_new_picture_item).performClick();
		// Steps.next gives the screen that the picture tap started.
		assertSame(ProductImagesActivity.class, Steps.next(product).getClass());

		// Delivery to 北京 > 北京市 > 东城区, the first of each list.
		Ui.click(product, R.id.product_select_address_btn);
		final Dialog dialog = ShadowDialog.getLatestDialog();
		ListView places = (ListView) dialog.findViewById(R.id.product_dialog_list_view);
		// There are three levels, province, city and district. Each pass waits for loading to end,
		// picks the first row and presses the right button.
		for (int level = 0; level < 3; level++) {
			Ui.waitFor(() -> dialog.findViewById(R.id.product_loading_progress).getVisibility() == View.GONE);
			places.performItemClick(Steps.row(places, 0), 0, 0);
			dialog.findViewById(R.id.product_dialog_right_btn).performClick();
		}
		// Once the place is set, the stock and freight message is filled in again.
		Ui.waitFor(() -> Ui.text(product, R.id.product_select_address_message).startsWith("现货"));
		assertEquals("北京>北京市>东城区", Ui.text(product, R.id.product_select_address_btn));

		Ui.click(product, R.id.to_vote_view);
		// The reviews row first goes through a network step, which Steps.network completes before
		// the reviews screen is taken.
		Steps.network(product);
		assertSame(EvaluateListActivity.class, Steps.next(product).getClass());
		Ui.click(product, R.id.product_detail_1);
		assertSame(ProductDetailActivity.class, Steps.next(product).getClass());

		// Buying logged out opens the login; back on the product, a VIP is shown and charged the VIP price.
		Ui.click(product, R.id.product_new_source_buy);
		final Activity login = Steps.next(product);
		Ui.type(login, R.id.login_new_name, "dmt1001");
		Ui.type(login, R.id.login_new_password, "123456");
		Ui.click(login, R.id.login_new_login);
		Ui.waitFor(() -> login.isFinishing());
		// The product screen is resumed by hand, so it picks up the user who has just logged in.
		Ui.resume(product);
		Ui.waitFor(() -> Ui.text(product, R.id.product_new_source_price).startsWith("销售价"));
		// The buy screen charges 132.05, the VIP price of size XL, so the size chosen before the
		// login is kept.
		assertEquals("￥132.05", Ui.text(Steps.buy(product), R.id.shop_product_total_price));
	}

	/** The three pictures of product 1001. */
	private static ArrayList<PropertyProductUrl> pictures() {
		// Builds three entries numbered 1 to 3. Url is a public field, set after each entry is
		// added.
		ArrayList<PropertyProductUrl> urls = new ArrayList<PropertyProductUrl>();
		for (int i = 1; i <= 3; i++) {
			urls.add(new PropertyProductUrl());
			urls.get(i - 1).Url = "http://img.shop.example/p1001_" + i + ".png";
		}
		return urls;
	}

	/** Opened on its last picture, the pictures screen saves that one (its pages are added current-first). */
	@Test
	public void thePictureShownIsSaved() throws Exception {
		// Saving needs mounted external storage, so Robolectric's environment state is set first.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		final ProductImagesActivity images = Ui.open(new Intent(Ui.start(), ProductImagesActivity.class)
				.putExtra("position", 2).putExtra("images", pictures()));
		final ViewPager gallery = (ViewPager) images.findViewById(R.id.product_images_gallery);
		// Save is pressed only once the shown page has its drawable, since there is nothing to
		// save before that.
		Ui.waitFor(() -> ((ImageView) gallery.getChildAt(0).findViewById(R.id.product_images_item)).getDrawable() != null);
		Ui.click(images, R.id.save_image);
		Ui.waitFor(() -> "保存成功".equals(Ui.toast()));
	}

	/** Paging back and forth keeps only the pages beside the current one. */
	@Test
	public void pagesLeftBehindAreRemoved() throws Exception {
		ProductImagesActivity images = Ui.open(new Intent(Ui.start(), ProductImagesActivity.class)
				.putExtra("images", pictures()));
		ViewPager gallery = (ViewPager) images.findViewById(R.id.product_images_gallery);
		// Jumps straight, without smooth scrolling, between the first and last of the three pages.
		for (int item : new int[] { 2, 0, 2, 0 }) {
			gallery.setCurrentItem(item, false);
			// Lets queued work run so the pager can drop pages after each jump.
			Ui.idle();
		}
		// Ending on page 0, page 2 is two away and gone, leaving pages 0 and 1.
		assertEquals(2, gallery.getChildCount());
	}
}
