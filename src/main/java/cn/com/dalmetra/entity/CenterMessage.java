/*
 * One message-center message; MessageMgr maps each field to a column of the message table.
 */
package cn.com.dalmetra.entity;

/**
 * 消息中心的消息 (Gson)
 */
public class CenterMessage {

	public int MsgId;
	public String NodeId;
	public String Text;
	public String CreateTime;
	public int isRead;	// 1 已读
}
