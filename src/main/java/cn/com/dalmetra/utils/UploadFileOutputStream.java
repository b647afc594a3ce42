/*
 * Opens a file for reading as a FileInputStream; the constructor throws FileNotFoundException when
 * the file cannot be opened.
 */
package cn.com.dalmetra.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * 上传用的文件流：RequestParams.put(key, 流) 把它作为文件部分上传。
 */
public class UploadFileOutputStream extends FileInputStream {

	public UploadFileOutputStream(File file) throws FileNotFoundException {
		super(file);
	}
}
