package cn.com.dalmetra.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.caltalia.R;
import cn.com.caltalia.Ui;

/** Opened as the product screen's "商品二维码" (ProductNewActivity, not yet in this build) opens it. */
@RunWith(RobolectricTestRunner.class)
public class ProductCodeTest {

	@Test
	public void aProductsQrCode() throws Exception {
		Activity home = Ui.start();
		final Activity code = Ui.open(new Intent(home, ProductCode.class).putExtra("productName", "星辰智能手机X")
				.putExtra("productImage", "http://img.shop.example/p1004_1.png").putExtra("productId", 1004));
		Ui.waitFor(() -> Ui.text(code, R.id.product_code_remark).length() > 0);
		assertEquals("星辰智能手机X", Ui.text(code, R.id.product_code_product_name));
		assertEquals("扫描二维码，查看星辰智能手机X", Ui.text(code, R.id.product_code_remark));
	}
}
