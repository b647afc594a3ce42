/*
 * Queries phone-charge history from a start month with an HTTP GET and sends the first response
 * line to the handler. select builds an MD5 auth string from the node code, month and interface
 * credentials on the calling thread. A background thread then fetches the URL and posts what 1133
 * with the line, or 11117 on any exception.
 */
package p.cn.webservice;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

import p.cn.MD5.MD5Util;
import p.cn.constant.Constant;

public class PhoneSelect {
	public static void select(final Handler handler, final String month) {
		// 签名串：接口用户码后接接口密钥
		String acount = "NodeCode=" + Constant.dtnInfo.getDtn() + "&StartTime="
				+ month + "&InterfaceUserCode=" + "wsx_appINTERFACE_SECRET_PLACEHOLDER";

		// Auth and URL are built before the thread starts, so the dtn is read at call time; month
		// is not encoded and must be URL-safe.
		final String auth = MD5Util.MD5String(acount);
		Log.e("auth", auth);
		
		final String URL = "http://charge.example/Service/PhoneChargeHis.aspx?NodeCode="
				+ Constant.dtnInfo.getDtn()
				+ "&StartTime="
				+ month
				+ "&InterfaceUserCode=" + "wsx_app"
				+ "&AuthString=" + auth;
		Log.e("url", URL);
		new Thread() {
			public void run() {
				try {
					java.net.URL imageUrl = new java.net.URL(URL);
					HttpURLConnection conn = (HttpURLConnection) imageUrl
							.openConnection();
					String str;
					try {
						InputStream is = conn.getInputStream();
						BufferedReader br = new BufferedReader(
								new InputStreamReader(is, "utf-8"));
						try {
							// Only the first line of the body is kept.
							str = br.readLine();
						} finally {
							br.close();
						}
					} finally {
						conn.disconnect();
					}
					Log.e("select", str);
					Message message=new Message();
					message.what=1133;
					message.obj=str;
					handler.sendMessage(message);
				} catch (Exception e) {
					Message message=new Message();
					message.what=11117;
					message.obj="网络错误";
					handler.sendMessage(message);
					Log.e("e", "e");
				}
			}
		}.start();
	}
}
