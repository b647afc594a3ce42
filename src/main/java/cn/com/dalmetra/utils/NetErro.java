package cn.com.dalmetra.utils;

import android.os.Message;
import android.util.Log;

/**
 * 网络请求失败时 Handler 收到 what 为 11117 的消息，obj 是错误说明。
 */
public class NetErro {

	public static final int ERRO = 11117;

	/** msg 是失败消息时返回 true。 */
	public static boolean showErro(Message msg) {
		if (msg.what == ERRO) {
			Log.e("NetErro", String.valueOf(msg.obj));
			return true;
		}
		return false;
	}
}
