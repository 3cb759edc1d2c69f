package cn.brivalio.common.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;

import cn.brivalio.service.ServiceImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * 尺寸换算、登录信息和旧版界面用到的帮助方法
 */
public class BaseHelper {

	private static ServiceImpl service;

	/**
	 * dip换算为像素
	 */
	public static int getRawSizeDip(int dip) {
		return (int) (dip * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * 像素换算为dip
	 */
	public static int px2dip(Context ctx, float px) {
		return (int) (px / ctx.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static synchronized ServiceImpl getServiceInstance() {
		if (service == null) {
			service = new ServiceImpl();
		}
		return service;
	}

	private static SharedPreferences getPreferences(Context ctx) {
		return ctx.getSharedPreferences("brivalio_login", Context.MODE_PRIVATE);
	}

	/**
	 * 记住的账号和密码，没有时返回null
	 */
	public static Map<String, String> getLoginInfo(Context ctx) {
		SharedPreferences prefs = getPreferences(ctx);
		String account = prefs.getString("account", null);
		if (account == null) {
			return null;
		}
		Map<String, String> info = new HashMap<String, String>();
		info.put("account", account);
		info.put("password", PasswordCipher.decrypt(prefs.getString("password", "")));
		return info;
	}

	public static void saveLoginInfo(Context ctx, String account, String password, String token) {
		getPreferences(ctx).edit().putString("account", account)
				.putString("password", PasswordCipher.encrypt(password)).putString("token", token).commit();
	}

	public static String getSharedPreferences(Context ctx, String key) {
		return getPreferences(ctx).getString(key, null);
	}

	public static void showDialog(Activity activity, String title, String msg, int icon) {
		new AlertDialog.Builder(activity).setIcon(icon).setTitle(title).setMessage(msg).setPositiveButton("确定", null).show();
	}

	public static void log(String tag, String msg) {
		Log.v(tag, msg);
	}

	public static void hideLoading() {
		CommonUtil.closeLodingDialog();
	}
}
