package cn.brivalio.common.util;

import android.util.Log;

/**
 * SDK日志
 */
public class Logger {

	private static final String TAG = "brivalio";

	public static void sysLog(String msg) {
		Log.i(TAG, msg);
	}

	public static void debug(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}
}
