/*
 * Invoice delivery choices. The booking screen stores the int type and turns it back into the
 * displayed constant name with getName, which falls back to the first constant for an unknown
 * type.
 */
package cn.com.dalmetra.entity;

/**
 * 发票的配送方式; 常量名就是对话框里显示的文字
 */
public enum InvoiceState {
	不开发票(1),
	邮寄发票(2);	// 需要收货地址

	private final int type;

	private InvoiceState(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	/** type 对应的常量名, 没有对应的取第一个 */
	public static String getName(int type) {
		for (InvoiceState state : values()) {
			if (state.type == type) {
				return state.name();
			}
		}
		return values()[0].name();
	}
}
