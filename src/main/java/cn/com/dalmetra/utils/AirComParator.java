/*
 * Orders flights for sorting, comparing either departure time strings or the numeric price of each
 * flight's first cabin, then flipping the sign for descending order.
 */
package cn.com.dalmetra.utils;

import java.util.Comparator;

import cn.com.dalmetra.entity.FlightData;

/**
 * 航班排序。field 0 按起飞时间、1 按第一个舱位的价格；order 0 升序、1 降序。
 */
public class AirComParator implements Comparator<FlightData> {

	private int field;
	private int order;

	public AirComParator(int field, int order) {
		this.field = field;
		this.order = order;
	}

	@Override
	public int compare(FlightData lhs, FlightData rhs) {
		int result;
		if (field == 0) {
			// DepartTime values are compared as strings, so they must share one format for this to
			// follow clock order, e.g. "08:30" before "14:05".
			result = lhs.DepartTime.compareTo(rhs.DepartTime);
		} else {
			result = Double.compare(Double.parseDouble(lhs.CabinDatas.get(0).Price),
					Double.parseDouble(rhs.CabinDatas.get(0).Price));
		}
		// Any order value other than 0 sorts descending.
		return order == 0 ? result : -result;
	}
}
