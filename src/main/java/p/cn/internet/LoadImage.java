/*
 * Loads a bitmap for an image address off the UI thread and puts it into an ImageView.
 * doInBackground checks the soft-reference cache in Constant.bitmaps first. It then looks for a
 * file under the "wsx" folder on external storage and downloads it when it is missing or shorter
 * than the server's reported length. The "picture" preferences remember addresses whose file was
 * found complete, so later loads skip the network. The decoded bitmap is cached under the original
 * address string and delivered by onPostExecute.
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

import p.cn.constant.Constant;

/**
 * 异步加载图片
 */
public class LoadImage extends AsyncTask<String, Object, Bitmap> {
	private ImageView imageView;
	private Activity activity;
	private Bitmap bitmap = null;

	/**
	 * activity is needed only to open the "picture" preferences when a file for the address
	 * already exists.
	 */
	public LoadImage(ImageView imageView,Activity activity) {
		this.imageView = imageView;
		this.activity = activity;
	}

	@SuppressWarnings("resource")
	protected Bitmap doInBackground(String... params) {
		try {
			// A cleared soft reference gives null, so the load falls through to disk and network.
			if (Constant.bitmaps.containsKey(params[0])) {
				SoftReference<Bitmap> softReference = Constant.bitmaps
						.get(params[0]);
				bitmap = softReference.get();
				if (bitmap != null) {
					Log.e("load","save");
					return bitmap;
				}
			}
			String dir = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/wsx";
			File file = new File(dir);
			if (!file.exists()) {
				file.mkdirs();
			}
			// A null or blank address returns null after the folder has been created.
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
				// Only the last segment is URL-encoded, so ".../my pic.png" becomes
				// ".../my+pic.png"; the rest of the address is kept as given.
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
					int rsize = is.available();
					Log.e("rrsize", rsize + "");
					os = new FileOutputStream(image);
					byte bytes[] = new byte[rsize];
					int len = is.read(bytes);
					Log.e("rlen", len + "");
					while (len != -1) {
						os.write(bytes, 0, len);
						rsize = is.available();
						Log.e("rsize", rsize + "");
						bytes = new byte[rsize > 0 ? rsize : 1];
						len = is.read(bytes);
						Log.e("len", len + "");
					}
					os.flush();
				} finally {
					if (os != null) {
						os.close();
					}
					if (is != null) {
						is.close();
					}
					conn.disconnect();
				}
			} else {
				if (activity == null){
					return null;
				}
				SharedPreferences sharedPreferences = activity.getSharedPreferences("picture", 0);
				// A true flag means an earlier run found this file complete, so it is decoded
				// without contacting the server.
				if (sharedPreferences.getBoolean(params[0], false)){
					bitmap = BitmapFactory.decodeFile(name);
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
				// A file shorter than the reported size is treated as partial and downloaded
				// again. If the server reports no length (-1), no file is shorter, so the address
				// is marked complete instead.
				if (image.length() < streamLenth) {
					image.delete();
					Log.e("load", "yes");
					InputStream is = conn.getInputStream();
					int rsize = is.available();
					Log.e("rrsize", rsize + "");
					OutputStream os = new FileOutputStream(image);
					byte bytes[] = new byte[rsize];
					int len = is.read(bytes);
					Log.e("rlen", len + "");
					while (len != -1) {
						os.write(bytes, 0, len);
						rsize = is.available();
						Log.e("rsize", rsize + "");
						bytes = new byte[rsize > 0 ? rsize : 1];
						len = is.read(bytes);
						Log.e("len", len + "");
					}
					os.flush();
					os.close();
					is.close();
					conn.disconnect();
				}else{
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putBoolean(params[0], true);
					editor.commit();
					conn.disconnect();
					Log.e("load", "loadAll");
				}
			}
			// Reached after a fresh download, a re-download or a completeness check; the file is
			// decoded and cached under the original address.
			bitmap = BitmapFactory.decodeFile(name);
			Constant.bitmaps.put(params[0], new SoftReference<Bitmap>(bitmap));
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// After a caught exception this returns whatever bitmap holds, which is null unless a
		// decode had already succeeded.
		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		super.onPostExecute(result);
		// A null result leaves the view's current image in place and keeps the references.
		if (result != null) {
			imageView.setImageBitmap(result);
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
