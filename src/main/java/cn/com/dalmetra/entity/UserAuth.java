/*
 * Real-name verification details, made Serializable so they can be passed as an intent extra.
 */
package cn.com.dalmetra.entity;

import java.io.Serializable;

/**
 * 实名认证信息
 */
public class UserAuth implements Serializable {

	private static final long serialVersionUID = 1L;

	public String userCode;
	public String userName;
	public int userCardType;	// 0 未选择
	public String userCardTypeName;
	public String userCardNo;
	public String authState;
}
