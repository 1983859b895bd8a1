/*
 * Static helpers that check whether a file in a directory exists and whether its MD5 matches an
 * expected value, deleting the file on a mismatch.
 */
package com.brirono.app;

import android.text.TextUtils;

import java.io.File;

public class FileUtils {

	public static boolean fileExists(String md5Dir, String md5File, String md5Md5) {
		File file = new File(md5Dir, md5File);
		return file.exists();
	}

	public static boolean verifyFileMd5(String md5Dir, String md5File, String md5Md5) {
		File file = new File(md5Dir, md5File);
		// An empty expected hash skips verification and passes even when the file is absent.
		if (TextUtils.isEmpty(md5Md5)) {
			return true;
		}
		if (file.exists() && !TextUtils.isEmpty(md5Md5)) {
			boolean result = md5Md5.equals(Md5Utils.getFileMd5(file));
			if (!result) {
				file.delete();
			}
			return result;
		} else {
			return false;
		}
	}

}
