// Stand-in for the ksoap2 library, which no registry here serves: the SOAP 1.1 envelope of one
// call, the request written from bodyOut and the reply read into bodyIn.
package org.ksoap2;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;

public abstract class SoapEnvelope {
	// Both versions write and read the SOAP 1.1 envelope namespace (the one before SOAP 1.2).
	public static final int VER10 = 100;
	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public Object bodyIn;
	public Object bodyOut;
	public int version;

	protected SoapEnvelope(int version) {
		this.version = version;
	}

	/** The request document (UTF-8) carrying bodyOut. */
	public abstract byte[] createRequestData() throws IOException;

	/** Reads a reply document: bodyIn becomes the body's element, or a SoapFault for a Fault. */
	public abstract void parseResponse(InputStream in) throws IOException, XmlPullParserException;
}
