package cn.com.dalmetra.entity;

/**
 * 激活码 (Gson)
 */
public class Code {

	public String Code;
}
