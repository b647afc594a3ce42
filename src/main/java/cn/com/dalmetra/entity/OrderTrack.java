/*
 * One logistics tracking entry: a timestamp and a description.
 */
package cn.com.dalmetra.entity;

/**
 * 物流跟踪 (Gson)
 */
public class OrderTrack {

	public String TrackDate;
	public String Track;
}
