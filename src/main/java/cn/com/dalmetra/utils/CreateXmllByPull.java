/*
 * Writes a flat map of string parameters to a file as a UTF-8 XML document, with one child element
 * per entry under a Params root.
 */
package cn.com.dalmetra.utils;

import android.util.Log;
import android.util.Xml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlSerializer;

/**
 * 用 XmlSerializer 把参数写成 &lt;Params&gt;&lt;名&gt;值&lt;/名&gt;...&lt;/Params&gt;。
 */
public class CreateXmllByPull {

	public static void CreateXml(File file, HashMap<String, String> params) {
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				XmlSerializer serializer = Xml.newSerializer();
				serializer.setOutput(out, "UTF-8");
				serializer.startDocument("UTF-8", true);
				serializer.startTag(null, "Params");
				// Keys become element names, so each must be a valid XML name; entry order follows
				// the HashMap and is not fixed.
				for (Map.Entry<String, String> entry : params.entrySet()) {
					serializer.startTag(null, entry.getKey());
					serializer.text(entry.getValue());
					serializer.endTag(null, entry.getKey());
				}
				serializer.endTag(null, "Params");
				serializer.endDocument();
			} finally {
				// Closed in finally, so the stream is released even when serialization throws.
				out.close();
			}
		} catch (IOException e) {
			Log.e("CreateXmllByPull", "写 " + file + " 失败", e);
			// On a write failure the partial file is removed, so no truncated XML is left behind.
			file.delete();
		}
	}
}
