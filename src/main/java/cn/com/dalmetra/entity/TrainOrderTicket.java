/*
 * Train order submission: the passengers, contact, train and seat code.
 */
package cn.com.dalmetra.entity;

import java.util.ArrayList;

/**
 * 火车票订单提交的内容
 */
public class TrainOrderTicket {

	public ArrayList<Pas> Pas;
	public TrainContact Contact;
	public Train Train;
	public String SiteCode;
}
