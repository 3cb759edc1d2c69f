/*
 * Wraps one private preferences file, opened under the same name by every instance, with typed put
 * and get calls. Each put commits at once, so the value is written before the call returns.
 */
package cn.brivalio.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK的本地存储
 */
public class SharePreferencesEditor {

	private SharedPreferences preferences;

	public SharePreferencesEditor(Context ctx) {
		preferences = ctx.getSharedPreferences("brivalio", Context.MODE_PRIVATE);
	}

	public void put(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}

	public void put(String key, int value) {
		preferences.edit().putInt(key, value).commit();
	}

	public String get(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	public int get(String key, int defValue) {
		return preferences.getInt(key, defValue);
	}
}
