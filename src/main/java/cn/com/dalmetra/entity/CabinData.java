package cn.com.dalmetra.entity;

/**
 * 舱位 (Gson)
 */
public class CabinData {

	public String CabinName;
	public String Discount;
	public String HlLaSeatNum;	// 剩余座位
	public String PlatOth;
	public String Price;
	public FlightRes moreFlight;	// 更多舱位, 不在 JSON 里
}
