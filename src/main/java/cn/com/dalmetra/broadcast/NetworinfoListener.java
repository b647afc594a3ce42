/*
 * Callback pair for network state changes, called by NetworkBroadcaset's onReceive.
 */
package cn.com.dalmetra.broadcast;

/**
 * 网络连接状态变化的回调
 */
public interface NetworinfoListener {

	void disconnect();

	void connect();
}
