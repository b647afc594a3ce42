// Stand-in for the ksoap2 library, which no registry here serves: writes a SoapObject request
// into a SOAP 1.1 envelope and reads the reply's body back into SoapObjects.
package org.ksoap2.serialization;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SoapSerializationEnvelope extends SoapEnvelope {
	/**
	 * true for a .NET service: the method element declares its namespace as the default one, so
	 * its children are in it too; otherwise the method element alone is qualified (prefix n0).
	 */
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	/** The reply's first value (the method's result), or null; a Fault reply is thrown. */
	public Object getResponse() throws SoapFault {
		if (bodyIn instanceof SoapFault) {
			throw (SoapFault) bodyIn;
		}
		if (bodyIn instanceof SoapObject && !((SoapObject) bodyIn).values.isEmpty()) {
			return ((SoapObject) bodyIn).values.get(0);
		}
		return null;
	}

	@Override
	public byte[] createRequestData() throws IOException {
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		b.append("<v:Envelope xmlns:v=\"").append(ENV).append("\"><v:Body>");
		if (bodyOut instanceof SoapObject) {
			SoapObject o = (SoapObject) bodyOut;
			String tag = dotNet ? o.name : "n0:" + o.name;
			b.append('<').append(tag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"")
					.append(escape(o.namespace)).append("\">");
			writeChildren(b, o);
			b.append("</").append(tag).append('>');
		}
		b.append("</v:Body></v:Envelope>");
		return b.toString().getBytes("UTF-8");
	}

	private static void writeChildren(StringBuilder b, SoapObject o) {
		for (int i = 0; i < o.names.size(); i++) {
			Object value = o.values.get(i);
			b.append('<').append(o.names.get(i)).append('>');
			if (value instanceof SoapObject) {
				writeChildren(b, (SoapObject) value);
			} else if (value != null) {
				b.append(escape(SoapObject.text(value)));
			}
			b.append("</").append(o.names.get(i)).append('>');
		}
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	@Override
	public void parseResponse(InputStream in) throws IOException, XmlPullParserException {
		XmlPullParser p = Xml.newPullParser();
		p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		p.setInput(in, null);
		p.nextTag();
		p.require(XmlPullParser.START_TAG, ENV, "Envelope");
		p.nextTag();
		if (ENV.equals(p.getNamespace()) && "Header".equals(p.getName())) {
			read(p, true);
			p.nextTag();
		}
		p.require(XmlPullParser.START_TAG, ENV, "Body");
		bodyIn = null;
		if (p.nextTag() == XmlPullParser.START_TAG) {
			boolean fault = ENV.equals(p.getNamespace()) && "Fault".equals(p.getName());
			SoapObject body = (SoapObject) read(p, true);
			bodyIn = fault ? new SoapFault(String.valueOf(body.getProperty("faultcode")),
					String.valueOf(body.getProperty("faultstring"))) : body;
		}
	}

	// Reads the element the parser is on, up to its end tag, into a SoapObject whose properties are
	// its child elements; a child without child elements of its own is read as its text.
	private static Object read(XmlPullParser p, boolean object) throws IOException, XmlPullParserException {
		SoapObject o = new SoapObject(p.getNamespace(), p.getName());
		StringBuilder text = new StringBuilder();
		for (int type = p.next(); type != XmlPullParser.END_TAG; type = p.next()) {
			if (type == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException("unexpected end of document", p, null);
			} else if (type == XmlPullParser.START_TAG) {
				String name = p.getName();
				o.addProperty(name, read(p, false));
			} else if (type == XmlPullParser.TEXT) {
				text.append(p.getText());
			}
		}
		return object || !o.names.isEmpty() ? o : text.toString();
	}
}
