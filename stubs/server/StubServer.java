/*
 * StubServer: a small working replacement for the app's backend, which cannot be had here.
 * It is written from the app's own calls (the request keys the screens send and the response
 * fields they read), not from the original service. Plain JDK HTTP server on 127.0.0.1:8515
 * (the string resource request_url); `--port N` and `--data FILE` change port and data file.
 *
 * Protocol: every answer is the envelope {"IsSuccess","ReturnCode","ReturnMessage","ReturnData"}.
 * A request's parameters are, merged: the inner JSON of an encrypted post {"ParaHashCBC",
 * "ParaHashMd5"} (AES/CBC, the app's request cipher), a plain JSON (or form) body, the query
 * string, and the path segments after Service/Method (Req.arg). Paths match case-insensitively.
 *
 * Data: an in-memory Store seeded from stubs/server/data.json. Endpoints live in files named
 * *Endpoints.java beside this one; each has `static void register(StubServer s)` and adds its
 * handlers with s.on("Service/Method", r -> ...ReturnData...), throwing StubServer.fail(msg)
 * for an IsSuccess:false answer; a StubServer.Page answers a page or a file instead. They are found at start-up, so a new group is a new file.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class StubServer {
	public interface Handler {
		Object handle(Req r) throws Exception;
	}

	/** An IsSuccess:false answer: thrown by a handler, it carries the message and ReturnCode. */
	public static class Fail extends RuntimeException {
		final String code;

		Fail(String message, String code) {
			super(message);
			this.code = code;
		}
	}

	/** The ReturnCode of a Fail that answers 401 with a Basic challenge, for clients that log in with HTTP credentials. */
	public static final String CHALLENGE = "401";

	public static Fail fail(String message) {
		return new Fail(message, "1");
	}

	public static Fail fail(String message, Object returnCode) {
		return new Fail(message, String.valueOf(returnCode));
	}

	public final Store store;
	private final Map<String, Handler> routes = new HashMap<String, Handler>();
	private HttpServer http;

	public StubServer(Store store) {
		this.store = store;
	}

	/** Adds an endpoint; the path is "Service/Method" (or a page's one segment, e.g. "wap"), matched without regard to case. */
	public void on(String path, Handler handler) {
		routes.put(path.toLowerCase(Locale.ROOT), handler);
	}

	public static void main(String[] args) throws Exception {
		int port = 8515;
		String data = "stubs/server/data.json";
		for (int i = 0; i + 1 < args.length; i += 2) {
			if (args[i].equals("--port")) port = Integer.parseInt(args[i + 1]);
			else if (args[i].equals("--data")) data = args[i + 1];
		}
		start(port, data);
	}

	public static StubServer start(int port, String dataFile) throws Exception {
		StubServer s = new StubServer(Store.load(new File(dataFile)));
		s.registerGroups();
		s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.http.createContext("/", s::serve);
		s.http.start();
		System.out.println("StubServer: " + s.routes.size() + " endpoints on http://127.0.0.1:" + port + "/");
		return s;
	}

	public void stop() {
		http.stop(0);
	}

	/** Calls register(StubServer) of every *Endpoints class compiled beside this one. */
	private void registerGroups() throws Exception {
		File dir = new File(StubServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		String[] names = dir.list();
		java.util.Arrays.sort(names);
		for (String name : names) {
			if (name.endsWith("Endpoints.class") && name.indexOf('$') < 0) {
				Class.forName(name.substring(0, name.length() - 6))
						.getDeclaredMethod("register", StubServer.class).invoke(null, this);
			}
		}
	}

	private void serve(HttpExchange ex) {
		java.net.URI uri = ex.getRequestURI();
		// a doubled slash ("base/" + "/Service/...") makes the first segment parse as an authority
		String path = ((uri.getScheme() == null && uri.getRawAuthority() != null ? uri.getRawAuthority() : "") + uri.getRawPath()).replaceAll("^/+", "");
		int status = 200;
		JSONObject reply;
		try {
			String[] seg = path.split("/");
			Handler h = routes.get((seg.length > 1 ? seg[0] + "/" + seg[1] : seg[0]).toLowerCase(Locale.ROOT));
			try {
				Req r = new Req(this, ex, seg, readAll(ex.getRequestBody()));
				if (h == null) {
					status = 404;
					throw fail("未提供的接口: " + path);
				}
				Object data = h.handle(r);
				if (data instanceof Page) {
					respond(ex, 200, ((Page) data).type, ((Page) data).body);
					return;
				}
				reply = envelope(true, "0", r.message, data);
				for (String k : Store.keys(r.top)) reply.put(k, r.top.get(k));
			} catch (Fail f) {
				if (status != 200) System.err.println("StubServer: " + ex.getRequestMethod() + " " + path + ": " + f.getMessage());
				if (f.code.equals(CHALLENGE)) {
					status = 401;
					ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"hk515\"");
				}
				reply = envelope(false, f.code, f.getMessage(), "");
			} catch (Exception e) {
				status = 500;
				System.err.println("StubServer: " + ex.getRequestMethod() + " " + path + " failed");
				e.printStackTrace();
				reply = envelope(false, "500", "服务器错误: " + e, "");
			}
			respond(ex, status, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static JSONObject envelope(boolean ok, String code, String message, Object data) throws Exception {
		return new JSONObject().put("IsSuccess", ok).put("ReturnCode", code).put("ReturnMessage", message)
				.put("ReturnData", data == null ? "" : data);
	}

	private static void respond(HttpExchange ex, int status, String type, byte[] bytes) {
		try {
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(status, bytes.length);
			OutputStream out = ex.getResponseBody();
			out.write(bytes);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static String readAll(InputStream in) throws Exception {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0;) buf.write(b, 0, n);
		return new String(buf.toByteArray(), StandardCharsets.UTF_8);
	}

	/** Parses a query or form string into the params (later keys win). */
	static void parseQuery(String query, JSONObject into) throws Exception {
		if (query == null || query.isEmpty()) return;
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq <= 0) continue;
			into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	/** An answer that is not the JSON envelope: a page (e.g. the payment page) or a file of the given type. */
	public static class Page {
		final byte[] body;
		final String type;

		public Page(String html) {
			this(html.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
		}

		public Page(byte[] body, String type) {
			this.body = body;
			this.type = type;
		}
	}

	// ---- the app's request cipher (CONTRACT.md): AES/CBC/PKCS5, Base64 without line wraps ----
	private static final byte[] KEY = "HK515AppCipherK1".getBytes(StandardCharsets.US_ASCII);
	private static final byte[] IV = "HK515AppCipherIV".getBytes(StandardCharsets.US_ASCII);

	private static Cipher cipher(int mode) throws Exception {
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		c.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
		return c;
	}

	/** The CBCString of a text, as the app's Encryption.getEncryption makes it. */
	public static String encode(String plain) {
		try {
			return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static String decode(String cbc) throws Exception {
		return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(cbc.trim())), StandardCharsets.UTF_8);
	}

	public static String md5(String s) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
