/*
 * Forwards connectivity broadcasts to the one NetworinfoListener given at construction. On each
 * broadcast it checks the currently active network and calls exactly one of connect() or
 * disconnect().
 */
package cn.com.dalmetra.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 监听 CONNECTIVITY_ACTION，按当前是否有可用网络通知 connect()/disconnect()
 */
public class NetworkBroadcaset extends BroadcastReceiver {

	private NetworinfoListener listener;

	public NetworkBroadcaset(NetworinfoListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// A null active network counts as disconnected, and so does a network that exists but is
		// not connected.
		if (info != null && info.isConnected()) {
			listener.connect();
		} else {
			listener.disconnect();
		}
	}
}
