/*
 * Passenger record. It is Serializable so AddPerson can receive one as an intent extra, and
 * PwkType indexes AddPerson's card-name table.
 */
package cn.com.dalmetra.entity;

import java.io.Serializable;

/**
 * 乘客 (Gson)
 */
public class Pas implements Serializable {

	private static final long serialVersionUID = 1L;

	public String UserName;
	public int PwkType;	// 证件类型
	public String PwkNo;
	public int TicketType;
	public int SeatType;
	public String Tel;
}
