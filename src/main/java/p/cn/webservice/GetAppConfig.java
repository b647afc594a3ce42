/*
 * Fetches the app configuration with a blocking SOAP call to GetConfig. The call sends a fixed
 * client id, a fixed store id, the caller's last update time and an MD5 signature. Any failure is
 * logged and gives the empty string, so callers cannot tell an error from an empty result.
 */
package p.cn.webservice;

import android.util.Log;

import cn.com.dalmetra.utils.ServerApi;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import p.cn.MD5.MD5Util;

// 获取APP配置信息
public class GetAppConfig {

	/**
	 * 调用webservice的函数
	 * 
	 * @param updateTime
	 *            更新时间
	 * @return 返回的配置信息，出错时为空字符串
	 */
	public static String getRemoteInfo(String updateTime) {
		String re = "";
		String UrlNameSpace = "http://tempuri.org/";
		// 方法名称
		String Method = "GetConfig";
		// WebService地址
		String ServerUrl = ServerApi.App_GetConfig_Url();
		// 调用的完整方法名
		String SoapAction = UrlNameSpace + Method;
		// 构造SoapObject
		SoapObject rpc = new SoapObject(UrlNameSpace, Method);
		rpc.addProperty("clientID", "2");
		rpc.addProperty("storeid", "81120");
		rpc.addProperty("updatetime", updateTime);
        // The signed text is the clientID value followed by the storeid value and a fixed suffix;
        // updatetime is not part of it.
        String sign = MD5Util.MD5String("281120test");
		rpc.addProperty("sign", sign);
		Log.i("7777", updateTime + "+" + sign);
		// 生成soap消息
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER10);
		// bodyOut is set here and again through setOutputSoapObject, both with the same rpc
		// object.
		envelope.bodyOut = rpc;
		// 设置是否调用的是.Net开发的WebService
		envelope.dotNet = true;
		envelope.setOutputSoapObject(rpc);
		HttpTransportSE transport = new HttpTransportSE(ServerUrl);
		try {
			// 调用webservice
			transport.call(SoapAction, envelope);
			final SoapObject object = (SoapObject) envelope.bodyIn;
			Log.i("7777", "object->" + object.toString());
			// 获取返回的数据
			re = object.getProperty(Method + "Result").toString();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("AppConfig", e.toString());
		}
		return re;
	}
}
