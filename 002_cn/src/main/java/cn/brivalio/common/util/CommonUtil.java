package cn.brivalio.common.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;

/**
 * 资源、图片和对话框工具
 */
public class CommonUtil {

	private static ProgressDialog loadingDialog;

	public static int getResourceId(Context ctx, String type, String name) {
		return ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
	}

	/**
	 * 把图片文件转为Drawable，路径为空或文件不存在时返回null
	 */
	public static Drawable getConvertDrawable(String path) {
		return path == null ? null : Drawable.createFromPath(path);
	}

	public static void showAlertDialog(Context ctx, String title, String msg, DialogInterface.OnClickListener ok,
			DialogInterface.OnClickListener cancel) {
		new AlertDialog.Builder(ctx).setTitle(title).setMessage(msg).setPositiveButton("确定", ok)
				.setNegativeButton("取消", cancel).setCancelable(false).show();
	}

	public static void showAlertDialog(Context ctx, String msg) {
		new AlertDialog.Builder(ctx).setMessage(msg).setPositiveButton("确定", null).show();
	}

	public static void startOpenUrl(Context ctx, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(intent);
	}

	public static void showLoadingDialog(Context ctx) {
		closeLodingDialog();
		loadingDialog = ProgressDialog.show(ctx, "", "加载中..", true, false);
	}

	public static void closeLodingDialog() {
		if (loadingDialog != null) {
			try {
				loadingDialog.dismiss();
			} catch (Exception e) {
				Logger.debug(e.getMessage());
			}
			loadingDialog = null;
		}
	}
}
