/*
 * Starts ProductCode with a product's name, image URL and id, waits for the remark text, and
 * checks the name, the remark built from it, and the product-detail URL with id 1004 held in the
 * QR image. qr, also used by InvitegetShopTest, reads the bitmap shown by an ImageView and decodes
 * it with ZXing.
 */
package cn.com.dalmetra.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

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
		// The remark is awaited as the sign that the screen has filled in; the image itself is
		// awaited inside qr.
		Ui.waitFor(() -> Ui.text(code, R.id.product_code_remark).length() > 0);
		assertEquals("星辰智能手机X", Ui.text(code, R.id.product_code_product_name));
		assertEquals("扫描二维码，查看星辰智能手机X", Ui.text(code, R.id.product_code_remark));
		assertEquals("http://api.shop.example/mobile/ProductDetail.aspx?id=1004",
				qr((ImageView) code.findViewById(R.id.product_code_image)));
	}

	/** The text of the QR code that the image view shows, once its picture has come. */
	static String qr(final ImageView view) throws Exception {
		Ui.waitFor(() -> view.getDrawable() != null);
		// The drawable is cast to BitmapDrawable, so an image view showing any other kind of
		// drawable throws ClassCastException here.
		Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
		// getPixels fills the array row by row with a stride equal to the width, giving the packed
		// ARGB ints that RGBLuminanceSource takes.
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		// HybridBinarizer turns luminance into black and white; QRCodeReader.decode throws
		// NotFoundException when it finds no code rather than returning null.
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
	}
}
