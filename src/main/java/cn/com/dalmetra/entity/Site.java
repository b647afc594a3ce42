/*
 * One seat class on a train: name, price, and remaining tickets kept as text.
 */
package cn.com.dalmetra.entity;

import java.io.Serializable;

/**
 * 座位 (Gson)
 */
public class Site implements Serializable {

	private static final long serialVersionUID = 1L;

	public String SeatName;
	public double SeatPrice;
	public String RemainTicket;
}
