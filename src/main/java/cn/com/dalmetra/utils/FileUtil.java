/*
 * Reads and writes JSON text cache files under wsx/json on external storage, naming each file by
 * joining name and type. getJson throws IOException when the file is missing, so fileIsExists can
 * be checked first.
 */
package cn.com.dalmetra.utils;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 接口数据的本地缓存，存在外部存储的 wsx/json 目录下，文件名 = name + type。
 */
public class FileUtil {

	private static File getFile(String name, String type) {
		// name and type are joined with no separator, so type carries its own dot, e.g. "home" and
		// ".json" give wsx/json/home.json.
		return new File(new File(Environment.getExternalStorageDirectory(), "wsx/json"), name + type);
	}

	public static boolean fileIsExists(String name, String type) {
		return getFile(name, type).isFile();
	}

	public static String getJson(String name, String type) throws IOException {
		InputStream in = new FileInputStream(getFile(name, type));
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			// Copies in 4096-byte chunks and decodes only at the end, so multi-byte UTF-8
			// characters split across chunks stay intact.
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	public static void saveJson(String json, String name, String type) throws IOException {
		File file = getFile(name, type);
		// Creates wsx/json on the first save; the result is not checked, because the
		// FileOutputStream below throws if the folder is still missing.
		file.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(file);
		try {
			out.write(json.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}
}
