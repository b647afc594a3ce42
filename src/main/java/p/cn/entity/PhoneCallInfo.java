/*
 * Holds one phone top-up record as plain strings (order number, phone number, two yuan amounts,
 * status, details, creation time and remarks), each filled by its own setter and null until set.
 */
package p.cn.entity;

/**
 * 话费充值记录
 */
public class PhoneCallInfo {

	private String orderNo;
	private String phoneNo;
	/**
	 * Both yuan amounts are text, so any sum or comparison must parse them first; a blank or
	 * malformed value only fails at that point.
	 */
	private String rmbYuan;
	private String payYuan;
	private String status;
	private String phoneDetails;
	private String createTime;
	private String remarks;

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getPhoneNo() {
		return phoneNo;
	}

	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}

	public String getRmbYuan() {
		return rmbYuan;
	}

	public void setRmbYuan(String rmbYuan) {
		this.rmbYuan = rmbYuan;
	}

	public void setPayYuan(String payYuan) {
		this.payYuan = payYuan;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setPhoneDetails(String phoneDetails) {
		this.phoneDetails = phoneDetails;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}
}
