/*
 * Submits an order on a background thread as a signed GET request and posts the outcome to the
 * caller's Handler. The query string and a separate signature text are built side by side from the
 * same values. The signature text joins the operation name and the raw parameter values and ends
 * with a fixed suffix, and its MD5 digest becomes the sign parameter. The response body is
 * delivered with what = 11115; an I/O error is delivered with what = 11117 and a fixed
 * network-error text.
 */
package p.cn.webservice;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.com.dalmetra.utils.MD5Util;
import cn.com.dalmetra.utils.ServerApi;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.client.ClientProtocolException;

// 提交订单
public class ConfirmOrder {

	/**
	 * property and the invoice title are URL-encoded in the query but enter the signature
	 * unencoded; nodecode goes unencoded into both.
	 */
	public static void function(final Handler handler, final int productid,
			final String property, final int count,
			final String nodecode, final int consigneeId, 
			final int payType,final boolean isUseYd,final double ydAmount,final int invoiceType,final String invoiceTitle) {
		new Thread() {
			@Override
			public void run() {
				StringBuffer sb = new StringBuffer();
				sb.append(ServerApi.dmt_api_url()).append("op=ConfirmOrder")
				.append("&productid=").append(productid)
				.append("&property=").append(Uri.encode(property))
				.append("&count=").append(count)
				.append("&nodecode=").append(nodecode)
				.append("&consigneeId=").append(consigneeId)
				.append("&youdianAmount=");
				
				// 签名原文
				StringBuffer sbb = new StringBuffer();
				sbb.append("ConfirmOrder").append(productid).append(property).append(count)
						.append(nodecode).append(consigneeId);
				// Both strings get the same amount: with isUseYd true and ydAmount 5.0 each gets
				// "5.0", and with false each gets "0".
				if(isUseYd)
				{
					sb.append(ydAmount);
					sbb.append(ydAmount);
				}else{
					sb.append(0);
					sbb.append(0);
				}
				sb.append("&AppStoreid=").append("81120")
                .append("&paytype=").append(payType)
                .append("&Invoice=").append(invoiceType)
                .append("&InvoiceTitle=");
				sbb.append("81120")
				.append(payType).append(invoiceType);
				// invoiceType 0 sends a fixed word as the title and ignores invoiceTitle; any
				// other type trims invoiceTitle, which throws on the worker thread if it is null.
				if(invoiceType == 0)
				{
					sb.append("sulink");
					sbb.append("sulink");        
				}else{
					sb.append(Uri.encode(invoiceTitle.trim()));
				    sbb.append(invoiceTitle.trim());         
				}
				sb.append("&sign=");
				sbb.append("test");
				String sign = MD5Util.getMD5Str(sbb.toString());
				sb.append(sign);
				
				String serviceUrl = sb.toString();
				Log.i("7777", "serviceUrl-->" +serviceUrl);
				// The message is taken once from the handler and sent once on the success path or
				// on either caught failure path.
				Message message = handler.obtainMessage();
				URL url;
				HttpURLConnection conn = null;
				try {
					url = new URL(serviceUrl);
					conn = (HttpURLConnection) url.openConnection();
					conn.setDoInput(true);
					conn.setDoOutput(true);
					conn.setRequestMethod("GET");
					conn.setConnectTimeout(30000);
					conn.setReadTimeout(30000);
					InputStream is = conn.getInputStream();
					String result = getString(is);
					Log.i("7777", "result-->" + result);
					message.what = 11115;
					message.obj = result;
					handler.sendMessage(message);
					return;
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					message.what = 11117;
					message.obj = "网络错误，请稍后重试";
					handler.sendMessage(message);
					return;
				} catch (IOException e) {
					e.printStackTrace();
					message.what = 11117;
					message.obj = "网络错误，请稍后重试";
					handler.sendMessage(message);
					return;
				} finally {
					if (null != conn) {
						conn.disconnect();
					}
				}
			}
		}.start();

	}
	
	/**
	 * 将InputStream转变为String
	 * 
	 * @param is
	 *            InputStream
	 * @return String
	 */
	public static String getString(InputStream is) throws IOException {
		// Lines are joined without separators, so line breaks in the response are dropped; the
		// reader uses the platform default charset.
		BufferedReader br = new BufferedReader(new InputStreamReader(is));
		StringBuffer sb = new StringBuffer();
		String temp = null;
		while (null != (temp = br.readLine())) {
			sb.append(temp);
		}
		return sb.toString();
	}
}
