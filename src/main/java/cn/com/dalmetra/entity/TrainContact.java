/*
 * Contact person attached to a train ticket order.
 */
package cn.com.dalmetra.entity;

/**
 * 订票联系人
 */
public class TrainContact {

	public String Name;
	public String Mobbile;
	public String NodeCode;
}
