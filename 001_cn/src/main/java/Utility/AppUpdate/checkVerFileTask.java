/*
 * Fetches verinfo.txt from FC_Launcher.patch_addr and keeps its first line only when it is
 * dot-separated digits. On the main thread that version is stored as serverVer and compared with
 * curVer: a newer one starts the patch download and an equal or older one starts the game. A
 * non-200 reply, a malformed line or any exception ends as null, which shows the checking-version
 * error.
 */
package Utility.AppUpdate;

import android.os.AsyncTask;
import android.util.Log;

import cn.galtalix.FC_Launcher;
import cn.galtalix.FC_UpdateApplications;
import cn.lanvoNo.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 从更新服务器读取最新版本号，较新则下载补丁，否则启动游戏
 */
public class checkVerFileTask extends AsyncTask<Void, Void, String> {

	@Override
	protected String doInBackground(Void... params) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(FC_Launcher.patch_addr + "verinfo.txt").openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			String ver = reader.readLine();
			reader.close();
			// Trimming removes the line's surrounding whitespace; "1.0.1" passes, while "1.0.a" or
			// an empty line gives null.
			return ver != null && ver.trim().matches("\\d+(\\.\\d+)*") ? ver.trim() : null;
		} catch (Exception e) {
			Log.i("autopatch", "读取服务器版本失败：" + e.getMessage());
			return null;
		}
	}

	@Override
	protected void onPostExecute(String ver) {
		// The pattern needs at least one digit, so null is the case that carries every failure
		// here.
		if (ver == null || ver.length() == 0) {
			FC_Launcher.promptError(FC_Launcher.MyActivity.getResources().getString(R.string.error_checkingVer));
			return;
		}
		FC_UpdateApplications update = FC_UpdateApplications.getInstance();
		update.serverVer = ver;
		if (isNewer(ver, update.curVer))
			update.startDownload(ver);
		else
			FC_Launcher.startGame();
	}

	/**
	 * 按点分的各段数字比较，ver比cur新时为true
	 */
	public static boolean isNewer(String ver, String cur) {
		// Compares part by part as integers, and a part missing from cur counts as 0:
		// isNewer("1.0.1", "1.0") finds 1=1, 0=0, then 1>0 and returns true. Parts of cur beyond
		// ver's length are not read, so isNewer("1.0", "1.0.1") and equal versions return false; a
		// non-numeric part makes parseInt throw NumberFormatException.
		String[] vers = ver.split("\\.");
		String[] curs = cur.split("\\.");
		for (int i = 0; i < vers.length; i++) {
			int v = Integer.parseInt(vers[i]);
			int c = i < curs.length ? Integer.parseInt(curs[i]) : 0;
			if (v != c)
				return v > c;
		}
		return false;
	}
}
