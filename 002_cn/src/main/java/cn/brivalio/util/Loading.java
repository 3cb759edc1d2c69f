/*
 * Runs subclass work on an AsyncTask between a progress dialog and a result alert. The listener is
 * one static slot shared by all tasks. Whichever task next ends with a result other than "1" hands
 * it to its alert and clears it, so a listener set before two overlapping tasks reaches only the
 * first of them to fail.
 */
package cn.brivalio.util;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import cn.brivalio.view.BrivaLioAlertDialog;

/**
 * 带进度框的后台任务
 */
public class Loading {

	private static View.OnClickListener listener;

	/**
	 * 下一次结果提示框的确定按钮执行的监听器，只用一次
	 */
	public static void setListener(View.OnClickListener l) {
		listener = l;
	}

	/**
	 * 后台执行doInBackground；结果不是"1"时在提示框中显示
	 */
	public abstract static class LoadTast extends AsyncTask<Integer, Void, String> {

		private Context ctx;

		private SafeProgressDialog progressDialog;

		public LoadTast(Context ctx) {
			this.ctx = ctx;
		}

		@Override
		protected void onPreExecute() {
			progressDialog = SafeProgressDialog.getInstance(ctx);
			progressDialog.show();
		}

		@Override
		public void onPostExecute(String result) {
			progressDialog.dismiss();
			if (!"1".equals(result)) {
				BrivaLioAlertDialog dialog = new BrivaLioAlertDialog(ctx, listener);
				listener = null;
				dialog.setTitle(result);
				dialog.show();
			}
		}
	}
}
