/*
 * Pays a train-ticket order with a plain HTTP GET on a background thread and passes the raw
 * response text to the handler. The query carries the current dtn, order id, amount, URL-encoded
 * payment password and notify URL, a fixed client id and key, and uniqueStr. On success the
 * message's what is left unset, so it arrives as 0 with the body in obj. URL or I/O errors set
 * 11117 with no obj.
 */
package p.cn.webservice;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import p.cn.constant.Constant;

/**
 * @description: 支付火车票订单
 */
public class PayInfoTrainOrder {

	/**
	 * @param orderId
	 *            订单ID
	 * @param Price
	 *            订单金额
	 * @param pasw
	 *            支付密码
	 * @param uniqueStr
	 *            加密串
	 */
	public static void funtion(final Handler handler,
			final String orderId, final double Price, final String pasw,
			final String uniqueStr) {
		new Thread(new Runnable() {
			// The Message is a field of the Runnable, created when funtion is called and sent once
			// from run.
			Message message = new Message();

			@Override
			public void run() {
				String url = "http://trade.example/appservice.asmx/PayOrderForTrain";// 请求地址

				// orderId and uniqueStr go in unencoded, so they must already be URL-safe; Price
				// uses Double's text form, e.g. 120.5 or 120.0.
				String params = "?dtn="
						+ Constant.dtnInfo.getDtn()
						+ "&orderID="
						+ orderId
						+ "&orderAmount="
						+ Price
						+ "&payPwd="
						+ URLEncoder.encode(pasw)
						+ "&notifyUrl="
						+ URLEncoder
								.encode("http://notify.example/NotifyUrl.aspx")
						+ "&clientID=2" + "&key=" + "test"
						+ "&uniqueStr=" + uniqueStr;
				Log.e("请求地址", url);
				HttpURLConnection con = null;
				BufferedReader br = null;
				try {
					URL webUrl = new URL(url + params);
					con = (HttpURLConnection) webUrl
							.openConnection();

					InputStream is = con.getInputStream();

					br = new BufferedReader(
							new InputStreamReader(is));
					String str;
					StringBuffer sb = new StringBuffer();
					// readLine drops line terminators, so the lines of a multi-line body are
					// joined with nothing between them.
					while ((str = br.readLine()) != null) {
						sb.append(str);
					}
					message.obj = sb.toString();
					handler.sendMessage(message);
				} catch (MalformedURLException e) {
					e.printStackTrace();
					message.what = 11117;
					handler.sendMessage(message);
				} catch (IOException e) {
					e.printStackTrace();
					message.what = 11117;
					handler.sendMessage(message);
				} finally {
					// The reader and the connection are closed whether or not the read succeeded.
					if (br != null) {
						try {
							br.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (con != null) {
						con.disconnect();
					}
				}

			}
		}).start();
	}
}
