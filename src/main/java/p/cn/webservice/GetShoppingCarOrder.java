/*
 * Places an order from cart items by sending a signed HTTP GET to the shop API and posting the
 * reply to a Handler. A background thread builds the query string and, in parallel, a signature
 * string from the same values in the same order. It hashes that string with MD5Util and appends it
 * as sign, then issues the request with 20-second connect and read timeouts. A 200 reply body goes
 * out as what 0x3f; any other status or I/O failure sends 11117 with a retry text. The client's
 * connection manager is shut down in every case.
 */
package p.cn.webservice;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.com.dalmetra.utils.MD5Util;
import cn.com.dalmetra.utils.ServerApi;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class GetShoppingCarOrder {
    public static void function(final Handler HANDLER, final String DTN
            , final String CAR_IDS, final int CONSIGNEE_Id,
            final int PAY_TYPE, final boolean IS_USEYD,
            final double YD_AMOUNT,int isInvoice,String title){
        // Copies the non-final parameters into finals so the anonymous thread can read them.
        final int INVOICE=isInvoice;
        final String INVOICE_TITLE=title;
        new Thread(){
            @Override
            public void run() {
                // obtainMessage binds the message to HANDLER, so the single sendMessage on each
                // path delivers to it.
                Message message = HANDLER.obtainMessage();
                StringBuffer sbSign = new StringBuffer();
                StringBuffer sbUrl = new StringBuffer();
                sbUrl.append(ServerApi.dmt_api_url())
                .append("op=ConfirmOrderFromCart").append("&nodecode=")
                .append(DTN).append("&carIds=").append(CAR_IDS)
                .append("&consigneeId=").append(CONSIGNEE_Id)
                .append("&youdianAmount=");
                // The sign input is the operation name followed by each parameter value, with no
                // keys or separators, in URL order; a field added to one builder must be added to
                // the other at the same place.
                sbSign.append("ConfirmOrderFromCart")
                .append(DTN).append(CAR_IDS).append(CONSIGNEE_Id);
                // When the balance is not used the amount is 0 in both strings, e.g. IS_USEYD
                // false with YD_AMOUNT 12.5 still yields youdianAmount=0.
                if(IS_USEYD){
                    sbUrl.append(YD_AMOUNT);
                    sbSign.append(YD_AMOUNT);
                }else{
                    sbUrl.append(0);
                    sbSign.append(0);
                }
                sbUrl.append("&AppStoreid=").append("81120")
                .append("&Invoice=").append(INVOICE).append("&InvoiceTitle=");
                sbSign.append("81120").append(INVOICE);
                // With INVOICE 0 the title slot carries the fixed text sulink in both strings.
                // Otherwise the trimmed title is signed raw but URL-encoded in the query, so "A B"
                // signs as "A B" and travels as "A%20B". title must be non-null whenever isInvoice
                // is non-zero, since it is trimmed.
                if(INVOICE==0){
                    sbUrl.append("sulink");
                    sbSign.append("sulink");
                }else{
                    sbSign.append(INVOICE_TITLE.trim());
                    sbUrl.append(Uri.encode(INVOICE_TITLE.trim()));
                }
                // The fixed text test closes the signature after the pay type but is not itself
                // sent in the URL.
                sbSign.append(PAY_TYPE).append("test");
                String sign = MD5Util.getMD5Str(sbSign.toString());
                sbUrl.append("&paytype=").append(PAY_TYPE)
                .append("&sign=").append(sign);
                String serviceUrl = sbUrl.toString();
                Log.i("7777", "serviceUrl-->" + serviceUrl);
                HttpGet httpRequest = new HttpGet(serviceUrl);
            
                // 开始执行请求
                HttpParams httpParams = new BasicHttpParams();
                // A connect or read timeout surfaces as an IOException and ends in message 11117.
                HttpConnectionParams.setConnectionTimeout(httpParams, 20 * 1000);
                HttpConnectionParams.setSoTimeout(httpParams, 20 * 1000);
                HttpClient httpClient = new DefaultHttpClient(httpParams);
                try {
                    HttpResponse httpResponse = httpClient
                            .execute(httpRequest);
                    // Only status 200 counts as success; the body is decoded as UTF-8 unless the
                    // response declares its own charset.
                    if (httpResponse.getStatusLine().getStatusCode() == 200) {
                        // 获得返回结果
                        String result = EntityUtils.toString(
                                httpResponse.getEntity(), "UTF-8");
                        Log.i("7777", "result-->" + result);
                        message.what=0x3f;
                        message.obj=result;
                        HANDLER.sendMessage(message);
                    } else {
                        message.what = 11117;
                        message.obj = "网络错误，请稍后重试";
                        HANDLER.sendMessage(message);
                    }
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                    message.what = 11117;
                    message.obj = "网络错误，请稍后重试";
                    HANDLER.sendMessage(message);
                } catch (IOException e) {
                    e.printStackTrace();
                    message.what = 11117;
                    message.obj = "网络错误，请稍后重试";
                    HANDLER.sendMessage(message);
                } finally {
                    // A fresh client is built per call, so shutting down here releases its
                    // connections.
                    httpClient.getConnectionManager().shutdown();
                }
            }
        }.start();
    }
}
