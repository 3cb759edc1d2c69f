/*
 * Copies the packaged asset mxm.tar to patch.jet under FC_UpdateApplications.DATA_PATH on a
 * background thread. Success calls onExportFinish; any IOException from opening or saving is
 * logged and shows the export error instead.
 */
package Utility.AppUpdate;

import android.os.AsyncTask;
import android.util.Log;

import cn.brivalio.common.util.FileUtil;
import cn.galtalix.FC_Launcher;
import cn.galtalix.FC_UpdateApplications;
import cn.lanvoNo.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 把安装包中的游戏数据mxm.tar导出到SD卡的patch.jet
 */
public class DataExportToSDCardTask extends AsyncTask<Void, Void, Boolean> {

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			InputStream in = FC_Launcher.MyActivity.getAssets().open("mxm.tar");
			try {
				FileUtil.save(in, new File(FC_UpdateApplications.DATA_PATH + "patch.jet"));
			} finally {
				// Closing in finally releases the asset stream even when save throws, and the
				// exception still reaches the catch below.
				in.close();
			}
			return true;
		} catch (IOException e) {
			Log.i("autopatch", "导出数据失败：" + e.getMessage());
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean ok) {
		if (ok)
			FC_UpdateApplications.getInstance().onExportFinish();
		else
			FC_Launcher.promptError(FC_Launcher.MyActivity.getResources().getString(R.string.error_exportDataFailed));
	}
}
