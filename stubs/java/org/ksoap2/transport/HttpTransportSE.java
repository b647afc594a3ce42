// Stand-in for the ksoap2 library, which no registry here serves: posts a SOAP envelope to a
// service over HttpURLConnection and reads the reply into it.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParserException;

public class HttpTransportSE {
	private final String url;
	private final int timeout = 20000;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	/**
	 * POSTs the envelope's request with the SOAPAction header and reads the reply into
	 * envelope.bodyIn. A Fault reply (HTTP 500) is kept there for getResponse(); any other HTTP
	 * error is an IOException, a reply that is no SOAP envelope an XmlPullParserException.
	 */
	public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
		byte[] request = envelope.createRequestData();
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		try {
			con.setConnectTimeout(timeout);
			con.setReadTimeout(timeout);
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			con.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
			con.setFixedLengthStreamingMode(request.length);
			OutputStream out = con.getOutputStream();
			out.write(request);
			out.close();
			int code = con.getResponseCode();
			boolean ok = code / 100 == 2;
			InputStream in = ok ? con.getInputStream() : con.getErrorStream();
			if (in == null) {
				throw new IOException("HTTP " + code);
			}
			try {
				envelope.parseResponse(in);
			} catch (XmlPullParserException e) {
				if (ok) {
					throw e;
				}
				throw new IOException("HTTP " + code);
			} finally {
				in.close();
			}
			if (!ok && !(envelope.bodyIn instanceof SoapFault)) {
				throw new IOException("HTTP " + code);
			}
		} finally {
			con.disconnect();
		}
	}
}
