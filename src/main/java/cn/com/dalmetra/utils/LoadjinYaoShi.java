/*
 * Shows a yes/no dialog that offers to download a missing companion app. The positive button opens
 * DOWNLOAD_URL with an ACTION_VIEW intent, leaving a browser or another handler to fetch the file.
 * The negative button only dismisses the dialog.
 */
package cn.com.dalmetra.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * 手机上没有金钥匙时，提示下载安装。
 */
public class LoadjinYaoShi {

	private static final String DOWNLOAD_URL = "http://download.jfpal.example/jinyaoshi.apk";

	public static void LoadApp(final Activity activity) {
		new AlertDialog.Builder(activity).setTitle("提示").setMessage("您还没有安装金钥匙，是否下载安装？")
				.setPositiveButton("下载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(DOWNLOAD_URL)));
					}
				}).setNegativeButton("取消", null).show();
	}
}
