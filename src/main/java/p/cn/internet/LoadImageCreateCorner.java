/*
 * Does the same cache, disk and network loading as LoadImage, then shows the result with rounded
 * corners. It shares Constant.bitmaps, the "wsx" folder and the "picture" preferences with
 * LoadImage. The cache holds the unrounded bitmap, so a bitmap cached by either loader is returned
 * by the other. Rounding through CornerRadiusBitmap.toRoundCorner is applied in onPostExecute each
 * time an image is shown, and decoding uses one BitmapFactory.Options held for the task.
 */
package p.cn.internet;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import p.cn.CornerRadiusBitmap;
import p.cn.constant.Constant;

/**
 * 异步加载图片,同时创建圆角图
 */
public class LoadImageCreateCorner extends AsyncTask<String, Object, Bitmap> {
	private ImageView imageView;
	private Activity activity;
	private Bitmap bitmap = null;
	BitmapFactory.Options options;

	public LoadImageCreateCorner(ImageView imageView, Activity activity) {
		this.imageView = imageView;
		this.activity = activity;
		options = new BitmapFactory.Options();
		// With inJustDecodeBounds false, decodeFile returns full pixel data rather than only the
		// dimensions.
		options.inJustDecodeBounds = false;
	}

	@SuppressWarnings("resource")
	protected Bitmap doInBackground(String... params) {
		try {
			// A cleared soft reference gives null, so the load continues to the disk and network
			// steps.
			if (Constant.bitmaps.containsKey(params[0])) {
				SoftReference<Bitmap> softReference = Constant.bitmaps
						.get(params[0]);
				bitmap = softReference.get();
				if (bitmap != null) {
					Log.e("load", "save");
					return bitmap;
				}
			}
			String dir = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/wsx";
			File file = new File(dir);
			if (!file.exists()) {
				file.mkdirs();
			}
			if (params[0] == null || params[0].trim().equals("")) {
				return null;
			}
			Log.e("pic", params[0]);
			String name;
			if (params[0].contains("/")) {
				Log.e("pic", "CONSTANT");
				name = dir + params[0].substring(params[0].lastIndexOf("/"));
			} else {
				Log.e("pic", "NOtCONSTANT");
				name = dir + "/" + params[0];
			}
			File image = new File(name);
			if (!image.exists()) {
				// The last segment is URL-encoded so spaces or reserved characters in the file
				// name still form a valid request address.
				String UrlStr = params[0].substring(0,
						params[0].lastIndexOf("/") + 1)
						+ URLEncoder.encode(params[0].substring(params[0]
								.lastIndexOf("/") + 1));
				URL url = new URL(UrlStr);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				InputStream is = null;
				OutputStream os = null;
				try {
					is = conn.getInputStream();
					// Each pass sizes its buffer from available() (at least one byte) and copies
					// until read returns -1.
					int rsize = is.available();
					Log.e("rrsize", rsize + "");
					os = new FileOutputStream(image);
					byte bytes[] = new byte[Math.max(rsize, 1)];
					int len = is.read(bytes);
					Log.e("rlen", len + "");
					while (len != -1) {
						os.write(bytes, 0, len);
						rsize = is.available();
						Log.e("rsize", rsize + "");
						bytes = new byte[Math.max(rsize, 1)];
						len = is.read(bytes);
						Log.e("len", len + "");
					}
					os.flush();
				} finally {
					// The nested finally blocks run disconnect and the input close even if closing
					// the output throws.
					try {
						if (os != null) {
							os.close();
						}
					} finally {
						conn.disconnect();
						if (is != null) {
							is.close();
						}
					}
				}
			} else {
				// Without an activity the preferences cannot be read, so an existing file is not
				// used and the load returns null.
				if (activity == null) {
					return null;
				}
				SharedPreferences sharedPreferences = activity
						.getSharedPreferences("picture", 0);
				if (sharedPreferences.getBoolean(params[0], false)) { // 如果加载过图片
					bitmap = BitmapFactory.decodeFile(name, options);
					Constant.bitmaps.put(params[0], new SoftReference<Bitmap>(
							bitmap));
					Log.e("loadsave", "loadsave");
					return bitmap;
				}
				String UrlStr = params[0].substring(0,
						params[0].lastIndexOf("/") + 1)
						+ URLEncoder.encode(params[0].substring(params[0]
								.lastIndexOf("/") + 1));
				URL url = new URL(UrlStr);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				long streamLenth = conn.getContentLength(); // 图片的大小
				// A local file smaller than the Content-Length is deleted and fetched again. When
				// the length is unknown (-1), or the file is at least as large, the address is
				// recorded as complete.
				if (image.length() < streamLenth) {
					image.delete();
					Log.e("load", "yes");
					InputStream is = conn.getInputStream();
					int rsize = is.available();
					Log.e("rrsize", rsize + "");
					OutputStream os = new FileOutputStream(image);
					byte bytes[] = new byte[Math.max(rsize, 1)];
					int len = is.read(bytes);
					Log.e("rlen", len + "");
					while (len != -1) {
						os.write(bytes, 0, len);
						rsize = is.available();
						Log.e("rsize", rsize + "");
						bytes = new byte[Math.max(rsize, 1)];
						len = is.read(bytes);
						Log.e("len", len + "");
					}
					os.flush();
					os.close();
					is.close();
					conn.disconnect();
				} else {
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putBoolean(params[0], true);
					editor.commit();
					conn.disconnect();
					Log.e("load", "loadAll");
				}
			}
			// Decoded with the same options as the preference shortcut and cached unrounded under
			// the original address.
			bitmap = BitmapFactory.decodeFile(name, options);
			Constant.bitmaps.put(params[0], new SoftReference<Bitmap>(bitmap));
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// After a caught exception this is null unless a decode had already succeeded.
		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		super.onPostExecute(result);
		if (result != null) {
			// Rounding happens here on the UI thread, so the cached copy stays unrounded and can
			// also serve LoadImage; the value 26 is passed as the corner argument.
			imageView.setImageBitmap(CornerRadiusBitmap.toRoundCorner(result,
					26));
			activity = null;
			imageView = null;
			bitmap = null;
			try {
				finalize();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

}
