/*
 * Shows the About screen and drives the app update check. On creation it asks UpdateVersion for
 * the version status and passes myhandler; a message with what 93 carries a JSON string that
 * decides whether the new-version link is visible and stores the download URL. Tapping that link
 * starts LoadApp1 with the stored URL, while the update row opens NetWorkActivity for request 93,
 * whose returned JSON leads to an up-to-date dialog or an upgrade dialog. loadNotification and
 * cancelNotification share the NotificationManager and notification id 0 to show download
 * progress.
 */
package cn.p.dtn.dmtstores;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.caltalia.R;
import cn.com.dalmetra.entity.RefreshUpdate;
import cn.com.dalmetra.ui.ChangeModeActivity;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

import p.cn.app.upgrade.LoadApp1;
import p.cn.app.upgrade.UpdateVersion;

public class AboutDMTActivity extends Activity implements View.OnClickListener {
	private TextView new_apk_text;
	private TextView txt_About_App_Title;
	// 更新地址
	private String update;
	/**
	 * Assigned only in loadNotification, so cancelNotification needs loadNotification to have run
	 * first.
	 */
	private NotificationManager notificationManager;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_dmt);
		new_apk_text = (TextView) findViewById(R.id.new_apk_text);
		txt_About_App_Title = (TextView) findViewById(R.id.txt_About_App_Title);
		View home_more_update = findViewById(R.id.home_more_update);
		new_apk_text.setOnClickListener(this);
		txt_About_App_Title.setOnClickListener(this);
		home_more_update.setOnClickListener(this);
		getAppVersion();

	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.txt_About_App_Title:
			cn.com.dalmetra.utils.ActivityUtil.toActivity(this, ChangeModeActivity.class, null, null);
			break;
		case R.id.new_apk_text:
			Toast.makeText(getApplicationContext(), "升级正在后台进行",
					Toast.LENGTH_SHORT).show();
			LoadApp1 loadApp = new LoadApp1(this);
			// update stays null until a successful version response arrives, so LoadApp1 receives
			// whatever URL the last successful response stored.
			loadApp.execute(new String[] { update });
			break;
		case R.id.home_more_update:
			Intent i = new Intent(this, NetWorkActivity.class);
			i.putExtra("requestCode", 93);
			startActivityForResult(i, 93);
			break;
		}
	}

	//获取APP版本号
	private void getAppVersion(){
		// The string resource is passed along with the handler; the reply is expected back on
		// myhandler with what 93.
		UpdateVersion.function(myhandler, getResources().getString(R.string.version_delevop));
	}
	
	Handler myhandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 93) {
				actionAppVersion(msg);
			}
		}

	};

	//版本更新
	private void actionAppVersion(Message message){
		if (message.what == 93) {
			String jsonString = (String) message.obj;
			try {
				// Example: {"Success":true,"Result":0} hides the link, Result 1 shows it, and
				// Success false hides it; a missing key throws JSONException and leaves the
				// visibility unchanged.
				JSONObject obj = new JSONObject(jsonString);
				if (obj.getBoolean("Success")) {
					int isNew = obj.getInt("Result");
					new_apk_text.setVisibility(isNew == 0 ? View.GONE
							: View.VISIBLE);

				}else{
					new_apk_text.setVisibility(View.GONE);
				}
				if (obj.getBoolean("Success")) {
					// The URL is replaced only on success, so a failed check keeps any earlier
					// URL.
					update = obj.getString("UpdateUrl");
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	// 取消通知
	public void cancelNotification() {
		notificationManager.cancel(0);
	}

	// 发送通知
	@SuppressWarnings("deprecation")
	public void loadNotification(int w) {
		RemoteViews contentView = new RemoteViews(getPackageName(),
				R.layout.update_version_pop);
		// w is a percentage shown both as text and as progress against a fixed maximum of 100; for
		// example, 45 gives "正在下载更新 45%" and a bar filled to 45 of 100.
		contentView.setTextViewText(R.id.update_txt, "正在下载更新" + " " + w + "%");
		contentView.setProgressBar(R.id.update_version_pop_progressBar, 100, w,
				false);

		Intent intent = new Intent(getApplicationContext(), HomeNewActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		// Id 0 is reused on every call, so each call replaces the previous progress notification
		// instead of adding a new one.
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// 定义Notification的各种属性
		Notification notification = new Notification();
		notification.contentView = contentView;
		// 在通知栏显示正在运行
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.icon = R.drawable.update_download;
		notification.when = System.currentTimeMillis();
		// Tapping the notification opens HomeNewActivity, and CLEAR_TOP removes any activities
		// above an existing instance of it.
		notification.contentIntent = PendingIntent.getActivity(this, 0, intent,
				0);
		// 用上面的属性发送Notification
		notificationManager.notify(0, notification);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result 93 from request 93 is handled, and data must then carry the UpdateVersion
		// extra. Result is parsed from its string form: 0 shows an up-to-date dialog, 2 shows an
		// upgrade dialog with Version and Remark, and any other value shows nothing.
		if (requestCode == 93 && resultCode == 93) {
			String jsonString = data.getStringExtra("UpdateVersion");
			try {
				JSONObject obj = new JSONObject(jsonString);
				if (obj.getBoolean("Success")) {
					int isNew = Integer
							.parseInt(obj.getString("Result"));
					switch (isNew) {
					case 0:
						new AlertDialog.Builder(this).setTitle("温馨提示")
								.setMessage("已经是最新版本了")
								.setNegativeButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {

									}
								}).show();
						break;
					case 2: {
						new AlertDialog.Builder(this).setTitle(
								"发现新版本" + obj.getString("Version"))
								.setMessage(obj.getString("Remark"))
								.setNegativeButton("以后升级", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {

									}
								})
								.setPositiveButton("立即升级",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												Toast.makeText(
																getApplicationContext(),
																"升级正在后台进行",
																Toast.LENGTH_SHORT)
														.show();
												// Posts a notification at 0% and broadcasts
												// RefreshUpdate on the default EventBus; this
												// listener itself starts no download.
												loadNotification(0);
												
												EventBus.getDefault().post(new RefreshUpdate());
												

											}

										}).show();
					}
						break;
					default:
						break;
					}
					}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
