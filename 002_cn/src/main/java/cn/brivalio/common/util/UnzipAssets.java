/*
 * Streams a zip from the app's assets into a directory entry by entry. Directory entries are
 * created, and file entries are written through FileUtil.save, skipping files that already exist
 * unless isReWrite is set.
 */
package cn.brivalio.common.util;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 解压assets中的zip包
 */
public class UnzipAssets {

	public static void unZip(Context ctx, String assetName, String outputDirectory, boolean isReWrite) throws IOException {
		ZipInputStream zip = new ZipInputStream(ctx.getAssets().open(assetName));
		try {
			for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
				File file = new File(outputDirectory, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
				} else if (isReWrite || !file.exists()) {
					FileUtil.save(zip, file);
				}
			}
		} finally {
			zip.close();
		}
	}
}
