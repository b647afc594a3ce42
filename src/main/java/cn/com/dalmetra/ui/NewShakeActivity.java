/*
 * Runs a shake-to-draw screen: accelerometer readings are turned into a shake speed, and a fast
 * enough shake plays a sound, vibrates and, while draws remain, sends a draw request to the SOAP
 * server. Half a second after creation it requests the remaining draw count and the jinDouNum
 * balance. All three SOAP replies come back as JSON strings to the shared handler, told apart by
 * MSG, MSG1 and MSG2, while code 11117 closes the progress dialog and shows an error toast. The
 * isStop flag blocks further shakes from the moment a draw request is sent until its reply or an
 * error arrives.
 */
package cn.com.dalmetra.ui;

import android.app.Activity;
import android.app.Dialog;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.caltalia.R;
import cn.com.dalmetra.http.HttpClientV2ForSoap;
import cn.com.dalmetra.utils.DialogUtils;
import cn.com.dalmetra.utils.ServerApi;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import p.cn.MD5.MD5Util;
import p.cn.constant.Constant;

public class NewShakeActivity extends Activity implements SensorEventListener{
	//定义常量
	private static final int UPTATE_INTERVAL_TIME = 70;
	/**
	 * Compared with the scaled speed in onSensorChanged; over a 70 ms gap, a change of 10.5 in the
	 * acceleration vector gives 10.5 / 70 * 10000 = 1500, just enough.
	 */
	private static final int SPEED_SHRESHOLD = 1500;
	/**
	 * Remaining draws, refreshed by the count and draw replies; at 0 a shake only vibrates, plays
	 * a sound and shows a toast.
	 */
	private int yCount = 0;
	/**
	 * True while a shake may start a draw; yaoAction clears it when it sends a request, and the
	 * MSG1 or 11117 message sets it back.
	 */
	private boolean isStop = true;
	private static final int MSG = 1;
	private static final int MSG1 = 2;
	private static final int MSG2 = 3;
	//传感器管理器
	private SensorManager sensorManager;
	//震动
	private Vibrator vibrator;
	//上次检测时间
	private long lastUpdateTime;
	
	//3个方向的重力加速度
	private float lastX;
	private float lastY;
	private float lastZ;
	
	private ImageView imageView;
	private TextView textView;
	private Animation animation;
	
	private DialogUtils dialogUtils;
	
	private int Ncount;
	private MediaPlayer mediaPlayer;
	private HashMap<String, Object> params;
	private int totalCount;
	
	private DialogForAction dialogForAction;
	private TextView jinDouNum;
	
	/**
	 * Built while the activity is being constructed on the main thread, so every reply and the
	 * delayed runnable run on the UI thread and may touch views.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// The balance reply replaces the displayed value; getDataAndShowToast later adds wins
			// to this text, so it must hold a number.
			if(msg.what == MSG2){
				try {
					JSONObject jsonObject = new JSONObject((String)msg.obj);
					if(jsonObject.getBoolean("Success")){
						jinDouNum.setText(new StringBuilder().append(jsonObject.getDouble("JinDou")).toString());
					}else{
						Toast.makeText(NewShakeActivity.this, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			if(msg.what == 11117){
				dialogUtils.close();
				isStop = true;
				Toast.makeText(NewShakeActivity.this,"网络错误,稍后再试",
						Toast.LENGTH_SHORT).show();
			}else{
				if(msg.what == MSG){
					dialogUtils.close();
					try {
						setDataToView((String)msg.obj);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// The coin sound plays only when mediaPlayer is non-null, which is the case after
				// yaoAction; a shake sound that is still playing is stopped and released first.
				if(msg.what == MSG1){
					dialogUtils.close();
					isStop = true;
					try {
						if(mediaPlayer != null){
							if(mediaPlayer.isPlaying()){
								mediaPlayer.stop();
								mediaPlayer.release();
								mediaPlayer = null;
							}
							mediaPlayer = MediaPlayer.create(NewShakeActivity.this, R.raw.get_coin);
							mediaPlayer.start();
						}
						getDataAndShowToast((String)msg.obj);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dalmetra_yao_yao_activity);
		sensorManager = (SensorManager) this.getSystemService(SENSOR_SERVICE);
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		findViewByid();
		
		animation = AnimationUtils.loadAnimation(this, R.anim.shape_rotate2);
		imageView.setAnimation(animation);
		
		// Both requests start 500 ms after creation; only the count request shows the progress
		// dialog.
		handler.postDelayed(new Runnable() {
			@Override
			public void run(){
				requestData();
				getJinDouNumRequest();
			}
		}, 500);
	}

	private void findViewByid(){
		imageView = (ImageView) findViewById(R.id.yao_yao_action_view);
		textView = (TextView) findViewById(R.id.yao_yao_count);
		jinDouNum = (TextView) findViewById(R.id.jindou_num);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The listener is active only between onResume and onPause, so no shakes are counted while
		// the screen is in the background.
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
	}
	
	@Override
	protected void onPause() {
		sensorManager.unregisterListener(this);
		super.onPause();
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}
	
	@Override
	public void onSensorChanged(SensorEvent event) {	
		// On the first event lastUpdateTime is 0, so timeInterval is the full clock value and the
		// speed is close to zero; the jump from the zero-initialised lastX/Y/Z to gravity is not
		// taken as a shake.
		long currentUpdateTime = System.currentTimeMillis();
		//2个时间差
		long timeInterval = currentUpdateTime - lastUpdateTime;
		//判断是否达到了检测时间间隔
		if(timeInterval < UPTATE_INTERVAL_TIME) return;
		//现在的时间变成lastupdate时间
		lastUpdateTime = currentUpdateTime;
		
		//获得x,y,z
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		
		//获得x,y,z的变化值
		float deltaX = x - lastX;
		float deltaY = y - lastY;
		float deltaZ = z - lastZ;
		
		//将现在的坐标变成last坐标
		lastX = x;
		lastY = y;
		lastZ = z;
		
		// The length of the change vector per millisecond, multiplied by 10000 so that it can be
		// compared with SPEED_SHRESHOLD.
		double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / timeInterval * 10000;
		//达到速度阀值，发出提示
		if(speed >= SPEED_SHRESHOLD){	
			// textView stays empty until the count reply arrives, so shakes before then are
			// ignored; getRequest depends on the dialog and map that requestData creates.
			if(isStop && !"".equals(textView.getText().toString())){
				if(mediaPlayer != null){
					// While the previous shake sound is still playing, the shake is dropped;
					// otherwise the old player is released before yaoAction creates a new one.
					if(mediaPlayer.isPlaying()){
						
					}else{
						mediaPlayer.release();
						mediaPlayer = null;
						yaoAction();
					}
				}else{
					yaoAction();
				}
			}
		}
	}
	
	/**
	 * Creates dialogUtils and params lazily; getRequest reuses both without checking, so this must
	 * run first.
	 */
	private void requestData(){
		if(dialogUtils == null){
			dialogUtils = new DialogUtils(this);
		}
		dialogUtils.show();
		if(params == null){
			params = new HashMap<String, Object>();
		}
		params.clear();
		params.put("dtn", Constant.dtnInfo.getDtn());
		params.put("auth", "test");
		HttpClientV2ForSoap.funtion(handler, ServerApi.dmtUrl(), params, 
				"GetErnieCount", "GetErnieCountResult", "http://tempuri.org/", MSG);
	}
	
	private void getRequest(){
		dialogUtils.show();
		params.clear();
		params.put("dtn", Constant.dtnInfo.getDtn());
		params.put("auth", "test");
		HttpClientV2ForSoap.funtion(handler, ServerApi.dmtUrl(), params, 
				"ErnieJinDou", "ErnieJinDouResult", "http://tempuri.org/", MSG1);
	}
	
	private void getJinDouNumRequest(){
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("dtn", Constant.dtnInfo.getDtn());
		// The sign is the MD5 of the dtn followed by "test".
		params.put("sign", MD5Util.MD5String(new StringBuilder().append(Constant.dtnInfo.getDtn()).append("test").toString()));
		HttpClientV2ForSoap.funtion(handler, 
				ServerApi.dmtUrl(), 
				params, 
				"GetJinDouCount", 
				"GetJinDouCountResult", 
				"http://tempuri.org/",
				MSG2);
	}
	
	/**
	 * If Success is false, the previous yCount (0 at first) is still written, which makes textView
	 * non-empty and lets later shakes reach yaoAction.
	 */
	private void setDataToView(String jsonString) throws JSONException{
		JSONObject jsonObject = new JSONObject(jsonString);
		if(jsonObject.getBoolean("Success")){
			yCount = jsonObject.getInt("YCount");
		}
		textView.setText(new StringBuilder().append(yCount).toString());
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the pending 500 ms runnable and any queued replies so that none of them runs after
		// destroy.
		handler.removeCallbacksAndMessages(null);
		if(mediaPlayer != null){
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
	
	private void getDataAndShowToast(String jsonString) throws JSONException{
		JSONObject jsonObject = new JSONObject(jsonString);
		if(jsonObject.getBoolean("Success")){
			yCount = jsonObject.getInt("YCount");
			textView.setText(new StringBuilder().append(yCount).toString());
			if(dialogForAction == null){
				dialogForAction = new DialogForAction();
			}
			
			if(dialogForAction.isShowIng())
				dialogForAction.close();
			
		 	// A JDCount of 0 means no win; otherwise, for example, a displayed 12.0 plus a JDCount
		 	// of 3.0 shows 15.0, computed from the text rather than fetched again.
		 	double jinDouCount = jsonObject.getDouble("JDCount");
			if(jinDouCount == 0d){
				dialogForAction.setTextMessage("很遗憾,您没有摇中");
			}else{
				// Double.valueOf needs jinDouNum to hold a number, which the MSG2 reply provides.
				double jinDouTotalCount = Double.valueOf(jinDouNum.getText().toString()) + jinDouCount;
				jinDouNum.setText(new StringBuilder().append(jinDouTotalCount).toString());
				dialogForAction.setTextMessage("恭喜您, 摇中了 " + jinDouCount + " 个金豆");
			}
			dialogForAction.show();
		}else{
			Toast.makeText(this, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
		}
	}
	
	private void yaoAction(){
		// Vibration and sound happen on every accepted shake, even when no draws are left.
		vibrator.vibrate(200);
		mediaPlayer = MediaPlayer.create(this, R.raw.shake_sound_male);
		mediaPlayer.start();
		if(yCount == 0){
			Toast.makeText(this, "您当前摇奖次数用完", Toast.LENGTH_SHORT).show();
		}else{
			getRequest();
			isStop = false;
		}
	}
	
	/**
	 * A result dialog that is built once and reused; isShow follows only show() and close(), so
	 * dismissing it with the back key leaves isShow true until the next close().
	 */
	private class DialogForAction implements View.OnClickListener{
		
		private Dialog dialog;
		private TextView textView;
		private Button button;
		private boolean isShow = false;
		
		public DialogForAction(){
			dialog = new Dialog(NewShakeActivity.this, R.style.dialog);
			// Touches outside the dialog are ignored, while the back key still cancels it.
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(true);
			setAnimation(dialog);
			View view = getLayoutInflater().inflate(R.layout.dialog_for_yao_yao, null);
			dialog.setContentView(view);
			initDiaLogView(view);
		}
		
		private void setAnimation(Dialog dialog){
			dialog.getWindow().setWindowAnimations(R.style.Popuwindow_Animation_Air);
		}
		
		private void initDiaLogView(View view){
			textView = (TextView) view.findViewById(R.id.yao_dialog_text);
			button = (Button) view.findViewById(R.id.yao_dialog_btn);
			button.setOnClickListener(this);
		}
		
		public void setTextMessage(String message){
			textView.setText(message);
		}
		
		public void show(){
			dialog.show();
			isShow = true;
		}
		
		public void close(){
			dialog.dismiss();
			isShow = false;
		}
		
		public boolean isShowIng(){
			return isShow;
		}
		
		@Override
		public void onClick(View v) {
			close();
		}
	}
}
