/*
 * Creates the updating.mxm marker in DATA_PATH and then unpacks the tar at tarPath into that
 * directory, one entry at a time. Success calls onFinishUpdate on FC_UpdateApplications; an
 * IOException at any step is logged and shows the unpack error. The task never deletes the marker,
 * so after a failed unpack it stays on disk, which LauncherTest's corrupt-patch case asserts.
 */
package Utility.AppUpdate;

import android.os.AsyncTask;
import android.util.Log;

import cn.brivalio.common.util.FileUtil;
import cn.galtalix.FC_Launcher;
import cn.galtalix.FC_UpdateApplications;
import cn.lanvoNo.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;

/**
 * 标记正在更新，把tar包解压到数据目录，完成后交给onFinishUpdate
 */
public class DataUpdateUnTarTask extends AsyncTask<Void, Void, Boolean> {

	private String tarPath;

	public DataUpdateUnTarTask(String tarPath) {
		this.tarPath = tarPath;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		File dataDir = new File(FC_UpdateApplications.DATA_PATH);
		try {
			dataDir.mkdirs();
			// The marker exists before any entry is written, so an interrupted unpack leaves it
			// behind; createNewFile leaves an existing marker untouched.
			new File(dataDir, "updating.mxm").createNewFile();
			TarArchiveInputStream tar = new TarArchiveInputStream(new FileInputStream(tarPath));
			try {
				for (TarArchiveEntry entry = tar.getNextEntry(); entry != null; entry = tar.getNextEntry()) {
					// Entry names resolve relative to dataDir: mxm/version.txt becomes
					// DATA_PATH/mxm/version.txt.
					File file = new File(dataDir, entry.getName());
					if (entry.isDirectory())
						file.mkdirs();
					else
						FileUtil.save(tar, file);
				}
			} finally {
				tar.close();
			}
			return true;
		} catch (IOException e) {
			Log.i("autopatch", "解压失败：" + e.getMessage());
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean ok) {
		if (ok)
			FC_UpdateApplications.getInstance().onFinishUpdate();
		else
			FC_Launcher.promptError(FC_Launcher.MyActivity.getResources().getString(R.string.error_exportUpdateFailed));
	}
}
