/*
 * The train service chosen for a booking: number, date, origin and destination.
 */
package cn.com.dalmetra.entity;

/**
 * 订票的车次
 */
public class Train {

	public String Num;
	public String Date;
	public String From;
	public String To;
}
