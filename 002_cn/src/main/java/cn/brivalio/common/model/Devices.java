package cn.brivalio.common.model;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 设备屏幕信息
 */
public class Devices {

	private static Devices instance;

	private DisplayMetrics metrics;

	public static Devices getInstance(Context ctx) {
		if (instance == null) {
			instance = new Devices();
			instance.metrics = ctx.getResources().getDisplayMetrics();
		}
		return instance;
	}

	public int getWidth() {
		return metrics.widthPixels;
	}

	public int getHeight() {
		return metrics.heightPixels;
	}

	/**
	 * 屏幕对角线长度（英寸）
	 */
	public double getScreenSize() {
		double x = metrics.widthPixels / metrics.xdpi;
		double y = metrics.heightPixels / metrics.ydpi;
		return Math.sqrt(x * x + y * y);
	}
}
