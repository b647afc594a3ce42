/*
 * Returns a TextView's current text with leading and trailing whitespace trimmed.
 */
package cn.com.dalmetra.utils;

import android.widget.TextView;

public class TextViewUtils {

	public static String getTextString(TextView textView) {
		return textView.getText().toString().trim();
	}
}
