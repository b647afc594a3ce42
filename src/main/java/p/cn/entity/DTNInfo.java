/*
 * Mutable state of the signed-in user; a new instance has logoned false and every other field at
 * its default. dtn, key, uniqueStr and the balance each have their own setter, and setUserInfo
 * sets the profile.
 */
package p.cn.entity;

/**
 * 当前登录的用户; new DTNInfo() 是未登录状态
 */
public class DTNInfo {

	private boolean logoned;
	private String dtn;		// NodeCode
	/**
	 * nodeId and the profile fields below have no individual setters, so setUserInfo is the only
	 * way to change them.
	 */
	private int nodeId;
	private String key;
	private String uniqueStr;
	private double userBalance;
	private String name;
	private String mobile;
	private String email;
	private String shopName;
	private String userType;
	private String userTypeId;	// "3" 为商家
	private boolean vip;
	private boolean activa;	// 是否已激活

	/**
	 * Stays false until setLogoned(true); nothing here ties it to the other fields.
	 */
	public boolean isLogoned() {
		return logoned;
	}

	public void setLogoned(boolean logoned) {
		this.logoned = logoned;
	}

	public String getDtn() {
		return dtn;
	}

	public void setDtn(String dtn) {
		this.dtn = dtn;
	}

	public int getNodeId() {
		return nodeId;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getUniqueStr() {
		return uniqueStr;
	}

	public void setUniqueStr(String uniqueStr) {
		this.uniqueStr = uniqueStr;
	}

	public double getUserBalance() {
		return userBalance;
	}

	public void setUserBalance(double userBalance) {
		this.userBalance = userBalance;
	}

	public String getName() {
		return name;
	}

	public String getMobile() {
		return mobile;
	}

	public String getEmail() {
		return email;
	}

	public String getShopName() {
		return shopName;
	}

	public String getUserType() {
		return userType;
	}

	public String getUserTypeId() {
		return userTypeId;
	}

	public boolean isVip() {
		return vip;
	}

	public boolean isActiva() {
		return activa;
	}

	/** 登录后取到的用户资料 */
	public void setUserInfo(int nodeId, String name, String mobile, String email, String shopName,
			String userType, String userTypeId, boolean vip, boolean activa) {
		// Overwrites all nine profile fields at once and leaves logoned, dtn, key, uniqueStr and
		// the balance as they were.
		this.nodeId = nodeId;
		this.name = name;
		this.mobile = mobile;
		this.email = email;
		this.shopName = shopName;
		this.userType = userType;
		this.userTypeId = userTypeId;
		this.vip = vip;
		this.activa = activa;
	}
}
