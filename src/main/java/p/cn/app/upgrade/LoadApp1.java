/*
 * Downloads the file at the first given URL to update.apk in the app's external files directory on
 * a background thread. Back on the main thread, it opens the package installer for that file or
 * shows a failure toast.
 */
package p.cn.app.upgrade;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 后台下载新版本的 APK 到应用的存储目录，下载完打开安装界面
 */
public class LoadApp1 extends AsyncTask<String, Integer, File> {

	private Context context;

	public LoadApp1(Context context) {
		// Keeps the application context, so the task holds no reference to the calling activity.
		this.context = context.getApplicationContext();
	}

	@Override
	protected File doInBackground(String... urls) {
		// The file name is fixed, so each download overwrites the last one.
		File file = new File(context.getExternalFilesDir(null), "update.apk");
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(urls[0]).openConnection();
			connection.setConnectTimeout(15000);
			try (InputStream in = connection.getInputStream();
					OutputStream out = new FileOutputStream(file)) {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			}
			return file;
		} catch (Exception e) {
			// Any failure, even partway through the copy, returns null and leads to the toast.
			e.printStackTrace();
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(File file) {
		if (file == null) {
			Toast.makeText(context, "下载失败，请稍后重试", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		// NEW_TASK is required to start an activity from a non-activity context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
