/*
 * Stored-value card states; getType returns the integer code each state carries.
 */
package cn.com.dalmetra.entity;

/**
 * 储值卡状态
 */
public enum CardType {
	NORECHARGE(1),	// 未充值
	OKRECHARGE(2),	// 已充值
	OKTRANSFER(3);	// 已转账

	private final int type;

	private CardType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
