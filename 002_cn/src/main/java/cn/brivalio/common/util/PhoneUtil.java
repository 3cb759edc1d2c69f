/*
 * Checks connectivity and, on the no-network path, offers the system wireless settings through a
 * dialog whose positive button starts that screen from the given context, while the negative
 * button only closes it.
 */
package cn.brivalio.common.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

/**
 * 网络状态
 */
public class PhoneUtil {

	public static boolean isNetworkAvailable(Context ctx) {
		ConnectivityManager manager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network this is null, which the next line treats as unavailable.
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 提示没有网络，并可打开系统网络设置
	 */
	public static void netWorkStatusAndSetting(final Context ctx) {
		new AlertDialog.Builder(ctx).setTitle("网络未连接").setMessage("当前没有可用的网络，是否进行网络设置？")
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						ctx.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					}
				}).setNegativeButton("取消", null).show();
	}
}
