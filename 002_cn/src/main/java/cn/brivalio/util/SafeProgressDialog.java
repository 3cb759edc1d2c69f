/*
 * Progress dialog whose dismiss prints and swallows IllegalArgumentException instead of
 * propagating it. getInstance builds one with a loading message that the back key cannot cancel.
 */
package cn.brivalio.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 界面已关闭时dismiss不会抛出异常的进度框
 */
public class SafeProgressDialog extends ProgressDialog {

	public SafeProgressDialog(Context context) {
		super(context);
	}

	public static SafeProgressDialog getInstance(Context ctx) {
		SafeProgressDialog dialog = new SafeProgressDialog(ctx);
		dialog.setMessage("加载中..");
		dialog.setCancelable(false);
		return dialog;
	}

	@Override
	public void dismiss() {
		try {
			super.dismiss();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}
}
