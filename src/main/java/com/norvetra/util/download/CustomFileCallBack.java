/*
 * Downloads into a ".tmp" sibling of the target and renames it into place only after the parent
 * class has finished writing. A failed or interrupted download therefore leaves no partial file
 * under the target name.
 */
package com.norvetra.util.download;

import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;

import okhttp3.Response;

/**
 * 下载文件：先写入 "文件名.tmp"，下载完成后再改为目标文件名，
 * 失败或取消的下载不会留下不完整的目标文件。
 */
public abstract class CustomFileCallBack extends FileCallBack {

	private static final String TEMP_SUFFIX = ".tmp";
	private final File destFile;
	private final File tempFile;

	public CustomFileCallBack(String destFileDir, String destFileName) {
		// The parent class is given the temporary name, so it writes there.
		super(destFileDir, destFileName + TEMP_SUFFIX);
		destFile = new File(destFileDir, destFileName);
		tempFile = new File(destFileDir, destFileName + TEMP_SUFFIX);
	}

	@Override
	public File parseNetworkResponse(Response response) throws Exception {
		try {
			super.parseNetworkResponse(response);
		} catch (Exception e) {
			tempFile.delete();
			throw e;
		}
		// How renameTo behaves over an existing file depends on the platform, so the old copy is
		// removed first.
		if (destFile.exists()) {
			destFile.delete();
		}
		// If the rename fails, the temporary file is deleted and an IOException is thrown, so the
		// caller sees a failed download.
		if (!tempFile.renameTo(destFile)) {
			tempFile.delete();
			throw new java.io.IOException("rename failed: " + destFile);
		}
		return destFile;
	}
}
