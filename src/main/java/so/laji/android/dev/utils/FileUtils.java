/*
 * File helpers: moving a file into a directory, either by renaming it or by copying it and
 * deleting the original, and a delete that accepts null.
 */
package so.laji.android.dev.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import so.laji.android.dev.log.Logger;

public class FileUtils {

	/**
	 * 把文件移到 destDir 目录下（目录不存在时创建）
	 * 
	 * @return 是否移动成功
	 */
	public static boolean cutGeneralFile(String srcPath, String destDir) {
		File src = new File(srcPath);
		File dir = new File(destDir);
		if (!src.isFile() || (!dir.isDirectory() && !dir.mkdirs())) {
			return false;
		}
		// The file keeps its name in destDir.
		File dest = new File(dir, src.getName());
		if (src.renameTo(dest)) {
			return true;
		}
		// 跨分区时 renameTo 会失败，改为复制后删除
		try {
			InputStream in = new FileInputStream(src);
			OutputStream out = new FileOutputStream(dest);
			try {
				copy(in, out);
			} finally {
				in.close();
				out.close();
			}
			// A move done by copying succeeds only if the source can then be deleted; otherwise
			// the copy remains and false is returned.
			return src.delete();
		} catch (IOException e) {
			Logger.exception(e);
			return false;
		}
	}

	public static boolean deleteFile(File file) {
		return file != null && file.delete();
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		// Copies in 8 KB chunks until read returns -1 at the end of the stream.
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
	}
}
