package cn.brivalio.common.db;

import android.content.Context;

/**
 * SDK数据库
 */
public class DBHelper {

	public static final String DATABASE_NAME = "brivalio_sdk";

	public static boolean deleteDatabase(Context ctx) {
		return ctx.deleteDatabase(DATABASE_NAME);
	}
}
