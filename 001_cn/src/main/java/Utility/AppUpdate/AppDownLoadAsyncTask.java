/*
 * Downloads one URL to savePath on a background thread, retrying up to retries times, and each
 * retry resumes from the bytes already on disk by sending an HTTP Range header. download writes
 * the body and publishes percentages, which onProgressUpdate shows on the optional bar.
 * onPostExecute then passes success to FC_UpdateApplications.updateVersion or shows the
 * download-failed error. done is the resume offset shared between the steps: the constructor seeds
 * it and doInBackground refreshes it after each failed attempt.
 */
package Utility.AppUpdate;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.ProgressBar;

import cn.galtalix.FC_Launcher;
import cn.galtalix.FC_UpdateApplications;
import cn.lanvoNo.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载补丁包到指定路径，失败时从已下载处续传重试；完成后解压更新
 */
public class AppDownLoadAsyncTask extends AsyncTask<String, Integer, Boolean> {

	private String savePath;
	/**
	 * Bytes already present at savePath; when above zero it becomes the start of the Range
	 * request.
	 */
	private long done;
	private int retries;
	private ProgressBar progress;

	/**
	 * @param savePath 保存路径
	 * @param done 已下载的字节数，从此处续传
	 * @param retries 最多尝试次数
	 * @param progress 下载进度条，可为null
	 */
	public AppDownLoadAsyncTask(String savePath, Integer done, int retries, ProgressBar progress) {
		this.savePath = savePath;
		this.done = done;
		this.retries = retries;
		this.progress = progress;
	}

	@Override
	protected Boolean doInBackground(String... urls) {
		// With retries at 0 or below the loop body never runs and the task reports failure.
		for (int i = 0; i < retries; i++) {
			try {
				download(urls[0]);
				return true;
			} catch (IOException e) {
				Log.i("autopatch", "下载失败：" + e.getMessage());
				// The next attempt resumes from whatever the failed one left in the file; a
				// missing file has length 0, so the retry starts over without a Range header.
				done = new File(savePath).length();
			}
		}
		return false;
	}

	private void download(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		if (done > 0)
			conn.setRequestProperty("Range", "bytes=" + done + "-");
		int status = conn.getResponseCode();
		if (status != HttpURLConnection.HTTP_OK && status != HttpURLConnection.HTTP_PARTIAL)
			throw new IOException("HTTP " + status);
		// Only a 206 reply honours the Range; a 200 carries the whole body, so the file is
		// rewritten from the start instead of appended to.
		boolean append = status == HttpURLConnection.HTTP_PARTIAL;
		// getContentLength counts only the bytes in this reply, so a resumed reply adds the
		// earlier part back: done 4000 plus 6000 remaining gives total 10000.
		long total = conn.getContentLength() + (append ? done : 0);
		new File(savePath).getParentFile().mkdirs();
		InputStream in = conn.getInputStream();
		FileOutputStream out = new FileOutputStream(savePath, append);
		long saved = append ? done : 0;
		byte[] buf = new byte[8192];
		int len;
		try {
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
				saved += len;
				// With 2500 of 10000 saved this publishes 25; no percentage is sent while total is
				// not positive.
				if (total > 0)
					publishProgress((int) (saved * 100 / total));
			}
		} finally {
			in.close();
			out.close();
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		// The bar is optional, so updates are dropped when none was given.
		if (progress != null)
			progress.setProgress(values[0]);
	}

	@Override
	protected void onPostExecute(Boolean ok) {
		if (ok)
			FC_UpdateApplications.getInstance().updateVersion();
		else
			FC_Launcher.promptError(FC_Launcher.MyActivity.getResources().getString(R.string.error_downloadFailed));
	}
}
