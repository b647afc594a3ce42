/*
 * Shrinks images from disk by power-of-two sampling against a 480x800 bound, then re-encodes them
 * as JPEG at quality 40, either as Base64 text or as a file under wsx/uploadico. getSmallBitmap is
 * the shared first step. bmpToByteArray separately encodes an existing Bitmap losslessly as PNG
 * bytes.
 */
package cn.com.dalmetra.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片压缩：先按 480x800 缩小，再存 JPEG。
 */
public class PictureUtil {

	private static final int WIDTH = 480;
	private static final int HEIGHT = 800;
	private static final int QUALITY = 40;

	/** 缩小后的图片，最长边约 800。 */
	public static Bitmap getSmallBitmap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		// Doubles sampleSize while halving once more would still reach either bound. For
		// 2000x3000: 2000/4 = 500 >= 480 forces 4, then 2000/8 = 250 and 3000/8 = 375 both fall
		// short, so the image decodes at 500x750.
		while (options.outWidth / (sampleSize * 2) >= WIDTH || options.outHeight / (sampleSize * 2) >= HEIGHT) {
			sampleSize *= 2;
		}
		options.inSampleSize = sampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/** 缩小压缩后的图片，Base64 文本。 */
	public static String bitmapToString(String path) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		getSmallBitmap(path).compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
		return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
	}

	public static byte[] bmpToByteArray(Bitmap bitmap, boolean needRecycle) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		// Recycles only after compress has written the bytes; when needRecycle is true, the caller
		// must not use the bitmap afterwards.
		if (needRecycle) {
			bitmap.recycle();
		}
		return out.toByteArray();
	}

	/** 把 srcPath 缩小压缩后存成 wsx/uploadico/newName，返回新文件的路径。 */
	public static String saveNewBitmap(String srcPath, String newName) throws IOException {
		File folder = new File(Environment.getExternalStorageDirectory(), "wsx/uploadico");
		folder.mkdirs();
		File file = new File(folder, newName);
		FileOutputStream out = new FileOutputStream(file);
		try {
			getSmallBitmap(srcPath).compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
		} finally {
			out.close();
		}
		return file.getAbsolutePath();
	}
}
