/*
 * Uploads an error report, passed in the starting intent's "message" extra, to the error-upload
 * URL. The service then stops itself whether the request succeeds or fails. The report is the
 * message followed by the device product name, the Android release and the app's versionName, each
 * on its own line.
 */
package cn.com.dalmetra.broadcast;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import cn.com.caltalia.R;
import cn.com.dalmetra.http.HttpClientApiV1;
import cn.com.dalmetra.utils.ServerApi;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayInputStream;

public class ExceptionService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		
		StringBuffer exceptionSBF = new StringBuffer(intent.getStringExtra("message")); 
		exceptionSBF.append("\n").append(Build.PRODUCT).append("\n")
		.append(android.os.Build.VERSION.RELEASE).append("\n")
		.append(getResources().getString(R.string.versionName));
		
		RequestParams params  = new RequestParams();
		params.put("clientID", "2");
		params.put("version", getResources().getString(R.string.version_delevop));
		params.put("auth", "test");

		// The report is sent as a byte stream under the parameter name "1", so the client posts it
		// as multipart content.
		params.put("1",new ByteArrayInputStream(exceptionSBF.toString().getBytes()));
		
		HttpClientApiV1.getHttoClientApiV1Instance().
		post(ServerApi.ErrorUpload_Url(), params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int arg0, String arg1) {
				super.onSuccess(arg0, arg1);
				stopService(intent);
			}
			
			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				stopService(intent);
			}
		});
		// Redeliver mode asks the system to restart the service with the same intent if it is
		// killed before stopService runs.
		return START_REDELIVER_INTENT;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

}
