// Stand-in for the ksoap2 library, which no registry here serves: an element of a SOAP request or
// reply, its child elements kept in order as name/value pairs.
package org.ksoap2.serialization;

import android.util.Base64;

import java.util.ArrayList;

public class SoapObject {
	final String namespace;
	final String name;
	final ArrayList<String> names = new ArrayList<String>();
	final ArrayList<Object> values = new ArrayList<Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	/** Adds a child element: a string, a number, a byte[] (sent as base64) or a SoapObject. */
	public SoapObject addProperty(String name, Object value) {
		names.add(name);
		values.add(value);
		return this;
	}

	/**
	 * The value of the first child with this name: its text, or a SoapObject when it has child
	 * elements of its own; null when there is none.
	 */
	public Object getProperty(String name) {
		int i = names.indexOf(name);
		return i < 0 ? null : values.get(i);
	}

	static String text(Object value) {
		if (value instanceof byte[]) {
			return Base64.encodeToString((byte[]) value, Base64.NO_WRAP);
		}
		return String.valueOf(value);
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder(name).append('{');
		for (int i = 0; i < names.size(); i++) {
			b.append(names.get(i)).append('=').append(text(values.get(i))).append("; ");
		}
		return b.append('}').toString();
	}
}
