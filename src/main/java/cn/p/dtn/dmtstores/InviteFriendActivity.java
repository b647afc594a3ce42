/*
 * Handles the three invite buttons: SMS opens DmtIniviteActivity, and the two WeChat buttons send
 * the configured title and a link that carries the user's dtn through WXAuthUtil.
 */
package cn.p.dtn.dmtstores;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import cn.com.caltalia.R;
import cn.com.dalmetra.utils.WXAuthUtil;

import p.cn.constant.Constant;

/**
 * 邀请好友来开店：短信邀请（DmtIniviteActivity），或把邀请链接发给微信好友、分享到朋友圈。
 * 微信的标题和链接取自应用配置（Constant.appInfos）。
 */
public class InviteFriendActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invite_friend);
		findViewById(R.id.invite_friend_sms).setOnClickListener(this);
		findViewById(R.id.invite_friend).setOnClickListener(this);
		findViewById(R.id.invite_friends).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.invite_friend_sms) {
			startActivity(new Intent(this, DmtIniviteActivity.class));
			return;
		}
		WXAuthUtil wxAuthUtil = new WXAuthUtil(this);
		// When isIntanll() returns true, the not-installed message is shown and nothing is sent.
		if (wxAuthUtil.isIntanll()) {
			Toast.makeText(this, "您尚未安装微信软件，如需要使用，请安装", Toast.LENGTH_SHORT).show();
			return;
		}
		// Relies on Constant.appInfos, which HomeNewActivity fills from its background config
		// fetch.
		String url = Constant.appInfos.wxinviteurl + "?dtn=" + Constant.dtnInfo.getDtn();
		if (v.getId() == R.id.invite_friend) {
			wxAuthUtil.sendReq2(Constant.appInfos.wxinvitetitle, url); // 微信好友
		} else {
			wxAuthUtil.sendReq(Constant.appInfos.wxinvitetitle, url); // 朋友圈
		}
	}
}
