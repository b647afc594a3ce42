/*
 * Puts a ProductInfo, passed as the product extra, on sale in a category of the logged-in user's
 * shop, and checks that a product the category already holds is refused. open waits for both the
 * category spinner's adapter and the price text, since both arrive only after loading. categoryOf
 * reads one category of the first shop from server.Data as JSON text, so a test can look for a
 * product id in it.
 */
package cn.com.dalmetra.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.caltalia.R;
import cn.com.caltalia.Ui;
import p.cn.entity.ProductInfo;
import server.Data;

/** Opened as the product screen (ProductNewActivity, not yet in this build) opens it. */
@RunWith(RobolectricTestRunner.class)
public class UploadProductToShopProductTest {

	static Activity open(int id, String name, String price) throws Exception {
		Activity home = Ui.start();
		Ui.login("dmt1001", "123456");
		ProductInfo product = new ProductInfo();
		product.setId(id);
		product.setName(name);
		product.setPrice(price);
		final Activity up = Ui.open(new Intent(home, UploadProductToShopProduct.class).putExtra("product", product));
		// Both conditions are needed: the spinner and the price fill in separately.
		Ui.waitFor(() -> ((Spinner) up.findViewById(R.id.product_select_shop_class)).getAdapter() != null
				&& Ui.text(up, R.id.upload_product_make_price).length() > 0);
		return up;
	}

	static String categoryOf(int position) {
		return Data.list("shops").get(0).getAsJsonObject().getAsJsonArray("Categories").get(position).toString();
	}

	@Test
	public void putAProductOnSaleInMyShop() throws Exception {
		final Activity up = open(1003, "碎花连衣裙", "199.0");
		assertEquals("碎花连衣裙", Ui.text(up, R.id.upload_productName));
		// A price of 199.0 is shown as ￥19.90, one tenth of it.
		assertEquals("￥19.90", Ui.text(up, R.id.upload_product_make_price));
		((Spinner) up.findViewById(R.id.product_select_shop_class)).setSelection(2); // 服装
		Ui.click(up, R.id.upload_product_btn);
		Ui.waitFor(() -> up.isFinishing());
		assertEquals("上架成功", Ui.toast());
		// 3 is the result code the screen finishes with after a successful upload.
		assertEquals(3, shadowOf(up).getResultCode());
		// The id is looked for in the JSON text of category 2, the one the spinner selected.
		assertTrue(categoryOf(2).contains("1003"));
	}

	@Test
	public void aProductAlreadyInTheCategoryIsRefused() throws Exception {
		final Activity up = open(1001, "纯棉商务衬衫", "129.0");
		Ui.click(up, R.id.upload_product_btn); // 店主最爱 holds it already
		Ui.waitFor(() -> "该商品已在此分类中".equals(Ui.toast()));
	}
}
