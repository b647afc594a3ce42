package cn.com.dalmetra.entity;

public class AppInfos {
	
	public String appcustomize; 	//界面定制化
	public String functionsconfig;	//功能配置
	public boolean alipayIsUse; 	//是否使用支付宝
	public String chongzhimachargetip; 	//充值提示
	public String getredpacketstip; 	//领取红包提示信息
	public String getredpacketsprotocol;	// 领取红包协议配置
	public String wxappid;
	public String wxinviteurl; 		//朋友圈分享有礼链接
	public String wxinvitedes; 		//朋友圈分享有礼描述
	public String wxinvitetitle; 	//微信邀请朋友标题
	public String smsinvitedes; 	//短信邀请好友描述
	public String smsinviteurl; 	//短信邀请好友链接
	public String maintoplogo; 		//首页顶部图标
	public String startlogo; 		//启动图片
	public String DefaultUserHead; 	//默认头像地址
	public String ForgetPayPwdURL; 	//忘记支付密码地址
	//公钥
	public String publickey;
	public String updatetime;
	/**alipay相关属性**/
	public String alipayrsapublickey;
	public String alipayPartner;
	public String alipayrsaprivatekey;
	public String alipayseller;

}
