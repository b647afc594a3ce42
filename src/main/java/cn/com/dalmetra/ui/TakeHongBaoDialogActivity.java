/*
 * Agreement screen for claiming a red packet, opened by TakeHongBaoActivity.CheckAgreement while
 * the haveTakeHongBao flag is unset. Confirming stores that flag in the TakeHongBao preferences
 * and sends the same signed claim request as TakeHongBaoActivity.GetHongBao. GoBack then passes
 * the server's reply, or a success text, back as intent extras that TakeHongBaoActivity shows as a
 * toast. Cancelling returns to TakeHongBaoActivity without extras.
 */
package cn.com.dalmetra.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.com.caltalia.R;
import cn.com.dalmetra.http.HttpClientApiV1;
import cn.com.dalmetra.utils.ServerApi;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

import p.cn.MD5.MD5Util;
import p.cn.constant.Constant;

/**
 * 领取红包协议
 *
 */



public class TakeHongBaoDialogActivity extends Activity {
	private TextView takehongbao_Content;
	private Button TakeHongBao_Agreement_Ok_btn, TakeHongBao_Agreement_Cancel_btn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.takehongbaodialog_activity);
		initView();
	}
	
	@Override
	protected void onDestroy() {

		finish();
		System.gc(); 
		super.onDestroy();
	}
	
	private void initView(){
		takehongbao_Content=(TextView)findViewById(R.id.takehongbao_Content);
		takehongbao_Content.getPaint().setFakeBoldText(true); //设置一组文本为粗体
		TakeHongBao_Agreement_Ok_btn=(Button)findViewById(R.id.TakeHongBao_Agreement_Ok_btn);
		TakeHongBao_Agreement_Cancel_btn=(Button)findViewById(R.id.TakeHongBao_Agreement_Cancel_btn);
		TakeHongBao_Agreement_Ok_btn.setOnClickListener(new TakeHongBaoOK());
		TakeHongBao_Agreement_Cancel_btn.setOnClickListener(new TakeHongBaoCancel());
	}
	
	/**
	 * Sends the same nodecode, sid and sign parameters as the claim in TakeHongBaoActivity.
	 */
	private void GetHongBao(){
		HttpClientApiV1 httpClientApi = HttpClientApiV1.getHttoClientApiV1Instance();
		RequestParams params = new RequestParams();
		params.put("nodecode", Constant.dtnInfo.getDtn());
		params.put("sid", "81120");
		params.put("sign", MD5Util.MD5String(Constant.dtnInfo.getDtn()+"123456"));
		httpClientApi.get(ServerApi.GET_YD_URL(), params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(String arg0) {
				try {
					JSONObject jb=new JSONObject(arg0);
					// Status 0 means success, and other statuses forward the server Message. On a
					// JSON error or a transport failure GoBack is not called, so the user stays on
					// this screen.
					if(!(jb.getInt("Status")==0)){
						GoBack(jb.getString("Message"));
						
					}
					else{
						GoBack("领取成功");
					}
					
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void onFailure(Throwable arg0, String arg1) {
				Log.e("TAG", "" + arg1);
				super.onFailure(arg0, arg1);
			}

			
		});
	}
	
	/**
	 * Starts TakeHongBaoActivity with TakeHongBao=true, so its onCreate toasts msg and reloads the
	 * info, then closes this screen.
	 */
	private void GoBack(String msg){
		Intent intent = new Intent(TakeHongBaoDialogActivity.this,
				TakeHongBaoActivity.class);
		intent.putExtra("TakeHongBao", true);
		intent.putExtra("TakeHongBaoMessage", msg);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Leaves without storing the flag, so the next claim tap opens this screen again.
	 */
	private class TakeHongBaoCancel implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(TakeHongBaoDialogActivity.this, TakeHongBaoActivity.class);
			startActivity(intent);
			finish();
		}
	}
	
	private class TakeHongBaoOK implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The flag is committed before the request is sent, so the agreement is remembered
			// even if the claim fails.
			SharedPreferences settings=getSharedPreferences("TakeHongBao", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor=settings.edit();
			editor.putBoolean("haveTakeHongBao", true);
			editor.commit();
			GetHongBao();
		}
	}
}
