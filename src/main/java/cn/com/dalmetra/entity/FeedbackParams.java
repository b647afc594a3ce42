/*
 * Feedback submission body, serialized to JSON; images travel as an array of Base64 strings.
 */
package cn.com.dalmetra.entity;

/**
 * 意见反馈提交的参数 (Gson 转成 JSON)
 */
public class FeedbackParams {

	public int ClientID;
	public String Dtn;
	public String Subject;
	public String Message;
	public String Remark;
	public String Version;
	public String[] imageBase64Str;
}
