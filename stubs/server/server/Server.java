package server;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Replacement for the app's remote server, which can't be had here. One small HTTP server on
 * loopback ports 80 and 83; the app's *.example hosts reach it through stubs/hosts
 * (-Djdk.net.hosts.file). It answers the SOAP 1.1 calls the app's ksoap2 client sends (method and
 * parameters read by local names; reply MethodResponse/MethodResult), the plain-HTTP endpoints,
 * placeholder images for the picture URLs in its data and QR codes for the qrcimage address. Its
 * state lives in memory, seeded from stubs/server/data.json (see Data); each operation computes
 * its reply from that state.
 */
public class Server {

	/** One operation: computes its reply text from the request's parameters and the state. */
	public interface Op {
		String call(Params p) throws Exception;
	}

	/** The parameters of one request: SOAP elements, query and form fields, uploaded files. */
	public static class Params {
		public final Map<String, String> values = new HashMap<String, String>();
		public final Map<String, byte[]> files = new HashMap<String, byte[]>();
		public String path;

		public String get(String name) {
			String value = values.get(name);
			return value == null ? "" : value;
		}

		public int getInt(String name) {
			String value = get(name).trim();
			return value.length() == 0 ? 0 : (int) Double.parseDouble(value);
		}

		public double getDouble(String name) {
			String value = get(name).trim();
			return value.length() == 0 ? 0 : Double.parseDouble(value);
		}
	}

	private static final Map<String, Op> soapOps = new HashMap<String, Op>();
	private static final Map<String, Op> httpOps = new HashMap<String, Op>();

	/** A SOAP method, on whatever URL the app calls it ("Service.asmx/Method": on that service only). */
	public static void soap(String method, Op op) {
		soapOps.put(method.trim(), op);
	}

	/** A plain-HTTP endpoint, by path (GET query or POST form / multipart). */
	public static void http(String path, Op op) {
		httpOps.put(path.toLowerCase(), op);
	}

	/** Starts the server once per JVM, with the state seeded from the data file. */
	public static synchronized void start() throws IOException {
		// Already serving in this JVM (maybe from another class loader's copy of this class).
		if (System.getProperty("server.started") != null) {
			return;
		}
		Data.load();
		Operations.register();
		for (int port : new int[] { 80, 83 }) {
			HttpServer server = bind(port);
			server.createContext("/", Server::handle);
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
		}
		System.setProperty("server.started", "true");
	}

	/**
	 * Binds the loopback port, waiting while another JVM's server holds it: requests must never
	 * reach a server whose state is not this JVM's.
	 */
	private static HttpServer bind(int port) throws IOException {
		long deadline = System.currentTimeMillis() + 600000;
		while (true) {
			try {
				return HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
			} catch (BindException e) {
				if (System.currentTimeMillis() > deadline) {
					throw e;
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException interrupted) {
					throw e;
				}
			}
		}
	}

	private static void handle(HttpExchange exchange) throws IOException {
		byte[] reply;
		String type = "text/plain; charset=utf-8";
		int status = 200;
		try {
			Params p = new Params();
			p.path = exchange.getRequestURI().getPath();
			parseQuery(exchange.getRequestURI().getRawQuery(), p);
			byte[] body = readAll(exchange.getRequestBody());
			String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
			contentType = contentType == null ? "" : contentType;
			String action = exchange.getRequestHeaders().getFirst("SOAPAction");
			if (action != null || contentType.startsWith("text/xml")) {
				String[] method = new String[1];
				parseSoap(new String(body, StandardCharsets.UTF_8), p, method);
				// An operation registered for "Service.asmx/Method" wins over the plain method name.
				Op op = soapOps.get(p.path.substring(p.path.lastIndexOf('/') + 1) + "/" + method[0]);
				if (op == null) {
					op = soapOps.get(method[0]);
				}
				if (op == null) {
					throw new IllegalArgumentException("no SOAP method " + method[0]);
				}
				reply = soapReply(method[0], op.call(p)).getBytes(StandardCharsets.UTF_8);
				type = "text/xml; charset=utf-8";
			} else {
				if (contentType.startsWith("multipart/form-data")) {
					parseMultipart(body, contentType, p);
				} else if (contentType.startsWith("application/x-www-form-urlencoded")) {
					parseQuery(new String(body, StandardCharsets.UTF_8), p);
				}
				Op op = httpOps.get(p.path.toLowerCase());
				if (op != null) {
					reply = op.call(p).getBytes(StandardCharsets.UTF_8);
				} else if (p.path.matches("(?i).*\\.(png|jpe?g|gif|bmp)$") || p.path.contains("qrcimage")) {
					reply = p.path.contains("qrcimage") ? qrImage(p.get("msg")) : placeholderImage(p.path + p.values);
					type = "image/png";
				} else {
					// Pages opened in a WebView: a plain page naming what was asked for.
					reply = ("<html><body><h3>" + exchange.getRequestHeaders().getFirst("Host") + p.path
							+ "</h3></body></html>").getBytes(StandardCharsets.UTF_8);
					type = "text/html; charset=utf-8";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			reply = soapFault(String.valueOf(e)).getBytes(StandardCharsets.UTF_8);
			type = "text/xml; charset=utf-8";
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, reply.length);
		OutputStream out = exchange.getResponseBody();
		out.write(reply);
		out.close();
	}

	private static void parseSoap(String xml, Params p, String[] method) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Element root = factory.newDocumentBuilder()
				.parse(new org.xml.sax.InputSource(new StringReader(xml))).getDocumentElement();
		Element body = firstChild(root, "Body");
		Element call = firstChild(body, null);
		method[0] = call.getLocalName().trim();
		for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				p.values.put(n.getLocalName(), n.getTextContent());
			}
		}
	}

	private static Element firstChild(Element parent, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) {
				return (Element) n;
			}
		}
		throw new IllegalArgumentException("no " + localName + " in the request");
	}

	static String soapReply(String method, String result) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ "<" + method + "Response xmlns=\"http://tempuri.org/\"><" + method + "Result>" + escape(result)
				+ "</" + method + "Result></" + method + "Response></soap:Body></soap:Envelope>";
	}

	private static String soapFault(String message) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + escape(message)
				+ "</faultstring></soap:Fault></soap:Body></soap:Envelope>";
	}

	/** The ASMX-style reply of the plain-HTTP endpoints that answer in XML. */
	public static String xmlString(String text) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<string xmlns=\"http://tempuri.org/\">"
				+ escape(text) + "</string>";
	}

	public static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static void parseQuery(String query, Params p) throws IOException {
		if (query == null) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				p.values.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	private static void parseMultipart(byte[] body, String contentType, Params p) {
		String boundary = "--" + contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
		String text = new String(body, StandardCharsets.ISO_8859_1);
		Pattern name = Pattern.compile("name=\"([^\"]*)\"(; filename=\"[^\"]*\")?");
		for (String part : text.split(Pattern.quote(boundary))) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0) {
				continue;
			}
			Matcher m = name.matcher(part.substring(0, split));
			if (!m.find()) {
				continue;
			}
			byte[] data = part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
			if (m.group(2) != null || part.substring(0, split).contains("octet-stream")) {
				p.files.put(m.group(1), data);
			} else {
				p.values.put(m.group(1), new String(data, StandardCharsets.UTF_8));
			}
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/** A small solid PNG whose colour follows the asked URL, so that pictures tell apart. */
	static byte[] placeholderImage(String key) throws IOException {
		int rgb = key.hashCode() & 0x7f7f7f | 0x404040;
		int w = 64, h = 64;
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < h; y++) {
			raw.write(0);
			for (int x = 0; x < w; x++) {
				raw.write(rgb >> 16);
				raw.write(rgb >> 8);
				raw.write(rgb);
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw.toByteArray());
		deflater.finish();
		byte[] buffer = new byte[65536];
		byte[] idat = java.util.Arrays.copyOf(buffer, deflater.deflate(buffer));
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		java.nio.ByteBuffer ihdr = java.nio.ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2);
		chunk(png, "IHDR", java.util.Arrays.copyOf(ihdr.array(), 13));
		chunk(png, "IDAT", idat);
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	/** The qrcimage address's picture: the text "msg" encoded as a real QR code. */
	static byte[] qrImage(String text) throws Exception {
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 256, 256,
				Map.of(EncodeHintType.CHARACTER_SET, "UTF-8"));
		BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < matrix.getHeight(); y++) {
			for (int x = 0; x < matrix.getWidth(); x++) {
				image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xffffff);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(StandardCharsets.US_ASCII));
		crc.update(data);
		png.write(java.nio.ByteBuffer.allocate(4).putInt(data.length).array());
		png.write(type.getBytes(StandardCharsets.US_ASCII));
		png.write(data);
		png.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}

	/** Runs the server alone, for trying the app's calls by hand. */
	public static void main(String[] args) throws Exception {
		start();
		System.out.println("serving on 127.0.0.1:80 and :83");
	}
}
